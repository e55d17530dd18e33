/*
 * Exercises the sequence adapters on reset PostgreSQL and MariaDB test databases: SeqManager and
 * BOFinder lookups, a stored-procedure adapter, and adapters that reserve blocks of values in
 * KeyGenerator. Expected KeyGenerator values are read through TestDatabase on separate
 * connections, so they show only committed state. Each test opens its own DBAction and the after
 * hook disconnects it.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.interfaces.GetSequence;
import com.brinorix.interfaces.SystemUtil;
import com.brinorix.manager.SeqManager;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The id sequences on the machine's databases. The caching adapters keep their ranges in
 * static caches, so each caching test uses a KeyGenerator name of its own.
 */
public class SequenceTest {
    /**
     * Null when a test fails before opening it, which the after hook checks.
     */
    private DBAction db;

    @After
    public void disconnect() throws Exception {
        if (db != null) {
            db.disconnect();
        }
    }

    /** @return the query's first value, read on a connection of its own */
    private static int first(String sql, Object... params) throws Exception {
        return Integer.parseInt(TestDatabase.value(sql, params));
    }

    /**
     * The committed LastSequenceNumber of one KeyGenerator row.
     */
    private static int last(String name) throws Exception {
        return first("SELECT LastSequenceNumber FROM KeyGenerator WHERE TableName = ?", name);
    }

    @Test
    public void postgreSQLSequencesThroughBOFinder() throws Exception {
        TestDatabase.resetPostgreSQL();
        db = new DBAction();
        // After a PostgreSQL reset the system, event and document sequences each start at 1000,
        // and the event sequence then steps by one.
        assertEquals(Integer.valueOf(1000), SeqManager.getSystemSequence(db));
        assertEquals(Integer.valueOf(1000), SeqManager.getNextEventId(db));
        assertEquals(Integer.valueOf(1001), SeqManager.getNextEventId(db));
        assertEquals(Integer.valueOf(1000), SeqManager.getNextDocumentId(db));
        assertEquals(Integer.valueOf(2), ((SystemUtil) BOFinder.getInstance().find(SystemUtil.class)).getSysAdminId(db));
        try {
            // An unknown sequence name must throw SQLException.
            new SqlGetSequence().getNextSequence(db, "NoSuchSeq");
            fail();
        } catch (SQLException e) {
        }
    }

    @Test
    public void mariaDBKeepsValuesAndRollsBackTheCallerOnError() throws Exception {
        TestDatabase.resetMariaDB();
        db = new DBAction();
        GetSequence seq = (GetSequence) BOFinder.getInstance().find(GetSequence.class);
        assertEquals(Integer.valueOf(1001), seq.getNextSequence(db, "EventSeq"));
        // KeyGenerator still reads 1001 after the caller rolls back, so the increment is committed
        // apart from the caller's transaction.
        db.rollback();
        assertEquals(1001, last("EventSeq"));
        // This uncommitted row is gone after the failing lookup and the commit, so the error
        // rolled back the caller's work.
        db.update("INSERT INTO OrgParm (IpOrg, ParmName, ParmValue) VALUES (1, 'SEQ', 'x')");
        try {
            seq.getNextSequence(db, "NoSuchSeq");
            fail();
        } catch (Exception e) {
            assertEquals("Database error obtaining sequence number", e.getMessage());
        }
        db.commit();
        assertEquals(0, first("SELECT COUNT(*) FROM OrgParm WHERE ParmName = 'SEQ'"));
    }

    @Test
    public void storedProcGetSequence() throws Exception {
        TestDatabase.resetMariaDB();
        db = new DBAction();
        StoredProcGetSequence seq = new StoredProcGetSequence();
        assertEquals(Integer.valueOf(1001), seq.getNextSequence(db, "SystemSeq"));
        // A step of 50 moves the sequence from 1001 to 1051 in one call.
        assertEquals(Integer.valueOf(1051), seq.getNextSequence(db, "SystemSeq", 50));
    }

    @Test
    public void cachingReservesFiftyAtATime() throws Exception {
        TestDatabase.resetMariaDB();
        TestDatabase.exec("INSERT INTO KeyGenerator (TableName, LastSequenceNumber) VALUES ('CacheSeq', 1000)");
        db = new DBAction();
        List<Integer> got = new ArrayList<Integer>();
        // The first call reserves 1001 to 1050 and KeyGenerator shows 1050. The next 49 values
        // come from the same static cache without moving the table, and the 51st reserves up to
        // 1100.
        got.add(new CachingGetSequence().getNextSequence(db, "CacheSeq"));
        db.commit();
        while (got.size() < 50) {
            got.add(new CachingConnGetSequence().getNextSequence(db, "CacheSeq"));
        }
        assertEquals(1050, last("CacheSeq"));
        got.add(new CachingConnGetSequence().getNextSequence(db, "CacheSeq"));
        assertEquals(1100, last("CacheSeq"));
        for (int i = 0; i < got.size(); i++) {
            // All 51 values are consecutive from 1001, across both adapter classes.
            assertEquals(Integer.valueOf(1001 + i), got.get(i));
        }
    }

    @Test
    public void pureSQLKeyGenerator() throws Exception {
        TestDatabase.resetPostgreSQL();
        TestDatabase.exec("INSERT INTO KeyGenerator (TableName, LastSequenceNumber) VALUES ('PureSeq', 1000)");
        db = new DBAction();
        List<Integer> got = new ArrayList<Integer>();
        got.add(new PureSQLConnGetSequence().getNextSequence(db, "PureSeq"));
        for (int i = 0; i < 101; i++) {
            got.add(new PureSQLCachingGetSequence().getNextSequence(db, "PureSeq"));
        }
        got.add(new PureSQLConnGetSequence().getNextSequence(db, "PureSeq"));
        // Only strict growth is checked here, across the connection adapter and more than a
        // hundred cached calls.
        for (int i = 1; i < got.size(); i++) {
            assertTrue(got.toString(), got.get(i) > got.get(i - 1));
        }
        try {
            new PureSQLCachingGetSequence().getNextSequence(db, "NoSuchSeq");
            fail();
        } catch (Exception e) {
            assertEquals("Unable to obtain Sequence Number", e.getMessage());
        }
    }
}
