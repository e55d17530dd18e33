/*
 * Checked exception that the JNDI LDAP provider throws when a context cannot be created, secured
 * or searched.
 */
package com.brinorix.adapter;

public class LDAPProviderException extends Exception {
	public LDAPProviderException() {
		super();
	}
	public LDAPProviderException(String s) {
		super(s);
	}
	public LDAPProviderException(String s, Throwable throwable) {
		super(s, throwable);
	}
	public LDAPProviderException(Throwable throwable) {
		super(throwable);
	}
}
