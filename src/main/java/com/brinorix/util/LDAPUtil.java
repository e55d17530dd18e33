package com.brinorix.util;

import com.brinorix.data.IpClassBean;
import com.brinorix.interfaces.LDAPProvider;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.pool.DBConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import com.unboundid.ldap.sdk.DN;

/**
 * Directory work for an organisation, whose LDAP settings are its org
 * parameters; LDAPHOST and LDAPPORT name the directory.
 */
public class LDAPUtil {
    private static final Logger log = Logger.getLogger(LDAPUtil.class);

    private static final String[] SETTINGS = { "LDAPHOST", "LDAPPORT", "LDAPFALLBACK", "ALLOW_INITIAL_NTLM_LOGON",
            "LDAPSEARCHATTRIBUTE", "LDAPBASEDN", "LDAPGROUP", "LDAPEMAILATTRIBUTE", "LDAPFIRSTNAMEATTRIBUTE",
            "LDAPSURNAMEATTRIBUTE", "LDAPROLEATTRIBUTE", "LDAPENCRYPTION", "LDAPBINDUSER", "LDAPBINDPASSWORD" };

    private static final String[] MEMBER_ATTRIBUTES = { "member", "uniqueMember" };

    /**
     * Connects to the organisation's directory through the LDAPProvider that BOFinder names and
     * binds as LDAPBINDUSER with the decrypted LDAPBINDPASSWORD; isBound tells whether that bind
     * succeeded.
     */
    public static LDAPConnection connect(Integer ipOrg) throws Exception {
        HashMap<String, String> variables = new HashMap<String, String>();
        OrgCache oc = OrgCache.getInstance();
        for (String name : SETTINGS) {
            String value = oc.getOrgParm(ipOrg, name);
            if (value != null) {
                variables.put(name, value);
            }
        }
        LDAPConnection conn = new LDAPConnection(openProvider(variables), variables);
        String bindPassword = variables.get("LDAPBINDPASSWORD");
        conn.provider.bind(variables.get("LDAPBINDUSER"),
                bindPassword == null ? "" : DBConnectionManager.decryptPassword(bindPassword));
        return conn;
    }

    private static LDAPProvider openProvider(HashMap<String, String> variables) throws Exception {
        LDAPProvider provider = (LDAPProvider) BOFinder.getInstance().find(LDAPProvider.class);
        provider.setConnectionOptions(variables);
        String port = variables.get("LDAPPORT");
        if (!provider.connect(variables.get("LDAPHOST"), port == null ? 389 : Integer.parseInt(port.trim()))) {
            throw new Exception("Unable to connect to the directory");
        }
        return provider;
    }

    /**
     * Binds as the user on a connection of its own, so the searching connection stays bound as
     * before.
     *
     * @return whether the user's bind succeeded
     */
    public static boolean simpleBind(int version, LDAPConnection conn, String userDN, String password) {
        LDAPProvider provider = null;
        try {
            provider = openProvider(conn.variables);
            return provider.bind(userDN, password);
        } catch (Exception e) {
            log.warn("User bind failed: " + e);
            return false;
        } finally {
            if (provider != null) {
                provider.disconnect();
            }
        }
    }

    /** @return whether the group entry's member or uniqueMember values hold the user's name */
    public static boolean LDAPGroupContainsDN(LDAPConnection conn, Integer ipOrg, String groupDN, String userDN)
            throws Exception {
        for (String member : getGroupMembers(conn, groupDN)) {
            if (DN.equals(member, userDN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param users the organisation's LDAP users, keyed by their lower-cased directory name
     * @return the person ids of the directory group's members that are among the users
     */
    public static ArrayList<Integer> ListGroupMembers(DBAction db, Integer ipOrg, String groupDN,
            HashMap<String, IpClassBean> users) throws Exception {
        ArrayList<Integer> people = new ArrayList<Integer>();
        if (users == null || users.isEmpty()) {
            return people;
        }
        LDAPConnection conn = connect(ipOrg);
        try {
            for (String member : getGroupMembers(conn, groupDN)) {
                IpClassBean user = users.get(member.toLowerCase());
                if (user != null) {
                    people.add(user.getIpId());
                }
            }
        } finally {
            conn.disconnect();
        }
        return people;
    }

    private static ArrayList<String> getGroupMembers(LDAPConnection conn, String groupDN) {
        ArrayList<String> members = new ArrayList<String>();
        LDAPProviderEntry group = conn.provider.read(groupDN, MEMBER_ATTRIBUTES);
        if (group != null) {
            for (String name : MEMBER_ATTRIBUTES) {
                LDAPProviderAttribute attribute = group.getAttribute(name);
                if (attribute != null) {
                    for (String value : attribute.getStringValueArray()) {
                        members.add(value);
                    }
                }
            }
        }
        return members;
    }
}
