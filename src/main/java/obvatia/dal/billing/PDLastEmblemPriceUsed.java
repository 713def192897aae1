/*
 * Stores and reads emblem price-usage rows in LASTEMBLEMPRICEUSED over JDBC, as a Spring
 * repository built on PDAbstractLastPriceUsed. The constructor supplies the SQL that the base
 * class runs for create, store, remove, load and locking. create and store both delegate to
 * createOrStore, whose bind order follows getSQLInsert and getSQLUpdate. getLinesToInvoice gathers
 * a customer's rows that have no invoice header yet, each keyed to an emblem template line.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AbstractLastPriceUsed;
import obvatia.bl.billing.LastEmblemPriceUsed;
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
public class PDLastEmblemPriceUsed extends PDAbstractLastPriceUsed<LastEmblemPriceUsed> {

    /**
     * These statements and createOrStore must stay in the same column order, because parameters
     * are bound by position.
     */
    public PDLastEmblemPriceUsed() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from LASTEMBLEMPRICEUSED where LASTEMBLEMPRICEUSED_ID = ? ";
        LOAD = getSQLSelectOneRecord();
        // for update keeps the row locked until the enclosing transaction commits or rolls back.
        LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from LASTEMBLEMPRICEUSED where LASTEMBLEMPRICEUSED_ID = ? for update ";
    }


    /**
     * Returns the customer's rows with a null INVOICEHEADER_ID as LastEmblemPriceUsed objects, or
     * an empty list when there are none. Customer link and invoice header are not selected, so
     * they are set from the argument and to null.
     */
    public List<AbstractLastPriceUsed> getLinesToInvoice(long customerId) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<AbstractLastPriceUsed> al = new ArrayList<>();
        try {
            sqlStatement =
                    " select LASTEMBLEMPRICEUSED_ID, PRICE, PRICELISTTYPE, EMBLEMTEMPLATELINE_ID, CREATIONINVOICEHEADER_ID \n\r" +
                            " from LASTEMBLEMPRICEUSED \n\r" +
                            " where CUSTOMER_LINK_ID = ? and INVOICEHEADER_ID is null ";
            stmt = conn.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx, customerId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // idx goes back to 1 for every row because columns are read by position, in the
                // order of the select list.
                idx = 1;
                LastEmblemPriceUsed lastPriceUsed = new LastEmblemPriceUsed();
                lastPriceUsed.setID(rs.getLong(idx++));
                lastPriceUsed.setPrice(rs.getDouble(idx++));
                lastPriceUsed.setPriceListType(rs.getInt(idx++));
                // A NULL EMBLEMTEMPLATELINE_ID or CREATIONINVOICEHEADER_ID comes back as 0,
                // because JDBC getLong maps NULL to 0.
                lastPriceUsed.setEmblemTemplateLineId(rs.getLong(idx++));
                lastPriceUsed.setCreationInvoiceHeaderId(rs.getLong(idx));
                // Every object returned by this method carries db flag 'X'.
                lastPriceUsed.setDbFlag('X');
                lastPriceUsed.setInvoiceHeader(null);
                lastPriceUsed.setCustomerLinkId(customerId);
                al.add(lastPriceUsed);
            }
        } catch (SQLException e) {
            // SQL errors are passed to ExceptionHandlerServer. The result set and statement are
            // closed in finally, but the connection from Transaction stays open.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, LastEmblemPriceUsed lastEmblemPriceUsed) throws SQLException {
        // Always throws, with the same vendor code 1403 that createOrStore raises for an update
        // that matches no row.
        throw new SQLException("LASTEMBLEMPRICEUSED.loadInfo not implemented!", "", 1403);
    }

    // the ID is the first parameter on insert and the last one on update
    public long createOrStore(PreparedStatement stmt, LastEmblemPriceUsed lastEmblemPriceUsed, long sysUserID, boolean createOperation)
            throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                // The new ID is taken from getTableNextID and stored back on the object before
                // binding. A failure becomes an SQLException with a resource-bundle message.
                id = getTableNextID("LASTEMBLEMPRICEUSED");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            lastEmblemPriceUsed.setID(id);
            stmt.setLong(index++, lastEmblemPriceUsed.getID());
        }
        stmt.setLong(index++, lastEmblemPriceUsed.getCustomerLinkId());
        stmt.setLong(index++, lastEmblemPriceUsed.getEmblemTemplateLineId());
        stmt.setDouble(index++, lastEmblemPriceUsed.getPrice());
        stmt.setInt(index++, lastEmblemPriceUsed.getPriceListType());
        // A missing invoice header is written as SQL NULL, which keeps the row visible to
        // getLinesToInvoice.
        if (lastEmblemPriceUsed.getInvoiceHeader() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, lastEmblemPriceUsed.getInvoiceHeader().getID());
        stmt.setLong(index++, lastEmblemPriceUsed.getCreationInvoiceHeaderId());
        stmt.setLong(index++, sysUserID);
        // The timestamp is the server's local time at the moment of binding.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation)
            stmt.setLong(index, lastEmblemPriceUsed.getID());
        int rows = stmt.executeUpdate();
        // An update that matches no row raises SQLException with vendor code 1403. Inserts do not
        // check the row count.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", 1403);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, LastEmblemPriceUsed lastEmblemPriceUsed, long sysUserID)
            throws SQLException {
        return createOrStore(stmt, lastEmblemPriceUsed, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, LastEmblemPriceUsed lastEmblemPriceUsed, long sysUserID)
            throws SQLException {
        createOrStore(stmt, lastEmblemPriceUsed, sysUserID, false);
    }

    /* ******************************************** private part ************************************************** */

    private static String getSQLSelectOneRecord() {
        return " select LASTEMBLEMPRICEUSED_ID, CUSTOMER_LINK_ID, EMBLEMTEMPLATELINE_ID, PRICE, PRICELISTTYPE, "
                + "INVOICEHEADER_ID, CREATIONINVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from LASTEMBLEMPRICEUSED "
                + " where LASTEMBLEMPRICEUSED_ID = ? ";
    }

    /**
     * The column order here must match the insert bind order in createOrStore, with nine
     * placeholders from getParams.
     */
    private static String getSQLInsert() {
        return " insert into LASTEMBLEMPRICEUSED " +
                " (LASTEMBLEMPRICEUSED_ID, CUSTOMER_LINK_ID, EMBLEMTEMPLATELINE_ID, PRICE, PRICELISTTYPE, "
                + "INVOICEHEADER_ID, CREATIONINVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(9) + " )";
    }

    /**
     * Unlike the select, this statement sets CREATIONINVOICEHEADER_ID, so a store overwrites it
     * with whatever the object holds.
     */
    private static String getSQLUpdate() {
        return " update LASTEMBLEMPRICEUSED " +
                " set CUSTOMER_LINK_ID = ?, EMBLEMTEMPLATELINE_ID = ?, PRICE = ?, PRICELISTTYPE = ?, "
                + "INVOICEHEADER_ID = ?, CREATIONINVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where LASTEMBLEMPRICEUSED_ID = ?";
    }

}  // end class
