/*
 * Stores and reads customer price-usage rows in LASTCUSTOMERPRICEUSED over JDBC, as a Spring
 * repository built on PDAbstractLastPriceUsed. The constructor fills in the inherited SQL strings
 * that the base class runs for create, store, remove, load and row locking. Both create and store
 * go through createOrStore, so its bind order must match getSQLInsert and getSQLUpdate column for
 * column. getLinesToInvoice returns a customer's rows that no invoice header has claimed yet.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AbstractLastPriceUsed;
import obvatia.bl.billing.LastCustomerPriceUsed;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDLastCustomerPriceUsed extends PDAbstractLastPriceUsed<LastCustomerPriceUsed> {

    /**
     * Only the SQL text is set here; keep these statements in the same column order that
     * createOrStore binds, or values land in the wrong columns.
     */
    public PDLastCustomerPriceUsed() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from LASTCUSTOMERPRICEUSED where LASTCUSTOMERPRICEUSED_ID = ?";
        LOAD = getSQLSelectOneRecord();
        // Because of for update, the selected row stays locked until the surrounding transaction
        // ends.
        LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from LASTCUSTOMERPRICEUSED where LASTCUSTOMERPRICEUSED_ID = ? for update";
    }

    /**
     * Builds one LastCustomerPriceUsed per row of the given customer whose INVOICEHEADER_ID is
     * null, and returns an empty list when there are none. The query does not select
     * CUSTOMER_LINK_ID or INVOICEHEADER_ID, so they are taken from the argument and set to null.
     */
    public List<AbstractLastPriceUsed> getLinesToInvoice(long customerId) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<AbstractLastPriceUsed> al = new ArrayList<>();
        try {
            sqlStatement =
                    " select LASTCUSTOMERPRICEUSED_ID, PRICE, TYPE, PRICELISTTYPE, CREATIONINVOICEHEADER_ID \n\r" +
                            " from LASTCUSTOMERPRICEUSED \n\r" +
                            " where CUSTOMER_LINK_ID = ? and INVOICEHEADER_ID is null ";
            stmt = conn.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx, customerId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // idx restarts at 1 for each row because columns are read by position, in
                // select-list order.
                idx = 1;
                LastCustomerPriceUsed lastPriceUsed = new LastCustomerPriceUsed();
                lastPriceUsed.setID(rs.getLong(idx++));
                lastPriceUsed.setPrice(rs.getDouble(idx++));
                lastPriceUsed.setType(rs.getInt(idx++));
                lastPriceUsed.setPriceListType(rs.getInt(idx++));
                // JDBC getLong returns 0 for a NULL column, so a row with no creation invoice
                // header gets 0 here.
                lastPriceUsed.setCreationInvoiceHeaderId(rs.getLong(idx));
                lastPriceUsed.setCustomerLinkId(customerId);
                lastPriceUsed.setInvoiceHeader(null);
                // Every object returned by this method carries db flag 'X'.
                lastPriceUsed.setDbFlag('X');
                al.add(lastPriceUsed);
            }
        } catch (SQLException e) {
            // SQL errors go to ExceptionHandlerServer; the finally block closes only the result
            // set and statement, and leaves open the connection obtained from Transaction.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, LastCustomerPriceUsed lastCustomerPriceUsed) throws SQLException {
        // Always throws, using vendor code 1403, the same code createOrStore uses when an update
        // matches no row.
        throw new SQLException("LASTCUSTOMERPRICEUSED.loadInfo not implemented!", "", 1403);
    }

    // the ID is the first parameter on insert and the last one on update
    public long createOrStore(PreparedStatement stmt, LastCustomerPriceUsed lastCustomerPriceUsed, long sysUserID, boolean createOperation)
            throws SQLException {
        // Returns the new ID on insert and 0 on update. Insert binds nine values: ID, customer
        // link, type, price, price list type, invoice header, creation invoice header, user and
        // timestamp. Update binds eight: it skips the creation invoice header, so that column is
        // never changed after insert, and puts the ID last for the where clause.
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // The ID is fetched before any binding and written back into the object, so the
                // caller sees it. Any failure is rethrown as SQLException with a resource-bundle
                // message.
                id = getTableNextID("LASTCUSTOMERPRICEUSED");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            lastCustomerPriceUsed.setID(id);
            stmt.setLong(index++, lastCustomerPriceUsed.getID());
        }
        stmt.setLong(index++, lastCustomerPriceUsed.getCustomerLinkId());
        stmt.setInt(index++, lastCustomerPriceUsed.getType());
        stmt.setDouble(index++, lastCustomerPriceUsed.getPrice());
        stmt.setInt(index++, lastCustomerPriceUsed.getPriceListType());
        // With no invoice header the column is written as SQL NULL, which is the condition
        // getLinesToInvoice selects on.
        if (lastCustomerPriceUsed.getInvoiceHeader() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, lastCustomerPriceUsed.getInvoiceHeader().getID());
        if (createOperation)
            stmt.setLong(index++, lastCustomerPriceUsed.getCreationInvoiceHeaderId());
        stmt.setLong(index++, sysUserID);
        // The timestamp is the application server's local time at binding, not the database clock.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation)
            stmt.setLong(index, lastCustomerPriceUsed.getID());
        int rows = stmt.executeUpdate();
        // An update that matches no row raises SQLException with vendor code 1403 rather than
        // passing silently. Inserts skip this check.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", 1403);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, LastCustomerPriceUsed lastCustomerPriceUsed, long sysUserID)
            throws SQLException {
        return createOrStore(stmt, lastCustomerPriceUsed, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, LastCustomerPriceUsed lastCustomerPriceUsed, long sysUserID)
            throws SQLException {
        createOrStore(stmt, lastCustomerPriceUsed, sysUserID, false);
    }


    private static String getSQLSelectOneRecord() {
        return " select LASTCUSTOMERPRICEUSED_ID, CUSTOMER_LINK_ID, TYPE, PRICE, PRICELISTTYPE, INVOICEHEADER_ID, CREATIONINVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from LASTCUSTOMERPRICEUSED " +
                " where LASTCUSTOMERPRICEUSED_ID = ? ";
    }

    /**
     * The nine listed columns follow the insert bind order in createOrStore, and getParams gets
     * the same count.
     */
    private static String getSQLInsert() {
        return " insert into LASTCUSTOMERPRICEUSED " +
                " (LASTCUSTOMERPRICEUSED_ID, CUSTOMER_LINK_ID, TYPE, PRICE,  PRICELISTTYPE, INVOICEHEADER_ID, CREATIONINVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams(9) + " )";
    }

    /**
     * CREATIONINVOICEHEADER_ID is left out here, which matches createOrStore skipping that value
     * on update; the ID comes last as the eighth parameter.
     */
    private static String getSQLUpdate() {
        return " update LASTCUSTOMERPRICEUSED " +
                " set CUSTOMER_LINK_ID = ?, TYPE = ?, PRICE = ?, PRICELISTTYPE = ?, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where LASTCUSTOMERPRICEUSED_ID = ?";
    }

}    // end class
