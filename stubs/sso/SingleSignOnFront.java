/*
 * Stand-in for the Oracle single sign-on front (Oracle HTTP Server with mod_osso before the
 * OC4J application server), which signs the user on and hands the request over with the user
 * as its remote user and principal. In the Jetty run only (wired by stubs/jetty-context.xml,
 * before the application's filters, never by the application's web.xml): the user that the
 * request header Osso-User names becomes the request's remote user and a JAZNUserAdaptor
 * principal of the realm "sso". A request without the header has no user.
 */
package sso;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.security.jazn.oc4j.JAZNUserAdaptor;

public class SingleSignOnFront implements Filter {

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        final String user = request.getHeader("Osso-User");
        if (user == null || user.trim().length() == 0) {
            chain.doFilter(servletRequest, servletResponse);
            return;
        }
        final JAZNUserAdaptor principal = new JAZNUserAdaptor(user, new JAZNUserAdaptor.Realm("sso"),
                "Signed on by the single sign-on front", user, Collections.<String>emptySet());
        chain.doFilter(new HttpServletRequestWrapper(request) {
            @Override
            public String getRemoteUser() {
                return user;
            }

            @Override
            public java.security.Principal getUserPrincipal() {
                return principal;
            }
        }, servletResponse);
    }
}
