/*
 * Gives the LDAP provider interface a JNDI implementation. setConnectionOptions must run first,
 * because connect, createLDAPString and disconnect read the LDAPENCRYPTION, LDAPBINDUSER and
 * LDAPBINDPASSWORD entries from that map. connect opens the context kept in conn, which search,
 * read and disconnect use, while bind opens a separate context only to test credentials. An
 * encryption value of SSL selects the ldaps scheme, and TLS runs StartTLS on a plain connection.
 * Directory results are wrapped in small adapter objects that convert values on demand.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.LDAPProvider;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.Const;
import com.brinorix.util.OrgCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.SocketFactory;

import org.apache.log4j.Category;

public class JNDILDAPProvider implements LDAPProvider {
	static Category log = Category.getInstance(JNDILDAPProvider.class.getName());

	/**
	 * Set by connect and used by search, read and disconnect; null until connect succeeds.
	 */
	LdapContext conn = null;
	String host = null;
	int port = -1;
	HashMap options = null;
	SocketFactory ssf = null;
	/**
	 * Changed only by bind; connect never sets it.
	 */
	Boolean bound = false;
	/**
	 * Holds the response from the latest createLdapContext call that started TLS, whether connect
	 * or bind made it; disconnect closes it.
	 */
	StartTlsResponse tls = null;
	
	public JNDILDAPProvider() {
		log.debug("Using JNDI LDAP Provider");
	}

	private String createLDAPString() {
		String Encryption = (String)options.get("LDAPENCRYPTION");
		String protocol = "ldap";
		if ("SSL".equals(Encryption)) protocol = "ldaps";
		return protocol + "://" + host.trim() + ":" + port;
	}
	
	@Override
	public boolean connect(String host, int port) throws LDAPProviderException {
		this.host = host.trim();
		this.port = port;
		String username = (String)options.get("LDAPBINDUSER"); 
		log.debug("Connecting: " + createLDAPString());
		log.debug("User: " + username);
		String password;
		try {
			// The bind password is kept encrypted in the options. A failed decrypt returns false,
			// whereas a failure in createLdapContext is thrown as LDAPProviderException.
			password = DBConnectionManager.decryptPassword((String)options.get("LDAPBINDPASSWORD"));
		} catch (Exception e) {
			log.error("Could not decrypt password stored retrieved from DBConnectonManager");
			e.printStackTrace();
			return false;
		} 
		
		conn = createLdapContext(username,password);
		return true;
	}

	/**
	 * Opens the context, then optionally starts and negotiates TLS. Only afterwards does it add
	 * simple authentication with the given user and password, and reconnect applies them using the
	 * context's updated environment.
	 */
	private LdapContext createLdapContext(String username, String password) throws LDAPProviderException {
		log.debug("Connecting: " + createLDAPString());
		log.debug("User: " + username);
		
		LdapContext context = null;
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		props.put(Context.PROVIDER_URL, createLDAPString());
		try {
			context = new InitialLdapContext(props,null);
		} catch (NamingException ne) {
			throw new LDAPProviderException("Error creating initial ldap context",ne);
		}
		
		// StartTLS?
		String encryptionType = (String)options.get("LDAPENCRYPTION");
		if ("TLS".equals(encryptionType)) {
			log.debug("Attempting StartTLS...");
			
			try {
				tls = (StartTlsResponse) context.extendedOperation(new StartTlsRequest());
			} catch (NamingException e) {
				try { context.close(); } catch (NamingException ce) {}
				throw new LDAPProviderException("Error creating start TLS request.",e);
			}
			
			try {
				tls.negotiate();
			} catch (IOException e) {
				try { context.close(); } catch (NamingException ce) {}
				throw new LDAPProviderException("Error negotiating TLS connection",e);
			}
		}
		
		try {
			context.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
			context.addToEnvironment(Context.SECURITY_PRINCIPAL, username);
			context.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
			context.reconnect(null);
		} catch (NamingException e) {
			try { context.close(); } catch (NamingException ce) {}
			throw new LDAPProviderException("Error passing security parameters to ldap context",e);
		}
		return context;
	}

	@Override
	public int getProtocolVersion() {
		// Reports version 3 as a fixed value, whatever the server.
		return 3;
	}

	@Override
	public LDAPProviderResult search(String baseDn, String searchString, int Scope, String[] attributes) throws LDAPProviderException {
		// The Scope argument uses the same numbers as SearchControls: 0 object, 1 one level, 2 subtree.
		long results = 1000;

		try {
			OrgCache oc = OrgCache.getInstance();
			String LDAPResults = oc.getOrgParm(Const.UNO, "LDAPSEARCHRESULTS");
			// Defaults to 1000 results, and a non-blank LDAPSEARCHRESULTS value for Const.UNO
			// overrides it. A value that does not parse as a long throws before the assignment, so
			// 1000 is kept and a warning is logged.
			if (LDAPResults != null && !LDAPResults.trim().equals("")) results = Long.parseLong(LDAPResults);
		} catch (Exception e) {
			log.warn("Couldn't get ldap search count limit from org cache, using " + results);
			e.printStackTrace();
		}
		
		SearchControls ctrls = new SearchControls();
		ctrls.setReturningAttributes(attributes);
		ctrls.setSearchScope(Scope);
		// When more entries match than the count limit, JNDI raises SizeLimitExceededException
		// during enumeration; hasMore below turns that into false, so results simply end at the
		// limit.
		ctrls.setCountLimit(results);
		
		final NamingEnumeration<SearchResult> answers;
		try {
			answers = conn.search(baseDn, searchString, ctrls);
		} catch (NamingException ne) {
			throw new LDAPProviderException("Error trying to get search results", ne);
		}
		
		// Entries are converted one at a time as next is called; any error makes hasMore return
		// false and next return null.
		LDAPProviderResult resultSet = new LDAPProviderResult() {
			private NamingEnumeration<SearchResult> p = answers;
			@Override
			public boolean hasMore() {
				try { return p.hasMore(); } catch (Exception e) { return false; }
			}			
			@Override
			public LDAPProviderEntry next() {
				try {
					SearchResult entry = p.next();
					return makeProviderEntry(entry);
				} catch (Exception e) {e.printStackTrace(); return null;}
			}
		};
		return resultSet;
	}

	@Override
	public boolean disconnect() {
		try {
			String Encryption = (String)options.get("LDAPENCRYPTION");
			// The TLS response is closed before the context, and only when TLS is configured; a
			// missing connection or any other failure returns false.
			if ("TLS".equals(Encryption) && tls != null) tls.close();
			conn.close();
			return true;
		} catch (Exception e) {e.printStackTrace(); return false;}
	}

	/** You need to call bind to use the isBound method
	 * 
	 * @return Whether or not the ldap connection is bound
	 */
	@Override
	public boolean isBound() {	return bound; }
	
	@Override
	public boolean bind(String username,String password) {
		DirContext dc = null;
		// Cleared first, so a failed attempt leaves isBound false even after an earlier success.
		// The context is opened only to prove the credentials and is closed in finally; conn is
		// not touched. A user name with an empty password would make an unauthenticated bind,
		// which proves nothing.
		bound = false;
		if (username != null && username.length() > 0 && (password == null || password.length() == 0)) return false;
		try { 
			dc = createLdapContext(username,password);
			if (dc == null) return false;
		} catch (Exception e) { 
			e.printStackTrace();
			return false; 
		} finally {	try {if (dc != null) dc.close(); } catch (Exception e) { log.error("Error closing LDAP connection"); e.printStackTrace(); } }
		bound = true;
		return true; 
	}

	@Override
	public LDAPProviderEntry read(String dn) {
		try {
			Attributes attributes = conn.getAttributes(dn);
			if (attributes == null) return null;
			return makeProviderEntry(attributes,dn);
		} catch (Exception e) { 
			e.printStackTrace(); 
			return null; 
		}
	}
	
	private LDAPProviderEntry makeProviderEntry(final SearchResult entry) {
		if (entry == null) return null;
		// getDN returns the full name in the namespace, and each getAttribute call reads from the
		// result's attributes.
		return new LDAPProviderEntry() {
			@Override
			public String getDN() { return entry.getNameInNamespace(); }
			@Override
			public LDAPProviderAttribute getAttribute(String name) {
				Attributes attributes = entry.getAttributes();
				return makeProviderAttribute(attributes.get(name));
			}
		};
	}
		
	/**
	 * Used by both read methods; the entry reports the DN that was asked for.
	 */
	private LDAPProviderEntry makeProviderEntry(final Attributes attributes, final String dn) {
		if (dn == null || attributes == null) return null;
		return new LDAPProviderEntry() {
			@Override
			public String getDN() { return dn; }
			@Override
			public LDAPProviderAttribute getAttribute(String name) {
				return makeProviderAttribute(attributes.get(name));
			}
		};
	}
	
	private LDAPProviderAttribute makeProviderAttribute(final Attribute attribute) {
		// A missing attribute gives null, so getAttribute returns null for names the entry lacks.
		if (attribute == null) return null;
		return new LDAPProviderAttribute() {
			@Override
			public boolean isArray() {return (attribute.size() > 1); }

			@Override
			public String getStringValue() {
				try{return attribute.get(0).toString();} catch (Exception e) {return null;}
			}

			@Override
			public Integer getIntegerAttribute() {
				return Integer.valueOf(getStringValue());
			}

			@Override
			public String[] getStringValueArray() {
				// Values that cannot be read stay null in the array, which keeps the attribute's
				// size.
				String[] values = new String[attribute.size()];
				for (int i=0; i<attribute.size(); i++) { 
					try { 
						values[i] = attribute.get(i).toString(); 
					} catch (Exception e) {}
				} 
				return values;
			}

			@Override
			public String getName() {
				return attribute.getID();
			}
		};
	}
	@Override
	public void setConnectionOptions(HashMap properties) {
		// Keeps the caller's map itself, so later changes to it are seen by connect and the other
		// methods.
		options = properties;
	}

	@Override
	public LDAPProviderEntry read(String dn, String[] selectAttributes) {
		try {
			// Fetches only the named attributes; any failure, such as having no connection,
			// returns null.
			Attributes attributes = conn.getAttributes(dn,selectAttributes);
			if (attributes == null) return null;
			return makeProviderEntry(attributes,dn);
		} catch (Exception e) { 
			e.printStackTrace(); 
			return null; 
		}
	}
}
