package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.product.PlantProductTransportArticle;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductTransportArticle;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * This class implements the persistence delegate for providing access to the
 * database table PlantProductTransportArticle.
 */
@Repository
public class PDPlantProductTransportArticle extends PersistenceDelegate<PlantProductTransportArticle> {
    /**
     * Creates an instance of this class and sets the named SQL statements.
     */
    public PDPlantProductTransportArticle() {
        CREATE = "insert into plantproducttransportarticle (plant_id,product_id,transportarticle_id,maxcartqty,systemuser_id,timestamp) values (?, ?, ?, ?, ?, ? )";
        LOAD = "select plant_id, product_id, transportarticle_id, maxcartqty, systemuser_id, timestamp from plantproducttransportarticle where plant_id = ? and product_id = ? and transportarticle_id = ?";
        STORE = "update plantproducttransportarticle set maxcartqty = ?, systemuser_id = ?, timestamp = ? where plant_id = ? and product_id = ? and transportarticle_id = ?";
        REMOVE = "delete from plantproducttransportarticle where plant_id = ? and product_id = ? and transportarticle_id = ?";

    }

    /**
     * This method creates a record in the database.
     *
     * @param stmt  the <code>PreparedStatement</code> to be used.
     * @param obj   the object for which the record has to be created.
     * @param systemUserID the current systemuser's id.
     *
     * @return always 0, as this table has no generated id.
     */
    @Override
    public  long create(PreparedStatement stmt, PlantProductTransportArticle obj, long systemUserID) throws Exception {
        PlantProductTransportArticle ppta = obj;

        // A null plant, product or transport article binds SQL NULL, so the insert relies on the
        // table's constraints for these key columns.
        if (ppta.getPlant() == null) {
            stmt.setNull(1, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(1,ppta.getPlant().getID());
        }
        if (ppta.getProduct() == null) {
            stmt.setNull(2, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(2, ppta.getProduct().getID());
        }
        if (ppta.getTransportArticle() == null) {
            stmt.setNull(3, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(3, ppta.getTransportArticle().getID());
        }
        stmt.setInt(4, ppta.getMaxCartQty());
        stmt.setLong(5, systemUserID);
        stmt.setTimestamp(6, Timestamp.valueOf(LocalDateTime.now()));
        stmt.execute();

            // The table key is the composite (plant, product, transport article), so there is no
            // generated id to return.
            return 0;
    }

    /**
     * This method does the update of the database record.
     *
     * @param stmt         the <code>PreparedStatement</code> to be used.
     * @param obj          the object to be stored.
     * @param systemUserID the current systemuser's id.
     *
     */
    @Override
    public void store(PreparedStatement stmt, PlantProductTransportArticle obj, long systemUserID) throws Exception {
        PlantProductTransportArticle ppta = obj;
        int index = 1;

        stmt.setInt(index++,ppta.getMaxCartQty());
        stmt.setLong(index++,systemUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        // The key columns come last, matching the WHERE clause order in STORE. A null plant,
        // product or transport article fails here with a NullPointerException, unlike in create.
        stmt.setLong(index++,ppta.getPlant().getID());
        stmt.setLong(index++,ppta.getProduct().getID());
        stmt.setLong(index++,ppta.getTransportArticle().getID());




        int rows = stmt.executeUpdate();

        //If ExecuteUpdate returns 0 modified rows then the record was not found,
        // hence it has to be created.
        if (rows == 0) {
            // Zero updated rows are reported as an SQLException with vendor code 1403, because
            // saveTransportArticlesPerPlantProduct catches exactly that code and falls back to
            // create. Changing the code here breaks the store-or-create path.
            throw new SQLException("", "", 1403);
        }
    }

    /**
     * This method attempts to load an object from the database.
     *
     * @param stmt     the <code>PreparedStatement</code> to be used.
     * @param obj       the object that needs to be loaded from the database.
     *
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PlantProductTransportArticle obj) throws Exception {
        PlantProductTransportArticle ppta = obj;

        stmt.setLong(1
                , ppta.getPlant().getID());
        stmt.setLong(2
                , ppta.getProduct().getID());
        stmt.setLong(3
                , ppta.getTransportArticle().getID());
        ResultSet rs = null;

        try
        {
            rs = stmt.executeQuery();
            // A missing row is reported with the same 1403 code that store uses.
            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }

            //No need to set plant_id or product_id or transportarticle_id as this is taken care of beforehand
            ppta.setMaxCartQty(rs.getInt(4));
            ppta.setSystemUserID(rs.getLong(5));
            ppta.setTimestamp(rs.getTimestamp(6));

        } //End Try
        finally {
            DbUtils.close(rs);
        }  //End Finally

    }

    /**
     * Not supported for this implementation.
     *
     * @param sc <code>SelectionCriteria</code> describing the criteria that need to be
     *           fulfilled in order to fetch the data.
     * @return  always <code>null</code>.
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<PlantProductTransportArticle> getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Callers receive null rather than an empty list, so the result must be checked before it
        // is iterated.
        return null;

    }

    /**
     * This method gets a <code>List</code> with the <code>ProductTransportArticle</code> objects for a certain plant and product.
     *
     * @param  plantID   the unique identifier of the plant for which the data needs
     *                   to be returned.
     * @param  productID the unique identifier of the product for which the data needs
     *                   to be returned.
     * @return <code>List</code> containing <code>ProductTransportArticle</code> objects.
     * @throws ServerArchipelException
     */

    public ArrayList getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long languageID = getSession().getCurrentLanguage().getID();

        try {
            // The query starts from transportarticle with left outer joins, so every transport
            // article is returned, including those with no row for this plant and product. For
            // those rows, maxcartqty, systemuser_id and timestamp come back as SQL NULL.
            String sqlStatement =
                    "select ta.transportarticle_id,\r\n" +
                    "       ppt.maxcartqty,\r\n" +
                    "       ta.code,\r\n" +
                    "       d.description,\r\n" +
                    "       ppt.systemuser_id,\r\n" +
                    "       ppt.timestamp\r\n" +
                    "  from transportarticle ta\r\n" +
                    "  left outer join transportarticle_desc d\r\n" +
                    "    on d.transportarticle_id = ta.transportarticle_id\r\n" +
                    "   and d.language_id = ?\r\n" +
                    "  left outer join plantproducttransportarticle ppt\r\n" +
                    "    on ppt.transportarticle_id = ta.transportarticle_id\r\n" +
                    "   and ppt.plant_id = ?\r\n" +
                    "   and ppt.product_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, languageID);
            stmt.setLong(index++, plantID);
            stmt.setLong(index++, productID);
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint used as the initial capacity. It does not limit
            // how many rows are read.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                // The object id is always -1, because the composite-key rows have no id of their
                // own. The same variable is reused below to read systemuser_id.
                long id = -1;
                index = 1;

                ProductTransportArticle transportarticle
                        = new ProductTransportArticle(id);
                transportarticle.setProduct(new Product(productID));
                transportarticle.setTransportArticle(new TransportArticle(rs.getLong(index++))); //col1
                int maxAcrtQty = rs.getInt(index++); //col2
                // wasNull is checked so that the object's own defaults are kept for articles that
                // have no row for this plant and product.
                if (!rs.wasNull()) {
                    transportarticle.setMaxCartQty(maxAcrtQty);
                }
                transportarticle.getTransportArticle().setCode(rs.getString(index++)); //code is col3
                // The description column is read twice without advancing index. It is added as a
                // description object and is also set as the user-language text.
                transportarticle.getTransportArticle().addDescription(
                        new DescriptionObject('U', getSession().getCurrentLanguage(),
                                rs.getString(index)));
                transportarticle.getTransportArticle().setDescriptionUserLang(rs.getString(index++)); //description is col4
                id = rs.getLong(index++); //systemuser_id is col5
                if (!rs.wasNull()) {
                    transportarticle.setSystemUserID(id);
                }
                Timestamp timeStamp = rs.getTimestamp(index++); //timestamp is col6
                if (!rs.wasNull()) {
                    transportarticle.setTimestamp(timeStamp);
                }

                al.add(transportarticle);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // If an exception is handled, al may still be null when the error occurs before the list
        // is created, or it may hold only part of the rows.
        return al;

    }

    /**
     * This method saves the given transport article lines of a plant and product:
     * lines with a max cart qty of -999 are removed, others are updated or created.
     *
     * @param lines <code>List</code> with <code>PlantProductTransportArticle</code> objects.
     * @throws ServerArchipelException
     */
    public void saveTransportArticlesPerPlantProduct(ArrayList lines) throws ServerArchipelException {
        Iterator it = lines.iterator();
        Connection con = Transaction.getConnection();
        PreparedStatement stmtStore = null;
        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;

        try {


            //Prepare this statement Once (instead of in the loop)
            stmtStore = con.prepareStatement(STORE);
            // All three statements are prepared once and reused for every line. Each one is closed
            // separately in the finally block.
            stmtCreate = con.prepareStatement(CREATE);
            stmtRemove = con.prepareStatement(REMOVE);
            long systemUserID = getSysUserID();


            while (it.hasNext()) {
                PlantProductTransportArticle ppta
                        = (PlantProductTransportArticle) it.next();
                // -999 in max cart qty marks a line for deletion. Such a line is removed and never
                // stored, so -999 can never be saved as a real quantity.
                if (ppta.getMaxCartQty() == -999) { // max cart qty = -999 --> this means that line was 'deleted'  ie must be removed from db!!
                    try {
                        stmtRemove.setLong(1, ppta.getPlant().getID());
                        stmtRemove.setLong(2, ppta.getProduct().getID());
                        stmtRemove.setLong(3, ppta.getTransportArticle().getID());
                        stmtRemove.executeUpdate();
                    } catch (SQLException sqle) {
                        // Only vendor code 1403 is swallowed here. executeUpdate reports a delete
                        // of no rows as a count of 0 rather than an exception, so a missing row
                        // passes silently either way.
                        if (sqle.getErrorCode() != 1403) {
                            throw sqle; // If no record found in removal, it's ok: forget it (as it has been removed).
                        }
                    }
                } else {
                    try {
                        // The store is tried first and the create is done only on code 1403. Every
                        // existing line therefore costs one update, and every new line costs one
                        // update plus one insert.
                        this.store(stmtStore, ppta, systemUserID);
                    } catch (SQLException sqle) {
                        //If record does not exist -> need to be created instead of 'stored'.
                        if (sqle.getErrorCode() == 1403) {
                            // stmtCreate is reused across iterations. create sets all six
                            // parameters each time, so no value from an earlier line carries over.
                            this.create(stmtCreate, ppta, systemUserID);
                        } else {
                            // Any other SQL error stops the loop. Lines already processed are not
                            // undone here, so the outcome depends on the transaction behind
                            // Transaction.getConnection().
                            throw sqle;
                        }
                    }
                }

        }

    }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // The statements are closed but the connection is not, since it belongs to
            // Transaction.
            DbUtils.close(stmtStore);
            DbUtils.close(stmtCreate);
            DbUtils.close(stmtRemove);
        }

    }

    /**
     * This method indicates whether a max-transportarticle was defined for this plant and product.
     *
     * @param plantID      the identifier of the plant to which the max-cart is defined
     * @param productID    the identifier of the product to which the max-cart is defined
     *
     * @return true if maxCart is defined, false otherwise.
     * @throws ServerArchipelException
     */
    public boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    "select ppt.transportarticle_id\r\n"+
                    "  from plantproducttransportarticle ppt\r\n"+
                    "   where ppt.plant_id = ?\r\n"+
                    "   and ppt.product_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, plantID); // plant = col1
            stmt.setLong(index++, productID); // product = col2

            rs = stmt.executeQuery();
            // Only the first row matters, since the method only asks whether at least one row
            // exists for this plant and product.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {

        DbUtils.close(rs, stmt);
    }
        // This is reached only after ExceptionHandlerServer.handle returns, so a failed query is
        // reported as "not defined".
        return false;
    }

}
