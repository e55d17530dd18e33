/*
 * Adapts the UnboundID LDAP SDK to the LDAPProvider interface over one LDAPConnection created in
 * the constructor. Options from setConnectionOptions must be set before connect, because connect
 * reads LDAPENCRYPTION from them. SSL installs an SSL socket factory before the connection opens,
 * while TLS builds an SSL context beforehand and runs StartTLS on the open connection. After bind,
 * search and read return SDK entries wrapped lazily as LDAPProviderEntry and LDAPProviderAttribute
 * objects.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.LDAPProvider;
import com.brinorix.interfaces.LDAPProviderAttribute;
import com.brinorix.interfaces.LDAPProviderEntry;
import com.brinorix.interfaces.LDAPProviderResult;
import com.brinorix.util.Const;
import com.brinorix.util.OrgCache;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest;
import com.unboundid.util.ssl.SSLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Category;

public class UnboundIdLDAPProvider implements LDAPProvider {
   static Category      log    = Category.getInstance(UnboundIdLDAPProvider.class.getName());
   LDAPConnection           conn    = null;
   HashMap options = null;
   SocketFactory ssf = null;
   /**
    * Set only by bind: true when the last bind's result code leaves the connection usable.
    */
   Boolean bound = false;
   SSLUtil sslUtil = null;
   SSLContext sslContext = null;
   
   public UnboundIdLDAPProvider() {
      log.debug("Using UnboundId LDAP Provider");
      conn = new LDAPConnection();
   }
   
   public boolean connect(String host, int port) throws LDAPProviderException {
      try {
         setupSecurity();
         conn.connect(host.trim(), port);  
         postConnectionSecurity();

         return true;
      } catch (Exception e) {
         // Any failure in security setup, connecting or StartTLS reaches the caller as an
         // LDAPProviderException wrapping the cause.
         throw new LDAPProviderException(e);
      }
   }
   
   private void setupSecurity() throws Exception {
      if (options == null) {
         return;
      }
      
      String Encryption = (String) options.get("LDAPENCRYPTION");
      if ("SSL".equals(Encryption)) {
         // Server certificates are checked against the JVM's default trust store
         sslUtil =  
            new SSLUtil();
         log.debug("Using SSL Connection");
         ssf = sslUtil.createSSLSocketFactory();
      } else if ("TLS".equals(Encryption)) {
         log.debug("Using TLS Connection");
         sslUtil =  
            new SSLUtil();
         sslContext = sslUtil.createSSLContext();
      }

      // ssf is assigned only on the SSL branch; for TLS, encryption is added after connecting by
      // postConnectionSecurity.
      if (ssf != null) {
         conn.setSocketFactory(ssf);
      }
      
   }
   
   private void postConnectionSecurity() throws Exception {
      if (options == null) {
         return;
      }
      
      String Encryption = (String) options.get("LDAPENCRYPTION");
      // sslUtil is set in setupSecurity only for SSL or TLS, so with the TLS check this runs
      // StartTLS just when setupSecurity built the context.
      if (sslUtil != null && "TLS".equals(Encryption)) {
         log.debug("Starting TLS Connection");
         ExtendedResult result = conn.processExtendedOperation(new StartTLSExtendedRequest(sslContext));
         // A StartTLS reply other than SUCCESS is raised as an LDAPException, which connect then
         // wraps.
         if (result.getResultCode() != ResultCode.SUCCESS) {
            throw new LDAPException(result);
         }
      }
   }
   
   public int getProtocolVersion() {
      return 3;
   }

   public LDAPProviderResult search(String baseDn, String searchString, int Scope, String[] attributes) throws LDAPProviderException {
      
      // The int scope goes through SearchScope.valueOf, so it follows the LDAP protocol numbering,
      // for example 2 for a subtree search.
      SearchScope scope = SearchScope.valueOf(Scope);
      int resultLimit = 1000;
         
      // Apply any configured limits
      try {
         OrgCache oc = OrgCache.getInstance();
         // The org-level LDAPSEARCHRESULTS setting overrides the default of 1000. A blank value
         // keeps 1000; a non-numeric value fails parseInt, is printed by the catch, and also keeps
         // 1000.
         String LDAPResults = oc.getOrgParm(Const.UNO,"LDAPSEARCHRESULTS");
         if (LDAPResults != null && !"".equals(LDAPResults.trim())) {
            resultLimit = Integer.parseInt(LDAPResults);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         SearchRequest sr = new SearchRequest(baseDn,scope,searchString, attributes);
         sr.setSizeLimit(resultLimit);

         List<SearchResultEntry> searchResult = null; 
         try {
            SearchResult result = conn.search(sr);
            searchResult = result.getSearchEntries();
         } catch (LDAPSearchException e) {
            // we want the results, we set the size limit & there are just too many
            // it will still have some results
            if (e.getResultCode() != ResultCode.SIZE_LIMIT_EXCEEDED) {
               throw e;
            }
            // For example, with a limit of 1000 and more matches on the server, the entries
            // carried by the exception are returned instead of an error.
            searchResult = e.getSearchEntries();
         }
         
         final List<SearchResultEntry> results = searchResult;
                  
         LDAPProviderResult resultSet = new LDAPProviderResult() {
            // The iterator is taken once, so the result can be walked only a single time.
            private Iterator<SearchResultEntry> p = results.iterator();
            public boolean hasMore() {
               return p.hasNext();
            }

            public LDAPProviderEntry next() {
               try {
                  SearchResultEntry entry = p.next();
                  return makeProviderEntry(entry);
               } catch (Exception e) {
                  e.printStackTrace();
                  return null;
               }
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
         conn.close();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public boolean isBound() {
      return bound; 
   }
   
   public boolean bind(String username, String password) {
      bound = false;
      try {
         BindResult bindresult = conn.bind(username, password); 
         // The method returns true whenever the bind call itself does not throw; callers learn
         // whether the login succeeded from isBound.
         if (bindresult.getResultCode().isConnectionUsable()) {
            bound = true;
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public LDAPProviderEntry read(String dn) {
      try {
         SearchResultEntry entry = conn.getEntry(dn);
         // getEntry gives null when the DN is not found; this method returns null in that case and
         // on any error.
         if (entry == null) return null;
         
         return makeProviderEntry(entry);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public LDAPProviderEntry read(String dn, String[] attributes) {
      try {
         SearchResultEntry entry = conn.getEntry(dn, attributes);
         if (entry == null) return null;
         
         return makeProviderEntry(entry);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   private  LDAPProviderEntry makeProviderEntry(final SearchResultEntry entry) {
      if (entry == null) return null;
      return new LDAPProviderEntry() {
         public String   getDN() {
            return entry.getDN();
         }
         public LDAPProviderAttribute getAttribute(String name) {
            return makeProviderAttribute(entry.getAttribute(name));
         }
         
      };
   }
   
   private LDAPProviderAttribute makeProviderAttribute(final Attribute attribute) {
      if (attribute == null) return null; 
      return new LDAPProviderAttribute() {
         // Values are never reported as an array, but multi-valued attributes can still be read
         // through getStringValueArray.
         public boolean   isArray() {
            return false;
         }
         public String getStringValue() {
            // getValue yields the attribute's first value when it has several.
            return attribute.getValue();
         }
         public Integer getIntegerAttribute() {
            // Parses the first value, so a non-numeric value throws NumberFormatException to the
            // caller.
            return Integer.valueOf(attribute.getValue());
         }
         
         public String[] getStringValueArray() {
            return attribute.getValues();
         }
         public String getName() {
            return attribute.getName();
         }
         
      };
   }

   public void setConnectionOptions(HashMap properties) {
      // The map is kept by reference and read at the next connect; setting it after connecting
      // does not change the open connection.
      options = properties;
   }


}
