/*
 * Keeps one shared map of document items by id. Each item is read once from the repository through
 * the caller's DBAction and served from memory until removeDocument drops it.
 */
package com.brinorix.util;

import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.content.manager.DocumentItemManager;

import java.util.concurrent.ConcurrentHashMap;

/** Document items by id, read from the repository once until removed. */
public class DocumentCache {
    private static final DocumentCache instance = new DocumentCache();
    private final ConcurrentHashMap<Integer, DocumentItemBean> documents = new ConcurrentHashMap<Integer, DocumentItemBean>();

    public static DocumentCache getInstance() {
        return instance;
    }

    /** @return the document item, null when there is none */
    public DocumentItemBean getDocumentMetaData(DBAction db, Integer documentId) throws Exception {
        // Two threads missing the same id may both read the repository; the later put replaces the
        // earlier item.
        DocumentItemBean item = documents.get(documentId);
        if (item == null) {
            item = new DocumentItemManager().selectDocumentItem(db, documentId);
            // A null result is not stored, so an id with no item is read from the repository again
            // on every call.
            if (item != null) {
                documents.put(documentId, item);
            }
        }
        return item;
    }

    public void removeDocument(Integer documentId) {
        documents.remove(documentId);
    }
}
