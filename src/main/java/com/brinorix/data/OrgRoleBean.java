/*
 * Holds one role of an organisation: the IpOrg, a role code, a short description and a default
 * flag. Setters mark the bean changed only when the new value differs.
 */
package com.brinorix.data;

/** A role of an organisation, in the OrgRole table. */
public class OrgRoleBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpOrg;
    private String iRoleCode;
    private String iShortDescription;
    /**
     * As a Boolean, this can be null as well as true or false.
     */
    private Boolean iDefaultFlag;

    public Integer getIpOrg() {
        return iIpOrg;
    }

    public void setIpOrg(Integer value) {
        iIpOrg = change(iIpOrg, value);
    }

    public String getRoleCode() {
        return iRoleCode;
    }

    public void setRoleCode(String value) {
        iRoleCode = change(iRoleCode, value);
    }

    public String getShortDescription() {
        return iShortDescription;
    }

    public void setShortDescription(String value) {
        iShortDescription = change(iShortDescription, value);
    }

    public Boolean getDefaultFlag() {
        return iDefaultFlag;
    }

    public void setDefaultFlag(Boolean value) {
        iDefaultFlag = change(iDefaultFlag, value);
    }
}
