/*
 * Holds one revision of a document: its own id and the document's, who modified it and how, and
 * the file's name, extension, byte size and MIME code. It also holds the modification moment, how
 * the content is stored, and the publish and index flags. DocumentRevisionManager inserts and
 * updates all eighteen fields through the names in its COLUMNS list. A field not named there is
 * neither inserted nor updated by that manager. Each setter marks the bean changed only when the
 * new value differs.
 */
package com.brinorix.content.data;

import com.brinorix.data.EntityBean;
import java.sql.Date;

/** A revision of a document, in the DocumentRevision table. */
public class DocumentRevisionBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iRevisionId;
    private Integer iDocumentId;
    private Integer iIpLastModifier;
    private String iModifyTypeCode;
    private String iRevisionStatusCode;
    private String iFileName;
    /**
     * The column name in COLUMNS is spelled the same way. Renaming one without the other breaks
     * the mapping between this field and its column.
     */
    private String iFileExtention;
    /**
     * The file's size in bytes, kept apart from StorageCodexFileSize; the example prints only the
     * latter.
     */
    private Integer iFileSizeInBytes;
    private String iComments;
    private String iMimeTypeCode;
    /**
     * The modification moment is held as a Long, a date and an Integer time, which nothing here
     * keeps in step.
     */
    private Long iModifyGMTDateTime;
    private Date iModifyDate;
    private Integer iModifyTime;
    private String iStorageCodexCode;
    /**
     * The example prints this as the number of chunks the upload produced.
     */
    private Integer iStorageCodexChunks;
    /**
     * The example prints this as a count of Base64 characters, which is the size of the stored
     * form, not of the original file.
     */
    private Integer iStorageCodexFileSize;
    /**
     * publishRevision sets this to true on one revision and to false on the document's others, and
     * selectPublishedRevision looks for true. As a Boolean it can also be null until set.
     */
    private Boolean iPublishFlag;
    private Boolean iIndexFlag;

    public Integer getRevisionId() {
        return iRevisionId;
    }

    public void setRevisionId(Integer value) {
        iRevisionId = change(iRevisionId, value);
    }

    public Integer getDocumentId() {
        return iDocumentId;
    }

    public void setDocumentId(Integer value) {
        iDocumentId = change(iDocumentId, value);
    }

    public Integer getIpLastModifier() {
        return iIpLastModifier;
    }

    public void setIpLastModifier(Integer value) {
        iIpLastModifier = change(iIpLastModifier, value);
    }

    public String getModifyTypeCode() {
        return iModifyTypeCode;
    }

    public void setModifyTypeCode(String value) {
        iModifyTypeCode = change(iModifyTypeCode, value);
    }

    public String getRevisionStatusCode() {
        return iRevisionStatusCode;
    }

    public void setRevisionStatusCode(String value) {
        iRevisionStatusCode = change(iRevisionStatusCode, value);
    }

    public String getFileName() {
        return iFileName;
    }

    public void setFileName(String value) {
        iFileName = change(iFileName, value);
    }

    public String getFileExtention() {
        return iFileExtention;
    }

    public void setFileExtention(String value) {
        iFileExtention = change(iFileExtention, value);
    }

    public Integer getFileSizeInBytes() {
        return iFileSizeInBytes;
    }

    public void setFileSizeInBytes(Integer value) {
        iFileSizeInBytes = change(iFileSizeInBytes, value);
    }

    public String getComments() {
        return iComments;
    }

    public void setComments(String value) {
        iComments = change(iComments, value);
    }

    public String getMimeTypeCode() {
        return iMimeTypeCode;
    }

    public void setMimeTypeCode(String value) {
        iMimeTypeCode = change(iMimeTypeCode, value);
    }

    public Long getModifyGMTDateTime() {
        return iModifyGMTDateTime;
    }

    public void setModifyGMTDateTime(Long value) {
        iModifyGMTDateTime = change(iModifyGMTDateTime, value);
    }

    public Date getModifyDate() {
        return iModifyDate;
    }

    public void setModifyDate(Date value) {
        iModifyDate = change(iModifyDate, value);
    }

    public Integer getModifyTime() {
        return iModifyTime;
    }

    public void setModifyTime(Integer value) {
        iModifyTime = change(iModifyTime, value);
    }

    public String getStorageCodexCode() {
        return iStorageCodexCode;
    }

    public void setStorageCodexCode(String value) {
        iStorageCodexCode = change(iStorageCodexCode, value);
    }

    public Integer getStorageCodexChunks() {
        return iStorageCodexChunks;
    }

    public void setStorageCodexChunks(Integer value) {
        iStorageCodexChunks = change(iStorageCodexChunks, value);
    }

    public Integer getStorageCodexFileSize() {
        return iStorageCodexFileSize;
    }

    public void setStorageCodexFileSize(Integer value) {
        iStorageCodexFileSize = change(iStorageCodexFileSize, value);
    }

    public Boolean getPublishFlag() {
        return iPublishFlag;
    }

    public void setPublishFlag(Boolean value) {
        iPublishFlag = change(iPublishFlag, value);
    }

    public Boolean getIndexFlag() {
        return iIndexFlag;
    }

    public void setIndexFlag(Boolean value) {
        iIndexFlag = change(iIndexFlag, value);
    }
}
