package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportBroadcastBean;
import com.brinorix.util.DBAction;

/** Report broadcasts, in the ReportBroadcast table. */
public class ReportBroadcastManager {

    /** @return the broadcast of the id, null when there is none */
    public ReportBroadcastBean selectReportBroadcast(DBAction db, Integer id) throws Exception {
        return db.selectFirst(ReportBroadcastBean.class, "SELECT * FROM ReportBroadcast WHERE BroadcastId = ?", id);
    }
}
