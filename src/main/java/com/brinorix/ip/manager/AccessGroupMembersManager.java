package com.brinorix.ip.manager;

import com.brinorix.ip.data.AccessGroupMembersBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;

/** The member rules of access groups, in the AccessGroupMembers table. */
public class AccessGroupMembersManager {
    /** A member without a start or an end date is current. */
    public static final String CURRENT = "(StartDate IS NULL OR StartDate <= CURRENT_DATE)"
            + " AND (EndDate IS NULL OR EndDate >= CURRENT_DATE)";

    public ArrayList<AccessGroupMembersBean> selectAccessGroupMemberss(DBAction db, Integer accessGroupId) throws Exception {
        return db.select(AccessGroupMembersBean.class, "SELECT * FROM AccessGroupMembers WHERE AccessGroupId = ?"
                + " ORDER BY SubjectTypeCode, SubjectId", accessGroupId);
    }

    /** @return the current members that match the example's group, subject type and subject, where set */
    public ArrayList<AccessGroupMembersBean> selectCurrentAccessGroupMemberss(DBAction db, AccessGroupMembersBean example)
            throws Exception {
        return db.selectLike(example, "AccessGroupMembers", CURRENT + " ORDER BY AccessGroupId", "AccessGroupId",
                "SubjectTypeCode", "SubjectId", "SubjectCode");
    }
}
