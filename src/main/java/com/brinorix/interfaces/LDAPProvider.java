/*
 * Declares a directory client. search returns an LDAPProviderResult, whose next yields
 * LDAPProviderEntry objects, which expose LDAPProviderAttribute values. Only connect and search
 * declare LDAPProviderException; bind and disconnect report their outcome as a boolean.
 */
package com.brinorix.interfaces;

import com.brinorix.adapter.LDAPProviderException;

import java.util.HashMap;

public interface LDAPProvider {

	boolean connect(String host, int port) throws LDAPProviderException;

	int getProtocolVersion();

	LDAPProviderResult search(String baseDn, String searchString, int scope , String[] attributes) throws LDAPProviderException;

	boolean disconnect();

	boolean isBound();

	LDAPProviderEntry read(String dn);

	LDAPProviderEntry read(String dn, String[] attributes);

	boolean bind(String userDN, String password);
	
	void setConnectionOptions(HashMap options);

}
