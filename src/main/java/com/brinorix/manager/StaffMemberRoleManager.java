package com.brinorix.manager;

import com.brinorix.data.StaffMemberRoleBean;
import com.brinorix.util.DBAction;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;

/** The roles of employees, in the StaffMemberRole table. */
public class StaffMemberRoleManager {
    private static final String[] COLUMNS = { "IpAccessOrg", "IpEmployer", "IpEmployee", "RoleCode", "StartDate", "EndDate" };

    /** @return the employee's roles at the employer, for the access organisation, on the date */
    public ArrayList<StaffMemberRoleBean> selectStaffMemberRoles(DBAction db, Integer ipAccessOrg, Integer ipEmployee,
            Date date, Integer ipEmployer) throws Exception {
        return db.select(StaffMemberRoleBean.class, "SELECT * FROM StaffMemberRole WHERE IpAccessOrg = ? AND IpEmployee = ?"
                + " AND IpEmployer = ? AND StartDate <= ? AND EndDate >= ? ORDER BY StartDate DESC", ipAccessOrg,
                ipEmployee, ipEmployer, date, date);
    }

    /** @return the current staff of the role at the employer, for the access organisation */
    public ArrayList<StaffMemberRoleBean> selectCurrentStaffMemberRoles(DBAction db, Integer ipAccessOrg, String roleCode,
            Integer ipEmployer) throws Exception {
        return db.select(StaffMemberRoleBean.class, "SELECT * FROM StaffMemberRole WHERE IpAccessOrg = ? AND RoleCode = ?"
                + " AND IpEmployer = ? AND " + IpClassManager.CURRENT, ipAccessOrg, roleCode, ipEmployer);
    }

    public void insertStaffMemberRole(DBAction db, StaffMemberRoleBean bean) throws Exception {
        db.insert("StaffMemberRole", bean, COLUMNS);
        bean.resetEBChangeStat();
    }

    /** Ends the role yesterday, so that it is no longer current today. */
    public void endDateStaffMemberRole(DBAction db, StaffMemberRoleBean bean) throws Exception {
        Date yesterday = Date.valueOf(LocalDate.now().minusDays(1));
        db.update("UPDATE StaffMemberRole SET EndDate = ? WHERE IpAccessOrg = ? AND IpEmployer = ? AND IpEmployee = ?"
                + " AND RoleCode = ? AND StartDate = ?", yesterday, bean.getIpAccessOrg(), bean.getIpEmployer(),
                bean.getIpEmployee(), bean.getRoleCode(), bean.getStartDate());
        bean.setEndDate(yesterday);
        bean.resetEBChangeStat();
    }
}
