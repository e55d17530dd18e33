/*
 * Exposes one directory entry by its DN and by attributes looked up by name.
 */
package com.brinorix.interfaces;

public interface LDAPProviderEntry {
	
	String getDN();
	
	LDAPProviderAttribute getAttribute(String attrName);

}
