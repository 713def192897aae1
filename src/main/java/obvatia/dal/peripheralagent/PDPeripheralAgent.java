/*
 * Reads and writes PERIPHERALAGENT rows over the connection held by Transaction, mapping each row
 * to a PeripheralAgent whose plant is carried as a Plant built from PLANT_ID. The constructor
 * fills the inherited statement fields with the insert, update, delete, single-row select and
 * row-lock SQL. The overridden create, store and loadInfo bind values into statements they are
 * handed, so their bind order must match those strings. create and store share createOrStore,
 * which differs only in whether the ID is bound first or last. The query methods prepare their own
 * statements, pass failures to ExceptionHandlerServer and close the result set and statement in
 * finally.
 */
package obvatia.dal.peripheralagent;

import obvatia.bl.peripheralagent.LinkedWorkstationDTO;
import obvatia.bl.peripheralagent.PeripheralAgent;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
public class PDPeripheralAgent extends PersistenceDelegate<PeripheralAgent> {


    /**
     * The lock statement reads only SYSTEMUSER_ID and TIMESTAMP and uses for update, so the row
     * stays locked until the surrounding transaction ends.
     */
    public PDPeripheralAgent() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from PERIPHERALAGENT where PERIPHERALAGENT_ID = ? ";
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from PERIPHERALAGENT where PERIPHERALAGENT_ID = ? for update ";
    }
    /**
     * Builds the query from the unfiltered select plus an optional AND clause from getSQLWhere;
     * when the criteria yield no clause nothing is bound and every agent is returned. Rows are
     * read by position, so the reads must follow the column order of getSQLSelectAll.
     */
    @Override
    public ArrayList<PeripheralAgent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PeripheralAgent> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                // Appending with AND works because the base select ends in the always-true 0 = 0
                // condition.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc); // NOSONAR
            }
            rs = stmt.executeQuery();
            // getFetchSize only sets the starting capacity; the list grows past it as rows are
            // added.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                int index = 1;
                PeripheralAgent peripheralAgent = new PeripheralAgent(rs.getLong(index++));
                peripheralAgent.setPlant(new Plant(rs.getLong(index++)));
                peripheralAgent.setCode(rs.getString(index++));
                peripheralAgent.setDescription(rs.getString(index++));
                peripheralAgent.setHostName(rs.getString(index++));
                peripheralAgent.setPortNumber(rs.getInt(index++));
                peripheralAgent.setConnectionTimeout(rs.getInt(index++));
                peripheralAgent.setTimestamp(rs.getTimestamp(index++));
                // The last read does not increment index, because SYSTEMUSER_ID is the ninth and
                // final column.
                peripheralAgent.setSystemUserID(rs.getLong(index));
                al.add(peripheralAgent);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    /**
     * Binds the agent's ID as the only parameter and copies the matching row into the same object,
     * assuming the column layout of getSQLSelectOneRecord. A missing row surfaces as an
     * SQLException instead of leaving the object unchanged.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PeripheralAgent peripheralAgent) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(index++, peripheralAgent.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // index is already 2 after the bind, so reading starts at PLANT_ID and skips
                // PERIPHERALAGENT_ID in column 1, which the object already holds.
                peripheralAgent.setPlant(new Plant(rs.getLong(index++)));
                peripheralAgent.setCode(rs.getString(index++));
                peripheralAgent.setDescription(rs.getString(index++));
                peripheralAgent.setHostName(rs.getString(index++));
                peripheralAgent.setPortNumber(rs.getInt(index++));
                peripheralAgent.setConnectionTimeout(rs.getInt(index++));
                peripheralAgent.setTimestamp(rs.getTimestamp(index++));
                peripheralAgent.setSystemUserID(rs.getLong(index));
            } else {
                // Thrown with vendor code 1403 when no row has the requested ID.
                throw new SQLException("", "", 1403);
            }
        } finally {
            DbUtils.close(rs);
        }
    }
    /**
     * Shared bind logic for insert and update. For a create the new key comes from getTableNextID,
     * is written into the object and bound at position 1, so the fields land at 2 to 9; for a
     * store the fields take 1 to 8 and the ID goes to 9 for the where clause. Returns the new ID
     * on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PeripheralAgent peripheralAgent, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                id = getTableNextID("PERIPHERALAGENT");
            } catch (Exception ex) {
                // A failure to obtain the next ID is rethrown as an SQLException with a localized
                // message, keeping the method's checked exception type.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            peripheralAgent.setID(id);
            stmt.setLong(index++, peripheralAgent.getID());
        }
        // getPlant must not be null here, or the call fails with NullPointerException before any
        // statement runs.
        stmt.setLong(index++, peripheralAgent.getPlant().getID());
        stmt.setString(index++, peripheralAgent.getCode());
        stmt.setString(index++, peripheralAgent.getDescription());
        stmt.setString(index++, peripheralAgent.getHostName());
        stmt.setInt(index++, peripheralAgent.getPortNumber());
        stmt.setInt(index++, peripheralAgent.getConnectionTimeout());
        // TIMESTAMP is set to the current time at bind, not to the value held in the object, and
        // the object's own timestamp is left as it was.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setLong(index++, sysUserID);
        if (!createOperation) {
            stmt.setLong(index, peripheralAgent.getID());
        }
        int rows = stmt.executeUpdate();
        // Only an update that affects zero rows is treated as a missing record; the row count of
        // an insert is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return id;
    }
    @Override
    public long create(PreparedStatement stmt, PeripheralAgent peripheralAgent, long sysUserID) throws SQLException {
        return createOrStore(stmt, peripheralAgent, sysUserID, true);
    }
    @Override
    public void store(PreparedStatement stmt, PeripheralAgent peripheralAgent, long sysUserID) throws SQLException {
        createOrStore(stmt, peripheralAgent, sysUserID, false);
    }
    private static String getSQLSelectAll() {
        return " select PERIPHERALAGENT_ID, PLANT_ID, CODE, DESCRIPTION, HOSTNAME, PORTNUMBER, CONNECTIONTIMEOUTTIME, TIMESTAMP, SYSTEMUSER_ID " +
                " from PERIPHERALAGENT " +
                " where 0 = 0 ";
    }

    private static String getSQLSelectOneRecord() {
        return " select PERIPHERALAGENT_ID, PLANT_ID, CODE, DESCRIPTION, HOSTNAME, PORTNUMBER, CONNECTIONTIMEOUTTIME, TIMESTAMP, SYSTEMUSER_ID " +
                " from PERIPHERALAGENT " +
                " where PERIPHERALAGENT_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into PERIPHERALAGENT " +
                " (PERIPHERALAGENT_ID, PLANT_ID, CODE, DESCRIPTION, HOSTNAME, PORTNUMBER, CONNECTIONTIMEOUTTIME, TIMESTAMP, SYSTEMUSER_ID ) " +
                " values ( " + getParams(9) + " )";
    }

    private static String getSQLUpdate() {
        return " update PERIPHERALAGENT " +
                " set  PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, HOSTNAME = ?, PORTNUMBER = ?, CONNECTIONTIMEOUTTIME = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
                " where PERIPHERALAGENT_ID = ? ";
    }
    /**
     * Only the property name plant_id maps to a column; any other name raises
     * IllegalArgumentException, and a null property fails with NullPointerException from equals.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("plant_id")) {
            return "plant_id";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
    /**
     * Get the workstation(s) by which the peripheral agent is in use and return them
     * as a list of DTO objects.
     *
     * @param peripheralAgentID   the id of the peripheral agent for which to get the linked workstations.
     * @return      the linked workstations as LinkedWorkstationDTO objects
     */
    public List<LinkedWorkstationDTO> getWorkstationsInUseByPeripheralAgent(long peripheralAgentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The list is created before the query, so an agent with no linked workstations yields an
        // empty list.
        ArrayList<LinkedWorkstationDTO> workstationsList = new ArrayList<>();
        // Workstations point to an agent through their own PERIPHERALAGENT_ID column, so the
        // filter is applied on WORKSTATION.
        String sqlStatement = "select W.WORKSTATION_ID, W.CODE, W.DESCRIPTION\r\n" +
                "   from WORKSTATION W\r\n" +
                "  where W.PERIPHERALAGENT_ID = ?";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, peripheralAgentID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                LinkedWorkstationDTO workstationLinked = new LinkedWorkstationDTO();
                workstationLinked.setWorkstationID(rs.getLong(index++));
                workstationLinked.setCode(rs.getString(index++));
                workstationLinked.setDescription(rs.getString(index));
                workstationsList.add(workstationLinked);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return workstationsList;
    }

    /**
     * Loads all peripheral agents together with the code and name of their plant.
     *
     * @return      the peripheral agents with their plant details.
     */
    public List<PeripheralAgent> getPeripheralAgentsWithPlantDetails() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PeripheralAgent> paList = new ArrayList<>();
        // The inner join drops agents whose PLANT_ID has no matching PLANT row. Columns are read
        // by position, so the two CODE columns cause no ambiguity, and PLANT_ID is ninth here,
        // unlike in getSQLSelectAll.
        String sqlStatement = "select PA.PERIPHERALAGENT_ID,\r\n" +
                "       PA.CODE,\r\n" +
                "       PA.DESCRIPTION,\r\n" +
                "       PA.HOSTNAME,\r\n" +
                "       PA.PORTNUMBER,\r\n" +
                "       PA.CONNECTIONTIMEOUTTIME,\r\n" +
                "       PA.TIMESTAMP,\r\n" +
                "       PA.SYSTEMUSER_ID,\r\n" +
                "       PA.PLANT_ID,\r\n" +
                "       P.CODE,\r\n" +
                "       P.NAME\r\n" +
                "  from PERIPHERALAGENT PA\r\n" +
                "  join PLANT P\r\n" +
                "    on PA.PLANT_ID = P.PLANT_ID";
        try {
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                PeripheralAgent pa = new PeripheralAgent(rs.getLong(index++));
                pa.setCode(rs.getString(index++));
                pa.setDescription(rs.getString(index++));
                pa.setHostName(rs.getString(index++));
                pa.setPortNumber(rs.getInt(index++));
                pa.setConnectionTimeout(rs.getInt(index++));
                pa.setTimestamp(rs.getTimestamp(index++));
                pa.setSystemUserID(rs.getLong(index++));
                // The plant columns follow the agent columns, so this Plant gets its ID, code and
                // name, not just the ID as in getCollection and loadInfo.
                Plant plant = new Plant(rs.getLong(index++));
                plant.setCode(rs.getString(index++));
                plant.setName(rs.getString(index));
                pa.setPlant(plant);
                paList.add(pa);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return paList;
    }
}
