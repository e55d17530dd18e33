/*
 * Routes authentication to LDAP or JDBC according to the organisation parameter AUTHTYPE, which is
 * read once for the org Const.UNO when an instance is built. Checking a key, clearing a logon
 * expiry and suggesting a password go to the chosen implementation. Creating users and logons,
 * expiring logons and changing keys each build a fresh JDBCAuthentication per call, whichever type
 * was chosen. The choice is fixed for the life of the instance, so a changed AUTHTYPE takes effect
 * only in instances created afterwards.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.Authentication;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;

import java.sql.Date;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * Chooses LDAP or JDBC authentication from the AUTHTYPE setting.
 * Logon and key maintenance always goes through JDBC.
 * 
 */
public class YFConfigAuthentication implements Authentication
{
   private static final String cvsId = "$Id: YFConfigAuthentication.java,v 1.7 2010/06/28 04:27:11 devuser Exp $";

   private static final Category log = Category.getInstance(YFConfigAuthentication.class);
    
   private String authType = null;
   
   private Authentication authImpl = null;
   
   public YFConfigAuthentication() throws Exception {
       
       authType = OrgCache.getInstance().getOrgParm(Const.UNO, "AUTHTYPE");

       // The match is exact and case-sensitive: only the string LDAP selects LDAPAuthentication. A
       // missing setting (null), "ldap" or any other value falls back to JDBC.
       if ("LDAP".equals(authType)) {
           authImpl = new LDAPAuthentication();
           log.debug("Using LDAPAuthentication");
       } else {
           authImpl = new JDBCAuthentication();
           log.debug("Using JDBCAuthentication");          
       }
       
   }
    
	public Integer authenticate(DBAction dbAction, 
			                      Integer orgId, String userid, Object key,
								  HashMap<String, Object> returnCodes, 
								  boolean encoded, boolean ntlm,
								  boolean updateAccessAttempts
								  ) throws Exception {

	    // All arguments, including the returnCodes map, are passed through unchanged, and the
	    // implementation's result is returned as is.
	    return authImpl.authenticate(dbAction, orgId, userid, key, returnCodes, encoded, ntlm, updateAccessAttempts);

	}

    public void clearLogonExpiry(DBAction dbAction, Integer ipPerson, String userid) throws Exception {
        authImpl.clearLogonExpiry(dbAction, ipPerson, userid);
        
    }

    public void createLogon(DBAction dbAction, String userid, Integer ipId) throws Exception {
        // We always use JDBC for this
        new JDBCAuthentication().createLogon(dbAction, userid, ipId);      
    }

    public Integer createUser(DBAction dbAction, Integer orgId, String userid, Object key, boolean expire) throws Exception {
        // We always use JDBC for this
        return new JDBCAuthentication().createUser(dbAction, orgId, userid, key, expire);      
    }

    public void expireLogon(DBAction dbAction, Integer ipPerson, String userid, Date expiryDate) throws Exception {
        // We always use JDBC for this
        new JDBCAuthentication().expireLogon(dbAction, ipPerson, userid, expiryDate);      

    }

    /**
     * Follows authType like authenticate, so under LDAP the password suggestion comes from
     * LDAPAuthentication even though keys are updated through JDBC.
     */
    public String suggestPassword(DBAction dbAction) throws Exception {
       return authImpl.suggestPassword(dbAction);
       
    }

    public void updateKey(DBAction dbAction, Integer orgId, String userid, Object currentKey,
            Object newKey, HashMap<String, Object> returnCodes, boolean force, boolean expire) throws Exception {
        // We always use JDBC for this
        new JDBCAuthentication().updateKey(dbAction, orgId, userid, currentKey, newKey, returnCodes, force, expire);      
    }

    public Integer createUniqueUser(DBAction dbAction,
                                    Integer    orgId,
                                    Object     key,
                                    boolean    expire)
        throws Exception {
       // We always use JDBC for this
       return new JDBCAuthentication().createUniqueUser(dbAction, orgId, key, expire);            
    }
    
    
   
}
