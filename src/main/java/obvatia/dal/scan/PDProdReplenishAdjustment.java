/*
 * Maps ProdReplenishAdjustment objects to and from rows of the PRODREPLENISHADJUSTMENT table,
 * using the connection returned by Transaction.getConnection. The constructor gives the inherited
 * PersistenceDelegate fields their insert, update, delete, single-row select and row-lock
 * statements. Reads go through getCollection and loadInfo, which walk the same fifteen columns in
 * the same order. Writes go through createOrStore, where create and store differ only in whether
 * the ID is bound first or last. Two further queries sum the quantities of adjustments that match
 * a unique bundle, and delete origin-3 adjustments tied to the bundles in a container.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ProdReplenishAdjustment;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDProdReplenishAdjustment extends PersistenceDelegate<ProdReplenishAdjustment> {

    /**
     * The statement strings are built once per instance, and their column order must match the
     * index sequences used when reading and binding; reordering a column in one place but not the
     * others would shift every later value.
     */
    public PDProdReplenishAdjustment() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList<ProdReplenishAdjustment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ProdReplenishAdjustment> list = new ArrayList<ProdReplenishAdjustment>();

        try {
            // The select-all text ends in "where 0 = 0", so a filter can always be appended with "
            // AND ". When getSQLWhere returns null, no filter is added, nothing is bound, and
            // every row of the table is returned.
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

            // Process result
            while (rs.next()) {
                // The index restarts at 1 for each row and follows the column order of
                // getSQLSelectAll: column 1 is the ID and column 15 is TIMESTAMP.
                int index = 1;

                ProdReplenishAdjustment prodReplenishAdjustment = new ProdReplenishAdjustment(rs.getLong(index++));
                prodReplenishAdjustment.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                prodReplenishAdjustment.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
                prodReplenishAdjustment.setCreationTimestamp(rs.getTimestamp(index++));
                prodReplenishAdjustment.setOrigin(rs.getInt(index++));
                prodReplenishAdjustment.setProductLink(new ProductLink(rs.getLong(index++)));
                prodReplenishAdjustment.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
                // getLong returns 0 for an SQL NULL, so wasNull is the only way to tell a missing
                // finishing method from an ID of 0. A missing finishing method becomes a null
                // reference rather than a FinishingMethod with ID 0. The related customer below is
                // handled the same way.
                long id = rs.getLong(index++);

                if (rs.wasNull()) {
                    prodReplenishAdjustment.setFinishingMethod(null);
                } else {
                    prodReplenishAdjustment.setFinishingMethod(new FinishingMethod(id));
                }
                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    prodReplenishAdjustment.setRelatedCustomer(null);
                } else {
                    prodReplenishAdjustment.setRelatedCustomer(new Customer(id));
                }
                // The flag is stored as text; only an exact "Y" reads as true, so "N", any other
                // value, or NULL all read as false.
                prodReplenishAdjustment.setCustomerOwned("Y".equals(rs.getString(index++)));
                prodReplenishAdjustment.setQuantity(rs.getInt(index++));
                prodReplenishAdjustment.setBundlePrimaryID(rs.getString(index++));
                prodReplenishAdjustment.setCreationUser(new SysUserProfile(rs.getLong(index++)));
                prodReplenishAdjustment.setSystemUserID(rs.getLong(index++));
                // The last column is read without incrementing the index, because no column
                // follows it.
                prodReplenishAdjustment.setTimestamp(rs.getTimestamp(index));

                list.add(prodReplenishAdjustment);
            }
        } catch (SQLException e) {
            // SQL errors are passed to ExceptionHandlerServer.handle, and the result set and
            // statement are closed in every case.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ProdReplenishAdjustment prodReplenishAdjustment) throws SQLException {
        int index = 1;
        ResultSet rs = null;

        try {
            // The ID is bound as parameter 1, which leaves index at 2. The reads below therefore
            // start at column 2, skipping the ID column that the object already holds.
            stmt.setLong(index++, prodReplenishAdjustment.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                prodReplenishAdjustment.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                prodReplenishAdjustment.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
                prodReplenishAdjustment.setCreationTimestamp(rs.getTimestamp(index++));
                prodReplenishAdjustment.setOrigin(rs.getInt(index++));
                prodReplenishAdjustment.setProductLink(new ProductLink(rs.getLong(index++)));
                prodReplenishAdjustment.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
                long id = rs.getLong(index++);

                if (rs.wasNull()) {
                    prodReplenishAdjustment.setFinishingMethod(null);
                } else {
                    prodReplenishAdjustment.setFinishingMethod(new FinishingMethod(id));
                }
                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    prodReplenishAdjustment.setRelatedCustomer(null);
                } else {
                    prodReplenishAdjustment.setRelatedCustomer(new Customer(id));
                }
                prodReplenishAdjustment.setCustomerOwned("Y".equals(rs.getString(index++)));
                prodReplenishAdjustment.setQuantity(rs.getInt(index++));
                prodReplenishAdjustment.setBundlePrimaryID(rs.getString(index++));
                prodReplenishAdjustment.setCreationUser(new SysUserProfile(rs.getLong(index++)));
                prodReplenishAdjustment.setSystemUserID(rs.getLong(index++));
                prodReplenishAdjustment.setTimestamp(rs.getTimestamp(index));
            } else {
                // A missing row is reported as an SQLException with empty message and state and
                // vendor code 1403, the same code store raises when an update touches no rows.
                throw new SQLException("", "", 1403);
            }
        } finally {
            // Only the result set is closed here; the statement is passed in by the caller and
            // stays open.
            DbUtils.close(rs);
        }
    }

    /**
     * Binds the fifteen statement parameters from the object. On create, a new ID is fetched,
     * stored on the object and bound first, so the other fourteen values fill parameters 2 to 15
     * in insert column order. On store, the values fill parameters 1 to 14 and the ID is bound as
     * parameter 15 for the where clause. It returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, ProdReplenishAdjustment prodReplenishAdjustment, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        if (createOperation) {
            try {
                id = this.getTableNextID("PRODREPLENISHADJUSTMENT");
            } catch (Exception ex) {
                // Any failure to obtain the next ID is rethrown as an SQLException, with the
                // message taken from the resource bundle key msgFail_to_get_nextID and the
                // original exception as its cause.
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            prodReplenishAdjustment.setID(id);
            stmt.setLong(index++, prodReplenishAdjustment.getID());
        }
        // Fill the statement
        stmt.setLong(index++, prodReplenishAdjustment.getBusinessUnit().getID());
        stmt.setLong(index++, prodReplenishAdjustment.getDistributionPointLink().getID());
        stmt.setTimestamp(index++, prodReplenishAdjustment.getCreationTimestamp());
        stmt.setInt(index++, prodReplenishAdjustment.getOrigin());
        stmt.setLong(index++, prodReplenishAdjustment.getProductLink().getID());
        stmt.setLong(index++, prodReplenishAdjustment.getSizeDefinitionLink().getID());
        // A null finishing method or customer is written as a NUMERIC NULL. The readers turn that
        // back into null through wasNull, so a round trip keeps the absence.
        if (prodReplenishAdjustment.getFinishingMethod() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, prodReplenishAdjustment.getFinishingMethod().getID());
        }
        if (prodReplenishAdjustment.getRelatedCustomer() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, prodReplenishAdjustment.getRelatedCustomer().getID());
        }
        // Stored as "Y" or "N", the only form the readers treat as true or false.
        stmt.setString(index++, prodReplenishAdjustment.isCustomerOwned() ? "Y" : "N");
        stmt.setInt(index++, prodReplenishAdjustment.getQuantity());
        stmt.setString(index++, prodReplenishAdjustment.getBundlePrimaryID());
        stmt.setLong(index++, prodReplenishAdjustment.getCreationUser().getID());
        // SYSTEMUSER_ID takes the caller's sysUserID argument, not the value held on the object.
        stmt.setLong(index++, sysUserID);
        // TIMESTAMP is reset to the current local time on every create and store.
        // CREATIONTIMESTAMP is copied from the object unchanged.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

        if (!createOperation) {
            // The index here is 15, because on store the fourteen values above took parameters 1
            // to 14.
            stmt.setLong(index, prodReplenishAdjustment.getID());
        }
        int rows = stmt.executeUpdate();

        // Check if the object data was correctly updated
        if (!createOperation && rows == 0) {
            // Only an update is checked for a row count of zero. This happens when no row has the
            // given ID, and it is reported with the same 1403 code that loadInfo uses.
            throw new SQLException("", "", 1403);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, ProdReplenishAdjustment prodReplenishAdjustment, long sysUserID) throws SQLException {
        return createOrStore(stmt, prodReplenishAdjustment, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ProdReplenishAdjustment prodReplenishAdjustment, long sysUserID) throws SQLException {
        createOrStore(stmt, prodReplenishAdjustment, sysUserID, false);
    }

    /**
     * Same fifteen columns, in the same order, that getCollection reads by position.
     */
    private static String getSQLSelectAll() {
        return "select PRODREPLENISHADJUSTMENT_ID,\r\n" + "       BUSINESSUNIT_ID,\r\n" + "       DISTRIBUTIONPOINT_LINK_ID,\r\n" + "       CREATIONTIMESTAMP,\r\n" + "       ORIGIN,\r\n" + "       PRODUCT_LINK_ID,\r\n" + "       SIZEDEFINITION_LINK_ID,\r\n" + "       FINISHINGMETHOD_ID,\r\n" + "       RELATEDCUSTOMER_ID,\r\n" + "       CUSTOMEROWNED,\r\n" + "       QUANTITY,\r\n" + "       BUNDLEPRIMARYID,\r\n" + "       CREATIONUSER_ID,\r\n" + "       SYSTEMUSER_ID,\r\n" + "       TIMESTAMP\r\n" + "  from PRODREPLENISHADJUSTMENT\r\n" + " where 0 = 0";
    }

    /**
     * Same column list as the select-all query, filtered to one ID. loadInfo binds that ID and
     * reads from column 2 onward.
     */
    private static String getSQLSelectOneRecord() {
        return "select PRODREPLENISHADJUSTMENT_ID,\r\n" + "       BUSINESSUNIT_ID,\r\n" + "       DISTRIBUTIONPOINT_LINK_ID,\r\n" + "       CREATIONTIMESTAMP,\r\n" + "       ORIGIN,\r\n" + "       PRODUCT_LINK_ID,\r\n" + "       SIZEDEFINITION_LINK_ID,\r\n" + "       FINISHINGMETHOD_ID,\r\n" + "       RELATEDCUSTOMER_ID,\r\n" + "       CUSTOMEROWNED,\r\n" + "       QUANTITY,\r\n" + "       BUNDLEPRIMARYID,\r\n" + "       CREATIONUSER_ID,\r\n" + "       SYSTEMUSER_ID,\r\n" + "       TIMESTAMP\r\n" + "  from PRODREPLENISHADJUSTMENT\r\n" + " where PRODREPLENISHADJUSTMENT_ID = ?";
    }

    /**
     * The 15 passed to getParams matches the fifteen listed columns, with the ID first, which is
     * the order createOrStore binds on create.
     */
    private static String getSQLInsert() {
        return "insert into PRODREPLENISHADJUSTMENT\r\n" + "  (PRODREPLENISHADJUSTMENT_ID,\r\n" + "   BUSINESSUNIT_ID,\r\n" + "   DISTRIBUTIONPOINT_LINK_ID,\r\n" + "   CREATIONTIMESTAMP,\r\n" + "   ORIGIN,\r\n" + "   PRODUCT_LINK_ID,\r\n" + "   SIZEDEFINITION_LINK_ID,\r\n" + "   FINISHINGMETHOD_ID,\r\n" + "   RELATEDCUSTOMER_ID,\r\n" + "   CUSTOMEROWNED,\r\n" + "   QUANTITY,\r\n" + "   BUNDLEPRIMARYID,\r\n" + "   CREATIONUSER_ID,\r\n" + "   SYSTEMUSER_ID,\r\n" + "   TIMESTAMP)\r\n" + "values\r\n" + "  ( " + getParams(15) + " )";
    }

    /**
     * Fourteen set clauses, then the ID in the where clause, which matches the binding order
     * createOrStore uses on store.
     */
    private static String getSQLUpdate() {
        return "update PRODREPLENISHADJUSTMENT\r\n" + "   set BUSINESSUNIT_ID           = ?,\r\n" + "       DISTRIBUTIONPOINT_LINK_ID = ?,\r\n" + "       CREATIONTIMESTAMP         = ?,\r\n" + "       ORIGIN                    = ?,\r\n" + "       PRODUCT_LINK_ID           = ?,\r\n" + "       SIZEDEFINITION_LINK_ID    = ?,\r\n" + "       FINISHINGMETHOD_ID        = ?,\r\n" + "       RELATEDCUSTOMER_ID        = ?,\r\n" + "       CUSTOMEROWNED             = ?,\r\n" + "       QUANTITY                  = ?,\r\n" + "       BUNDLEPRIMARYID           = ?,\r\n" + "       CREATIONUSER_ID           = ?,\r\n" + "       SYSTEMUSER_ID             = ?,\r\n" + "       TIMESTAMP                 = ?\r\n" + " where PRODREPLENISHADJUSTMENT_ID = ?";
    }

    private static String getSQLDelete() {
        return "delete from PRODREPLENISHADJUSTMENT\r\n" + " where PRODREPLENISHADJUSTMENT_ID = ? ";
    }

    /**
     * Reads SYSTEMUSER_ID and TIMESTAMP with "for update", which also locks the row for the rest
     * of the database transaction.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP\r\n" + "  from PRODREPLENISHADJUSTMENT\r\n" + " where PRODREPLENISHADJUSTMENT_ID = ? for update ";
    }

    /**
     * Adds up QUANTITY over adjustments that match the given unique bundle on business unit,
     * distribution point, product, size, finishing method, customer and customer-owned flag.
     * Finishing method and customer also match when both sides are NULL, since a plain equals
     * would reject NULL against NULL. Only adjustments created on or before today's date count,
     * because both sides are truncated to the day.
     */
    public long getOpenRejectionsQuantityForUniqueBundle(long uniqueBundleID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "     select sum(PRA.QUANTITY)\n" + "       from PRODREPLENISHADJUSTMENT PRA\n" + "       join UNIQUEBUNDLE UB\n" + "         on PRA.BUSINESSUNIT_ID = UB.BUSINESSUNIT_ID\n" + "        and PRA.DISTRIBUTIONPOINT_LINK_ID = UB.DISTRIBUTIONPOINT_LINK_ID\n" + "        and PRA.PRODUCT_LINK_ID = UB.PRODUCT_LINK_ID\n" + "        and PRA.SIZEDEFINITION_LINK_ID = UB.SIZEDEFINITION_LINK_ID\n" + "        and (PRA.FINISHINGMETHOD_ID = UB.FINISHINGMETHOD_ID or (PRA.FINISHINGMETHOD_ID is null and UB.FINISHINGMETHOD_ID is null))\n" + "        and (PRA.RELATEDCUSTOMER_ID = UB.CUSTOMER_LINK_ID or (PRA.RELATEDCUSTOMER_ID is null and UB.CUSTOMER_LINK_ID is null))\n" + "        and PRA.CUSTOMEROWNED = UB.CUSTOMEROWNED\n" + "      where TRUNC(PRA.CREATIONTIMESTAMP) <= TRUNC(sysdate)\n" + "        and UB.UNIQUEBUNDLE_ID = ?\n";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, uniqueBundleID);
            rs = stmt.executeQuery();
            // An aggregate without group by returns one row even when nothing matches. In that
            // case sum yields NULL and getLong turns it into 0.
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return 0;
            }
        } catch (SQLException ex) {
            // If the handler returns instead of throwing, the method reports 0.
            ExceptionHandlerServer.handle(ex, true);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Deletes the adjustments whose BUNDLEPRIMARYID is the primary ID of any unique bundle linked
     * to the container through CONTAINERCONTENTBUNDLE, limited to rows with ORIGIN 3. The number
     * of rows deleted is not checked, so a container with no matching rows is not treated as an
     * error.
     */
    public void deleteReplenishmentReplacementRecordsForContainer(long containerID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "     delete from PRODREPLENISHADJUSTMENT PRA\n" + "      where PRA.BUNDLEPRIMARYID in\n" + "            (select UB.PRIMARYID\n" + "               from UNIQUEBUNDLE UB\n" + "               join CONTAINERCONTENTBUNDLE CCB\n" + "                 on CCB.UNIQUEBUNDLE_ID = UB.UNIQUEBUNDLE_ID\n" + "              where CCB.CONTAINER_ID = ?)\n" + "        and PRA.ORIGIN = ?\n";
            stmt = conn.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, containerID);
            // The origin is fixed at 3, so adjustments from other origins on the same bundles are
            // left in place.
            stmt.setLong(index, 3L);
            stmt.executeUpdate();
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex, true);
        } finally {
            // No result set is opened for a delete, so only the statement needs closing.
            DbUtils.close(stmt);
        }
    }
}
