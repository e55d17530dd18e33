/*
 * Holds one AccessGroupFlat row pairing an access group id with a person id, with both setters
 * going through the inherited change; AccessGroupFlatManager selects these and inserts them in
 * batches.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;

/** One person of an access group, in the AccessGroupFlat table. */
public class AccessGroupFlatBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iAccessGroupId;
    private Integer iIpPerson;

    public Integer getAccessGroupId() {
        return iAccessGroupId;
    }

    public void setAccessGroupId(Integer value) {
        iAccessGroupId = change(iAccessGroupId, value);
    }

    public Integer getIpPerson() {
        return iIpPerson;
    }

    public void setIpPerson(Integer value) {
        iIpPerson = change(iIpPerson, value);
    }
}
