/*
 * Hands out sequence numbers from blocks reserved in the database, so most calls need no database
 * access. One shared IndexCache keeps, per sequence name, the last number handed out and the top
 * of the reserved block. When a block runs out, it asks PureSQLConnGetSequence to reserve the next
 * 100 numbers. Callers are serialised on GetSequence.class and again on the cache's own lock.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.GetSequence;
import com.brinorix.util.DBAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PureSQLCachingGetSequence implements GetSequence {
    private static final Logger log = Logger.getLogger(PureSQLCachingGetSequence.class);

    private static class IndexCache {
        /**
         * Single shared cache, created on first use with a block size of 100.
         */
        private static IndexCache ic = null;

        /**
         * Per sequence name: the last value handed out and the highest value in its reserved
         * block.
         */
        private Map<String, Integer> lastValMap = null;
        private Map<String, Integer> maxValMap = null;

        private int cacheCount;

        private IndexCache(int cacheCount) {
            lastValMap = new HashMap<String, Integer>();
            maxValMap = new HashMap<String, Integer>();

            this.cacheCount = cacheCount;
        }

        public static synchronized IndexCache getInstance() {
            if (ic == null) {
                ic = new IndexCache(100);
            }

            return ic;
        }

        private synchronized Integer getNextValue(DBAction i4db, String sequenceName) throws Exception {
            // See if we have a new value for this Sequence
            Integer lastVal = lastValMap.get(sequenceName);
            Integer maxVal = maxValMap.get(sequenceName);

            // If no values in the cache, or they have exhausted the cache grab another block.
            if (maxVal == null || (lastVal != null && lastVal >= maxVal)) {
                // Fetch a new set of sequence values.
                Integer result = new PureSQLConnGetSequence().getNextSequence(i4db, sequenceName, cacheCount);

                // A block is fetched when none is cached or the last value has reached the top;
                // with a stored value of 500, result is 601, so lastVal starts at 501 and this
                // call returns 502, and calls continue up to 601.
                maxVal = result;
                lastVal = result - cacheCount;

                maxValMap.put(sequenceName, maxVal);

                log.debug("Fetching new sequence range for Sequence " + sequenceName + ": " + lastVal + " to " + maxVal
                        + ".");
            }

            if (lastVal == null) {
                lastVal = 1;
            }

            else {
                lastVal = lastVal + 1;
            }

            // Store the next ID
            lastValMap.put(sequenceName, lastVal);

            return lastVal;
        }
    }

    public Integer getNextSequence(DBAction i4db, String sequenceName) throws Exception {
        // The class lock serialises this class with any other code that also locks
        // GetSequence.class.
        synchronized (GetSequence.class) {
            return IndexCache.getInstance().getNextValue(i4db, sequenceName);
        }
    }
}
