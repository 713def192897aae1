/*
 * Maps response code translations to the RESPONSECODETRANSLATION table, where the response code
 * itself is the row key. No ID is generated, and create and store bind the code at opposite ends
 * of their statements. The constructor sets the base class's statement strings, and createOrStore
 * and loadInfo fill them in matching order. Other methods list rows with optional criteria, delete
 * a row by code, and read one named column for a code.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResponseCodeTranslation;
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
public class PDResponseCodeTranslation extends PersistenceDelegate<ResponseCodeTranslation> {

    public PDResponseCodeTranslation() {

        this.CREATE = "insert into RESPONSECODETRANSLATION " +
                "(RESPONSECODE, DESCRIPTION, REMARK, SYSTEMUSER_ID, TIMESTAMP ) " +
                "values ( " + getParams(5) + " )";

        this.STORE = "update RESPONSECODETRANSLATION " +
                "set DESCRIPTION = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                "where RESPONSECODE = ? ";

        this.REMOVE = "delete from RESPONSECODETRANSLATION " +
                "where RESPONSECODE = ? ";

        this.LOAD = "select RESPONSECODE, DESCRIPTION, REMARK, SYSTEMUSER_ID, TIMESTAMP " +
                "from RESPONSECODETRANSLATION " +
                "where RESPONSECODE = ? ";

        // Selects the user and timestamp of one row with FOR UPDATE, which locks that row for the
        // rest of the transaction.
        this.LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESPONSECODETRANSLATION where RESPONSECODE = ? for update ";
    }


    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<ResponseCodeTranslation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ResponseCodeTranslation> al = null;

        try {
            // The 0 = 0 condition lets any fragment from getSQLWhere be appended with a plain AND.
            // With no criteria, the query returns every row.
            String sqlStatement = "select RESPONSECODE, DESCRIPTION, REMARK, SYSTEMUSER_ID, TIMESTAMP "+"from RESPONSECODETRANSLATION " +"where 0 = 0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a WHERE fragment was produced, which keeps the bound
            // values in step with the placeholders actually added.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<ResponseCodeTranslation>(rs.getFetchSize());
            while (rs.next()) {

                int index = 1;
                ResponseCodeTranslation responseCodeTranslation = new ResponseCodeTranslation();
                responseCodeTranslation.setResponseCode(rs.getInt(index++));
                responseCodeTranslation.setDescription(rs.getString(index++));
                responseCodeTranslation.setRemark(rs.getString(index++));
                responseCodeTranslation.setSystemUserID(rs.getLong(index++));
                // Timestamp is the fifth and last column, so index is not advanced after it.
                responseCodeTranslation.setTimestamp(rs.getTimestamp(index));

                al.add(responseCodeTranslation);
            }

        } catch (Exception e) {
            // If the handler returns instead of throwing, a failure before the list is created
            // leaves al null for the caller.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Fills an object whose response code is already set, binding that code as a long. Reading
     * starts at column 2, because column 1 is that same code. A missing row throws SQLException
     * with vendor code 1403.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ResponseCodeTranslation responseCodeTranslation) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, responseCodeTranslation.getResponseCode());
            rs = stmt.executeQuery();
            if (rs.next()) {

                index = 2;
                responseCodeTranslation.setDescription(rs.getString(index++));
                responseCodeTranslation.setRemark(rs.getString(index++));
                responseCodeTranslation.setSystemUserID(rs.getLong(index++));
                responseCodeTranslation.setTimestamp(rs.getTimestamp(index));

            } else {
                throw new SQLException("", "", 1403);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public long create(PreparedStatement stmt, ResponseCodeTranslation responseCodeTranslation, long sysUserID) throws SQLException {
        return createOrStore(stmt, responseCodeTranslation, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ResponseCodeTranslation responseCodeTranslation, long sysUserID) throws SQLException {
        createOrStore(stmt, responseCodeTranslation, sysUserID, false);
    }

    //performs create or store for the response code translation object, depending
    //on the value of the createOperation parameter
    private long createOrStore(PreparedStatement stmt, ResponseCodeTranslation responseCodeTranslation, long sysUserID, boolean createOperation)
            throws SQLException {

        // id stays 0 in both modes, because the key is the response code the caller already holds
        // and nothing is generated to return.
        long id = 0;
        int index = 1;
        if (createOperation) {
            // On create, the code fills the first CREATE column. On store, it is bound last, after
            // the four SET values, for the WHERE clause.
            stmt.setLong(index++, responseCodeTranslation.getResponseCode());
        }

        stmt.setString(index++, responseCodeTranslation.getDescription());
        stmt.setString(index++, responseCodeTranslation.getRemark());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server's current local time, not the timestamp held on the
        // object.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

        if (!createOperation) {
            stmt.setLong(index, responseCodeTranslation.getResponseCode());
        }

        //if table doesn't have the expected entry, throw not found error
        int rows = stmt.executeUpdate();
        if ((!createOperation) && (rows == 0)) {
            throw new SQLException("", "", 1403);
        }

        return id;
    }

    /**
     * Deletes by code, binding the code as an int. If no row is deleted, it raises SQLException
     * with vendor code 1403, which goes to the handler like any other failure.
     */
    public void remove(int responseCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setInt(1, responseCode);
            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", 1403);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns one column of the row for a code, with the column named by the caller. Returns the
     * empty string when no row matches, and null when the column holds SQL NULL. A null fieldName
     * skips the pattern check and is joined into the SQL as the text null.
     */
    public String getFieldByCode(String fieldName, int responseCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String description = "";
        try {
            // the column name is put into the SQL text, so only plain identifiers are accepted
            if (fieldName != null && !fieldName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new SQLException("Invalid field name");
            }
            stmt = con.prepareStatement("select " + fieldName +" from RESPONSECODETRANSLATION where RESPONSECODE = ?");
            stmt.setInt(1, responseCode);
            rs = stmt.executeQuery();
            if (rs.next()) {
                description = rs.getString(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return description;
    }
}
