/*
 * Holds one relationship row between IpParent and IpChild: its type, start and end dates, level
 * and privacy codes, an internal reference, and who last modified it and when. The bean can be
 * built empty and filled through setters, or in one step with the ten-argument constructor. The
 * two ways differ in change status. The constructor writes the fields directly, bypassing change,
 * so a bean built that way reads as unchanged (0) even though every field holds a value. Each
 * setter call with a differing value sets the status to 1.
 */
package com.brinorix.data;

import java.sql.Date;

/** A relationship between a parent and a child party, in the IpRltshp table. */
public class IpRltshpBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpParent;
    private Integer iIpChild;
    private String iRltshpTypeCode;
    private Date iStartDate;
    private Date iEndDate;
    private String iRltshpLevelCode;
    private String iPrivacyLevelCode;
    private String iInternalReferenceId;
    private Integer iIpLastModifier;
    private Date iLastModifiedDate;

    /**
     * Leaves every field null and the change status at 0, ready to be filled through the setters.
     */
    public IpRltshpBean() {
    }

    /**
     * Arguments go in field order: parent, child, type code, start, end, level code, privacy code,
     * internal reference, last modifier, last modified date. Swapping the two Integers or two of
     * the Dates still compiles, so the order must be followed by hand.
     */
    public IpRltshpBean(Integer ipParent, Integer ipChild, String rltshpTypeCode, Date startDate, Date endDate, String rltshpLevelCode, String privacyLevelCode, String internalReferenceId, Integer ipLastModifier, Date lastModifiedDate) {
        iIpParent = ipParent;
        iIpChild = ipChild;
        iRltshpTypeCode = rltshpTypeCode;
        iStartDate = startDate;
        iEndDate = endDate;
        iRltshpLevelCode = rltshpLevelCode;
        iPrivacyLevelCode = privacyLevelCode;
        iInternalReferenceId = internalReferenceId;
        iIpLastModifier = ipLastModifier;
        iLastModifiedDate = lastModifiedDate;
    }

    public Integer getIpParent() {
        return iIpParent;
    }

    public void setIpParent(Integer value) {
        iIpParent = change(iIpParent, value);
    }

    public Integer getIpChild() {
        return iIpChild;
    }

    public void setIpChild(Integer value) {
        iIpChild = change(iIpChild, value);
    }

    public String getRltshpTypeCode() {
        return iRltshpTypeCode;
    }

    public void setRltshpTypeCode(String value) {
        iRltshpTypeCode = change(iRltshpTypeCode, value);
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

    public String getRltshpLevelCode() {
        return iRltshpLevelCode;
    }

    public void setRltshpLevelCode(String value) {
        iRltshpLevelCode = change(iRltshpLevelCode, value);
    }

    public String getPrivacyLevelCode() {
        return iPrivacyLevelCode;
    }

    public void setPrivacyLevelCode(String value) {
        iPrivacyLevelCode = change(iPrivacyLevelCode, value);
    }

    public String getInternalReferenceId() {
        return iInternalReferenceId;
    }

    public void setInternalReferenceId(String value) {
        iInternalReferenceId = change(iInternalReferenceId, value);
    }

    public Integer getIpLastModifier() {
        return iIpLastModifier;
    }

    public void setIpLastModifier(Integer value) {
        iIpLastModifier = change(iIpLastModifier, value);
    }

    public Date getLastModifiedDate() {
        return iLastModifiedDate;
    }

    public void setLastModifiedDate(Date value) {
        iLastModifiedDate = change(iLastModifiedDate, value);
    }
}
