package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportInstanceBean;
import com.brinorix.util.DBAction;

/** Runs of reports, in the ReportInstance table. */
public class ReportInstanceManager {

    /** @return the run of the id, null when there is none */
    public ReportInstanceBean selectReportInstance(DBAction db, Integer id) throws Exception {
        return db.selectFirst(ReportInstanceBean.class, "SELECT * FROM ReportInstance WHERE ReportInstanceId = ?", id);
    }
}
