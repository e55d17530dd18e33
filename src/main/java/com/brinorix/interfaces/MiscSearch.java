/*
 * Declares a skill search by client id and skill name that returns rows as nested lists of untyped
 * Object values.
 */
package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

import java.util.ArrayList;

public interface MiscSearch {
	
	public static final String cvsId = "$Id: MiscSearch.java,v 1.3 2008/07/01 01:56:36 devuser Exp $";

	public ArrayList<ArrayList<Object>> skillSearch( DBAction dba, Integer ClientID, String skillName) throws Exception;
}
