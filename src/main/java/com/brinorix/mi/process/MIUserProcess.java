package com.brinorix.mi.process;

import com.brinorix.data.IpClassBean;
import com.brinorix.manager.IpClassManager;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.ApplicationErrors;
import com.brinorix.util.DBAction;

import java.util.ArrayList;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

/** The user ids and addresses of users. */
public class MIUserProcess {
    private static final Logger log = Logger.getLogger(MIUserProcess.class);

    /** Puts the part of the user id before '@' into EmailLeft and the part after into EmailRight (null without '@'). */
    public static void setUserId(IpClassBean bean, String userid) {
        int at = userid.indexOf('@');
        if (at < 0) {
            bean.setEmailLeft(userid);
            bean.setEmailRight(null);
        } else {
            bean.setEmailLeft(userid.substring(0, at));
            bean.setEmailRight(userid.substring(at + 1));
        }
    }

    /**
     * Gives the person's current logon the new user id, with its CRC recomputed.
     *
     * @return null, or the errors when the person has no current logon or the update fails
     */
    public static ApplicationErrors updateUserId(DBAction db, Integer ipOrg, Integer ipPerson, String userid) {
        try {
            IpClassManager icm = new IpClassManager();
            ArrayList<IpClassBean> logons = icm.selectIpClasss(db, ipPerson, true);
            if (logons.isEmpty()) {
                return error("error.process.save");
            }
            IpClassBean icb = logons.get(0);
            IpClassBean moved = new IpClassBean();
            setUserId(moved, userid);
            String fields = icb.getIpId() + moved.getEmailLeft() + moved.getEmailRight() + icb.getPassword();
            CRC32 crc = new CRC32();
            crc.update(fields.getBytes("UTF-8"));
            moved.setCRC(Long.toString(crc.getValue()));
            icm.updateIpClassUserId(db, icb, moved);
            return null;
        } catch (Exception e) {
            log.error("Error updating user id: " + e);
            return error("error.process.save");
        }
    }

    /**
     * Sets the person's EMAIL contact to the address, adding one when the person has none.
     *
     * @return null, or the errors when the update fails
     */
    public static ApplicationErrors updateUserEmailAddress(DBAction db, Integer ipPerson, String emailAddress) {
        try {
            if (db.update("UPDATE IpContact SET EmailAddress = ? WHERE IpId = ? AND ContactTypeCode = 'EMAIL'",
                    emailAddress, ipPerson) == 0) {
                db.update("INSERT INTO IpContact (IpId, ContactTypeCode, ContactCode, EmailAddress, PreferredContact)"
                        + " VALUES (?, 'EMAIL', 'WORK', ?, ?)", ipPerson, emailAddress, true);
            }
            return null;
        } catch (Exception e) {
            log.error("Error updating email address: " + e);
            return error("error.process.save");
        }
    }

    private static ApplicationErrors error(String key) {
        ApplicationErrors errors = new ApplicationErrors();
        errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ApplicationError(key));
        return errors;
    }
}
