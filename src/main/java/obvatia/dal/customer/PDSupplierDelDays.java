/*
 * Stores supplier delivery-day records in the SUPPLIERDELDAY table and maps each row to a
 * SupplierDelDays object. The constructor hands the insert, update and delete SQL to the PDPOChild
 * base. The create and store overloads bind values in the same column order as that SQL. The
 * overloads that take parentID use it as the supplier key and ignore the object's supplier. After
 * a store, the day count is copied to the supplier's default when pdSupplier finds a matching
 * supplier. Reads use load for one row and getInfoCollection for all rows of one supplier.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.PDSupplier;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDSupplierDelDays extends PDPOChild<SupplierDelDays> {

    /**
     * Unclosed SQL fragment ending in "= ": other queries must append the ID expression, a closing
     * parenthesis and the NVL default.
     */
    public static final String sqlDeliverDays = "NVL((select SDD.DELIVERYDAYS from SUPPLIERDELDAY SDD WHERE SDD.SUPPLIERDELDAY_ID = ";
    /**
     * Looked up and updated in actionsAfterStore.
     */
    private PDSupplier pdSupplier;

    public PDSupplierDelDays() {
        // The insert takes five values in the order ID, supplier, days, user, timestamp. The
        // update puts the ID last as its WHERE key, which is why store binds the ID at index 5.
        super("insert into SUPPLIERDELDAY\n" +
                "  (SUPPLIERDELDAY_ID, SUPPLIER_ID, DELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP) \n" +
                " values (" + getParams(5) + ")",
                "update  SUPPLIERDELDAY \n" +
                "set SUPPLIER_ID = ?, DELIVERYDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n " +
                " where  SUPPLIERDELDAY_ID = ? ",
                "delete from SUPPLIERDELDAY where SUPPLIERDELDAY_ID = ? ");
        LOAD = "select SUPPLIER_ID, DELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP from SUPPLIERDELDAY where  SUPPLIERDELDAY_ID = ? ";
    }

    @Override
    public void store(PreparedStatement stmt, SupplierDelDays obj, long sysUserID) throws Exception {
        SupplierDelDays sdd = obj;
        int idx = 1;
        // A missing supplier is written as a NULL SUPPLIER_ID instead of being dereferenced.
        if (sdd.getSupplier() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, sdd.getSupplier().getID());
        }
        stmt.setInt(idx++, sdd.getDays());

        stmt.setLong(idx++, sysUserID);
        // The stored timestamp is the server clock at bind time, not the value held in the object.
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

        //ID must be last - where part
        stmt.setLong(idx++, obj.getID());
        // Zero affected rows means no row has this ID, so the code raises the same 1403 vendor
        // code that load uses when nothing is found.
        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", 1403);
        }
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, SupplierDelDays obj, long sysUserID) throws Exception {
        SupplierDelDays sdd = obj;
        int idx = 1;
        // A parentID of zero or less becomes a NULL supplier; for example, passing 0 stores no
        // supplier even when the object has one.
        if (parentID > 0) {
            stmt.setLong(idx++, parentID);
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setInt(idx++, sdd.getDays());

        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

        //ID must be last - where part
        stmt.setLong(idx++, obj.getID());
        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", 1403);
        }
    }

    @Override
    protected void actionsAfterStore(SupplierDelDays po) throws ServerArchipelException {
        // When the check succeeds, the supplier's defaultdeliverydays is overwritten with this
        // row's days; for example, storing 3 days for supplier 42 sets supplier 42's default to 3.
        if (pdSupplier.existsSupplierForDelDay(po)) {
            pdSupplier.updateColumn("SUPPLIER", "defaultdeliverydays", po.getSupplier().getID(), po.getDays());
        }
    }

    @Override
    public void load(SupplierDelDays obj)
            throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            SupplierDelDays cp = obj;
            int idx = 1;
            stmt.setLong(idx++, cp.getID());
            rs = stmt.executeQuery();
            idx = 1;
            // Columns are read by position in the LOAD select order, and wasNull tells a NULL
            // supplier apart from an ID of 0.
            if (rs.next()) {
                long supplierID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    cp.setSupplier(null);
                } else {
                    cp.setSupplier(new Supplier(supplierID));
                }
                cp.setDays(rs.getInt(idx++));
                cp.setSystemUserID(rs.getLong(idx++));
                cp.setTimestamp(rs.getTimestamp(idx++));
            } else {
                // A missing row throws here and is routed to the handler in the catch below.
                throw new SQLException("", "", 1403);
            }
        } catch (Exception ex) {
            // Every failure, including a missing row, is passed to ExceptionHandlerServer.handle,
            // and fields set before the failure stay on the object.
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public long create(PreparedStatement stmt, SupplierDelDays obj, long sysUserID) throws Exception {
        SupplierDelDays cp = obj;
        long id = 0;
        // The key is taken from getTableNextID before binding and written back with setID, so the
        // caller can read it after create.
        id = getTableNextID(Transaction.getConnection(), "SUPPLIERDELDAY");
        int idx = 1;
        stmt.setLong(idx++, id);
        obj.setID(id);
        if (cp.getSupplier() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, cp.getSupplier().getID());
        }
        stmt.setInt(idx++, cp.getDays());

        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.execute();
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, SupplierDelDays obj, long sysUserID) throws SQLException {
        SupplierDelDays cp = obj;
        long id = 0;
        try {
            id = getTableNextID(Transaction.getConnection(), "SUPPLIERDELDAY");
        } catch (Exception ex) {
            // The failure is wrapped with a localized message because this overload may only throw
            // SQLException.
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
        }
        int idx = 1;
        stmt.setLong(idx++, id);
        obj.setID(id);
        if (parentID > 0) {
            stmt.setLong(idx++, parentID);
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setInt(idx++, cp.getDays());

        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.execute();
        return id;
    }

    public ArrayList getInfoCollection(long supplierID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "select SDD.SUPPLIERDELDAY_ID, \n" +
                    "       SDD.DELIVERYDAYS, \n" +
                    "       SDD.SYSTEMUSER_ID, \n" +
                    "       SDD.TIMESTAMP \n" +
                    "  from SUPPLIERDELDAY SDD \n" +
                    " where SDD.SUPPLIER_ID = ? \n";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, supplierID);

            rs = stmt.executeQuery();
            // getFetchSize is only the driver's fetch hint, used here as the starting capacity;
            // the list still grows to hold every row.
            al = new ArrayList(rs.getFetchSize());
            idx = 1;
            while (rs.next()) {
                // idx is reset so each row reads columns 1 to 4.
                idx = 1;
                SupplierDelDays cp = new SupplierDelDays(rs.getLong(idx++));
                // The supplier is not selected, so each row gets a new Supplier that carries only
                // the queried ID.
                cp.setSupplier(new Supplier(supplierID));
                cp.setDays(rs.getInt(idx++));
                cp.setSystemUserID(rs.getLong(idx++));
                cp.setTimestamp(rs.getTimestamp(idx++));
                al.add(cp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // After the handler returns, the rows collected so far are returned; the list stays
            // null if the failure came before it was created.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /*
     *  get collection of supplier delivery days for given supplierID
     */

    @Override
    public ArrayList loadAll(long supplierID) throws ServerArchipelException {
        // Same result as loadAllForSupplier; both delegate to getInfoCollection.
        return getInfoCollection(supplierID);
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        SupplierDelDays cp = (SupplierDelDays) po;
        // The supplier name is appended only when a supplier is set; otherwise the message ends
        // with a trailing space.
        return getResourceBundle().getString("SupplierDelDays") + " " + (cp.getSupplier() != null ? cp.getSupplier().getName() : "");
    }

    @Override
    protected long getParentID(PersistentObject po) {
        SupplierDelDays cp = (SupplierDelDays) po;
        // Requires a non-null supplier on the object.
        return cp.getSupplier().getID();
    }

    public ArrayList loadAllForSupplier(long supplierID) throws ServerArchipelException {
        return getInfoCollection(supplierID);
    }

    public void createDefaultSupplierDelDays(long supplierID) throws ServerArchipelException {
        SupplierDelDays sdd = new SupplierDelDays();
        sdd.setSupplier(new Supplier(supplierID));
        // A new supplier starts with a single delivery-day record of 1 day.
        sdd.setDays(1);
        create(sdd);
    }

}
