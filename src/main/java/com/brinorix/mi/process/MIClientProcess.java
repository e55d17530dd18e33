package com.brinorix.mi.process;

import com.brinorix.data.IpRltshpBean;
import com.brinorix.manager.IpRltshpManager;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.LDAPConnection;
import com.brinorix.util.LDAPUtil;
import com.brinorix.util.OrgCache;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Set;

/** The client organisations of users. */
public class MIClientProcess {

    /**
     * Keeps the user's STAFFMEMBER relationships to the organisation's client organisations (the
     * children of its current CLIENTORG relationships) in step with the directory groups that
     * their LDAPGROUP org parameters name.
     *
     * @param createdUser true for a user created just now, who has nothing to end
     * @param membership  when not null, gains each organisation whose group holds the user
     * @return whether any group holds the user
     */
    public static boolean ClientOrgLDAPSynchronisation(DBAction db, LDAPConnection conn, Integer ipOrg, String userDN,
            Integer ipPerson, boolean createdUser, Set<Integer> membership) throws Exception {
        boolean member = false;
        String orgGroup = conn.getConnectionVariables("LDAPGROUP");
        if (orgGroup != null && orgGroup.trim().length() > 0
                && LDAPUtil.LDAPGroupContainsDN(conn, ipOrg, orgGroup.trim(), userDN)) {
            member = true;
            if (membership != null) {
                membership.add(ipOrg);
            }
        }
        IpRltshpManager irm = new IpRltshpManager();
        IpRltshpBean example = new IpRltshpBean();
        example.setIpParent(ipOrg);
        example.setRltshpTypeCode("CLIENTORG");
        for (IpRltshpBean client : irm.selectCurrentIpRltshps(db, example, true)) {
            Integer clientOrg = client.getIpChild();
            String group = OrgCache.getInstance().getOrgParm(clientOrg, "LDAPGROUP");
            if (group == null || group.trim().length() == 0) {
                continue;
            }
            IpRltshpBean staff = irm.selectCurrentIpRltshp(db,
                    new IpRltshpBean(clientOrg, ipPerson, "STAFFMEMBER", null, null, null, null, null, null, null));
            if (LDAPUtil.LDAPGroupContainsDN(conn, clientOrg, group.trim(), userDN)) {
                member = true;
                if (membership != null) {
                    membership.add(clientOrg);
                }
                if (staff == null) {
                    irm.insertIpRltshp(db, new IpRltshpBean(clientOrg, ipPerson, "STAFFMEMBER",
                            Date.valueOf(LocalDate.now()), Const.HIGH_DATE, "LDAP", "4", null, null, null));
                }
            } else if (staff != null && !createdUser) {
                staff.setEndDate(Date.valueOf(LocalDate.now().minusDays(1)));
                irm.updateIpRltshp(db, staff);
            }
        }
        return member;
    }
}
