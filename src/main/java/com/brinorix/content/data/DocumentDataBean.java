/*
 * Holds one piece of a revision's stored content: the revision it belongs to, its sequence number
 * and the chunk text. Setters mark the bean changed only on a differing value.
 */
package com.brinorix.content.data;

import com.brinorix.data.EntityBean;

/** One chunk of a document revision's encoded content, in the DocumentData table. */
public class DocumentDataBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    /**
     * DocumentDataManager deletes a revision's chunks by this id, so all chunks of one revision
     * share it.
     */
    private Integer iRevisionId;
    private Integer iDataSeqNbr;
    private String iDataChunk;

    public Integer getRevisionId() {
        return iRevisionId;
    }

    public void setRevisionId(Integer value) {
        iRevisionId = change(iRevisionId, value);
    }

    public Integer getDataSeqNbr() {
        return iDataSeqNbr;
    }

    public void setDataSeqNbr(Integer value) {
        iDataSeqNbr = change(iDataSeqNbr, value);
    }

    public String getDataChunk() {
        return iDataChunk;
    }

    public void setDataChunk(String value) {
        iDataChunk = change(iDataChunk, value);
    }
}
