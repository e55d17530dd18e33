/*
 * Holds one AccessGroup row: its id, owning organisation, short description and status code. Each
 * setter stores what the inherited change returns for the old and new value. AccessGroupManager
 * also fills one as the example for its selectLike search.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/** An access group, in the AccessGroup table. */
public class AccessGroupBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iAccessGroupId;
    private Integer iIpOrg;
    private String iShortDescription;
    private String iStatusCode;

    public Integer getAccessGroupId() {
        return iAccessGroupId;
    }

    public void setAccessGroupId(Integer value) {
        iAccessGroupId = change(iAccessGroupId, value);
    }

    public Integer getIpOrg() {
        return iIpOrg;
    }

    public void setIpOrg(Integer value) {
        iIpOrg = change(iIpOrg, value);
    }

    public String getShortDescription() {
        return iShortDescription;
    }

    public void setShortDescription(String value) {
        iShortDescription = change(iShortDescription, value);
    }

    public String getStatusCode() {
        return iStatusCode;
    }

    public void setStatusCode(String value) {
        iStatusCode = change(iStatusCode, value);
    }
}
