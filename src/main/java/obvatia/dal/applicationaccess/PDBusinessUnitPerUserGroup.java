/*
 * Stores and queries the links between user groups and business units in the
 * BUSINESSUNITSPERUSERGROUP table. The constructor hands the insert, update and delete SQL to the
 * PDPOChild base, and the base calls create, store and remove to bind parameters, always passing
 * the user group ID as the parent ID. loadAll collects the linked unit IDs and hands them to
 * PDBusinessUnit.loadInfoMultiple, while the remaining query methods answer membership, count and
 * lookup questions per group, plant or system user. The query methods take their connection from
 * Transaction.getConnection(), so they run in the current transaction, and they pass caught
 * exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * This class handles the db operations for the Business Unit per User Group.
 *
 */

@Repository
public class PDBusinessUnitPerUserGroup extends PDPOChild<BusinessUnitPerUserGroup> {

    /**
     * Used only by loadAll, which calls loadInfoMultiple on it, so it has to be set before loadAll
     * runs.
     */
    private PDBusinessUnit pdBusinessUnit;

    /**
     * Shared by loadAll, which reads only column 1, and loadMinimalInfo, which reads columns 1, 3
     * and 4. The single parameter is the user group ID.
     */
    private static final String loadAll = "select businessunit_id , usergroup_id, systemuser_id, timestamp  "
            + "from businessunitsperusergroup where usergroup_id = ? ";

    public PDBusinessUnitPerUserGroup() {

        // Parameter order in each statement must match the binding in create (group, unit, user,
        // time), store (user, time, unit, group) and remove (group, unit). Swapping the order in
        // either place would bind IDs to the wrong columns.
        super("insert into BUSINESSUNITSPERUSERGROUP (usergroup_id, businessunit_id, systemuser_id, timestamp) "
                + "values (?, ?, ?, ?) ", "update BUSINESSUNITSPERUSERGROUP set systemuser_id = ?, timestamp = ?  "
                + " where  businessunit_id = ? and usergroup_id = ? ",
                "delete from BUSINESSUNITSPERUSERGROUP where USERGROUP_ID=? and BUSINESSUNIT_ID=? ");
    }

    /**
     * Keys a map by the ID of a BusinessUnitPerUserGroup built from each row's first column, with
     * null as every starting value, then lets pdBusinessUnit.loadInfoMultiple process the map. A
     * unit ID appearing twice collapses to one key, and the result follows HashMap iteration order
     * rather than the query order.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;

        try {
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            Map<Long, BusinessUnitPerUserGroup> hmBusinessUnits = new HashMap<>();
            while (rs.next()) {
                BusinessUnitPerUserGroup buPerUG = new BusinessUnitPerUserGroup(rs.getLong(1));
                hmBusinessUnits.put(buPerUG.getID(), null);
            }
            pdBusinessUnit.loadInfoMultiple(hmBusinessUnits);

            // The list is built from the map values after loadInfoMultiple returns, so any key it
            // left unset yields a null entry.
            return new ArrayList(hmBusinessUnits.values());
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
            }
        }

        // Reached only when an SQLException was passed to the handler and the handler returned
        // without throwing.
        return null;
    }

    /**
     * Delegates to the base genericLoadInfo with BusinessUnit.class, and passes any exception from
     * it to the handler.
     */
    @Override
    public void load(BusinessUnitPerUserGroup obj) throws ServerArchipelException {
        BusinessUnitPerUserGroup buPerUG = obj;
        try {
            genericLoadInfo(buPerUG, BusinessUnit.class);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * The parent ID is written as the user group and the object's ID as the business unit, stamped
     * with the current local time. No generated key is read; the object's own ID is returned as
     * the new ID.
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID, BusinessUnitPerUserGroup po,
            long sysUserID) throws SQLException {

        BusinessUnitPerUserGroup buPerUG = po;

        Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());

        stmt.setLong(1, parentID);
        stmt.setLong(2, buPerUG.getID());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, sysDate);

        stmt.execute();

        return buPerUG.getID();
    }

    /**
     * Only the system user and timestamp change; the (business unit, user group) pair in the WHERE
     * clause identifies the row. When no row matches, an SQLException with empty message and state
     * and error code 1403 is raised.
     */
    @Override
    protected void store(PreparedStatement stmt, long parentID, BusinessUnitPerUserGroup po,
            long sysUserID) throws SQLException {

        BusinessUnitPerUserGroup buPerUG = po;

        stmt.setLong(1, sysUserID);
        stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));

        stmt.setLong(3, buPerUG.getID());
        stmt.setLong(4, parentID);

        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", 1403);
        }
    }

    /**
     * Combines the localized text for the BusinessUnitUserGroup key with the object's code,
     * separated by one space.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup) po;
        return getResourceBundle().getString("BusinessUnitUserGroup") + " " + buPerUG.getCode();
    }

    /**
     * Returns -1 for every object, whatever is passed in.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup) po;
        return -1;
    }

    /**
     * Deletes one (user group, business unit) row. When nothing was deleted, it raises the same
     * SQLException with code 1403 that store uses.
     */
    @Override
    protected void remove(PreparedStatement stmt, long parentID, BusinessUnitPerUserGroup po)
            throws SQLException {

        stmt.setLong(1, parentID);
        stmt.setLong(2, po.getID());

        int result = stmt.executeUpdate();

        if (result < 1) {
            throw new SQLException("", "", 1403);
        }
    }

    /**
     * Runs the inherited REMOVE statement directly with raw IDs, outside the base class's callback
     * flow, binding group then unit as remove does. The SQLException for zero deleted rows is
     * caught by the generic catch below and passed to the handler with any other exception.
     */
    public void removeBusinessUnitPerUserGroup(long parentID, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, parentID);
            stmt.setLong(2, buID);

            int result = stmt.executeUpdate();

            if (result < 1) {
                throw new SQLException("", "", 1403);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Returns the unit IDs in database order, keeping duplicates. It is empty when the group has
     * no links or when an SQLException was handled.
     */
    public ArrayList<Long> getAllBusinessUnitIdsForUserGroup(long userGroupId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Long> ret = new ArrayList<>();

        try {
            String sqlStatement = "select B.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP B where B.USERGROUP_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, userGroupId);

            rs = stmt.executeQuery();
            while (rs.next()) {
                ret.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return ret;
    }

    /**
     * Takes the business unit ID first and the group second, unlike most methods here. It is true
     * as soon as one matching row exists and false on no row or on a handled exception.
     */
    public boolean isExistingRecord(long buID, long userGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoad = null;
        ResultSet rs = null;

        boolean result = false;

        try {
            stmtLoad = con.prepareStatement("select BUSINESSUNIT_ID   from BUSINESSUNITSPERUSERGROUP  "
                    + "where BUSINESSUNIT_ID = ? "
                    + "   and USERGROUP_ID = ? ");

            stmtLoad.setLong(1, buID);
            stmtLoad.setLong(2, userGroupID);

            rs = stmtLoad.executeQuery();

            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoad);
        }

        return result;
    }

    /**
     * Joins through USERGROUP, so a group ID absent from that table counts 0 even if link rows
     * carry it.
     */
    public int getNrOfBUPerUserGroup(long userGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "select count(b.businessunit_id)  from businessunitsperusergroup b, usergroup u "
                + " where u.usergroup_id = ? and  b.usergroup_id = u.usergroup_id ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, userGroupID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        // A count query yields one row, so -1 appears only after a handled exception.
        return -1;
    }

    /**
     * Matches the business unit by its CODE through a join with BUSINESSUNIT rather than by ID.
     * For example, a group linked to two units with that code gives a count of 2 and so true.
     */
    public boolean existsBusinessUnitDefinedForUserGroup(long userGroupID, String buCode)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = " SELECT COUNT(1)  FROM BUSINESSUNITSPERUSERGROUP BUPUG, BUSINESSUNIT BU  "
                + "WHERE BUPUG.USERGROUP_ID = ?  AND BU.CODE = ?  AND BUPUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID ";

        try {
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, userGroupID);
            stmt.setString(2, buCode);

            rs = stmt.executeQuery();
            if (rs.next()) {
                int no = rs.getInt(1);
                return (no != 0);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    /**
     * The subquery gathers the codes of all units in the plant, and a link counts when its unit's
     * code is among them. The linked unit's own PLANT_ID is not compared, so the match rests on
     * the code alone.
     */
    public boolean existsBusinessUnitDefinedForUserGroupAndPlant(long userGroupID, long plantID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "SELECT COUNT(1)   FROM BUSINESSUNITSPERUSERGROUP BUPUG, BUSINESSUNIT BU  "
                + "WHERE BUPUG.USERGROUP_ID = ? "
                + "   AND BU.CODE IN "
                + "       (SELECT BU2.CODE FROM BUSINESSUNIT BU2 WHERE BU2.PLANT_ID = ?) "
                + "   AND BUPUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID ";

        try {
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, userGroupID);
            stmt.setLong(2, plantID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                int no = rs.getInt(1);
                return (no != 0);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }

    /**
     * Follows system user to user group to linked units and returns the one with the lowest code,
     * filled with only its ID, code and description. Returns null when the user's group has no
     * linked units or after a handled exception, and the handler also receives the session user's
     * name.
     */
    public BusinessUnit getFirstBusinessUnitForSystemUser(long sysUserID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = " select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION \n"
                    + " from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S \n"
                    + " where S.SYSTEMUSER_ID = ? \n"
                    + "       and S.USERGROUP_ID = BB.USERGROUP_ID \n"
                    + "       and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID \n"
                    + " order by B.CODE ASC ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sysUserID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                BusinessUnit bu = new BusinessUnit();

                bu.setID(rs.getLong(1));
                bu.setCode(rs.getString(2));
                bu.setDescription(rs.getString(3));

                return bu;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
        } finally {

            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Uses the same user-to-group-to-unit path as the lookup above. DISTINCT gives each plant once
     * even when several linked units share it, and the list is empty when nothing matches.
     */
    public List<Long> getPlantsForSystemUser(long sysUserID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<Long> result = new ArrayList<>();
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = " select distinct B.PLANT_ID \n"
                    + " from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S \n"
                    + " where S.SYSTEMUSER_ID = ? \n"
                    + "       and S.USERGROUP_ID = BB.USERGROUP_ID \n"
                    + "       and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID \n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sysUserID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                result.add(rs.getLong(1));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Checks if a business unit is defined for the user group of the given user.
     * @param userID
     * @param buID
     * @return result
     * @throws ServerArchipelException 
     */
    public boolean isBusinessUnitDefinedForUser(long userID, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "select count(1) \n"
                + "  from BUSINESSUNITSPERUSERGROUP BUPUG, SYSTEMUSER SU \n"
                + " where BUPUG.USERGROUP_ID = SU.USERGROUP_ID \n"
                + "   and SU.SYSTEMUSER_ID = ? \n"
                + "   and BUPUG.BUSINESSUNIT_ID = ? ";

        // Incrementing the index binds the user ID to the first placeholder and the unit ID to the
        // second, following the SQL order.
        int index;
        try {
            stmt = con.prepareStatement(sqlStatement);
            index = 1;

            stmt.setLong(index++, userID);
            stmt.setLong(index++, buID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
    /**
     * Unlike loadAll, builds each object straight from the query (unit ID, system user, timestamp)
     * without pdBusinessUnit, keeping query order and duplicates. The statement and result set are
     * closed by try-with-resources. After a handled SQLException it returns the list as filled up
     * to that point.
     */
    public List<BusinessUnitPerUserGroup> loadMinimalInfo(long parentID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        List<BusinessUnitPerUserGroup> objectList = new ArrayList<>();
        try (PreparedStatement stmtLoadAll = con.prepareStatement(loadAll);) {
            stmtLoadAll.setLong(1, parentID);
            try (ResultSet rs = stmtLoadAll.executeQuery();) {

            while (rs.next()) {
                BusinessUnitPerUserGroup buPerUG = new BusinessUnitPerUserGroup(rs.getLong(1));
                buPerUG.setSystemUserID(rs.getLong(3));
                buPerUG.setTimestamp(rs.getTimestamp(4));
                objectList.add(buPerUG);
            }
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        }
        return objectList;
    }
}
