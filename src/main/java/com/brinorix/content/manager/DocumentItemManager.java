/*
 * Inserts a document row with all seventeen columns named after the bean's fields, and reads one
 * row back by DocumentId. Unlike the chunk insert, this insert leaves the bean's change status as
 * the setters made it.
 */
package com.brinorix.content.manager;

import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.util.DBAction;

/** Documents, in the DocumentItem table. */
public class DocumentItemManager {

    public void insertDocumentItem(DBAction db, DocumentItemBean bean) throws Exception {
        db.insert("DocumentItem", bean, "DocumentId", "IpOrg", "DocumentTypeCode", "StatusCode", "MediaTypeCode",
                "LocationCode", "SubjectAccessCode", "ShortDescription", "Comments", "IpCreator", "CreationGMTDateTime",
                "CreationDate", "CreationTime", "IpLastReviewer", "ReviewGMTDateTime", "ReviewDate", "ReviewTime");
    }

    public DocumentItemBean selectDocumentItem(DBAction db, Integer documentId) throws Exception {
        return db.selectFirst(DocumentItemBean.class, "SELECT * FROM DocumentItem WHERE DocumentId = ?", documentId);
    }
}
