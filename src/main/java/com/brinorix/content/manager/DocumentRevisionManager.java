/*
 * Stores, finds, publishes, updates and deletes document revisions. A single COLUMNS list names
 * every field for both insert and update. publishRevision and selectPublishedRevision work
 * together on PublishFlag: the first leaves at most one revision of a document flagged, and the
 * second fetches the flagged one.
 */
package com.brinorix.content.manager;

import com.brinorix.content.data.DocumentRevisionBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;

/** Revisions of documents, in the DocumentRevision table. */
public class DocumentRevisionManager {
    private static final String[] COLUMNS = { "RevisionId", "DocumentId", "IpLastModifier", "ModifyTypeCode",
            "RevisionStatusCode", "FileName", "FileExtention", "FileSizeInBytes", "Comments", "MimeTypeCode",
            "ModifyGMTDateTime", "ModifyDate", "ModifyTime", "StorageCodexCode", "StorageCodexChunks",
            "StorageCodexFileSize", "PublishFlag", "IndexFlag" };

    public void insertDocumentRevision(DBAction db, DocumentRevisionBean bean) throws Exception {
        db.insert("DocumentRevision", bean, COLUMNS);
    }

    /** Makes the revision the document's only published one. */
    public void publishRevision(DBAction db, Integer documentId, Integer revisionId) throws Exception {
        // Clears the flag on every other revision of the document first. If revisionId does not
        // belong to that document, the second update matches nothing and the document ends up with
        // no published revision.
        db.update("UPDATE DocumentRevision SET PublishFlag = ? WHERE DocumentId = ? AND RevisionId <> ?", false, documentId,
                revisionId);
        db.update("UPDATE DocumentRevision SET PublishFlag = ? WHERE DocumentId = ? AND RevisionId = ?", true, documentId,
                revisionId);
    }

    public ArrayList<DocumentRevisionBean> selectAllDocumentRevisions(DBAction db, Integer documentId) throws Exception {
        return db.select(DocumentRevisionBean.class, "SELECT * FROM DocumentRevision WHERE DocumentId = ? ORDER BY RevisionId",
                documentId);
    }

    public void deleteDocumentRevision(DBAction db, DocumentRevisionBean bean) throws Exception {
        db.update("DELETE FROM DocumentRevision WHERE RevisionId = ?", bean.getRevisionId());
    }

    /** @return the document's published revision, null when none is */
    public DocumentRevisionBean selectPublishedRevision(DBAction db, Integer documentId) throws Exception {
        // Ordering by RevisionId descending puts the highest id first when more than one revision
        // carries the flag.
        return db.selectFirst(DocumentRevisionBean.class, "SELECT * FROM DocumentRevision WHERE DocumentId = ?"
                + " AND PublishFlag = ? ORDER BY RevisionId DESC", documentId, true);
    }

    /** Writes every field of the revision, found by its id. */
    public void updateDocumentRevision(DBAction db, DocumentRevisionBean bean) throws Exception {
        StringBuilder sql = new StringBuilder("UPDATE DocumentRevision SET ");
        Object[] params = new Object[COLUMNS.length];
        // Starts at 1 to leave RevisionId, COLUMNS[0], out of the SET list, and stores each value
        // one slot back. With 18 columns, params[0] to params[16] hold DocumentId through
        // IndexFlag, and the last slot, params[17], is kept for the WHERE key.
        for (int i = 1; i < COLUMNS.length; i++) {
            sql.append(i > 1 ? ", " : "").append(COLUMNS[i]).append(" = ?");
            params[i - 1] = DBAction.getValue(bean, COLUMNS[i]);
        }
        params[COLUMNS.length - 1] = bean.getRevisionId();
        db.update(sql.append(" WHERE RevisionId = ?").toString(), params);
    }
}
