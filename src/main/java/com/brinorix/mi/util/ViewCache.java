package com.brinorix.mi.util;

import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.util.DBAction;

import java.util.concurrent.ConcurrentHashMap;

/** Data sources of views by id, read from the ReportViewSource table once. */
public class ViewCache {
    private static final ViewCache instance = new ViewCache();
    private final ConcurrentHashMap<Integer, ReportViewSourceBean> sources = new ConcurrentHashMap<Integer, ReportViewSourceBean>();

    public static ViewCache getInstance() {
        return instance;
    }

    /** @return the data source, null when there is none */
    public ReportViewSourceBean getSourceBean(DBAction db, Integer sourceId) throws Exception {
        ReportViewSourceBean source = sources.get(sourceId);
        if (source == null) {
            source = db.selectFirst(ReportViewSourceBean.class, "SELECT * FROM ReportViewSource WHERE SourceId = ?", sourceId);
            if (source != null) {
                sources.put(sourceId, source);
            }
        }
        return source;
    }
}
