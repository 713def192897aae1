/*
 * Persists the link between a containers-per-stop record and a packing note in
 * CONTAINERSPERPNSTOP, whose rows are keyed by both IDs. The base PDPOChild receives the insert,
 * update and delete SQL from the constructor, and LOAD is set separately for loadAll. create and
 * store both go through createOrStore, which orders the parameters by operation. The link's own ID
 * is the containers-per-stop ID, which loadAll uses to load the record's data.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ContainersPerPNStop;
import obvatia.bl.delivery.ContainersPerStop;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDContainersPerPNStop extends PDPOChild<ContainersPerPNStop> {

    public PDContainersPerPNStop() {
        super(
                "insert into CONTAINERSPERPNSTOP\r\n" +
                        "  (CONTAINERSPERSTOP_ID, PACKINGNOTE_ID, SYSTEMUSER_ID, timestamp)\r\n" +
                        "values\r\n" +
                        "  (?, ?, ?, ?)",
                "update CONTAINERSPERPNSTOP set " +
                        "SYSTEMUSER_ID = ?, timestamp = ?   where CONTAINERSPERSTOP_ID = ? and PACKINGNOTE_ID = ?",
                "delete from CONTAINERSPERPNSTOP where CONTAINERSPERSTOP_ID = ? and PACKINGNOTE_ID = ?"
        );
        // The filter is on CONTAINERSPERSTOP_ID alone, so loadAll can return one row for each
        // packing note linked to that ID.
        LOAD =
                "select CONTAINERSPERSTOP_ID, PACKINGNOTE_ID, SYSTEMUSER_ID, timestamp from CONTAINERSPERPNSTOP" +
                        " where CONTAINERSPERSTOP_ID = ?";
    }

    @Override
    public List<ContainersPerPNStop> loadAll(long parentID) throws ServerArchipelException {
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        List<ContainersPerPNStop> result = null;
        try {
            stmtLoadAll = Transaction.getConnection().prepareStatement(LOAD);

            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            // The list is created only after the query ran, so a failure before that yields null
            // if the handler does not throw.
            result = new ArrayList<>();
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                ContainersPerPNStop containersPerPnStop = new ContainersPerPNStop(id);
                // ContainersPerStop.class is passed, so the object's data is loaded under that
                // type for the same ID before the packing note and audit fields are set from the
                // row.
                genericLoadInfo(containersPerPnStop, ContainersPerStop.class);

                containersPerPnStop.setPackingNote(new PackingNote(rs.getLong(idx++)));
                containersPerPnStop.setSystemUserID(rs.getLong(idx++));
                containersPerPnStop.setTimestamp(rs.getTimestamp(idx++));
                result.add(containersPerPnStop);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
        return result;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, ContainersPerPNStop po, long sysUserID) throws Exception {
        // parentID is not used; the packing note comes from the object itself.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ContainersPerPNStop po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    public long createOrStore(PreparedStatement stmt, ContainersPerPNStop containersPerPnStop, long sysUserID,
            boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        // Insert binds ID, packing note, user, timestamp as 1 to 4; update binds user, timestamp
        // as 1 and 2, then ID and packing note as 3 and 4 for the where clause.
        if (createOperation) {
            stmt.setLong(index++, containersPerPnStop.getID());
            stmt.setLong(index++, containersPerPnStop.getPackingNote().getID());
        }
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) {
            stmt.setLong(index++, containersPerPnStop.getID());
            stmt.setLong(index, containersPerPnStop.getPackingNote().getID());
        }
        int rows = stmt.executeUpdate();
        // The row count is checked only for updates; a zero-row update raises an SQLException.
        if (!createOperation && 0 == rows) {
            throw new SQLException("", "", 1403);
        }
        // id is never assigned, so create returns 0; the row's key is the pair of IDs already on
        // the object.
        return id;
    }

    @Override
    protected long getParentID(PersistentObject po) {
        // The parent ID is the object's own ID, the same containers-per-stop ID that loadAll
        // filters on.
        ContainersPerPNStop containersPerPnStop = (ContainersPerPNStop) po;
        return containersPerPnStop.getID();
    }

    @Override
    protected String getErrorMessage(PersistentObject child) {
        return "";
    }

}
