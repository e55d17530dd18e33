/*
 * Holds one IpContact row: the party id, contact type and code, email address, a preferred flag, a
 * format code and an encode flag. Each setter stores what the inherited change returns for the old
 * and new value. IpContactManager inserts all seven fields and then resets the bean's change
 * state.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/** A contact of a party, in the IpContact table. */
public class IpContactBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpId;
    private String iContactTypeCode;
    private String iContactCode;
    private String iEmailAddress;
    private Boolean iPreferredContact;
    private String iContactFormatCode;
    private Boolean iEncodeContent;

    public Integer getIpId() {
        return iIpId;
    }

    public void setIpId(Integer value) {
        iIpId = change(iIpId, value);
    }

    public String getContactTypeCode() {
        return iContactTypeCode;
    }

    public void setContactTypeCode(String value) {
        iContactTypeCode = change(iContactTypeCode, value);
    }

    public String getContactCode() {
        return iContactCode;
    }

    public void setContactCode(String value) {
        iContactCode = change(iContactCode, value);
    }

    public String getEmailAddress() {
        return iEmailAddress;
    }

    public void setEmailAddress(String value) {
        iEmailAddress = change(iEmailAddress, value);
    }

    /**
     * Returned exactly as stored; unlike the exclude flag of access group members, this getter and
     * getEncodeContent can return null.
     */
    public Boolean getPreferredContact() {
        return iPreferredContact;
    }

    public void setPreferredContact(Boolean value) {
        iPreferredContact = change(iPreferredContact, value);
    }

    public String getContactFormatCode() {
        return iContactFormatCode;
    }

    public void setContactFormatCode(String value) {
        iContactFormatCode = change(iContactFormatCode, value);
    }

    public Boolean getEncodeContent() {
        return iEncodeContent;
    }

    public void setEncodeContent(Boolean value) {
        iEncodeContent = change(iEncodeContent, value);
    }
}
