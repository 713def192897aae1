/*
 * Stores and reads prep-charge price-usage rows in LASTPREPCHARGEPRICEUSED over JDBC, as a Spring
 * repository on PDAbstractLastPriceUsed. The constructor sets the inherited SQL strings that the
 * base class runs for create, store, remove, load and row locking. create and store both call
 * createOrStore, which binds values by position in the column order of getSQLInsert and
 * getSQLUpdate. getLinesToInvoice collects a customer's rows not yet tied to an invoice header,
 * each with an optional reason code.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AbstractLastPriceUsed;
import obvatia.bl.billing.LastPrepChargePriceUsed;
import obvatia.bl.garment.ReasonCode;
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
public class PDLastPrepChargePriceUsed extends PDAbstractLastPriceUsed<LastPrepChargePriceUsed> {

    /**
     * The SQL set here and the binding in createOrStore share one column order; changing one
     * without the other shifts values into the wrong columns.
     */
    public PDLastPrepChargePriceUsed() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from LASTPREPCHARGEPRICEUSED where LASTPREPCHARGEPRICEUSED_ID = ? ";
        LOAD = getSQLSelectOneRecord();
        // Because of for update, the row stays locked until the transaction that ran it ends.
        LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from LASTPREPCHARGEPRICEUSED where LASTPREPCHARGEPRICEUSED_ID = ? for update ";
    }


    /**
     * Returns one LastPrepChargePriceUsed for each of the customer's rows with a null
     * INVOICEHEADER_ID, or an empty list if there are none. Customer link and invoice header are
     * not selected, so they are filled from the argument and set to null.
     */
    public List<AbstractLastPriceUsed> getLinesToInvoice(long customerId) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<AbstractLastPriceUsed> al = new ArrayList<>();
        try {
            sqlStatement =
                    " select LASTPREPCHARGEPRICEUSED_ID, PRICE, PRICELISTTYPE, REASONCODE_ID, CREATIONINVOICEHEADER_ID  \n\r"
                            + " from LASTPREPCHARGEPRICEUSED \n\r"
                            + " where CUSTOMER_LINK_ID = ? and INVOICEHEADER_ID is null ";
            stmt = conn.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx, customerId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // idx is reset to 1 for every row because columns are read by position, in the
                // order of the select list.
                idx = 1;
                LastPrepChargePriceUsed lastPriceUsed = new LastPrepChargePriceUsed();
                lastPriceUsed.setID(rs.getLong(idx++));
                lastPriceUsed.setPrice(rs.getDouble(idx++));
                lastPriceUsed.setPriceListType(rs.getInt(idx++));
                // A ReasonCode is always built first, since getLong returns 0 for NULL. wasNull
                // then checks that same read, and only then is the reason code cleared. So a NULL
                // REASONCODE_ID gives a null reason code rather than a ReasonCode with ID 0.
                lastPriceUsed.setReasonCode(new ReasonCode(rs.getLong(idx++)));
                if (rs.wasNull())
                    lastPriceUsed.setReasonCode(null);
                // CREATIONINVOICEHEADER_ID is not checked with wasNull, so a NULL there becomes 0.
                lastPriceUsed.setCreationInvoiceHeaderId(rs.getLong(idx));
                // Every object returned by this method carries db flag 'X'.
                lastPriceUsed.setDbFlag('X');
                lastPriceUsed.setCustomerLinkId(customerId);
                lastPriceUsed.setInvoiceHeader(null);
                al.add(lastPriceUsed);
            }
        } catch (SQLException e) {
            // SQL errors are passed to ExceptionHandlerServer. finally closes the result set and
            // statement, but not the connection taken from Transaction.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, LastPrepChargePriceUsed lastPrepChargePriceUsed) throws SQLException {
        // Always throws, using vendor code 1403, the same code that createOrStore raises when an
        // update matches no row.
        throw new SQLException("LASTPREPCHARGEPRICEUSED.loadInfo not implemented!", "", 1403);
    }

    // the ID is the first parameter on insert and the last one on update
    public long createOrStore(PreparedStatement stmt, LastPrepChargePriceUsed lastPrepChargePriceUsed, long sysUserID, boolean createOperation)
            throws SQLException {
        // Returns the new ID on insert and 0 on update. Insert binds the ID first and then eight
        // values. Update binds the same eight values, then the ID ninth for the where clause.
        // Example on update: customer link is 1, reason code 2, price 3, price list type 4,
        // invoice header 5, creation invoice header 6, user 7, timestamp 8, ID 9.
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // The ID is obtained before binding and set on the object so the caller can read
                // it afterwards. Any failure is rethrown as SQLException carrying a
                // resource-bundle message.
                id = getTableNextID("LASTPREPCHARGEPRICEUSED");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            lastPrepChargePriceUsed.setID(id);
            stmt.setLong(index++, lastPrepChargePriceUsed.getID());
        }
        stmt.setLong(index++, lastPrepChargePriceUsed.getCustomerLinkId());
        // A null reason code is written as SQL NULL, which getLinesToInvoice turns back into null
        // by way of wasNull.
        if (lastPrepChargePriceUsed.getReasonCode() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, lastPrepChargePriceUsed.getReasonCode().getID());
        stmt.setDouble(index++, lastPrepChargePriceUsed.getPrice());
        stmt.setInt(index++, lastPrepChargePriceUsed.getPriceListType());
        // A missing invoice header is stored as NULL, so the row still counts as pending for
        // getLinesToInvoice.
        if (lastPrepChargePriceUsed.getInvoiceHeader() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, lastPrepChargePriceUsed.getInvoiceHeader().getID());
        stmt.setLong(index++, lastPrepChargePriceUsed.getCreationInvoiceHeaderId());
        stmt.setLong(index++, sysUserID);
        // The timestamp comes from the server's local clock when the statement is bound.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation)
            stmt.setLong(index, lastPrepChargePriceUsed.getID());
        int rows = stmt.executeUpdate();
        // An update that matches no row raises SQLException with vendor code 1403. Inserts skip
        // this row-count check.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", 1403);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, LastPrepChargePriceUsed lastPrepChargePriceUsed, long sysUserID)
            throws SQLException {
        return createOrStore(stmt, lastPrepChargePriceUsed, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, LastPrepChargePriceUsed lastPrepChargePriceUsed, long sysUserID)
            throws SQLException {
        createOrStore(stmt, lastPrepChargePriceUsed, sysUserID, false);
    }


    /* ******************************************** private part ************************************************** */

    private static String getSQLSelectOneRecord() {
        return " select LASTPREPCHARGEPRICEUSED_ID, CUSTOMER_LINK_ID, REASONCODE_ID, PRICE, PRICELISTTYPE, "
                + "INVOICEHEADER_ID, CREATIONINVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from LASTPREPCHARGEPRICEUSED "
                + " where LASTPREPCHARGEPRICEUSED_ID = ? ";
    }

    /**
     * The nine columns listed must follow the insert bind order in createOrStore, with a matching
     * count passed to getParams.
     */
    private static String getSQLInsert() {
        return " insert into LASTPREPCHARGEPRICEUSED " +
                " (LASTPREPCHARGEPRICEUSED_ID, CUSTOMER_LINK_ID, REASONCODE_ID, PRICE, PRICELISTTYPE, "
                + "INVOICEHEADER_ID, CREATIONINVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(9) + " )";
    }

    /**
     * This statement also sets CREATIONINVOICEHEADER_ID, so store overwrites it from the object,
     * and the ID comes last.
     */
    private static String getSQLUpdate() {
        return " update LASTPREPCHARGEPRICEUSED " +
                " set CUSTOMER_LINK_ID = ?, REASONCODE_ID = ?, PRICE = ?, PRICELISTTYPE = ?, "
                + "INVOICEHEADER_ID = ?, CREATIONINVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where LASTPREPCHARGEPRICEUSED_ID = ?";
    }

}  // end class
