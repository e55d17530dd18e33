/*
 * Tests LDAP logon through the Authentication that BOFinder returns, with organisation 1 set to
 * AUTHTYPE LDAP, against a TestDirectory with a fresh database for each test. setUp puts user
 * "ann" into the users group of the directory. addPerson builds the matching repository user, and
 * logon() runs authenticate on the shared connection. The outcome is read from the returned person
 * id and from rc, where authenticate leaves NEXTACTION, AUTH_MODE and the MESSAGES errors. Several
 * tests also call the process and manager methods used during logon directly, so each step can be
 * checked on its own.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.TestDirectory;
import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.manager.IpRltshpManager;
import com.brinorix.manager.StaffMemberRoleManager;
import com.brinorix.mi.process.MIAdminProcess;
import com.brinorix.mi.process.MIClientProcess;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.Crypto;
import com.brinorix.util.DBAction;
import com.brinorix.util.LDAPConnection;
import com.brinorix.util.LDAPUtil;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;

import org.apache.struts.action.ActionMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LDAP logon through the Authentication that BOFinder finds, with AUTHTYPE LDAP, against the in-memory directory. */
public class LDAPAuthenticationTest {
    /**
     * This is the in-memory directory, stopped again in tearDown.
     */
    private TestDirectory dir;
    /**
     * One connection is shared by the setup inserts, logon and the checking queries, and closed in
     * tearDown.
     */
    private DBAction db;
    /**
     * logon() replaces this context on every call, so message() always reads the errors of the
     * latest logon.
     */
    private HashMap<String, Object> rc;
    /**
     * Holds ann's DN as returned by addUser.
     */
    private String ann;
    /**
     * Repository ids start at 500 and rise with each addPerson, so each person added in a test
     * gets its own id.
     */
    private int nextId = 500;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetPostgreSQL();
        dir = new TestDirectory();
        TestDatabase.setOrgParm(Const.UNO, "AUTHTYPE", "LDAP");
        db = new DBAction();
        ann = dir.addUser("ann", "Ann", "Lee", "ann@example.com", "pw-ann");
        dir.addMember(TestDirectory.USERS_GROUP, ann);
    }

    @After
    public void tearDown() throws Exception {
        db.disconnect();
        dir.stop();
    }

    /** A repository user of org 1 for the directory entry: LDAP person, current logon (password "pw"), role, STAFFMEMBER. */
    private Integer addPerson(String dn, String sn, String mail, String role) throws Exception {
        Integer id = nextId++;
        String[] at = mail.split("@");
        // The stored hash is taken of "PW". The test for directory changes then logs in through
        // JDBCAuthentication with "pw".
        String hash = Crypto.oneWayHash64("PW");
        CRC32 crc = new CRC32();
        // The CRC covers the id, both address halves and the hash, as UTF-8. For id 500 and ann's
        // address it is computed over "500annexample.com" followed by the hash, and stored as
        // decimal text in IpClass's last column.
        crc.update((id + at[0] + at[1] + hash).getBytes("UTF-8"));
        db.update("INSERT INTO Person (IpPerson, FirstName, LastName, PrivateKeyId, PrivateURL) VALUES (?, 'Ann', ?, 'LDAP', ?)",
                id, sn, dn);
        // Positional insert: id, the two address halves, the hash, start and end dates, 0, FALSE,
        // and the CRC text.
        db.update("INSERT INTO IpClass VALUES (?, ?, ?, ?, '2000-01-01', '9999-12-31', 0, FALSE, ?)", id, at[0], at[1],
                hash, Long.toString(crc.getValue()));
        // A null role leaves the person with no StaffMemberRole row, which the no-current-role
        // test relies on.
        if (role != null) {
            db.update("INSERT INTO StaffMemberRole VALUES (1, 1, ?, ?, '2000-01-01', '9999-12-31')", id, role);
        }
        db.update("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (1, ?, 'STAFFMEMBER',"
                + " '2000-01-01', '9999-12-31')", id);
        db.update("INSERT INTO IpContact (IpId, ContactTypeCode, EmailAddress) VALUES (?, 'EMAIL', ?)", id, mail);
        return id;
    }

    private Integer logon(String userid, String password) throws Exception {
        rc = new HashMap<String, Object>();
        Authentication auth = (Authentication) BOFinder.getInstance().find(Authentication.class);
        // The service is looked up again on each logon, so organisation parameters changed within
        // a test take effect. The result is the person id, or null when logon is refused.
        return auth.authenticate(db, Const.UNO, userid, password, rc, false, false, true);
    }

    private String message() {
        // authenticate stores its ApplicationErrors under MESSAGES. Only the first message key is
        // read.
        return ((ActionMessage) ((ApplicationErrors) rc.get("MESSAGES")).get().next()).getKey();
    }

    /** @return the first column of the query's first row as text, null when there is none */
    private String value(String sql, Object... params) throws Exception {
        return TestDatabase.value(db, sql, params);
    }

    @Test
    public void testAuthenticate() throws Exception {
        Integer id = addPerson(ann, "Lee", "ann@example.com", "CONSUMER");
        assertEquals(id, logon("ann", "pw-ann"));
        // A successful LDAP logon leaves NEXTACTION 0 and AUTH_MODE "LDAP".
        assertEquals(0, rc.get("NEXTACTION"));
        assertEquals("LDAP", rc.get("AUTH_MODE"));
    }

    /** Names changed in the directory update the person; a changed address moves the logon (CRC kept valid) and the contact. */
    @Test
    public void testDirectoryChanges() throws Exception {
        Integer id = addPerson(ann, "Lee", "ann@example.com", "CONSUMER");
        // This is an LDIF modify that replaces givenName and sn in the directory entry. The next
        // logon must copy them onto the Person row.
        dir.server.modify("dn: " + ann, "changetype: modify", "replace: givenName", "givenName: Anne", "-",
                "replace: sn", "sn: Long");
        assertEquals(id, logon("ann", "pw-ann"));
        assertEquals("Anne Long", value("SELECT FirstName || ' ' || LastName FROM Person WHERE IpPerson = ?", id));

        dir.server.modify("dn: " + ann, "changetype: modify", "replace: mail", "mail: anne@example.org");
        assertEquals(id, logon("ann", "pw-ann"));
        // The new directory address has to move into IpClass as its two halves.
        assertEquals("anne@example.org", value("SELECT EmailLeft || '@' || EmailRight FROM IpClass WHERE IpId = ?", id));
        assertEquals("anne@example.org", value("SELECT EmailAddress FROM IpContact WHERE IpId = ?", id));
        // A JDBC logon with the new address and "pw" must succeed, so the CRC has to be recomputed
        // when the address moves.
        assertEquals(id, new JDBCAuthentication().authenticate(db, Const.UNO, "anne@example.org", "pw", rc, false, false, false));
    }

    /** Wrong and empty passwords count attempts up to the lock-out, before anything is created or changed. */
    @Test
    public void testWrongPassword() throws Exception {
        // Ann has no repository user yet, so this refusal comes before any user is created.
        assertNull(logon("ann", "wrong"));
        assertEquals("error.logon.detail.incorrect", message());
        Integer id = addPerson(ann, "Lee", "ann@example.com", "CONSUMER");
        // Lowers the lock-out limit to two attempts.
        TestDatabase.setOrgParm(Const.UNO, "MAXIMUMATTEMPTS", "2");
        // The directory address changes here so the test can check that failed logons leave the
        // repository address unchanged.
        dir.server.modify("dn: " + ann, "changetype: modify", "replace: mail", "mail: anne@example.org");
        // An empty password counts as a wrong one.
        assertNull(logon("ann", ""));
        assertEquals("error.logon.detail.incorrect", message());
        assertNull(logon("ann", "wrong"));
        assertEquals("error.logon.detail.incorrect", message());
        // Both failed attempts were counted.
        assertEquals("2", value("SELECT AccessAttempts FROM IpClass WHERE IpId = ?", id));
        assertEquals("ann@example.com", value("SELECT EmailLeft || '@' || EmailRight FROM IpClass WHERE IpId = ?", id));
        // With the limit reached, even the right password is refused.
        assertNull(logon("ann", "pw-ann"));
        assertEquals("error.logon.maximum.attempts", message());
    }

    /** Outside the group, disabled, two entries, no entry (JDBC fall-back unless LDAPFALLBACK is not TRUE). */
    @Test
    public void testRefusals() throws Exception {
        // Out is added to the directory but not to the users group.
        dir.addUser("out", "Out", "Side", "out@example.com", "pw");
        assertNull(logon("out", "pw"));
        assertEquals("error.logon.ldap.notingroup", message());
        // userAccountControl 514 marks the entry as disabled.
        dir.addMember(TestDirectory.USERS_GROUP, dir.addUser("off", "Off", "Line", "off@example.com", "pw", "userAccountControl: 514"));
        assertNull(logon("off", "pw"));
        assertEquals("error.logon.ldap.disabled", message());
        dir.addUser("d1", "D", "One", "d1@example.com", "pw", "uid: dup");
        // Two entries share uid "dup", so the search for the user name returns more than one
        // result.
        dir.addUser("d2", "D", "Two", "d2@example.com", "pw", "uid: dup");
        assertNull(logon("dup", "pw"));
        assertEquals("error.logon.ldap.toomanyresults", message());

        // Jo exists only in the repository, with no directory entry.
        Integer jo = new JDBCAuthentication().createUser(db, Const.UNO, "jo", "pw-jo", false);
        // With LDAPFALLBACK unset and with it TRUE, jo falls back to JDBC logon. Only FALSE gives
        // the noresults refusal.
        assertEquals(jo, logon("jo", "pw-jo"));
        TestDatabase.setOrgParm(Const.UNO, "LDAPFALLBACK", "TRUE");
        assertEquals(jo, logon("jo", "pw-jo"));
        TestDatabase.setOrgParm(Const.UNO, "LDAPFALLBACK", "FALSE");
        assertNull(logon("jo", "pw-jo"));
        assertEquals("error.logon.ldap.noresults", message());
    }

    /** Fall-back-first logs a JDBC user in before the directory is asked; an unreachable directory falls back. */
    @Test
    public void testFallBack() throws Exception {
        Integer jo = new JDBCAuthentication().createUser(db, Const.UNO, "jo", "pw-jo", false);
        TestDatabase.setOrgParm(Const.UNO, "LDAPFALLBACK", "FALSE");
        // With fall-back-first TRUE, jo logs in through JDBC even though LDAPFALLBACK is FALSE.
        TestDatabase.setOrgParm(Const.UNO, "LDAPFALLBACKFIRST", "TRUE");
        assertEquals(jo, logon("jo", "pw-jo"));
        // Setting the parameters to null clears them before the directory is stopped.
        TestDatabase.setOrgParm(Const.UNO, "LDAPFALLBACK", null);
        TestDatabase.setOrgParm(Const.UNO, "LDAPFALLBACKFIRST", null);
        dir.stop();
        // With the directory unreachable, jo still logs in through JDBC. Ann, who has no JDBC
        // user, gets the connection error.
        assertEquals(jo, logon("jo", "pw-jo"));
        assertNull(logon("ann", "pw-ann"));
        assertEquals("error.logon.ldap.connection", message());
    }

    /** A user with no current role gets the default role, or the directory's, and the groups are flattened. */
    @Test
    public void testNoCurrentRole() throws Exception {
        db.update("INSERT INTO AccessGroup VALUES (50, 1, 'Consumers', 'OPEN')");
        // Group 50 takes everyone with role CONSUMER, so the logon below must give ann the role
        // and a flattened row in the group.
        db.update("INSERT INTO AccessGroupMembers (AccessGroupId, SubjectTypeCode, SubjectCode, ExcludeFlag) VALUES (50, 'ROLE', 'CONSUMER', FALSE)");
        // The null role means ann starts with no current role.
        Integer id = addPerson(ann, "Lee", "ann@example.com", null);
        assertEquals(id, logon("ann", "pw-ann"));
        assertEquals("CONSUMER", value("SELECT RoleCode FROM StaffMemberRole WHERE IpEmployee = ?", id));
        assertEquals(id.toString(), value("SELECT IpPerson FROM AccessGroupFlat WHERE AccessGroupId = 50"));

        String bo = dir.addUser("bo", "Bo", "Ash", "bo@example.com", "pw", "employeeType: Administrator");
        dir.addMember(TestDirectory.USERS_GROUP, bo);
        // The role is now taken from the directory's employeeType. Bo's value "Administrator" is
        // expected to end up as role ADMIN.
        TestDatabase.setOrgParm(Const.UNO, "LDAPROLEATTRIBUTE", "employeeType");
        Integer boId = addPerson(bo, "Ash", "bo@example.com", null);
        assertEquals(boId, logon("bo", "pw"));
        assertEquals("ADMIN", value("SELECT RoleCode FROM StaffMemberRole WHERE IpEmployee = ?", boId));
    }

    /** A new user, a reinstated logon and a role change stop at the licence check, creating nothing. */
    @Test
    public void testLicence() throws Exception {
        // Ann has no repository user, so logon stops at the licence check with NEXTACTION 3, and
        // IpClass stays empty.
        assertNull(logon("ann", "pw-ann"));
        assertEquals(3, rc.get("NEXTACTION"));
        assertEquals("error.process.licence.user", message());
        assertEquals("0", value("SELECT COUNT(*) FROM IpClass"));

        Integer id = addPerson(ann, "Lee", "ann@example.com", "CONSUMER");
        // Ending every logon means this logon would have to reinstate ann's, which the licence
        // check blocks. The EndDate stays at 2001-01-01.
        db.update("UPDATE IpClass SET EndDate = '2001-01-01'");
        assertNull(logon("ann", "pw-ann"));
        assertEquals(3, rc.get("NEXTACTION"));
        assertEquals("error.process.licence.user", message());
        assertEquals("2001-01-01", value("SELECT MAX(EndDate) FROM IpClass WHERE IpId = ?", id));

        // Bo is CONSUMER in the repository but ADMIN in the directory, so this logon would change
        // the role. It stops with the role licence message, and bo still has exactly one role row.
        String bo = dir.addUser("bo", "Bo", "Ash", "bo@example.com", "pw", "employeeType: ADMIN");
        dir.addMember(TestDirectory.USERS_GROUP, bo);
        TestDatabase.setOrgParm(Const.UNO, "LDAPROLEATTRIBUTE", "employeeType");
        Integer boId = addPerson(bo, "Ash", "bo@example.com", "CONSUMER");
        assertNull(logon("bo", "pw"));
        assertEquals(3, rc.get("NEXTACTION"));
        assertEquals("error.process.licence.role", message());
        assertEquals("1", value("SELECT COUNT(*) FROM StaffMemberRole WHERE IpEmployee = ?", boId));
    }

    /** Past the licence check: client organisations follow their directory groups. */
    @Test
    public void testClientOrgSynchronisation() throws Exception {
        Integer id = addPerson(ann, "Lee", "ann@example.com", "CONSUMER");
        // Organisations 10 to 12 are client organisations of organisation 1, and ann is
        // STAFFMEMBER of 11 only.
        String rltshp = "INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate) VALUES (?, ?, ?, '2000-01-01', '9999-12-31')";
        for (int org = 10; org <= 12; org++) {
            db.update(rltshp, 1, org, "CLIENTORG");
        }
        db.update(rltshp, 11, id, "STAFFMEMBER");
        // g10 names ann with a DN that differs in case and spacing, so membership has to be
        // matched by DN rather than as text. g11 holds only the administrator.
        dir.server.add("dn: cn=g10," + TestDirectory.GROUPS, "objectClass: groupOfUniqueNames", "uniqueMember: UID=Ann, " + TestDirectory.PEOPLE);
        dir.server.add("dn: cn=g11," + TestDirectory.GROUPS, "objectClass: groupOfNames", "member: " + TestDirectory.ADMIN);
        // Organisation 12 gets no LDAPGROUP and is left alone.
        TestDatabase.setOrgParm(10, "LDAPGROUP", "cn=g10," + TestDirectory.GROUPS);
        TestDatabase.setOrgParm(11, "LDAPGROUP", "cn=g11," + TestDirectory.GROUPS);
        LDAPConnection conn = LDAPUtil.connect(Const.UNO);
        String staff = "SELECT COUNT(*) FROM IpRltshp WHERE IpParent = ? AND IpChild = ? AND EndDate >= CURRENT_DATE";

        Set<Integer> membership = new HashSet<Integer>();
        // The first call, with the flag true and a set to fill, reports membership in 1 and 10. It
        // adds ann as staff of 10 and still leaves her staff of 11.
        assertTrue(MIClientProcess.ClientOrgLDAPSynchronisation(db, conn, Const.UNO, ann, id, true, membership));
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 10)), membership);
        assertEquals("1", value(staff, 10, id));
        assertEquals("1", value(staff, 11, id));
        // The second call, with the flag false, ends ann's STAFFMEMBER relationship with 11, which
        // she is not in the directory group for, and keeps 10.
        assertTrue(MIClientProcess.ClientOrgLDAPSynchronisation(db, conn, Const.UNO, ann, id, false, null));
        assertEquals("1", value(staff, 10, id));
        assertEquals("0", value(staff, 11, id));
        // A DN that is not in the directory makes the call return false.
        assertFalse(MIClientProcess.ClientOrgLDAPSynchronisation(db, conn, Const.UNO, "uid=x," + TestDirectory.PEOPLE, 9, false, null));
        conn.disconnect();
    }

    /** Past the licence check: source filters, the role change and the groups it reflattens, the STAFFMEMBER level. */
    @Test
    public void testNewUserAndRoleChangeParts() throws Exception {
        Integer id = addPerson(ann, "Lee", "ann@example.com", "CONSUMER");
        // Filter 1 matches ann's address in different case and filter 2 her user name, while 4
        // matches nothing. The ids of the filters given to ann must therefore add up to 1 + 2 = 3.
        db.update("INSERT INTO SourceFilter VALUES (1, 'ANN@Example.com', NULL), (2, 'ann', NULL), (4, 'bob', NULL)");
        PersonSearchBean psb = new PersonSearchBean();
        psb.setIpPerson(id);
        psb.setUsername("ann");
        psb.setEmailAddress("ann@example.com");
        MIAdminProcess.refreshSourceFilters(db, psb);
        assertEquals("3", value("SELECT SUM(SourceFilterId) FROM SourceFilter WHERE IpPerson = ?", id));

        StaffMemberRoleManager smrm = new StaffMemberRoleManager();
        Date today = Date.valueOf(LocalDate.now());
        StaffMemberRoleBean role = smrm.selectStaffMemberRoles(db, Const.UNO, id, today, Const.UNO).get(0);
        // The role change ends the current role and inserts ADMIN from today, which must leave
        // exactly one current role.
        smrm.endDateStaffMemberRole(db, role);
        role.setRoleCode("ADMIN");
        role.setStartDate(today);
        role.setEndDate(Const.HIGH_DATE);
        smrm.insertStaffMemberRole(db, role);
        assertEquals("ADMIN", smrm.selectStaffMemberRoles(db, Const.UNO, id, today, Const.UNO).get(0).getRoleCode());
        assertEquals(1, smrm.selectStaffMemberRoles(db, Const.UNO, id, today, Const.UNO).size());

        db.update("INSERT INTO AccessGroupMembers (AccessGroupId, SubjectTypeCode, SubjectCode, EndDate) VALUES"
                + " (50, 'ROLE', 'ADMIN', NULL), (51, 'ROLE', 'CONSUMER', '2001-01-01'), (52, 'ROLE', 'X', NULL), (53, 'LDAP', 'cn=x', NULL)");
        // 51 has ended and 52 has a role that was not asked for, so only 50 is returned. 53 is the
        // only group with an LDAP member.
        assertEquals(Collections.singleton(50), MIAdminProcess.getGroupsForRoles(db, Arrays.asList("ADMIN", "CONSUMER")));
        assertEquals(Collections.singleton(53), MIAdminProcess.getGroupsWithLDAPMembers(db));

        IpRltshpManager irm = new IpRltshpManager();
        // The current STAFFMEMBER relationship is looked up by parent, child and type. Its level
        // code is then changed and saved.
        IpRltshpBean irb = irm.selectCurrentIpRltshp(db, new IpRltshpBean(1, id, "STAFFMEMBER", null, null, null, null, null, null, null));
        irb.setRltshpLevelCode("LDAP");
        irm.updateIpRltshp(db, irb);
        assertEquals("LDAP", value("SELECT RltshpLevelCode FROM IpRltshp WHERE IpChild = ?", id));
    }
}
