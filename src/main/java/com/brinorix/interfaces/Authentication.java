package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

import java.sql.Date;
import java.util.HashMap;

public interface Authentication {

    static final int LOGON_OK = 0;
    static final int LOGON_RETRY = 1;
    static final int LOGON_PWD_EXPIRED = 2;
    static final int LOGON_SYSTEM_ERROR = 3;
    static final int LOGON_MULTILOGON_ASK = 4;
    static final int LOGON_CONCURRENCYMET = 5;
    static final int LOGON_CLIENTORG_ASK = 6;
    static final int LOGON_USER_INACTIVE = 7;
    static final int LOGON_USER_INACTIVE_EMAIL = 8;
    
    static final int UPDATE_OK = 0;       // authorization existed,  key updated
    static final int UPDATE_RETRY = 1;      // authorization existed,  key update failed
    static final int UPDATE_SYSTEM_ERROR = 2;
    
    Integer authenticate( DBAction dba, 
                          Integer authenticateId, 
                          String program,
                          Object key,
                          HashMap<String, Object>  ldapAttributes,
                          boolean enableKeyExpiry,
                          boolean multilogonOverride,
                          boolean clientOrgIndependent) throws Exception;
    
    void expireLogon ( DBAction dba, Integer Authentication, String systemCode, Date expiryDate) throws Exception;
    
    void clearLogonExpiry ( DBAction dba, Integer Authentication, String systemCode) throws Exception;
    
    void updateKey ( DBAction dba, 
                     Integer authenticateId,
                     String program,
                     Object oldKey,
                     Object newKey,
                     HashMap<String, Object>  ldapAttributes,
                     boolean checkHistory,
                     boolean noHistory
            ) throws Exception;
     
     
    Integer createUser( DBAction dba, Integer authenticateId,  String program,  Object newKey, boolean clientAllowed  ) throws Exception;
     
     Integer createUniqueUser (DBAction dba,
   		  Integer oldAuthenticate,
   		  Object newKey,
   		  boolean clientUser)  throws Exception;
     
     
    String  suggestPassword( DBAction dba    ) throws Exception ;
 
    void createLogon( DBAction dba, String program,  Integer userId  ) throws Exception;
  }
