/*
 * Gives iterator-style access to search results, pairing hasMore with next.
 */
package com.brinorix.interfaces;

public interface LDAPProviderResult {
	
	boolean hasMore();
	
	LDAPProviderEntry next();

}
