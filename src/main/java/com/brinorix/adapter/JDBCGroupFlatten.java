/*
 * Rebuilds the access_group_flat rows for access groups by turning each group's member rules
 * (organisation, relationship, role, nested group, person, LDAP group) into one set of person ids.
 * The private recursive flatten works on one group at a time. It first recurses into nested groups
 * so that their flat rows are current before it reads them. It then compares the result with the
 * stored rows and writes the cheaper set of changes. The public flatten also walks up to parent
 * groups, and flattenAll covers every open group, roots first. All of them share
 * flattenedChildGroups, which marks the groups done in a run and stops cycles.
 */
package com.brinorix.adapter;

import com.brinorix.data.IpClassBean;
import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.interfaces.GroupFlatten;
import com.brinorix.ip.data.AccessGroupBean;
import com.brinorix.ip.data.AccessGroupFlatBean;
import com.brinorix.ip.data.AccessGroupMembersBean;
import com.brinorix.ip.manager.AccessGroupFlatManager;
import com.brinorix.ip.manager.AccessGroupManager;
import com.brinorix.ip.manager.AccessGroupMembersManager;
import com.brinorix.manager.IpClassManager;
import com.brinorix.manager.IpRltshpManager;
import com.brinorix.manager.StaffMemberRoleManager;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.LDAPUtil;
import com.brinorix.util.SublistIterator;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Utility to flatten the members of access groups.<br/>
 */
public class JDBCGroupFlatten implements GroupFlatten {
	private static final String cvsId = "$Id: JDBCGroupFlatten.java,v 1.19 2014/03/04 05:56:51 devone Exp $";

	static Category log = Logger.getLogger(JDBCGroupFlatten.class.getName());
	/**
	 * Recursion stops when level reaches this value. The top group runs at level 0, so at most ten
	 * levels (0 to 9) are resolved. A group reached at level 10 is left unchanged, and its parent
	 * treats that as a success.
	 */
	private static final int MAXIMUM_CHILD_LEVEL = 10; // Maximum depth of nested groups that will be flattened
	/**
	 * Group ids already flattened, or being flattened, on this instance, each mapped to itself. A
	 * group is added before its members are resolved, so a cycle such as A containing B containing
	 * A ends when B meets A and reads A's stored rows instead of recursing. Entries persist until
	 * clearFlattenedChildGroups is called.
	 */
	private HashMap<Integer, Integer> flattenedChildGroups = null;
	/**
	 * LDAP user data keyed by organisation id. It is loaded on the first LDAP member this instance
	 * meets and reused on later calls, and clearFlattenedChildGroups does not reset it.
	 */
	private HashMap<Integer, HashMap<String, IpClassBean>> users = null;

	
	/**
	 * Useful to clear the list of flattened contents after flattening all.
	 */
	public void clearFlattenedChildGroups() {
		// Replaces the map rather than clearing it, so a map obtained earlier from
		// getFlattenedChildGroups keeps its old entries.
		flattenedChildGroups = new HashMap<Integer, Integer>();
	}

	/**
	 * Gets the resulting HashMap that has been used in flatten and flattenAll.
	 * 
	 * @return Hashmap of child groups that have been flattened.
	 */
	public HashMap<Integer, Integer> getFlattenedChildGroups() {
		// Creates the map lazily and returns the live map; the flatten methods add entries to it
		// directly through this getter.
		if (flattenedChildGroups == null)
			clearFlattenedChildGroups();

		return flattenedChildGroups;
	}

	/**
	 * Method to flatten the people in access group.<br/>
	 * This takes the access group Id and flattens the people in the group into the <b>access_group_flat</b> table.<br/>
	 * The full process is -<br/>
	 * - From <b>access_group_members</b> get all records for given access group Id<br/>
	 * - For each member, Get all the people<br/>
	 * 	 - Where member is a Role, get all Staff with that role<br/>
	 * 	 - Where member is a Relationship, get all people with that relationship<br/>
	 * 	 - Where member is a Organisation, get all people related to that organisation<br/>
	 * 	 - Where member is a Person, get that person<br/>
	 * - Remove people from <b>access_group_flat</b> that are no longer members and insert the new ones<br/>
	 * 
	 * @param dbAction DBAction access.
	 * @param GroupId Access group Id to flatten.
	 * @param IpOrg Organisation.
	 * @param checkParents Whether parent groups of this group are flattened too.
	 * @return null if no errors else populated ApplicationErrors.
	 */
	@Override
	public ApplicationErrors flatten(DBAction dbAction, Integer GroupId, Integer IpOrg, boolean checkParents) {
		ApplicationErrors apperrs = null;
		// Skips the group itself when it was already flattened in this run, but still goes on to
		// its parents when checkParents is set.
		if (!getFlattenedChildGroups().containsKey(GroupId)) {
			apperrs = flatten(dbAction, GroupId, IpOrg, 0);
		}
		if (apperrs == null && checkParents) {
			AccessGroupMembersBean agmb;
			// A connection is opened here only when none was passed in, and the finally block
			// closes only that one.
			boolean dbpassed = (dbAction != null);			
			try {
				if (!dbpassed) dbAction = new DBAction();
				agmb = new AccessGroupMembersBean(); 
				AccessGroupMembersManager agmm = new AccessGroupMembersManager();
				// Matches memberships whose subject is this group as a GROUP member, with no
				// access group id set, to find every group that directly contains it.
				agmb.setSubjectId(GroupId);
				agmb.setSubjectTypeCode("GROUP");
				agmb.setAccessGroupId(null);
				ArrayList<AccessGroupMembersBean> results = agmm.selectCurrentAccessGroupMemberss(dbAction, agmb);
				for (int y=0 ; y < results.size() ; y++) {
					agmb = results.get(y);
					if (!getFlattenedChildGroups().containsKey(agmb.getAccessGroupId())) {
						// Recurses with checkParents true, so the update climbs through
						// grandparents and further ancestors; the marks in flattenedChildGroups
						// stop a cycle of parents from repeating.
						ApplicationErrors parentErrors = flatten(dbAction, agmb.getAccessGroupId(), IpOrg, true);
						if (apperrs == null) apperrs = parentErrors;
					}
				}
			} catch (Exception e) {
				log.error("Error: " + e);
				e.printStackTrace();
				if (apperrs == null) apperrs = new ApplicationErrors();
				apperrs.add("org.apache.struts.action.GLOBAL_MESSAGE",
						new ApplicationError("error.process.load"));
			} finally {
				try{ if (!dbpassed && dbAction != null) dbAction.disconnect(); } catch(Exception Ex) { log.error("Error: " + Ex); }
			
			}
		}
		return apperrs;
	}

	/**
	 * Method to flatten the people in all access groups.<br/>
	 * This takes all access groups, those that have no parents first, and flattens them in to the <b>access_group_flat</b> table.<br/>
	 * The full process is -<br/>
	 * - From <b>access_group_members</b> get all records for given access group Ids<br/>
	 * - For each member, Get all the people<br/>
	 * 	 - Where member is a Role, get all Staff with that role<br/>
	 * 	 - Where member is a Relationship, get all people with that relationship<br/>
	 * 	 - Where member is a Organisation, get all people related to that organisation<br/>
	 * 	 - Where member is a Person, get that person<br/>
	 * - Remove people from <b>access_group_flat</b> that are no longer members and insert the new ones<br/>
	 * 
	 * @param dbAction DBAction access.
	 * @param IpOrg Organisation. Used if not null to identify which organisation to flatten.
	 * @return null if no errors else populated ApplicationErrors.
	 */
	@Override
	public ApplicationErrors flattenAll(DBAction dbAction, Integer IpOrg) {
		ApplicationErrors apperrs = null;
		boolean dbpassed = (dbAction != null);

		// Starts a fresh run so that no group is skipped because of an earlier call on this
		// instance.
		clearFlattenedChildGroups();
		
		try {
			if (!dbpassed) dbAction = new DBAction();

			AccessGroupManager agm = new AccessGroupManager();
			AccessGroupMembersManager agmm = new AccessGroupMembersManager();
			
			// Selects the groups of the given organisation with status OPEN; IpOrg is passed
			// through as is, including null.
			ArrayList<AccessGroupBean> al = agm.selectAccessGroups(dbAction,IpOrg,null,null,"OPEN");
			log.debug("====================== Flattening " + al.size() + " Groups");
			boolean flatten = false;
			
			// Make sure to flatten all groups that have no parents first to reduce 
			// future unwanted recursive flattening, then do the rest
			for (int i=0; i<al.size(); i++) {
				flatten = false;
				AccessGroupBean agb = al.get(i);

				AccessGroupMembersBean agmb = new AccessGroupMembersBean(); 
				agmb.setSubjectId(agb.getAccessGroupId());
				agmb.setSubjectTypeCode("GROUP");
				agmb.setAccessGroupId(null);
				// The same parent lookup as in the public flatten: an empty result means no group
				// contains this one.
				ArrayList<AccessGroupMembersBean> results = agmm.selectCurrentAccessGroupMemberss(dbAction, agmb);
				
				log.debug("====================== Testing Parent for Flattening " + agb.getShortDescription());
				if (results.size() == 0) flatten = true;
				
				if (flatten) {
					log.debug("====================== No Parents, so Flattening " + agb.getShortDescription());
					// Uses the group's own organisation rather than IpOrg. The method returns at
					// the first error, and the finally block still disconnects a connection opened
					// here.
					apperrs = flatten(dbAction, agb.getAccessGroupId(), agb.getIpOrg(), 0);
					if (apperrs != null) return apperrs;
				}
			}

			// Now flatten the groups that have parents if not already flattened
			for (int i=0; i<al.size(); i++) {
				AccessGroupBean agb = al.get(i);
				// Any group still unmarked has parents but was not reached from a root. For
				// example, if A and B contain each other, neither passes the first loop.
				// Flattening A here also flattens B through recursion, so B is then skipped.
				if (!this.getFlattenedChildGroups().containsKey(agb.getAccessGroupId())) {
					log.debug("====================== Flattening " + agb.getShortDescription() + ", Must be part of circular reference");
					apperrs = flatten(dbAction, agb.getAccessGroupId(), agb.getIpOrg(), 0);
					if (apperrs != null) return apperrs;
				}
			}
			// Each group flatten already commits on the same dbAction; this final commit runs only
			// when both loops finish.
			dbAction.commit();
		} catch (Exception e) {
			log.error("Error: " + e);
			e.printStackTrace();
			apperrs = new ApplicationErrors();
			apperrs.add("org.apache.struts.action.GLOBAL_MESSAGE",
					new ApplicationError("error.process.save"));
		} finally {
			try{ if (!dbpassed && dbAction != null) dbAction.disconnect(); } catch(Exception Ex) { log.error(Ex); }
		}
		return apperrs;
	}

	/**
	 * Method to flatten the people in all access groups.<br/>
	 * This takes all access groups, those that have no parents first, and flattens them in to the <b>access_group_flat</b> table.<br/>
	 * The full process is -<br/>
	 * - From <b>access_group_members</b> get all records for given access group Ids<br/>
	 * - For each member, Get all the people<br/>
	 * 	 - Where member is a Role, get all Staff with that role<br/>
	 * 	 - Where member is a Relationship, get all people with that relationship<br/>
	 * 	 - Where member is a Organisation, get all people related to that organisation<br/>
	 * 	 - Where member is a Person, get that person<br/>
	 * - Remove people from <b>access_group_flat</b> that are no longer members and insert the new ones<br/>
	 * 
	 * @param dbAction DBAction access.
	 * @return null if no errors else populated ApplicationErrors.
	 */
	@Override
	public ApplicationErrors flattenAll(DBAction dbAction) {
		// Passes null as the organisation filter to selectAccessGroups.
		return flattenAll(dbAction, null);
	}

	/**
	 * Method to flatten the people in access group.<br/>
	 * This takes the access group Id and flattens the people in the group into the <b>access_group_flat</b> table.<br/>
	 * The full process is -<br/>
	 * - From <b>access_group_members</b> get all records for given access group Id<br/>
	 * - For each member, Get all the people<br/>
	 * 	 - Where member is a Role, get all Staff with that role<br/>
	 * 	 - Where member is a Relationship, get all people with that relationship<br/>
	 * 	 - Where member is a Organisation, get all people related to that organisation<br/>
	 * 	 - Where member is a Person, get that person<br/>
	 * - Remove people from <b>access_group_flat</b> that are no longer members and insert the new ones<br/>
	 * 
	 * @param dbAction DBAction access.
	 * @param GroupId Access group Id to flatten.
	 * @param IpOrg Organisation.
	 * @param level Current depth of nested group flattening.
	 * @return null if no errors else populated ApplicationErrors.
	 */
	private ApplicationErrors flatten(DBAction dbAction, Integer GroupId, Integer IpOrg, int level) {
		// Returns before the group is marked or any connection is opened, so the group's stored
		// rows stay as they were.
		if (level == MAXIMUM_CHILD_LEVEL) {
			log.warn("Maximum flattening depth met. Will not iterate to a depth of "+MAXIMUM_CHILD_LEVEL+" for group flattening. Group may not be completely flattened..");
			return null;
		}
		boolean dbpassed = (dbAction != null);
		ApplicationErrors apperrs = new ApplicationErrors();
		// Members whose end date is before this date are ignored; a null end date means the member
		// is current.
		Date today = new Date(System.currentTimeMillis());
		log.debug("Entering flattenGroup()");

		// Prepare database interface objects
		AccessGroupMembersManager agmm = new AccessGroupMembersManager();
		AccessGroupFlatManager agfm = new AccessGroupFlatManager();
		AccessGroupManager agm = new AccessGroupManager();
		IpRltshpManager irm = new IpRltshpManager();
		IpClassManager ipm = new IpClassManager();
		StaffMemberRoleManager smrm = new StaffMemberRoleManager();
		HashSet<Integer> people = new HashSet<Integer>();
		HashSet<Integer> exclude = new HashSet<Integer>();
		// If an id lands in both exclude and include, exclusion wins when the rows are written.
		HashSet<Integer> include = new HashSet<Integer>();
		ArrayList<Object> resolved = null;
		// Marks the group before reading its members, so nested references back to it do not
		// recurse.
		getFlattenedChildGroups().put(GroupId, GroupId);
		
		// get data out of database and start flattening besed on members
		try {
			if (!dbpassed) dbAction = new DBAction();
			// First get all the members of the access group
			ArrayList<AccessGroupMembersBean> GroupMembers = agmm.selectAccessGroupMemberss(dbAction, GroupId);
			// The group's own organisation, not the IpOrg argument, scopes the organisation,
			// relationship, role and LDAP lookups below.
			AccessGroupBean Group = agm.selectAccessGroup(dbAction, GroupId);
			log.debug("======================  Flattening "+Group.getShortDescription() + "  Level: " + level);

			// Declare the types of locally used objects.
			AccessGroupFlatBean agfb = null;
			StaffMemberRoleBean smrb = null;
			IpRltshpBean irb = null;
			Integer id = null;

			exclude.clear();
			include.clear();
			people.clear();
			
			for (AccessGroupMembersBean agmb : GroupMembers) {
				resolved = new ArrayList<Object>();
				if (agmb.getEndDate()!=null && agmb.getEndDate().before(today)) continue;
				if (agmb.getSubjectTypeCode().equals("ORGANISATION")) {
					// If the member is an organisation, we need to get everyone related to that organisation
					irb = new IpRltshpBean();
					irb.setIpParent(Group.getIpOrg());
					// Takes every current relationship whose parent is the group's organisation,
					// of any type; the child of each relationship becomes a member.
					resolved.addAll(irm.selectCurrentIpRltshps(dbAction, irb, true));
				}
				else if (agmb.getSubjectTypeCode().equals("RELATIONSHIP")) {
					// If the member is a relationship, we need to get everyone in that relationship
					irb = new IpRltshpBean();
					irb.setIpParent(Group.getIpOrg());
					// The same lookup, narrowed to the relationship type named by the member's
					// subject code.
					irb.setRltshpTypeCode(agmb.getSubjectCode() );
					resolved.addAll(irm.selectCurrentIpRltshps(dbAction, irb, true));
				}
				else if (agmb.getSubjectTypeCode().equals("ROLE")) {
					// If the member is a role, we need to get all current staff of that role
					resolved.addAll(smrm.selectCurrentStaffMemberRoles(dbAction,Const.UNO,agmb.getSubjectCode(), Group.getIpOrg()));
				}
				else if (agmb.getSubjectTypeCode().equals("GROUP")) {
					// If the member is a group, we need to get all the current members of that group
					if (!getFlattenedChildGroups().containsKey(agmb.getSubjectId())) {
						// The child is flattened first, one level deeper, so the rows read below
						// are up to date. The first error ends this group without writing
						// anything.
						apperrs = flatten(dbAction, agmb.getSubjectId(), IpOrg, level + 1);
						if (apperrs != null) return apperrs;
					}
					else
						log.debug("======================  Group Already Flattened "+agmb.getSubjectId());
					// Marks the child even when the depth limit stopped it, so flattenAll's second
					// loop does not flatten it again.
					getFlattenedChildGroups().put(agmb.getSubjectId(), agmb.getSubjectId());
					
					// The nested group's members come from its flat rows. These may still be the
					// older stored rows when the child was skipped as already flattened or past
					// the depth limit.
					resolved.addAll(agfm.selectAccessGroupPeople(dbAction, agmb.getSubjectId()));
				}
				else if (agmb.getSubjectTypeCode().equals("PERSON")) {
					// If the member is an individual person, we can get that person directly
					resolved.add(agmb.getSubjectId());
				} else if (agmb.getSubjectTypeCode().equals("LDAP")) {
					// If the member is a LDAP group, we need to use LDAP to resolve the links.

					
					String LDAPdn = agmb.getSubjectCode();
					// Uses the internal reference id as the distinguished name when the subject
					// code is null.
					if (LDAPdn == null) LDAPdn = agmb.getInternalReferenceId();

					if (users == null) {
						users = ipm.selectCurrentLDAPIpClasses(dbAction, null);
					}
					
					// Passes the cached users for the group's organisation; an organisation with
					// no entry in the cache gets null.
					ArrayList<Integer> al = LDAPUtil.ListGroupMembers(dbAction, Const.UNO, LDAPdn, users.get(Group.getIpOrg()));
					log.debug("LDAP Group Members: " + al.size());
					
					resolved.addAll(al);
				}
				// The lookups return mixed types, so each element becomes a person id: an Integer
				// as it is, a role's employee, a relationship's child, or a flat row's person.
				id = null;
				for (Object record : resolved) {
					if (record instanceof Integer) {
						id = (Integer)record;
					} else if (record instanceof StaffMemberRoleBean) {
						smrb = (StaffMemberRoleBean)record;
						id = smrb.getIpEmployee();
					} else if (record instanceof IpRltshpBean) {
						irb = (IpRltshpBean)record;
						id = irb.getIpChild();
					} else if (record instanceof AccessGroupFlatBean) {
						agfb = (AccessGroupFlatBean)record;
						id = agfb.getIpPerson();
					}
					log.debug("=========== Group " + Group.getShortDescription() + " Group Member: " + id);
					// Every id from an excluded member, whatever its type, goes to exclude; all
					// others go to include.
					if (agmb.getExcludeFlag()) { 
						exclude.add(id);
					} else {
						if (agmb.getSubjectTypeCode().equals("PERSON")) {
							include.add(id);
						} else {
							include.add(id);
						}
					}
				}
			}
			
			
			
			id = null;
			ArrayList<AccessGroupFlatBean> currentUsers = agfm.selectAccessGroupPeople(dbAction, GroupId);
			HashSet<Integer> existingPeople = new HashSet<Integer>();
			// The delete list is the exclude set itself, so excluded ids are sent for deletion
			// even when they are not stored yet.
			HashSet<Integer> deleteList = exclude;
			HashSet<Integer> insertList = new HashSet<Integer>();
			
			// Populate existing people and determine actions
			for (AccessGroupFlatBean flat : currentUsers) {
				existingPeople.add(flat.getIpPerson());
				// A stored person is removed when excluded, or when no member rule still produces
				// them.
				if (exclude.contains(flat.getIpPerson()) || !include.contains(flat.getIpPerson())) {
					deleteList.add(flat.getIpPerson());
				}
			}
			
			// Run through current search and find people we need to add that are not already being flattened, inverse operation to above
			for (Integer ipid : include) {
				// Only ids not yet stored are candidates for insertion.
				if (!existingPeople.contains(ipid)) insertList.add(ipid);
			}
			
			// Now we are going to decide if its easier to do a bulk delete for only the records we need to delete, or a delete all and bulk insert everything
			// And decide what operation to run succesively based on that
			// Compute the number of sql operations for each method.
			int bulkDeleteSize = 50;
			// Estimates statement counts. Updating costs one bulk delete per 50 ids plus one
			// insert per new id; deleting everything costs the surviving ids re-inserted plus the
			// new ones. With 100 stored, all 100 deleted and 5 new, update costs 100/50 + 5 = 7
			// and delete-all costs 0 + 5 = 5, so delete-all wins. With 100 stored, 60 deleted and
			// 10 new, update costs 1 + 10 = 11 against 50.
			int updateOnlyOperations = deleteList.size() / bulkDeleteSize + insertList.size();
			int deleteAllOperations = existingPeople.size() - deleteList.size() + insertList.size();
			// In the update branch, deleted ids are removed from the insert list, so a person both
			// included and excluded is never written.
			if (deleteAllOperations < updateOnlyOperations) {
				// If it takes less sql operations to delete all and reinsert everything we need to in bulk, well do a delete all
				existingPeople.addAll(insertList);
				existingPeople.removeAll(deleteList);
				insertList = existingPeople;
				deleteList.clear();
				agfm.deleteAccessGroupFlat(dbAction, GroupId);
			} else {
				// If its less sql operations to only nuke what needs to go and add whats missing, well do a update operation
				insertList.removeAll(deleteList);
			}
			
			// Write results to database
			if (deleteList.size() > 0) {
				// Each chunk that SublistIterator returns, sized by bulkDeleteSize, goes to one
				// bulk delete call, matching the cost estimate above.
				SublistIterator<Integer> sli = new SublistIterator<>(deleteList, bulkDeleteSize);
				while (sli.hasNext()) agfm.deleteAccessGroupFlatBulk(dbAction, GroupId, sli.next());
			}
			Iterator<Integer> k = insertList.iterator();
			ArrayList<AccessGroupFlatBean> agarray = new ArrayList<AccessGroupFlatBean>();
			
			while (k.hasNext()) {
				// Builds one row per id for a single batch insert, which is called even when the
				// list is empty.
				id = k.next();
				agfb = new AccessGroupFlatBean();
				agfb.setAccessGroupId(GroupId);
				agfb.setIpPerson(id);
				agarray.add(agfb);
			}
			// Insert the new people into access group flat
			agfm.insertAccessGroupFlatsPS(dbAction, agarray);
			
			// Commit changes.
			dbAction.commit();
			log.debug("======================  Done Flattening "+Group.getShortDescription() + "  Level: " + level);
		} catch(Exception e) {
			// Any failure returns a load error for this group; groups already flattened and
			// committed earlier in the run keep their changes.
			log.error("Error: " + e);
			e.printStackTrace();
			if (apperrs == null) apperrs = new ApplicationErrors();
			apperrs.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError("error.process.load"));
			return apperrs;
		} finally {
			// Only a connection opened by this call is closed; a passed-in dbAction stays open for
			// the caller.
			try{ if (!dbpassed) dbAction.disconnect(); } catch(Exception Ex) { log.error("Error: " + Ex); }
		}
		log.debug("flattenGroup() completed successfully");
		// Null means success to every caller, the same as the depth-limit return.
		return null;
	}
}
