/*
 * Maps LocalPrintServer objects to the LOCALPRINTSERVER table and runs a few lookups that join it
 * with PLANT and WORKSTATION. The constructor stores the insert, update, delete, single-row select
 * and locking select in inherited fields. The create, store and loadInfo methods work on a
 * PreparedStatement they are given and bind or read columns by position, so their index order must
 * match those SQL strings. The other query methods take the connection from Transaction, build
 * their own statements, pass any exception to ExceptionHandlerServer and always close what they
 * opened.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDLocalPrintServer extends PersistenceDelegate<LocalPrintServer> {

    /**
     * All five SQL strings are built once per instance. The column order in the insert, update and
     * select strings is the order that createOrStore and loadInfo use when they bind or read by
     * index.
     */
    public PDLocalPrintServer() {
        this.CREATE = getSQLInsert();
        this.STORE = getSQLUpdate();
        this.REMOVE = getSQLDelete();
        this.LOAD = getSQLSelectOneRecord();
        this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList<LocalPrintServer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<LocalPrintServer> al = null;
        
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Binding variables:
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size is used only as the starting capacity; a value of zero is allowed and
            // the list grows as needed.
            al = new ArrayList<>(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;

                LocalPrintServer localPrintServer = new LocalPrintServer(rs.getLong(idx++));
                localPrintServer.setPlant(new Plant(rs.getLong(idx++)));
                // Only this method passes the plant to genericLoadInfo. The plant that loadInfo
                // sets carries just its ID.
                genericLoadInfo(localPrintServer.getPlant());

                localPrintServer.setCode(rs.getString(idx++));
                localPrintServer.setDescription(rs.getString(idx++));
                localPrintServer.setHostname(rs.getString(idx++));
                localPrintServer.setWebsrvPort(rs.getInt(idx++));
                localPrintServer.setProtocol(rs.getString(idx++));

                localPrintServer.setSystemUserID(rs.getLong(idx++));
                localPrintServer.setTimestamp(rs.getTimestamp(idx));

                al.add(localPrintServer);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, LocalPrintServer localPrintServer) throws SQLException {           
        int idx = 1;
        ResultSet rs = null;
        
        try {
            // Cargar los atributos. Hay que asignar con cuidado el orden. Véase
            // el string SQL ...
            stmt.setLong(1, localPrintServer.getID());

            rs = stmt.executeQuery();

            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }

            // Empezar a cargar los datos desde la primera columna. En este caso se
            // empieza por la columna 2 ya que el 1 es el objeto en sí (Id).
            idx = 2;
            
            localPrintServer.setPlant(new Plant(rs.getLong(idx++)));
            localPrintServer.setCode(rs.getString(idx++));
            localPrintServer.setDescription(rs.getString(idx++));
            localPrintServer.setHostname(rs.getString(idx++));
            localPrintServer.setWebsrvPort(rs.getInt(idx++));
            localPrintServer.setProtocol(rs.getString(idx++));
            localPrintServer.setSystemUserID(rs.getLong(idx++));
            localPrintServer.setTimestamp(rs.getTimestamp(idx));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Binds every column by a running index whose layout depends on the operation. For a create, a
     * new ID from getTableNextID goes at 1, then plant through timestamp at 2..9, matching the
     * nine insert markers. For a store, plant through timestamp sit at 1..8 and the ID is bound
     * last at 9 for the WHERE clause. Returns the ID used in either case.
     */
    public long createOrStore(PreparedStatement stmt, LocalPrintServer localPrintServer, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int idx = 1;
        
        if (createOperation) {
            try {
                id = getTableNextID("LOCALPRINTSERVER");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }

            // The ID is set on the object before the insert runs, so a failed insert still leaves
            // the new ID on the object.
            localPrintServer.setID(id);
            stmt.setLong(idx++, localPrintServer.getID());
        } else {
            id = localPrintServer.getID();
        }

        stmt.setLong(idx++, localPrintServer.getPlant().getID());
        stmt.setString(idx++, localPrintServer.getCode());
        stmt.setString(idx++, localPrintServer.getDescription());
        stmt.setString(idx++, localPrintServer.getHostname());
        stmt.setInt(idx++, localPrintServer.getWebsrvPort());
        stmt.setString(idx++, localPrintServer.getProtocol());
        stmt.setLong(idx++, sysUserID);
        // The timestamp column gets the current time, not the object's timestamp, and the user
        // column gets the sysUserID argument.
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        
        if (!createOperation) {
            stmt.setLong(idx++, localPrintServer.getID());
        }

        int rows = stmt.executeUpdate();

        // Only an update that changes no row is an error, thrown with vendor code 1403. Insert row
        // counts are not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, LocalPrintServer localprintserver, long sysUserID) throws SQLException {
        return createOrStore(stmt, localprintserver, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, LocalPrintServer localprintserver, long sysUserID) throws SQLException {
        createOrStore(stmt, localprintserver, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        return " select LOCALPRINTSERVER_ID, PLANT_ID, CODE, DESCRIPTION, HOSTNAME, WEBSRVPORTNUMBER, PROTOCOL, SYSTEMUSER_ID, TIMESTAMP "
                + " from LOCALPRINTSERVER "
                + " where 0 = 0";
    }

    private static String getSQLSelectOneRecord() {
        return " select LOCALPRINTSERVER_ID, PLANT_ID, CODE, DESCRIPTION, HOSTNAME, WEBSRVPORTNUMBER, PROTOCOL, SYSTEMUSER_ID, TIMESTAMP "
                + " from LOCALPRINTSERVER "
                + " where LOCALPRINTSERVER_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into LOCALPRINTSERVER "
                + " (LOCALPRINTSERVER_ID, PLANT_ID, CODE, DESCRIPTION, HOSTNAME, WEBSRVPORTNUMBER, PROTOCOL, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( "
                + getParams(9)
                + " )";
    }

    private static String getSQLUpdate() {
        return " update LOCALPRINTSERVER "
                + " set PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, HOSTNAME = ?, WEBSRVPORTNUMBER = ?, PROTOCOL = ?,"
                + " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where LOCALPRINTSERVER_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Selects the audit columns of one row with FOR UPDATE, so the row stays locked for the
        // rest of the current transaction.
        return " select SYSTEMUSER_ID, TIMESTAMP from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("LOCALPRINTSERVER.CODE")) {
            return "LOCALPRINTSERVER.CODE";
        } else if (property.equals("LOCALPRINTSERVER.DESCRIPTION")) {
            return "LOCALPRINTSERVER.DESCRIPTION";
        } else if (property.equals("LOCALPRINTSERVER.PLANT_ID")) {
            return "LOCALPRINTSERVER.PLANT_ID";
        } else if (property.equals("LOCALPRINTSERVER.HOSTNAME")) {
            return "LOCALPRINTSERVER.HOSTNAME";
        } else if (property.equals("LOCALPRINTSERVER.WEBSRVPORT")) {
            return "LOCALPRINTSERVER.WEBSRVPORTNUMBER";
        } else if (property.equals("LOCALPRINTSERVER.PROTOCOL")) {
            return "LOCALPRINTSERVER.PROTOCOL";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
    
    /**
     * Returns the plant code and name as "code | name" for the first server with the given code,
     * or null if none matches. Because of the left outer join, a server with no matching plant
     * still returns a row, and the two nulls concatenate to "null | null".
     */
    public String getPlantFromLocalPrintServer(String localPrintServerCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sqlStatement = 
                    "select P.CODE, P.NAME\r\n" +
                    "  from LOCALPRINTSERVER LPS\r\n" +
                    "  left outer join PLANT P\r\n" +
                    "    on LPS.PLANT_ID = P.PLANT_ID\r\n" +
                    " where LPS.CODE = ?\r\n";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, localPrintServerCode);
            rs = stmt.executeQuery();
            
            if (rs.next() == false) {
                return null;
            } else {
                return rs.getString(1) + " | " + rs.getString(2);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return null;
    }
    
    /**
     * Returns true when at least one workstation points to the server with the given code. If no
     * server has that code, the subquery yields no value, the comparison matches nothing and the
     * result is false.
     */
    public boolean isLocalPrintServerLinkedToWorkstations(String localPrintServerCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sqlStatement = 
                    "select 1\r\n" +
                    "  from WORKSTATION W\r\n" +
                    " where W.LOCALPRINTSERVER_ID =\r\n" +
                    "       (select LPS.LOCALPRINTSERVER_ID\r\n" +
                    "          from LOCALPRINTSERVER LPS\r\n" +
                    "         where LPS.CODE = ?)\r\n";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, localPrintServerCode);
            rs = stmt.executeQuery();
            
            if (rs.next() == false) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return false;
    }
    
    /**
     * Uses an inner join, so it returns null both when the workstation does not exist and when it
     * has no linked server. A result holds only the ID, hostname, port and protocol; the other
     * fields keep their defaults.
     */
    public LocalPrintServer getLocalPrintServerForWorkstation(long workstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LocalPrintServer lps = null;
        
        try {
            String sqlStatement = 
                    "select LPS.LOCALPRINTSERVER_ID, LPS.HOSTNAME, LPS.WEBSRVPORTNUMBER, LPS.PROTOCOL \r\n" +
                    "  from LOCALPRINTSERVER LPS, WORKSTATION WS\r\n" +
                    " where LPS.LOCALPRINTSERVER_ID = WS.LOCALPRINTSERVER_ID\r\n" +
                    "   and WS.WORKSTATION_ID = ?\r\n";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            rs = stmt.executeQuery();
            
            if (rs.next() == true) {
                int idx = 1;
                lps = new LocalPrintServer(rs.getLong(idx++));
                lps.setHostname(rs.getString(idx++));
                lps.setWebsrvPort(rs.getInt(idx++));
                lps.setProtocol(rs.getString(idx));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return lps;
    }
    
    /**
     * Finds the row by CODE, not by ID, and changes only the protocol and the audit columns. The
     * user comes from getSysUserID and the time is the current time. The affected row count is not
     * checked, so an unknown code updates nothing and raises no error.
     */
    public void updateLocalPrintServer(LocalPrintServer localPrintServer) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
 
        try {
            String sqlStatement = 
                    "     update LOCALPRINTSERVER LPS\n" +
                    "        set LPS.PROTOCOL = ?, LPS.SYSTEMUSER_ID = ?, LPS.TIMESTAMP = ?\n" +
                    "      where LPS.CODE = ?\n";
            
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            
            stmt.setString(index++, localPrintServer.getProtocol());
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
                    
            stmt.setString(index, localPrintServer.getCode());
            
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
}
