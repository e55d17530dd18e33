/*
 * Declares the contract for checking credentials and maintaining user accounts. Every method takes
 * a DBAction first, so the caller supplies the database context. Keys are typed as Object, which
 * leaves their form to each implementation. authenticate returns an Integer status and also
 * receives a caller-supplied map. updateKey returns nothing, so that map is its only way to report
 * a result.
 */
package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

import java.sql.Date;
import java.util.HashMap;

public interface Authentication {

    /**
     * Interface fields are implicitly public static final. These are the status values for
     * authenticate.
     */
    static final int LOGON_OK = 0;
    static final int LOGON_RETRY = 1;
    static final int LOGON_PWD_EXPIRED = 2;
    static final int LOGON_SYSTEM_ERROR = 3;
    static final int LOGON_MULTILOGON_ASK = 4;
    static final int LOGON_CONCURRENCYMET = 5;
    static final int LOGON_CLIENTORG_ASK = 6;
    static final int LOGON_USER_INACTIVE = 7;
    static final int LOGON_USER_INACTIVE_EMAIL = 8;
    
    /**
     * These reuse the numbers 0 to 2, so UPDATE_SYSTEM_ERROR equals LOGON_PWD_EXPIRED. Compare a
     * result only against the set that belongs to the method that produced it.
     */
    static final int UPDATE_OK = 0;       // authorization existed,  key updated
    static final int UPDATE_RETRY = 1;      // authorization existed,  key update failed
    static final int UPDATE_SYSTEM_ERROR = 2;
    
    Integer authenticate( DBAction dba, 
                          Integer orgId, 
                          String userid,
                          Object key,
                          HashMap<String, Object>  returnCodes,
                          boolean encoded,
                          boolean ntlm,
                          boolean updateAccessAttempts) throws Exception;
    
    void expireLogon ( DBAction dba, Integer ipPerson, String userid, Date expiryDate) throws Exception;
    
    void clearLogonExpiry ( DBAction dba, Integer ipPerson, String userid) throws Exception;
    
    void updateKey ( DBAction dba, 
                     Integer orgId,
                     String userid,
                     Object oldKey,
                     Object newKey,
                     HashMap<String, Object>  returnCodes,
                     boolean force,
                     boolean expire
            ) throws Exception;
     
     
    Integer createUser( DBAction dba, Integer orgId,  String userid,  Object newKey, boolean expire  ) throws Exception;
     
     Integer createUniqueUser (DBAction dba,
   		  Integer orgId,
   		  Object newKey,
   		  boolean expire)  throws Exception;
     
     
    String  suggestPassword( DBAction dba    ) throws Exception ;
 
    void createLogon( DBAction dba, String userid,  Integer ipId  ) throws Exception;
  }
