/*
 * Reads and writes CUSTOMERPRODUCTTOGDEF rows, which give a percentage for a turnover group per
 * customer, product and type. It also uses those rows to split an invoice line amount across
 * turnover groups. The constructor places the insert, update, delete and single-row select SQL in
 * inherited fields. create, store and loadInfo then bind parameters to statements whose
 * placeholder order must match those strings. getCollection joins turnover group, description and
 * tax group data for listings, and filters by criteria whose property names getDBColumnByProperty
 * turns into columns.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProductTogDef;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerProductTogDef extends PersistenceDelegate<CustomerProductTogDef> {

    public PDCustomerProductTogDef() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * Runs the joined select, adds the criteria after the fixed join condition with AND, and
     * builds one object per row. The customer is built from its ID in column 1 only.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try {
            String sqlStatement = getSQLSelectAll(); //SQL statement
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Variables are bound only when a where fragment was produced, because without one the
            // statement has no criteria placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            CustomerProductTogDef customerproducttogdef = null;
            while (rs.next()) {
                long ID = rs.getLong(1);
                // Columns follow getSQLSelectAll: 1 customer, 2 type, 3 turnover group, 4 product,
                // 5 percentage, 6 user, 7 timestamp, 8 turnover group code, 9 description, 10 tax
                // group ID, 11 tax group code. The index starts at 2 because column 1 was already
                // read.
                int index = 1;
                index++;

                customerproducttogdef = new CustomerProductTogDef();
                customerproducttogdef.setCustomer(new Customer(ID));
                customerproducttogdef.setType(rs.getInt(index++));
                long id1 = rs.getLong(index++);
                // wasNull is checked right after getLong because a NULL column reads as 0. In that
                // case the turnover group or product is left null.
                if (rs.wasNull()) {
                    customerproducttogdef.setTurnoverGroup(null);
                } else {
                    customerproducttogdef.setTurnoverGroup(new TurnoverGroup(id1));
                }
                long id2 = rs.getLong(index++);
                if (rs.wasNull()) {
                    customerproducttogdef.setProduct(null);
                } else {
                    customerproducttogdef.setProduct(new Product(id2));
                }
                customerproducttogdef.setPercentage(rs.getDouble(index++));
                customerproducttogdef.setSystemUserID(rs.getLong(index++));
                customerproducttogdef.setTimestamp(rs.getTimestamp(index++));
                // The join condition drops rows whose turnover group is NULL, so the group set
                // above is present here to receive its code and its description in the session's
                // current language.
                customerproducttogdef.getTurnoverGroup().setCode(rs.getString(index++));
                customerproducttogdef.getTurnoverGroup().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++)));
                long id3 = rs.getLong(index++);
                // The tax group comes from a left outer join and may be NULL. When it is, its code
                // column is skipped by advancing the index, so the columns still line up.
                if (!rs.wasNull()) {
                    customerproducttogdef.getTurnoverGroup().setTaxGroup(new TaxGroup(id3));
                    customerproducttogdef.getTurnoverGroup().getTaxGroup().setCode(rs.getString(index++));
                } else {
                    index++;
                }
                al.add(customerproducttogdef);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Binds the object's ID as CUSTOMER_ID and fills type, turnover group, product, percentage,
     * user and timestamp from columns 2 to 7 of the first returned row. When no row exists it
     * throws SQLException with vendor code 1403. When a customer has several rows, only the first
     * returned is used.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CustomerProductTogDef po) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            CustomerProductTogDef customerproducttogdef = po;
            stmt.setLong(1, customerproducttogdef.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }

            index = 2;

            customerproducttogdef.setType(rs.getInt(index++));
            long id3 = rs.getLong(index++);
            if (rs.wasNull()) {
                customerproducttogdef.setTurnoverGroup(null);
            } else {
                customerproducttogdef.setTurnoverGroup(new TurnoverGroup(id3));
            }
            long id4 = rs.getLong(index++);
            if (rs.wasNull()) {
                customerproducttogdef.setProduct(null);
            } else {
                customerproducttogdef.setProduct(new Product(id4));
            }
            customerproducttogdef.setPercentage(rs.getDouble(index++));
            customerproducttogdef.setSystemUserID(rs.getLong(index++));
            customerproducttogdef.setTimestamp(rs.getTimestamp(index++));

        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Binds one statement for either the insert or the update. On create the key columns come
     * first; on store they come last, in the WHERE clause, matching getSQLInsert and getSQLUpdate.
     * The timestamp is the current time and the user is sysUserID, not the object's stored user.
     * Both paths return 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        CustomerProductTogDef customerproducttogdef = (CustomerProductTogDef) po;
        if (createOperation) {
            stmt.setLong(index++, customerproducttogdef.getCustomer().getID());
            stmt.setInt(index++, customerproducttogdef.getType());
            stmt.setLong(index++, customerproducttogdef.getProduct().getID());
        }
        // On create the turnover group may be null and is then bound as SQL NULL. Neither branch
        // advances index, so it is advanced once after both.
        if (customerproducttogdef.getTurnoverGroup() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, customerproducttogdef.getTurnoverGroup().getID());
        }
        index++;
        stmt.setDouble(index++, customerproducttogdef.getPercentage());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, java.sql.Timestamp.valueOf(LocalDateTime.now()));

        // On store, the four key values fill the WHERE placeholders, TURNOVERGROUP_ID included.
        // The turnover group must be non-null here, and only a row whose group already equals the
        // value being written is updated.
        if (!createOperation) {
            stmt.setLong(index++, customerproducttogdef.getCustomer().getID());
            stmt.setInt(index++, customerproducttogdef.getType());
            stmt.setLong(index++, customerproducttogdef.getProduct().getID());
            stmt.setLong(index++, customerproducttogdef.getTurnoverGroup().getID());
        }

        int rows = stmt.executeUpdate();

        // An update that matched no row is reported as SQLException with vendor code 1403. The row
        // count of an insert is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, CustomerProductTogDef po, long sysUserID) throws Exception {

        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerProductTogDef po, long sysUserID) throws Exception {

        createOrStore(stmt, po, sysUserID, false);

    }

    /**
     * The session's current language is used both in the description sub-select and for the
     * DescriptionObject built in getCollection, so the two agree. The trailing where clause lets
     * getCollection add criteria with AND.
     */
    private String getSQLSelectAll() {

        return "select A.CUSTOMER_ID, A.TYPE, A.TURNOVERGROUP_ID, A.PRODUCT_ID, A.PERCENTAGE, A.SYSTEMUSER_ID, "
                + "A.TIMESTAMP, B.CODE, "
                + getCFsDescriptionSubSelect("B.TURNOVERGROUP_ID", "TURNOVERGROUP", String.valueOf(this.getSession().getCurrentLanguage().getID()))
                + ",B.TAXGROUP_ID,C.CODE "
                + " from CUSTOMERPRODUCTTOGDEF A, TURNOVERGROUP B left outer join TAXGROUP C on B.TAXGROUP_ID = C.TAXGROUP_ID "
                + "where A.TURNOVERGROUP_ID = B.TURNOVERGROUP_ID ";
    }

    /**
     * Selects by CUSTOMER_ID alone, while updates identify a row by customer, type, product and
     * turnover group.
     */
    private static String getSQLSelectOneRecord() {
        return "select CUSTOMER_ID, TYPE, TURNOVERGROUP_ID, PRODUCT_ID, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP "
                + "from CUSTOMERPRODUCTTOGDEF where CUSTOMER_ID = ?";
    }

    private static String getSQLInsert() {
        return "insert into CUSTOMERPRODUCTTOGDEF (CUSTOMER_ID, TYPE, PRODUCT_ID, TURNOVERGROUP_ID, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP )"
                + " values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate() {
        return "update CUSTOMERPRODUCTTOGDEF set TURNOVERGROUP_ID = ?, PERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where "
                + "CUSTOMER_ID = ? AND TYPE = ? AND PRODUCT_ID = ? AND TURNOVERGROUP_ID = ? ";
    }

    /**
     * Removes every row of the customer. deleteCustomerProductTog removes a single combination.
     */
    private static String getSQLDelete() {
        return "delete from CUSTOMERPRODUCTTOGDEF where CUSTOMER_ID = ? ";
    }

    /**
     * Maps the property names used in selection criteria to columns of alias A in getSQLSelectAll.
     * Any other name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("customer")) {
            return "A.CUSTOMER_ID";
        }
        if (property.equals("product")) {
            return "A.PRODUCT_ID";
        }
        if (property.equals("type")) {
            return "A.TYPE";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Deletes the one row that matches all four key values. Failures go to
     * ExceptionHandlerServer.handle, and no deleted-row count is returned.
     */
    public void deleteCustomerProductTog(long customerID, long productID, int type, long turnoverGroupID) throws ServerArchipelException {

        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            sqlStatement = "delete from customerproducttogdef where customer_id = ? and product_id = ? and "
                    + "type = ? and turnovergroup_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setInt(3, type);
            stmt.setLong(4, turnoverGroupID);
            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Splits an invoice line amount over the turnover groups set for the customer, the product and
     * the mapped line type. Amounts are keyed by turnoverGroupID||businessUnitID, and the method
     * returns null when no row matches. Without activities, the whole line amount is split under
     * the session's business unit. With activities, each activity's amount is split under its
     * processing business unit.
     */
    public Map<String, Double> getCustomerProductTogForInvoiceLine(long customerID, long productID, int invoiceAmountDecimals, InvoiceLine invLine) throws ServerArchipelException {

        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, Double> result = null;
        try {
            double amount = invLine.getAmount();
            List invoiceLineActivities = invLine.getAllInvoiceLineActivities();
            stmt = conn.prepareStatement("select turnovergroup_id, percentage "
                    + "\tfrom customerproducttogdef "
                    + "\twhere customer_id = ? and product_id = ? and type = ? "
                    + "\torder by turnovergroup_id");
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setInt(3, getType(invLine));
            rs = stmt.executeQuery();
            long tgID = 0;
            double amountPerTg = 0.0;
            double sumAmount = 0.0;
            double percentage = 0.0;
            Iterator it = null;
            InvoiceLineActivity ilA = null;
            long usedBU_ID = this.getSession().getCurrentBusinessUnit().getID();
            // Rows arrive ordered by turnover group, so after the loop tgID, usedBU_ID and
            // amountPerTg hold the highest group ID and the last business unit handled.
            while (rs.next()) {
                if (result == null) {
                    result = new HashMap<>();
                }
                tgID = rs.getLong(1);
                percentage = rs.getDouble(2);
                // Example: an amount of 200 with rows at 60 and 40 percent and no activities gives
                // 120 and 80 under the session business unit, which sum to 200.
                if (invoiceLineActivities == null || invoiceLineActivities.isEmpty()) {
                    amountPerTg = amount * percentage / 100;
                    result.put(String.valueOf(tgID + "||" + usedBU_ID), amountPerTg);
                    sumAmount += amountPerTg;
                } else {
                    it = invoiceLineActivities.iterator();
                    while (it.hasNext()) {
                        ilA = (InvoiceLineActivity) it.next();
                        usedBU_ID = ilA.getProcessingBusinessUnit().getID();
                        amountPerTg = ilA.getAmount() * percentage / 100;
                        result.put(String.valueOf(tgID + "||" + usedBU_ID), amountPerTg);
                        sumAmount += amountPerTg;
                    }

                }
            }
            //normalize to the amount
            if (sumAmount != 0.0 && ABSNumberUtils.compareDoubles(sumAmount, invLine.getAmount()) != 0) {
                // Percentages can leave the total off from the line amount when compareDoubles
                // reports a difference, and the gap is moved into the last key written. Example:
                // 100 at 33.33 and 66.66 percent gives a sum of 99.99, so the last entry becomes
                // 66.66 - (99.99 - 100) = 66.67. sumAmount is 0 when no row was read, which keeps
                // this put away from a null map.
                result.put(String.valueOf(tgID + "||" + usedBU_ID), amountPerTg - (sumAmount - invLine.getAmount()));
            }
            // tgID stays 0 when no row was read, so the line's turnover group changes only when a
            // group was found. It is then set to the last, highest group.
            if (tgID > 0) {
                invLine.setTurnoverGroup(new TurnoverGroup(tgID));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    // maps the invoice line type (and sub type) to the type stored in CUSTOMERPRODUCTTOGDEF
    private int getType(InvoiceLine invLine) {
        // Line types the switch does not list, such as 3, 4 or 6, fall back to type 1 through this
        // initial value.
        int type = 1;
        switch ((int) invLine.getInvoiceLineType().getID()) {
            case 1:
                type = 1;
                break;
            case 2:
                if (invLine.getInvoiceLineSubType() == 15L) {
                    type = 5;
                } else {
                    type = 2;
                }
                break;
            case 5:
                type = 4;
                break;
            case 7:
            case 8:
                type = 3;
                break;
            default:
                break;
        }
        return type;
    }

}
