/*
 * Declares fetching the next Integer of a sequence chosen by name through a DBAction.
 */
package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

public interface GetSequence {

	public Integer getNextSequence(DBAction dba, String sequenceName) throws Exception;
	
				


}
