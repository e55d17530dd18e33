/*
 * Gets the next sequence number by calling the database function fnGetAutoID2 with the sequence
 * name and a cache count, then reads the function's return value as an Integer. The public
 * two-argument method holds the shared GetSequence class lock and asks for a count of 1. The
 * protected overload takes no lock; StoredProcConnGetSequence calls it on its own connection.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class StoredProcGetSequence implements GetSequence {
	private static final String cvsId = "$Id: StoredProcGetSequence.java,v 1.5 2011/05/15 23:38:21 devuser Exp $"; 
	private static final Logger log = Logger.getLogger(StoredProcGetSequence.class);
	
	public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception {
		synchronized (GetSequence.class) {
			return getNextSequence(i4db, sequenceName, 1);
		}
	}
	
	protected Integer getNextSequence(DBAction i4db, String sequenceName, int cacheCount) throws Exception {
        
        log.debug("Stored Procedure Sequence Number Call for "+sequenceName);
        // Placeholder 1 is the function result, registered as an INTEGER out parameter;
        // placeholders 2 and 3 carry the name and the count.
        CallableStatement cs = i4db.prepareCall("{?= call fnGetAutoID2(?,?)}");
        cs.registerOutParameter(1, java.sql.Types.INTEGER);
        

        // there are different ways of writing a call depending on
        // what sort of database we are dealing with

        switch (i4db.getDbType()) {
        case MYSQL:
            // For MySQL the name and count are first bound to positions 1 and 2. If the driver
            // rejects that with an SQLException, they are bound to 2 and 3 as for other databases.
            try {
                // we'll try writing the call and see what sticks
                // MySQL Method
                cs.setString(1, sequenceName);
                cs.setInt(2, cacheCount);
            } catch (SQLException e) {
                // Fall back to the standard parameter positions
                cs.setString(2, sequenceName);
                cs.setInt(3, cacheCount);
            }
            break;
        default:
            cs.setString(2, sequenceName);
            cs.setInt(3, cacheCount);       

        }
        cs.execute();
        Integer nextId = ResultSetUtil.getInteger(cs.getObject(1));
        
        if (nextId == null || nextId.intValue() == 0) {
            log.error("Error getting sequence " + sequenceName + " - no nbr returned");
            throw new Exception("No sequence value returned");
        }
        return nextId;
    }
	
	
   
   
}
