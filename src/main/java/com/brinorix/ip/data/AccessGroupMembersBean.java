/*
 * Holds one AccessGroupMembers row: the group, a subject given by type code, numeric id or code,
 * an internal reference, a date range and an exclude flag. Setters store what the inherited change
 * returns for the old and new value. AccessGroupMembersManager uses one as the example when it
 * matches current members on group, subject type, subject id and subject code.
 */
package com.brinorix.ip.data;

import com.brinorix.data.EntityBean;
import java.sql.Date;

/** A member rule of an access group, in the AccessGroupMembers table. */
public class AccessGroupMembersBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iAccessGroupId;
    private String iSubjectTypeCode;
    private Integer iSubjectId;
    private String iSubjectCode;
    private String iInternalReferenceId;
    /**
     * Either date may be null; the manager's CURRENT condition treats a null start or a null end
     * as open on that side.
     */
    private Date iStartDate;
    private Date iEndDate;
    /**
     * Boxed so that it can hold a NULL column; the getter maps that null for callers.
     */
    private Boolean iExcludeFlag;

    public Integer getAccessGroupId() {
        return iAccessGroupId;
    }

    public void setAccessGroupId(Integer value) {
        iAccessGroupId = change(iAccessGroupId, value);
    }

    public String getSubjectTypeCode() {
        return iSubjectTypeCode;
    }

    public void setSubjectTypeCode(String value) {
        iSubjectTypeCode = change(iSubjectTypeCode, value);
    }

    public Integer getSubjectId() {
        return iSubjectId;
    }

    public void setSubjectId(Integer value) {
        iSubjectId = change(iSubjectId, value);
    }

    public String getSubjectCode() {
        return iSubjectCode;
    }

    public void setSubjectCode(String value) {
        iSubjectCode = change(iSubjectCode, value);
    }

    public String getInternalReferenceId() {
        return iInternalReferenceId;
    }

    public void setInternalReferenceId(String value) {
        iInternalReferenceId = change(iInternalReferenceId, value);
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

    /** An unset (NULL) flag counts as not excluded. */
    public Boolean getExcludeFlag() {
        // Boolean.TRUE.equals gives false for both null and FALSE, so this getter never returns
        // null even though its type is Boolean. For example, a flag read as NULL returns false,
        // and only a stored TRUE returns true.
        return Boolean.TRUE.equals(iExcludeFlag);
    }

    public void setExcludeFlag(Boolean value) {
        iExcludeFlag = change(iExcludeFlag, value);
    }
}
