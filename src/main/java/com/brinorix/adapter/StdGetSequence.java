/*
 * Picks a sequence strategy from the connection's database type and returns its value. SQL Server
 * and Azure use CachingConnGetSequence, the stored-function group uses StoredProcConnGetSequence,
 * and the query-based dialects use SqlGetSequence.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;

import org.apache.log4j.Logger;

public class StdGetSequence implements GetSequence {
	private static final String cvsId = "$Id: StdGetSequence.java,v 1.7 2014/10/09 00:05:48 devuser Exp $"; 
	private static final Logger log = Logger.getLogger(StdGetSequence.class);
	
	public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception {
	    
	    Integer nextId = null;
	    try {
    	    switch (i4db.getDbType()) {
    	    case SQL_SERVER:
    	    case AZURE:
    	        nextId = new CachingConnGetSequence().getNextSequence(i4db, sequenceName);
    	        break;
            case MYSQL:
            case MARIADB:
            case PERVASIVE:
            case CACHEDB:
            case SYBASE_ASE:
            case SYBASE_ASA:
            case SYBASE_IQ:
                nextId = new StoredProcConnGetSequence().getNextSequence(i4db, sequenceName);
                break;
    	    case ORACLE:
    	    case PROGRESS:
            case OPENEDGE:
    	    case DB2:
    	    case AS400:
    	    case POSTGRESQL:
            case HSQLDB:
            case INGRES:
    	        nextId = new SqlGetSequence().getNextSequence(i4db, sequenceName);
    	        break;
    	    // This throw sits inside the try, so an unsupported type is also rolled back and
    	    // reported as the wrapped database error below.
    	    default:
    	        log.error("Unsupported database type for sequences");
    	        throw new Exception("Unsupported database type for sequences");
    	    }
    	    
	    } catch (Exception ex) {
	        // Any failure rolls back the caller's DBAction and keeps the original exception as the
	        // cause. On the SqlGetSequence path that class has already rolled back once before
	        // rethrowing.
	        i4db.rollback();
            log.error("Error occured getting sequence Nbr: "+ex.getMessage());
            throw new Exception("Database error obtaining sequence number", ex);
	    }
	    
		return nextId;
	}
	
	
   
   
}
