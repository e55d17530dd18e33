/*
 * Reads and writes Person rows through a DBAction that each caller supplies, mapping them to
 * PersonBean. Inserts and the example search share COLUMNS, but updatePerson names its columns in
 * its own SQL, so a new column has to be added in both places. After each write the bean's
 * resetEBChangeStat is called; it is skipped when the write throws. selectFormattedFullNames turns
 * a list of ids into one IN query and keys the answers by id.
 */
package com.brinorix.manager;

import com.brinorix.data.PersonBean;
import com.brinorix.util.DBAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Persons, in the Person table. */
public class PersonManager {
    /**
     * The list includes IpPerson, so an insert takes the key from the bean.
     */
    private static final String[] COLUMNS = { "IpPerson", "FirstName", "LastName", "FullName", "PreferredLanguageCode",
            "PrivateKeyId", "PrivateURL", "Soundex", "Status", "LocalTimeZoneCode" };

    public PersonBean selectPerson(DBAction db, Integer ipPerson) throws Exception {
        return db.selectFirst(PersonBean.class, "SELECT * FROM Person WHERE IpPerson = ?", ipPerson);
    }

    /** @return the persons whose fields equal the example's fields that are set */
    public ArrayList<PersonBean> findPerson(DBAction db, PersonBean example) throws Exception {
        return db.selectLike(example, "Person", "1 = 1 ORDER BY IpPerson", COLUMNS);
    }

    public void insertPerson(DBAction db, PersonBean bean) throws Exception {
        db.insert("Person", bean, COLUMNS);
        bean.resetEBChangeStat();
    }

    public void updatePerson(DBAction db, PersonBean bean) throws Exception {
        db.update("UPDATE Person SET FirstName = ?, LastName = ?, FullName = ?, PreferredLanguageCode = ?, PrivateKeyId = ?,"
                + " PrivateURL = ?, Soundex = ?, Status = ?, LocalTimeZoneCode = ? WHERE IpPerson = ?", bean.getFirstName(),
                bean.getLastName(), bean.getFullName(), bean.getPreferredLanguageCode(), bean.getPrivateKeyId(),
                bean.getPrivateURL(), bean.getSoundex(), bean.getStatus(), bean.getLocalTimeZoneCode(), bean.getIpPerson());
        bean.resetEBChangeStat();
    }

    /** @return the formatted full name of each of the persons that exists, by id */
    public Map<Integer, String> selectFormattedFullNames(DBAction db, List<Integer> ipPersons) throws Exception {
        Map<Integer, String> names = new HashMap<Integer, String>();
        // Returning early keeps an empty IN () list out of the SQL.
        if (ipPersons.isEmpty()) {
            return names;
        }
        // DBAction.marks gets the list size, so the IN list has one placeholder per id, bound in
        // list order. An id with no row gets no entry, and a repeated id gives one key.
        for (PersonBean pb : db.select(PersonBean.class, "SELECT * FROM Person WHERE IpPerson IN (" + DBAction.marks(ipPersons.size()) + ")",
                ipPersons.toArray())) {
            names.put(pb.getIpPerson(), pb.getFormattedFullName());
        }
        return names;
    }
}
