package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;

import org.apache.log4j.Logger;

/**
 * This is a special implementation that doesn't use the DBAction connection
 * it instead creates it's own connection and commits straight away.
 * 
 *
 */
public class StoredProcConnGetSequence implements GetSequence {
	private static final String cvsId = "$Id: StoredProcConnGetSequence.java,v 1.3 2011/06/28 05:43:49 devuser Exp $"; 
	private static final Logger log = Logger.getLogger(StoredProcConnGetSequence.class);
	
    public Integer getNextSequence(DBAction _i4db, String sequenceName) throws Exception {
        log.debug("Entering getNextSequence()");

        DBAction i4db = null;
        try {
            i4db = new DBAction();
            
            Integer nextId = new StoredProcGetSequence().getNextSequence(i4db, sequenceName, 1);            
            
            i4db.commit();
            i4db.disconnect();
            i4db = null;
            return nextId;
        } finally {
            try {
                if (i4db != null) {
                    i4db.disconnect();
                }
            } catch (Exception e) {
                // Can't do anything now but log the fact
                log.error(e);
            }
            
        }
    }
	
	
   
   
}
