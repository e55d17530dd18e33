/*
 * Carries the id and name of one ReportHeader row. Each setter hands the old and new value to the
 * inherited change method and stores the result.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A report, in the ReportHeader table. */
public class ReportHeaderBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iReportId;
    private String iReportName;

    public Integer getReportId() {
        return iReportId;
    }

    public void setReportId(Integer value) {
        iReportId = change(iReportId, value);
    }

    public String getReportName() {
        return iReportName;
    }

    public void setReportName(String value) {
        iReportName = change(iReportName, value);
    }
}
