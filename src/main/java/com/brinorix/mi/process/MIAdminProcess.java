package com.brinorix.mi.process;

import com.brinorix.data.PersonSearchBean;
import com.brinorix.ip.manager.AccessGroupMembersManager;
import com.brinorix.util.DBAction;
import com.brinorix.util.LicenceControl;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/** Administration of access groups, source filters and the licence. */
public class MIAdminProcess {
    private static final Logger log = Logger.getLogger(MIAdminProcess.class);

    /** @return the access groups with a current ROLE member of the role */
    public static Set<Integer> getGroupsForRole(DBAction db, String roleCode) throws Exception {
        return getGroupsForRoles(db, Collections.singletonList(roleCode));
    }

    /** @return the access groups with a current ROLE member of any of the roles */
    public static Set<Integer> getGroupsForRoles(DBAction db, List<String> roleCodes) throws Exception {
        if (roleCodes.isEmpty()) {
            return new HashSet<Integer>();
        }
        return selectGroups(db, "SubjectTypeCode = 'ROLE' AND SubjectCode IN ("
                + DBAction.marks(roleCodes.size()) + ")", roleCodes.toArray());
    }

    /** @return the access groups with a current LDAP member */
    public static Set<Integer> getGroupsWithLDAPMembers(DBAction db) throws Exception {
        return selectGroups(db, "SubjectTypeCode = 'LDAP'");
    }

    private static Set<Integer> selectGroups(DBAction db, String condition, Object... params) throws Exception {
        Set<Integer> groups = new HashSet<Integer>();
        try (java.sql.PreparedStatement ps = db.prepareStatement("SELECT DISTINCT AccessGroupId FROM AccessGroupMembers WHERE "
                + condition + " AND " + AccessGroupMembersManager.CURRENT, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                groups.add(rs.getInt(1));
            }
        }
        return groups;
    }

    /** Gives the person's id to the source filters that name the person's user name or email address. */
    public static void refreshSourceFilters(DBAction db, PersonSearchBean person) throws Exception {
        db.update("UPDATE SourceFilter SET IpPerson = ? WHERE LOWER(FilterValue) = LOWER(?) OR LOWER(FilterValue) = LOWER(?)",
                person.getIpPerson(), person.getUsername(), person.getEmailAddress());
    }

    /**
     * @param oldRole the user's role before, null for a new named user
     * @return true when the new user or the role change is outside the licence, or the licence
     *         cannot be checked
     */
    public static boolean checkLicence(Integer ipOrg, String newRole, String oldRole) {
        try {
            return LicenceControl.getInstance().checkLicence(newRole, oldRole);
        } catch (Exception e) {
            log.error("Unable to check the licence: " + e);
            return true;
        }
    }
}
