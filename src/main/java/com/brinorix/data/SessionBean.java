/*
 * Carries one logged-on user's state across requests: the user id, the person and organisation
 * beans, the organisation used for person searches, the client's host, a logged-on flag and a
 * reason code with its description. It is Serializable so the session holding it can be stored or
 * moved. Java serialization also writes the PersonBean and OrganisationBean fields, so those must
 * be serializable too or writing the session fails.
 */
package com.brinorix.data;

import java.io.Serializable;

/** A user's session, kept under the session attribute SessionData. */
public class SessionBean implements Serializable {
    /**
     * Fixed version id; a different value makes sessions stored with this one fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String iUserid;
    private PersonBean iPrsnBean;
    private OrganisationBean iOrgBean;
    private Integer iPersonSearchIpOrg;
    private String iRemoteHost;
    /**
     * A primitive, so a new bean starts as false (logged off) until setLoggedOn(true) is called.
     */
    private boolean iLoggedOn;
    private String iYfReasonCode;
    private String iYfReasonDescription;

    public String getUserid() {
        return iUserid;
    }

    public void setUserid(String value) {
        iUserid = value;
    }

    public PersonBean getPrsnBean() {
        return iPrsnBean;
    }

    public void setPrsnBean(PersonBean value) {
        iPrsnBean = value;
    }

    public OrganisationBean getOrgBean() {
        return iOrgBean;
    }

    public void setOrgBean(OrganisationBean value) {
        iOrgBean = value;
    }

    /** @return the organisation whose persons the user works with */
    public Integer getPersonSearchIpOrg() {
        return iPersonSearchIpOrg;
    }

    public void setPersonSearchIpOrg(Integer value) {
        iPersonSearchIpOrg = value;
    }

    public String getRemoteHost() {
        return iRemoteHost;
    }

    public void setRemoteHost(String value) {
        iRemoteHost = value;
    }

    public boolean isLoggedOn() {
        return iLoggedOn;
    }

    public void setLoggedOn(boolean value) {
        iLoggedOn = value;
    }

    /** @return the code of the reason the user gave for the session's work */
    public String getYfReasonCode() {
        return iYfReasonCode;
    }

    public void setYfReasonCode(String value) {
        iYfReasonCode = value;
    }

    public String getYfReasonDescription() {
        return iYfReasonDescription;
    }

    public void setYfReasonDescription(String value) {
        iYfReasonDescription = value;
    }
}
