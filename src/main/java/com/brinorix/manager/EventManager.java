/*
 * Writes rows to the Event table. insertEvent writes every column named in COLUMNS from a bean.
 * createEvent fills a bean from its arguments and hands it to the EventCreation adapter that
 * BOFinder finds for the unit. It opens, commits and closes its own DBAction only when the caller
 * passes none.
 */
package com.brinorix.manager;

import com.brinorix.data.EventBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;

/** Events in the Event table. */
public class EventManager {
    /**
     * Names of the columns that insert reads from the bean; createEvent itself sets only some of
     * them, such as the type, code, data, source and unit.
     */
    private static final String[] COLUMNS = { "EventId", "EventTypeCode", "EventCode", "EventData", "IpSource", "UnitId",
            "ReferenceId", "ContentId", "SessionId", "TomcatSessionId", "ReasonCode", "ReasonDescription", "EventDate",
            "EventTime", "GMTDateTime", "FinancialTransactionValue", "FinancialCommission",
            "FinancialDestinationValue", "FinancialTaxValue" };

    public void insertEvent(DBAction db, EventBean eb) throws Exception {
        db.insert("Event", eb, COLUMNS);
    }

    /**
     * Creates an event through the EventCreation adapter that BOFinder names. With a null db the
     * event is written on a connection of its own and committed.
     */
    public static void createEvent(DBAction db, String eventTypeCode, String eventCode, String eventData,
            Integer ipSource, Integer referenceId, Integer unitId, String ipAddress, Integer contentId) throws Exception {
        EventBean eb = new EventBean();
        eb.setEventTypeCode(eventTypeCode);
        eb.setEventCode(eventCode);
        eb.setEventData(eventData);
        eb.setIpSource(ipSource);
        eb.setReferenceId(referenceId);
        eb.setUnitId(unitId);
        // The ipAddress argument is stored in the SessionId field.
        eb.setSessionId(ipAddress);
        eb.setContentId(contentId);
        // When the caller supplies a db, nothing is committed or closed here, and the caller's
        // transaction decides what is kept.
        boolean own = db == null;
        if (own) {
            db = new DBAction();
        }
        try {
            EventCreation ec = (EventCreation) BOFinder.getInstance().find(unitId, EventCreation.class.getName());
            ec.createEvent(db, eb);
            if (own) {
                db.commit();
            }
        } finally {
            if (own) {
                // Disconnecting in finally closes the own connection even if the adapter throws
                // before the commit.
                db.disconnect();
            }
        }
    }
}
