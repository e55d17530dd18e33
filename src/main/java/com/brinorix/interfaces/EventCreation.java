/*
 * Declares event creation through a DBAction in two overloads. The second also takes a
 * SessionBean.
 */
package com.brinorix.interfaces;

import com.brinorix.data.EventBean;
import com.brinorix.data.SessionBean;
import com.brinorix.util.DBAction;

public interface EventCreation {

	/**
	 * This is a boxed Integer, so compare it with equals.
	 */
	static final Integer DEFAULT_EVENT_REFERENCE = 99;
	
	void createEvent(DBAction dba, EventBean bean) throws Exception;
    
    void createEvent(DBAction dba, EventBean bean, SessionBean sessionBean) throws Exception;
	
}
