/*
 * Inserts party contacts into the IpContact table.
 */
package com.brinorix.ip.manager;

import com.brinorix.ip.data.IpContactBean;
import com.brinorix.util.DBAction;

/** Contacts of parties, in the IpContact table. */
public class IpContactManager {

    public void insertIpContact(DBAction db, IpContactBean bean) throws Exception {
        db.insert("IpContact", bean, "IpId", "ContactTypeCode", "ContactCode", "EmailAddress", "PreferredContact",
                "ContactFormatCode", "EncodeContent");
        // The change state is reset only after the insert returns; a failing insert throws first
        // and leaves it as it was.
        bean.resetEBChangeStat();
    }
}
