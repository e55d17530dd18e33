/*
 * Wraps a directory provider with the organisation's LDAP settings and hands searches, bind state,
 * protocol version and disconnect straight to the provider. LDAPUtil uses the package-private
 * fields to bind and to open further providers with the same settings.
 */
package com.brinorix.util;

import com.brinorix.adapter.LDAPProviderException;
import com.brinorix.interfaces.LDAPProvider;
import com.brinorix.interfaces.LDAPProviderResult;

import java.util.HashMap;

/** A connection to an organisation's directory: its provider and its LDAP settings. */
public class LDAPConnection {
    final LDAPProvider provider;
    final HashMap<String, String> variables;

    LDAPConnection(LDAPProvider provider, HashMap<String, String> variables) {
        this.provider = provider;
        this.variables = variables;
    }

    /** @return the organisation's LDAPFALLBACKFIRST parameter: TRUE logs in through JDBC before the directory */
    public static String getPerformFallBackFirst(Integer ipOrg) throws Exception {
        // The value is read from the repository on each call through OrgCache and is null when
        // unset.
        return OrgCache.getInstance().getOrgParm(ipOrg, "LDAPFALLBACKFIRST");
    }

    public String getConnectionVariables(String name) {
        // Keys are the setting names that LDAPUtil copies from org parameters, such as LDAPHOST; a
        // setting left unset gives null.
        return variables.get(name);
    }

    public LDAPProviderResult search(String baseDN, int scope, String filter, String[] attributes)
            throws LDAPProviderException {
        // Scope and filter come in one order here and go to the provider in the other.
        return provider.search(baseDN, filter, scope, attributes);
    }

    public boolean isBound() {
        return provider.isBound();
    }

    public int getProtocolVersion() {
        return provider.getProtocolVersion();
    }

    public boolean disconnect() {
        return provider.disconnect();
    }
}
