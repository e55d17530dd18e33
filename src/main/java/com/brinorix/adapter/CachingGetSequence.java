package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Particular way of getting the sequence number which reserves a bunch of ids at a time:<br>
 * 1) check if current cache value is exhausted<br>
 * 2) if so, get the stored proc to increment by 50 (to reserve 50 values), and ensure our cache value is behind by 50<br>
 * 3) return next cache value<br>
 */
public class CachingGetSequence implements GetSequence
{
    private static final Logger log = Logger.getLogger(CachingGetSequence.class);

    /** Singleton holding the reserved range of values for each sequence name. */
    private static class IndexCache {
        

        private static IndexCache ic = null;
        
        /** records the last value handed out for each sequence name */
        private Map<String,Integer> lastValMap = null;
        /** records the highest value reserved for each sequence name */
        private Map<String,Integer> maxValMap = null;
        /** this tells number of sequences to reserve at a time */
        private int cacheCount;
        
        private IndexCache(int cacheCount)
        {
            lastValMap = new HashMap<String,Integer>();
            maxValMap = new HashMap<String,Integer>();
            this.cacheCount = cacheCount;
        }

        public static synchronized IndexCache getInstance() {
            if (ic == null) {
                ic = new IndexCache(50);
            }
            return ic;
        }
        

        
        /** 1) check if current cache value is exhausted<br>
         * 2) if so, get the stored proc to reserve cacheCount values, and ensure our cache value is behind by cacheCount<br>
         * 3) return next cache value<br>
        * @param i4db - the database connection used when a new range has to be reserved
        * @param sequenceName - the name of the database entry used to lock the record with for update
        * @return the next value of the sequence
        * @throws Exception
        */
        private synchronized Integer  getNextValue(DBAction i4db, String sequenceName) throws Exception
        {
            int nextValue=0;
            Integer lastVal=null;
            Integer maxVal=null;


            // very first call or range exhausted?  go and get it from DB
            lastVal = lastValMap.get(sequenceName);
            maxVal=  maxValMap.get(sequenceName);

            if ((maxVal == null) || ((lastVal != null) && (lastVal.intValue() >= maxVal.intValue()))) {
                Integer result =new StoredProcGetSequence().getNextSequence(i4db, sequenceName, cacheCount);

                // the stored procedure reserves the cacheCount values ending at result
                maxVal = result;
                lastVal = result-cacheCount;
                maxValMap.put(sequenceName, maxVal);
            }
            
            // now the sequence ID can be taken from the reserved range
            if (lastVal == null)
            {
                nextValue = 1;
            } else {
                nextValue= lastVal.intValue() + 1;
            }
            
            lastValMap.put(sequenceName, nextValue);
            return nextValue;
        }
    }


	/** The mutual exclusion is placed on the GetSequence class instance, so only one thread
	 * at a time can take sequence values.
	 */
    @Override
    public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception
    {
        synchronized(GetSequence.class) {
            return IndexCache.getInstance().getNextValue(i4db, sequenceName);
        }
    }
}
