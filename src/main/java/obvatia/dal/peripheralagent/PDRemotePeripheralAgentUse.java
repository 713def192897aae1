/*
 * Persists REMOTEPERIPHERALAGENTUSE rows, each linking a by workstation to a from workstation
 * under the composite key BYWORKSTATION_ID plus FROMWORKSTATION_ID, stored as children of the by
 * workstation. The insert, update and delete SQL go to the PDPOChild constructor, and the parentID
 * passed to loadAll, create and remove is bound in the BYWORKSTATION_ID position. create and store
 * share createOrStore, whose placeholder positions must follow getSQLInsert and getSQLUpdate. The
 * query and delete methods open their own statements on the Transaction connection, pass failures
 * to ExceptionHandlerServer and close what they opened in finally.
 */
package obvatia.dal.peripheralagent;

import obvatia.bl.PersistentObject;
import obvatia.bl.peripheralagent.RemotePeripheralAgentUse;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDRemotePeripheralAgentUse extends PDPOChild<RemotePeripheralAgentUse> {



    /**
     * The statements are passed to the parent constructor in insert, update, delete order, and the
     * single-row select is set separately as LOAD.
     */
    public PDRemotePeripheralAgentUse() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
    }
    /**
     * Returns every entry whose BYWORKSTATION_ID equals parentID, or an empty list when there are
     * none; the list is created only after the query has run.
     */
    @Override
    public ArrayList<RemotePeripheralAgentUse> loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<RemotePeripheralAgentUse> al = null;
        try {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();
            while (rs.next()) {
                int index = 1;
                RemotePeripheralAgentUse remotePeripheralAgentUse = new RemotePeripheralAgentUse();
                remotePeripheralAgentUse.setByWorkstationId(rs.getLong(index++));
                remotePeripheralAgentUse.setFromWorkstationId(rs.getLong(index++));
                remotePeripheralAgentUse.setSystemUserID(rs.getLong(index++));
                remotePeripheralAgentUse.setTimestamp(rs.getTimestamp(index));
                al.add(remotePeripheralAgentUse);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }
    /**
     * Looks up one entry by the by and from workstation IDs already set on the object and
     * overwrites its fields with the stored row. A missing row raises an SQLException inside the
     * try, so it goes to ExceptionHandlerServer like any other failure.
     */
    @Override
    public void load(RemotePeripheralAgentUse remotePeripheralAgentUse) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, remotePeripheralAgentUse.getByWorkstationId());
            stmt.setLong(index++, remotePeripheralAgentUse.getFromWorkstationId());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // index is reset to 1 because the two binds advanced it to 3.
                index = 1;
                remotePeripheralAgentUse.setByWorkstationId(rs.getLong(index++));
                remotePeripheralAgentUse.setFromWorkstationId(rs.getLong(index++));
                remotePeripheralAgentUse.setSystemUserID(rs.getLong(index++));
                remotePeripheralAgentUse.setTimestamp(rs.getTimestamp(index));
            } else {
                throw new SQLException("", "", 1403);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    /**
     * On create, positions 1 to 4 get parentID, the from workstation, the user and the current
     * time, matching the insert column order. On store, the user goes to 1, the time to 2 and the
     * key pair to 3 and 4. The returned value is the object's getID, since no key is generated
     * here.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, RemotePeripheralAgentUse remotePeripheralAgentUse, long sysUserID, boolean createOperation) throws SQLException {
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, parentID);
            stmt.setLong(index++, remotePeripheralAgentUse.getFromWorkstationId());
        }
        stmt.setLong(index++, sysUserID);
        // index is not advanced here; on store the user took 1, so the timestamp takes 2 and the
        // pre-increments below give 3 for BYWORKSTATION_ID and 4 for FROMWORKSTATION_ID.
        stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) {
            // On store the by workstation comes from the object, not from parentID.
            stmt.setLong(++index, remotePeripheralAgentUse.getByWorkstationId());
            stmt.setLong(++index, remotePeripheralAgentUse.getFromWorkstationId());
        }
        int rows = stmt.executeUpdate();
        // Only an update that matches no row is reported; the row count of an insert is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return remotePeripheralAgentUse.getID();
    }
    @Override
    public long create(PreparedStatement stmt, long parentID, RemotePeripheralAgentUse remotePeripheralAgentUse, long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, remotePeripheralAgentUse, sysUserID, true);
    }
    @Override
    public void store(PreparedStatement stmt, long parentID, RemotePeripheralAgentUse remotePeripheralAgentUse, long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, remotePeripheralAgentUse, sysUserID, false);
    }
    /**
     * Returns the fixed value -1 whatever object is passed.
     */
    @Override
    public long getParentID(PersistentObject po) {
        return -1L;
    }
    /**
     * The cast throws ClassCastException for any other PersistentObject; the message names the
     * entry by its two workstation IDs.
     */
    @Override
    public String getErrorMessage(PersistentObject po) {
        RemotePeripheralAgentUse remoteperipheralagentuse = (RemotePeripheralAgentUse) po;
        return "RemotePeripheralAgentUse " +
                remoteperipheralagentuse.getByWorkstationId() + " " + remoteperipheralagentuse.getFromWorkstationId();
    }
    /**
     * Binds parentID as BYWORKSTATION_ID together with the object's from workstation, so the
     * object's own by ID is not used; deleting nothing raises an SQLException.
     */
    @Override
    protected void remove(PreparedStatement stmt, long parentID, RemotePeripheralAgentUse po) throws SQLException {
        int idx = 1;
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx, po.getFromWorkstationId());
        int result = stmt.executeUpdate();
        if (result < 1) {
            throw new SQLException("", "", 1403);
        }
    }
    /**
     * Used by loadAll, which binds the parent ID to the single placeholder.
     */
    private static String getSQLSelectAll() {
        return " select BYWORKSTATION_ID, FROMWORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from REMOTEPERIPHERALAGENTUSE " +
                " where BYWORKSTATION_ID = ? ";
    }

    private static String getSQLSelectOneRecord() {
        return " select BYWORKSTATION_ID, FROMWORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from REMOTEPERIPHERALAGENTUSE " +
                " where BYWORKSTATION_ID = ? and FROMWORKSTATION_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into REMOTEPERIPHERALAGENTUSE " +
                " (BYWORKSTATION_ID, FROMWORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams(4) + " )";
    }

    private static String getSQLUpdate() {
        return " update REMOTEPERIPHERALAGENTUSE " +
                " set  SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where BYWORKSTATION_ID = ? and FROMWORKSTATION_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from REMOTEPERIPHERALAGENTUSE where BYWORKSTATION_ID = ? and FROMWORKSTATION_ID = ? ";
    }
    @SuppressWarnings("unused")
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP " +
                "from REMOTEPERIPHERALAGENTUSE " +
                "where BYWORKSTATION_ID = ? and FROMWORKSTATION_ID = ? for update ";
    }
    /**
     * Loads the RemotePeripheralAgentUse entries of the given by workstation, together
     * with the description and code of each from workstation.
     *
     * @param byWorkstationID   the workstation, of which to load the RemotePeripheralAgentUse entries.
     *
     * @return      the loaded list of RemotePeripheralAgentUse entries.
     */
    public List<RemotePeripheralAgentUse> getRemotePeripheralAgentUseDetails(long byWorkstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The list exists before the query runs, so a workstation with no entries yields an empty
        // list.
        List<RemotePeripheralAgentUse> rpaList = new ArrayList<>();
        try {
            // The inner join leaves out entries whose FROMWORKSTATION_ID has no WORKSTATION row;
            // description is selected before code, and the reads below follow that order.
            String sqlStatement = "select RPA.BYWORKSTATION_ID,\n" +
                    "       RPA.FROMWORKSTATION_ID,\n" +
                    "       RPA.SYSTEMUSER_ID,\n" +
                    "       RPA.TIMESTAMP,\n" +
                    "       W.DESCRIPTION,\n" +
                    "       W.CODE\n" +
                    "  from REMOTEPERIPHERALAGENTUSE RPA\n" +
                    "  join WORKSTATION W\n" +
                    "    on RPA.FROMWORKSTATION_ID = W.WORKSTATION_ID\n" +
                    " where RPA.BYWORKSTATION_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, byWorkstationID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                RemotePeripheralAgentUse rpa = new RemotePeripheralAgentUse();
                rpa.setByWorkstationId(rs.getLong(index++));
                rpa.setFromWorkstationId(rs.getLong(index++));
                rpa.setSystemUserID(rs.getLong(index++));
                rpa.setTimestamp(rs.getTimestamp(index++));
                rpa.setFromWorkstationDescription(rs.getString(index++));
                rpa.setFromWorkstationCode(rs.getString(index));
                rpaList.add(rpa);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return rpaList;
    }
    /**
     * Deletes the RemotePeripheralAgentUse entry for the given by and from workstation.
     *
     * @param byWorkstationId   the by workstation.
     * @param fromWorkstationId the from workstation, which shall be deleted.
     */
    public void deleteRemotePeripheralAgentUse(long byWorkstationId, long fromWorkstationId) throws ServerArchipelException {
        // Unlike remove, this prepares its own delete statement and takes both key values as
        // arguments.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = getSQLDelete();
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, byWorkstationId);
            stmt.setLong(index, fromWorkstationId);
            int result = stmt.executeUpdate();
            // The zero-row SQLException is raised inside the try, so the catch below passes it to
            // ExceptionHandlerServer; only SQLException is caught, so unchecked exceptions
            // propagate unchanged.
            if (result < 1) {
                throw new SQLException("", "", 1403);
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }
}
