/*
 * Wraps an LDAP library connection behind the LDAPProvider interface so callers can connect, bind,
 * search and read entries without touching library types. The expected order is
 * setConnectionOptions (optional), then connect, then bind, then search or read, all on the one
 * shared conn field. connect first rebuilds the search constraints from an org parameter, then
 * lets setupSecurity swap in an SSL or StartTLS connection before opening it. Search results,
 * entries and attributes come back as anonymous adapters that delegate to the library objects on
 * each call.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.LDAPProvider;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.util.Const;
import com.brinorix.util.OrgCache;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;
import com.novell.ldap.LDAPJSSEStartTLSFactory;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.LDAPSocketFactory;

import java.io.UnsupportedEncodingException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;

import org.apache.log4j.Category;

public class OpenLDAPProvider implements LDAPProvider {
	
    static Category log = Category.getInstance(OpenLDAPProvider.class.getName());
	/**
	 * Null until refreshLDAPConstraints runs; connect always calls it before opening the
	 * connection, and search passes it to every query.
	 */
	public LDAPSearchConstraints constraints = null;

	LDAPConnection conn = null;
	/**
	 * Only the LDAPENCRYPTION key is read; null leaves setupSecurity doing nothing, so the
	 * connection stays plain.
	 */
	HashMap options = null;
	/**
	 * Set by setupSecurity and kept across later connect calls; its type decides whether connect
	 * issues StartTLS.
	 */
	LDAPSocketFactory ssf = null;
	
	public OpenLDAPProvider() {
		super();
		log.debug("Using OpenLDAP Provider");
		conn = new LDAPConnection();
	}
	
	public void refreshLDAPConstraints(LDAPSearchConstraints customConstraints) {
		constraints = customConstraints;
	}
	
	public void refreshLDAPConstraints() {
		
		int results = 1000; //default
		
		try {
			OrgCache oc = OrgCache.getInstance();
			// For example, "250" gives a 250 result limit; a missing or blank value keeps 1000,
			// and a value that fails to parse is caught below, also leaving 1000.
			String LDAPResults = oc.getOrgParm(Const.UNO, "LDAPSEARCHRESULTS");
			if(LDAPResults != null && !LDAPResults.trim().isEmpty()) {
				results = Integer.parseInt(LDAPResults);
			}
			
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The parsed count becomes the maximum number of results; referrals are followed with a
		// hop limit of 10.
		refreshLDAPConstraints( new LDAPSearchConstraints(0, 0, 0, results, true, 1, null, 10) ) ;
	}
	
	public boolean connect(String host, int port) throws LDAPProviderException {
		try {
			// setupSecurity may replace conn, so it must run before conn.connect; startTLS needs
			// the connection already open.
			refreshLDAPConstraints();
			setupSecurity();
			conn.connect(host.trim(), port);
			if(ssf instanceof LDAPJSSEStartTLSFactory) {
				conn.startTLS();
			}
			return true;
		}
		catch(Exception e) {
			// Any failure, including a null host, reaches the caller wrapped in
			// LDAPProviderException.
			throw new LDAPProviderException(e);
		}
	}
	
	private void setupSecurity() {
	
		// Without options, the existing connection and any earlier factory are kept as they are.
		if(options == null) {
			return;
		}
		
		String Encryption = (String) options.get("LDAPENCRYPTION");
		
		if("SSL".equals(Encryption)) {
			
			log.debug("Using SSL Connection");
			log.debug("Keystore is: " + System.getProperty("javax.net.ssl.trustStore"));

			try {
				// Provider registration is best effort: a failure is only logged, and the socket
				// factory is still created.
				Security.addProvider((Provider)(Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance()));
			}
			catch(Exception e) {
				log.error("Error: " + e,e);
			}

			ssf = new LDAPJSSESecureSocketFactory();			
		}
		else if("TLS".equals(Encryption)) {

			log.debug("Using TLS Connection");
			log.debug("Keystore is: " + System.getProperty("javax.net.ssl.trustStore"));
			
			try {
				Security.addProvider((Provider)(Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance()));
			}
			catch(Exception e) {
				log.error("Error: " + e,e);
			}
			ssf = new LDAPJSSEStartTLSFactory();
		}

		// A value other than SSL or TLS leaves any factory from an earlier call in place, so conn
		// is still rebuilt with it.
		if(ssf != null) {
			conn = new LDAPConnection(ssf);
		}
	}
	
	public int getProtocolVersion(){
		return conn.getProtocolVersion();
	}
	
	public LDAPProviderResult search(String baseDn, String searchString, int Scope, String[] attributes) throws LDAPProviderException {
		
		try {
			// typesOnly is false, so attribute values are returned and not just their names.
			final LDAPSearchResults results = conn.search(baseDn,Scope,searchString,attributes,false, constraints);
			
			LDAPProviderResult resultSet = new LDAPProviderResult() {

				public boolean hasMore() {
					return results.hasMore();
				}

				// A failure fetching the next entry is printed and returned as null, so callers
				// must check for null even while hasMore is true.
				public LDAPProviderEntry next() {
					try {
						LDAPEntry entry = results.next();
						return makeProviderEntry(entry);
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			
			return resultSet;
		} catch (Exception e) {
			e.printStackTrace();
			throw new LDAPProviderException(e);
		}
	}

	public boolean disconnect() {
		
		try {
			conn.disconnect();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}		
		return false;
	}

	public boolean isBound(){
		return conn.isBound();
	}

	public boolean bind(String username, String password) {
		boolean Authenticated = false;
		try {
			log.debug("Attempting bind... with " + username);		
			try {
				// The password goes out as UTF-8 bytes; an encoding failure is turned into an
				// LDAPException so the outer catch returns false.
				conn.bind(conn.getProtocolVersion(), username,password.getBytes("UTF8"));
			} catch (UnsupportedEncodingException u){
				throw new LDAPException("UTF8 Invalid Encoding", LDAPException.LOCAL_ERROR, (String) null, u);			
			}	
			Authenticated = conn.isBound();
			log.debug("LDAP Authenticated? " + Authenticated);
			
		} catch (LDAPException e) {		
			log.error("LDAP authentication failed");
			e.printStackTrace();
		}
		
		return Authenticated;
	}

	public LDAPProviderEntry read(String dn) {
		try {
			LDAPEntry entry = conn.read(dn);
			
			if(entry == null) {
				return null;
			}
			return makeProviderEntry(entry);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public LDAPProviderEntry read(String dn, String[] attributes) {
		try {
			LDAPEntry entry = conn.read(dn, attributes);
			if(entry == null) {
				return null;
			}
			return makeProviderEntry(entry);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private LDAPProviderEntry makeProviderEntry(final LDAPEntry entry ) {

		if(entry == null) {
			return null;
		}

		return new LDAPProviderEntry() {

			public String getDN() {
				return entry.getDN();
			}

			public LDAPProviderAttribute getAttribute(String name) {
				return makeProviderAttribute(entry.getAttribute(name));
			}
			
		};
	}
	
  	private LDAPProviderAttribute makeProviderAttribute( final LDAPAttribute attribute) {
  		
  		if(attribute == null) { 
  			return null;
  		}
  		
		return new LDAPProviderAttribute() {

			// Always false, even for multi-valued attributes; getStringValueArray still returns
			// every value.
			public boolean isArray() {
				return false;
			}

			public String getStringValue() {
				return attribute.getStringValue();
			}

			public Integer getIntegerAttribute() {
				// A non-numeric value throws NumberFormatException to the caller.
				return Integer.valueOf(attribute.getStringValue());
			}

			public String[] getStringValueArray() {
				return attribute.getStringValueArray();
			}

			public String getName() {
				return attribute.getName();
			}
  		};
  	}

    public void setConnectionOptions(HashMap properties) {
    	options = properties;
    }
}
