package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;

import org.apache.log4j.Logger;

/**
 * Gets the next cached sequence value on a connection of its own, which is committed
 * independently of the caller's transaction.
 */
public class CachingConnGetSequence implements GetSequence
{
    private static final String	cvsId = "$Id: CachingConnGetSequence.java,v 1.3 2011/06/28 05:43:49 devone Exp $";
    private static final Logger log = Logger.getLogger(CachingConnGetSequence.class);
    
    @Override
    public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception
    {
        log.debug("Entering getNextSequence()");
        // the caller's connection is not used
        DBAction  i4dbLocal = null;

        try {
            i4dbLocal = new DBAction();
            Integer next = new CachingGetSequence().getNextSequence(i4dbLocal, sequenceName);
 
            i4dbLocal.commit();
            i4dbLocal.disconnect();
            i4dbLocal = null;
            
	        return next;
        }
        finally {
            try {
                if (i4dbLocal != null) {
                    i4dbLocal.disconnect();
                }
            }
            catch (Exception e) {
                log.error(e);
            }
        }
    }
}
