/*
 * Checks the EventCreation adapter that BOFinder returns. One call writes a single Event row whose
 * ids, dates, times, session ids and reason fields are filled from the request registered in
 * i4RequestRegistry or from a SessionBean passed in. With EXTENDEDLOGGING on, the adapter appends
 * descriptions of the user, unit and reference to the event data. Requests and sessions are
 * dynamic proxies that answer by method name, so no servlet container is involved. The registered
 * request and the default time zone are process-wide, which is why tearDown resets both.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.data.EventBean;
import com.brinorix.data.SessionBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;
import com.brinorix.util.i4RequestRegistry;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JDBCEventCreationTest {
    private DBAction db;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetPostgreSQL();
        db = new DBAction();
    }

    @After
    public void tearDown() throws Exception {
        i4RequestRegistry.getInstance().setCurrentRequest(null);
        TimeZone.setDefault(null);
        db.disconnect();
    }

    /** An object of the interface that answers each method by its name. */
    static <T> T fake(Class<T> type, Function<String, Object> answer) {
        // The function sees only the method name, never the arguments, and its answer must fit the
        // method's return type. A null answer for a primitive return type makes the proxy throw.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (p, m, a) -> answer.apply(m.getName())));
    }

    /** A request from the host whose session, of the id, holds the SessionBean. */
    static HttpServletRequest request(String host, String sessionId, SessionBean sb) {
        // The session's getId gives the id and every other session method gives the SessionBean.
        // The request's getSession gives the session and every other request method gives the host
        // string.
        HttpSession session = fake(HttpSession.class, m -> m.equals("getId") ? sessionId : sb);
        return fake(HttpServletRequest.class, m -> m.equals("getSession") ? session : host);
    }

    private EventBean create(String type, String code, Integer ipSource, Integer unit, Integer ref) throws Exception {
        EventBean eb = new EventBean();
        eb.setEventTypeCode(type);
        eb.setEventCode(code);
        eb.setEventData("d");
        eb.setIpSource(ipSource);
        eb.setUnitId(unit);
        eb.setReferenceId(ref);
        ((EventCreation) BOFinder.getInstance().find(EventCreation.class)).createEvent(db, eb);
        db.commit();
        return db.selectFirst(EventBean.class, "SELECT * FROM Event WHERE EventId = ?", eb.getEventId());
    }

    private static long now(String zone) {
        // Gives the clock as the number yyyyMMddHHmmss; taking it modulo 1000000 keeps HHmmss, so
        // 14:05:09 becomes 140509.
        return Long.parseLong(LocalDateTime.now(ZoneId.of(zone)).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    @Test
    public void createEventWritesOneRow() throws Exception {
        SessionBean sb = new SessionBean();
        sb.setYfReasonCode("AUDIT,2");
        sb.setYfReasonDescription("[checked]");
        sb.setRemoteHost("ha");
        i4RequestRegistry.getInstance().setCurrentRequest(request("hb", "S1", sb));
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        // The bounds are taken before the create and the checks after it, so the stored GMT stamp
        // and local time must fall between them.
        long gmt = now("GMT"), local = now("Pacific/Auckland") % 1000000;
        EventBean e = create("USERACCESS", "LOGIN", null, null, null);
        assertEquals(LocalDate.now().toString(), "" + e.getEventDate());
        assertTrue(e.getGMTDateTime() >= gmt && e.getGMTDateTime() <= now("GMT"));
        assertTrue(e.getEventTime() >= local && e.getEventTime() <= now("Pacific/Auckland") % 1000000);
        // The ids passed as null come back as the values shown, starting from event id 1000.
        // SessionId is the SessionBean's remote host, not the request's host, and TomcatSessionId
        // is the session id. In the reason fields the comma becomes %2C and ']' becomes %5D, while
        // '[' is kept.
        assertEquals("1000 0 0 0 99 0.00 0.00 0.00 0.00 ha S1 AUDIT%2C2 [checked%5D d", e.getEventId() + " "
                + e.getIpSource() + " " + e.getUnitId() + " " + e.getContentId() + " " + e.getReferenceId() + " "
                + e.getFinancialTransactionValue() + " " + e.getFinancialCommission() + " "
                + e.getFinancialDestinationValue() + " " + e.getFinancialTaxValue() + " " + e.getSessionId() + " "
                + e.getTomcatSessionId() + " " + e.getReasonCode() + " " + e.getReasonDescription() + " " + e.getEventData());
    }

    @Test
    public void passedSessionBeanAndMissingEventId() throws Exception {
        SessionBean sb = new SessionBean();
        sb.setRemoteHost("ha");
        EventBean eb = new EventBean();
        ((EventCreation) BOFinder.getInstance().find(EventCreation.class)).createEvent(db, eb, sb);
        // With a SessionBean passed in and no request registered, only the remote host fills a
        // session field.
        assertEquals("ha null", eb.getSessionId() + " " + eb.getTomcatSessionId());
        // an aborted transaction gives no event id
        try {
            // A failed statement leaves the PostgreSQL transaction aborted, so getting the
            // sequence number inside createEvent also fails.
            db.update("INSERT INTO NoSuchTable VALUES (1)");
        } catch (Exception expected) {
        }
        try {
            create("X", "LOGOUT", null, null, null);
            fail();
        } catch (Exception e) {
            assertEquals("Database error obtaining sequence number", e.getMessage());
        }
        // PostgreSQL ends an aborted transaction with a rollback even on COMMIT, so no LOGOUT row
        // remains.
        db.commit();
        assertNull(db.selectFirst(EventBean.class, "SELECT * FROM Event WHERE EventCode = 'LOGOUT'"));
    }

    @Test
    public void extendedLoggingDescribesPersonUnitAndReference() throws Exception {
        // Enables extended logging only for organisation 1. The customer relationship's
        // InternalReferenceId contains a comma, to check the encoding.
        TestDatabase.setOrgParm(1, "EXTENDEDLOGGING", "true");
        TestDatabase.exec("INSERT INTO Person (IpPerson, FirstName, LastName) VALUES (5, 'Jo', 'Smith'), (6, 'Ann', 'Lee')");
        TestDatabase.exec("INSERT INTO IpClass VALUES (5, 'jo', 'x.com', NULL, '2000-01-01', '9999-12-31')");
        TestDatabase.exec("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate, InternalReferenceId)"
                + " VALUES (1, 1, 'ORGHIRCHY', '2000-01-01', '9999-12-31', NULL),"
                + " (1, 7, 'CUSTOMER', '2000-01-01', '9999-12-31', 'C,7')");
        TestDatabase.exec("INSERT INTO ReportHeader VALUES (20, 'Sales, monthly'); INSERT INTO ReportInstance VALUES (50, 20);"
                + " INSERT INTO ReportBroadcast VALUES (30, 'Weekly', 'w.pdf'); INSERT INTO AccessGroup VALUES (40, 1, 'Team')");
        // The user comes from the source IP's IpClass row and Person name. Unit 1 prints as its
        // id, and the comma in the report name is encoded.
        assertEquals("d,UserId=jo@x.com,UserFullName=Jo Smith,UnitId=1,ReferenceId=Report,ReportId=20,ReportName=Sales%2C monthly",
                create("REPORT", "RPTEDIT", 5, 1, 20).getEventData());
        // A source IP of 0 adds no user. Unit 7 prints as its InternalReferenceId, and reference 6
        // is taken as a person.
        assertEquals("d,UnitId=C%2C7,ReferenceId=Person,PersonId=6,PersonFullName=Ann Lee",
                create("REGISTRATION", "CREATEUSER", 0, 7, 6).getEventData());
        // Unit 8 has no relationship row here and adds nothing; reference 40 is taken as a group.
        assertEquals("d,ReferenceId=Group,GroupId=40,GroupName=Team", create("GROUP", "UPDATEGROUP", 0, 8, 40).getEventData());
        assertEquals("d,ReferenceId=ReportInstance,InstanceId=50,ReportId=20,ReportName=Sales%2C monthly",
                create("REPORT", "RPTRUN", 0, 8, 50).getEventData());
        // For RPTBROADCAST the unit id 30 names the broadcast, and reference 21 adds nothing.
        assertEquals("d,UnitId=Report Broadcast,BroadcastSubject=Weekly,BroadcastFilename=w.pdf",
                create("REPORT", "RPTBROADCAST", 0, 30, 21).getEventData());
        // the session's user id and organisation
        SessionBean sb = new SessionBean();
        sb.setUserid("jo.smith");
        i4RequestRegistry.getInstance().setCurrentRequest(request("h", "S", sb));
        // The session's user id replaces the address taken from IpClass.
        assertEquals("d,UserId=jo.smith,UserFullName=Jo Smith", create("GROUP", "UPDATEGROUP", 5, 8, 41).getEventData());
        sb.setOrgBean(new com.brinorix.data.OrganisationBean());
        sb.getOrgBean().setIpOrg(3);
        // With the session's organisation set to 3, which this test gives no EXTENDEDLOGGING
        // parameter, the event data stays plain.
        assertEquals("d", create("GROUP", "UPDATEGROUP", 5, 1, 40).getEventData());
    }
}
