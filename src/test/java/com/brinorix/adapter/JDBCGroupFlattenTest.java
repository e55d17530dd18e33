/*
 * Tests the GroupFlatten service that BOFinder returns, against a PostgreSQL database reset before
 * each test. The static helpers insert groups, members and relationships with positional SQL. Each
 * test then calls flatten or flattenAll and reads the AccessGroupFlat table back through rows(),
 * which gives a sorted, space-separated list of person ids. Every call is expected to return null
 * on success. On failure it returns an ApplicationErrors, and key() reads that object's first
 * message key.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.TestDirectory;
import com.brinorix.interfaces.GroupFlatten;
import com.brinorix.ip.data.AccessGroupFlatBean;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;

import java.sql.Date;

import org.apache.struts.action.ActionMessage;
import org.junit.Before;
import org.junit.Test;

/** Access-group flattening, JDBCGroupFlatten, on the repository. */
public class JDBCGroupFlattenTest {
    /**
     * Serves as the start date of every relationship and as an end date already in the past, so
     * anything ending at PAST is expected to be left out of the flattened rows.
     */
    static final Date PAST = Date.valueOf("2001-01-01");

    @Before
    public void reset() throws Exception {
        TestDatabase.resetPostgreSQL();
    }

    /**
     * The service is looked up on every call, so each test gets whatever implementation the
     * registry maps to the GroupFlatten interface.
     */
    static GroupFlatten finder() throws Exception {
        return (GroupFlatten) BOFinder.getInstance().find(GroupFlatten.class);
    }

    static void group(int id, int org, String status) throws Exception {
        // The positional insert depends on the AccessGroup column order: id, organisation, name,
        // status. Each group is named "G" plus its id.
        TestDatabase.exec("INSERT INTO AccessGroup VALUES (?, ?, ?, ?)", id, org, "G" + id, status);
    }

    /**
     * Any argument passed as null is stored as NULL, which covers a missing subject id, code, end
     * date or exclude flag.
     */
    static void member(int g, String type, Integer id, String code, Date end, Boolean exclude) throws Exception {
        TestDatabase.exec("INSERT INTO AccessGroupMembers (AccessGroupId, SubjectTypeCode, SubjectId, SubjectCode,"
                + " EndDate, ExcludeFlag) VALUES (?, ?, ?, ?, ?, ?)", g, type, id, code, end, exclude);
    }

    /**
     * This is the shorthand for a plain member with a subject id and no code, end date or exclude
     * flag.
     */
    static void member(int g, String type, int id) throws Exception {
        member(g, type, id, null, null, null);
    }

    /**
     * Every relationship starts at PAST. Only the end date separates a current relationship
     * (Const.HIGH_DATE) from an ended one (PAST).
     */
    static void rel(int parent, int child, String type, Date end) throws Exception {
        TestDatabase.exec("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate)"
                + " VALUES (?, ?, ?, ?, ?)", parent, child, type, PAST, end);
    }

    /** @return the group's stored people, in order, read on a connection of its own */
    static String rows(int g) throws Exception {
        DBAction db = new DBAction();
        try {
            StringBuilder s = new StringBuilder();
            // ORDER BY IpPerson fixes the order, so the assertions can compare exact strings such
            // as "7 8".
            for (AccessGroupFlatBean b : db.select(AccessGroupFlatBean.class,
                    "SELECT * FROM AccessGroupFlat WHERE AccessGroupId = ? ORDER BY IpPerson", g))
                s.append(' ').append(b.getIpPerson());
            // trim drops the leading space. A group with no stored rows gives the empty string.
            return s.toString().trim();
        } finally {
            db.disconnect();
        }
    }

    static String key(ApplicationErrors errors) {
        // Only the first message is read. Any further messages are ignored.
        return ((ActionMessage) errors.get().next()).getKey();
    }

    @Test
    public void flattenResolvesEveryKindOfMember() throws Exception {
        TestDirectory dir = new TestDirectory();
        try {
            // Persons 12 and 14 exist both in the directory and in the repository. Their Person
            // row links to the directory entry by its DN in upper case.
            for (int p : new int[] { 12, 14 }) { // LDAP users of organisations 1 and 3
                String dn = dir.addUser("U" + p, "Lee", "Ray", "u" + p + "@example.com", "pw");
                dir.addMember(TestDirectory.USERS_GROUP, dn);
                TestDatabase.exec("INSERT INTO Person (IpPerson, PrivateKeyId, PrivateURL) VALUES (?, 'LDAP', ?)",
                        p, dn.toUpperCase());
                TestDatabase.exec("INSERT INTO IpClass (IpId, EmailLeft, StartDate, EndDate) VALUES (?, ?, ?, ?)",
                        p, "u" + p, PAST, Const.HIGH_DATE);
                // Person 12 becomes STAFFMEMBER of organisation 1 and person 14 of organisation 3.
                rel(p == 12 ? 1 : 3, p, "STAFFMEMBER", Const.HIGH_DATE);
            }
            // u13 is in the directory group but has no Person row.
            dir.addMember(TestDirectory.USERS_GROUP, dir.addUser("u13", "Kim", "Ho", "kim@example.com", "pw"));
            rel(1, 3, "CLIENT", Const.HIGH_DATE);
            // Person 4's CLIENT relationship to organisation 1 has already ended.
            rel(1, 4, "CLIENT", PAST);
            rel(2, 7, "STAFFMEMBER", Const.HIGH_DATE);
            rel(2, 8, "CLIENT", Const.HIGH_DATE);
            group(10, 1, "OPEN");
            group(11, 2, "OPEN");
            member(11, "ORGANISATION", 2);
            // Group 10 mixes every member kind: relationship code, role, person, nested group,
            // directory group, an excluded person (8) and a person whose membership ended (9).
            member(10, "RELATIONSHIP", null, "CLIENT", null, false);
            member(10, "ROLE", null, "ADMIN", null, null);
            member(10, "PERSON", 6);
            member(10, "GROUP", 11);
            member(10, "LDAP", null, TestDirectory.USERS_GROUP, null, false);
            member(10, "PERSON", 8, null, null, true);
            member(10, "PERSON", 9, null, PAST, false);
            // This row for person 9 is not in the expected result, so flatten has to replace the
            // rows already stored rather than add to them.
            TestDatabase.exec("INSERT INTO AccessGroupFlat VALUES (?, ?)", 10, 9); // stale row

            DBAction db = new DBAction();
            try {
                assertNull(finder().flatten(db, 10, 1, false));
                // Expected trace: 3 comes from the current CLIENT relationship (4 has ended), 6 is
                // a direct member, and 7 comes from group 11. Person 8 is excluded and 9's
                // membership ended. 12 comes from the directory group, while u13 has no Person row
                // and 14 is staff of organisation 3.
                assertEquals("2 3 6 7 12", rows(10));
                // Flattening group 10 also stores the rows of nested group 11: organisation 2's
                // STAFFMEMBER 7 and CLIENT 8. Person 8 is only excluded in group 10.
                assertEquals("7 8", rows(11));
                // A second flatten on unchanged data must give the same rows.
                assertNull(finder().flatten(db, 10, 1, false));
                assertEquals("2 3 6 7 12", rows(10));
            } finally {
                db.disconnect();
            }
        } finally {
            dir.stop();
        }
    }

    @Test
    public void bulkDeleteRunsInChunks() throws Exception {
        // generate_series makes 60 current BULK relationships, children 100 to 159, all under
        // parent 1.
        TestDatabase.exec("INSERT INTO IpRltshp (IpParent, IpChild, RltshpTypeCode, StartDate, EndDate)"
                + " SELECT 1, g, 'BULK', ?, ? FROM generate_series(?, ?) g", PAST, Const.HIGH_DATE, 100, 159);
        group(20, 1, "OPEN");
        member(20, "RELATIONSHIP", null, "BULK", null, false);
        // A null connection is accepted here.
        assertNull(finder().flatten(null, 20, 1, false));
        assertEquals(60, rows(20).split(" ").length);
        // This ends every relationship with a child above 104, which leaves five.
        TestDatabase.exec("UPDATE IpRltshp SET EndDate = ? WHERE IpChild > ?", PAST, 104);
        assertNull(finder().flatten(null, 20, 1, false));
        // The 55 rows for ended relationships must be removed and 100 to 104 kept.
        assertEquals("100 101 102 103 104", rows(20));
    }

    @Test
    public void parentsCyclesAndDepthLimit() throws Exception {
        // 41 contains 42 ... contains 51, eleven levels; 51 holds person 6 but has stale row 9
        for (int g = 41; g <= 51; g++) {
            group(g, 1, "OPEN");
            // Each group contains the next, which builds a chain of eleven groups from 41 down to
            // 51.
            if (g < 51) member(g, "GROUP", g + 1);
        }
        member(51, "PERSON", 6);
        TestDatabase.exec("INSERT INTO AccessGroupFlat VALUES (?, ?)", 51, 9);
        // With the final flag false, the test expects 41 to take 51's stored row 9 instead of
        // resolving person 6. Group 51 itself stays as stored.
        assertNull(finder().flatten(null, 41, 1, false));
        assertEquals("9", rows(41));
        assertEquals("9", rows(51));
        // Flattening 51 with the flag true replaces its row with person 6. The test then expects
        // 41, at the top of the chain, to show 6 as well.
        assertNull(finder().flatten(null, 51, 1, true));
        assertEquals("6", rows(41));

        group(60, 1, "OPEN");
        group(61, 1, "OPEN");
        member(60, "GROUP", 61);
        // Groups 60 and 61 contain each other. The flatten below must still end and give person 6.
        member(61, "GROUP", 60);
        member(61, "PERSON", 6);
        assertNull(finder().flatten(null, 60, 1, true));
        assertEquals("6", rows(60));
    }

    @Test
    public void flattenAllByOrganisationThenAll() throws Exception {
        group(60, 1, "OPEN");
        group(61, 1, "OPEN");
        member(60, "GROUP", 61);
        member(61, "GROUP", 60);
        member(61, "PERSON", 6);
        group(70, 2, "OPEN");
        member(70, "PERSON", 6);
        group(71, 1, "OPEN");
        member(71, "PERSON", 3);
        group(72, 1, "CLOSED");
        member(72, "PERSON", 3);
        // flattenAll with organisation 2 may only touch organisation 2's groups, so group 70 gets
        // person 6 while 71 and 60, of organisation 1, stay empty.
        assertNull(finder().flattenAll(null, 2));
        assertEquals("6", rows(70));
        assertEquals("", rows(71) + rows(60));

        DBAction db = new DBAction();
        try {
            assertNull(finder().flattenAll(db));
            // Expected per group: 71 gives "3", 60 and 61 give "6" through their cycle, and CLOSED
            // group 72 gives "" (hence the trailing space).
            assertEquals("3 6 6 ", rows(71) + " " + rows(60) + " " + rows(61) + " " + rows(72));
        } finally {
            db.disconnect();
        }
    }

    @Test
    public void errorsGiveLoadAndSave() throws Exception {
        // Group 999 does not exist, so loading fails with the load key.
        assertEquals("error.process.load", key(finder().flatten(null, 999, 1, false)));
        DBAction db = new DBAction();
        // The connection is closed before use, so flattenAll fails when saving.
        db.disconnect();
        assertEquals("error.process.save", key(finder().flattenAll(db)));
    }
}
