package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportGroupBean;
import com.brinorix.util.DBAction;

/** Dashboard tabs, in the ReportGroup table. */
public class ReportGroupManager {

    /** @return the tab of the id, null when there is none */
    public ReportGroupBean selectReportGroup(DBAction db, Integer id) throws Exception {
        return db.selectFirst(ReportGroupBean.class, "SELECT * FROM ReportGroup WHERE GroupId = ?", id);
    }
}
