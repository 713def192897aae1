/*
 * Maps CHARACTERISTICPREDEFVALUE rows to CharacteristicPredefValue objects and back over JDBC,
 * using the connection held by Transaction. The constructor hands the insert, update and delete
 * statements to the PDPOChild base and keeps the single-row select in LOAD for loadInfo. Both
 * create and store bind their parameters through createOrStore. The other query methods look up
 * values by characteristic, string value, number value or default flag. DEFAULTVALUE is stored as
 * 'Y' or 'N' and read as a boolean, and a SQL NULL in NUMBERVALUE maps to a null number value.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCharacteristicPredefValue extends PDPOChild<CharacteristicPredefValue> {

    /**
     * The SQL builders called here are static because a constructor cannot call instance methods
     * in its super(...) arguments. LOAD is set afterwards to the statement keyed by
     * CHARACTERISTICPREDEFVALUE_ID, which loadInfo binds.
     */
    public PDCharacteristicPredefValue(){
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * The constant "0 = 0" condition lets getCollection append " AND " plus the criteria clause
     * without first checking whether the WHERE already has a condition.
     */
    private String getSQLSelectAll() {
        return "SELECT  CHARACTERISTICPREDEFVALUE_ID, "
                + "CHARACTERISTIC_ID, SEQUENCENUMBER, NUMBERVALUE, STRINGVALUE, "
                + "DEFAULTVALUE "
                + " FROM CHARACTERISTICPREDEFVALUE "
                + " WHERE " +
                " 0 = 0 ";
    }

    private static String getSQLSelectOneRecord() {
        return "SELECT  CHARACTERISTICPREDEFVALUE_ID, "
                + "CHARACTERISTIC_ID, SEQUENCENUMBER, NUMBERVALUE, STRINGVALUE, "
                + "DEFAULTVALUE "
                + " FROM CHARACTERISTICPREDEFVALUE "
                + " WHERE "
                + "CHARACTERISTICPREDEFVALUE_ID = ?";
    }

    /**
     * This column order fixes the bind order in createOrStore: the ID comes first, then the seven
     * data and audit columns, for eight placeholders in all.
     */
    private static String getSQLInsert() {
        return "insert into CHARACTERISTICPREDEFVALUE "
                + " (CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, NUMBERVALUE, STRINGVALUE, "
                + " SYSTEMUSER_ID, TIMESTAMP, DEFAULTVALUE )"
                + " values ( "
                + getParams(8) + " )";
    }

    /**
     * Placeholders one to seven are the same columns, in the same order, as the insert after its
     * ID. The eighth is the key, which is why createOrStore binds the ID last when storing.
     */
    private static String getSQLUpdate() {
        return "update CHARACTERISTICPREDEFVALUE "
                + " set CHARACTERISTIC_ID = ?, "
                + " SEQUENCENUMBER = ?, "
                + "  NUMBERVALUE = ?, "
                + " STRINGVALUE = ?, "
                + " SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?, "
                + "DEFAULTVALUE = ? "
                + "  WHERE CHARACTERISTICPREDEFVALUE_ID = ?";
    }

    private static String getSQLDelete() {
        return "delete from CHARACTERISTICPREDEFVALUE where CHARACTERISTICPREDEFVALUE_ID = ? ";
    }

    /**
     * Builds the base select and, when getSQLWhere returns non-null, appends that clause and binds
     * its variables; each row then becomes one object. The list is created only after the query
     * runs, so the method returns null if an exception goes to ExceptionHandlerServer.handle and
     * that call returns. Only the ID is set on each Characteristic.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size serves only as the initial capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                CharacteristicPredefValue cpv = new CharacteristicPredefValue(id);
                cpv.setCharacteristic(new Characteristic(rs.getLong(2)));
                cpv.setSequenceNumber(rs.getInt(3));
                // getDouble returns 0 for SQL NULL, so wasNull is checked right after the read to
                // tell a stored 0 from a missing number.
                double d = rs.getDouble(4);
                if(rs.wasNull()){
                    cpv.setNumberValue(null);
                } else {
                    cpv.setNumberValue(d);
                }
                cpv.setStringValue(rs.getString(5));
                // Any value other than exactly "Y", including NULL, maps to false.
                cpv.setDefaultValue("Y".equals(rs.getString(6)));
                al.add(cpv);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills the given object in place from the row matching its ID. It sets the same fields as
     * getCollection, but not the ID, which the object already holds.
     */
    @Override
    public void loadInfo(CharacteristicPredefValue po) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CharacteristicPredefValue cpv = po;
        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, cpv.getID());
            rs = stmt.executeQuery();
            // A missing row raises an SQLException with vendor code 1403, which then goes to
            // ExceptionHandlerServer.handle like any other failure.
            if (!rs.next()) {
                throw new SQLException("", "", 1403);

            }
            cpv.setCharacteristic(new Characteristic(rs.getLong(2)));
            cpv.setSequenceNumber(rs.getInt(3));
            double d = rs.getDouble(4);
            if(rs.wasNull()){
                cpv.setNumberValue(null);
            } else {
                cpv.setNumberValue(d);
            }
            cpv.setStringValue(rs.getString(5));
            cpv.setDefaultValue("Y".equals(rs.getString(6)));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void loadDetails(CharacteristicPredefValue po) throws ServerArchipelException {

    }

    /**
     * parentID is not used; the characteristic is taken from the object itself. The ID returned is
     * the one newly assigned by createOrStore.
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID, CharacteristicPredefValue po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Uses the same binding as create, but with the key bound last for the WHERE clause.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, CharacteristicPredefValue po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * When creating, a new ID from getTableNextID is written to the object and bound at 1, so the
     * data start at 2 and DEFAULTVALUE lands at 8. When storing, the data start at 1, DEFAULTVALUE
     * lands at 7 and the ID is bound at 8. Store returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws SQLException{
        long id = 0;
        int index = 1;
        CharacteristicPredefValue cpv = (CharacteristicPredefValue) po;
        if(createOperation){
            try{
                // A failure here is rethrown as an SQLException carrying the resource-bundle
                // message, so only the declared SQLException leaves the method.
                id = getTableNextID(Transaction.getConnection(), "CHARACTERISTICPREDEFVALUE");
            }
            catch(Exception ex){
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            cpv.setID(id);
            stmt.setLong(1, id);
            index++;
        }
        stmt.setLong(index++, cpv.getCharacteristic().getID());
        stmt.setInt(index++, cpv.getSequenceNumber());
        // A null number value is bound as a typed NUMERIC null, so the column holds SQL NULL
        // rather than 0.
        if(cpv.getNumberValue() == null){
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setDouble(index++, cpv.getNumberValue());
        }
        stmt.setString(index++, cpv.getStringValue());
        stmt.setLong(index++, sysUserID);
        // The audit timestamp is read from the server clock at bind time, so each create or store
        // stamps its own current time.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setString(index++, cpv.isDefaultValue() ? "Y" : "N");
        if(!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no rows means no row has that ID. It is reported with the same
        // vendor code 1403 as a failed load; inserts skip this check.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return id;
    }

    @Override
    public ArrayList<CharacteristicPredefValue> loadAll(long parentID) throws ServerArchipelException {
        return null;
    }

    /**
     * The parent is the owning characteristic, so the object must have a non-null Characteristic.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        CharacteristicPredefValue cpv = (CharacteristicPredefValue) po;
        return cpv.getCharacteristic().getID();
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        CharacteristicPredefValue cpv = (CharacteristicPredefValue) po;
        return "CharacteristicPredefValue " + cpv;
    }

    /**
     * Returns the highest sequence number among the characteristic's values; for example, values
     * numbered 1, 2 and 5 give 5. MAX over no rows still yields one row holding NULL, which getInt
     * reads as 0. So a characteristic with no values gives 0, as does a failure once it has been
     * handled.
     */
    public int getMaxSequenceNumberForCharacteristicID(long characteristicID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sqlStatement = "select max(cpv.sequencenumber)" +
                    "   from characteristicpredefvalue cpv " +
                    " where cpv.characteristic_id = ?" ;

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicID);
            rs = stmt.executeQuery();
            if(!rs.next()){
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns true when any row of the characteristic has exactly this string value, and false
     * when none does or a failure has been handled. A null stringValue binds SQL NULL, and
     * equality with NULL is never true, so it gives false.
     */
    public boolean existsPredefinedValueForCharacteristicIDAndStringValue(long characteristicID, String stringValue)
            throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            try{
                String sqlStatement = "select 1" +
                        "   from characteristicpredefvalue cpv " +
                        " where cpv.characteristic_id = ? " +
                        "   and cpv.stringvalue = ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, characteristicID);
                stmt.setString(2, stringValue);
                rs = stmt.executeQuery();
                if(!rs.next()){
                    return false;
                } else {
                    return true;
                }
            } catch(Exception ex){
                ExceptionHandlerServer.handle(ex);
                return false;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * A row matches if either its string or its number equals the argument. The method returns
     * that row's ID, or -1 when nothing matches or a failure has been handled. With several
     * matches, the ID comes from the first row returned; there is no ORDER BY, so the database
     * decides which.
     */
    public long getPredefinedValueForCharacteristicID(long characteristicID, double numberValue, String stringValue)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select T.CHARACTERISTICPREDEFVALUE_ID\r\n" +
                    "  from CHARACTERISTICPREDEFVALUE T\r\n" +
                    " where T.CHARACTERISTIC_ID = ?\r\n" +
                    "   and (T.STRINGVALUE = ? or T.NUMBERVALUE = ?) ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicID);
            stmt.setString(2, stringValue);
            stmt.setDouble(3, numberValue);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return -1;
            } else {
                return rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Finds the ID of a row flagged 'Y' and fills a new object for it through genericLoadInfo. It
     * returns null when the characteristic has no default or a failure has been handled; with
     * several 'Y' rows, the first one returned wins.
     */
    public CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sqlStatement = "select T.CHARACTERISTICPREDEFVALUE_ID\r\n" +
                    "  from CHARACTERISTICPREDEFVALUE T\r\n" +
                    " where T.CHARACTERISTIC_ID = ?\r\n" +
                    "   and T.DEFAULTVALUE = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                CharacteristicPredefValue cpv = new CharacteristicPredefValue(rs.getLong(1));
                genericLoadInfo(cpv);
                return cpv;
            }
        } catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Unlike getCollection and loadInfo, this also reads SYSTEMUSER_ID and TIMESTAMP into the
     * object. It returns the first matching row, or null when none matches or a failure has been
     * handled.
     */
    public CharacteristicPredefValue getPredefinedValueForCharacteristicIdAndStringValue(long characteristicID, String stringValue)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sqlStatement = "select CPV.CHARACTERISTICPREDEFVALUE_ID,\r\n" +
                    "       CPV.CHARACTERISTIC_ID,\r\n" +
                    "       CPV.SEQUENCENUMBER,\r\n" +
                    "       CPV.NUMBERVALUE,\r\n" +
                    "       CPV.STRINGVALUE,\r\n" +
                    "       CPV.SYSTEMUSER_ID,\r\n" +
                    "       CPV.TIMESTAMP,\r\n" +
                    "       CPV.DEFAULTVALUE\r\n" +
                    "  from CHARACTERISTICPREDEFVALUE CPV\r\n" +
                    " where CPV.CHARACTERISTIC_ID = ?\r\n" +
                    "   and CPV.STRINGVALUE = ?\r\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, characteristicID);
            stmt.setString(2, stringValue);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                int index = 1;
                CharacteristicPredefValue characteristicPredefValue = new CharacteristicPredefValue(rs.getLong(index++));
                characteristicPredefValue.setCharacteristic(new Characteristic(rs.getLong(index++)));
                characteristicPredefValue.setSequenceNumber(rs.getInt(index++));
                double numberValue = rs.getDouble(index++);
                // Same NULL handling as in getCollection: wasNull is checked after getDouble so a
                // missing number stays null instead of becoming 0.
                characteristicPredefValue.setNumberValue(rs.wasNull() ? null : numberValue);
                characteristicPredefValue.setStringValue(rs.getString(index++));
                characteristicPredefValue.setSystemUserID(rs.getLong(index++));
                characteristicPredefValue.setTimestamp(rs.getTimestamp(index++));
                characteristicPredefValue.setDefaultValue("Y".equals(rs.getString(index)));
                return characteristicPredefValue;
            }
        } catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Sets DEFAULTVALUE to 'N' on every other value of the characteristic and stamps each with the
     * current user and time. The row with the given ID is left as it is, so if it holds 'Y' it
     * stays the only default. One timestamp, taken before the statement runs, is shared by every
     * row updated.
     */
    public void updateDefaultValuesForCharacteristicIDAndNotId(long characteristicID,
                                                               long characteristicPredefValueID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());
        try {
            String sqlStatement = "update CHARACTERISTICPREDEFVALUE CPV\r\n" +
                    "   set CPV.DEFAULTVALUE = ?, CPV.SYSTEMUSER_ID = ?, CPV.TIMESTAMP = ?\r\n" +
                    " where CPV.CHARACTERISTIC_ID = ?\r\n" +
                    "   and CPV.CHARACTERISTICPREDEFVALUE_ID <> ?";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setString(index++, "N");
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, timestamp);
            stmt.setLong(index++, characteristicID);
            stmt.setLong(index, characteristicPredefValueID);
            stmt.executeUpdate();
        } catch(Exception e){
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the statement is closed here, because an update produces no result set.
            DbUtils.close(stmt);
        }
    }
}
