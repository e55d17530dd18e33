/*
 * Carries the id and name of one ReportViewSource row. Each setter hands the old and new value to
 * the inherited change method and stores the result.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A data source of views, in the ReportViewSource table. */
public class ReportViewSourceBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iSourceId;
    private String iSourceName;

    public Integer getSourceId() {
        return iSourceId;
    }

    public void setSourceId(Integer value) {
        iSourceId = change(iSourceId, value);
    }

    public String getSourceName() {
        return iSourceName;
    }

    public void setSourceName(String value) {
        iSourceName = change(iSourceName, value);
    }
}
