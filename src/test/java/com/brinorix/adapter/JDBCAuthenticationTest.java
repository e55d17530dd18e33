/*
 * Checks the Authentication implementation that BOFinder returns against a freshly loaded
 * PostgreSQL schema. Each test looks at what a logon or key change leaves behind: the returned IP,
 * the NEXTACTION code and message keys in the codes map, the IpClass row's attempt count and
 * expiry flag, and USERACCESS event rows. Every test opens one DBAction, and every helper and
 * adapter call here is handed that same object. The logon and updateKey helpers replace codes
 * before each call, so next() and messages() describe only the latest call. Users come either from
 * the adapter's own createUser or from legacyUser, which writes a row by hand.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.data.EventBean;
import com.brinorix.data.IpClassBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.manager.IpClassManager;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.Crypto;
import com.brinorix.util.DBAction;

import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Password logon and logon maintenance through the Authentication that BOFinder names. */
public class JDBCAuthenticationTest {
    /**
     * 86400000 ms is 24 hours. The tests compare this value only through toString, which prints
     * the day alone, so the time of day has no effect.
     */
    private static final Date YESTERDAY = new Date(System.currentTimeMillis() - 86400000L);
    private DBAction db;
    private HashMap<String, Object> codes;

    @Before
    public void setUp() throws Exception {
        // Sets the connection system properties to the PostgreSQL URL and reruns schema.sql. It
        // must come before the DBAction is created, so that the DBAction connects to the reset
        // database.
        TestDatabase.resetPostgreSQL();
        db = new DBAction();
    }

    @After
    public void tearDown() throws Exception {
        db.disconnect();
    }

    private static Authentication auth() throws Exception {
        return (Authentication) BOFinder.getInstance().find(Authentication.class);
    }

    /**
     * encoded means the password is already a one-way hash, as at 286. ntlm allows a null
     * password, as at 293.
     */
    private Integer logon(String userid, Object password, boolean encoded, boolean ntlm) throws Exception {
        codes = new HashMap<String, Object>();
        return auth().authenticate(db, Const.UNO, userid, password, codes, encoded, ntlm, true);
    }

    private Integer logon(String userid, Object password) throws Exception {
        return logon(userid, password, false, false);
    }

    private void updateKey(String userid, String password, String newPassword, boolean force, boolean expire)
            throws Exception {
        codes = new HashMap<String, Object>();
        auth().updateKey(db, Const.UNO, userid, password, newPassword, codes, force, expire);
    }

    /**
     * Unboxes the code, so it throws NullPointerException if the last call put no NEXTACTION in
     * codes.
     */
    private int next() {
        return (Integer) codes.get("NEXTACTION");
    }

    /**
     * Joins the message keys with single spaces, in the order the ActionMessages gives them; two
     * messages read as at 344.
     */
    private String messages() {
        String keys = "";
        for (Iterator<?> i = ((ActionMessages) codes.get("MESSAGES")).get(); i.hasNext();) {
            keys += " " + ((ActionMessage) i.next()).getKey();
        }
        return keys.trim();
    }

    /**
     * Looks a row up by EmailLeft. createUser at 391 shows the domain stored apart in EmailRight,
     * while a logon name without '@', such as the one at 409, is looked up whole.
     */
    private IpClassBean row(String emailLeft) throws Exception {
        return db.selectFirst(IpClassBean.class, "SELECT * FROM IpClass WHERE EmailLeft = ?", emailLeft);
    }

    /**
     * True when at least one USERACCESS event with this code was recorded for the IP.
     */
    private boolean event(String code, Integer ip) throws Exception {
        return db.selectFirst(EventBean.class, "SELECT * FROM Event WHERE EventTypeCode = 'USERACCESS'"
                + " AND EventCode = ? AND IpSource = ?", code, ip) != null;
    }

    /** A user created by the adapter whose password is no longer marked expired. */
    private Integer user(String userid, String password) throws Exception {
        Integer ip = auth().createUser(db, Const.UNO, userid, password, false);
        // Clears PasswordExpired so that the NEXTACTION of later logons depends only on the case
        // under test.
        new IpClassManager().updateIpClassPasswordExpired(db, ip, false);
        return ip;
    }

    private void legacyUser(int ip, String emailLeft, String password) throws Exception {
        // Upper-cases the password and hashes it without salt, unlike the salted passwords checked
        // at 378 and 392.
        String hash = Crypto.oneWayHash64(password.toUpperCase());
        CRC32 crc = new CRC32();
        // Concatenating a null reference gives the text "null", so for IP 500 the CRC input begins
        // "500bobnull" and ends with the hash. The stored value is the unsigned CRC32 written in
        // decimal.
        crc.update((ip + emailLeft + null + hash).getBytes("UTF-8"));
        db.update("INSERT INTO IpClass (IpId, EmailLeft, Password, StartDate, EndDate, AccessAttempts,"
                + " PasswordExpired, CRC) VALUES (?, ?, ?, ?, ?, 0, FALSE, ?)", ip, emailLeft, hash,
                Date.valueOf("2000-01-01"), Const.HIGH_DATE, Long.toString(crc.getValue()));
    }

    @Test
    public void authenticate() throws Exception {
        Integer ann = user("ann@example.com", "Secret1");
        // Sets the attempt count on every row; the successful logon below must reset it to zero.
        db.update("UPDATE IpClass SET AccessAttempts = 2");
        // The user was created in lower case, so a match here shows the lookup ignores case.
        assertEquals(ann, logon("Ann@Example.com", "Secret1"));
        assertEquals(0, next());
        assertEquals(Const.ZERO, row("ann").getAccessAttempts());
        legacyUser(500, "bob", "Legacy1");
        assertEquals(Integer.valueOf(500), logon("bob", "Legacy1"));
        assertEquals(0, next());
    }

    @Test
    public void encodedAndNtlmLogons() throws Exception {
        Integer ann = user("ann@example.com", "Secret1");
        legacyUser(500, "bob", "Legacy1");
        // With encoded true, the caller sends the hash of the upper-cased password.
        assertEquals(ann, logon("ann@example.com", Crypto.oneWayHash64("SECRET1"), true, false));
        assertEquals(0, next());
        assertEquals(Integer.valueOf(500), logon("bob", Crypto.oneWayHash64("LEGACY1"), true, false));
        assertEquals(0, next());
        // Hashing the mixed-case password gives a different value from the stored one, so the
        // logon is refused with NEXTACTION 1.
        logon("bob", Crypto.oneWayHash64("Legacy1"), true, false);
        assertEquals(1, next());
        // Marks every row expired; the NTLM logon with no password still gets NEXTACTION 0.
        db.update("UPDATE IpClass SET PasswordExpired = TRUE");
        assertEquals(ann, logon("ann@example.com", null, false, true));
        assertEquals(0, next());
    }

    @Test
    public void wrongPasswordsCountAndLockOut() throws Exception {
        Integer ann = user("ann@example.com", "Secret1");
        // A wrong password still returns the user's IP, but with NEXTACTION 1, one counted attempt
        // and a PASSWORDINVALID event.
        assertEquals(ann, logon("ann@example.com", "wrong"));
        assertEquals(1, next());
        assertEquals("error.logon.detail.incorrect", messages());
        assertEquals(Integer.valueOf(1), row("ann").getAccessAttempts());
        assertTrue(event("PASSWORDINVALID", ann));
        // Turning this parameter on replaces the generic message key with the specific one.
        TestDatabase.setOrgParm(Const.UNO, "SHOWAUTHENTICATIONISSUE", "true");
        logon("ann@example.com", "wrong");
        assertEquals("error.logon.invalid.password", messages());
        assertFalse(event("USERLOCKOUT", ann));
        // The third failure reaches the limit: NEXTACTION 3, the expiry flag set and a USERLOCKOUT
        // event.
        logon("ann@example.com", "wrong");
        assertEquals(3, next());
        assertEquals("error.logon.maximum.attempts", messages());
        assertTrue(row("ann").getPasswordExpired());
        assertTrue(event("USERLOCKOUT", ann));
        // Once locked out, even the right password is refused with a null result.
        assertNull(logon("ann@example.com", "Secret1"));
        assertEquals("error.logon.maximum.attempts", messages());
        // With a limit of 5, the three counted attempts no longer lock the user out. The logon
        // succeeds, but the row is still expired, so NEXTACTION is 2.
        TestDatabase.setOrgParm(Const.UNO, "MAXIMUMATTEMPTS", "5");
        assertEquals(ann, logon("ann@example.com", "Secret1"));
        assertEquals(2, next());
    }

    @Test
    public void refusedLogonsAndPasswordRules() throws Exception {
        assertNull(logon("nobody@example.com", "x"));
        assertEquals(1, next());
        assertEquals("error.logon.detail.incorrect", messages());
        TestDatabase.setOrgParm(Const.UNO, "SHOWAUTHENTICATIONISSUE", "true");
        // With issues shown and AUTHTYPE JDBC, an unknown name is reported as an unknown email.
        // Adding USERID YES reports it as an unknown username instead.
        TestDatabase.setOrgParm(Const.UNO, "AUTHTYPE", "JDBC");
        logon("nobody@example.com", "x");
        assertEquals("error.logon.unknown.email", messages());
        TestDatabase.setOrgParm(Const.UNO, "USERID", "YES");
        logon("nobody", "x");
        assertEquals("error.logon.unknown.username", messages());

        Integer ann = user("ann@example.com", "Secret1");
        // Moving the row to another IP without recomputing its CRC makes the CRC check refuse the
        // logon.
        db.update("UPDATE IpClass SET IpId = 2 WHERE IpId = ?", ann);
        assertNull(logon("ann@example.com", "Secret1"));
        assertEquals("error.logon.crc.invalid", messages());

        // "short" is both under 8 characters and has no digit. The logon succeeds with NEXTACTION
        // 2, and the messages name both rules, length first.
        TestDatabase.setOrgParm(Const.UNO, "PASSWORDMINLENGTH", "8");
        TestDatabase.setOrgParm(Const.UNO, "PASSWORDNUMERIC", "TRUE");
        Integer bob = user("bob", "short");
        assertEquals(bob, logon("bob", "short"));
        assertEquals(2, next());
        assertEquals("error.password.length error.password.numeric", messages());
    }

    @Test
    public void updateKey() throws Exception {
        Integer ann = auth().createUser(db, Const.UNO, "ann@example.com", "Secret1", false);
        // Adds a second logon name for the same IP. The logon at 354 shows that the key change
        // through the email also reached this name.
        auth().createLogon(db, "ann2", ann);
        updateKey("ann@example.com", "Secret1", "Newpass2", false, false);
        assertFalse(row("ann").getPasswordExpired());
        assertEquals(0, next());
        assertEquals(ann, logon("ann2", "Newpass2"));
        assertEquals(0, next());
        logon("ann@example.com", "Secret1");
        assertEquals(1, next());
    }

    @Test
    public void updateKeyChecksAndForces() throws Exception {
        // An unknown user gets the specific key here even though SHOWAUTHENTICATIONISSUE is off,
        // unlike the logon at 323.
        updateKey("nobody", "x", "y", false, false);
        assertEquals(1, next());
        assertEquals("error.logon.unknown.username", messages());
        Integer ann = user("ann@example.com", "Secret1");
        // With a limit of 2, the first wrong old password only counts an attempt, and the second
        // locks the user out.
        TestDatabase.setOrgParm(Const.UNO, "MAXIMUMATTEMPTS", "2");
        updateKey("ann@example.com", "wrong", "Newpass2", false, false);
        assertEquals(1, next());
        assertEquals("error.logon.detail.incorrect", messages());
        assertFalse(row("ann").getPasswordExpired());
        updateKey("ann@example.com", "wrong", "Newpass2", false, false);
        assertEquals(2, next());
        assertEquals("error.logon.maximum.attempts", messages());
        assertTrue(row("ann").getPasswordExpired());
        assertTrue(event("USERLOCKOUT", ann));
        // After lockout the right old password is refused and the stored password stays unchanged.
        updateKey("ann@example.com", "Secret1", "Newpass2", false, false);
        assertEquals("error.logon.maximum.attempts", messages());
        assertTrue(Crypto.validateSaltedPassword(row("ann").getPassword(), "Secret1"));
        // force changes the key despite a wrong old password, resets the attempt count and clears
        // the expiry flag.
        updateKey("ann@example.com", "wrong", "Forced33", true, false);
        assertEquals(Const.ZERO, row("ann").getAccessAttempts());
        assertFalse(row("ann").getPasswordExpired());
        // expire sets the new key but marks it expired, so the next logon gets NEXTACTION 2.
        updateKey("ann@example.com", "Forced33", "Newpass2", false, true);
        assertEquals(ann, logon("ann@example.com", "Newpass2"));
        assertEquals(2, next());
    }

    @Test
    public void createUser() throws Exception {
        Integer ann = auth().createUser(db, Const.UNO, "ann@example.com", "Secret1", true);
        IpClassBean r = row("ann");
        assertEquals("example.com", r.getEmailRight());
        assertTrue(Crypto.validateSaltedPassword(r.getPassword(), "Secret1"));
        assertEquals(Const.HIGH_DATE, r.getEndDate());
        assertEquals(ann, logon("ann@example.com", "Secret1"));
        assertEquals(2, next());
        // The same address in different case counts as a duplicate, so createUser returns null.
        assertNull(auth().createUser(db, Const.UNO, "ANN@example.com", "Other22", false));
        Integer unique = auth().createUniqueUser(db, Const.UNO, "Secret1", false);
        assertNotEquals(ann, unique);
        // A unique user logs on with its IP followed by "@User".
        assertEquals(unique, logon(unique + "@User", "Secret1"));
    }

    @Test
    public void expireAndCreateLogon() throws Exception {
        Integer ann = user("ann@example.com", "Secret1");
        auth().createLogon(db, "ann.smith", ann);
        assertEquals(ann, logon("ann.smith", "Secret1"));
        assertEquals(0, next());
        // Ends only the named logon. That logon is then refused with error.logon.invalid.role,
        // while the email logon still works.
        auth().expireLogon(db, ann, "ann.smith", YESTERDAY);
        assertEquals(YESTERDAY.toString(), row("ann.smith").getEndDate().toString());
        assertNull(logon("ann.smith", "Secret1"));
        assertEquals("error.logon.invalid.role", messages());
        assertEquals(ann, logon("ann@example.com", "Secret1"));
    }

    @Test
    public void configChoosesLdapOnlyForLogon() throws Exception {
        TestDatabase.setOrgParm(Const.UNO, "AUTHTYPE", "LDAP");
        TestDatabase.setOrgParm(Const.UNO, "LDAPHOST", "127.0.0.1");
        // Nothing is expected to answer LDAP on port 1, so the LDAP logon fails with a connection
        // error. The later key, logon and user maintenance calls still act on the IpClass rows.
        TestDatabase.setOrgParm(Const.UNO, "LDAPPORT", "1");
        assertNull(logon("nobody", "x"));
        assertEquals("error.logon.ldap.connection", messages());
        Integer ann = auth().createUser(db, Const.UNO, "ann", "Secret1", false);
        updateKey("ann", "Secret1", "Newpass2", false, false);
        assertEquals(0, next());
        auth().createLogon(db, "ann2", ann);
        auth().expireLogon(db, ann, "ann2", YESTERDAY);
        assertTrue(Crypto.validateSaltedPassword(row("ann2").getPassword(), "Newpass2"));
        assertEquals(YESTERDAY.toString(), row("ann2").getEndDate().toString());
        assertNotNull(auth().createUniqueUser(db, Const.UNO, "Secret1", false));
    }
}
