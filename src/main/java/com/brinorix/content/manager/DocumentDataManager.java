/*
 * Writes one content chunk row, and deletes every chunk of a revision by its id. After the insert,
 * the bean's change status is reset, so the stored bean reads as unchanged.
 */
package com.brinorix.content.manager;

import com.brinorix.content.data.DocumentDataBean;
import com.brinorix.util.DBAction;

/** The encoded content of document revisions, in the DocumentData table. */
public class DocumentDataManager {

    public void insertDocumentData(DBAction db, DocumentDataBean bean) throws Exception {
        db.insert("DocumentData", bean, "RevisionId", "DataSeqNbr", "DataChunk");
        bean.resetEBChangeStat();
    }

    public void deleteDocumentDatasForRevision(DBAction db, Integer revisionId) throws Exception {
        db.update("DELETE FROM DocumentData WHERE RevisionId = ?", revisionId);
    }
}
