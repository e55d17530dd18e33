/*
 * Carries one event row: its id, type and event codes, free-text data, source IpSource and unit,
 * reference and content ids, and two session ids. It also holds a reason code and description, the
 * event moment kept three ways, and four money amounts. The example builds a login event with type
 * USERACCESS, code LOGIN, the new person as IpSource, unit Const.UNO and the user id in its data.
 * It hands the event to EventCreation.createEvent and then prints its EventId. Every setter goes
 * through EntityBean.change.
 */
package com.brinorix.data;

import java.math.BigDecimal;
import java.sql.Date;

/** An event in the repository's Event table. */
public class EventBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iEventId;
    private String iEventTypeCode;
    private String iEventCode;
    /**
     * Free text; the example stores "userid=" followed by the user id.
     */
    private String iEventData;
    private Integer iIpSource;
    private Integer iUnitId;
    private Integer iReferenceId;
    private Integer iContentId;
    /**
     * Held apart from TomcatSessionId, and each is set on its own.
     */
    private String iSessionId;
    private String iTomcatSessionId;
    private String iReasonCode;
    private String iReasonDescription;
    /**
     * The event moment is held as a date, an Integer time and a Long, and setting one never
     * updates the others.
     */
    private Date iEventDate;
    private Integer iEventTime;
    private Long iGMTDateTime;
    /**
     * The amounts are BigDecimal, so change compares them with equals, which counts scale.
     * Replacing 1.0 with 1.00 therefore marks the bean changed even though the two amounts are
     * numerically equal.
     */
    private BigDecimal iFinancialTransactionValue;
    private BigDecimal iFinancialCommission;
    private BigDecimal iFinancialDestinationValue;
    private BigDecimal iFinancialTaxValue;

    public Integer getEventId() {
        return iEventId;
    }

    public void setEventId(Integer value) {
        iEventId = change(iEventId, value);
    }

    public String getEventTypeCode() {
        return iEventTypeCode;
    }

    public void setEventTypeCode(String value) {
        iEventTypeCode = change(iEventTypeCode, value);
    }

    public String getEventCode() {
        return iEventCode;
    }

    public void setEventCode(String value) {
        iEventCode = change(iEventCode, value);
    }

    public String getEventData() {
        return iEventData;
    }

    public void setEventData(String value) {
        iEventData = change(iEventData, value);
    }

    public Integer getIpSource() {
        return iIpSource;
    }

    public void setIpSource(Integer value) {
        iIpSource = change(iIpSource, value);
    }

    public Integer getUnitId() {
        return iUnitId;
    }

    public void setUnitId(Integer value) {
        iUnitId = change(iUnitId, value);
    }

    public Integer getReferenceId() {
        return iReferenceId;
    }

    public void setReferenceId(Integer value) {
        iReferenceId = change(iReferenceId, value);
    }

    public Integer getContentId() {
        return iContentId;
    }

    public void setContentId(Integer value) {
        iContentId = change(iContentId, value);
    }

    public String getSessionId() {
        return iSessionId;
    }

    public void setSessionId(String value) {
        iSessionId = change(iSessionId, value);
    }

    public String getTomcatSessionId() {
        return iTomcatSessionId;
    }

    public void setTomcatSessionId(String value) {
        iTomcatSessionId = change(iTomcatSessionId, value);
    }

    public String getReasonCode() {
        return iReasonCode;
    }

    public void setReasonCode(String value) {
        iReasonCode = change(iReasonCode, value);
    }

    public String getReasonDescription() {
        return iReasonDescription;
    }

    public void setReasonDescription(String value) {
        iReasonDescription = change(iReasonDescription, value);
    }

    public Date getEventDate() {
        return iEventDate;
    }

    public void setEventDate(Date value) {
        iEventDate = change(iEventDate, value);
    }

    public Integer getEventTime() {
        return iEventTime;
    }

    public void setEventTime(Integer value) {
        iEventTime = change(iEventTime, value);
    }

    public Long getGMTDateTime() {
        return iGMTDateTime;
    }

    public void setGMTDateTime(Long value) {
        iGMTDateTime = change(iGMTDateTime, value);
    }

    public BigDecimal getFinancialTransactionValue() {
        return iFinancialTransactionValue;
    }

    public void setFinancialTransactionValue(BigDecimal value) {
        iFinancialTransactionValue = change(iFinancialTransactionValue, value);
    }

    public BigDecimal getFinancialCommission() {
        return iFinancialCommission;
    }

    public void setFinancialCommission(BigDecimal value) {
        iFinancialCommission = change(iFinancialCommission, value);
    }

    public BigDecimal getFinancialDestinationValue() {
        return iFinancialDestinationValue;
    }

    public void setFinancialDestinationValue(BigDecimal value) {
        iFinancialDestinationValue = change(iFinancialDestinationValue, value);
    }

    public BigDecimal getFinancialTaxValue() {
        return iFinancialTaxValue;
    }

    public void setFinancialTaxValue(BigDecimal value) {
        iFinancialTaxValue = change(iFinancialTaxValue, value);
    }
}
