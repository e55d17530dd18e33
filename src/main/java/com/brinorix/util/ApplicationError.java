package com.brinorix.util;

import org.apache.struts.action.ActionMessage;

/** One message, by its resource key. */
public class ApplicationError extends ActionMessage {
    public ApplicationError(String key) {
        super(key);
    }

    public ApplicationError(String key, Object value) {
        super(key, value);
    }
}
