package com.brinorix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The password rules that the primary organisation's parameters set:
 * PASSWORDMINLENGTH, a minimum length, and PASSWORDNUMERIC, TRUE when a
 * password needs a digit.
 */
public class PasswordValidation {

    /** The outcome of one rule: its message key and whether the password keeps it. */
    public static class PasswordStatus {
        private final String messageKey;
        private final Object value;
        private final boolean valid;

        public PasswordStatus(String messageKey, Object value, boolean valid) {
            this.messageKey = messageKey;
            this.value = value;
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }

    /**
     * @param checkHistory whether earlier passwords are refused too; no history is kept, so
     *                     its only caller passes false
     * @return one status for each rule that the organisation sets
     */
    public static PasswordStatus[] validatePassword(DBAction db, String userid, String password, boolean checkHistory)
            throws Exception {
        OrgCache oc = OrgCache.getInstance();
        List<PasswordStatus> statuses = new ArrayList<PasswordStatus>();
        String minLength = oc.getOrgParm(Const.UNO, "PASSWORDMINLENGTH");
        if (minLength != null && minLength.trim().length() > 0) {
            int length = Integer.parseInt(minLength.trim());
            statuses.add(new PasswordStatus("error.password.length", length, password.length() >= length));
        }
        if ("TRUE".equalsIgnoreCase(oc.getOrgParm(Const.UNO, "PASSWORDNUMERIC"))) {
            statuses.add(new PasswordStatus("error.password.numeric", null, password.matches(".*[0-9].*")));
        }
        return statuses.toArray(new PasswordStatus[0]);
    }

    /** @return the messages of the rules that failed, null when every rule holds */
    public static ApplicationErrors generateActionErrors(PasswordStatus[] statuses) {
        ApplicationErrors errors = null;
        for (PasswordStatus status : statuses) {
            if (!status.valid) {
                if (errors == null) {
                    errors = new ApplicationErrors();
                }
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError(status.messageKey, status.value));
            }
        }
        return errors;
    }
}
