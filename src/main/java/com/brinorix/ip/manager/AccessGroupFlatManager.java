package com.brinorix.ip.manager;

import com.brinorix.ip.data.AccessGroupFlatBean;
import com.brinorix.util.DBAction;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/** The people of access groups, in the AccessGroupFlat table. */
public class AccessGroupFlatManager {

    public ArrayList<AccessGroupFlatBean> selectAccessGroupPeople(DBAction db, Integer accessGroupId) throws Exception {
        return db.select(AccessGroupFlatBean.class, "SELECT * FROM AccessGroupFlat WHERE AccessGroupId = ? ORDER BY IpPerson",
                accessGroupId);
    }

    /** Deletes every row of the group. */
    public void deleteAccessGroupFlat(DBAction db, Integer accessGroupId) throws Exception {
        db.update("DELETE FROM AccessGroupFlat WHERE AccessGroupId = ?", accessGroupId);
    }

    /** Deletes the group's rows of the people, in one statement. */
    public void deleteAccessGroupFlatBulk(DBAction db, Integer accessGroupId, List<Integer> ipPersons) throws Exception {
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(accessGroupId);
        params.addAll(ipPersons);
        db.update("DELETE FROM AccessGroupFlat WHERE AccessGroupId = ? AND IpPerson IN ("
                + DBAction.marks(ipPersons.size()) + ")", params.toArray());
    }

    /** Inserts the rows as one batch of a prepared statement. */
    public void insertAccessGroupFlatsPS(DBAction db, List<AccessGroupFlatBean> rows) throws Exception {
        try (PreparedStatement ps = db.prepareStatement("INSERT INTO AccessGroupFlat (AccessGroupId, IpPerson) VALUES (?, ?)")) {
            for (AccessGroupFlatBean row : rows) {
                ps.setInt(1, row.getAccessGroupId());
                ps.setInt(2, row.getIpPerson());
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }
}
