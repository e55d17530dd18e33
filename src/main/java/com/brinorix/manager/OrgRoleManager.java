/*
 * Reads every OrgRole row of one organisation, matched on IpOrg through the caller's DBAction, and
 * returns them as OrgRoleBean objects ordered by RoleCode.
 */
package com.brinorix.manager;

import com.brinorix.data.OrgRoleBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;

/** Roles of organisations, in the OrgRole table. */
public class OrgRoleManager {

    public ArrayList<OrgRoleBean> selectOrgRoles(DBAction db, Integer ipOrg) throws Exception {
        return db.select(OrgRoleBean.class, "SELECT * FROM OrgRole WHERE IpOrg = ? ORDER BY RoleCode", ipOrg);
    }
}
