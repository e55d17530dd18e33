/*
 * Checks logins against the stored login records fetched through IpClassManager, counts failed
 * attempts and locks users out, changes passwords, ends logons and creates new users. Every method
 * that reports to the caller does it through returnCodes: NEXTACTION holds the outcome and
 * MESSAGES holds an ApplicationErrors set. Each record carries a CRC32 taken over the ip id, the
 * two email parts and the stored password hash. authenticate rejects any record whose CRC does not
 * match, so every method that writes one of those four fields must recompute the CRC the same way.
 * New users take their ip id from SeqManager before their record is inserted.
 */
package com.brinorix.adapter;

import com.brinorix.data.EventBean;
import com.brinorix.data.IpClassBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.manager.IpClassManager;
import com.brinorix.manager.SeqManager;
import com.brinorix.mi.process.MIUserProcess;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.Crypto;
import com.brinorix.util.DBAction;
import com.brinorix.util.OrgCache;
import com.brinorix.util.PasswordValidation;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/**
 * Authentication adapter which validates users against the IpClass records in the database.
 */
public class JDBCAuthentication implements Authentication
{
    private static final String cvsId = "$Id: JDBCAuthentication.java,v 1.45 2014/09/04 06:52:16 devtwo Exp $";
    private static final Logger log = Logger.getLogger(JDBCAuthentication.class.getName());
    /**
     * Used when the organisation parameter MAXIMUMATTEMPTS is missing or is not a number.
     */
    private static final int MAX_NUMBER_OF_LOGIN_ATTEMPTS = 3;
    
	/** @return the ip of the matched user, or null when the user is unknown, locked out or fails the CRC check */
    @Override
	public Integer authenticate(DBAction dbAction, Integer ipPrimaryOrg, String userid, Object password, HashMap<String, Object> returnCodes, boolean encoded, 
	    		boolean ntlm, boolean updateAccessAttempts) throws Exception
	{
        // Collects the messages that are put under MESSAGES on each path that rejects the login or
        // asks for a password change.
        ApplicationErrors errors = new ApplicationErrors();
		IpClassBean icb;
        IpClassManager icm = new IpClassManager();
		
		try
		{
			log.debug("Entered JDBCAuthentication plugin");

			// Empty strings stand in for null so that the toString, toUpperCase and lookup calls
			// below cannot throw on a null argument.
			if (password==null) password="";
			if (userid==null) userid="";

	        IpClassBean qb = new IpClassBean();
	        MIUserProcess.setUserId(qb, userid);
            // The lookup with true is the one the code treats as the current record. When it finds
            // nothing, a second lookup with false tells a userid that is not known at all apart
            // from one whose record is no longer current.
            icb = icm.selectIpClass(dbAction, qb, true);
            if (icb == null) {
    			log.debug("Current IpClass record not found");
                icb = icm.selectIpClass(dbAction, qb, false);
                if (icb == null) {
        			log.debug("UserId " + userid + " not known on this system");
        	        returnCodes.put("NEXTACTION", LOGON_RETRY);
        	        // The message is chosen from three parameters. If SHOWAUTHENTICATIONISSUE is
        	        // anything but "true", including null, the generic message hides which part
        	        // was wrong. Otherwise the email message is used when USERID is null or "NO"
        	        // and AUTHTYPE is set to something other than LDAP. In every other case the
        	        // username message is used.
        	        String usingUsername=OrgCache.getInstance().getOrgParm(Const.UNO, "USERID");
        	        String usingLDAP=OrgCache.getInstance().getOrgParm(Const.UNO, "AUTHTYPE");
        	        Boolean showWhetherUsernameOrPasswordisWrong=Boolean.parseBoolean(OrgCache.getInstance().getOrgParm(Const.UNO,"SHOWAUTHENTICATIONISSUE"));
        	        
        	        if(!showWhetherUsernameOrPasswordisWrong){
        	        	 errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.detail.incorrect"));
        	        }else if ((usingUsername==null || "NO".equalsIgnoreCase(usingUsername)) &&(usingLDAP!=null && !("LDAP".equalsIgnoreCase(usingLDAP)))){                   
        	            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.unknown.email"));
        	        }else{
                        errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.unknown.username"));
                        
                    }
                }
                else {
                    log.debug("UserId " + userid + " found on the system, but IpClass record is expired");
                    returnCodes.put("NEXTACTION", LOGON_RETRY);
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.invalid.role"));
                }
        		returnCodes.put("MESSAGES", errors);
                return null;
            }

			log.debug("Valid IpClass record found");

            // Are the user's attempts exceeded ?
            int MaxAttempts=MAX_NUMBER_OF_LOGIN_ATTEMPTS;
            // A null or non-numeric value throws inside parseInt, which leaves the default of 3 in
            // place. A value of "5" sets the limit to 5.
            try{MaxAttempts=Integer.parseInt(OrgCache.getInstance().getOrgParm(ipPrimaryOrg, "MAXIMUMATTEMPTS" ));}catch(Exception e){}
            int attempts=0;
            if ( icb.getAccessAttempts()!=null ){
            	attempts=icb.getAccessAttempts();
            }         
            // Checked before the password, so a user who has used up the allowed attempts is
            // refused even with the right password. A null attempt count counts as 0.
            if( attempts >= MaxAttempts)
            {
    			log.debug("User is locked out");
    	        returnCodes.put("NEXTACTION", LOGON_RETRY);
    	        errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.maximum.attempts"));
                returnCodes.put("MESSAGES", errors);
                return null;
            }
            
            String hashPassword = null;
            boolean matchingSaltedHash = false;
            // A plain password is upper-cased and then hashed, which gives the older unsalted form
            // stored in some records. An encoded password is taken as already hashed and is also
            // checked against the stored value with validatePrencodedHash.
            if (!encoded) {
                hashPassword = Crypto.oneWayHash64(password.toString().toUpperCase());
            }else {
                hashPassword = (String) password;
                matchingSaltedHash = Crypto.validatePrencodedHash(icb.getPassword(), hashPassword);
            }
        
    		boolean matches = icb.getPassword().equals(hashPassword);
            // The login passes in any one of four ways: an NTLM login, with no password compared
            // at all; the unsalted hash equal to the stored one; the plain text validating against
            // a stored salted hash; or a match on a pre-encoded hash.
            if (ntlm || matches || Crypto.validateSaltedPassword(icb.getPassword(), password.toString()) || matchingSaltedHash)
            {
                // A null email part is concatenated as the text "null". For example, ip 42, "ann",
                // "x.org" and hash "H" give the input "42annx.orgH", whose CRC value as a decimal
                // string must equal the stored CRC once trimmed.
                String Fields = icb.getIpId().toString() + icb.getEmailLeft() + icb.getEmailRight() + icb.getPassword();
                CRC32 crc = new CRC32();
                crc.update(Fields.getBytes("UTF-8"));
                if ((icb.getCRC()==null) || (Long.toString(crc.getValue()).equals(icb.getCRC().trim())==false)) {
                    log.debug("CRC does not match! Looks like IpClass records may have been tampered with..");
                    returnCodes.put("NEXTACTION", LOGON_RETRY);
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.crc.invalid"));
                    returnCodes.put("MESSAGES", errors);
                    return null;
                }


                // Successful login
    			log.debug("User login validated");
                // An NTLM login never gets the expired-password outcome, even when the expired
                // flag is set.
                if (icb.getPasswordExpired() && ntlm==false) {
                    returnCodes.put("NEXTACTION", LOGON_PWD_EXPIRED);
                }
                else {
                    returnCodes.put("NEXTACTION", LOGON_OK);
                } 	
                // The count is reset only when the caller asks for it. Otherwise earlier failures
                // still count toward the lockout.
                if(updateAccessAttempts){
                	// User login - reset the access attempts value to zero
                	icm.updateIpClassAccessAttempts(dbAction, icb.getIpId(), Const.ZERO);
                }
                // Only a plain-text, non-NTLM password can be checked against the password rules.
                // A non-null result from generateActionErrors is treated as a failure, which
                // changes an OK outcome into LOGON_PWD_EXPIRED so the user has to choose a new
                // password.
                if(!encoded && !ntlm){
                	PasswordValidation.PasswordStatus statuses[]=PasswordValidation.validatePassword(dbAction, userid, password.toString(), false);
                	// a password that fails the password rules has to be changed
                	errors=PasswordValidation.generateActionErrors(statuses);
                	if(errors!=null){
                		returnCodes.put("NEXTACTION", LOGON_PWD_EXPIRED);
                		returnCodes.put("MESSAGES", errors);
                	}
                }
                // The caller tells a plain success from a required password change only by
                // NEXTACTION, because both return the ip id.
                return icb.getIpId();
            }
            
            // When updateAccessAttempts is false, the count stays at its stored value. The event
            // and the lockout test then use that unchanged number.
            if(updateAccessAttempts){
                attempts++;
                log.debug("Password incorrect. attempts = " + attempts);
                // Update Access Attempts for the user
                icb.setAccessAttempts(attempts);
                
                icm.updateIpClassAccessAttempts(dbAction, icb.getIpId(), icb.getAccessAttempts());
            }
            
            // Record the failed attempt as an event
            StringBuffer eventData = new StringBuffer();
            eventData.append("attempt=");
            eventData.append(attempts);
            eventData.append(",userid=");
            eventData.append(userid);
            
            // createEvent swallows its own errors, so a failure to record the event does not stop
            // the login from being processed.
            createEvent(dbAction, "PASSWORDINVALID", eventData.toString(), icb.getIpId(), ipPrimaryOrg);

            // With the default limit of 3, a stored count of 2 plus this failure makes 3, which
            // locks the user out. The expired flag is set and NEXTACTION becomes SYSTEM_ERROR, and
            // the check at the top refuses every later login until the count is reset.
            if( attempts >= MaxAttempts)
            {
				log.debug("Locking out user");
				 // Set Password Expired to true
                icm.updateIpClassPasswordExpired(dbAction, icb.getIpId(), true);
                createEvent(dbAction, "USERLOCKOUT", eventData.toString(), icb.getIpId(), ipPrimaryOrg);
	            returnCodes.put("NEXTACTION", LOGON_SYSTEM_ERROR);
	            //add error to the ApplicationErrors object
	            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.maximum.attempts"));                
            }else{
	            returnCodes.put("NEXTACTION", LOGON_RETRY);
	            
	            // Uses the same SHOWAUTHENTICATIONISSUE rule as the unknown-user path, so with the
	            // setting off a wrong password and an unknown userid produce the same message.
	            Boolean showWhetherUsernameOrPasswordisWrong=Boolean.parseBoolean(OrgCache.getInstance().getOrgParm(Const.UNO,"SHOWAUTHENTICATIONISSUE"));
	            if(!showWhetherUsernameOrPasswordisWrong){
	            	 errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.detail.incorrect"));
	            }else{
	            	  errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.invalid.password"));
	            }
            }
            

            returnCodes.put("MESSAGES", errors);
    		// A wrong password still returns the ip id, together with a RETRY or SYSTEM_ERROR
    		// outcome. Callers therefore have to read NEXTACTION and cannot rely on a null result
    		// to spot a failure.
    		return icb.getIpId();
		} catch (Exception ex)  {
			// Exceptions are logged and rethrown unchanged. The finally block logs the exit on
			// every path.
			log.error("An exception occurred in JDBCAuthentication adapter");
			ex.printStackTrace();
			throw ex;
		} finally {
			log.debug("Exiting JDBCAuthentication Plugin");
		}
	}
	
	/** 
	 * call an interface to the create the event - this may fail - but the login sequence will PROCEED just the same!
	 * @param dbAction - database conn used to create the event
	 * @param code
	 * @param data
	 * @param ipPerson
	 * @param ipOrg
	 */
	private void createEvent(DBAction dbAction, String code, String data, Integer ipPerson, Integer ipOrg)
	{
	    // Builds a USERACCESS event for the person and organisation and hands it to the
	    // EventCreation implementation that BOFinder finds for that organisation. Any exception is
	    // logged and dropped, including the one raised when no implementation is found and the
	    // call is made on null.
	    try {
	        EventBean eb = new EventBean();
	        eb.setIpSource(ipPerson);
	        eb.setUnitId(ipOrg);
	        eb.setEventTypeCode("USERACCESS");
	        eb.setEventCode(code);
	        eb.setEventData(data);
	        eb.setReferenceId(EventCreation.DEFAULT_EVENT_REFERENCE);
	        EventCreation ec = (EventCreation)BOFinder.getInstance().find(ipOrg, EventCreation.class.getName());
	        ec.createEvent(dbAction, eb);
	    }
	    catch (Exception e) {
	        log.error("Event creation error ignored..");
	    }
	    
	}
	
	
	/**
	 * Updates a user login 
	 * @param dbAction
	 * @param ipPrimaryOrg
	 * @param userid
	 * @param password
	 * @param newPassword
	 * @param returnCodes
	 * @param force
	 * @param expire
	 */
	@Override
	public void updateKey(DBAction dbAction, Integer ipPrimaryOrg, String userid, Object password, Object newPassword, HashMap<String, Object> returnCodes,
			boolean force, boolean expire) throws Exception
	{
        // Changes a user's password. Unless force is set, the old password must be given and is
        // checked with the same attempt counting and lockout as authenticate.
        ApplicationErrors errors = new ApplicationErrors();
		IpClassBean icb;
        IpClassManager icm = new IpClassManager();
		
		try
		{
			log.info("Entered JDBCAuthentication plugin");

			if (password==null) password="";
			if (userid==null) userid="";
			
	        IpClassBean qb = new IpClassBean();
	        MIUserProcess.setUserId(qb, userid);
            // Only the current record is looked up here. An unknown userid always gets the email
            // or username message, because this path does not check SHOWAUTHENTICATIONISSUE.
            icb = icm.selectIpClass(dbAction, qb, true);
                  
            if(icb == null)
            {
            	returnCodes.put("NEXTACTION", UPDATE_RETRY);
            	String usingUsername=OrgCache.getInstance().getOrgParm(Const.UNO, "USERID");
                String usingLDAP=OrgCache.getInstance().getOrgParm(Const.UNO, "AUTHTYPE");
                if ((usingUsername==null || "NO".equalsIgnoreCase(usingUsername)) &&(usingLDAP!=null && !("LDAP".equalsIgnoreCase(usingLDAP)))){                   
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.unknown.email"));
                }else{
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.unknown.username"));
                }
            	
            	returnCodes.put("MESSAGES", errors);
            	return;
            }
            
            
            // A forced change skips both the lockout check and the old-password check.
            if(!force)
            {
            	// If we're not doing a Force Change then we need
            	// to validate the user's password, unless the user is locked out
            	int MaxAttempts=MAX_NUMBER_OF_LOGIN_ATTEMPTS;
            	try{MaxAttempts=Integer.parseInt(OrgCache.getInstance().getOrgParm(ipPrimaryOrg, "MAXIMUMATTEMPTS" ));}catch(Exception e){}
            	if(icb.getAccessAttempts() != null && icb.getAccessAttempts() >= MaxAttempts)
            	{
            		returnCodes.put("NEXTACTION", UPDATE_RETRY);
            		errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.maximum.attempts"));
            		returnCodes.put("MESSAGES", errors);
            		return;
            	}
        		// The old password is accepted in either stored form: the unsalted hash of the
        		// upper-cased text, or a salted hash.
        		boolean matches = icb.getPassword().equals(Crypto.oneWayHash64(password.toString().toUpperCase()));
              	if (!matches && Crypto.validateSaltedPassword(icb.getPassword(), password.toString())==false)
            	{

                	 // Password incorrect. Increment attempts and check limit
                	int attempts = icb.getAccessAttempts() != null ? icb.getAccessAttempts() : 0;
                	attempts++;
                	 // Update Access Attempts for the user
                    icb.setAccessAttempts(attempts);
                    
                    icm.updateIpClassAccessAttempts(dbAction, icb.getIpId(), icb.getAccessAttempts());
                    
                    // Record the failed attempt as an event
                    StringBuffer eventData = new StringBuffer();
                    eventData.append("attempt=");
                    eventData.append(attempts);
                    eventData.append(",userid=");
                    eventData.append(userid);
                    
                    createEvent(dbAction, "PASSWORDINVALID", eventData.toString(), icb.getIpId(), ipPrimaryOrg);
                    
                    if( attempts >= MaxAttempts)
                    {
                    	 // Set Password Expired to true
                        icm.updateIpClassPasswordExpired(dbAction, icb.getIpId(), true);
                        createEvent(dbAction, "USERLOCKOUT", eventData.toString(), icb.getIpId(), ipPrimaryOrg);
        	            returnCodes.put("NEXTACTION", UPDATE_SYSTEM_ERROR);
        	            //add error to the ApplicationErrors object
        	            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.maximum.attempts"));                
                    }
             
                    else{
                    	returnCodes.put("NEXTACTION", UPDATE_RETRY);
    		            Boolean showWhetherUsernameOrPasswordisWrong=Boolean.parseBoolean(OrgCache.getInstance().getOrgParm(Const.UNO,"SHOWAUTHENTICATIONISSUE"));
    		            if(!showWhetherUsernameOrPasswordisWrong){
    		            	 errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.detail.incorrect"));
    		            }else{
    		            	  errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.logon.invalid.password"));
    		            }
                    }
                    
               	 	// Return the errors to the caller
                    returnCodes.put("MESSAGES", errors);
                    return;
            	}
            	
            	            	
            }
            
            // One salted hash is computed and written to every record returned for the ip id. Each
            // record's CRC is recomputed because the password is part of the CRC input; a record
            // left with its old CRC would fail the check in authenticate.
            String Hash = Crypto.createSaltedPasswordHash(newPassword.toString());
            ArrayList<IpClassBean> al = icm.selectIpClasss(dbAction, icb.getIpId(), false);
            Iterator<IpClassBean> i = al.iterator();
            
            IpClassBean icb2 = null;
            String Fields = null;
            CRC32 crc = null;
            
            while(i.hasNext())
            {
                icb2 = i.next();
                icb2.setPassword(Hash);
                
            	Fields = icb2.getIpId() + icb2.getEmailLeft() + icb2.getEmailRight() + icb2.getPassword();
                crc = new CRC32();
                crc.update(Fields.getBytes("UTF-8"));
                
                icb2.setCRC(Long.toString(crc.getValue()));
	                icm.updateIpClassPassword(dbAction, icb2);
                
	                
            }
            
            // Clearing the count after a forced change lets a user who was locked out log in
            // again.
            if( force )
            	icm.updateIpClassAccessAttempts(dbAction, icb.getIpId(), Const.ZERO);
            
            // Setting expire to true makes the next successful login return LOGON_PWD_EXPIRED, so
            // the user must change the password again.
            icm.updateIpClassPasswordExpired(dbAction, icb.getIpId(), expire);
	            
        		returnCodes.put("NEXTACTION", UPDATE_OK);
            return;

		} catch (Exception ex)  {
			log.error("An exception occurred in JDBCAuthentication adapter");
			ex.printStackTrace();
			throw ex;
		} finally {
			log.info("Exiting JDBCAuthentication Plugin");
		}	
	}


	/**
	 * Expires a user login 
	 * @param dbAction
	 * @param ipPerson
	 * @param userid
	 * @param expiryDate
	 */
	@Override
	public void expireLogon(DBAction dbAction, Integer ipPerson, String userid, java.sql.Date expiryDate) throws Exception
	{
		// Ends the one current record of the person whose login text matches userid by setting its
		// end date. When no record matches, nothing is written.
		log.debug("Entering expireLogon()");
		try
		{
			IpClassManager oicm = new IpClassManager();
			IpClassBean oicb = new IpClassBean();
			oicb.setIpId(ipPerson);
			ArrayList<IpClassBean> al = oicm.selectCurrentIpClasss(dbAction, oicb);
			oicb = null;
			
			OrgCache oc = null;
			
			try{oc = OrgCache.getInstance();}catch(Exception e){ e.printStackTrace();}
			
			// The parameter must equal "YES" exactly; any other value, including "yes", counts as
			// false.
			boolean user = "YES".equals( oc.getOrgParm(Const.UNO,"USERID"));
			
			if( user == false)
			{
				
				for(int i=0;i<al.size();i++)
				{
					oicb = al.get(i);
					String ThisEmail = oicb.getEmailLeft();
					if(oicb.getEmailRight()!=null)
						ThisEmail += "@" + oicb.getEmailRight();
					
					if( userid.trim().equalsIgnoreCase(ThisEmail.trim()))
						break;
					// Resetting to null after each miss means oicb is non-null after the loop only
					// when the break was taken, and then it is the first record that matched.
					oicb = null;
				}

				if( oicb != null )
				{
					oicb.setEndDate( expiryDate );
					oicm.updateIpClass(dbAction, oicb);
				}
			}
			else
			{
				for(int i=0;i<al.size();i++)
				{
					oicb = al.get(i);
					String ThisEmail = oicb.getEmailLeft();
					if(oicb.getEmailRight()!=null)
						ThisEmail += "@" + oicb.getEmailRight();
					
					if( userid.trim().equalsIgnoreCase(ThisEmail.trim()))
						break;
					oicb = null;
				}
				if(oicb != null)
				{
					oicb.setEndDate( expiryDate );
					oicm.updateIpClass(dbAction, oicb);
				}
			}
		} catch (Exception e) {
			log.error("Error expiring logon: " + e);
			throw e;
		}
		log.debug("Completed expireLogon()");
	}

	@Override
	public Integer createUniqueUser(DBAction dbAction, Integer orgId, Object key, boolean expire) {
	    
	    //generate a unique user name
	    ApplicationErrors errors = null;
	    Integer ipPerson;
	    String UserName=null;
	    try {
	         // Takes a new system sequence value and builds the user name from it, so 1234 gives
	         // "1234@User". If the sequence call fails, null is returned and nothing is inserted.
	         ipPerson = SeqManager.getSystemSequence(dbAction);
	         log.debug("New UserId: " + ipPerson);
	         UserName = ipPerson + "@User"; 
        } catch (Exception e) {
    		errors = new ApplicationErrors();
    		errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.process"));
    		errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.help"));
    		log.error("Error raised" + e);
    		e.printStackTrace();
    		return null;
        }

	    
        // The same sequence value becomes both the ip id and the number in the user name.
        return createUser(dbAction,orgId,ipPerson, UserName,key, expire);
	    
	}

	
	@Override
	public Integer createUser(DBAction dbAction, Integer orgId, String userid, Object key, boolean expire) {

		ApplicationErrors errors = null;
		Integer ipPerson;
		try {
			// Takes a fresh ip id for the given userid. A failure to get the sequence value
			// returns null.
			ipPerson = SeqManager.getSystemSequence(dbAction);
			log.debug("New UserId: " + ipPerson);

		} catch (Exception e) {
			errors = new ApplicationErrors();
			errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.process"));
			errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.help"));
			log.error("Error raised" + e);
			e.printStackTrace();
			return null;
		}

		return createUser(dbAction,orgId,ipPerson,userid,key, expire);

	}

	/**
	 * Inserts a new login record. It returns null, without writing anything, when a current record
	 * already exists for the userid or when any step throws.
	 */
	private Integer createUser(DBAction dbAction, Integer unitId, Integer ipPerson, String userId,
			Object password, boolean isTemporary) {
		ApplicationErrors errors = null;
		java.sql.Date today = new java.sql.Date ( System.currentTimeMillis() );
		
		log.info("Creating a Person");
		
		try
		{
			IpClassManager icm = new IpClassManager();
			IpClassBean icb = new IpClassBean();
			
			// A key that is not a String throws ClassCastException here, which the catch below
			// turns into a null result.
			String Password = (String)password;
			String Hash = Crypto.createSaltedPasswordHash(Password); 
			
			MIUserProcess.setUserId(icb, userId);
	        
			icb = icm.selectIpClass(dbAction, icb, true);
			
            if ( icb != null )
            {
        		errors = new ApplicationErrors();
        		errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("errors.admin.employee.exists"));
        		return null;
            }
            
			icb = new IpClassBean();
			icb.setPassword( Hash );
			MIUserProcess.setUserId(icb, userId);
			
			icb.setIpId( ipPerson );
			icb.setStartDate( today );
			icb.setEndDate( Const.HIGH_DATE );
			// A temporary user gets the expired flag, so the first successful login returns
			// LOGON_PWD_EXPIRED.
			icb.setPasswordExpired( isTemporary );
			
            // Uses the same CRC input as authenticate, so the new record passes the check on its
            // first login.
            String Fields = icb.getIpId().toString() + icb.getEmailLeft() + icb.getEmailRight() + icb.getPassword();
            CRC32 crc = new CRC32();
            crc.update(Fields.getBytes("UTF-8"));
            icb.setCRC(Long.toString(crc.getValue()));
            
            // The record is valid from today until Const.HIGH_DATE and has no access attempts set.
            icm.insertIpClass(dbAction, icb );
			
			return ipPerson;
		}
		catch( Exception e )
		{
			errors = new ApplicationErrors();
			errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.process"));
			errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.help"));
			log.error("Error raised" + e);
			e.printStackTrace();
			return null;
		}
	}
	

	@Override
	public void clearLogonExpiry(DBAction dbAction, Integer ipPerson, String userid) {
		// Every call throws UnsupportedOperationException.
		log.error("Not Implemented...");
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String suggestPassword(DBAction dbAction) throws Exception
	{
		// Every call throws UnsupportedOperationException.
		log.error("Not Implemented...");
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a further login record for an existing person. It copies the first current record,
	 * gives it the new userid, starts it today with no end before HIGH_DATE and zero attempts, and
	 * inserts the copy as a new record.
	 */
	@Override
	public void createLogon(DBAction db,String userid, Integer ipId) throws Exception
	{
		try
		{
			IpClassManager icm = new IpClassManager();
			IpClassBean icb = new IpClassBean();
			icb.setIpId(ipId);
			ArrayList<IpClassBean> al = icm.selectCurrentIpClasss(db, icb);
			// A person with no current record cannot be given a new logon, because there is no
			// record to take the password hash from.
			if( al.size() == 0 )
				throw new Exception("No current IpClass records found for user " + ipId);
			
			// When several current records exist, the one used is whichever the manager returns
			// first.
			icb = al.get(0);
			MIUserProcess.setUserId(icb, userid);
			icb.setStartDate(new Date(System.currentTimeMillis()));
			icb.setEndDate(Const.HIGH_DATE);
			icb.setAccessAttempts(Const.ZERO);
            // The CRC has to be recomputed because setting the userid changes the email parts,
            // which are part of the CRC input.
            String fields = icb.getIpId() + icb.getEmailLeft() + icb.getEmailRight() + icb.getPassword();
            CRC32 crc = new CRC32();
            crc.update(fields.getBytes("UTF-8"));
            icb.setCRC(Long.toString(crc.getValue()));
            
			icm.insertIpClass(db, icb);
		}
		catch( Exception e )
		{
			log.error("Error creating new logon: " + e);
			throw e;
		}
	}

}
