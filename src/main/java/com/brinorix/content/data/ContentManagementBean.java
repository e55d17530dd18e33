/*
 * Holds one report category row: its id, the owning IpOrg, a content code and a content type code.
 * Each setter goes through EntityBean.change. Assigning a value that differs from the one held
 * marks the bean changed; re-setting an equal value, null over null included, leaves the mark as
 * it was.
 */
package com.brinorix.content.data;

import com.brinorix.data.EntityBean;

/** A report category, in the ContentManagement table. */
public class ContentManagementBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    /**
     * ContentManagementManager looks a category up by this id alone.
     */
    private Integer iContentManagementId;
    private Integer iIpOrg;
    private String iContentCode;
    private String iContentTypeCode;

    public Integer getContentManagementId() {
        return iContentManagementId;
    }

    public void setContentManagementId(Integer value) {
        iContentManagementId = change(iContentManagementId, value);
    }

    public Integer getIpOrg() {
        return iIpOrg;
    }

    public void setIpOrg(Integer value) {
        iIpOrg = change(iIpOrg, value);
    }

    public String getContentCode() {
        return iContentCode;
    }

    public void setContentCode(String value) {
        iContentCode = change(iContentCode, value);
    }

    public String getContentTypeCode() {
        return iContentTypeCode;
    }

    public void setContentTypeCode(String value) {
        iContentTypeCode = change(iContentTypeCode, value);
    }
}
