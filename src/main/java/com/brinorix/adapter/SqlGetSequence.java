/*
 * Fetches the next value of a named database sequence for dialects whose sequences can be read
 * with a plain query. The statement text is chosen from the connection's database type and run
 * through the caller's DBAction. The first column of the first row is returned, and a null or zero
 * value is treated as failure.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;
import com.brinorix.util.ResultSetUtil;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class SqlGetSequence implements GetSequence {
	private static final String cvsId = "$Id: SqlGetSequence.java,v 1.3 2010/01/04 05:02:23 devuser Exp $"; 
	private static final Logger log = Logger.getLogger(SqlGetSequence.class);
	
	public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception {
	    // Locks on the GetSequence class object, the same monitor that StoredProcGetSequence's
	    // public method takes, so sequence fetches through these two classes in one JVM run one at
	    // a time.
	    synchronized (GetSequence.class) {
	        String sql = null;
	        switch (i4db.getDbType()) {
	        case ORACLE:
	            sql = "select "+sequenceName+".nextval from dual";
	            break;
	        case PROGRESS:
	        case OPENEDGE:
	            sql = "select pub."+sequenceName+".nextval from dual";
	            break;
            case DB2:
                sql = "values nextval for "+sequenceName;
                break;
            case AS400:
                sql = "select next value for "+sequenceName+" from dual";
                break;
            case POSTGRESQL:
                sql = "select nextval('"+sequenceName+"')";
                break;
            case HSQLDB:
                sql = "select next value for "+sequenceName+" from dual";
                break;
            case INGRES:
                sql = "select "+sequenceName+".nextval from dual";
                break;	            
	        default:
	            log.error("Unsupported database type for sequences");
	            throw new Exception("Unsupported database type for sequences");
	        }
	        
	        ResultSet rs = null;
	        Integer nextId = null;
	        try {
	            i4db.setStmtString(sql);
	            rs = i4db.doSelect();
	            // Only the first row is read; if there is no row, nextId stays null, and the check
	            // below turns that into an exception.
	            if (rs.next()) {
	                nextId = ResultSetUtil.getInteger(rs.getObject(1));
	            }
	        } catch (Exception e) {
	            // The caller's transaction is rolled back before the same exception is rethrown,
	            // and the finally block still closes the result set.
	            i4db.rollback();
	            log.error("Error occured getting sequence Nbr: "+e.getMessage());
	            throw e;

	        } finally {
	            i4db.closeResultSet(rs);
	        }
	        
	        if (nextId == null || nextId.intValue() == 0) {
	            log.error("Error getting sequence " + sequenceName + " - no nbr returned");
	            throw new Exception("No sequence value returned");
	        }
	        return nextId;
	    }
	}
	
	
   
   
}
