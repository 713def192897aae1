/*
 * Reads and writes rows of the CUSTOMERBILLINGCOMMENT table, where each comment is keyed by a
 * customer id and an integer type. The customer id is held in the comment object's ID field, so
 * the insert, update and delete statements passed to the parent class, and every lookup here, bind
 * that ID together with the type. The create and store callbacks share one binder that lines up
 * values with the different placeholder orders of the insert and the update. Several query methods
 * build their SQL at run time and add filters only for the arguments given, so placeholder
 * positions move with the choice of filters.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerBillingComment extends PDPOChild<CustomerBillingComment> {

    public PDCustomerBillingComment()
    {
        // Column order matters: insert puts the key (customer_id, type) first, while update sets
        // the five data columns first and puts the key last in the where clause; createOrStore
        // relies on exactly these two orders.
        super("insert into CUSTOMERBILLINGCOMMENT (customer_id, type, enddate, startdate, description, systemuser_id " +
                "\t, timestamp) values (?, ?, ?, ?, ?, ?, ?)"
                                , "update CUSTOMERBILLINGCOMMENT set enddate = ?, startdate = ?, description = ?,  " +
                "\tsystemuser_id = ?, timestamp = ?   where customer_id = ? and type = ? "
                                , "delete from CUSTOMERBILLINGCOMMENT where customer_id = ? and type = ?");
        // LOAD selects all seven columns so that load can read them by position, from 3 for
        // enddate to 7 for timestamp.
        LOAD = "select customer_id, type, enddate, startdate, description, systemuser_id " +
                "\t, timestamp from CUSTOMERBILLINGCOMMENT where customer_id = ?  and type = ? ";

    }

    public CustomerBillingComment loadInvoiceComment(long parentID) throws ServerArchipelException {
        // Type 1 is the only type this method fetches; loadStatementComment below uses type 2 for
        // the same customer.
        return loadComment(parentID, 1);
    }

    public CustomerBillingComment loadStatementComment(long parentID) throws ServerArchipelException {
        return loadComment(parentID, 2);
    }

    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        ArrayList data = new ArrayList();
        data.add(loadComment(parentID, 1));
        return data;
    }

    public CustomerBillingComment loadComment(long parentID, int type) throws ServerArchipelException {
        // Passing active as false drops the date window, so any row with this customer and type
        // can match.
        return loadComment(parentID,type, false, null);
    }
    /**
     * Maps the first matching row to a new object flagged 'U', and returns null when nothing
     * matches. There is no ORDER BY, so if several rows match, the query does not fix which one is
     * used. If the exception handler returns instead of throwing, null is returned as well.
     */
    public CustomerBillingComment loadComment(long parentID, int type, boolean active, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CustomerBillingComment customerbillingcomment = null;
        try {
            // The active filter is a half-open window: a comment counts when it started on or
            // before the date and ends strictly after it, so a comment whose end date equals the
            // given date is excluded.
            String sqlStatement = "select CUSTOMER_ID,TYPE,ENDDATE,STARTDATE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP FROM CUSTOMERBILLINGCOMMENT " +
                    "WHERE CUSTOMER_ID = ? AND TYPE = ? " + (active ? " and (STARTDATE <= ? and ENDDATE > ?) " : "") ;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentID);
            stmt.setInt(2, type);
            if (active) {
                // The same date fills both window placeholders, 3 for the start bound and 4 for
                // the end bound; they are bound only when the clause was appended.
                stmt.setDate(3, date);
                stmt.setDate(4, date);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is CUSTOMER_ID, stored as the object's ID, which is why the ID doubles
                // as the customer key.
                long id = rs.getLong(1);
                customerbillingcomment = new CustomerBillingComment();
                customerbillingcomment.setID(id);
                customerbillingcomment.setType(rs.getInt(2));
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
                // Marking the object 'U' records that it came from the database.
                customerbillingcomment.setDbFlag('U');
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return customerbillingcomment;
    }

    @Override
    public void load(CustomerBillingComment po) throws ServerArchipelException {

        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            CustomerBillingComment customerbillingcomment = po;
            stmt.setLong(1, customerbillingcomment.getID());
            stmt.setInt(2, customerbillingcomment.getType());
            rs = stmt.executeQuery();
            if (rs.next()) {
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
            } else {
                // 1403: no rows found
                throw new SQLException("","",1403);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                // Only the result set and statement are closed here; the connection comes from
                // Transaction and is left open.
                DbUtils.close(rs,stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Binds with a running index so one body serves both statements. On create, values go to
     * positions 1 to 7 in key-first order; on store, the data go to 1 to 5 and the key to 6 and 7.
     * The user id comes from the argument rather than the object, and the timestamp is always the
     * current local time. The method returns 1 in both cases.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        CustomerBillingComment customerbillingcomment = (CustomerBillingComment) po;
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, customerbillingcomment.getID());
            stmt.setInt(index++, customerbillingcomment.getType());
        }
        stmt.setDate(index++, customerbillingcomment.getEndDate());
        stmt.setDate(index++, customerbillingcomment.getStartDate());
        stmt.setString(index++, customerbillingcomment.getDescription());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
            stmt.setInt(index++, customerbillingcomment.getType());
        }
        int rows = stmt.executeUpdate();
        // Only an update that touches no row is reported, with the same 1403 code used in load; an
        // insert that fails raises its own error from the driver.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return 1;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerBillingComment po, long sysUserID) throws SQLException {
        // parentID is not used; the key comes from the object itself.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerBillingComment po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    protected void remove(PreparedStatement stmt, long parentID, CustomerBillingComment po) throws SQLException {
        CustomerBillingComment cbc = po;
        stmt.setLong(1, cbc.getID());
        stmt.setLong(2, cbc.getType());
        stmt.execute();
    }

    /**
     * Deletes by explicit customer and type through the REMOVE statement given to the parent
     * constructor, and reports a delete that removes nothing as an SQLException passed to the
     * handler.
     */
    public void removeCustomerBillingComment(long customer_id, int type)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, customer_id);
            stmt.setInt(2, type);

            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", 1403);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the statement is closed; the connection belongs to Transaction.
            DbUtils.close(stmt);
        }
    }

    @Override
    public void actionsAfterStorePO(CustomerBillingComment po) throws ServerArchipelException {
        CustomerBillingComment customerbillingcomment = po;
    }

    @Override
    public long getParentID(PersistentObject po) {
        CustomerBillingComment customerbillingcomment = (CustomerBillingComment) po;
        return customerbillingcomment.getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po)
    {
        CustomerBillingComment customerbillingcomment = (CustomerBillingComment) po;
        // Builds a message from the resource label followed by type and description, for example
        // the label, then " 2/" and the description text for a type 2 comment.
        return (getResourceBundle().getString("Customerbillingcomme") + " " + customerbillingcomment.getType() + "/" + customerbillingcomment.getDescription());
    }

    /**
     * Returns the description of the type 1 comment active today, using the same half-open window
     * as loadComment, or an empty string when no row matches or when the handler returns after an
     * error.
     */
    public String getDescriptionForStralfors(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Today's date is taken once and bound to both window bounds, so both comparisons use the
        // same day.
        Date currentdate = java.sql.Date.valueOf(LocalDate.now());
        try {

            String sqlStatement =  "select t.description from customerbillingcomment t\n" +
                                   "                       where t.type = ? \n" +
                                   "                       and t.customer_id = ? \n" +
                                   "                       and t.startdate <= ? \n" +
                                   "                       and t.enddate > ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 1);
            stmt.setLong(2, customerID);
            stmt.setDate(3, currentdate);
            stmt.setDate(4, currentdate);
            rs = stmt.executeQuery();
            if (rs.next()) {
               return rs.getString(1);
            } else {
                return "";
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return "";
        } finally {
            DbUtils.close(rs,stmt);
        }

    }


    /**
     * Unlike loadComment, a non-null date has to equal STARTDATE exactly, with no range check; a
     * null date drops that filter. Only the first row is mapped, and null is returned when none
     * matches.
     */
    public CustomerBillingComment loadCommentOnDate(long custId,Date date, int type) throws ServerArchipelException {


        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CustomerBillingComment customerbillingcomment = null;
        ArrayList ar = new ArrayList();
        try {
            String sqlStatement = "select CUSTOMER_ID,TYPE,ENDDATE,STARTDATE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP FROM CUSTOMERBILLINGCOMMENT " +
            "WHERE CUSTOMER_ID = ? AND TYPE = ? "  +
                                  (date != null ? "AND STARTDATE = ?" : " ");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custId);
            stmt.setInt(2, type);
            if(date != null)
                stmt.setDate(3, date);
            rs = stmt.executeQuery();
            if (rs.next()) {
                long id = rs.getLong(1);
                customerbillingcomment = new CustomerBillingComment();
                customerbillingcomment.setID(id);
                customerbillingcomment.setType(rs.getInt(2));
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
                customerbillingcomment.setDbFlag('U');
                ar.add(customerbillingcomment);
             }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return customerbillingcomment;
    }


    /**
     * Returns every matching comment, or an empty list if none match. A type of -1 matches any
     * type and a null date skips the start-date filter, so the call with -1 and null lists all
     * comments of the customer.
     */
    public ArrayList loadCommentsOnDate (long parentID,int type, Date date) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CustomerBillingComment customerbillingcomment = null;
        ArrayList ar = new ArrayList();
        try {
            String sqlStatement = "select CUSTOMER_ID,TYPE,ENDDATE,STARTDATE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP FROM CUSTOMERBILLINGCOMMENT " +
            "WHERE CUSTOMER_ID = ? "  +
                                  (type != -1 ? "AND TYPE = ? " : "") +
                                  (date != null ? "AND STARTDATE = ?" : " ");
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The counter keeps placeholders in step with the optional clauses; with type -1 and a
            // date, for example, the date is bound at position 2 rather than 3.
            stmt.setLong(index++, parentID);
            if(type != -1)
                stmt.setInt(index++, type);
            if(date != null)
                 stmt.setDate(index++, date);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long id = rs.getLong(1);
                customerbillingcomment = new CustomerBillingComment();
                customerbillingcomment.setID(id);
                customerbillingcomment.setType(rs.getInt(2));
                customerbillingcomment.setEndDate(rs.getDate(3));
                customerbillingcomment.setStartDate(rs.getDate(4));
                customerbillingcomment.setDescription(rs.getString(5));
                customerbillingcomment.setSystemUserID(rs.getLong(6));
                customerbillingcomment.setTimestamp(rs.getTimestamp(7));
                customerbillingcomment.setDbFlag('U');
                ar.add(customerbillingcomment);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return ar;
    }

    /**
     * Reports whether any row exists for this customer and type, without reading its contents.
     * Only SQLException is caught here; false is returned when no row is found or when the handler
     * returns.
     */
    public boolean checkIfCustomerBillingCommentExists(long customerID, int type) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select 1 from customerbillingcomment c where c.customer_id = ?" +
                                  "and c.type = ?";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setInt(index, type);
            rs = stmt.executeQuery();
            if(rs.next()) {
               return true;
            }
        } catch(SQLException e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs,stmt);
        }
        return false;
    }



}
