package com.brinorix.ip.web.action;

import com.brinorix.data.SessionBean;
import com.brinorix.ip.process.LogonProcess;
import com.brinorix.ip.web.form.LogonForm;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/** Logs the form's user in; /logon.i4. */
public class LogonAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // NTLM trust is given by the filters that call performLogin, never by a request parameter
        ((LogonForm) form).setNtlm(false);
        return performLogin(mapping, form, request, response, "logon");
    }

    /**
     * On success keeps the logged-on SessionBean under the session attribute SessionData and
     * returns the success forward; otherwise saves the messages for the page and returns the
     * forward named by forwardName.
     */
    public ActionForward performLogin(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response, String forwardName) throws Exception {
        HashMap<String, Object> returnCodes = new HashMap<String, Object>();
        SessionBean sb = new LogonProcess().logon((LogonForm) form, request.getRemoteHost(), returnCodes);
        if (sb != null) {
            request.getSession().setAttribute("SessionData", sb);
            return mapping.findForward("success");
        }
        saveErrors(request, (ActionMessages) returnCodes.get("MESSAGES"));
        return mapping.findForward(forwardName);
    }
}
