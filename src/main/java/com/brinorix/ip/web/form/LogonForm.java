package com.brinorix.ip.web.form;

import org.apache.struts.action.ActionForm;

/** The logon page's form: the user id, the password, the organisation and whether NTLM trust is used. */
public class LogonForm extends ActionForm {
    private static final long serialVersionUID = 1L;

    private String email;
    private String password;
    private Integer org;
    private boolean ntlm;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getOrg() {
        return org;
    }

    public void setOrg(Integer org) {
        this.org = org;
    }

    public boolean isNtlm() {
        return ntlm;
    }

    public void setNtlm(boolean ntlm) {
        this.ntlm = ntlm;
    }
}
