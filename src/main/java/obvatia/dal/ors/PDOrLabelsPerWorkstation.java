/*
 * Persists ORLABELSPERWORKSTATION rows, each a label quantity keyed by workstation, product, size
 * definition, finishing method and sterilization run, with an optional delivery point. The
 * constructor puts the insert, update, delete and single-row select texts into the inherited
 * CREATE, STORE, REMOVE and LOAD fields, and create, store, loadInfo and removeObject bind values
 * in the placeholder order of those texts. getCollection builds a joined, language-aware listing
 * that can be grouped for reprinting, and getDBColumnByProperty supplies the column names for its
 * criteria. The other public methods run their own SQL on the transaction connection to read,
 * overwrite or delete quantities and to move a row to a new product, size or finishing method.
 */
package obvatia.dal.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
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
public class PDOrLabelsPerWorkstation extends PersistenceDelegate<OrLabelsPerWorkstation> {

    /**
     * The placeholder order in each SQL text fixes the bind order in createOrStore, loadInfo and
     * removeObject, so a column added or moved in one text must be matched in the method that
     * binds it.
     */
    public PDOrLabelsPerWorkstation() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    /**
     * Returns one OrLabelsPerWorkstation per joined row, with product, size and finishing-method
     * descriptions in the session's current language, all tagged with that language. A
     * "fromreprint" condition switches to reprint mode; the remaining conditions become extra AND
     * clauses, and rows are ordered by product code and then size code.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        Language crtLanguage = getSession().getCurrentLanguage();
        long languageID = crtLanguage.getID();
        String crtLanguageID = String.valueOf(languageID);
        try {
            boolean fromReprint = false;
            // fromreprint is not a table column and getDBColumnByProperty has no mapping for it,
            // so it is read here and removed from the criteria before they are turned into SQL.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("fromreprint");
            if (sc != null &&  co != null) {
                fromReprint = Boolean.valueOf(co.getValue().toString());
                sc.removeCondition(co);
            }
            // reprint mode drops the workstation column and sums quantities per product/size/finishing method
            String sqlStatement =
                    " SELECT " + (!fromReprint ? "ORLW.WORKSTATION_ID, ":"") + 
                    "P.PRODUCT_ID, P.CODE, P.FABRIC_ID, P.EANNUMBER, " + 
                    PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", crtLanguageID)+ ", " + 
                    "SZ.SIZEDEFINITION_ID, SZ.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("orlw.sizedefinition_id", "SIZEDEFINITION", crtLanguageID) + "," + 
                    "FM.FINISHINGMETHOD_ID, FM.CODE,\n" + PersistenceDelegate.getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", crtLanguageID) + " , fm.pricefactor ," +
                    "ORLW.STERILIZATIONRUN_ID,ORLW.DELIVERYPOINT_ID," +
                    (!fromReprint ? "ORLW.QUANTITY " : "sum(ORLW.QUANTITY) ") + 
                    "FROM ORLABELSPERWORKSTATION ORLW, PRODUCT P, SIZEDEFINITION SZ, FINISHINGMETHOD FM\n" +
                    "WHERE ORLW.PRODUCT_ID = P.PRODUCT_ID\n" + "AND ORLW.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID\n" +
                    "AND FM.FINISHINGMETHOD_ID = ORLW.FINISHINGMETHOD_ID \n";

            // The WHERE text is appended before GROUP BY and ORDER BY, so all filters apply to the
            // raw rows before any summing.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat("AND " + sqlWhere);
            }
            // Grouping by product, size, finishing method, sterilization run and delivery point,
            // without the workstation, merges rows that differ only by workstation. For example,
            // quantities 3 and 5 for the same product and size at two workstations come back as
            // one row with 8.
            if (fromReprint){
                sqlStatement = sqlStatement.concat("GROUP BY  P.PRODUCT_ID, P.CODE, P.FABRIC_ID, P.EANNUMBER,P.CODE, SZ.CODE,SZ.SIZEDEFINITION_ID, orlw.sizedefinition_id, FM.FINISHINGMETHOD_ID, FM.CODE,\n" +
                "fm.pricefactor, ORLW.STERILIZATIONRUN_ID, ORLW.DELIVERYPOINT_ID "); 
            }
            sqlStatement = sqlStatement.concat("ORDER BY P.CODE, SZ.CODE");
            stmt = con.prepareStatement(sqlStatement);
            // Bind values exist only when criteria produced a WHERE clause, and they must be set
            // after the statement is prepared from the final SQL text.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only the initial capacity; the list still grows to hold every row.
            al = new ArrayList(rs.getFetchSize());
            int idx = 1;
            while (rs.next()){
                // Column positions shift with the mode: normally the workstation ID is column 1
                // and the quantity is column 16; in reprint mode the product ID is column 1 and
                // the quantity is column 15. The reads below must follow the SELECT list exactly.
                idx = 1;
                OrLabelsPerWorkstation orLabelsPerWorkstation = new OrLabelsPerWorkstation();
                if ( !fromReprint )
                    orLabelsPerWorkstation.setWorkstation(new Workstation(rs.getLong(idx++)));
                orLabelsPerWorkstation.setProduct(new Product (rs.getLong(idx++)));
                orLabelsPerWorkstation.getProduct().setCode(rs.getString(idx++));
                orLabelsPerWorkstation.getProduct().setFabric(new Fabric(rs.getLong(idx++)));
                orLabelsPerWorkstation.getProduct().setEANNumber(rs.getLong(idx++));
                orLabelsPerWorkstation.getProduct().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(idx++)));
                orLabelsPerWorkstation.setSize(new SizeDefinition(rs.getLong(idx++)));
                orLabelsPerWorkstation.getSize().setCode(rs.getString(idx++));
                orLabelsPerWorkstation.getSize().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(idx++)));
                orLabelsPerWorkstation.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                orLabelsPerWorkstation.getFinishingMethod().setCode(rs.getString(idx++));
                orLabelsPerWorkstation.getFinishingMethod().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(idx++)));
                orLabelsPerWorkstation.getFinishingMethod().setPriceFactor(rs.getInt(idx++));
                orLabelsPerWorkstation.setSterilizationRun(new SterilizationRun(rs.getLong(idx++)));
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
                // delivery point from an ID of 0.
                long id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    orLabelsPerWorkstation.setDeliveryPoint(new DeliveryPoint(id));
                } else {
                    orLabelsPerWorkstation.setDeliveryPoint(null);
                }
                orLabelsPerWorkstation.setQuantity(rs.getInt(idx++));                
                al.add(orLabelsPerWorkstation);
            }
        } catch (SQLException e) {
            // If the handler returns, the method returns the rows gathered so far, or null if the
            // query failed before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Binds the five-part key from po in the order of the LOAD text and fills quantity, system
     * user, timestamp and delivery point from the matching row. The key objects must already be
     * set on po.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, OrLabelsPerWorkstation po) throws Exception {
        OrLabelsPerWorkstation orLabelsPerWorkstation = po;
        int index = 1;
        stmt.setLong(index++, orLabelsPerWorkstation.getWorkstation().getID());
        stmt.setLong(index++, orLabelsPerWorkstation.getProduct().getID());
        stmt.setLong(index++, orLabelsPerWorkstation.getSize().getID());
        stmt.setLong(index++, orLabelsPerWorkstation.getFinishingMethod().getID());
        stmt.setLong(index++, orLabelsPerWorkstation.getSterilizationRun().getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // 1403 is the no-data code that removeObject turns into a NoDataFoundException, so a
            // missing row is reported the same way here.
            if (!rs.next()) {
                throw new SQLException("", "", 1403); // 1403 - nu a gasit nimic
            }
            index = 1;
            orLabelsPerWorkstation.setQuantity(rs.getInt(index++));
            orLabelsPerWorkstation.setSystemUserID(rs.getLong(index++));
            orLabelsPerWorkstation.setTimestamp(rs.getTimestamp(index++));
            // As in getCollection, wasNull separates a NULL delivery point from an ID of 0, and a
            // NULL leaves the delivery point null on the object.
            long id = rs.getLong(index++);
            if (!rs.wasNull()) {
                orLabelsPerWorkstation.setDeliveryPoint(new DeliveryPoint(id));
            } else {
                orLabelsPerWorkstation.setDeliveryPoint(null);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Shared by create and store. Insert binds the key and data values in the column order of the
     * CREATE text. Update binds the four SET values first and then the five WHERE key values,
     * following the STORE text. The timestamp is taken from the server clock at binding time, not
     * from the object.
     */
    public long createOrStore(PreparedStatement stmt,
                              PersistentObject po, long sysUserID,
                              boolean createOperation) throws Exception {
        long id=0;
        int index=1;
        OrLabelsPerWorkstation orLabelsPerWorkstation = (OrLabelsPerWorkstation)po;
        // Quantity sits between the size and the finishing method here because getSQLInsert lists
        // QUANTITY in fourth place.
        if (createOperation) {
            index=1;
            stmt.setLong(index++, orLabelsPerWorkstation.getWorkstation().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getProduct().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSize().getID());
            stmt.setInt(index++, orLabelsPerWorkstation.getQuantity());
            stmt.setLong(index++, orLabelsPerWorkstation.getFinishingMethod().getID());
            stmt.setLong(index++, sysUserID);
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            if (orLabelsPerWorkstation.getDeliveryPoint() != null) {
                stmt.setLong(index++, orLabelsPerWorkstation.getDeliveryPoint().getID());
            } else {
                stmt.setNull(index++, java.sql.Types.NUMERIC);
            }
            stmt.setLong(index++, orLabelsPerWorkstation.getSterilizationRun().getID());
        } else { // store operation
            // Only quantity, user, timestamp and delivery point can change through this path; the
            // five key columns just locate the row.
            stmt.setInt(index++, orLabelsPerWorkstation.getQuantity());
            stmt.setLong(index++, sysUserID);
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            if (orLabelsPerWorkstation.getDeliveryPoint() != null) {
                stmt.setLong(index++, orLabelsPerWorkstation.getDeliveryPoint().getID());
            } else {
                stmt.setNull(index++, java.sql.Types.NUMERIC);
            }
            stmt.setLong(index++, orLabelsPerWorkstation.getWorkstation().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getProduct().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSize().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getFinishingMethod().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSterilizationRun().getID());
        }
        int rows = stmt.executeUpdate();
        // Only the update checks the row count, so a store that matches no key raises the no-data
        // code, while an insert reports its own errors through the driver.
        if (!createOperation) {
            if (rows == 0) { // 1403 - Nu s-a gasit inregistrarea
                throw new SQLException("", "", 1403);
            }
        }
        // The key comes from the object's own fields and id is never assigned, so the result is 0
        // for both operations.
        return id;
    }

    /**
     * Deletes the row matching all five key columns. A delete that removes nothing is raised as
     * the no-data code. That code is either passed to the exception handler or rethrown as a
     * NoDataFoundException with a localized message, depending on isLogNoDataFoundException.
     */
    public void removeObject(PersistentObject obj) throws ServerArchipelException {
        OrLabelsPerWorkstation orLabelsPerWorkstation=(OrLabelsPerWorkstation)obj;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            int index = 1;
            stmt.setLong(index++, orLabelsPerWorkstation.getWorkstation().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getProduct().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSize().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getFinishingMethod().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSterilizationRun().getID());
            int result = stmt.executeUpdate();
            // executeUpdate reports 0 when no row matched the key, and that case goes through the
            // same no-data branch as a driver-reported 1403.
            if (result < 1) {
                throw new SQLException("", "", 1403);
            }
        } catch (SQLException sqle) {
            if (sqle.getErrorCode() == 1403) {
                if (isLogNoDataFoundException()) {
                    ExceptionHandlerServer.handle(sqle);
                } else {
                    throw new NoDataFoundException("\n" +
                        getResourceBundle().getString("msgDatabaseError") +
                        " " + sqle.getErrorCode() + ".",
                        sqle.getMessage());
                }
            } else {
                ExceptionHandlerServer.handle(sqle);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * The sterilization run is not part of the filter, so every row with these four IDs is deleted
     * whatever its run. Removing no rows is not an error here, and SQL errors reach the caller.
     */
    public void deleteForPrintLabels (long workstation, long productID, long sizeDefinition, long fmID)
    throws SQLException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlString = null;
        try {
            sqlString = "delete from ORLabelsPerWorkstation " +
                        "where workstation_id = ? and product_id = ? and sizedefinition_id = ? " +
                        "and finishingmethod_id = ?";
            stmt = con.prepareStatement(sqlString);
            stmt.setLong(1, workstation);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefinition);
            stmt.setLong(4, fmID);
            stmt.executeUpdate();
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Sets QUANTITY on every row that matches the four IDs across all sterilization runs, and
     * leaves the system user and timestamp unchanged. A match of zero rows passes silently.
     */
    public void updateForPrintLabels(int quantity, long workstation, long productID, long sizeDefinition, long fmID)
    throws SQLException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlString = null;
        try {
            sqlString = "update ORLABELSPERWORKSTATION set QUANTITY = ? " +
                        "where WORKSTATION_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlString);
            stmt.setInt(1, quantity);
            stmt.setLong(2, workstation);
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeDefinition);
            stmt.setLong(5, fmID);
            stmt.executeUpdate();
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long create(PreparedStatement stmt, OrLabelsPerWorkstation po,
                          long sysUserID) throws Exception {
        return createOrStore(stmt,po,sysUserID,true);
    }

    @Override
    public void store(PreparedStatement stmt, OrLabelsPerWorkstation po,
                         long sysUserID) throws Exception {
        createOrStore(stmt,po,sysUserID,false);
    }

    /**
     * loadInfo reads these four columns by position, so their order here is the order it expects.
     */
    private static String getSQLSelectOneRecord() {
        return "select QUANTITY, SYSTEMUSER_ID,         TIMESTAMP, DELIVERYPOINT_ID from ORLABELSPERWORKSTATION  where WORKSTATION_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID =? AND FINISHINGMETHOD_ID =? AND STERILIZATIONRUN_ID = ?";
    }

    /**
     * Nine columns, bound by the create branch of createOrStore in exactly this order.
     */
    private static String getSQLInsert() {
        return "insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITY, FINISHINGMETHOD_ID, SYSTEMUSER_ID,TIMESTAMP, DELIVERYPOINT_ID, STERILIZATIONRUN_ID ) values ( " +
               getParams(9) + " )";
    }

    /**
     * The four SET placeholders come before the five key placeholders, which matches the store
     * branch of createOrStore.
     */
    private static String getSQLUpdate() {
        return "update ORLABELSPERWORKSTATION set  QUANTITY = ?, SYSTEMUSER_ID  = ?,       TIMESTAMP = ?, DELIVERYPOINT_ID = ?  where WORKSTATION_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID =? AND FINISHINGMETHOD_ID =? AND STERILIZATIONRUN_ID = ?";
    }

    /**
     * removeObject binds the five key values in this WHERE order.
     */
    private static String getSQLDelete() {
        return "delete from ORLABELSPERWORKSTATION where WORKSTATION_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID =? AND FINISHINGMETHOD_ID =? AND STERILIZATIONRUN_ID = ?";
    }

    /**
     * Maps criteria property names to columns that carry the ORLW alias, which only
     * getCollection's query defines. Any name other than "workstation" or "sterilizationrun"
     * throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property){
        if (property.equals("workstation")) {
            return "ORLW.WORKSTATION_ID";
        } else if (property.equals("sterilizationrun")) {
            return "ORLW.STERILIZATIONRUN_ID";
        } else {
            throw new java.lang.IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Rewrites a row's quantity, delivery point, product, size and finishing method, so key
     * columns can change. The row is found by the new object's workstation and sterilization run
     * together with the previous product, size and finishing method. For example, to move a label
     * from size S to size M, prevOrLabel carries S for the WHERE clause while
     * orLabelsPerWorkstation carries M for the SET clause. The number of updated rows is not
     * checked.
     */
    public void updateORLabelForWorkstation(OrLabelsPerWorkstation orLabelsPerWorkstation,
            OrLabelsPerWorkstation prevOrLabel) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlString = null;
        try {
            sqlString = "update ORLABELSPERWORKSTATION O\r\n" + 
                "   set O.QUANTITY           = ?,\r\n" + 
                "       O.DELIVERYPOINT_ID   = ?,\r\n" + 
                "       O.PRODUCT_ID         = ?,\r\n" + 
                "       O.SIZEDEFINITION_ID  = ?,\r\n" + 
                "       O.FINISHINGMETHOD_ID = ?,\r\n" + 
                "       O.SYSTEMUSER_ID      = ?,\r\n" + 
                "       O.TIMESTAMP          = ?\r\n" + 
                " where O.WORKSTATION_ID = ?\r\n" + 
                "   and O.STERILIZATIONRUN_ID = ?" + 
                "   and O.PRODUCT_ID = ? and O.SIZEDEFINITION_ID = ? and O.FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlString);
            int index = 1;
            stmt.setInt(index++, orLabelsPerWorkstation.getQuantity());
            if (orLabelsPerWorkstation.getDeliveryPoint() != null) {
                stmt.setLong(index++, orLabelsPerWorkstation.getDeliveryPoint().getID());
            } else {
                stmt.setNull(index++, java.sql.Types.NUMERIC);
            }
            stmt.setLong(index++, orLabelsPerWorkstation.getProduct().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSize().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getFinishingMethod().getID());
            // The system user comes from the delegate itself rather than from a parameter, unlike
            // create and store.
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index++, orLabelsPerWorkstation.getWorkstation().getID());
            stmt.setLong(index++, orLabelsPerWorkstation.getSterilizationRun().getID());
            // These three values select the existing row, so prevOrLabel must still hold the
            // product, size and finishing method currently stored in the database.
            stmt.setLong(index++, prevOrLabel.getProduct().getID());
            stmt.setLong(index++, prevOrLabel.getSize().getID());
            // This is the twelfth and last placeholder, so the index is not advanced.
            stmt.setLong(index, prevOrLabel.getFinishingMethod().getID());
            stmt.executeUpdate();
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the quantity for the four IDs, or 0 when no row matches. When rows for several
     * sterilization runs match, the value comes from whichever row the database returns first.
     */
    public int getQuantityForWorkstationProduct(long workstation, long productID,
                                                long sizeDefinition, long fmID)
        throws SQLException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlString = null;
        ResultSet rs = null;
        try {
            sqlString = "select QUANTITY from ORLABELSPERWORKSTATION where WORKSTATION_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlString);
            int idx = 1;
            stmt.setLong(idx++, workstation);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinition);
            stmt.setLong(idx, fmID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException ex) {
            // SQL errors are only logged here, so callers get 0 both for a missing row and for a
            // failed query, even though the signature declares SQLException.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }
}
