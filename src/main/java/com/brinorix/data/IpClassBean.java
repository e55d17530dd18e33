/*
 * Holds one logon row: the IpId it belongs to, two e-mail parts (EmailLeft and EmailRight), the
 * password, a start and an end date, an access attempt count, a password-expired flag and a CRC
 * value. Setters mark the bean changed only on a differing value.
 */
package com.brinorix.data;

import java.sql.Date;

/** A logon: one user id of a person, in the IpClass table. */
public class IpClassBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpId;
    private String iEmailLeft;
    private String iEmailRight;
    private String iPassword;
    private Date iStartDate;
    private Date iEndDate;
    /**
     * Held as an Integer, so a row without a value gives null rather than 0, and unboxing it for
     * arithmetic would throw.
     */
    private Integer iAccessAttempts;
    /**
     * As a Boolean, this has three states: true, false and null.
     */
    private Boolean iPasswordExpired;
    private String iCRC;

    public Integer getIpId() {
        return iIpId;
    }

    public void setIpId(Integer value) {
        iIpId = change(iIpId, value);
    }

    public String getEmailLeft() {
        return iEmailLeft;
    }

    public void setEmailLeft(String value) {
        iEmailLeft = change(iEmailLeft, value);
    }

    public String getEmailRight() {
        return iEmailRight;
    }

    public void setEmailRight(String value) {
        iEmailRight = change(iEmailRight, value);
    }

    public String getPassword() {
        return iPassword;
    }

    public void setPassword(String value) {
        iPassword = change(iPassword, value);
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

    public Integer getAccessAttempts() {
        return iAccessAttempts;
    }

    public void setAccessAttempts(Integer value) {
        iAccessAttempts = change(iAccessAttempts, value);
    }

    public Boolean getPasswordExpired() {
        return iPasswordExpired;
    }

    public void setPasswordExpired(Boolean value) {
        iPasswordExpired = change(iPasswordExpired, value);
    }

    public String getCRC() {
        return iCRC;
    }

    public void setCRC(String value) {
        iCRC = change(iCRC, value);
    }
}
