/*
 * Persists one purchase order number per customer in CUSTOMERPURCHASEORDER, and uses the object's
 * ID as CUSTOMER_ID throughout. The constructor places the insert, update, select and delete SQL
 * in inherited fields. create and store bind them through createOrStore, and loadInfo fills the
 * number, user and timestamp. mergeCustomerPurchaseOrder does an insert-or-update in one statement
 * on the Transaction connection. getCollection returns an empty list, so rows are never listed
 * through it.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerPurchaseOrder;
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
public class PDCustomerPurchaseOrder extends PersistenceDelegate<CustomerPurchaseOrder> {

    public PDCustomerPurchaseOrder() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        LOAD = getSQLSelectOneRecord();
        REMOVE = getSQLDelete();
    }

    @Override
    public ArrayList<CustomerPurchaseOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return new ArrayList<>();
    }

    /**
     * Reads columns 2 to 4. index is not advanced after the timestamp because it is the last
     * column.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CustomerPurchaseOrder customerPurchaseOrder) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            //przekazanie paramentrow
            stmt.setLong(1, customerPurchaseOrder.getID());
            //wykonanie zapytanie
            rs = stmt.executeQuery();
            //pobranie danych
            if (!rs.next()) {
                // With no row, the method returns without raising an error and leaves the caller's
                // object unchanged. Assigning null only clears the local parameter.
                customerPurchaseOrder = null;
                return;
            }
            //ustawienie wartosci dla pol
            index = 2;
            customerPurchaseOrder.setPurchaseOrderNumber(rs.getString(index++));
            customerPurchaseOrder.setSystemUserID(rs.getLong(index++));
            customerPurchaseOrder.setTimestamp(rs.getTimestamp(index));

        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Nothing beyond the row itself is loaded.
     */
    @Override
    public void loadDetails(CustomerPurchaseOrder customerPurchaseOrder) throws ServerArchipelException {
    }

    /**
     * On create the customer ID is bound first, matching the insert column order; on store it is
     * bound last, into the WHERE clause. Both paths use the current time and sysUserID and return
     * the object's ID. A store that matched no row throws SQLException with vendor code 1403.
     */
    public long createOrStore(PreparedStatement stmt, CustomerPurchaseOrder customerPurchaseOrder, long sysUserID, boolean createOperation) throws SQLException {
        int index = 1;
        if (createOperation) {
            stmt.setLong(index++, customerPurchaseOrder.getID());
        }
        stmt.setString(index++, customerPurchaseOrder.getPurchaseOrderNumber());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) {
            stmt.setLong(index, customerPurchaseOrder.getID());
        }

        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return customerPurchaseOrder.getID();
    }

    @Override
    public long create(PreparedStatement stmt, CustomerPurchaseOrder customerPurchaseOrder, long sysUserID) throws SQLException {
        return createOrStore(stmt, customerPurchaseOrder, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerPurchaseOrder customerPurchaseOrder, long sysUserID) throws SQLException {
        createOrStore(stmt, customerPurchaseOrder, sysUserID, false);
    }

    /**
     * Upserts in one statement. The USING sub-select from DUAL turns the two bound values into a
     * row. An existing customer row gets only its purchase order number replaced, so its user and
     * timestamp stay as they were. A missing row is inserted with the session user's ID and the
     * current time. SQL errors go to ExceptionHandlerServer.handle.
     */
    public void mergeCustomerPurchaseOrder(CustomerPurchaseOrder customerPurchaseOrder) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            sqlStatement = "merge into CUSTOMERPURCHASEORDER CPO\n"
                    + " using (select ? as CUSTOMER_ID, ? as PONUM from DUAL) INNERQRY\n"
                    + " on (CPO.CUSTOMER_ID = INNERQRY.CUSTOMER_ID)\n"
                    + " when matched then\n"
                    + "   update set CPO.PURCHASEORDERNUMBER = INNERQRY.PONUM\n"
                    + " when not matched then\n"
                    + "  insert\n    (CPO.CUSTOMER_ID,\n     CPO.PURCHASEORDERNUMBER,\n     CPO.SYSTEMUSER_ID,\n     CPO.TIMESTAMP)\n"
                    + "  values\n    (INNERQRY.CUSTOMER_ID, INNERQRY.PONUM, ?, ?)";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters are bound in placeholder order: customer ID, number, then the user and
            // timestamp that only the insert branch uses.
            int i = 0;
            i++;
            stmt.setLong(i, customerPurchaseOrder.getID());
            i++;
            stmt.setString(i, customerPurchaseOrder.getPurchaseOrderNumber());
            i++;
            stmt.setLong(i, this.getSession().getSysUserProfile().getID());
            i++;
            stmt.setTimestamp(i, java.sql.Timestamp.valueOf(LocalDateTime.now()));
            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Deletes the customer's row with the REMOVE statement. A missing row raises no error here.
     */
    @Override
    public void remove(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, customerID);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    private static String getSQLSelectOneRecord() {
        return " select CUSTOMER_ID, PURCHASEORDERNUMBER, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERPURCHASEORDER "
                + " where CUSTOMER_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into CUSTOMERPURCHASEORDER "
                + " (CUSTOMER_ID, PURCHASEORDERNUMBER, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(4) + " )";
    }

    private static String getSQLUpdate() {
        return " update CUSTOMERPURCHASEORDER "
                + " set  PURCHASEORDERNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where CUSTOMER_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from CUSTOMERPURCHASEORDER where CUSTOMER_ID = ?";
    }
}
