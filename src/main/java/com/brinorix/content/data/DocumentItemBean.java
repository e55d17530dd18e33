/*
 * Carries one document row: its id, owning IpOrg, type, status, media, location and access codes,
 * descriptive text, and who created and last reviewed it and when. DocumentItemManager writes all
 * seventeen fields in one insert, naming each column after the field. It reads the row back by
 * DocumentId. In the example only IpOrg, type NOTE and status OPEN are filled before the item goes
 * to the upload adapter, and DocumentId is read afterwards. Every setter goes through
 * EntityBean.change, so only a differing value marks the bean changed.
 */
package com.brinorix.content.data;

import com.brinorix.data.EntityBean;
import java.sql.Date;

/** A document in the content repository, in the DocumentItem table. */
public class DocumentItemBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    /**
     * The manager selects by this key. The example never sets it, yet prints it after the upload.
     */
    private Integer iDocumentId;
    private Integer iIpOrg;
    private String iDocumentTypeCode;
    private String iStatusCode;
    private String iMediaTypeCode;
    private String iLocationCode;
    private String iSubjectAccessCode;
    private String iShortDescription;
    private String iComments;
    private Integer iIpCreator;
    /**
     * The creation moment is kept three ways: this Long, a java.sql.Date and an Integer time.
     * Nothing here keeps them in step, so setting one leaves the other two as they were.
     */
    private Long iCreationGMTDateTime;
    private Date iCreationDate;
    private Integer iCreationTime;
    /**
     * The reviewer and the review moment are separate fields from the creator and creation moment,
     * and they too can be null independently.
     */
    private Integer iIpLastReviewer;
    /**
     * Like the creation moment, the review moment is held as a Long, a date and a time that are
     * never derived from each other.
     */
    private Long iReviewGMTDateTime;
    private Date iReviewDate;
    private Integer iReviewTime;

    public Integer getDocumentId() {
        return iDocumentId;
    }

    public void setDocumentId(Integer value) {
        iDocumentId = change(iDocumentId, value);
    }

    public Integer getIpOrg() {
        return iIpOrg;
    }

    public void setIpOrg(Integer value) {
        iIpOrg = change(iIpOrg, value);
    }

    public String getDocumentTypeCode() {
        return iDocumentTypeCode;
    }

    public void setDocumentTypeCode(String value) {
        iDocumentTypeCode = change(iDocumentTypeCode, value);
    }

    public String getStatusCode() {
        return iStatusCode;
    }

    public void setStatusCode(String value) {
        iStatusCode = change(iStatusCode, value);
    }

    public String getMediaTypeCode() {
        return iMediaTypeCode;
    }

    public void setMediaTypeCode(String value) {
        iMediaTypeCode = change(iMediaTypeCode, value);
    }

    public String getLocationCode() {
        return iLocationCode;
    }

    public void setLocationCode(String value) {
        iLocationCode = change(iLocationCode, value);
    }

    public String getSubjectAccessCode() {
        return iSubjectAccessCode;
    }

    public void setSubjectAccessCode(String value) {
        iSubjectAccessCode = change(iSubjectAccessCode, value);
    }

    public String getShortDescription() {
        return iShortDescription;
    }

    public void setShortDescription(String value) {
        iShortDescription = change(iShortDescription, value);
    }

    public String getComments() {
        return iComments;
    }

    public void setComments(String value) {
        iComments = change(iComments, value);
    }

    public Integer getIpCreator() {
        return iIpCreator;
    }

    public void setIpCreator(Integer value) {
        iIpCreator = change(iIpCreator, value);
    }

    public Long getCreationGMTDateTime() {
        return iCreationGMTDateTime;
    }

    public void setCreationGMTDateTime(Long value) {
        iCreationGMTDateTime = change(iCreationGMTDateTime, value);
    }

    public Date getCreationDate() {
        return iCreationDate;
    }

    public void setCreationDate(Date value) {
        iCreationDate = change(iCreationDate, value);
    }

    public Integer getCreationTime() {
        return iCreationTime;
    }

    public void setCreationTime(Integer value) {
        iCreationTime = change(iCreationTime, value);
    }

    public Integer getIpLastReviewer() {
        return iIpLastReviewer;
    }

    public void setIpLastReviewer(Integer value) {
        iIpLastReviewer = change(iIpLastReviewer, value);
    }

    public Long getReviewGMTDateTime() {
        return iReviewGMTDateTime;
    }

    public void setReviewGMTDateTime(Long value) {
        iReviewGMTDateTime = change(iReviewGMTDateTime, value);
    }

    public Date getReviewDate() {
        return iReviewDate;
    }

    public void setReviewDate(Date value) {
        iReviewDate = change(iReviewDate, value);
    }

    public Integer getReviewTime() {
        return iReviewTime;
    }

    public void setReviewTime(Integer value) {
        iReviewTime = change(iReviewTime, value);
    }
}
