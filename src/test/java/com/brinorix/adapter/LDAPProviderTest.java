/*
 * Runs the same LDAP tests once for each of three provider classes. setUp stores the class name in
 * the system property named after LDAPProvider, and each lookup of LDAPProvider through BOFinder
 * is expected to give that class. testProvider works both through LDAPUtil and the LDAPConnection
 * it returns, and on a provider used directly. testEncryption starts its own SSL and StartTLS
 * server and changes the JVM's default trust for part of the test. connectAndBind checks each
 * resulting connection.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.TestDirectory;
import com.brinorix.interfaces.LDAPProvider;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.LDAPConnection;
import com.brinorix.util.LDAPUtil;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustStoreTrustManager;

import java.io.File;
import java.net.InetAddress;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/** Each LDAP provider, chosen through the registry, against the in-memory directory. */
@RunWith(Parameterized.class)
public class LDAPProviderTest {
    @Parameterized.Parameters(name = "{0}")
    public static Object[] providers() {
        // The test name for each run is the class, through {0}.
        return new Object[] { JNDILDAPProvider.class, OpenLDAPProvider.class, UnboundIdLDAPProvider.class };
    }

    @Parameterized.Parameter
    public Class<?> provider;
    private TestDirectory dir;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetPostgreSQL();
        dir = new TestDirectory();
        // Set before any lookup in the test, and cleared in tearDown so later tests use the
        // registry's default provider.
        System.setProperty(LDAPProvider.class.getName(), provider.getName());
    }

    @After
    public void tearDown() {
        System.clearProperty(LDAPProvider.class.getName());
        dir.stop();
    }

    /** Connect and search (subtree, one level) through LDAPUtil, read and bind on the provider, disconnect. */
    @Test
    public void testProvider() throws Exception {
        String ann = dir.addUser("ann", "Ann", "Lee", "ann@example.com", "pw-ann", "description: one",
                "description: two", "employeeNumber: 42");
        dir.addUser("bob", "Bob", "Ray", "bob@example.com", "pw-bob");
        dir.addUser("cy", "Cy", "Orr", "cy@example.com", "pw-cy");
        // Limits organisation 1's searches to two results, so the subtree search below finds two
        // of the three users.
        TestDatabase.setOrgParm(Const.UNO, "LDAPSEARCHRESULTS", "2");

        LDAPConnection conn = LDAPUtil.connect(Const.UNO);
        assertTrue(conn.isBound());
        int found = 0;
        // Scope 2 searches the whole subtree and scope 1 one level. The users sit under PEOPLE, so
        // the one-level search from BASE finds nothing.
        for (LDAPProviderResult all = conn.search(TestDirectory.PEOPLE, 2, "(objectClass=inetOrgPerson)", null); all.hasMore();) {
            found += all.next() == null ? 0 : 1;
        }
        assertEquals(2, found);
        assertFalse(conn.search(TestDirectory.BASE, 1, "(uid=ann)", null).hasMore());
        // Only mail and description are requested, so sn must come back null.
        LDAPProviderResult one = conn.search(TestDirectory.BASE, 2, "(uid=ann)", new String[] { "mail", "description" });
        LDAPProviderEntry entry = one.next();
        assertFalse(one.hasMore());
        // DN.equals compares the DNs in normalised form, not as strings.
        assertTrue(DN.equals(ann, entry.getDN()));
        assertEquals("ann@example.com", entry.getAttribute("mail").getStringValue());
        assertEquals(new HashSet<String>(Arrays.asList("one", "two")),
                new HashSet<String>(Arrays.asList(entry.getAttribute("description").getStringValueArray())));
        assertNull(entry.getAttribute("sn"));
        assertTrue(LDAPUtil.simpleBind(conn.getProtocolVersion(), conn, ann, "pw-ann"));
        assertFalse(LDAPUtil.simpleBind(conn.getProtocolVersion(), conn, ann, "wrong"));
        assertTrue(conn.disconnect());

        LDAPProvider p = (LDAPProvider) BOFinder.getInstance().find(LDAPProvider.class);
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("LDAPBINDUSER", TestDirectory.ADMIN);
        // The bind password is passed in DBConnectionManager's encrypted form.
        options.put("LDAPBINDPASSWORD", DBConnectionManager.encryptPassword(TestDirectory.ADMIN_PASSWORD));
        p.setConnectionOptions(options);
        assertTrue(p.connect("127.0.0.1", dir.server.getListenPort()));
        // Read without an attribute list, the whole entry is returned, including sn and
        // employeeNumber.
        entry = p.read(ann);
        assertEquals("Lee", entry.getAttribute("sn").getStringValue());
        assertEquals(Integer.valueOf(42), entry.getAttribute("employeeNumber").getIntegerAttribute());
        entry = p.read(ann, new String[] { "givenName" });
        assertEquals("Ann", entry.getAttribute("givenName").getStringValue());
        assertNull(entry.getAttribute("sn"));
        assertTrue(p.bind(ann, "pw-ann"));
        assertFalse(p.bind(ann, "wrong"));
        assertTrue(p.disconnect());
    }

    /**
     * LDAPENCRYPTION SSL and TLS, trusting the directory's certificate through the JVM's defaults;
     * a plain connection made after them stays plain, and a certificate nobody trusts is refused.
     */
    @Test
    public void testEncryption() throws Exception {
        // JNDILDAPProvider is skipped, because connectAndBind can only inspect the other two
        // providers' connections.
        Assume.assumeTrue(provider != JNDILDAPProvider.class);
        ObjectPair<File, char[]> store = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("test", "JKS");
        // The server's key manager uses the temporary self-signed JKS store. The "tls" listener
        // serves plain LDAP with StartTLS, and the "ssl" listener serves LDAPS.
        SSLUtil serverSSL = new SSLUtil(new KeyStoreKeyManager(store.getFirst(), store.getSecond()), null);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(TestDirectory.BASE);
        config.addAdditionalBindCredentials(TestDirectory.ADMIN, TestDirectory.ADMIN_PASSWORD);
        config.setListenerConfigs(
                InMemoryListenerConfig.createLDAPConfig("tls", InetAddress.getLoopbackAddress(), 0, serverSSL.createSSLSocketFactory()),
                InMemoryListenerConfig.createLDAPSConfig("ssl", InetAddress.getLoopbackAddress(), 0,
                        serverSSL.createSSLServerSocketFactory(), serverSSL.createSSLSocketFactory()));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        // The default SSL context is saved so the finally block can restore it and later tests go
        // back to the original trust.
        SSLContext original = SSLContext.getDefault();
        System.setProperty("javax.net.ssl.trustStore", store.getFirst().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(store.getSecond()));
        // Both the trust-store properties and the default context now trust the self-signed
        // certificate.
        SSLContext.setDefault(new SSLUtil(new TrustStoreTrustManager(store.getFirst())).createSSLContext());
        try {
            assertTrue(connectAndBind("SSL", server.getListenPort("ssl")));
            // With no encryption requested, connectAndBind only requires the bind, so the plain
            // connection to the StartTLS port must succeed.
            assertTrue(connectAndBind(null, server.getListenPort("tls")));
            assertTrue(connectAndBind("TLS", server.getListenPort("tls")));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            SSLContext.setDefault(original);
        }
        try {
            // Trust is back to the original, so StartTLS against the self-signed certificate is
            // refused. Either a false result or an LDAPProviderException passes.
            assertFalse(connectAndBind("TLS", server.getListenPort("tls")));
        } catch (LDAPProviderException refused) {
        } finally {
            server.shutDown(true);
            // The server is shut down and the temporary key store deleted, whether or not the
            // refusal threw.
            store.getFirst().delete();
        }
    }

    /** @return whether a new provider with the encryption connects and binds as the administrator, with TLS started where asked */
    private static boolean connectAndBind(String encryption, int port) throws Exception {
        // Each call makes a new lookup, so every connection starts from options of its own.
        LDAPProvider p = (LDAPProvider) BOFinder.getInstance().find(LDAPProvider.class);
        HashMap<String, String> options = new HashMap<String, String>();
        if (encryption != null) {
            options.put("LDAPENCRYPTION", encryption);
        }
        p.setConnectionOptions(options);
        p.connect("127.0.0.1", port);
        // Reads the provider's conn field: isTLS for OpenLDAPProvider, and otherwise an SSL
        // session on UnboundIdLDAPProvider. Any other provider class fails the cast, which is why
        // JNDI is skipped.
        boolean tls = p instanceof OpenLDAPProvider ? ((OpenLDAPProvider) p).conn.isTLS()
                : ((UnboundIdLDAPProvider) p).conn.getSSLSession() != null;
        boolean bound = p.bind(TestDirectory.ADMIN, TestDirectory.ADMIN_PASSWORD);
        p.disconnect();
        // A bind without requested TLS counts as success. With "TLS" the connection must also be
        // encrypted; for example, bound but unencrypted gives false.
        return bound && (tls || !"TLS".equals(encryption));
    }
}
