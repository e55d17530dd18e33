/*
 * Reserves sequence numbers in a KeyGenerator table by reading a name's last number, adding the
 * requested count and writing the total back. Each call opens its own DBAction and commits and
 * closes it before returning, ignoring the DBAction passed in. The value returned is one above the
 * new stored number, and the two-argument form reserves a single number. PureSQLCachingGetSequence
 * calls the three-argument form to reserve blocks of 100.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;
import com.brinorix.util.UtilString;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class PureSQLConnGetSequence implements GetSequence {
    private static final Logger log = Logger.getLogger(PureSQLConnGetSequence.class);

    public Integer getNextSequence(DBAction i4db, String sequenceName, int cacheCount) throws Exception {
        log.debug("Entering getNextSequence()");

        // Make sure we have a new connection just for this bit
        i4db = null;

        // Serialises calls on this instance only.
        synchronized (this) {

            try {

                i4db = new DBAction();

                Integer nextId = -1;

                String sql = "SELECT LastSequenceNumber FROM KeyGenerator WHERE TableName = "
                        + UtilString.toSQL(sequenceName, i4db.getDbType());

                i4db.setStmtString(sql);
                ResultSet rs = i4db.doSelect(1);
                if (rs.next()) {
                    // With a stored value of 500 and cacheCount 100, nextId becomes 600.
                    nextId = ResultSetUtil.getInteger(rs.getObject(1)) + cacheCount;
                }

                // The update runs even if no row was found; nextId then stays -1 and the exception
                // below follows the commit.
                sql = "UPDATE KeyGenerator SET LastSequenceNumber = " + UtilString.toSQL(nextId)
                        + "  WHERE TableName = " + UtilString.toSQL(sequenceName, i4db.getDbType());

                i4db.setStmtString(sql);
                i4db.doUpdate();
                i4db.commit();
                i4db.disconnect();

                // already disconnected, so the finally block has nothing to close
                i4db = null;

                if (nextId == -1) {
                    throw new Exception("Unable to obtain Sequence Number");
                }

                // Returns one above the stored value, so storing 600 returns 601.
                return (nextId + 1);

            } finally {
                try {
                    if (i4db != null) {
                        i4db.disconnect();
                    }
                }

                catch (Exception e) {
                    log.error(e);
                }
            }
        }

    }

    public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception {
        // Reserves one number: a stored value of 7 is updated to 8, and the call returns 9.
        return getNextSequence(i4db, sequenceName, 1);

    }
}
