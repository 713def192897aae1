/*
 * Keeps the links between a product and a transport article, each with a max cart quantity, in
 * table PRODUCTTRANSPORTARTICLE. The constructor fills the inherited SQL templates, and create,
 * store and loadInfo bind values into statements prepared from them.
 * saveTransportArticlesPerProduct prepares one statement per template and, for each line, either
 * deletes the link, updates it, or inserts it when the update signals "no row" through
 * SQLException error code 1403. Two list queries start from every transport article and left-join
 * the product's link (or the per-size link) plus the description in the session language, so
 * unlinked articles also come back. All JDBC work runs on the connection from
 * Transaction.getConnection().
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.TransportArticle;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * <p>Title: PDProductTransportArticle</p>
 *
 * <p>Description: Class to manipulate product transport articles</p>
 *
 */
@Repository
public class PDProductTransportArticle extends PersistenceDelegate<ProductTransportArticle> {

  /**
   * The parameter positions in these templates must match the setX indices used in create, store
   * and loadInfo, so a change to one requires the same change in the other.
   */
  public PDProductTransportArticle() {
    // The six values are bound in column order, and the key in position 1 comes from
    // getTableNextID, not from the database itself.
    CREATE = "insert into PRODUCTTRANSPORTARTICLE "+
             "(PRODUCTTRANSPORTARTICLE_ID, PRODUCT_ID, TRANSPORTARTICLE_ID, MAXCARTQTY, "+
             "SYSTEMUSER_ID, TIMESTAMP) "+
             "values (?, ?, ?, ?, ?, ?)";

    // loadInfo reads only columns 2 to 6, so column 1 is the key already known to the caller.
    LOAD = "select producttransportarticle_id, product_id, transportarticle_id, maxcartqty, "+
           "systemuser_id, timestamp "+
           "from PRODUCTTRANSPORTARTICLE where producttransportarticle_id = ?";

    // The row is found by the product and transport article pair, not by the surrogate ID, so
    // parameters 6 and 7 repeat that pair while parameters 1 and 2 may give the row a new pair.
    STORE = "update PRODUCTTRANSPORTARTICLE "+
            "set PRODUCT_ID = ?, TRANSPORTARTICLE_ID = ?, MAXCARTQTY = ?, "+
            "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ? and TRANSPORTARTICLE_ID = ?";
    // Deletion is also keyed on the pair, which lets saveTransportArticlesPerProduct remove a link
    // without knowing its ID.
    REMOVE = "delete from PRODUCTTRANSPORTARTICLE where PRODUCT_ID = ? and TRANSPORTARTICLE_ID = ?";
  }

  /**
   * create()
   * Saves a new product transport article in the database
   *
   * @param stmt PreparedStatement
   * @param obj ProductTransportArticle
   * @param sysUserID long
   * @throws Exception
   * @return the ID that was set for the product transport article in the database
   */
  @Override
  public long create(PreparedStatement stmt, ProductTransportArticle obj, long sysUserID) throws Exception{

    ProductTransportArticle productTransportArticle = obj;
    long id = 0;

    // The next key for the table is taken on the transaction's connection before any value is
    // bound, and it is returned so the caller learns the new row's key.
    id = getTableNextID(Transaction.getConnection(), "PRODUCTTRANSPORTARTICLE");

    stmt.setLong(1, id);
    // A missing product or transport article is written as a NUMERIC NULL instead of raising an
    // error.
    if (productTransportArticle.getProduct() == null)
      stmt.setNull(2, Types.NUMERIC);
    else
      stmt.setLong(2, productTransportArticle.getProduct().getID());
    if (productTransportArticle.getTransportArticle() == null)
      stmt.setNull(3, Types.NUMERIC);
    else
      stmt.setLong(3, productTransportArticle.getTransportArticle().getID());
    stmt.setInt(4, productTransportArticle.getMaxCartQty());
    stmt.setLong(5, sysUserID);
    // The timestamp is the application server's clock at bind time, not the database's.
    stmt.setTimestamp(6, Timestamp.valueOf(LocalDateTime.now()));

    stmt.execute();

    return id;

  }

  /**
   * store()
   * Updates an existing product transport article in the database
   *
   * @param stmt PreparedStatement
   * @param obj ProductTransportArticle
   * @param sysUserID long
   * @throws Exception
   */
  @Override
  public void store(PreparedStatement stmt, ProductTransportArticle obj, long sysUserID) throws Exception{

    ProductTransportArticle productTransportArticle = obj;
    int rows;

    if (productTransportArticle.getProduct() == null)
      stmt.setNull(1, Types.NUMERIC);
    else
      stmt.setLong(1, productTransportArticle.getProduct().getID());
    if (productTransportArticle.getTransportArticle() == null)
      stmt.setNull(2, Types.NUMERIC);
    else
      stmt.setLong(2, productTransportArticle.getTransportArticle().getID());
    stmt.setInt(3, productTransportArticle.getMaxCartQty());
    stmt.setLong(4, sysUserID);
    stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));

    stmt.setLong(6, productTransportArticle.getProduct().getID());
    stmt.setLong(7, productTransportArticle.getTransportArticle().getID());

    // A count of 0 means no row exists for the pair, and error code 1403 lets
    // saveTransportArticlesPerProduct catch exactly that case and insert instead.
    rows = stmt.executeUpdate();

    if (rows == 0)
      throw new SQLException("", "", 1403);

  }

  /**
   * Fills the given object in place from the row with its ID and throws SQLException code 1403
   * when there is none; only the result set is closed here, while the statement stays with the
   * caller.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, ProductTransportArticle obj) throws Exception{
    ProductTransportArticle productTransportArticle = obj;

    stmt.setLong(1, productTransportArticle.getID());

    ResultSet rs = null;

    try{

      rs = stmt.executeQuery();

      if (!rs.next()) {
        throw new SQLException("", "", 1403);
      }

      // getLong yields 0 for a NULL column, so wasNull is what separates a missing product from an
      // ID of 0.
      long id = rs.getLong(2);
      if (rs.wasNull())
        productTransportArticle.setProduct(null);
      else
        productTransportArticle.setProduct(new Product(id));

      id = rs.getLong(3);
      if (rs.wasNull())
        productTransportArticle.setTransportArticle(null);
      else
        productTransportArticle.setTransportArticle(new TransportArticle(id));

      // These three columns are read without a null check, so a NULL max cart quantity or user ID
      // becomes 0.
      productTransportArticle.setMaxCartQty(rs.getInt(4));
      productTransportArticle.setSystemUserID(rs.getLong(5));
      productTransportArticle.setTimestamp(rs.getTimestamp(6));

    }finally{
      DbUtils.close(rs);
    }
  }

  /**
   * getTransportArticlesPerProduct()
   *
   * Gets all transportArticles linked to a product
   *
   * @param productID long
   * @throws ServerArchipelException
   * @return ArrayList<ProductTransportArticle>
   */
  public ArrayList getTransportArticlesPerProduct(long productID) throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    // The session language is used both as the description filter in the query and as the language
    // of each DescriptionObject.
    long languageID = this.getSession().getCurrentLanguage().getID();
    try{
      // transportarticle drives the query, so every transport article appears even without a link
      // to the product, and its link and description columns are then NULL.
      String sqlStatement = "select pta.producttransportarticle_id,\r\n"+
                            "       pta.product_id,\r\n"+
                            "       ta.transportarticle_id,\r\n"+
                            "       pta.MAXCARTQTY,\r\n"+
                            "       ta.code,\r\n"+
                            "       d.description,\r\n"+
                            "       pta.systemuser_id,\r\n"+
                            "       pta.timestamp\r\n"+
                            "  from transportarticle ta\r\n"+
                            "  left outer join transportarticle_desc d\r\n"+
                            "    on d.transportarticle_id = ta.transportarticle_id and d.language_id = ?\r\n"+
                            "  left outer join producttransportarticle pta\r\n"+
                            "    on pta.transportarticle_id = ta.transportarticle_id and pta.product_id = ?\r\n";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      // Binding order (language, then product) follows the order of the placeholders in the two ON
      // clauses.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, productID);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      while (rs.next()) {

        // Transport articles without a link to the product get ID -1
        long id = rs.getLong(1);
        if (rs.wasNull())
          id = -1;
        // Column 1 has already been read above, so reading resumes at column 2.
        index = 1;
        index++;
        ProductTransportArticle transportArticle = new ProductTransportArticle(id);
        // pta.product_id is NULL for unlinked articles, and then the product stays unset.
        id = rs.getLong(index++);
        if (!rs.wasNull())
          transportArticle.setProduct(new Product(id));
        // This ID comes from the driving table, so it is present even for unlinked rows.
        transportArticle.setTransportArticle(new TransportArticle(rs.getLong(index++)));
        // For unlinked rows the max cart quantity keeps whatever default ProductTransportArticle
        // gives it.
        int maxAcrtQty = rs.getInt(index++);
        if (!rs.wasNull())
          transportArticle.setMaxCartQty(maxAcrtQty);
        transportArticle.getTransportArticle().setCode(rs.getString(index++));
        // The description column is read here without advancing the index and read again on the
        // next line with index++. For example, column 6 serves both calls and column 7 then gives
        // systemuser_id.
        transportArticle.getTransportArticle().addDescription(new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(index)));
        transportArticle.getTransportArticle().setDescriptionUserLang(rs.getString(index++));
        id = rs.getLong(index++);
        if (!rs.wasNull())
          transportArticle.setSystemUserID(id);
        Timestamp timeStamp = rs.getTimestamp(index++);
        if (!rs.wasNull())
          transportArticle.setTimestamp(timeStamp);

        al.add(transportArticle);

      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * existsMaxCartTransportArticlesPerProduct()
   * 
   * @param productID long
   * @throws ServerArchipelException
   * @return boolean
   */
  public boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try{
      // Only existence is tested: any link of this product with a max cart quantity above zero
      // makes the result true, so 0 and -999 do not count.
      String sqlStatement = "select pta.producttransportarticle_id\r\n"+
                            "  from producttransportarticle pta\r\n"+
                            "    where pta.product_id = ? and pta.MAXCARTQTY > 0 ";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      stmt.setLong(index++, productID);

      rs = stmt.executeQuery();

      // One row is enough, and the return inside try still runs the finally block that closes rs
      // and stmt.
      if (rs.next())
        return true;
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // Reached when no row matched, or after the handler has dealt with an exception.
    return false;
  }

  /**
   * getTransportArticlesPerProductSize()
   * 
   * Get all transportArticles for a product and for SizeID, based on
   * table productsizetransparticle
   * 
   * @param productID long
   * @param sizeID long
   * @throws ServerArchipelException
   * @return ArrayList
   */
  public ArrayList getTransportArticlesPerProductSize(long productID, long sizeID) throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    long languageID = this.getSession().getCurrentLanguage().getID();
    try{
      // Same shape as the per-product query but joins productsizetransparticle on product and size
      // definition, so every transport article is listed with that size's values or NULLs.
      String sqlStatement = "select ta.transportarticle_id,\r\n"+
                            "       psa.MAXCARTQTY,\r\n"+
                            "       ta.code,\r\n"+
                            "       d.description,\r\n"+
                            "       psa.systemuser_id,\r\n"+
                            "       psa.timestamp\r\n"+
                            "  from transportarticle ta\r\n"+
                            "  left outer join transportarticle_desc d \r\n"+
                            "    on d.transportarticle_id = ta.transportarticle_id and d.language_id = ?\r\n"+
                            "  left outer join productsizetransparticle psa\r\n"+
                            "    on psa.transportarticle_id = ta.transportarticle_id\r\n"+
                            "   and psa.product_id = ?\r\n"+
                            "   and psa.sizedefinition_id = ?";

      stmt = con.prepareStatement(sqlStatement);

      int index = 1;

      stmt.setLong(index++, languageID);
      stmt.setLong(index++, productID);
      // Bound in placeholder order: language, product, size.
      stmt.setLong(index++, sizeID);
      
      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      while (rs.next()) {

        // Rows of the per-size table carry no link ID, so every returned object gets -1.
        long id = -1;
        index = 1;
        ProductTransportArticle transportArticle = new ProductTransportArticle(id);
        // Unlike getTransportArticlesPerProduct, the product is always taken from the argument,
        // even when no per-size row matched.
        transportArticle.setProduct(new Product(productID));
        transportArticle.setTransportArticle(new TransportArticle(rs.getLong(index++)));
        int maxAcrtQty = rs.getInt(index++);
        if (!rs.wasNull())
          transportArticle.setMaxCartQty(maxAcrtQty);
        transportArticle.getTransportArticle().setCode(rs.getString(index++));
        // As above, the description column is read twice, and only the second read advances the
        // index.
        transportArticle.getTransportArticle().addDescription(new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(index)));
        transportArticle.getTransportArticle().setDescriptionUserLang(rs.getString(index++));
        id = rs.getLong(index++);
        if (!rs.wasNull())
          transportArticle.setSystemUserID(id);
        Timestamp timeStamp = rs.getTimestamp(index++);
        if (!rs.wasNull())
          transportArticle.setTimestamp(timeStamp);

        al.add(transportArticle);

      }
    }catch(Exception e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  @Override
  public ArrayList<ProductTransportArticle> getCollection(SelectionCriteria sc) throws ServerArchipelException{
    return null;
  }

  /**
   * saveTransportArticlesPerProduct()
   * Saves the transportArticles that are linked to a product.
   * Lines with a max cart quantity of -999 are removed.
   *
   * @param lines ArrayList
   *
   * @throws ServerArchipelException
   */
  public void saveTransportArticlesPerProduct(ArrayList lines) throws ServerArchipelException{

    // Each of the three statements is prepared once and reused for every line, since rebinding
    // only overwrites parameters.
    Iterator it = lines.iterator();
    Connection con = Transaction.getConnection();
    PreparedStatement stmtStore = null;
    PreparedStatement stmtCreate = null;
    PreparedStatement stmtRemove = null;
    try {
      stmtStore = con.prepareStatement(STORE);
      stmtCreate = con.prepareStatement(CREATE);
      stmtRemove = con.prepareStatement(REMOVE);
      // The user ID is fetched once and stamped on every row written in this call.
      long sysUserID = this.getSysUserID();

      while (it.hasNext()) {
        ProductTransportArticle pta = (ProductTransportArticle)it.next();

        // A max cart quantity of -999 marks a line whose link should be deleted rather than saved.
        if (pta.getMaxCartQty() == -999) {
          try {
            stmtRemove.setLong(1, pta.getProduct().getID());
            stmtRemove.setLong(2, pta.getTransportArticle().getID());
            // Under JDBC a delete that matches no row returns 0 without an exception, so an absent
            // link passes silently either way.
            stmtRemove.executeUpdate();
          } catch (SQLException sqle) {
            // If it was not found, then it does not exist and that's okay
            if (sqle.getErrorCode() == 1403) {
            // Something different happened, we have to notify
            } else {
              throw sqle;
            }
          }
        } else {
          try {
            // Update first, then insert on code 1403. For example, a line for product 5 and
            // article 7 with quantity 3 and no existing row updates 0 rows, store throws 1403, and
            // create inserts it under the next key.
            this.store(stmtStore, pta, sysUserID);
          } catch (SQLException sqle) {
            // If it was not found, then we go ahead and create the row
            if (sqle.getErrorCode() == 1403) {
              this.create(stmtCreate, pta, sysUserID);
            // Something different happened, we have to notify
            } else {
              throw sqle;
            }
          }
        }
      }
    }catch(Exception e){
      // Any exception, including the rethrown ones, ends the loop, so later lines are not
      // processed before the handler is called.
      ExceptionHandlerServer.handle(e);
    } finally {
      // Each statement is closed in its own call, so all three are passed to DbUtils.close.
      DbUtils.close(stmtStore);
      DbUtils.close(stmtCreate);
      DbUtils.close(stmtRemove);
    }
  }
}
