package com.brinorix.content.manager;

import com.brinorix.content.data.ContentManagementBean;
import com.brinorix.util.DBAction;

/** Report categories, in the ContentManagement table. */
public class ContentManagementManager {

    /** @return the category of the example's id, null when there is none */
    public ContentManagementBean selectContentManagement(DBAction db, ContentManagementBean example) throws Exception {
        return db.selectFirst(ContentManagementBean.class, "SELECT * FROM ContentManagement WHERE ContentManagementId = ?",
                example.getContentManagementId());
    }
}
