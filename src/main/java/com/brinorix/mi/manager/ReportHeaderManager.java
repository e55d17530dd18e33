package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.util.DBAction;

/** Reports, in the ReportHeader table. */
public class ReportHeaderManager {

    /** @return the report of the id, null when there is none */
    public ReportHeaderBean selectReportHeader(DBAction db, Integer id) throws Exception {
        return db.selectFirst(ReportHeaderBean.class, "SELECT * FROM ReportHeader WHERE ReportId = ?", id);
    }
}
