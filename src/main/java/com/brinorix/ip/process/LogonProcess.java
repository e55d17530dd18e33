/*
 * Turns a logon form into a session. It picks the organisation and asks the Authentication adapter
 * that BOFinder finds for it to check the credentials. On a LOGON_OK answer it builds a
 * SessionBean from the person and organisation rows. One DBAction serves the whole call and is
 * disconnected in finally, whether the call succeeds, returns null or throws.
 */
package com.brinorix.ip.process;

import com.brinorix.data.PersonBean;
import com.brinorix.data.SessionBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.ip.web.form.LogonForm;
import com.brinorix.manager.OrganisationManager;
import com.brinorix.manager.PersonManager;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;

import java.util.HashMap;

/** Logs a user in through the Authentication adapter that BOFinder names. */
public class LogonProcess {

    /**
     * @param returnCodes receives the adapter's NEXTACTION and MESSAGES
     * @return the logged-on session of the user, null when the logon did not succeed
     */
    public SessionBean logon(LogonForm form, String remoteHost, HashMap<String, Object> returnCodes) throws Exception {
        // A form without an organisation falls back to Const.UNO, which is then used to find the
        // adapter and to load the organisation, and becomes the session's search organisation.
        Integer ipOrg = form.getOrg() == null ? Const.UNO : form.getOrg();
        DBAction db = new DBAction();
        try {
            Authentication auth = (Authentication) BOFinder.getInstance().find(ipOrg, Authentication.class.getName());
            Integer ipPerson = auth.authenticate(db, ipOrg, form.getEmail(), form.getPassword(), returnCodes, false,
                    form.isNtlm(), true);
            // Committed before the result is checked, so whatever authenticate wrote is kept even
            // when the logon fails.
            db.commit();
            // Both conditions must hold, a person id and a NEXTACTION equal to LOGON_OK. For
            // example, an id returned with any other next action still yields null.
            if (ipPerson == null || !Integer.valueOf(Authentication.LOGON_OK).equals(returnCodes.get("NEXTACTION"))) {
                return null;
            }
            PersonBean person = new PersonManager().selectPerson(db, ipPerson);
            // A person id with no Person row still gets a session, holding a bean that carries
            // only that id.
            if (person == null) {
                person = new PersonBean();
                person.setIpPerson(ipPerson);
            }
            SessionBean sb = new SessionBean();
            sb.setUserid(form.getEmail());
            sb.setPrsnBean(person);
            sb.setOrgBean(new OrganisationManager().selectOrganisation(db, ipOrg));
            sb.setPersonSearchIpOrg(ipOrg);
            sb.setRemoteHost(remoteHost);
            sb.setLoggedOn(true);
            return sb;
        } finally {
            db.disconnect();
        }
    }
}
