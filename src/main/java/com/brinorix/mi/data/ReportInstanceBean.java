/*
 * Ties one run, by ReportInstanceId, to its report through ReportId. Each setter hands the old and
 * new value to the inherited change method and stores the result.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A run of a report, in the ReportInstance table. */
public class ReportInstanceBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iReportInstanceId;
    private Integer iReportId;

    public Integer getReportInstanceId() {
        return iReportInstanceId;
    }

    public void setReportInstanceId(Integer value) {
        iReportInstanceId = change(iReportInstanceId, value);
    }

    public Integer getReportId() {
        return iReportId;
    }

    public void setReportId(Integer value) {
        iReportId = change(iReportId, value);
    }
}
