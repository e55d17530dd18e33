/*
 * Supplies the system administrator id as the fixed value 2, without using the DBAction it is
 * given.
 */
package com.brinorix.adapter;

import com.brinorix.interfaces.SystemUtil;
import com.brinorix.util.DBAction;

import org.apache.log4j.Category;

public class JDBCSystemUtil implements SystemUtil {
	public static final String cvsId = "$Id: JDBCSystemUtil.java,v 1.5 2012/02/15 00:53:08 devtwo Exp $";

	private static final Category log = Category.getInstance(JDBCSystemUtil.class);

	
	@Override
	public Integer getSysAdminId(DBAction db) throws Exception 
	{
		return 2;
	}
	
}
