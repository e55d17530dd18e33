/*
 * Carries the id and short description of one ReportTask row. Each setter hands the old and new
 * value to the inherited change method and stores the result.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A report task, in the ReportTask table. */
public class ReportTaskBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iTaskId;
    private String iShortDescription;

    public Integer getTaskId() {
        return iTaskId;
    }

    public void setTaskId(Integer value) {
        iTaskId = change(iTaskId, value);
    }

    public String getShortDescription() {
        return iShortDescription;
    }

    public void setShortDescription(String value) {
        iShortDescription = change(iShortDescription, value);
    }
}
