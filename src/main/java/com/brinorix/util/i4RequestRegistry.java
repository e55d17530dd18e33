package com.brinorix.util;

import com.brinorix.data.SessionBean;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request that the current thread is serving, and its session's SessionBean; as the listener
 * named in web.xml it registers each request as it starts and clears it when it ends.
 */
public class i4RequestRegistry implements ServletRequestListener {
    private static final i4RequestRegistry instance = new i4RequestRegistry();
    private final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

    public static i4RequestRegistry getInstance() {
        return instance;
    }

    /** Sets the current thread's request; null clears it. */
    public void setCurrentRequest(HttpServletRequest request) {
        if (request == null) {
            currentRequest.remove();
        } else {
            currentRequest.set(request);
        }
    }

    public HttpServletRequest getCurrentRequest() {
        return currentRequest.get();
    }

    /** @return the SessionBean under the current request's session attribute SessionData */
    public SessionBean getCurrentSessionBean() {
        HttpServletRequest request = currentRequest.get();
        HttpSession session = request == null ? null : request.getSession(false);
        return session == null ? null : (SessionBean) session.getAttribute("SessionData");
    }

    public void requestInitialized(ServletRequestEvent event) {
        getInstance().setCurrentRequest((HttpServletRequest) event.getServletRequest());
    }

    public void requestDestroyed(ServletRequestEvent event) {
        getInstance().setCurrentRequest(null);
    }
}
