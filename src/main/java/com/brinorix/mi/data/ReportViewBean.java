/*
 * Carries the id and description of one ReportView row. Each setter hands the old and new value to
 * the inherited change method and stores the result.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A view, in the ReportView table. */
public class ReportViewBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iViewId;
    private String iViewDescription;

    public Integer getViewId() {
        return iViewId;
    }

    public void setViewId(Integer value) {
        iViewId = change(iViewId, value);
    }

    public String getViewDescription() {
        return iViewDescription;
    }

    public void setViewDescription(String value) {
        iViewDescription = change(iViewDescription, value);
    }
}
