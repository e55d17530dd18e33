package com.brinorix.util;

import com.brinorix.manager.IpClassManager;

import java.sql.ResultSet;

/**
 * The named-user licence. No licence is held here, so no named user and no
 * role is granted: every new named user and every role change is outside it.
 */
public class LicenceControl {
    private static final LicenceControl instance = new LicenceControl();
    private static final int GRANTED_NAMED_USERS = 0;
    private int namedUsers = -1;

    public static LicenceControl getInstance() {
        return instance;
    }

    /** Recounts the named users: the persons with a current logon. */
    public synchronized void reloadLicenceDetails(DBAction db) throws Exception {
        db.setStmtString("SELECT COUNT(DISTINCT IpId) FROM IpClass WHERE " + IpClassManager.CURRENT);
        ResultSet rs = db.doSelect();
        try {
            rs.next();
            namedUsers = rs.getInt(1);
        } finally {
            db.closeResultSet(rs);
        }
    }

    /**
     * @param oldRole the user's role before, null for a new named user
     * @return true when the new user or the role change is outside the licence
     */
    public synchronized boolean checkLicence(String newRole, String oldRole) throws Exception {
        if (namedUsers < 0) {
            DBAction db = new DBAction();
            try {
                reloadLicenceDetails(db);
            } finally {
                db.disconnect();
            }
        }
        int needed = oldRole == null ? namedUsers + 1 : 1;
        return needed > GRANTED_NAMED_USERS;
    }
}
