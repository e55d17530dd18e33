package com.brinorix;

import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.Const;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

/**
 * A real directory for the tests: UnboundID's in-memory server on a loopback port, with the
 * primary organisation's LDAP org parameters pointing at it. Users live under ou=people and groups
 * under ou=groups; the organisation's LDAPGROUP is cn=users.
 */
public class TestDirectory {
    public static final String BASE = "dc=example,dc=com";
    public static final String PEOPLE = "ou=people," + BASE;
    public static final String GROUPS = "ou=groups," + BASE;
    public static final String USERS_GROUP = "cn=users," + GROUPS;
    public static final String ADMIN = "cn=admin," + BASE;
    public static final String ADMIN_PASSWORD = "admin-secret";

    public final InMemoryDirectoryServer server;

    /** Starts the directory and sets the primary organisation's LDAP org parameters. */
    public TestDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.addAdditionalBindCredentials(ADMIN, ADMIN_PASSWORD);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.startListening();
        server.add("dn: " + BASE, "objectClass: domain", "dc: example");
        server.add("dn: " + PEOPLE, "objectClass: organizationalUnit", "ou: people");
        server.add("dn: " + GROUPS, "objectClass: organizationalUnit", "ou: groups");
        server.add("dn: " + USERS_GROUP, "objectClass: groupOfNames", "cn: users");
        setOrgParms(Const.UNO, "LDAPHOST", "127.0.0.1", "LDAPPORT", Integer.toString(server.getListenPort()),
                "LDAPBINDUSER", ADMIN, "LDAPBINDPASSWORD", DBConnectionManager.encryptPassword(ADMIN_PASSWORD),
                "LDAPBASEDN", PEOPLE, "LDAPSEARCHATTRIBUTE", "uid", "LDAPEMAILATTRIBUTE", "mail",
                "LDAPFIRSTNAMEATTRIBUTE", "givenName", "LDAPSURNAMEATTRIBUTE", "sn", "LDAPGROUP", USERS_GROUP);
    }

    /** Sets org parameters given as name, value, name, value ... */
    public static void setOrgParms(Integer ipOrg, String... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            TestDatabase.setOrgParm(ipOrg, namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    /** Adds a person entry under ou=people; extra lines are LDIF attribute lines. @return its DN */
    public String addUser(String uid, String givenName, String sn, String mail, String password, String... extra)
            throws Exception {
        String dn = "uid=" + uid + "," + PEOPLE;
        String[] ldif = new String[7 + extra.length];
        ldif[0] = "dn: " + dn;
        ldif[1] = "objectClass: inetOrgPerson";
        ldif[2] = "uid: " + uid;
        ldif[3] = "givenName: " + givenName;
        ldif[4] = "sn: " + sn;
        ldif[5] = "mail: " + mail;
        ldif[6] = "userPassword: " + password;
        System.arraycopy(extra, 0, ldif, 7, extra.length);
        server.add(ldif);
        return dn;
    }

    /** Adds the member DN to the group entry's member values. */
    public void addMember(String groupDN, String memberDN) throws Exception {
        server.modify("dn: " + groupDN, "changetype: modify", "add: member", "member: " + memberDN);
    }

    public void stop() {
        server.shutDown(true);
    }
}
