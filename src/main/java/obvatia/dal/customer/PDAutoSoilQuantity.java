/*
 * Stores and recalculates per-day auto-soil quantities of a product list per customer (plpc) in
 * the AUTOSOILQUANTITY table, using the connection from Transaction.getConnection(). Plain
 * persistence replaces all rows of a plpc by delete-then-insert, and loads them by plpc or by row
 * ID. The recalculation paths set each quantity to the plpc's auto-soil percentage of a sum of
 * F_GET_RQA_PLPD over the distribution point lines of its active standard delivery lines, computed
 * in SQL by one shared fragment used in the update, the insert and the select. The entry point by
 * distribution point line resolves the plpc through the standard delivery line delegate first, and
 * clears its AUTOSOIL column when it has no rows. Caught exceptions go to ExceptionHandlerServer,
 * after which a method falls back to null, zero, false or whatever it had built.
 */
package obvatia.dal.customer;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.DTOAutosoilPercentagePplc;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCollectionsUtils;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class PDAutoSoilQuantity extends PersistenceDelegate<AutoSoilQuantity> {

    /**
     * Collaborators: the plpc delegate resets the AUTOSOIL column and reads circulating inventory,
     * the standard delivery line delegate maps a distribution point line to its plpc, and the size
     * and business unit delegates feed the recalculation process query.
     */
    private PDProductListPerCustomer pdProductListPerCustomer;
    private PDStandardDeliveryLine pdStandardDeliveryLine;
    private PDSizeDefinition pdSizeDefinition;
    private PDBusinessUnit pdBusinessUnit;

    /**
     * REMOVE and LOAD both select by plpc ID, so they act on every day row of that plpc at once;
     * CREATE lists its six columns in the exact order the insert methods bind them.
     */
    public PDAutoSoilQuantity() {
        REMOVE = "delete from autosoilquantity where productlistpercustomer_id = ?";
        CREATE = "insert into autosoilquantity (autosoilquantity_id, productlistpercustomer_id, day_id, quantity, systemuser_id, timestamp) "
                + "values (?, ?, ?, ?, ?, ?)";
        LOAD = "select autosoilquantity_id, productlistpercustomer_id, day_id, quantity, systemuser_id, timestamp "
                + "from autosoilquantity where productlistpercustomer_id = ? ";
    }

    /**
     * Builds one object per row of the plpc, with the plpc and day held as objects carrying only
     * their IDs; no rows give an empty list, while a handled exception leads to null.
     */
    public List<AutoSoilQuantity> loadAutoSoilQuantities(long plpcID) throws ServerArchipelException {
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try {
            stmtLoadAll = Transaction.getConnection().prepareStatement(LOAD);
            stmtLoadAll.setLong(1, plpcID);
            rs = stmtLoadAll.executeQuery();
            List<AutoSoilQuantity> autoSoilQuantities = new ArrayList<AutoSoilQuantity>();
            AutoSoilQuantity autoSoilQty = null;
            int idx = 0;
            while (rs.next()) {
                // Reset for every row, because the column index runs from 1 to 6 across the LOAD
                // select list.
                idx = 1;
                autoSoilQty = new AutoSoilQuantity(rs.getLong(idx++));
                autoSoilQty.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(idx++)));
                autoSoilQty.setDay(new Day(rs.getLong(idx++)));
                autoSoilQty.setQuantity(rs.getInt(idx++));
                autoSoilQty.setSystemUserID(rs.getLong(idx++));
                autoSoilQty.setTimestamp(rs.getTimestamp(idx++));
                autoSoilQuantities.add(autoSoilQty);
            }
            return autoSoilQuantities;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
        return null;
    }

    /**
     * Replaces the stored set in two steps: all existing rows of the plpc are deleted, then each
     * list element is inserted under the given plpc ID, whatever plpc the element itself refers
     * to.
     */
    public void storeAutoSoilQuantities(long plpcID, List<AutoSoilQuantity> autoSoilQuantities) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        long id = 0;
        // Taken once before the loop, so every row inserted in this call shares the same
        // timestamp.
        Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());
        try {
            // The delete runs before the empty check, so a null or empty list leaves the plpc with
            // no rows at all.
            removeAutoSoilQuantities(plpcID);
            if (ABSCollectionsUtils.isEmpty(autoSoilQuantities)) {
                return;
            }
            stmt = con.prepareStatement(CREATE);
            for (AutoSoilQuantity asq : autoSoilQuantities) {
                int index = 1;
                // A new ID is fetched per row and written back into the list element, so the
                // caller's objects carry their database IDs after the call.
                id = getID();
                asq.setID(id);
                stmt.setLong(index++, asq.getID());
                stmt.setLong(index++, plpcID);
                stmt.setLong(index++, asq.getDay().getID());
                stmt.setInt(index++, asq.getQuantity());
                stmt.setLong(index++, getSysUserID());
                stmt.setTimestamp(index++, timestamp);
                stmt.execute();
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Deletes every day row of the plpc in one statement; no rows to delete is not an error.
     */
    public void removeAutoSoilQuantities(long plpcID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, plpcID);
            stmt.execute();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long create(PreparedStatement stmt, AutoSoilQuantity po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Binds one statement for both inserts and updates: on create the new ID goes first, matching
     * the six CREATE parameters; on store the ID is skipped at the start and bound last, as the
     * parameter after the timestamp.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws SQLException {
        long id = 0;
        int index = 1;
        AutoSoilQuantity autoSoilQuantity = (AutoSoilQuantity) po;
        if (createOperation) {
            // The ID is set on the object before binding, so it stays on the object even if
            // executeUpdate then fails.
            id = getID();
            autoSoilQuantity.setID(id);
            stmt.setLong(index++, autoSoilQuantity.getID());
        }
        stmt.setLong(index++, autoSoilQuantity.getProductListPerCustomer().getID());
        stmt.setLong(index++, autoSoilQuantity.getDay().getID());
        stmt.setInt(index++, autoSoilQuantity.getQuantity());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) {
            stmt.setLong(index, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row is raised as an SQLException with vendor code 1403, while
        // a create returns the new ID and a store returns 0.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return id;
    }

    @Override
    public void load(AutoSoilQuantity autoSoilQuantity) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            // LOAD filters on productlistpercustomer_id; the row is matched here by its own ID.
            stmt = conn.prepareStatement("select autosoilquantity_id, productlistpercustomer_id, day_id, quantity, systemuser_id, timestamp "
                    + "from autosoilquantity where autosoilquantity_id = ? ");
            stmt.setLong(1, autoSoilQuantity.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 because column 1 is the row's own ID, which the
                // object already holds.
                int index = 2;
                autoSoilQuantity.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(index++)));
                autoSoilQuantity.setDay(new Day(rs.getLong(index++)));
                autoSoilQuantity.setQuantity(rs.getInt(index++));
                autoSoilQuantity.setSystemUserID(rs.getLong(index++));
                autoSoilQuantity.setTimestamp(rs.getTimestamp(index++));
            } else {
                // A missing row becomes an SQLException with vendor code 1403, which the catch
                // below passes to the exception handler.
                throw new SQLException("", "", 1403);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getCollection(SelectionCriteria conditions) throws ServerArchipelException {
        return null;
    }

    @Override
    @Deprecated
    public void store(PreparedStatement stmt, AutoSoilQuantity po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Returns the quantity of the first row matching both the day and the plpc, or 0 when there is
     * none or the query fails.
     */
    public int getQtyForPlpcAndDay(long plpcID, long dayID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int qty = 0;
        try {
            String sqlStatement = "select asq.quantity\n"
                    + "  from autosoilquantity asq\n"
                    + " where asq.day_id = ?\n"
                    + "   and asq.productlistpercustomer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dayID);
            stmt.setLong(2, plpcID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                qty = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return qty;
    }

    /**
     * Removes the rows of one day for all plpcs of a customer, by limiting the plpc IDs to those
     * in the subquery on productlistpercustomer.
     */
    public void removeASQOnDeleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "delete from autosoilquantity asq\n"
                    + " where asq.day_id = ?\n"
                    + "   and asq.productlistpercustomer_id in\n"
                    + "       (select plpc.productlistpercustomer_id\n"
                    + "          from productlistpercustomer plpc, product pro\n"
                    + "         where plpc.product_id = pro.product_id\n"
                    + "           and plpc.customer_id = ? )\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dayID);
            stmt.setLong(2, customerID);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    @Deprecated
    public void loadInfo(PreparedStatement stmt, AutoSoilQuantity obj) throws Exception {}

    /**
     * Recalculates the autosoil quantities of the plpc related to the given product list per distribution point,
     * using the current date.
     *
     * @param productListPerDistributionPointID the ID of the product list per distribution point
     * @throws ServerArchipelException
     * @return always <code>null</code>, as the DTO is not loaded
     */
    public DTOAutosoilPercentagePplc updateAutosoil(long productListPerDistributionPointID) throws ServerArchipelException {
        return updateAutosoilByProductListPerDistributionPointID(productListPerDistributionPointID, Date.valueOf(LocalDate.now()), false);
    }
    
    /**
     * Recalculates the autosoil quantities of the plpc related to the given product list per distribution point.
     *<ul>
     * <li>If the plpc has no {@link AutoSoilQuantity} records, its AUTOSOIL column is reset to zero.</li>
     * <li>Otherwise the quantities are recalculated for the given date.</li>
     *</ul>
     * @param productListPerDistributionPointID productListPerDistributionPointID
     * @param adjustmentDate the selected date from banner.
     * @param loadUpdatedAutosoilPercentagePplc a <code>boolean</code> value which should be TRUE if the DTO should be returned
     * or FALSE if just to execute update by default 
     * @throws ServerArchipelException 
     * @return {@linkplain DTOAutosoilPercentagePplc}
     */
    public DTOAutosoilPercentagePplc updateAutosoilByProductListPerDistributionPointID(long productListPerDistributionPointID,
            Date adjustmentDate, boolean loadUpdatedAutosoilPercentagePplc) throws ServerArchipelException {
        // IDs of zero or below are rejected before any query runs.
        if (productListPerDistributionPointID <= 0) {
            return null;
        }
        ProductListPerCustomer plpcForAutosoilUpdate = pdStandardDeliveryLine.getPLPCForAutosoilUpdate(productListPerDistributionPointID);
        if (plpcForAutosoilUpdate == null) {
            return null;
        }
        // Without AUTOSOILQUANTITY rows there is nothing to recalculate, so the plpc's own
        // AUTOSOIL column is written as "0" and no DTO is built even if one was requested.
        if (!hasRecords(plpcForAutosoilUpdate.getID())) {
            pdProductListPerCustomer.updateColumn("PRODUCTLISTPERCUSTOMER", "AUTOSOIL", plpcForAutosoilUpdate.getID(), "0");
            return null;
        }
        return updateAutosoil(plpcForAutosoilUpdate, adjustmentDate, loadUpdatedAutosoilPercentagePplc);
    }

    /**
     * Unlike the entry point by distribution point line, this path does no hasRecords check; when
     * the plpc has no rows the update simply matches nothing.
     */
    public void updateAutosoil(ProductListPerCustomer plpcForAutosoilUpdate) throws ServerArchipelException {
        updateAutosoil(plpcForAutosoilUpdate, Date.valueOf(LocalDate.now()), false);
    }

    /**
     * @return Sum of F_GET_RQA_PLPD over the distribution point lines of the active standard delivery lines of a plpc.
     */
    private static String getRQAPLPDSumFromActiveSDLQueryString() {
        // Distinct ids so that each distribution point line is counted only once.
        return
               "select sum(F_GET_RQA_PLPD(DISTINCT_PLPD.PRODUCTLISTPERDISTRIB" +
                "POINT_ID, ?, 0))\r\n" +
               "  from (select distinct SDL.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
               "          from STANDARDDELIVERYLINE SDL\r\n" +
               "         where ? <= SDL.DATEINACTIVE\r\n" +
               "           and SDL.PRODUCTLISTPERCUSTOMER_ID = ?) DISTINCT_PLPD";
    }
    
    /**
     * Recalculates every row of the plpc in one UPDATE, so all days get the same quantity:
     * ROUND(percentage / 100 * NVL(sum, 0), 0). For example a percentage of 10 and a sum of 245
     * give ROUND(24.5, 0) = 25, and with no active standard delivery line the sum is null, NVL
     * turns it into 0 and the quantity becomes 0.
     */
    private DTOAutosoilPercentagePplc updateAutosoil(ProductListPerCustomer plpcForAutosoilUpdate,
            Date adjustmentDate, boolean loadUpdatedAutosoilPercentagePplc) throws ServerArchipelException {
        if (plpcForAutosoilUpdate == null) {
            return null;
        }
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        DTOAutosoilPercentagePplc dtoAutosoilPercentagePplc = null;
        try {
            String sqlStatement = "update AUTOSOILQUANTITY \r\n" +
                                  "   set QUANTITY = ROUND(? / 100 * NVL((" + getRQAPLPDSumFromActiveSDLQueryString() + "), 0), 0),\r\n" +
                                  "   SYSTEMUSER_ID = ?,\n" +
                                  "   TIMESTAMP = ?\n" +
                                  " where PRODUCTLISTPERCUSTOMER_ID = ?";
           // The DTO is filled before the update runs, so its old daily quantity holds the stored
           // value from before the recalculation.
           if(loadUpdatedAutosoilPercentagePplc){
               dtoAutosoilPercentagePplc = new DTOAutosoilPercentagePplc();
               loadAutosoilPercentagePplc(dtoAutosoilPercentagePplc, plpcForAutosoilUpdate.getID(), adjustmentDate);
           }
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            // The binding order follows the placeholders: percentage, then the date passed to
            // F_GET_RQA_PLPD, the date compared with DATEINACTIVE and the plpc ID inside the sum
            // fragment, then user and timestamp in the SET clause.
            stmt.setDouble(index++, plpcForAutosoilUpdate.getAutoSoilPercentage());
            stmt.setDate(index++, adjustmentDate);
            stmt.setDate(index++, adjustmentDate);
            stmt.setLong(index++, plpcForAutosoilUpdate.getID());
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            // Account that there can be multiple records in AUTOSOILQUANTITY for a PLPC.
            stmt.setLong(index, plpcForAutosoilUpdate.getID());
            stmt.executeUpdate();
            if(loadUpdatedAutosoilPercentagePplc){
                // Read after executeUpdate so the DTO shows the newly stored quantity next to the
                // old one loaded above.
                dtoAutosoilPercentagePplc.setNewDailyQuantity(getPlpcDailyQuantity(plpcForAutosoilUpdate.getID()));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return dtoAutosoilPercentagePplc;
    }

    /**
     * Inserts one row for each selected day number, with the quantity computed in the database
     * from the plpc's stored AUTOSOILPERCENTAGE and today's active standard delivery lines. Rows
     * already present for the plpc are left in place, and an empty list inserts nothing.
     */
    public void recreateAutoSoilQuantities(long plpcID, List<Byte> daySelectedList) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                "insert into AUTOSOILQUANTITY (AUTOSOILQUANTITY_ID, PRODUCTLISTPERCUSTOMER_ID, DAY_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) " +
                        "values (?, ?, ?, ROUND((select PLPC.AUTOSOILPERCENTAGE from PRODUCTLISTPERCUSTOMER PLPC where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?) / 100 * " +
                        "NVL(("+getRQAPLPDSumFromActiveSDLQueryString()+"), 0), 0), ?, ?)";
            // One date for the whole loop, so every day row uses the same reference date in its
            // sum.
            Date currentDate = Date.valueOf(LocalDate.now());
            stmt = con.prepareStatement(sqlStatement);
            for(Byte dayNumber : daySelectedList) {
                int index = 1;
                long id = getID();
                stmt.setLong(index++, id);
                stmt.setLong(index++, plpcID);
                // The day number is stored directly as DAY_ID.
                stmt.setLong(index++, dayNumber.byteValue());
                // The plpc ID is bound three times: as the column value, in the percentage
                // subquery and in the standard delivery line filter of the sum fragment.
                stmt.setLong(index++, plpcID);
                stmt.setDate(index++, currentDate);
                stmt.setDate(index++, currentDate);
                stmt.setLong(index++, plpcID);
                stmt.setLong(index++, getSysUserID());
                stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Gets the next AUTOSOILQUANTITY ID from getTableNextID; any failure is rethrown as an
     * SQLException with a localized message, so callers that catch only SQLException still handle
     * it.
     */
    private long getID() throws SQLException {
        try {
            return getTableNextID(Transaction.getConnection(), "AUTOSOILQUANTITY");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
        }
    }

    /**
     * Fills the DTO's descriptive fields from one joined query over customer, product, size
     * definition and finishing method. If no row matches, those fields stay unset, but the
     * circulating inventory and old daily quantity below are still loaded.
     */
    private void loadAutosoilPercentagePplc(DTOAutosoilPercentagePplc dtoAutosoilPercentagePplc, long plpcID, Date adjustmentDate) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select C.CUSTOMERNUMBER, C.NAME, P.CODE, SD.CODE, FM.CODE, PLPC.AUTOSOILPERCENTAGE "
                    + " from PRODUCTLISTPERCUSTOMER PLPC "
                    + " join CUSTOMER C on C.CUSTOMER_ID = PLPC.CUSTOMER_ID "
                    + " join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID "
                    + " join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
                    + " join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID"
                    + " where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, plpcID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                idx = 1;
                dtoAutosoilPercentagePplc.setCustomerNumber(rs.getLong(idx++));
                dtoAutosoilPercentagePplc.setCustomerName(rs.getString(idx++));
                dtoAutosoilPercentagePplc.setProductCode(rs.getString(idx++));
                dtoAutosoilPercentagePplc.setSizeDefinition(rs.getString(idx++));
                dtoAutosoilPercentagePplc.setFinishingMethod(rs.getString(idx++));
                dtoAutosoilPercentagePplc.setAutoSoilPercentage(rs.getDouble(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Runs after the finally block, so it happens even when the header query failed and was
        // handled.
        dtoAutosoilPercentagePplc.setNewCircInvValue(pdProductListPerCustomer.getInventoryInCirc(plpcID, adjustmentDate));
        dtoAutosoilPercentagePplc.setOldDailyQuantity(getPlpcDailyQuantity(plpcID));
    }
   
    /**
     * Reads a QUANTITY value of the plpc's rows through HelperService, with 0 passed as the
     * fallback for conversion. Because the recalculating update gives all rows of a plpc the same
     * quantity, one value stands for the plpc.
     */
    private int getPlpcDailyQuantity(long plpcID) throws ServerArchipelException {
        return ABSNumberUtils.toInt(HelperService.getObjectByCode("AUTOSOILQUANTITY", "QUANTITY", 1, new String[] { "PRODUCTLISTPERCUSTOMER_ID" },
                new Long[] { plpcID }), 0);
    }

    /**
     * Maps each distribution point line to its latest rental quantity adjustment date in the
     * window from tomorrow up to two working days ahead, limited to customers whose default
     * business unit belongs to the process's plant.
     */
    public Map<Long, Date> getAutoSoilRecalculationProcessIterator(PlantProcess plantProcess) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        LocalDate today = LocalDate.now();
        HashMap<Long, Date> result = new HashMap<Long, Date>();
        try {
            List<Long> buList = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID()).stream().map(bu -> bu.getID())
                    .collect(Collectors.toList());
            if (buList.isEmpty()) {
                return result;// avoiding sql exception in case of misconfiguration
            }
            String sqlStatement = "  select RQA.PRODUCTLISTPERDISTRIBPOINT_ID, max(RQA.ADJUSTMENTDATE) "
                    + "   from RENTALQTYADJUSTMENT RQA "
                    + "   join PRODUCTLISTPERDISTRIBPOINT PLPDP on PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = RQA.PRODUCTLISTPERDISTRIBPOINT_ID "
                    + "   join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID "
                    + "   join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
                    + "   join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCT_ID = PLPDP.PRODUCT_ID "
                    + "    and (PLPC.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID or PLPC.SIZEDEFINITION_ID = ?) "
                    + "    and PLPC.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID and D.CUSTOMER_ID = PLPC.CUSTOMER_ID "
                    + "   join CUSTOMER C on C.CUSTOMER_ID = PLPC.CUSTOMER_ID "
                    + "  where RQA.ADJUSTMENTDATE between ? and ? " + "    and "
                    + getEquivalentINStatement("C.DEFAULTBUSINESSUNIT_ID", buList, false) + " group by RQA.PRODUCTLISTPERDISTRIBPOINT_ID";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, pdSizeDefinition.getSizeStarID());
            // The window starts tomorrow, so adjustments dated today are not included.
            stmt.setDate(idx++, Date.valueOf(today.plusDays(1)));
            stmt.setDate(idx, Date.valueOf(ABSDateUtils.getDatePlusWorkingDays(today, 2)));
            rs = stmt.executeQuery();

            while (rs.next()) {
                result.put(rs.getLong(1), rs.getDate(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    
    /**
     * Only checks for at least one row by reading the first row of the result.
     */
    public boolean hasRecords(long plpcID) throws ServerArchipelException {
        boolean hasRecords = false;
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select 1\r\n" +
                                  "  from AUTOSOILQUANTITY\r\n" +
                                  " where PRODUCTLISTPERCUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            rs = stmt.executeQuery();
            hasRecords = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return hasRecords;
    }
    
    /**
     * Calculates the autosoil quantity of the given plpc for the given autosoil percentage, based on the
     * standard delivery lines active at the current date.
     */
    public int getAutoSoilQuantity(long plpcID, double autoSoilPercentage) throws ServerArchipelException {

        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int autoSoilQuantity = 0;
        try {
            String sqlStatement = "select ROUND(? / 100 * (" + getRQAPLPDSumFromActiveSDLQueryString()+ "), 0) from DUAL";
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDouble(index++, autoSoilPercentage);
            stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            stmt.setLong(index, plpcID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                autoSoilQuantity = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return autoSoilQuantity;
    }
    
    /**
     * Checks whether the plpc has more than one {@linkplain AutoSoilQuantity} record and all of its records have
     * a quantity of zero.
     */
    public boolean hasMultipleRecordsInAutoSoilQuantityAndAllValuesAreZero(long plpcID) throws ServerArchipelException {
        boolean hasRecords = false;
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select count(1)"
                    + "\r\n  from AUTOSOILQUANTITY A\r\n"
                    + " where PRODUCTLISTPERCUSTOMER_ID = ?\r\n"
                    + "   and QUANTITY = 0\r\n"
                    + "   and not exists"
                    + "\r\n (select 1"
                    + "\r\n          from AUTOSOILQUANTITY"
                    + "\r\n         where PRODUCTLISTPERCUSTOMER_ID = A.PRODUCTLISTPERCUSTOMER_ID"
                    + "\r\n           and QUANTITY > 0)";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                hasRecords = rs.getInt(1) > 1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return hasRecords;
    }
}
