/*
 * Holds an organisation's IpOrg and its local time zone code. Each setter marks the bean changed
 * only when the new value differs from the one held.
 */
package com.brinorix.data;

/** An organisation, in the Organisation table. */
public class OrganisationBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpOrg;
    private String iLocalTimeZoneCode;

    public Integer getIpOrg() {
        return iIpOrg;
    }

    public void setIpOrg(Integer value) {
        iIpOrg = change(iIpOrg, value);
    }

    public String getLocalTimeZoneCode() {
        return iLocalTimeZoneCode;
    }

    public void setLocalTimeZoneCode(String value) {
        iLocalTimeZoneCode = change(iLocalTimeZoneCode, value);
    }
}
