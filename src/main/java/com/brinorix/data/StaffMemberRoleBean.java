/*
 * Holds one StaffMemberRole row: the organisation that gives access, the employer, the employee, a
 * role code and a date range. Each setter passes the current and the new value to the inherited
 * change and stores what it returns, so every write goes through EntityBean.
 */
package com.brinorix.data;

import java.sql.Date;

/** The role of an employee at an organisation, in the StaffMemberRole table. */
public class StaffMemberRoleBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpAccessOrg;
    private Integer iIpEmployer;
    private Integer iIpEmployee;
    private String iRoleCode;
    private Date iStartDate;
    /**
     * java.sql.Date holds a date without a time of day, so the range is kept in whole days.
     */
    private Date iEndDate;

    public Integer getIpAccessOrg() {
        return iIpAccessOrg;
    }

    public void setIpAccessOrg(Integer value) {
        iIpAccessOrg = change(iIpAccessOrg, value);
    }

    public Integer getIpEmployer() {
        return iIpEmployer;
    }

    public void setIpEmployer(Integer value) {
        iIpEmployer = change(iIpEmployer, value);
    }

    public Integer getIpEmployee() {
        return iIpEmployee;
    }

    public void setIpEmployee(Integer value) {
        iIpEmployee = change(iIpEmployee, value);
    }

    public String getRoleCode() {
        return iRoleCode;
    }

    public void setRoleCode(String value) {
        iRoleCode = change(iRoleCode, value);
    }

    public Date getStartDate() {
        return iStartDate;
    }

    public void setStartDate(Date value) {
        iStartDate = change(iStartDate, value);
    }

    public Date getEndDate() {
        return iEndDate;
    }

    public void setEndDate(Date value) {
        iEndDate = change(iEndDate, value);
    }
}
