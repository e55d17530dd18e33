package com.brinorix.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Org parameters, custom parameters and reference-code descriptions of an
 * organisation, read from the repository at each call, so that a value
 * changed there is seen at once.
 */
public class OrgCache {
    private static OrgCache instance = null;

    public static synchronized OrgCache getInstance() {
        if (instance == null) {
            instance = new OrgCache();
        }
        return instance;
    }

    /** @return the organisation's org parameter, null when unset */
    public String getOrgParm(Integer ipOrg, String name) throws Exception {
        return lookup("SELECT ParmValue FROM OrgParm WHERE IpOrg = ? AND ParmName = ?", ipOrg, name);
    }

    /** @return the organisation's custom parameter, null when unset */
    public String getCustomParm(Integer ipOrg, String name) throws Exception {
        return lookup("SELECT ParmValue FROM CustomParm WHERE IpOrg = ? AND ParmName = ?", ipOrg, name);
    }

    /** @return the description of the organisation's reference code, null when there is none */
    public String getOrgRefCodeDesc(Integer ipOrg, String refTypeCode, String refCode) throws Exception {
        return lookup("SELECT ShortDescription FROM OrgRefCode WHERE IpOrg = ? AND RefTypeCode = ? AND RefCode = ?",
                ipOrg, refTypeCode, refCode);
    }

    private String lookup(String sql, Object... params) throws Exception {
        DBAction db = new DBAction();
        try (PreparedStatement ps = db.prepareStatement(sql, params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            db.disconnect();
        }
    }
}
