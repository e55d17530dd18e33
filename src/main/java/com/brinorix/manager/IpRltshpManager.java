package com.brinorix.manager;

import com.brinorix.data.IpRltshpBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;

/** Relationships in the IpRltshp table. */
public class IpRltshpManager {
    private static final String[] COLUMNS = { "IpParent", "IpChild", "RltshpTypeCode", "StartDate", "EndDate",
            "RltshpLevelCode", "PrivacyLevelCode", "InternalReferenceId", "IpLastModifier", "LastModifiedDate" };

    public void insertIpRltshp(DBAction db, IpRltshpBean bean) throws Exception {
        db.insert("IpRltshp", bean, COLUMNS);
        bean.resetEBChangeStat();
    }

    /** @return the first current relationship that matches the example, null when there is none */
    public IpRltshpBean selectCurrentIpRltshp(DBAction db, IpRltshpBean example) throws Exception {
        ArrayList<IpRltshpBean> al = selectCurrentIpRltshps(db, example, true);
        return al.isEmpty() ? null : al.get(0);
    }

    /**
     * @param current true for relationships that have started and not ended, false for any
     * @return the relationships that match the example's parent, child and type, where set
     */
    public ArrayList<IpRltshpBean> selectCurrentIpRltshps(DBAction db, IpRltshpBean example, boolean current)
            throws Exception {
        return db.selectLike(example, "IpRltshp", (current ? IpClassManager.CURRENT : "1 = 1") + " ORDER BY IpChild",
                "IpParent", "IpChild", "RltshpTypeCode");
    }

    /** Updates the relationship of the bean's parent, child, type and start date. */
    public void updateIpRltshp(DBAction db, IpRltshpBean bean) throws Exception {
        db.update("UPDATE IpRltshp SET EndDate = ?, RltshpLevelCode = ?, PrivacyLevelCode = ?, InternalReferenceId = ?,"
                + " IpLastModifier = ?, LastModifiedDate = ? WHERE IpParent = ? AND IpChild = ? AND RltshpTypeCode = ?"
                + " AND StartDate = ?", bean.getEndDate(), bean.getRltshpLevelCode(), bean.getPrivacyLevelCode(),
                bean.getInternalReferenceId(), bean.getIpLastModifier(), bean.getLastModifiedDate(), bean.getIpParent(),
                bean.getIpChild(), bean.getRltshpTypeCode(), bean.getStartDate());
        bean.resetEBChangeStat();
    }
}
