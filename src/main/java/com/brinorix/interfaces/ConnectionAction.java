/*
 * Declares a single disconnect operation, which may report failure by throwing.
 */
package com.brinorix.interfaces;

public interface ConnectionAction {
  
     public abstract void disconnect() throws Exception ;
}
