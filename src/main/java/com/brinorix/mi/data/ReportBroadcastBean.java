/*
 * Holds one ReportBroadcast row: its id, subject line and file name. Each setter passes the old
 * and new value to the change method inherited from EntityBean and keeps what it returns. The
 * getters return the fields as held.
 */
package com.brinorix.mi.data;

import com.brinorix.data.EntityBean;

/** A report broadcast, in the ReportBroadcast table. */
public class ReportBroadcastBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iBroadcastId;
    private String iSubjectLine;
    private String iFileName;

    public Integer getBroadcastId() {
        return iBroadcastId;
    }

    public void setBroadcastId(Integer value) {
        iBroadcastId = change(iBroadcastId, value);
    }

    public String getSubjectLine() {
        return iSubjectLine;
    }

    public void setSubjectLine(String value) {
        iSubjectLine = change(iSubjectLine, value);
    }

    public String getFileName() {
        return iFileName;
    }

    public void setFileName(String value) {
        iFileName = change(iFileName, value);
    }
}
