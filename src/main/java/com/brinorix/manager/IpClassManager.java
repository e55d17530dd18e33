package com.brinorix.manager;

import com.brinorix.data.IpClassBean;
import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/** Logons in the IpClass table; a user id is EmailLeft, and '@' and EmailRight when it has one. */
public class IpClassManager {
    public static final String CURRENT = "StartDate <= CURRENT_DATE AND EndDate >= CURRENT_DATE";
    private static final String[] COLUMNS = { "IpId", "EmailLeft", "EmailRight", "Password", "StartDate", "EndDate",
            "AccessAttempts", "PasswordExpired", "CRC" };

    /**
     * @param current true for a logon that has started and not ended, false for any
     * @return the logon of the example's user id, the latest ending first; null when there is none
     */
    public IpClassBean selectIpClass(DBAction db, IpClassBean example, boolean current) throws Exception {
        ArrayList<Object> params = new ArrayList<Object>();
        String sql = "SELECT * FROM IpClass WHERE " + userIdCondition(example, params)
                + (current ? " AND " + CURRENT : "") + " ORDER BY EndDate DESC";
        return db.selectFirst(IpClassBean.class, sql, params.toArray());
    }

    /** @return the person's logons, only the current ones when current is true */
    public ArrayList<IpClassBean> selectIpClasss(DBAction db, Integer ipId, boolean current) throws Exception {
        return db.select(IpClassBean.class, "SELECT * FROM IpClass WHERE IpId = ?" + (current ? " AND " + CURRENT : "")
                + " ORDER BY StartDate", ipId);
    }

    /** @return the current logons that match the example's person and user id, where set */
    public ArrayList<IpClassBean> selectCurrentIpClasss(DBAction db, IpClassBean example) throws Exception {
        return db.selectLike(example, "IpClass", CURRENT + " ORDER BY StartDate", "IpId", "EmailLeft", "EmailRight");
    }

    public void insertIpClass(DBAction db, IpClassBean bean) throws Exception {
        db.insert("IpClass", bean, COLUMNS);
        bean.resetEBChangeStat();
    }

    /** Updates the logon of the bean's person, user id and start date. */
    public void updateIpClass(DBAction db, IpClassBean bean) throws Exception {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(bean.getPassword());
        params.add(bean.getEndDate());
        params.add(bean.getAccessAttempts());
        params.add(bean.getPasswordExpired());
        params.add(bean.getCRC());
        db.update("UPDATE IpClass SET Password = ?, EndDate = ?, AccessAttempts = ?, PasswordExpired = ?, CRC = ? WHERE "
                + keyCondition(bean, params), params.toArray());
        bean.resetEBChangeStat();
    }

    /** Writes the bean's password and CRC to its logon. */
    public void updateIpClassPassword(DBAction db, IpClassBean bean) throws Exception {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(bean.getPassword());
        params.add(bean.getCRC());
        db.update("UPDATE IpClass SET Password = ?, CRC = ? WHERE " + keyCondition(bean, params), params.toArray());
    }

    /** Gives the bean's logon the user id and CRC of moved. */
    public void updateIpClassUserId(DBAction db, IpClassBean bean, IpClassBean moved) throws Exception {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(moved.getEmailLeft());
        params.add(moved.getEmailRight());
        params.add(moved.getCRC());
        db.update("UPDATE IpClass SET EmailLeft = ?, EmailRight = ?, CRC = ? WHERE " + keyCondition(bean, params),
                params.toArray());
    }

    /** Sets the failed attempts on every logon of the person. */
    public void updateIpClassAccessAttempts(DBAction db, Integer ipId, Integer attempts) throws Exception {
        db.update("UPDATE IpClass SET AccessAttempts = ? WHERE IpId = ?", attempts, ipId);
    }

    /** Marks every logon of the person's password expired, or not. */
    public void updateIpClassPasswordExpired(DBAction db, Integer ipId, boolean expired) throws Exception {
        db.update("UPDATE IpClass SET PasswordExpired = ? WHERE IpId = ?", expired, ipId);
    }

    /**
     * @param ipOrg the organisation of the users' STAFFMEMBER relationship, null for all
     * @return the current logons of LDAP persons by organisation, each keyed inside by the
     *         lower-cased directory name kept in Person.PrivateURL
     */
    public HashMap<Integer, HashMap<String, IpClassBean>> selectCurrentLDAPIpClasses(DBAction db, Integer ipOrg)
            throws Exception {
        HashMap<Integer, HashMap<String, IpClassBean>> users = new HashMap<Integer, HashMap<String, IpClassBean>>();
        String sql = "SELECT r.IpParent, p.PrivateURL, c.IpId, c.EmailLeft, c.EmailRight FROM IpClass c"
                + " JOIN Person p ON p.IpPerson = c.IpId"
                + " JOIN IpRltshp r ON r.IpChild = c.IpId AND r.RltshpTypeCode = 'STAFFMEMBER'"
                + " AND r.StartDate <= CURRENT_DATE AND r.EndDate >= CURRENT_DATE"
                + " WHERE p.PrivateKeyId = 'LDAP' AND p.PrivateURL IS NOT NULL"
                + " AND c.StartDate <= CURRENT_DATE AND c.EndDate >= CURRENT_DATE"
                + (ipOrg == null ? "" : " AND r.IpParent = ?");
        try (PreparedStatement ps = db.prepareStatement(sql, ipOrg == null ? new Object[0] : new Object[] { ipOrg });
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                IpClassBean icb = new IpClassBean();
                icb.setIpId(rs.getInt(3));
                icb.setEmailLeft(rs.getString(4));
                icb.setEmailRight(rs.getString(5));
                icb.resetEBChangeStat();
                users.computeIfAbsent(rs.getInt(1), k -> new HashMap<String, IpClassBean>())
                        .put(rs.getString(2).toLowerCase(), icb);
            }
        }
        return users;
    }

    private static String userIdCondition(IpClassBean bean, ArrayList<Object> params) {
        params.add(bean.getEmailLeft());
        if (bean.getEmailRight() == null) {
            return "LOWER(EmailLeft) = LOWER(?) AND EmailRight IS NULL";
        }
        params.add(bean.getEmailRight());
        return "LOWER(EmailLeft) = LOWER(?) AND LOWER(EmailRight) = LOWER(?)";
    }

    private static String keyCondition(IpClassBean bean, ArrayList<Object> params) {
        params.add(bean.getIpId());
        String condition = "IpId = ? AND " + userIdCondition(bean, params);
        params.add(bean.getStartDate());
        return condition + " AND StartDate = ?";
    }
}
