package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.util.DBAction;

/** Views, in the ReportView table. */
public class ReportViewManager {

    /** @return the view of the id, null when there is none */
    public ReportViewBean selectReportView(DBAction db, Integer id) throws Exception {
        return db.selectFirst(ReportViewBean.class, "SELECT * FROM ReportView WHERE ViewId = ?", id);
    }
}
