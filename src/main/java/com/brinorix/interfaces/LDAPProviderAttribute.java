/*
 * Exposes one named attribute, readable as a string, a string array or an Integer.
 */
package com.brinorix.interfaces;

public interface LDAPProviderAttribute {

	String getName();

	boolean isArray();
	
	String getStringValue();
	
	String[] getStringValueArray();

	Integer getIntegerAttribute();
	
	

}
