/*
 * Holds one person's search result as plain fields: a numeric person id, user name, email address
 * and names. It does not extend EntityBean, so its setters simply assign and make no change call.
 */
package com.brinorix.data;

/** A person as person searches find them: ids, names and addresses. */
public class PersonSearchBean {
    private Integer iIpPerson;
    private String iUsername;
    private String iEmailAddress;
    private String iFirstName;
    private String iLastName;
    /**
     * Kept apart from the first and last name, and nothing here builds it from them, so a caller
     * that sets only those two reads null here.
     */
    private String iFullName;

    public Integer getIpPerson() {
        return iIpPerson;
    }

    public void setIpPerson(Integer value) {
        iIpPerson = value;
    }

    public String getUsername() {
        return iUsername;
    }

    public void setUsername(String value) {
        iUsername = value;
    }

    public String getEmailAddress() {
        return iEmailAddress;
    }

    public void setEmailAddress(String value) {
        iEmailAddress = value;
    }

    public String getFirstName() {
        return iFirstName;
    }

    public void setFirstName(String value) {
        iFirstName = value;
    }

    public String getLastName() {
        return iLastName;
    }

    public void setLastName(String value) {
        iLastName = value;
    }

    public String getFullName() {
        return iFullName;
    }

    public void setFullName(String value) {
        iFullName = value;
    }
}
