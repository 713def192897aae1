/*
 * Maps general emblem prices (product, size definition, price, start date and ratification data)
 * to rows of GENERALEMBLEMPRICE, each owned by a general price list. The constructor passes the
 * insert, update and delete SQL up to the parent class and sets LOAD. store and create bind their
 * parameters in the column order of those statements, and the overloads without a parent id take
 * it from the object's price list. load fills one object by id. getInfoCollection joins product
 * and size definition to list one price list's rows with their descriptions and a flag for the
 * price currently in force. priceAlreadyExists looks for a row with the same key values.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
public class PDGeneralEmblemPrice extends PDPOChild<GeneralEmblemPrice> {

    public PDGeneralEmblemPrice() {
        // The insert has 11 placeholders for its 11 columns. The update's last placeholder is the
        // id in its where clause, so store binds the ten column values first and the id last.
        // Neither statement writes creationuser_id or creationtimestamp, but LOAD reads both.
        super("insert into GENERALEMBLEMPRICE " + "(generalemblemprice_id, product_id, "
                + "sizedefinition_id, price, startdate, generalpricelist_id, systemuser_id, timestamp,"
                + " ratificationstartdate, ratificationuser_id,"
                + " ratificationtimestamp) values (" + getParams(11) + ")",
                "update GENERALEMBLEMPRICE set product_id = ?, "
                + "sizedefinition_id = ?, price = ?, startdate = ?, generalpricelist_id = ?,"
                + " systemuser_id = ?, timestamp = ?, ratificationstartdate = ?,"
                + " ratificationuser_id = ?,"
                + " ratificationtimestamp = ? where generalemblemprice_id = ? ",
                "delete from GENERALEMBLEMPRICE where generalemblemprice_id = ? ");
        LOAD = "select generalemblemprice_id, product_id, sizedefinition_id, price, startdate,"
                + " generalpricelist_id, systemuser_id, timestamp, ratificationstartdate,"
                + " ratificationuser_id,"
                + " ratificationtimestamp, creationuser_id, creationtimestamp from GENERALEMBLEMPRICE "
                + "where generalemblemprice_id = ? ";
    }

    @Override
    public void store(PreparedStatement stmt, GeneralEmblemPrice obj,
            long sysUserID) throws Exception {
        // The price list is read from the object to get the parent id, so it must be set before
        // store is called.
        store(stmt, obj.getGeneralPriceList().getID(), obj, sysUserID);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, GeneralEmblemPrice obj,
            long sysUserID) throws SQLException {
        GeneralEmblemPrice gep = obj;

        int idx = 1;

        stmt.setLong(idx++, gep.getProduct().getID());
        stmt.setLong(idx++, gep.getSizeDefinition().getID());
        stmt.setDouble(idx++, gep.getPrice());
        stmt.setDate(idx++, gep.getStartDate());
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, sysUserID);
        // The audit timestamp is the current server time, not a value held by the object.
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setDate(idx++, gep.getRatificationStartDate());
        // A ratification user id of 0 is written as SQL NULL. JDBC getLong returns 0 for NULL, so
        // load reads it back as 0 and the value survives the round trip.
        if (gep.getRatificationUserID() != 0) {
            stmt.setLong(idx++, gep.getRatificationUserID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, gep.getRatificationTimestamp());

        //set where cond fields
        stmt.setLong(idx++, obj.getID());

        // execute update statement
        int rows = stmt.executeUpdate();
        // An update that matches no row raises vendor code 1403, the same code load uses for a
        // missing id. A stale or deleted id therefore shows up as an error instead of a silent
        // no-op.
        if (rows == 0) {
            // 1403: no data found
            throw new SQLException("", "", 1403);
        }
    }

    @Override
    public void load(GeneralEmblemPrice obj) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;

        try {
            // Only the result set and statement are closed in finally; the connection is left with
            // Transaction.
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);

            GeneralEmblemPrice gep = obj;

            int idx = 1;

            //set where cond fields
            stmt.setLong(idx++, gep.getID());
            // After the id is bound, idx is already 2, so reading starts at column 2 and skips the
            // selected id.
            rs = stmt.executeQuery();

            // check exists, if not throw exception
            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }

            // Product, size definition and price list are built from their ids only. Product and
            // size definition are then passed to genericLoadInfo, while the price list stays
            // id-only.
            gep.setProduct(new Product(rs.getLong(idx++)));
            gep.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
            gep.setPrice(rs.getDouble(idx++));
            gep.setStartDate(rs.getDate(idx++));
            gep.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
            gep.setSystemUserID(rs.getLong(idx++));
            gep.setTimestamp(rs.getTimestamp(idx++));
            gep.setRatificationStartDate(rs.getDate(idx++));
            gep.setRatificationUserID(rs.getLong(idx++));
            gep.setRatificationTimestamp(rs.getTimestamp(idx++));
            gep.setCreationUserID(rs.getLong(idx++));
            gep.setCreationTimestamp(rs.getTimestamp(idx++));

            // load info
            genericLoadInfo(gep.getProduct());
            genericLoadInfo(gep.getSizeDefinition());

        } catch (Exception ex) {
            // Every exception goes to ExceptionHandlerServer.handle, including the 1403 for a
            // missing row. A failure partway through leaves obj partly filled.
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public long create(PreparedStatement stmt, GeneralEmblemPrice obj, long sysUserID) throws Exception {
        GeneralEmblemPrice gep = obj;
        // Mirrors the first store overload: the parent id comes from the object's price list.
        return create(stmt, gep.getGeneralPriceList().getID(), obj, sysUserID);
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, GeneralEmblemPrice obj,
            long sysUserID) throws SQLException {
        GeneralEmblemPrice gep = obj;
        long id = 0;

        try {
            // The new id is fetched before any binding. A failure there is rethrown as an
            // SQLException with a localized message, which keeps the declared throws clause.
            id = getTableNextID(Transaction.getConnection(), "GENERALEMBLEMPRICE");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
        }
        int idx = 1;
        stmt.setLong(idx++, id);
        // The object takes its id before execute runs, so it keeps that id even if the insert then
        // fails.
        obj.setID(id);
        // Binding here follows the insert's column order: id first, and no trailing where
        // parameter as in store.
        stmt.setLong(idx++, gep.getProduct().getID());
        stmt.setLong(idx++, gep.getSizeDefinition().getID());
        stmt.setDouble(idx++, gep.getPrice());
        stmt.setDate(idx++, gep.getStartDate());
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setDate(idx++, gep.getRatificationStartDate());
        if (gep.getRatificationUserID() != 0) {
            stmt.setLong(idx++, gep.getRatificationUserID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, gep.getRatificationTimestamp());

        // execute insert statement;
        stmt.execute();

        // return id
        return id;
    }

    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        // Returns null for any criteria; listings of this table are built by getInfoCollection.
        return null;
    }

    public ArrayList getInfoCollection(long generalPriceListID) throws ServerArchipelException {
        // Null criteria means no extra filter beyond the price list id.
        return getInfoCollection(generalPriceListID, null);
    }
    
    public ArrayList getInfoCollection(long generalPriceListID, 
               SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String sqlStatement;
        // The first two placeholders lie in the two description sub-selects, which come before the
        // WHERE clause. Both get this language id; the price list id takes the third.
        long language = getSession().getCurrentLanguage().getID();

        try {
            // The CASE yields 1 when a row's start date equals the latest start date not after
            // SYSDATE for the same product, size and price list. Example: start days 10, 20 and 30
            // with today at day 25 give a maximum of 20. Only that row gets 1, and the future
            // day-30 row gets 0.
            sqlStatement = "SELECT A.GENERALEMBLEMPRICE_ID,"
                    + "  A.PRODUCT_ID,PRODUCT.CODE, "
                    + PDPOChild.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT")
                    + ",  A.SIZEDEFINITION_ID,SIZEDEFINITION.CODE, "
                    + PDPOChild.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + ", A.STARTDATE, A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, A.RATIFICATIONSTARTDATE,"
                    + " A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP,"
                    + " CASE  A.STARTDATE \n" + 
                "                          WHEN  (SELECT MAX(GPS.STARTDATE)\n" + 
                "                                FROM GENERALEMBLEMPRICE GPS\n" + 
                "                                WHERE GPS.STARTDATE <= SYSDATE\n" + 
                "                                AND GPS.PRODUCT_ID = PRODUCT.PRODUCT_ID\n" + 
                "                                AND GPS.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\n" + 
                "                                AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID\n" + 
                "                                ) \n" + 
                "                           THEN 1\n" + 
                "                           ELSE 0\n" + 
                "                           END"
                    + " FROM GENERALEMBLEMPRICE A ,PRODUCT, SIZEDEFINITION WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND A.GENERALPRICELIST_ID = ? ";

            // An optional extra filter is joined with AND. Its bind variables begin at index 4,
            // after the three fixed ones.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            //order by.
            sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE,A.STARTDATE DESC";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language);
            stmt.setLong(idx++, language);
            stmt.setLong(idx++, generalPriceListID);
            if (sqlWhere != null) {
                doBindVariables(idx, stmt, sc);
            }
            rs = stmt.executeQuery();

            // getFetchSize is the driver's fetch hint, not the row count, so it only sets the
            // list's starting capacity.
            al = new ArrayList(rs.getFetchSize());

            // All returned prices share this one GeneralPriceList instance.
            GeneralPriceList gpl = new GeneralPriceList(generalPriceListID);
       
            while (rs.next()) {
                // Reads must follow the SELECT list, where STARTDATE comes before PRICE; LOAD uses
                // the opposite order.
                idx = 1;
                GeneralEmblemPrice gep = new GeneralEmblemPrice(rs.getLong(idx++));
                gep.setGeneralPriceList(gpl);
                Product product = new Product(rs.getLong(idx++));
                product.setCode(rs.getString(idx++));
                // Each description is tagged with the session's current language, the same
                // language bound into the sub-selects.
                product.addDescription(new DescriptionObject('U', 
                        getSession().getCurrentLanguage(), rs.getString(idx++)));
                gep.setProduct(product);
                SizeDefinition size = new SizeDefinition(rs.getLong(idx++));
                size.setCode(rs.getString(idx++));
                size.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                gep.setSizeDefinition(size);
                gep.setStartDate(rs.getDate(idx++));
                gep.setPrice(rs.getDouble(idx++));
                gep.setSystemUserID(rs.getLong(idx++));
                gep.setTimestamp(rs.getTimestamp(idx++));
                gep.setRatificationStartDate(rs.getDate(idx++));
                gep.setRatificationUserID(rs.getLong(idx++));
                gep.setRatificationTimestamp(rs.getTimestamp(idx++));
                gep.setCreationUserID(rs.getLong(idx++));
                gep.setCreationTimestamp(rs.getTimestamp(idx++));
                // The final column is the CASE result, which becomes a boolean.
                gep.setLastActiveDefinedPrice(rs.getInt(idx++) == 1);
         
                al.add(gep);
            }
        } catch (Exception e) {
            // If handle returns normally, al is returned as it stands. It is null when the failure
            // came before the query ran, and otherwise holds the rows read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList loadAll(long customerID) throws ServerArchipelException {
        // The customerID argument is passed through as the general price list id.
        return getInfoCollection(customerID, null);
    }

    public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException {
        return getInfoCollection(customerID, sc);
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        GeneralEmblemPrice gep = (GeneralEmblemPrice) po;
        // Joins product code, size code, start date and price with '/'. String.valueOf renders a
        // missing start date as "null".
        return getResourceBundle().getString("msgGeneralEmblemPrice") + gep.getProduct().getCode() + "/"
                + gep.getSizeDefinition().getCode() + "/" + String.valueOf(gep.getStartDate()) + "/" + gep.getPrice();
    }

    @Override
    protected long getParentID(PersistentObject po) {
        GeneralEmblemPrice gep = (GeneralEmblemPrice) po;
        return gep.getGeneralPriceList().getID();
    }

    @Override
    public String getDBColumnByProperty(String property) {

        if ("Code".equals(property)) {
            return "PRODUCT.CODE";
        } else if ("Size_Code".equals(property) || "Size Code".equals(property)) {
            return "SIZEDEFINITION.CODE";
        } else if ("Price".equals(property)) {
            return "A.PRICE";
        } else if ("Start_Date".equals(property) || "Start Date".equals(property)) {
            return "A.STARTDATE";
        } else if (property.equals("ratificationstartdate")) {
            return "A.RATIFICATIONSTARTDATE";
        } else if (property.equals("ratificationuser_id")) {
            return "A.RATIFICATIONUSER_ID";
        } else if (property.equals("ratificationtimestamp")) {
            return "A.RATIFICATIONTIMESTAMP";
        } else if (property.equals("creationuser_id")) {
            return "A.CREATIONUSER_ID";
        } else if (property.equals("creationtimestamp")) {
            return "A.CREATIONTIMESTAMP";
        } else if (property.equals("productgroup_id")) {
            return "PRODUCT.PRODUCTGROUP_ID";
        } else if (property.equals("Description")) {
            // The language id is inlined into this sub-select as a string, not bound as a
            // parameter.
            return PersistenceDelegate.getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT",
                    String.valueOf(getSession().getCurrentLanguage().getID()));
        } else if (property.equals("Finishing Method Code")) {
            return "F.CODE";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    public boolean priceAlreadyExists(GeneralEmblemPrice gep) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Matches on price list, product, size definition and start date. A price that is already
        // stored therefore also matches its own row.
        String sqlStatement = "select 1 from GENERALEMBLEMPRICE where "
                + "GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
                + "and STARTDATE = ?";
        int idx = 1;
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(idx++, gep.getGeneralPriceList().getID());
            stmt.setLong(idx++, gep.getProduct().getID());
            stmt.setLong(idx++, gep.getSizeDefinition().getID());
            // idx is not advanced here because the start date is the last parameter.
            stmt.setDate(idx, gep.getStartDate());
            rs = stmt.executeQuery();
            return rs.next();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when handle returns after an SQLException; the check then reports false.
        return false;
    }

}
