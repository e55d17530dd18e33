/*
 * Serves src/main/webapp in an embedded Jetty on a free loopback port, configured by
 * stubs/jetty-context.xml, plus a test servlet at /sso-utils, and drives it over HTTP. Two users
 * are created once in a reset PostgreSQL database. Each test first sets the OSS and OSSURL
 * CustomParm rows for org 1 and zeroes the filter's nextUpdateTime. The call helper sends the
 * Osso-User header, a cookie and an optional form; session() keeps the returned cookie pair for
 * later calls. All tests share the server and database.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.util.DBAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as mvn jetty:run serves it (src/main/webapp, the run's stand-in single
 * sign-on front, which takes the user from the Osso-User header), in an embedded Jetty on loopback.
 */
public class WebStartTest {
    /**
     * Set in start and shared by every test; base is the root URL with the chosen port.
     */
    static Server server;
    static String base;

    /** Calls OracleSingleSignonUtils on the request it serves; fails when asked to. */
    public static class UtilsServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            try {
                if (request.getParameter("fail") != null) {
                    throw new IOException("asked to fail");
                }
                if (request.getParameter("logout") != null) {
                    OracleSingleSignonUtils.logout(request, response);
                    return;
                }
                int code = OracleSingleSignonUtils.isAuthenticated(request, response);
                if (code != OracleSingleSignonUtils.NOT_AUTHENTICATED) {
                    PrintWriter out = response.getWriter();
                    out.println("code=" + code);
                    OracleSingleSignonUtils.log(out, request);
                }
            } catch (javax.servlet.ServletException e) {
                throw new IOException(e);
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        TestDatabase.resetPostgreSQL();
        DBAction db = new DBAction();
        JDBCAuthentication auth = new JDBCAuthentication();
        // Both users belong to org 1 with password Secret1; the commit lets the web application's
        // own connections see them.
        auth.createUser(db, 1, "sso.user", "Secret1", false);
        auth.createUser(db, 1, "form.user", "Secret1", false);
        db.commit();
        db.disconnect();
        // Port 0 lets the system pick a free port; base reads the port actually bound.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        new XmlConfiguration(Resource.newResource("stubs/jetty-context.xml")).configure(app);
        app.addServlet(new ServletHolder(new UtilsServlet()), "/sso-utils");
        server.setHandler(app);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void setOss(String oss, String url) throws Exception {
        // Clearing the org's rows first keeps an OSSURL from an earlier test from leaking into the
        // next one.
        TestDatabase.exec("DELETE FROM CustomParm WHERE IpOrg = 1");
        TestDatabase.exec("INSERT INTO CustomParm (IpOrg, ParmName, ParmValue) VALUES (1, 'OSS', ?)", oss);
        if (url != null) {
            TestDatabase.exec("INSERT INTO CustomParm (IpOrg, ParmName, ParmValue) VALUES (1, 'OSSURL', ?)", url);
        }
        OracleSSOAuthenticationFitler.nextUpdateTime = 0;
    }

    /** A GET (a POST when form is given) with the sign-on user and cookies; redirects not followed. */
    private static HttpURLConnection call(String path, String user, String cookie, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Without this the client would follow the 302s and the tests could not check their
        // Location.
        c.setInstanceFollowRedirects(false);
        if (user != null) {
            c.setRequestProperty("Osso-User", user);
        }
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Sends the request and reads the status now; later calls return the same stored code.
        c.getResponseCode();
        return c;
    }

    private static String session(HttpURLConnection c) {
        String cookie = c.getHeaderField("Set-Cookie");
        // Keeps only the name=value pair before the first ';', dropping attributes such as Path.
        return cookie == null ? null : cookie.split(";")[0];
    }

    private static String body(HttpURLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void restrictRequestFilterAndErrorEvent() throws Exception {
        setOss("FALSE", null);
        HttpURLConnection c = call("/anything.jsp", null, null, null);
        // An unsigned request for a page is redirected to logoff.i4 and logs exactly one LOGGING
        // event naming the path.
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/logoff.i4"));
        assertEquals("1", TestDatabase.value("SELECT COUNT(*) FROM Event WHERE EventTypeCode = 'LOGGING' AND EventData LIKE '%/anything.jsp%'"));
        // These paths are let through unsigned, while catalogue-logon.jsp is still redirected.
        for (String page : new String[] { "/includes/x.jsp", "/mi_icon.jsp", "/logon.jsp" }) {
            assertNotEquals(page, 302, call(page, null, null, null).getResponseCode());
        }
        assertEquals(302, call("/catalogue-logon.jsp", null, null, null).getResponseCode());
        assertEquals(500, call("/sso-utils?fail=1", null, null, null).getResponseCode());
        // with OSS off the sign-on filter leaves the request alone: no session, no logon
        c = call("/index.html", "sso.user", null, null);
        assertEquals(200, c.getResponseCode());
        assertNull(session(c));
    }

    @Test
    public void errorEventsCarryTheRequestsSession() throws Exception {
        setOss("FALSE", null);
        // Clears the expired flag so the form logon below ends with a session.
        TestDatabase.exec("UPDATE IpClass SET PasswordExpired = FALSE WHERE EmailLeft = 'sso.user'");
        String cookie = session(call("/logon.i4", null, null, "email=sso.user&password=Secret1"));
        call("/report.jsp", null, cookie, null);
        call("/direct.jsp", null, null, null);
        // Builds "IpSource,UnitId,TomcatSessionId" for an event, with an empty string for a null
        // session.
        String event = "SELECT IpSource || ',' || UnitId || ',' || COALESCE(TomcatSessionId, '') FROM Event WHERE EventData LIKE ";
        // The regex strips the cookie name up to '=' and anything from the first '.', so a cookie
        // "S=abc.n0" compares as "abc".
        assertEquals(TestDatabase.value("SELECT IpId FROM IpClass WHERE EmailLeft = 'sso.user'") + ",1," + cookie.replaceAll(".*=|\\..*", ""),
                TestDatabase.value(event + "'%/report.jsp%'"));
        // With no session the event falls back to IpSource 2 and unit 1 with no session id.
        assertEquals("2,1,", TestDatabase.value(event + "'%/direct.jsp%'"));
    }

    @Test
    public void singleSignOnLogon() throws Exception {
        setOss("TRUE", null);
        HttpURLConnection c = call("/index.html", "sso.user", null, null);
        // A first sign-on redirects back to the same page and sets the session cookie, which then
        // works without the header.
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/index.html"));
        String cookie = session(c);
        assertEquals(200, call("/index.html", null, cookie, null).getResponseCode());
        setOss("TRUE", "http://127.0.0.1/signed-off");
        // Once OSSURL is set, logoff answers 470, and the cookie's session is refused afterwards
        // with 499.
        assertEquals(470, call("/logoff.i4", null, cookie, null).getResponseCode());
        assertEquals(499, call("/index.html", null, cookie, null).getResponseCode());
    }

    @Test
    public void singleSignOnBranches() throws Exception {
        setOss("TRUE", null);
        // OSS on with neither header nor session gives 499.
        assertEquals(499, call("/index.html", null, null, null).getResponseCode());
        HttpURLConnection c = call("/index.html", "nobody", null, null);
        // An unknown user is redirected to logoff.i4 but still receives a session.
        assertTrue(c.getHeaderField("Location").endsWith("/logoff.i4"));
        String cookie = session(c);
        // That session alone gives 499, the same user again gives 302, and a different user gives
        // 499.
        assertEquals(499, call("/index.html", null, cookie, null).getResponseCode());
        assertEquals(302, call("/index.html", "nobody", cookie, null).getResponseCode());
        assertEquals(499, call("/index.html", "other", cookie, null).getResponseCode());
        call("/index.html", "nobody", cookie, null);
        // Without OSSURL logoff answers 200 and expires both the session cookie and the extra ID
        // cookie with Max-Age=0.
        c = call("/logoff.i4", null, cookie + "; ID=7", null);
        assertEquals(200, c.getResponseCode());
        // getHeaderFields lists every Set-Cookie header, so one string holds both expired cookies.
        String expired = c.getHeaderFields().get("Set-Cookie").toString();
        assertTrue(expired, expired.contains("ID=7;") && expired.contains(cookie + ";") && expired.contains("Max-Age=0"));
        // the sign-on values are gone: another user is taken as a first sign-on
        assertEquals(302, call("/index.html", "other", cookie, null).getResponseCode());
        setOss("TRUE", "http://127.0.0.1/signed-off");
        c = call("/logoff.i4", null, cookie, null);
        assertEquals(470, c.getResponseCode());
        // The configured OSSURL is handed back in the Osso-Return-Url header.
        assertEquals("http://127.0.0.1/signed-off", c.getHeaderField("Osso-Return-Url"));
    }

    @Test
    public void logonFormTakesNoTrustFromTheRequest() throws Exception {
        setOss("FALSE", null);
        // A form logon with no password and ntlm=true counts one failed attempt rather than
        // signing the user on.
        call("/logon.i4", null, null, "email=form.user&ntlm=true");
        assertEquals("1", TestDatabase.value("SELECT AccessAttempts FROM IpClass WHERE EmailLeft = 'form.user'"));
    }

    @Test
    public void signonUtilsOnARealRequest() throws Exception {
        setOss("FALSE", null);
        // The first request with a header gets code 1, and the log output shows the user, realm
        // sso and full name.
        HttpURLConnection c = call("/sso-utils", "a", null, null);
        String text = body(c);
        assertTrue(text, text.startsWith("code=1") && text.contains("Session username: a")
                && text.contains("Session realm: sso") && text.contains("User Full Name : a"));
        String cookie = session(c);
        // The same user on the same session gets code 2, while another user on it gets 499.
        assertTrue(body(call("/sso-utils", "a", cookie, null)).startsWith("code=2"));
        assertEquals(499, call("/sso-utils", "b", cookie, null).getResponseCode());
        c = call("/sso-utils?logout=1", "a", cookie, null);
        // Logout answers 470 with a fixed return URL, since no OSSURL row is set here.
        assertEquals(470, c.getResponseCode());
        assertEquals("/SecPocWebApp/index.html", c.getHeaderField("Osso-Return-Url"));
    }
}
