/*
 * Declares group flattening, where each call returns ApplicationErrors and may also throw. The
 * overloads cover all groups, all groups for one organisation, or a single group.
 */
package com.brinorix.interfaces;

import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.DBAction;

public interface GroupFlatten {

    public ApplicationErrors flattenAll(DBAction dba) throws Exception;
    
    public ApplicationErrors flattenAll(DBAction dba, Integer ipOrg) throws Exception;
	
    public ApplicationErrors flatten(DBAction dba, Integer groupId, Integer ipOrg, boolean checkParents) throws Exception;
	
}
