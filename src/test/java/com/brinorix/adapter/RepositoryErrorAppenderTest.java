/*
 * Checks that log4j error lines become LOGGING/ERROR rows in the Event table, while info and warn
 * lines write nothing. A run of identical errors gives one row at once; the repeats are held until
 * a different error arrives, and that error takes its IpSource and unit from the current request's
 * session. Rows are read back through the events helper on a shared DBAction.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.data.EventBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.util.DBAction;
import com.brinorix.util.i4RequestRegistry;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

public class RepositoryErrorAppenderTest {

    /**
     * Renders each Event row, in id order, as "type/code ipSource unit reference data" plus a
     * newline; the rollback ends the read's transaction on the shared DBAction before the next
     * read.
     */
    private static String events(DBAction db) throws Exception {
        String s = "";
        for (EventBean e : db.select(EventBean.class, "SELECT * FROM Event ORDER BY EventId")) {
            s += e.getEventTypeCode() + "/" + e.getEventCode() + " " + e.getIpSource() + " " + e.getUnitId() + " "
                    + e.getReferenceId() + " " + e.getEventData() + "\n";
        }
        db.rollback();
        return s;
    }

    @Test
    public void errorLinesBecomeEvents() throws Exception {
        TestDatabase.resetPostgreSQL();
        PropertyConfigurator.configure(RepositoryErrorAppenderTest.class.getResource("/log4j.properties"));
        Logger log = Logger.getLogger(RepositoryErrorAppenderTest.class);
        DBAction db = new DBAction();
        log.info("info");
        log.warn("warn");
        assertEquals("", events(db));
        Exception boom = new IllegalStateException("boom");
        for (int i = 0; i < 3; i++) {
            log.error("first", boom);
        }
        // With no current request the row carries IpSource 2, unit 1 and reference 1. The expected
        // stack has no newline before the first frame, which the split into rows below also
        // depends on.
        String first = "LOGGING/ERROR 2 1 1 level=ERROR,message=first,stack=java.lang.IllegalStateException: boom"
                + "\tat com.brinorix.adapter.RepositoryErrorAppenderTest";
        // a different line writes the repeated one with its count, then itself (person, unit of the session)
        SessionBean sb = new SessionBean();
        sb.setPrsnBean(new PersonBean());
        sb.getPrsnBean().setIpPerson(5);
        sb.setPersonSearchIpOrg(3);
        // The session's person 5 and search org 3 become IpSource and unit of rows written now;
        // the finally clears the request so later logging has none.
        i4RequestRegistry.getInstance().setCurrentRequest(JDBCEventCreationTest.request("h", "S", sb));
        try {
            log.error("second");
        } finally {
            i4RequestRegistry.getInstance().setCurrentRequest(null);
        }
        String[] lines = events(db).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].startsWith(first));
        // The two held repeats come out as one row stamped with the second error's 5 and 3 and a
        // reference of 2, then the new error itself with reference 1.
        assertTrue(lines[1], lines[1].startsWith(first.replace("2 1 1", "5 3 2")));
        assertEquals("LOGGING/ERROR 5 3 1 level=ERROR,message=second,", lines[2]);
        db.disconnect();
    }
}
