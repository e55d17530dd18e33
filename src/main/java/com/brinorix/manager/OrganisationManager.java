/*
 * Looks up one Organisation row by IpOrg through the caller's DBAction and returns the bean that
 * selectFirst yields for it.
 */
package com.brinorix.manager;

import com.brinorix.data.OrganisationBean;
import com.brinorix.util.DBAction;

/** Organisations, in the Organisation table. */
public class OrganisationManager {

    public OrganisationBean selectOrganisation(DBAction db, Integer ipOrg) throws Exception {
        return db.selectFirst(OrganisationBean.class, "SELECT * FROM Organisation WHERE IpOrg = ?", ipOrg);
    }
}
