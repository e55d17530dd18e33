/*
 * Holds one person row: the IpPerson, first, last and full names, a preferred language code, a
 * private key id and URL, a soundex value, a status and a local time zone code. Setters mark the
 * bean changed on a differing value. FullName is a stored field set on its own.
 * getFormattedFullName instead builds a name from the first and last names on each call, so the
 * two can differ.
 */
package com.brinorix.data;

/** A person, in the Person table. */
public class PersonBean extends EntityBean {
    private static final long serialVersionUID = 1L;

    private Integer iIpPerson;
    private String iFirstName;
    private String iLastName;
    /**
     * Stored on its own; changing the first or last name does not update it.
     */
    private String iFullName;
    private String iPreferredLanguageCode;
    private String iPrivateKeyId;
    private String iPrivateURL;
    private String iSoundex;
    private String iStatus;
    private String iLocalTimeZoneCode;

    public Integer getIpPerson() {
        return iIpPerson;
    }

    public void setIpPerson(Integer value) {
        iIpPerson = change(iIpPerson, value);
    }

    public String getFirstName() {
        return iFirstName;
    }

    public void setFirstName(String value) {
        iFirstName = change(iFirstName, value);
    }

    public String getLastName() {
        return iLastName;
    }

    public void setLastName(String value) {
        iLastName = change(iLastName, value);
    }

    public String getFullName() {
        return iFullName;
    }

    public void setFullName(String value) {
        iFullName = change(iFullName, value);
    }

    public String getPreferredLanguageCode() {
        return iPreferredLanguageCode;
    }

    public void setPreferredLanguageCode(String value) {
        iPreferredLanguageCode = change(iPreferredLanguageCode, value);
    }

    public String getPrivateKeyId() {
        return iPrivateKeyId;
    }

    public void setPrivateKeyId(String value) {
        iPrivateKeyId = change(iPrivateKeyId, value);
    }

    public String getPrivateURL() {
        return iPrivateURL;
    }

    public void setPrivateURL(String value) {
        iPrivateURL = change(iPrivateURL, value);
    }

    public String getSoundex() {
        return iSoundex;
    }

    public void setSoundex(String value) {
        iSoundex = change(iSoundex, value);
    }

    public String getStatus() {
        return iStatus;
    }

    public void setStatus(String value) {
        iStatus = change(iStatus, value);
    }

    public String getLocalTimeZoneCode() {
        return iLocalTimeZoneCode;
    }

    public void setLocalTimeZoneCode(String value) {
        iLocalTimeZoneCode = change(iLocalTimeZoneCode, value);
    }

    /** @return the first and last name, as names are shown */
    public String getFormattedFullName() {
        // A null name counts as empty, and trim drops the space left over. "Ann" with a null last
        // name gives "Ann", two nulls give an empty string, and "Ann" with "Lee" gives "Ann Lee".
        return ((iFirstName == null ? "" : iFirstName) + " " + (iLastName == null ? "" : iLastName)).trim();
    }
}
