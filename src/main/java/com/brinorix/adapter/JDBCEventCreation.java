/*
 * Records one audit event per call: it fills in the caller's EventBean from the current request
 * and session, gives it a new id from SeqManager, writes one debug log line, inserts it through
 * EventManager and adds it to EventCache. The public createEvent overloads only collect the
 * request and session bean, then hand over to the private createEvent, which does all of the work.
 * When the org parameter EXTENDEDLOGGING is true, helper lookups turn the raw ids into readable
 * key=value pairs. These pairs are added both to the stored event data and to the log line. All of
 * these lookups share the caller's DBAction.
 */
package com.brinorix.adapter;

import com.brinorix.content.data.ContentManagementBean;
import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.content.manager.ContentManagementManager;
import com.brinorix.data.EventBean;
import com.brinorix.data.IpClassBean;
import com.brinorix.data.IpRltshpBean;
import com.brinorix.data.SessionBean;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.ip.data.AccessGroupBean;
import com.brinorix.ip.manager.AccessGroupManager;
import com.brinorix.manager.EventManager;
import com.brinorix.manager.IpClassManager;
import com.brinorix.manager.IpRltshpManager;
import com.brinorix.manager.PersonManager;
import com.brinorix.manager.SeqManager;
import com.brinorix.mi.data.ReportBroadcastBean;
import com.brinorix.mi.data.ReportGroupBean;
import com.brinorix.mi.data.ReportHeaderBean;
import com.brinorix.mi.data.ReportInstanceBean;
import com.brinorix.mi.data.ReportTaskBean;
import com.brinorix.mi.data.ReportViewBean;
import com.brinorix.mi.data.ReportViewSourceBean;
import com.brinorix.mi.manager.ReportBroadcastManager;
import com.brinorix.mi.manager.ReportGroupManager;
import com.brinorix.mi.manager.ReportHeaderManager;
import com.brinorix.mi.manager.ReportInstanceManager;
import com.brinorix.mi.manager.ReportTaskManager;
import com.brinorix.mi.manager.ReportViewManager;
import com.brinorix.mi.util.ViewCache;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.DSTCache;
import com.brinorix.util.DocumentCache;
import com.brinorix.util.EventCache;
import com.brinorix.util.KeyValuePair;
import com.brinorix.util.OrgCache;
import com.brinorix.util.i4DateTime;
import com.brinorix.util.i4RequestRegistry;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Keeps no state between calls apart from the EVENT_TYPES table, which maps an event type code and
 * event code pair to the kind of object its reference id points at.
 */
public class JDBCEventCreation implements 
EventCreation {

private static final String cvsId = "$Id: JDBCEventCreation.java,v 1.16 2014/09/04 06:52:17 devuser Exp $";
	
	/**
	 * Receives the single audit line built by the private createEvent; log4j only emits it when
	 * debug is enabled for this logger.
	 */
	private static Logger logger = Logger.getLogger(JDBCEventCreation.class);
public JDBCEventCreation() {
			
}
/**
 * Takes both the request and the session bean from the i4RequestRegistry singleton; either may be
 * null, for example in a background task, and the private overload handles both cases.
 */
public void createEvent(DBAction dbAction, EventBean eb) throws Exception {
	HttpServletRequest request = i4RequestRegistry.getInstance().getCurrentRequest();
	SessionBean sb = i4RequestRegistry.getInstance().getCurrentSessionBean();
	createEvent(dbAction, eb, request, sb);
}
/**
 * A session bean passed in here is used as is; only when it is null does the private overload fall
 * back to the "SessionData" attribute of the HTTP session.
 */
public void createEvent(DBAction dbAction, EventBean eb, SessionBean sb) throws Exception {
	HttpServletRequest request = i4RequestRegistry.getInstance().getCurrentRequest();
	createEvent(dbAction, eb, request, sb);
}

/**
 * Order matters. Identity is resolved first, then null fields get defaults, then the id is
 * allocated, then the data is optionally enriched, then the line is logged, and only then is the
 * event inserted and cached. An id failure is held back until the log line is written, so every
 * attempted event leaves a log trace.
 */
private void createEvent(DBAction dbAction, EventBean eb, HttpServletRequest request, SessionBean sb) throws Exception {
	String sessionId = null;
	String reasonCode = null;
	String reasonDesc = null;
	String remoteHost = null;
	String userid = null;
	HttpSession session = null;
	
	if (request!=null) {
		// getSession(false) never creates a session, so logging an event does not open an HTTP
		// session as a side effect.
		session = request.getSession(false);
	}
	if (session!=null) {
		sessionId = session.getId();
	}
	if (sb==null && session!=null) {
		sb = (SessionBean)session.getAttribute("SessionData");
	}
	if (sb != null) {
		// The reason code is embedded in comma-separated text, so its commas are encoded; the
		// description sits inside square brackets in the log line, so its ']' characters are
		// encoded.
		reasonCode = escapeShortText(sb.getYfReasonCode());
		reasonDesc = escapeLongText(sb.getYfReasonDescription());
		remoteHost = sb.getRemoteHost();
		userid = sb.getUserid();
	}

	// A remote host stored on the session bean wins; the request's own remote host is only a
	// fallback.
	if (remoteHost==null && request != null) {
		remoteHost = request.getRemoteHost();
	}

	// Every financial amount left null is set to Const.BDZERO, so insertEvent always receives all
	// four values.
	if (eb.getFinancialTransactionValue()==null) {
		eb.setFinancialTransactionValue(Const.BDZERO);
	}
	if (eb.getFinancialCommission()==null) {
		eb.setFinancialCommission(Const.BDZERO);
	}
	if (eb.getFinancialDestinationValue()==null) {
		eb.setFinancialDestinationValue(Const.BDZERO);
	}
	if (eb.getFinancialTaxValue()==null) {
		eb.setFinancialTaxValue(Const.BDZERO);
	}
	if (eb.getSessionId()==null) {
		eb.setSessionId("");
	}
	if (eb.getReferenceId()==null) {
		eb.setReferenceId(DEFAULT_EVENT_REFERENCE);
	}
	
	// Whatever session id the caller set, this field ends up holding the remote host, which may be
	// null. The servlet session id goes to TomcatSessionId instead, and only when a session
	// exists.
	eb.setSessionId(remoteHost);
	if (sessionId!=null) {
		eb.setTomcatSessionId(sessionId);
	}
	// These are always overwritten: with the escaped session-bean values, or with null when no
	// session bean was found.
	eb.setReasonCode(reasonCode);
	eb.setReasonDescription(reasonDesc);

	// One i4DateTime supplies the event date, the event time, the GMT stamp and the Time= value of
	// the log line.
	i4DateTime now = new i4DateTime();

	if (eb.getEventDate()==null) {
		eb.setEventDate(now.getCurrentSQLDate());
	}
	if (eb.getEventTime()==null) {
		eb.setEventTime(now.getCurrentUtilTimeAsHHMMSS());
	}
	if (eb.getGMTDateTime()==null) {
		// setTimeZone changes now itself, so this runs after the local date and time have already
		// been read from it.
		now.setTimeZone(DSTCache.getJavaTimeZoneID("GMT"));
		eb.setGMTDateTime(now.getCalDateTime());
	}
	
	// Const.ZERO marks "none" for these ids; the extended-logging and log-line code below checks
	// the IP source against it.
	if (eb.getIpSource()==null) {
		eb.setIpSource(Const.ZERO);
	}
	if (eb.getUnitId()==null) {
		eb.setUnitId(Const.ZERO);
	}
	if (eb.getContentId()==null) {
		eb.setContentId(Const.ZERO);
	}
	Exception eventIdException = null;
	// A failure to get the next sequence value is kept rather than thrown, so the debug line below
	// is still written; it is rethrown before insertEvent is called.
	try {
		eb.setEventId(SeqManager.getNextEventId(dbAction));
	} catch(Exception e) {
		eventIdException = e;
	}
	
	/**
	 * do an orgParm check to see if extended logging should be done
	 */
	Integer ipOrg = Const.UNO;
	// Without an org on the session bean, Const.UNO is used as the org whose EXTENDEDLOGGING
	// parameter decides the mode.
	if (sb!=null && sb.getOrgBean() != null) {
		ipOrg = sb.getOrgBean().getIpOrg();
	}
	
	String extLog = OrgCache.getInstance().getOrgParm(ipOrg, "EXTENDEDLOGGING");
	// parseBoolean is true only for "true" in any letter case; a missing (null) parameter gives
	// false, which means plain logging.
	boolean altLogging = Boolean.parseBoolean(extLog);
	String personName = null;
	ArrayList<KeyValuePair> unitIdDescs = null;
	ArrayList<KeyValuePair> refIdDescs = null;
	KeyValuePair kvp = null;
	
	// The caller's original data is kept apart, because the log line's Data=[...] always shows it
	// and never the enriched text.
	String origEventData = eb.getEventData();
	if (altLogging) {
		// Pairs are appended comma-separated after any existing data. For example, data "x=1" with
		// user id "u" becomes "x=1,UserId=u".
		String eventData = origEventData;
		if (eventData == null) {
			eventData = "";
		}
		if (eb.getIpSource() != null 
		&& !Const.ZERO.equals(eb.getIpSource())) {
			// The database is only asked for a user id when the session bean gave none. A failed
			// lookup is ignored and simply leaves it null, so the event is still recorded.
			if (userid == null) {
				try {
					// go to the db for the id
					userid = getUserId(dbAction, eb.getIpSource());
				} catch(Exception e) {
				}
			}
			if (userid != null) {
				// A comma is added only when text already exists, so an empty start gives
				// "UserId=u" with no leading separator.
				if (eventData.length() > 0) {
					eventData+=",";
				}
				eventData+="UserId="+userid;
			}
			try {
				// go to the db for the name
				personName = getPersonName(dbAction, eb.getIpSource());
			} catch (Exception e) {}

			if (personName != null) {
				if (eventData.length()>0) {
					eventData+=",";
				}
				eventData+="UserFullName="+personName;
			}
		}
		// Descriptor lookups are best effort: an exception leaves the list null, and that group of
		// pairs is skipped.
		try {
			unitIdDescs = getUnitIdDescription(dbAction, eb);
		} catch (Exception e) {}
		
		if (unitIdDescs != null) {
			int i = 0;
			while (i<unitIdDescs.size()) {
				kvp = unitIdDescs.get(i);

				if (eventData.length()>0) {
					eventData+=",";
				}
				// Only the values are escaped (commas become %2C); keys are fixed literals from
				// the helper methods.
				eventData+=kvp.getKey()+"="+escapeShortText((String)kvp.getValue());
				i++;
			}
		} 
		try {
			refIdDescs = getReferenceIdDescription(dbAction, eb);
		} catch (Exception e) {
		}
		
		if (refIdDescs != null) {
			int i = 0;
			while (i<refIdDescs.size()) {
				kvp = refIdDescs.get(i);
				if (eventData.length()>0) {
					eventData+=",";
				}
				eventData+=kvp.getKey()+"="+escapeShortText((String)kvp.getValue());
				i++;
			}
		}
		eb.setEventData(eventData);
	}
	
	// The line starts with "EventId=<id>,Time=<ms>,SessionId=", where SessionId stays empty when
	// there is no HTTP session.
	StringBuffer buf = new StringBuffer();
	buf.append("EventId=");
	buf.append(eb.getEventId());
	buf.append(",Time=");
	buf.append(now.getCalTimeAsMilliSeconds());
	buf.append(",SessionId=");
	if (sessionId!=null) {
		buf.append(sessionId);
	}

	if (reasonCode!=null && reasonCode.trim().length()>0) {
		buf.append(",ReasonCode=");
		buf.append(reasonCode);
	}
	if (reasonDesc!=null && reasonDesc.trim().length()>0) {
		buf.append(",ReasonDescription=[");
		buf.append(reasonDesc);
		buf.append("]");
	}
	buf.append(",EventTypeCode=");
	buf.append(eb.getEventTypeCode());
	buf.append(",EventCode=");
	buf.append(eb.getEventCode());
	// In extended mode, IpSource= carries the user id, and the numeric id moves to IpPerson. In
	// both modes, a zero IP source leaves IpSource= empty.
	if (altLogging) {
		buf.append(",IpSource=");
		if (eb.getIpSource() != null 
		&& !Const.ZERO.equals(eb.getIpSource())) {
			buf.append(userid);
				buf.append(",UserFullName=");
				buf.append(personName);
				buf.append(",IpPerson=");
				buf.append(eb.getIpSource());
		}
	} else {
		buf.append(",IpSource=");
		if (eb.getIpSource() != null && !Const.ZERO.equals(eb.getIpSource())) {
			buf.append(eb.getIpSource());
		}
	}
	// Extended mode replaces the bare UnitId= and ReferenceId= fields with the descriptor pairs
	// gathered above.
	if (altLogging) {
		if (unitIdDescs!=null) {
			int i = 0;
			while (i<unitIdDescs.size()) {
				kvp = unitIdDescs.get(i);
				buf.append(",");
				buf.append(kvp.getKey());
				buf.append("=");
				buf.append(escapeShortText((String)kvp.getValue()));
				i++;
			}
		}
	} else {
		buf.append(",UnitId=");
		buf.append(eb.getUnitId());
	}
	if (altLogging) {
		if (refIdDescs != null) {
			int i = 0;
			while (i<refIdDescs.size()) {
				kvp = refIdDescs.get(i);
				buf.append(",");
				buf.append(kvp.getKey());
				buf.append("=");
				buf.append(escapeShortText((String)kvp.getValue()));
				i++;
			}
		}
	} else {
		buf.append(",ReferenceId=");
		buf.append(eb.getReferenceId());
	}
	// RemoteHost is left out of the line altogether when neither the session bean nor the request
	// supplied one.
	if (remoteHost != null) {
		buf.append(",RemoteHost=");
		buf.append(remoteHost);
	}
	buf.append(",Data=[");
	buf.append(escapeLongText(origEventData));
	buf.append("]");
	
	logger.debug(buf.toString());
	
	// Rethrowing here means no row is inserted and nothing is cached for an event without an id.
	if (eventIdException != null) {
		throw eventIdException;
	}
		
		
	
	EventManager em = new EventManager();
	em.insertEvent(dbAction, eb);
	// Reached only if insertEvent returned normally.
	eb.resetEBChangeStat();
	// A cache failure is swallowed, so an event already stored is not reported to the caller as
	// failed.
	try {
		EventCache ec = EventCache.getInstance();
		ec.addEvent(eb);
	} catch(Exception e) {
	
	}
}
/**
 * Uses the batch full-name query with a one-element list. It returns null when the result map has
 * no entry for the id.
 */
private String getPersonName(DBAction db, Integer ipSource) throws Exception {
	PersonManager pm = new PersonManager();
	ArrayList<Integer> al = new ArrayList<Integer>();
	al.add(ipSource);
	Map<Integer, String> map = pm.selectFormattedFullNames(db, al);
	return map.get(ipSource);
}

/**
 * Builds the user id from the first current IpClass row: EmailLeft, plus "@" and EmailRight when
 * the right part is non-null. For example, "a" and "b" give "a@b", and "a" with a null right part
 * gives "a". It returns null when no row exists.
 */
private String getUserId(DBAction db, Integer ipSource) throws Exception {
	IpClassManager icm = new IpClassManager();
	IpClassBean icb = new IpClassBean();
	icb.setIpId(ipSource);
	ArrayList<IpClassBean> al = icm.selectCurrentIpClasss(db, icb);
	if (al.size()==0) {
		return null;
	}
	icb = al.get(0);
	String id = icb.getEmailLeft();
	if (icb.getEmailRight()!=null) {
		id+="@"+icb.getEmailRight();
	}
	return id;
	
}

/**
 * Returns an empty list when no lookup matches, so callers then add nothing for the unit.
 */
private ArrayList<KeyValuePair> getUnitIdDescription(DBAction db, EventBean eb) throws Exception {
	ArrayList<KeyValuePair> al = new ArrayList<KeyValuePair>();
	IpRltshpManager irm;
	IpRltshpBean irb;
	
	// Only these two report event codes treat the unit id as a report broadcast id; every other
	// event takes the org or customer path.
	if ("REPORT".equals(eb.getEventTypeCode()) 
	&& ("RPTBROADCAST".equals(eb.getEventCode())
	|| "RPTSUBSCRIBE".equals(eb.getEventCode()))) {
		al.add(new KeyValuePair("UnitId", "Report Broadcast"));
		ReportBroadcastManager rbm = new ReportBroadcastManager();
		// Subject and file name are added only when present, with commas encoded; if the broadcast
		// is not found, only UnitId=Report Broadcast is emitted.
		ReportBroadcastBean rbb = rbm.selectReportBroadcast(db, eb.getUnitId());
		if (rbb!=null) {
			if (rbb.getSubjectLine() != null) {
				al.add(new KeyValuePair("BroadcastSubject", escapeShortText(rbb.getSubjectLine())));
			}
			if (rbb.getFileName() != null) {
				al.add(new KeyValuePair("BroadcastFilename", escapeShortText(rbb.getFileName())));
			}
		}
	} else {
		// is it an org hierachy
		irm = new IpRltshpManager();
		// First looks for an ORGHIRCHY relationship whose parent and child are both the unit id;
		// when one exists, the numeric unit id itself is emitted.
		irb = new IpRltshpBean();
		irb.setIpParent(eb.getUnitId());
		irb.setIpChild(eb.getUnitId());
		irb.setRltshpTypeCode("ORGHIRCHY");
		irb = irm.selectCurrentIpRltshp(db, irb);
		if (irb != null) {
			al.add(new KeyValuePair("UnitId", eb.getUnitId().toString()));
		} else {
			// is it a customer
			irb = new IpRltshpBean();
			irb.setIpChild(eb.getUnitId());
			irb.setRltshpTypeCode("CUSTOMER");
			irb = irm.selectCurrentIpRltshp(db, irb);
			if (irb != null) {
				al.add(new KeyValuePair("UnitId", irb.getInternalReferenceId()));
			}
		}
	}
	
	return al;
}



    /**
     * Event type codes by event codes
     *    <table>
     *    <thead>
     *      <tr><th>Event Type Code</th><th>Event Code</th><th>Reference Id Type</th></tr> 
     *    </thead>
     *    <tbody>
     * <tr><td>EXPORT</td><td>EXPORTCATEGORY</td><td>CONTENTMANAGEMENT</td></tr>
     * <tr><td>EXPORT</td><td>EXPORTDASHBOARD</td><td>REPORTGROUP</td></tr>
     * <tr><td>EXPORT</td><td>EXPORTREPORT</td><td>REPORT</td></tr>
     * <tr><td>EXPORT</td><td>EXPORTSOURCE</td><td>REPORTVIEWSOURCE</td></tr>
     * <tr><td>EXPORT</td><td>EXPORTVIEW</td><td>REPORTVIEW</td></tr>
     * <tr><td>GROUP</td><td>CREATEGROUP</td><td>GROUP</td></tr>
     * <tr><td>GROUP</td><td>DELETEGROUP</td><td>GROUP</td></tr>
     * <tr><td>GROUP</td><td>UPDATEGROUP</td><td>GROUP</td></tr>
     * <tr><td>IMPORT</td><td>IMPORTCATEGORY</td><td>CONTENTMANAGEMENT</td></tr>
     * <tr><td>IMPORT</td><td>IMPORTDASHBOARD</td><td>REPORTGROUP</td></tr>
     * <tr><td>IMPORT</td><td>IMPORTREPORT</td><td>REPORT</td></tr>
     * <tr><td>IMPORT</td><td>IMPORTSOURCE</td><td>REPORTVIEWSOURCE</td></tr>
     * <tr><td>IMPORT</td><td>IMPORTVIEW</td><td>REPORTVIEW</td></tr>
     * <tr><td>REGISTRATION</td><td>CREATEUSER</td><td>PERSON</td></tr>
     * <tr><td>REGISTRATION</td><td>DELETEUSER</td><td>PERSON</td></tr>
     * <tr><td>REGISTRATION</td><td>EDITUSER</td><td>PERSON</td></tr>
     * <tr><td>REPORT</td><td>AUTOREFRESH</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>DASHACTIVATE</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHADD</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHADDREPORT</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHBOARD</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHCREATE</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHDELETE</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHDELETEREPORT</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHEDIT</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>DASHREMOVED</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORT</td><td>EMAIL</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>EXPORT</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>FAVEADD</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>FAVEDELETE</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>RPTBROADCAST</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>RPTCOPY</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>RPTCREATE</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>RPTDELETE</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>RPTEDIT</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>RPTREFRESH</td><td>REPORT</td></tr>
     * <tr><td class='highlight'>REPORT</td><td class='highlight'>RPTRUN</td><td class='highlight'>REPORTINSTANCE</td></tr>
     * <tr><td class='highlight'>REPORT</td><td class='highlight'>DASHRUN</td><td class='highlight'>REPORTINSTANCE</td></tr>
     * <tr><td>REPORT</td><td>RPTSEARCH</td><td>NONE</td></tr>
     * <tr><td>REPORT</td><td>RPTSUBSCRIBE</td><td>REPORT</td></tr>
     * <tr><td>REPORT</td><td>XMLTOOBIG</td><td>REPORT</td></tr>
     * <tr><td>REPORTADMIN</td><td>CATCREATE</td><td>CONTENTMANAGEMENT</td></tr>
     * <tr><td>REPORTADMIN</td><td>CATDELETE</td><td>CONTENTMANAGEMENT</td></tr>
     * <tr><td>REPORTADMIN</td><td>CATEDIT</td><td>CONTENTMANAGEMENT</td></tr>
     * <tr><td>REPORTADMIN</td><td>COMPOSITEVIEWREFRESH</td><td>REPORTVIEW</td></tr>
     * <tr><td>REPORTADMIN</td><td>DELETESCHEDULE</td><td>NONE</td></tr>
     * <tr><td>REPORTADMIN</td><td>DISTRIBUTEDASH</td><td>REPORTGROUP</td></tr>
     * <tr><td>REPORTADMIN</td><td>DISTRIBUTEREPORT</td><td>REPORT</td></tr>
     * <tr><td>REPORTADMIN</td><td>KILLSESSION</td><td>NONE</td></tr>
     * <tr><td>REPORTADMIN</td><td>LICENCELOADED</td><td>DOCUMENT</td></tr>
     * <tr><td>REPORTADMIN</td><td>SOURCECREATE</td><td>REPORTVIEWSOURCE</td></tr>
     * <tr><td>REPORTADMIN</td><td>SOURCEDELETE</td><td>REPORTVIEWSOURCE</td></tr>
     * <tr><td>REPORTADMIN</td><td>SOURCEEDIT</td><td>REPORTVIEWSOURCE</td></tr>
     * <tr><td>REPORTADMIN</td><td>SOURCEFILTERREFRESH</td><td>REPORTTASK</td></tr>
     * <tr><td>REPORTADMIN</td><td>UPDATECONFIG</td><td>NONE</td></tr>
     * <tr><td>REPORTADMIN</td><td>VIEWACTIVATE</td><td>REPORTVIEW</td></tr>
     * <tr><td>REPORTADMIN</td><td>VIEWCREATE</td><td>REPORTVIEW</td></tr>
     * <tr><td>REPORTADMIN</td><td>VIEWDEACTIVATE</td><td>REPORTVIEW</td></tr>
     * <tr><td>REPORTADMIN</td><td>VIEWDELETE</td><td>REPORTVIEW</td></tr>
     * <tr><td>REPORTADMIN</td><td>VIEWEDIT</td><td>REPORTVIEW</td></tr>
     * <tr><td>ROLEADMIN</td><td>CREATEROLE</td><td>NONE</td></tr>
     * <tr><td>ROLEADMIN</td><td>DELETEROLE</td><td>NONE</td></tr>
     * <tr><td>ROLEADMIN</td><td>UPDATEROLE</td><td>NONE</td></tr>
     * <tr><td>SYSTEM</td><td>SHUTDOWN</td><td>NONE</td></tr>
     * <tr><td>SYSTEM</td><td>STARTUP</td><td>NONE</td></tr>
     * <tr><td>SYSTEMTASK</td><td>ADHOC</td><td>NONE</td></tr>
     * <tr><td>SYSTEMTASK</td><td>COMPLETE</td><td>NONE</td></tr>
     * <tr><td>SYSTEMTASK</td><td>SCHEDULED</td><td>NONE</td></tr>
     * <tr><td>USERACCESS</td><td>DASHBOARD</td><td>NONE</td></tr>
     * <tr><td>USERACCESS</td><td>LOGIN</td><td>NONE</td></tr>
     * <tr><td>USERACCESS</td><td>LOGOUT</td><td>NONE</td></tr>
     * <tr><td>USERACCESS</td><td>PASSWORDINVALID</td><td>NONE</td></tr>
     * <tr><td>USERACCESS</td><td>SESSIONTIMEOUT</td><td>NONE</td></tr>
     * <tr><td>USERACCESS</td><td>USERLOCKOUT</td><td>NONE</td></tr>
     * </tbody></table>
     */
    private String EVENT_TYPES[][] = {
        {"EXPORT", "EXPORTCATEGORY", "CONTENTMANAGEMENT"},
        {"EXPORT", "EXPORTDASHBOARD", "REPORTGROUP"},
        {"EXPORT", "EXPORTREPORT", "REPORT"},
        {"EXPORT", "EXPORTSOURCE", "REPORTVIEWSOURCE"},
        {"EXPORT", "EXPORTVIEW", "REPORTVIEW"},
        {"GROUP", "CREATEGROUP", "GROUP"},
        {"GROUP", "DELETEGROUP", "GROUP"},
        {"GROUP", "UPDATEGROUP", "GROUP"},
        {"IMPORT", "IMPORTCATEGORY", "CONTENTMANAGEMENT"},
        {"IMPORT", "IMPORTDASHBOARD", "REPORTGROUP"},
        {"IMPORT", "IMPORTREPORT", "REPORT"},
        {"IMPORT", "IMPORTSOURCE", "REPORTVIEWSOURCE"},
        {"IMPORT", "IMPORTVIEW", "REPORTVIEW"},
        {"REGISTRATION", "CREATEUSER", "PERSON"},
        {"REGISTRATION", "DELETEUSER", "PERSON"},
        {"REGISTRATION", "EDITUSER", "PERSON"},
        {"REPORT", "AUTOREFRESH", "REPORT"},
        {"REPORT", "DASHACTIVATE", "REPORTGROUP"},
        {"REPORT", "DASHADD", "REPORTGROUP"},
        {"REPORT", "DASHADDREPORT", "REPORTGROUP"},
        {"REPORT", "DASHBOARD", "REPORTGROUP"},
        {"REPORT", "DASHCREATE", "REPORTGROUP"},
        {"REPORT", "DASHDELETE", "REPORTGROUP"},
        {"REPORT", "DASHDELETEREPORT", "REPORTGROUP"},
        {"REPORT", "DASHEDIT", "REPORTGROUP"},
        {"REPORT", "DASHREMOVED", "REPORTGROUP"},
        {"REPORT", "EMAIL", "REPORT"},
        {"REPORT", "EXPORT", "REPORT"},
        {"REPORT", "FAVEADD", "REPORT"},
        {"REPORT", "FAVEDELETE", "REPORT"},
        {"REPORT", "RPTBROADCAST", "REPORT"},
        {"REPORT", "RPTCOPY", "REPORT"},
        {"REPORT", "RPTCREATE", "REPORT"},
        {"REPORT", "RPTDELETE", "REPORT"},
        {"REPORT", "RPTEDIT", "REPORT"},
        {"REPORT", "RPTREFRESH", "REPORT"},
        {"REPORT", "RPTRUN", "REPORTINSTANCE"},
        {"REPORT", "DASHRUN", "REPORTINSTANCE"},
        {"REPORT", "RPTSEARCH", "NONE"},
        {"REPORT", "RPTSUBSCRIBE", "REPORT"},
        {"REPORT", "XMLTOOBIG", "REPORT"},
        {"REPORTADMIN", "CATCREATE", "CONTENTMANAGEMENT"},
        {"REPORTADMIN", "CATDELETE", "CONTENTMANAGEMENT"},
        {"REPORTADMIN", "CATEDIT", "CONTENTMANAGEMENT"},
        {"REPORTADMIN", "COMPOSITEVIEWREFRESH", "REPORTVIEW"},
        {"REPORTADMIN", "DELETESCHEDULE", "NONE"},
        {"REPORTADMIN", "DISTRIBUTEDASH", "REPORTGROUP"},
        {"REPORTADMIN", "DISTRIBUTEREPORT", "REPORT"},
        {"REPORTADMIN", "KILLSESSION", "NONE"},
        {"REPORTADMIN", "LICENCELOADED", "DOCUMENT"},
        {"REPORTADMIN", "SOURCECREATE", "REPORTVIEWSOURCE"},
        {"REPORTADMIN", "SOURCEDELETE", "REPORTVIEWSOURCE"},
        {"REPORTADMIN", "SOURCEEDIT", "REPORTVIEWSOURCE"},
        {"REPORTADMIN", "SOURCEFILTERREFRESH", "REPORTTASK"},
        {"REPORTADMIN", "UPDATECONFIG", "NONE"},
        {"REPORTADMIN", "VIEWACTIVATE", "REPORTVIEW"},
        {"REPORTADMIN", "VIEWCREATE", "REPORTVIEW"},
        {"REPORTADMIN", "VIEWDEACTIVATE", "REPORTVIEW"},
        {"REPORTADMIN", "VIEWDELETE", "REPORTVIEW"},
        {"REPORTADMIN", "VIEWEDIT", "REPORTVIEW"},
        {"ROLEADMIN", "CREATEROLE", "NONE"},
        {"ROLEADMIN", "DELETEROLE", "NONE"},
        {"ROLEADMIN", "UPDATEROLE", "NONE"},
        {"SYSTEM", "SHUTDOWN", "NONE"},
        {"SYSTEM", "STARTUP", "NONE"},
        {"SYSTEMTASK", "ADHOC", "NONE"},
        {"SYSTEMTASK", "COMPLETE", "NONE"},
        {"SYSTEMTASK", "SCHEDULED", "NONE"},
        {"USERACCESS", "DASHBOARD", "NONE"},
        {"USERACCESS", "LOGIN", "NONE"},
        {"USERACCESS", "LOGOUT", "NONE"},
        {"USERACCESS", "PASSWORDINVALID", "NONE"},
        {"USERACCESS", "SESSIONTIMEOUT", "NONE"},
        {"USERACCESS", "USERLOCKOUT", "NONE"}
        
    };

/**
 * Linear scan of EVENT_TYPES matching both codes and returning the first hit. For example,
 * ("REPORT","RPTRUN") gives "REPORTINSTANCE". An unlisted pair gives null.
 */
private String getReferenceType(EventBean eb) {
	int i = 0;
	while (i < EVENT_TYPES.length) {
		if (EVENT_TYPES[i][0].equals(eb.getEventTypeCode()) &&
			EVENT_TYPES[i][1].equals(eb.getEventCode())) {
			return EVENT_TYPES[i][2];
		}
		i++;
	}
	return null;
}
/**
 * Every non-empty result starts with a ReferenceId pair naming the kind of object, followed by its
 * id and name. "NONE", null or unhandled reference types match no branch and give an empty list.
 */
private ArrayList<KeyValuePair> getReferenceIdDescription(DBAction db, EventBean eb) throws Exception {
	ArrayList<KeyValuePair> al = new ArrayList<KeyValuePair>(); 
	OrgCache oc = OrgCache.getInstance();
	
	// Reference ids that are null, Const.ZERO or DEFAULT_EVENT_REFERENCE are skipped, so no lookup
	// is made for them.
	if (eb.getReferenceId() != null 
	&& !Const.ZERO.equals(eb.getReferenceId())
	&& !DEFAULT_EVENT_REFERENCE.equals(eb.getReferenceId())) {
		String refType = getReferenceType(eb);
		if ("CONTENTMANAGEMENT".equals(refType)) {
			ContentManagementManager cmm = new ContentManagementManager();
			ContentManagementBean cmb = new ContentManagementBean();
			cmb.setContentManagementId(eb.getReferenceId());
			cmb = cmm.selectContentManagement(db, cmb);
			if (cmb != null) {
				// Content code "INDEX" marks a top-level report category; any other code is a
				// subcategory and also gets a SubCategory description.
				if ("INDEX".equals(cmb.getContentCode())) {
					al.add(new KeyValuePair("ReferenceId", "ReportCategory"));
				} else {
					al.add(new KeyValuePair("ReferenceId", "ReportSubCategory"));
				}
				al.add(new KeyValuePair("CategoryId", cmb.getContentManagementId().toString()));
				// Descriptions come from OrgCache reference codes of the content item's own org,
				// not the session's org.
				al.add(new KeyValuePair("Category", oc.getOrgRefCodeDesc(cmb.getIpOrg(), "RPTCATEGORY", cmb.getContentTypeCode())));
				if (!"INDEX".equals(cmb.getContentCode())) {
					al.add(new KeyValuePair("SubCategory", oc.getOrgRefCodeDesc(cmb.getIpOrg(), "RPTSUBCATEGORY", cmb.getContentCode())));
				}
			}
		} else if ("REPORTGROUP".equals(refType)) {
			ReportGroupManager rgm = new ReportGroupManager();
			ReportGroupBean rgb = rgm.selectReportGroup(db, eb.getReferenceId());
			if (rgb != null) {
				al.add(new KeyValuePair("ReferenceId", "DashboardTab"));
				al.add(new KeyValuePair("TabId", rgb.getGroupId().toString()));
				al.add(new KeyValuePair("TabName", rgb.getShortDescription()));
			}
		} else if ("REPORT".equals(refType)) {
			ReportHeaderManager rhm = new ReportHeaderManager();
			ReportHeaderBean rhb = rhm.selectReportHeader(db, eb.getReferenceId());
			if (rhb != null) {
				al.add(new KeyValuePair("ReferenceId", "Report"));
				al.add(new KeyValuePair("ReportId", rhb.getReportId().toString()));
				al.add(new KeyValuePair("ReportName", rhb.getReportName()));
			}
		} else if ("REPORTVIEWSOURCE".equals(refType)) {
			// Sources are read through ViewCache rather than a manager query.
			ReportViewSourceBean rvsb = ViewCache.getInstance().getSourceBean(db, eb.getReferenceId());
			if (rvsb != null) {
				al.add(new KeyValuePair("ReferenceId", "DataSource"));
				al.add(new KeyValuePair("SourceId", rvsb.getSourceId().toString()));
				al.add(new KeyValuePair("SourceName", rvsb.getSourceName()));
			}
		} else if ("REPORTVIEW".equals(refType)) {
			ReportViewManager rvm = new ReportViewManager();
			ReportViewBean rvb = rvm.selectReportView(db, eb.getReferenceId());
			if (rvb != null) {
				al.add(new KeyValuePair("ReferenceId", "View"));
				al.add(new KeyValuePair("ViewId", rvb.getViewId().toString()));
				al.add(new KeyValuePair("ViewDescription", rvb.getViewDescription()));
			}
		} else if ("GROUP".equals(refType)) {
			AccessGroupManager agm = new AccessGroupManager();
			AccessGroupBean agb = agm.selectAccessGroup(db, eb.getReferenceId());
			if (agb != null) {
				al.add(new KeyValuePair("ReferenceId", "Group"));
				al.add(new KeyValuePair("GroupId", agb.getAccessGroupId().toString()));
				al.add(new KeyValuePair("GroupName", agb.getShortDescription()));
			}
		} else if ("PERSON".equals(refType)) {
			String name = getPersonName(db, eb.getReferenceId());
			if (name != null) {
				al.add(new KeyValuePair("ReferenceId", "Person"));
				al.add(new KeyValuePair("PersonId", eb.getReferenceId().toString()));
				al.add(new KeyValuePair("PersonFullName", name));
			}
		} else if ("REPORTINSTANCE".equals(refType)) {
			ReportInstanceManager rim = new ReportInstanceManager();
			ReportHeaderManager rhm = new ReportHeaderManager();
			ReportInstanceBean rib = rim.selectReportInstance(db, eb.getReferenceId());
			// If the instance exists but its report header does not, only the ReferenceId and
			// InstanceId pairs are emitted.
			if (rib != null) {
				ReportHeaderBean rhb = rhm.selectReportHeader(db, rib.getReportId());
				al.add(new KeyValuePair("ReferenceId", "ReportInstance"));
				al.add(new KeyValuePair("InstanceId", rib.getReportInstanceId().toString()));
				if (rhb != null) {
					al.add(new KeyValuePair("ReportId", rhb.getReportId().toString()));
					al.add(new KeyValuePair("ReportName", rhb.getReportName()));
				}
			}
		} else if ("DOCUMENT".equals(refType)) {
			// Document metadata comes from DocumentCache.
			DocumentItemBean dib = DocumentCache.getInstance().getDocumentMetaData(db, eb.getReferenceId());
			if (dib != null) {
				al.add(new KeyValuePair("ReferenceId", "Document"));
				al.add(new KeyValuePair("DocumentId", dib.getDocumentId().toString()));
				al.add(new KeyValuePair("DocumentName", dib.getShortDescription()));
			}
		} else if ("REPORTTASK".equals(refType)) {
			ReportTaskManager rtm = new ReportTaskManager();
			ReportTaskBean rtb = new ReportTaskBean();
			rtb.setTaskId(eb.getReferenceId());
			rtb = rtm.selectReportTask(db, rtb);
			if (rtb != null) {
				al.add(new KeyValuePair("ReferenceId", "SourceFilter"));
				al.add(new KeyValuePair("SourceFilterId", rtb.getTaskId().toString()));
				al.add(new KeyValuePair("SourceFilterName", rtb.getShortDescription()));
			}
		}
	}
	
	
	return al;
}

/**
 * Never returns null: null becomes "". For example, " a,b " becomes "a%2Cb", so the value cannot
 * split a comma-separated pair list.
 */
private String escapeShortText(String str) {
	//trim surrounding whitespace, then replace all commas with %2C
  
    if (str == null) {
        return "";
    }
    
    return str.trim().replaceAll(",", "%2C");
}
/**
 * Never returns null. For example, " x]y " becomes "x%5Dy", so the text cannot end the [...]
 * wrapper early; the ']' is escaped in the pattern because replaceAll takes a regular expression.
 */
private String escapeLongText(String str) {
    //trim surrounding whitespace, then replace all right brackets with %5D
    
    if (str == null) {
        return "";
    }
    
    return str.trim().replaceAll("\\]", "%5D");
}
}
