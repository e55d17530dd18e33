package com.brinorix.mi.manager;

import com.brinorix.mi.data.ReportTaskBean;
import com.brinorix.util.DBAction;

/** Report tasks, in the ReportTask table. */
public class ReportTaskManager {

    /** @return the task of the example's id, null when there is none */
    public ReportTaskBean selectReportTask(DBAction db, ReportTaskBean example) throws Exception {
        return db.selectFirst(ReportTaskBean.class, "SELECT * FROM ReportTask WHERE TaskId = ?", example.getTaskId());
    }
}
