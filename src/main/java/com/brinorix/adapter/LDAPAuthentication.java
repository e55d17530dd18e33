package com.brinorix.adapter;

import com.brinorix.data.EventBean;
import com.brinorix.data.IpClassBean;
import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.OrgRoleBean;
import com.brinorix.data.OrganisationBean;
import com.brinorix.data.PersonBean;
import com.brinorix.data.PersonSearchBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.interfaces.GroupFlatten;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.ip.data.IpContactBean;
import com.brinorix.manager.IpClassManager;
import com.brinorix.manager.IpRltshpManager;
import com.brinorix.manager.OrgRoleManager;
import com.brinorix.manager.OrganisationManager;
import com.brinorix.manager.PersonManager;
import com.brinorix.manager.SeqManager;
import com.brinorix.manager.StaffMemberRoleManager;
import com.brinorix.mi.process.MIAdminProcess;
import com.brinorix.mi.process.MIClientProcess;
import com.brinorix.mi.process.MIUserProcess;
import com.brinorix.mi.util.WebServicesSessionManager;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.LDAPConnection;
import com.brinorix.util.LDAPUtil;
import com.brinorix.util.LicenceControl;
import com.brinorix.util.OrgCache;
import com.brinorix.util.PersonCache;
import com.brinorix.util.UtilString;
import com.brinorix.util.i4DateTime;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Category;

public class LDAPAuthentication implements Authentication
{
   private static final String cvsId = "$Id$";
   static Category log = Category.getInstance(LDAPAuthentication.class.getName());
  
   OrgRoleBean defaultRole = null;
   ArrayList<OrgRoleBean> roleCache = null; 
  
   private static final int MAX_NUMBER_OF_LOGIN_ATTEMPTS = 3;

   @Override
   public Integer authenticate(DBAction dbAction,Integer ipPrimaryOrg,String userid, Object password,HashMap<String, Object> returnCodes, boolean encoded, boolean ntlm, boolean updateAccessAttempts) throws Exception
   {
      
      IpClassBean qb = new IpClassBean();
      IpClassBean icb = null;
      ApplicationErrors errors = new ApplicationErrors();
      IpClassManager icm = new IpClassManager();
     
      StaffMemberRoleManager smrm = new StaffMemberRoleManager();
     
      OrgCache oc = OrgCache.getInstance();
      
      String EmailAddress =null;
      
      LDAPProviderEntry Result = null;
      LDAPConnection conn = null;
    
      try
      {
         log.info("Entered LDAPAuthentication plugin");
      
         //Sanity Check
         if(password==null) password="";
         if(userid ==null) userid="";

         boolean fallback = true;
         boolean allow_initial_ntlm_logon = false;
         boolean ldap_first = "TRUE".equalsIgnoreCase(LDAPConnection.getPerformFallBackFirst(ipPrimaryOrg));

         log.debug("Attempting LDAP Connection...");
         //Test the connection, if it fails, call the fallback plugin
         try
         {
            if (fallback && ldap_first)
            {
            	log.debug("Fallback First...");
               Integer Id = fallBack(dbAction,ipPrimaryOrg,userid, password, returnCodes,encoded, ntlm, updateAccessAttempts);
               if(Id!=null) return Id;
            }
            conn = LDAPUtil.connect(ipPrimaryOrg);
         
            if(conn.getConnectionVariables("LDAPFALLBACK") == null)
            {
                fallback = true;
            }
            else
            {
                fallback = (conn.getConnectionVariables("LDAPFALLBACK").equals("TRUE"));
            }
            
            if(conn.getConnectionVariables("ALLOW_INITIAL_NTLM_LOGON") == null)
            {
            	allow_initial_ntlm_logon = true;
            }
            else
            {
            	allow_initial_ntlm_logon = (conn.getConnectionVariables("ALLOW_INITIAL_NTLM_LOGON").equals("TRUE"));
            }
         
            log.debug("Connection Successful...");
            log.debug("Administrator Authenticated:  " + conn.isBound());

            if(conn.isBound() == false) throw new Exception("Admin not authorised..");   
         }
         catch(Exception e)
         {
            e.printStackTrace();
            if(fallback && !ldap_first)
            {
               Integer Id = fallBack(dbAction,ipPrimaryOrg,userid, password, returnCodes,encoded, ntlm, updateAccessAttempts);
               if(Id!=null) return Id;                  
            }
            
            if(conn != null)
            {
               returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
               errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.administrator"));
               returnCodes.put("MESSAGES", errors); 
               return null;               
            }
            returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.connection"));
            returnCodes.put("MESSAGES", errors); 
            return null;
         }
      
         //Search for the user.
         String SearchString = "(" + conn.getConnectionVariables("LDAPSEARCHATTRIBUTE") + "=" + escapeLDAPFilter(userid) + ")";

         log.debug("Searching using " + SearchString + " across " + conn.getConnectionVariables("LDAPBASEDN"));
         
         LDAPProviderResult searchResults = null;
         
         try
         {
            // scope 2: subtree search
            searchResults = conn.search(conn.getConnectionVariables("LDAPBASEDN"), 2, SearchString, null);
         }
         catch (LDAPProviderException lpe) 
         {
            log.error("Error performing LDAP authentication search, will use fallback",lpe);
         } 
         

         int Count = 0;
         String UserDN = null;
         
         log.debug("Parsing Results:");
         boolean groupAuthenticated = false;
            //Enumerate through results. If there is more than 1 we have a problem otherwise assign the UserDN value.
         while(searchResults != null && searchResults.hasMore() == true)
         {
            try 
            {
                Result = searchResults.next();
            }
            catch(Exception e) 
            {
                log.error("Error: " + e.toString());
                continue;
            }
            Count++;
            if (Result != null && Result.getDN() != null)
            {
                UserDN = Result.getDN().trim();
                log.debug("Found Entry: " + UserDN);
                //if the group is blank, do not restrict access via LDAP ROLE configurations
                if(conn.getConnectionVariables("LDAPGROUP") != null &&
                   !"".equals(conn.getConnectionVariables("LDAPGROUP").trim()))
                {
                	String LDAPGroupDN = conn.getConnectionVariables("LDAPGROUP").trim(); 
                	groupAuthenticated = LDAPUtil.LDAPGroupContainsDN(conn,ipPrimaryOrg,LDAPGroupDN,UserDN); 
                	
                	if(groupAuthenticated)
                	{
                		log.debug("LDAP Group contains UserDN");
                	}
                	else
                	{
                		log.debug("LDAP Group doesn't contains UserDN");
                	}
                } else {
                	log.debug("LDAP GROUP authentication is disabled because the group is blank. Allowing any authenticated LDAP user to login to Acmeview.");
                	groupAuthenticated = true;
                }
            }
         }
         log.debug("Matching Results:" + Count);

         if(Count == 0)
         {
            if(fallback && !ldap_first) {
            return fallBack(dbAction,ipPrimaryOrg,userid, password, returnCodes,encoded, ntlm, updateAccessAttempts);}
            log.debug("No Results, Failing....");
            returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.noresults"));
            returnCodes.put("MESSAGES", errors);
            return null;
         }
         
         if(Count != 1)
         {
            log.debug("Ambiguous login, more than one user in the LDAP directory matches the search criterion.");
            returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.toomanyresults"));
            returnCodes.put("MESSAGES", errors);
            return null;
         }
         
        
        log.debug("User is correct Group (" + conn.getConnectionVariables("LDAPGROUP") + ")? " + groupAuthenticated);
        
        if(groupAuthenticated == false)
        {
           returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
           errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.notingroup"));
           returnCodes.put("MESSAGES", errors);
           return null;
        }
             
        LDAPProviderAttribute userAccountControl = Result.getAttribute("userAccountControl");
        if(userAccountControl != null)
        {
           int accountControl = Integer.parseInt(userAccountControl.getStringValue());
           if((accountControl & 2) == 2)
           {
              log.debug("Account is Disabled");
             returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
             errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.disabled"));
             returnCodes.put("MESSAGES", errors); 
             return null;
           }
        }
        
          
        //Test password!
         log.debug("Attempting bind authentication...");
         
         boolean authenticated = false;
         
         
         if(ntlm == false)
         {
        	 String bindPassword = (String) password;
        	 // an empty password would make an unauthenticated bind, which does not prove the user's identity
        	 if(bindPassword.length() > 0)
        	 {
        		 authenticated = LDAPUtil.simpleBind(conn.getProtocolVersion(),conn,UserDN,bindPassword);
        	 }
        	 
         }
         else
         {
        	 authenticated = true;
         }
         
         log.debug("Authenticated: " + authenticated);
   
         //Attempt to get EmailAddress attribute from the results. If this is missing, the configuration is wrong.
         log.debug("Retrieving LDAP email address...");

         LDAPProviderAttribute LDAPEmailAddress = Result.getAttribute(conn.getConnectionVariables("LDAPEMAILATTRIBUTE"));

         if(LDAPEmailAddress == null) 
         {
             log.error("LDAP Email Address is null!, configuration error. Please make sure LDAPEMAILATTRIBUTE is set correctly");
             throw new Exception("LDAP Attribute incorrectly set in configuration.");
         }
         
         EmailAddress = LDAPEmailAddress.getStringValue();
         
         MIUserProcess.setUserId(qb, EmailAddress);
         
         //Use this to get persons details from e.g. database
         PersonBean matchedPerson = findYFPersonBySurnameAndDN(Result,dbAction);
         
         if(matchedPerson == null)
         {
            log.debug("LDAP email address: " + EmailAddress);
            
            icb = icm.selectIpClass(dbAction,qb,false);
         }
         else
         {
            List<IpClassBean> ics = icm.selectIpClasss(dbAction,matchedPerson.getIpPerson(),true);
            if(ics==null||ics.size()<=0)
            {
               ics = icm.selectIpClasss(dbAction,matchedPerson.getIpPerson(),false);
            }
            if(ics!=null && ics.size()>0)
            {
                icb = ics.get(0);
            }
         }
         
         int inactiveUserExistingAccessAttempts = 0;
         Date today = new Date(System.currentTimeMillis());
         if(icb != null)
         {
            if(icb.getEndDate().before(today)){
               inactiveUserExistingAccessAttempts = icb.getAccessAttempts();
            }
         }
         else
         if(ntlm && !allow_initial_ntlm_logon)
         {
        	 log.debug("User not found in database.. and is attempting to login via NTLM.");
        	 log.debug("Redirecting to login page.");
        	 returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
             errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.newuserntlm"));
             returnCodes.put("MESSAGES", errors); 
        	 return null;
         }

         if(!processAuthentication(dbAction,ipPrimaryOrg, returnCodes, errors, icm, icb, ntlm, authenticated))
         {
        	return null;
         }

         boolean createdUser = icb == null || icb.getEndDate().before(today);
        
         if(icb == null)
         {
            log.debug("User not found in database.. creating new..");

            PersonBean newPerson = new PersonBean();
            icb  = new IpClassBean();

            LDAPProviderAttribute FirstName= Result.getAttribute(conn.getConnectionVariables("LDAPFIRSTNAMEATTRIBUTE"));           
            LDAPProviderAttribute SurName = Result.getAttribute(conn.getConnectionVariables("LDAPSURNAMEATTRIBUTE"));
            LDAPProviderAttribute Role = null;
            
            if(conn.getConnectionVariables("LDAPROLEATTRIBUTE") != null)
            {
               Role = Result.getAttribute(conn.getConnectionVariables("LDAPROLEATTRIBUTE"));         
            }
             
            String SFirstName = "";
            String SSurName = "";
            String SRole = null;
            String privateURL = Result.getDN();
            
            OrgRoleBean orb = null;

            if(FirstName != null)
            {
               log.debug("FirstName Attribute: " + FirstName.getStringValue());
               SFirstName = FirstName.getStringValue();
            }
            else
            {
               log.warn("FirstName Attribute: null! Please make sure LDAPFIRSTNAMEATTRIBUTE is set correctly");
            }
               
            
            if(SurName != null)
            {
               log.debug("SurName Attribute: " + SurName.getStringValue());
               SSurName = SurName.getStringValue();
            }
            else
            {
               log.warn("SurName Attribute: null! Please make sure LDAPSURNAMEATTRIBUTE is set correctly");
            }
            
            if(Role != null)
            {
               log.debug("Role Attribute: " + Role.getStringValue());
               SRole = Role.getStringValue();       
               
               orb = findRole(dbAction,ipPrimaryOrg,SRole);
               
               if(orb == null)
               {
                  orb = findDefaultRole(dbAction,ipPrimaryOrg);
               }
               
            }
            else
            {
               log.warn("Role Attribute: null! Please make sure LDAPROLEATTRIBUTE is set correctly. User will get default role.");
               orb = findDefaultRole(dbAction,ipPrimaryOrg);
            }

            if(orb != null && canCreateUser(ipPrimaryOrg,orb.getRoleCode(),null) == false)
            {
               errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.process.licence.user")); 
               returnCodes.put("MESSAGES", errors); 
               returnCodes.put("NEXTACTION", LOGON_SYSTEM_ERROR);
               return null;
            }
                      
            //Set up the person details
            newPerson.setFirstName(SFirstName);
            newPerson.setLastName(SSurName);
            newPerson.setFullName(newPerson.getFirstName() + " " + newPerson.getLastName());
            newPerson.setPreferredLanguageCode("");
            newPerson.setPrivateKeyId("LDAP");
            newPerson.setPrivateURL(privateURL);
            newPerson.setSoundex(UtilString.metaPhone(newPerson.getLastName()) + " " + UtilString.metaPhone(newPerson.getFirstName()));
            newPerson.setStatus("ACTIVE");
            OrganisationManager om = new OrganisationManager();
            OrganisationBean ob = om.selectOrganisation(dbAction,ipPrimaryOrg);
            
            if(ob != null)
            {
               newPerson.setLocalTimeZoneCode(ob.getLocalTimeZoneCode());
            }
               
         
            log.debug("Creating User Records...");
            
            icb.setIpId(createUser(dbAction,ipPrimaryOrg,qb.getEmailLeft(),qb.getEmailRight(), WebServicesSessionManager.getRandomSessionId(),newPerson,SRole,false,Const.ZERO));
            if(icb.getIpId() == null) throw new Exception("Cannot create the user records for " + EmailAddress);
                                 
            Set<Integer> clientOrgMembership = new HashSet<Integer>();
            boolean isInLDAPGroupForClientAccess = MIClientProcess.ClientOrgLDAPSynchronisation(dbAction,conn,ipPrimaryOrg,UserDN,icb.getIpId(),createdUser,clientOrgMembership);
            if(isInLDAPGroupForClientAccess && clientOrgMembership.contains(Const.UNO))
            {
            	IpRltshpManager iprm = new IpRltshpManager();
            	IpRltshpBean irb = iprm.selectCurrentIpRltshp(dbAction,new IpRltshpBean(Const.UNO,icb.getIpId(),"STAFFMEMBER",null,null,null,null,null,null,null));
            	if(irb.getRltshpLevelCode() == null)
            	{
            		irb.setRltshpLevelCode("LDAP");
            		iprm.updateIpRltshp(dbAction, irb);
            	}
            }
            
            flattenGroupsForGroupIds(dbAction,orb);
            
            //Not a User, assign the person, rltshp and role. Also create an IpContact entry.
            log.debug("Creating Email Entry in IpContact");
            
            IpContactBean ipcb = new IpContactBean();
            
            ipcb.setIpId(icb.getIpId());
            ipcb.setEmailAddress(EmailAddress);
            ipcb.setContactCode("WORK");
            ipcb.setPreferredContact(true);
            ipcb.setContactFormatCode("TEXT");
            ipcb.setContactTypeCode("EMAIL");
            ipcb.setEncodeContent(false);
            
            com.brinorix.ip.manager.IpContactManager ipcm = new com.brinorix.ip.manager.IpContactManager();

            ipcm.insertIpContact(dbAction,ipcb);
            
            LicenceControl.getInstance().reloadLicenceDetails(dbAction);
         }
         else
         {
             //Not Null. Get role and check whether or not they have the same role.
             PersonManager pm=new PersonManager();
             LDAPProviderAttribute FirstName= Result.getAttribute(conn.getConnectionVariables("LDAPFIRSTNAMEATTRIBUTE"));           
             LDAPProviderAttribute SurName = Result.getAttribute(conn.getConnectionVariables("LDAPSURNAMEATTRIBUTE"));
               
             String SFirstName = "";
             String SSurName = "";

             if(FirstName != null)
             {
                log.debug("FirstName Attribute: " + FirstName.getStringValue());
                SFirstName = FirstName.getStringValue();
             }
             else
             {
                log.warn("FirstName Attribute: null! Please make sure LDAPFIRSTNAMEATTRIBUTE is set correctly");
             }
                
             if(SurName != null)
             {
                log.debug("SurName Attribute: " + SurName.getStringValue());
                SSurName = SurName.getStringValue();
             }
             PersonBean person=pm.selectPerson(dbAction,icb.getIpId());
             if(person!=null) {
            	 if (!"LDAP".equals(person.getPrivateKeyId()))
            	 {
                     log.warn("User credentials have matched to LDAP user, but the user is not an LDAP user in the configuration database.");
                     returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
                     errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.ldap.toomanyresults"));
                     returnCodes.put("MESSAGES", errors);
                     return null;
            	 }
            	 if (!SFirstName.equals("") && !SFirstName.equals(person.getFirstName()))
            		 person.setFirstName(SFirstName);
            	 if(!SSurName.equals("") && !SSurName.equals(person.getLastName()))
            		 person.setLastName(SSurName);
            	 if (person.getPrivateURL()==null)
            		 person.setPrivateURL(Result.getDN());
            	 if (person.getEBChangeStat()==1) {
            		 pm.updatePerson(dbAction, person);
            		 PersonCache.getInstance().removePerson(person.getIpPerson());
            	 }
             }
             
             LDAPProviderAttribute Role = null;
             String SRole = null;

             OrgRoleBean newRole = null;
             
             if(conn.getConnectionVariables("LDAPROLEATTRIBUTE") != null)
             {
                Role = Result.getAttribute(conn.getConnectionVariables("LDAPROLEATTRIBUTE"));
                 
                if(Role != null)
                {
                   SRole = Role.getStringValue();
                   log.debug("Role Code passed from LDAP: " + SRole);
     
                   newRole = findRole(dbAction,ipPrimaryOrg,SRole);
                   
                   if(newRole == null)
                   {
                      log.debug("Role Code (" + SRole + ") not matched to an active role.. using default role");
                      newRole = findDefaultRole(dbAction,ipPrimaryOrg);
                   }
                }
                else
                {
                   log.debug("Role Code not passed from LDAP");
                } 
             }
             else
             {
                log.debug("Role Attribute not set.");
             }
            
             ArrayList<StaffMemberRoleBean> smrbs = smrm.selectStaffMemberRoles(dbAction,ipPrimaryOrg,icb.getIpId(),today, ipPrimaryOrg);
             StaffMemberRoleBean currentRole = smrbs.size() == 0 ? null : smrbs.get(0);

             if(icb.getEndDate().before(today))
             {
            	 log.debug("Reinstate User....");
            	 PersonBean pb = pm.selectPerson(dbAction, icb.getIpId());
            	 if(pb != null)
            	 {
            		 if(newRole == null)
            		 {
            			 if(currentRole != null)
            				 newRole = findRole(dbAction,ipPrimaryOrg,currentRole.getRoleCode());
            			 else
                             newRole = findDefaultRole(dbAction,ipPrimaryOrg);
            		 }
            		 
            		 if(canCreateUser(ipPrimaryOrg, newRole.getRoleCode(), null) == false)
                     {
                        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.process.licence.user")); 
                        returnCodes.put("MESSAGES", errors); 
                        returnCodes.put("NEXTACTION", LOGON_SYSTEM_ERROR);
                        return null;
                     }
            		 icb.setIpId(pb.getIpPerson());
            		 if(createUser(dbAction,ipPrimaryOrg,qb.getEmailLeft(),qb.getEmailRight(), UUID.randomUUID().toString(), pb,newRole.getRoleCode(),true,Integer.valueOf(inactiveUserExistingAccessAttempts)) == null)
            			 throw new Exception("Cannot reinstate the user records for " + EmailAddress);
            		 
            		 //Update email address
	                  ApplicationErrors updateErrors = MIUserProcess.updateUserEmailAddress(dbAction, person.getIpPerson(), EmailAddress);
	                  if(updateErrors != null)
	                  {            
	                     log.error("Cannot update email in ipcontact [ipperson:" + person.getIpPerson()  + "].");
	                     throw new Exception(updateErrors.toString());
	                  }
	                  MIClientProcess.ClientOrgLDAPSynchronisation(dbAction,conn,ipPrimaryOrg,UserDN,icb.getIpId(),createdUser,null);
	                  flattenGroupsForGroupIds(dbAction, newRole);
            	 }
            	 else
            	 {
            		 log.debug("IpClass exists, but could not find matching Person record.");
            	 }
             } 
             else
             {
                 if(qb.getEmailLeft().equalsIgnoreCase(icb.getEmailLeft())==false||qb.getEmailRight().equalsIgnoreCase(icb.getEmailRight())==false)
                  {
                      ApplicationErrors updateErrors = MIUserProcess.updateUserId(dbAction, ipPrimaryOrg, person.getIpPerson(), EmailAddress);
                      if(updateErrors == null)
                      {
                      	updateErrors = MIUserProcess.updateUserEmailAddress(dbAction, person.getIpPerson(), EmailAddress);
                      }
                      if(updateErrors != null)
                      {
                         log.error("LDAP User's email has been changed. But cannot update email in ipclass & ipcontact [ipperson:" + person.getIpPerson()  + "].");
                         throw new Exception(updateErrors.toString());
                      }
                      icb=icm.selectIpClass(dbAction,qb,true);
                  }               
                  MIClientProcess.ClientOrgLDAPSynchronisation(dbAction,conn,ipPrimaryOrg,UserDN,icb.getIpId(),createdUser,null);
                  if(currentRole != null && newRole != null)
                  {
            	  //Do we have a change in role?
                  if((currentRole.getRoleCode().equals(newRole.getRoleCode()) == false) &&
                     (newRole.getShortDescription() == null ||
                      newRole.getShortDescription().equals(oc.getOrgRefCodeDesc(ipPrimaryOrg,"ROLE",currentRole.getRoleCode())) == false))
                  {
                     if(canCreateUser(ipPrimaryOrg,newRole.getRoleCode(),currentRole.getRoleCode()) == false)
                     {
                        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.process.licence.role"));
                        returnCodes.put("MESSAGES", errors); 
                        returnCodes.put("NEXTACTION", LOGON_SYSTEM_ERROR);
                        return null;
                     }
                     smrm.endDateStaffMemberRole(dbAction, currentRole);
                     
                     StaffMemberRoleBean smrb = new StaffMemberRoleBean();

                     smrb.setIpAccessOrg(ipPrimaryOrg);
                     smrb.setIpEmployer(ipPrimaryOrg);
                     smrb.setIpEmployee(icb.getIpId());
                     smrb.setRoleCode(newRole.getRoleCode());
                     smrb.setStartDate(today);
                     smrb.setEndDate(Const.HIGH_DATE);
                     smrm.insertStaffMemberRole(dbAction,smrb);
                     ArrayList<String> affectedRoleCodes = new ArrayList<String>();
                     affectedRoleCodes.add(newRole.getRoleCode());
                     affectedRoleCodes.add(currentRole.getRoleCode());
                     
                     Set<Integer> groups = MIAdminProcess.getGroupsForRoles(dbAction, affectedRoleCodes);
                     
                     GroupFlatten gf = (GroupFlatten)BOFinder.getInstance().find(GroupFlatten.class);
		     
                     for (Integer groupId : groups) 
		     {  
                         gf.flatten(dbAction,groupId,ipPrimaryOrg,true);
		     }
                     
                     LicenceControl.getInstance().reloadLicenceDetails(dbAction);
                  }
               }
               else if(currentRole == null)
               {
                  StaffMemberRoleBean smrb = new StaffMemberRoleBean();

                  smrb.setIpAccessOrg(ipPrimaryOrg);
                  smrb.setIpEmployer(ipPrimaryOrg);
                  smrb.setIpEmployee(icb.getIpId());
                  if(newRole == null)
                  {
                	  smrb.setRoleCode(findDefaultRole(dbAction,ipPrimaryOrg).getRoleCode());
                  }
                  else
                  {
                	  smrb.setRoleCode(newRole.getRoleCode());
                  }
                  smrb.setStartDate(today);
                  smrb.setEndDate(Const.HIGH_DATE);
                  smrm.insertStaffMemberRole(dbAction,smrb);
                  GroupFlatten gf = (GroupFlatten)BOFinder.getInstance().find(GroupFlatten.class.getName());
                  gf.flattenAll(dbAction,ipPrimaryOrg);
                  LicenceControl.getInstance().reloadLicenceDetails(dbAction);
               }
               else if(returnCodes.get("CLIENT_ORG_ID")!=null)
               {
            	   Integer orgId = (Integer)returnCodes.get("CLIENT_ORG_ID");
            	   flattenLDAPGroupsForClientOrg(dbAction,orgId);
            	   LicenceControl.getInstance().reloadLicenceDetails(dbAction);
               }
			}
         }
         
         returnCodes.put("NEXTACTION", LOGON_OK);
         returnCodes.put("AUTH_MODE", "LDAP");
         
         if(createdUser)
         {
        	String welcomeScreen = oc.getOrgParm(Const.UNO,"LDAPWELCOME");
        	if(Boolean.parseBoolean(welcomeScreen))
            {
        		returnCodes.put("NEXTACTION", LOGON_PWD_EXPIRED);
        		returnCodes.put("SHOWWELCOMEPAGE", Boolean.TRUE);
            }
         }
         
         
         if(updateAccessAttempts)
         {
        	 icm.updateIpClassAccessAttempts(dbAction,icb.getIpId(),Const.ZERO);
         }
         
         
         return icb.getIpId();
         
      }
      catch(Exception ex)
      {
         log.error("An exception occurred in LDAPAuthentication adapter");
         ex.printStackTrace();
         throw ex;
      }
      finally
      {
         if(conn != null) conn.disconnect();
         log.info("Exiting LDAPAuthentication Plugin");
      }
      
   }
   
   // Escapes the characters that have a special meaning in an LDAP search filter.
   private static String escapeLDAPFilter(String value)
   {
      StringBuilder sb = new StringBuilder();
      for (char c : value.toCharArray())
      {
         switch (c)
         {
            case '\\': sb.append("\\5c"); break;
            case '*': sb.append("\\2a"); break;
            case '(': sb.append("\\28"); break;
            case ')': sb.append("\\29"); break;
            case '\u0000': sb.append("\\00"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
   
   private void flattenGroupsForGroupIds(DBAction dbAction, OrgRoleBean orb) throws Exception 
   {
      HashSet<Integer> groups = new HashSet<Integer>();
      groups.addAll(MIAdminProcess.getGroupsForRole(dbAction, orb.getRoleCode()));
      groups.addAll(MIAdminProcess.getGroupsWithLDAPMembers(dbAction));
       
      GroupFlatten gf = (GroupFlatten)BOFinder.getInstance().find(GroupFlatten.class);
		
      for (Integer groupId : groups) 
      { 
         gf.flatten(dbAction,groupId,Const.UNO,true);
      }
   }
   
   private Integer fallBack(DBAction dbAction,Integer orgId, String userid, Object password,HashMap<String, Object> returnCodes, boolean encoded, boolean ntlm, boolean updateAccessAttempts) throws Exception
   {
      log.debug("No Results, falling back to standard authentication...");
      return new JDBCAuthentication().authenticate(dbAction,orgId,userid,password,returnCodes,encoded, ntlm, updateAccessAttempts);
   }
   
   private void createEvent(DBAction dbAction,String code, String data, Integer ipPerson, Integer ipOrg)
   {
      try
      {
         EventBean eb = new EventBean();

         eb.setIpSource(ipPerson);
         eb.setUnitId(ipOrg);
         eb.setEventTypeCode("USERACCESS");
         eb.setEventCode(code);
         eb.setEventData(data);
         eb.setReferenceId(EventCreation.DEFAULT_EVENT_REFERENCE);

         EventCreation ec = (EventCreation) BOFinder.getInstance().find(ipOrg,EventCreation.class.getName());

         ec.createEvent(dbAction,eb);
      }
      catch (Exception e)
      {
         log.error("Event creation error ignored..");
      }
   }
   
   @Override
   public void updateKey(DBAction dbAction, Integer orgId, String userid, Object password, Object newPassword,
		   HashMap<String, Object> returnCodes, boolean force, boolean expire)
		   throws Exception 
   {
	   log.error("Not Implemented in LDAP Authentication interface...");
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public void expireLogon(DBAction dbAction, Integer ipPerson, String userid, java.sql.Date expiryDate) throws Exception
   {
      log.debug("Entering expireLogon()");
      log.error("Not Implemented in LDAP Authentication interface...");
      throw new UnsupportedOperationException();
   }

   @Override
   public Integer createUniqueUser(DBAction dbAction, Integer orgId,
         Object key, boolean expire) {
      log.error("Not Implemented in LDAP Authentication interface...");
      throw new UnsupportedOperationException();
   }

   @Override
   public Integer createUser(DBAction dbAction, Integer orgId,
         String userid, Object key, boolean expire) {
      log.error("Not Implemented in LDAP Authentication interface...");
      throw new UnsupportedOperationException();
   }

   @Override
   public void clearLogonExpiry(DBAction dbAction,Integer ipPerson, String userid) 
   {
       log.error("Not Implemented...");
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public String suggestPassword(DBAction dbAction) throws Exception 
   {
	   log.error("Not Implemented...");
	   throw new UnsupportedOperationException();
   }
  
   
   @Override
   public void createLogon(DBAction db, String userid, Integer ipId) throws Exception 
   {
		   log.error("Not Implemented in LDAP Authentication interface...");
		   throw new UnsupportedOperationException();
   }
   
   private boolean processAuthentication(DBAction dbAction, Integer ipPrimaryOrg, HashMap<String, Object> returnCodes, ApplicationErrors errors, IpClassManager icm, IpClassBean icb, boolean ntlm, boolean authenticated) throws Exception
   {
	   int MaxAttempts = LDAPAuthentication.MAX_NUMBER_OF_LOGIN_ATTEMPTS; // default to 3 retries.
       try{ MaxAttempts = Integer.parseInt(OrgCache.getInstance().getOrgParm(ipPrimaryOrg,"MAXIMUMATTEMPTS")); } catch(Exception ignore){}
       
       int attempts = 0;
       if(icb != null && icb.getAccessAttempts() != null) attempts = icb.getAccessAttempts().intValue(); 
       
       //Check if they are locked out.
       if(attempts >= MaxAttempts)
       {
           log.debug("User is locked out");
           returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
           errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.maximum.attempts"));
           returnCodes.put("MESSAGES", errors);
           return false;
       }
       
       //If this is an NTLM logon or the password was a valid password, we're set. Otherwise update failed attempts and fail.
       if(!(ntlm||authenticated))
       {
    	   //Update failed attempts.
           if(icb != null) icm.updateIpClassAccessAttempts(dbAction, icb.getIpId(), attempts+1);
           
           Boolean showWhetherUsernameOrPasswordisWrong = Boolean.parseBoolean(OrgCache.getInstance().getOrgParm(Const.UNO,"SHOWAUTHENTICATIONISSUE")); 
           
           if(showWhetherUsernameOrPasswordisWrong == false)
           {
        	  //SHOWAUTHENTICATIONISSUE parameter is set to false(default), we wont display whether user or password is incorrect, reason 
        	  // - For a hacker:  it eliminates the problem of a hacker using 'invalid password' vs 'invalid username' to find which valid usernames exist.
        	   errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.detail.incorrect"));
           }
           else
           {
               errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("error.logon.invalid.password"));
           }
           returnCodes.put("NEXTACTION", LOGON_RETRY); // remain on screen
           returnCodes.put("MESSAGES", errors); 
           return false;
       }
       return true;
   }
   
   private boolean canCreateUser(Integer ipOrg,String NewRole, String OldRole)
      {
         boolean licenceFlag = MIAdminProcess.checkLicence(ipOrg, NewRole, OldRole);   
         
         if(licenceFlag == true)
         {
            return false;
         }
         return true;
      }
      
      private Integer createUser(DBAction dbAction,Integer orgId,String emailleft,String emailright, Object key,PersonBean person,String role, boolean reinstate, Integer currentAccessAttempts)
      {
         ApplicationErrors errors = null;
         java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
         log.info("Creating a Person");

         
         Integer ipPerson = null;
         
         try
         {
            StaffMemberRoleManager smrm = new StaffMemberRoleManager();
            StaffMemberRoleBean smrb = null;
           
            OrgRoleBean orb = null;
            boolean found = false;
            
            if(role != null)
            {
               orb = findRole(dbAction,orgId,role);
               if(orb != null) found = true;
            }
            
            if(found == false)
            {
               orb = findDefaultRole(dbAction,orgId);
               if(orb != null) found = true;
            }
            
            log.debug("Default Role found? " + found);
                       
            if(found == false)
            {
               return null;
            }
            
            IpClassManager icm = new IpClassManager();
            PersonManager pm = new PersonManager();

            if(reinstate == false)
            {
               ipPerson = SeqManager.getSystemSequence(dbAction);
               person.setIpPerson(ipPerson);
            }
            else
            {
            	ipPerson = person.getIpPerson();
            }

            IpClassBean icb = new IpClassBean();

            String password = (String) key;
            log.debug("Encrypting Password..");
            String encodedPassword = com.brinorix.util.Crypto.oneWayHash64(password.toUpperCase()); // one-way hash of the password
            
            icb.setEmailLeft(emailleft);
            icb.setEmailRight(emailright);
            
            if(reinstate == false)
            {
               log.debug("Checking to see whether user already exists..");
   
               icb = icm.selectIpClass(dbAction,icb,true);
               
               if(icb != null)
               {
                  errors = new ApplicationErrors();
                  errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, new com.brinorix.util.ApplicationError("errors.admin.employee.exists"));
                  
                  log.warn("User already exists..");

                  return null;
               }
               pm.insertPerson(dbAction, person);
            }
            
            icb = new IpClassBean();
           
            //Insert Password and Username into IpClass
            icb.setPassword(encodedPassword);
            icb.setEmailLeft(emailleft);
            icb.setEmailRight(emailright);
            icb.setIpId(ipPerson);
            
            icb.setStartDate(today);
            icb.setEndDate(Const.HIGH_DATE);
   
            icb.setPasswordExpired(Boolean.TRUE);
            
            if(reinstate == true)
            {
               icb.setAccessAttempts(currentAccessAttempts);
            }
            
            log.debug("Inserting IPClass and Person record...");
           
            //Insert these records into the db.
            icm.insertIpClass(dbAction,icb);
   
            IpRltshpManager rm = new IpRltshpManager();
            IpRltshpBean rb = null;
            
            log.debug("Creating the Rltshps....");
            
            i4DateTime i4Dt = new i4DateTime("GMT");
   
            //Create Person Relationship
            rb = new IpRltshpBean();
                       
            rb.setIpParent(orgId);
            rb.setIpChild(ipPerson);
            rb.setStartDate(i4Dt.getCurrentSQLDate());
            rb.setEndDate(Const.HIGH_DATE);
            rb.setRltshpTypeCode("STAFFMEMBER");
            rb.setPrivacyLevelCode("4");
            rb.setInternalReferenceId(null);
            
            rm.insertIpRltshp(dbAction,rb);
   
            if(found == true)
            {
               log.debug("Creating the Access Role entry");
               smrb = new StaffMemberRoleBean();
               smrb.setIpAccessOrg(orgId);
               smrb.setIpEmployer(orgId);
               smrb.setIpEmployee(ipPerson);
               
               smrb.setRoleCode(orb.getRoleCode());
               smrb.setStartDate(i4Dt.getCurrentSQLDate());
               smrb.setEndDate(Const.HIGH_DATE);
               
               smrm.insertStaffMemberRole(dbAction,smrb);
            }
            else
            {
               log.warn("No Default Role found!!");
            }
            
            
            PersonSearchBean psb = new PersonSearchBean();
            psb.setEmailAddress(emailleft+"@"+emailright);
            psb.setIpPerson(ipPerson);
            psb.setUsername(emailleft+"@"+emailright);

            psb.setFirstName(person.getFirstName());
            psb.setLastName(person.getLastName());
            psb.setFullName(person.getFormattedFullName());
            
            MIAdminProcess.refreshSourceFilters(dbAction, psb); 
            
            return ipPerson;
         }
         catch(Exception e)
         {
               errors = new ApplicationErrors();
               errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, 
                     new com.brinorix.util.ApplicationError("error.process"));
               errors.add(org.apache.struts.action.ActionErrors.GLOBAL_MESSAGE, 
                     new com.brinorix.util.ApplicationError("error.help"));

               log.error("Error raised" + e);
               e.printStackTrace();
         }
         return null;
      }
      
   private OrgRoleBean findRole(DBAction dbAction,Integer OrgId, String role) throws Exception
   {
      OrgRoleManager orm = new OrgRoleManager();
      OrgRoleBean orb =  new OrgRoleBean();
      
      if(roleCache == null)
      {
      	roleCache = orm.selectOrgRoles(dbAction,OrgId);
      }
      
      if(role != null)
      {
      	log.debug("Searching for role matching:" + role);
        for(int i = 0; i<roleCache.size();i++){
        	orb = roleCache.get(i);
            if (role.equalsIgnoreCase(orb.getRoleCode()) ||
                  role.equalsIgnoreCase(orb.getShortDescription()))
               return orb;
         }
      }
            
      return null;
   }
   
   private OrgRoleBean findDefaultRole(DBAction dbAction,Integer OrgId) throws Exception
   {
      if(defaultRole != null){ return defaultRole;}

      OrgRoleManager orm = new OrgRoleManager();
      OrgRoleBean orb =  new OrgRoleBean();
      
      if(roleCache == null)
      {
      	roleCache = orm.selectOrgRoles(dbAction,OrgId);
      }
      
      for(int i = 0; i<roleCache.size();i++){
    	  orb = roleCache.get(i);
    	  if(orb.getDefaultFlag())
    	  {
    		  defaultRole = orb;
    		  break;
        }
       }
                  
      return defaultRole;
   }
   
   private PersonBean findYFPersonBySurnameAndDN(LDAPProviderEntry result,DBAction dbAction) throws Exception 
   {
	      PersonManager pm = new PersonManager();
	      PersonBean pb=new PersonBean();
	      pb.setPrivateURL(result.getDN());
	      LDAPProviderAttribute sn = result.getAttribute("sn");
	      if(sn == null)
	      {
	          log.error("LDAP Surname is null!, configuration error. Please make sure LDAPLASTNAMEATTRIBUTE is set correctly");
	          throw new Exception("LDAP Attribute (Last Name) incorrectly set in configuration.");  
	      }
	      pb.setLastName(sn.getStringValue());
	      List<PersonBean> persons = pm.findPerson(dbAction,pb);
	      if(persons!=null&&persons.size()>0)
	         return persons.get(0);
	      else
	         return null;
	   }
   
   public static void flattenLDAPGroupsForClientOrg(DBAction dbAction, Integer orgId) throws Exception
   {
		GroupFlatten gf = (GroupFlatten)BOFinder.getInstance().find(GroupFlatten.class.getName());
	   	Set<Integer> groups = MIAdminProcess.getGroupsWithLDAPMembers(dbAction);
	   	for (Integer groupId : groups) 
		{
		    gf.flatten(dbAction,groupId,orgId,true);
		}
   }
}
