/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.brinorix.interfaces;

public interface AuthenticationKeyUpdate {
	
	
	

}
