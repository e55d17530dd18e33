package com.brinorix.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * A record of the repository. A setter that changes a value sets the change
 * status to 1; resetEBChangeStat sets it back to 0, as for a record just
 * read or written.
 */
public abstract class EntityBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int EBChangeStat = 0;

    public int getEBChangeStat() {
        return EBChangeStat;
    }

    public void resetEBChangeStat() {
        EBChangeStat = 0;
    }

    protected <T> T change(T oldValue, T newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            EBChangeStat = 1;
        }
        return newValue;
    }
}
