/*
 * Carries the id and short description of one ReportGroup row. Each setter hands the old and new
 * value to the inherited change method and stores the result.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A dashboard tab, in the ReportGroup table. */
public class ReportGroupBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iGroupId;
    private String iShortDescription;

    public Integer getGroupId() {
        return iGroupId;
    }

    public void setGroupId(Integer value) {
        iGroupId = change(iGroupId, value);
    }

    public String getShortDescription() {
        return iShortDescription;
    }

    public void setShortDescription(String value) {
        iShortDescription = change(iShortDescription, value);
    }
}
