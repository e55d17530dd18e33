/*
 * Reads access groups, either through a filtered search built from an example bean or by looking
 * up one group by its id.
 */
package com.brinorix.ip.manager;

import com.brinorix.ip.data.AccessGroupBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;

/** Access groups, in the AccessGroup table. */
public class AccessGroupManager {

    /** @return the groups that match each filter that is set, by id */
    public ArrayList<AccessGroupBean> selectAccessGroups(DBAction db, Integer ipOrg, Integer accessGroupId,
            String shortDescription, String statusCode) throws Exception {
        // The arguments are set on an example bean so that selectLike can take the column values
        // from it; the four column names passed below match these four setters.
        AccessGroupBean example = new AccessGroupBean();
        example.setIpOrg(ipOrg);
        example.setAccessGroupId(accessGroupId);
        example.setShortDescription(shortDescription);
        example.setStatusCode(statusCode);
        // Other callers pass a date condition here; '1 = 1' is always true, so only the filters
        // and the ORDER BY apply.
        return db.selectLike(example, "AccessGroup", "1 = 1 ORDER BY AccessGroupId", "IpOrg", "AccessGroupId",
                "ShortDescription", "StatusCode");
    }

    public AccessGroupBean selectAccessGroup(DBAction db, Integer accessGroupId) throws Exception {
        // selectFirst returns a single bean for the id.
        return db.selectFirst(AccessGroupBean.class, "SELECT * FROM AccessGroup WHERE AccessGroupId = ?", accessGroupId);
    }
}
