/*
 * Servlet filter that puts an SSO check in front of application requests and turns an SSO identity
 * into an application login. The static block and each request call checkConfigurationOption,
 * which reloads the enable flag and logout URL at most once a minute into static fields shared by
 * all requests. A request for the logoff page expires the session cookies and may end with an SSO
 * logout response. Other requests pass through if skipped or already logged on. Otherwise
 * OracleSingleSignonUtils.isAuthenticated decides, and any authenticated outcome runs
 * doYellowfinLogin, which redirects instead of continuing the chain.
 */
package com.brinorix.adapter;

import com.brinorix.data.SessionBean;
import com.brinorix.ip.web.action.LogonAction;
import com.brinorix.ip.web.form.LogonForm;
import com.brinorix.util.Const;
import com.brinorix.util.OrgCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.security.jazn.oc4j.JAZNUserAdaptor;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.ModuleUtils;

public class OracleSSOAuthenticationFitler implements Filter {

	/**
	 * Milliseconds between reloads of the SSO settings, so at most one reload per minute.
	 */
	static final long updateInterval = 60000;
	/**
	 * Shared static settings written only by checkConfigurationOption and read by every request.
	 */
	static boolean enabled = false;
	static long nextUpdateTime = 0;
	static String logoutUrl = null;
    static Category log = Category.getInstance(OracleSSOAuthenticationFitler.class.getName());

	/**
	 * URL fragments whose requests pass without an SSO check, matched by substring.
	 */
	static ArrayList<String>skipPages = new ArrayList<String>();

	static {
		log.info("Initialising OSS Filter");
		
		OracleSSOAuthenticationFitler.checkConfigurationOption();
		skipPages.add("/logoff.i4");
		
	}
	
	public static void checkConfigurationOption() {
		// Inside the one-minute window the cached settings are reused unchanged.
		if(System.currentTimeMillis() < nextUpdateTime) return;
		// Cleared first so that a failure while reading the settings leaves no logout URL from an
		// earlier reload.
		logoutUrl = null;
		
		try {
			String on = OrgCache.getInstance().getCustomParm(Const.UNO, "OSS");
			
			// Any case of "true" enables, so "True" enables while null or "yes" disables.
			if(on != null && on.toUpperCase().equals("TRUE")) {
				if(!enabled) {
					log.info("OSS Now Enabled");
				}
				enabled = true;
			}
			else { 
				if(enabled){
					log.info("OSS Now Disabled");
				}
				enabled = false;
			}						
			
			logoutUrl = OrgCache.getInstance().getCustomParm(Const.UNO, "OSSURL");
			
		} 
		catch (Exception e) {
			// Any error reading the settings turns the filter off until the next reload.
			enabled = false;
		}
		
		// Set even after an error, so the next reload is at least a minute away.
		OracleSSOAuthenticationFitler.nextUpdateTime = System.currentTimeMillis() + updateInterval; 
	}
	
	
	public void destroy() {
	}

	
	public boolean skipRequest(String url) {
		Iterator<String> pages = OracleSSOAuthenticationFitler.skipPages.iterator();

		while(pages.hasNext()) {
			// For example, a URL ending in "/logoff.i4?x=1" contains "/logoff.i4" and is skipped.
			if(url.contains(pages.next())) {
				return true;
			}
		}
	
		return false;
	}
	
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		
		OracleSSOAuthenticationFitler.checkConfigurationOption();
		
		if(!enabled) {
			chain.doFilter(servletRequest,servletResponse);
			return;
		}

		try {
			HttpServletRequest request = (HttpServletRequest) servletRequest;
			HttpServletResponse response = (HttpServletResponse) servletResponse;

			log.debug("Requesting: " + request.getRequestURL().toString());


			// Checked before skipRequest, so logoff requests always get the cookie and session
			// cleanup.
			if(request.getRequestURL().toString().contains("logoff.i4")) {				
				
				Cookie[] cookies =request.getCookies();
				
				for(int i = 0; cookies != null && i < cookies.length; i++){
					
					// Each cookie is expired by sending it back with a max age of 0.
					if(cookies[i].getName().equals("ID") || cookies[i].getName().equals("JSESSIONID")) {
						cookies[i].setMaxAge(0);
						response.addCookie(cookies[i]);
					}				
				}							
				
				request.getSession().setAttribute("USER_NAME", null);
				request.getSession().setAttribute("REALM_NAME", null);

				// With a logout URL configured, the request ends with error 470 carrying that URL
				// in Osso-Return-Url, and the chain is never called.
				if(logoutUrl != null) {
					request.getSession().invalidate();
					response.setHeader("Osso-Return-Url", logoutUrl );
					response.sendError(470, "Oracle SSO");
					return;
				}

				chain.doFilter(servletRequest,servletResponse);
				return;
			}

			
			if(skipRequest(request.getRequestURL().toString())) {
				chain.doFilter(servletRequest,servletResponse);
				return;
			}

			// See if we have a SessionBean
			
			HttpSession session = request.getSession();
			SessionBean sb = (SessionBean) session.getAttribute("SessionData");

			// An existing logged-on application session needs no SSO check.
			if(sb != null && sb.isLoggedOn()) {
				chain.doFilter(request,response);
				return;
			}

			log.info("Current Request not associated with a Application Session... Attempting Oracle Single Sign-On");
			
			// No Application Session.. See if we have an oracle authentication..
			
			int authenticated = OracleSingleSignonUtils.isAuthenticated(request,response);

			// isAuthenticated has already sent error 499 here, so the request ends without the
			// chain.
			if(authenticated == OracleSingleSignonUtils.NOT_AUTHENTICATED) {
				log.info("User not Authenticated with OSS -> redirecting to OSS ");
			}

			// Both authenticated outcomes log in and redirect, so the original request does not
			// reach the chain.
			if(authenticated == OracleSingleSignonUtils.FIRST_TIME_AUTHENTICATED ){
				log.info("User has been Authenticated for the first time with OSS.. Attempting Application login. ");
				doYellowfinLogin(request,response);
				return;
			}

			if(authenticated == OracleSingleSignonUtils.AUTHENTICATED) {
				log.info("User has been Authenticated with OSS, But no Application Session.. Attempting Application login. ");
				doYellowfinLogin(request,response);
				return;
			}

		}
		catch(Exception e) {
			e.printStackTrace();
			// Rethrown after printing, so the container still sees the failure.
			throw e;
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	public boolean doYellowfinLogin(HttpServletRequest request, HttpServletResponse response) {
		return doYellowfinLogin(request,response,null);
	}

	public boolean doYellowfinLogin(HttpServletRequest request, HttpServletResponse response, String requestUsername) {
		try {
			log.info("Attempting Yellowfin Login..");
			
			if(requestUsername == null) {
				// The principal is cast to the JAZN adaptor; without a principal the container's
				// remote user name is used.
				JAZNUserAdaptor jaasUser =(JAZNUserAdaptor) request.getUserPrincipal();
				if (jaasUser != null) {
					log.info("JAZN adapter is valid, retrieving username.");
					requestUsername = jaasUser.getName();
				} else {
					log.info("JAZN adapter is null, using getRemoteUser().");
					requestUsername = request.getRemoteUser();
				}
			}
			log.info("User name is: "+requestUsername);

			LogonForm logonForm = new LogonForm();
			// The SSO user name goes into the email field, with the ntlm flag set and the default
			// org.
			logonForm.setEmail(requestUsername);
			logonForm.setNtlm(true);
			logonForm.setOrg(Const.UNO);
			ModuleConfig moduleConfig = ModuleUtils.getInstance().getModuleConfig(request, request.getSession().getServletContext());
			ActionConfig[] actions = moduleConfig.findActionConfigs();
			ActionMapping mapping = null;
			
			// Finds the LogonAction mapping at path /logon; if none matches, mapping stays null
			// and is passed on as is.
			for(int i = 0; i < actions.length; i++) {
				if(actions[i].getType().equals(LogonAction.class.getCanonicalName()) && actions[i].getPath().equals("/logon")) {
					mapping= (ActionMapping) actions[i];
					break;
				}
			}
						
			LogonAction logonAction = new LogonAction();			

			ActionForward forward = logonAction.performLogin(mapping,logonForm, request, response, "logon");
			String redirect = forward.getPath();
			if("/".equals(forward.getPath())) {	// a forward to the root goes to the logoff page instead
				redirect = "/logoff.i4";
			}
			
			// The redirect is relative to the current path, so a forward to /x.i4 redirects to
			// ./x.i4.
			response.sendRedirect("."+redirect);	
			return true;
		}
		catch(Exception e) {
			// Any failure is printed and returns false without sending a redirect.
			e.printStackTrace();
		}
		return false;
	}
}
