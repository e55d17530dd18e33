/*
 * Hands out the next value of three named sequences. Each call asks BOFinder for a GetSequence
 * adapter and passes it the caller's DBAction and the sequence name, so the numbering comes from
 * whichever adapter is registered.
 */
package com.brinorix.manager;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;

/** The system, event and document ids, through the GetSequence that BOFinder names. */
public class SeqManager {
    public static final String SYSTEM_SEQUENCE = "SystemSeq";
    public static final String EVENT_SEQUENCE = "EventSeq";
    public static final String DOCUMENT_SEQUENCE = "DocumentSeq";

    public static Integer getSystemSequence(DBAction db) throws Exception {
        return next(db, SYSTEM_SEQUENCE);
    }

    public static Integer getNextEventId(DBAction db) throws Exception {
        return next(db, EVENT_SEQUENCE);
    }

    public static Integer getNextDocumentId(DBAction db) throws Exception {
        return next(db, DOCUMENT_SEQUENCE);
    }

    /**
     * No adapter is kept here, so every call looks one up again.
     */
    private static Integer next(DBAction db, String sequenceName) throws Exception {
        return ((GetSequence) BOFinder.getInstance().find(GetSequence.class)).getNextSequence(db, sequenceName);
    }
}
