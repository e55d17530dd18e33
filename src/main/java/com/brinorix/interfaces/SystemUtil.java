/*
 * Declares a single lookup that returns an Integer id for the system administrator through a
 * DBAction.
 */
package com.brinorix.interfaces;

import com.brinorix.util.DBAction;

/**
 * 
 *  Interface for miscellaneous system functions
 *
 */
public interface SystemUtil {

	
	public static final String cvsId="$Id: SystemUtil.java,v 1.4 2012/02/15 00:53:20 devuser Exp $"; 
	
	public Integer getSysAdminId(DBAction dba) throws Exception;
	
}
