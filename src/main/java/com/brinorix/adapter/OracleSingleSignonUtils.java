/*
 * Decides whether a request carries a valid SSO identity and keeps that identity in the HTTP
 * session between requests. isAuthenticated compares the user and realm from the container
 * principal, or from explicit arguments, against the pair stored in the session. It stores the
 * pair on first sight, and on any gap or mismatch it clears the pair and sends error 499. It
 * returns one of three status codes that the filter acts on. logout clears the pair and sends
 * error 470 with a return URL, and log writes request and identity details for diagnosis.
 */
package com.brinorix.adapter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.jazn.oc4j.JAZNUserAdaptor;

public class OracleSingleSignonUtils {

	/**
	 * Session attribute keys holding the identity recorded on the first successful check.
	 */
	public static final String REALM_NAME = "REALM_NAME";

	public static final String USER_NAME = "USER_NAME";

	/**
	 * Results of isAuthenticated; callers compare against these three values.
	 */
	public static final int NOT_AUTHENTICATED = 0;

	public static final int FIRST_TIME_AUTHENTICATED = 1;

	public static final int AUTHENTICATED = 2;

	/**
	 * Passes no explicit identity, so only the container principal can supply user and realm.
	 */
	public static int isAuthenticated(
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		return isAuthenticated(request, response, null, null);
	}

	public static int isAuthenticated(
			HttpServletRequest request, HttpServletResponse response, String username, String realm) throws ServletException,
			IOException {
		String ossoUsername = request.getRemoteUser();
		// No remote user and no explicit identity: the session pair is cleared and error 499 is
		// sent at once.
		if (ossoUsername == null && username == null && realm == null) {
			request.getSession().setAttribute(USER_NAME, null);
			request.getSession().setAttribute(REALM_NAME, null);
			response.sendError(499, "Oracle SSO");
			return OracleSingleSignonUtils.NOT_AUTHENTICATED;
		} else {
			int replyCode = -1;
			String requestUsername = null;
			String requestRealm = null;
			// The principal wins when present; explicit username and realm are used only when both
			// are given.
			JAZNUserAdaptor jaasUser =(JAZNUserAdaptor) request.getUserPrincipal();
			if (jaasUser != null) {
				requestUsername = jaasUser.getName();
				requestRealm = jaasUser.getRealm().getName();
			} else {
			    if (username != null && realm != null)
                {
                  requestUsername = username;
                  requestRealm = realm;
                }
			}
			String sessionUsername = (String) request.getSession().getAttribute(
					USER_NAME);
			String sessionRealm = (String) request.getSession().getAttribute(
					REALM_NAME);

			// Nothing stored in the session yet: take the request's user and realm
			if (sessionUsername == null || sessionRealm == null) {
				sessionUsername = requestUsername;
				sessionRealm = requestRealm;
				request.getSession().setAttribute(USER_NAME, sessionUsername);
				request.getSession().setAttribute(REALM_NAME, requestRealm);
				// FIRST_TIME survives only if the check below also passes.
				replyCode = OracleSingleSignonUtils.FIRST_TIME_AUTHENTICATED ;
			}

			// Every part must be present and match ignoring case, so session ADMIN/REALM1 against
			// request admin/realm1 passes; any null or mismatch clears the pair, sends 499 and
			// overrides FIRST_TIME.
			if (sessionUsername == null
					|| sessionRealm == null
					|| requestUsername == null
					|| requestRealm == null
					|| !sessionUsername.equalsIgnoreCase(requestUsername)
					|| !sessionRealm.equalsIgnoreCase(requestRealm)) {
				request.getSession().setAttribute(USER_NAME, null);
				request.getSession().setAttribute(REALM_NAME, null);
				response.sendError(499, "Oracle SSO");
				replyCode = OracleSingleSignonUtils.NOT_AUTHENTICATED ;
			} else {
				// Keeps FIRST_TIME from the step above; a pair already stored and matching gives
				// AUTHENTICATED.
				if(replyCode != OracleSingleSignonUtils.FIRST_TIME_AUTHENTICATED) replyCode = OracleSingleSignonUtils.AUTHENTICATED ;
			}
			
			return replyCode;
		}
	}

	public static void logout(
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		request.getSession().setAttribute(USER_NAME, null);
		request.getSession().setAttribute(REALM_NAME, null);
		// The return URL is a fixed path, unlike the filter, which reads it from settings.
		response.setHeader("Osso-Return-Url",
				"/SecPocWebApp/index.html");
		response.sendError(470, "Oracle SSO");
	}

	// writes request headers, session values and principal details to out
	public static void log(PrintWriter out, HttpServletRequest request)
			throws IOException, ServletException {

		out.println("Headers:");
		for (Enumeration headers = request.getHeaderNames(); headers
				.hasMoreElements();) {
			String ithHeader = (String) headers.nextElement();
			out.println(ithHeader + ": " + request.getHeader(ithHeader));
		}

		String username = (String) request.getSession().getAttribute(USER_NAME);
		out.println("Session username: " + username);
		String realm = (String) request.getSession().getAttribute(REALM_NAME);
		out.println("Session realm: " + realm);
		JAZNUserAdaptor user =(JAZNUserAdaptor) request.getUserPrincipal();
		if(user !=null){
     		out.println("User Description : " + user.getDescription());
    		out.println("User Full Name : " + user.getFullName());
    		out.println("User Name : " + user.getName());
    		out.println("User Groups : " + user.getGroups());
	   	}	
  		// Role checks use the fixed names default_role and admin_role.
  		out.println("request.isUserInRole(\"default_role\") : " + request.isUserInRole("default_role"));
    	out.println("request.isUserInRole(\"admin_role\") : " + request.isUserInRole("admin_role"));		
	}

}
