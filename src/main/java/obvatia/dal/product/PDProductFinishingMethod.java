/*
 * Reads and writes the links between products and finishing methods in PRODUCTFINISHINGMETHOD,
 * keyed by product ID and finishing method ID, together with the special charges attached to each
 * link in PRODUCTFINISHINGMETHODCHARGE. The parent class runs create, store and remove using the
 * SQL handed to its constructor and the bind methods overridden here. After each create or store,
 * actionsAfterStore applies the special-charge changes by their I/D flags and writes the sort
 * address. loadAll builds one query with an optional per-customer price-list filter and loads
 * special charges for each row it reads. The remaining methods are standalone queries on the
 * current transaction's connection, using the session's language and plant; most route errors to
 * ExceptionHandlerServer and fall back to null, 0 or false if the handler returns.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDSpecialCharge;
import obvatia.dal.garment.PDSortAddressProductFinishingMethod;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductFinishingMethod extends PDPOChild<ProductFinishingMethod> {

  /**
   * Supplies the column reader for special-charge rows in loadRelatedSpecialCharges; it is not
   * assigned anywhere in this class.
   */
  private PDSpecialCharge pdSpecialCharge;
  /**
   * Receives the sort address of each finishing method after every create and store; it is not
   * assigned anywhere in this class.
   */
  private PDSortAddressProductFinishingMethod pdSortAddressProductFinishingMethod;

  public PDProductFinishingMethod() {
    // The insert binds product first, while the update and delete keep the key columns last;
    // store, create and remove bind in exactly these orders. LOAD and REMOVE_ALL are keyed by
    // product only, so they cover every finishing method of one product.
    super("insert into PRODUCTFINISHINGMETHOD (product_id, finishingmethod_id, systemuser_id, timestamp, EXPIRATIONDAYS) " +
            "values (?, ?, ?, ?, ?)",
        "update PRODUCTFINISHINGMETHOD " +
            "set systemuser_id = ?, timestamp = ?, EXPIRATIONDAYS = ? " +
            "  where product_id = ? and finishingmethod_id = ?",
        "delete from PRODUCTFINISHINGMETHOD " +
            "where product_id = ? and finishingmethod_id = ?");
    LOAD = " select product_id, finishingmethod_id, systemuser_id, timestamp, EXPIRATIONDAYS " +
        " from productfinishingmethod " +
        "where product_id = ?";
    REMOVE_ALL = "delete from PRODUCTFINISHINGMETHOD " +
        "where product_id = ?";
  }

  @Override
  public ArrayList<ProductFinishingMethod> loadAll(long parentID) throws ServerArchipelException {
    // Loads every row with special charges and no customer filter.
    return loadAll(parentID, false);
  }

  public ArrayList<ProductFinishingMethod> loadAll(long parentID, boolean justFirstOneNeeded) throws ServerArchipelException {
    // Defaults to loading special charges for each row.
    return loadAll(parentID, justFirstOneNeeded, true);
  }

  /**
   * Placeholders are bound in column order by updateRelatedSpecialCharges: special charge,
   * product, finishing method, user, timestamp.
   */
  public static final String ADD_PRODFINISHINGMETHODCHARGE =
      "insert into PRODUCTFINISHINGMETHODCHARGE" +
          "(SPECIALCHARGE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) " +
          "values (?, ?, ?, ?, ?)";


  /**
   * Deletes exactly one link row, identified by special charge, product and finishing method.
   */
  public static final String REMOVE_PRODFINISHINGMETHODCHARGE =
      "delete from PRODUCTFINISHINGMETHODCHARGE " +
          "where SPECIALCHARGE_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?";

  public ArrayList<ProductFinishingMethod> loadAll(long idProduct,
                                                   boolean justFirstOneNeeded,
                                                   boolean loadSpecialCharges) throws ServerArchipelException {
    // A value of -1 for both filter arguments switches the per-customer price-list filter off.
    return loadAll(idProduct, justFirstOneNeeded, loadSpecialCharges, -1, -1);
  }

  public ArrayList<ProductFinishingMethod> loadAll(long idProduct,
                                                   boolean justFirstOneNeeded,
                                                   boolean loadSpecialCharges,
                                                   long filterForPriceListPerCustomer_CustomerID,
                                                   long filterForPriceListPerCustomer_SizeDefID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Today's date is compared with plc.dateinactive using a strict "greater than", so a price
    // list that becomes inactive today is already excluded.
    java.sql.Date today = Date.valueOf(LocalDate.now());
    try {
      // Placeholders are bound in textual order: the language for the description sub-select, then
      // the plant in the outer join to folding programs. Because that join is outer, a finishing
      // method with no folding program at the current plant still appears, with a null sort
      // address.
      String sqlStatement =
          "select distinct /*+ index(foldingprogramdefinition XAK1FOLDINGPROGRAMDEFINITION)*/ PF.FINISHINGMETHOD_ID, PF.SYSTEMUSER_ID, PF.TIMESTAMP, PF.EXPIRATIONDAYS, F.CODE, " +
              PDPOChild.getCFsDescriptionSubSelect("PF.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", F.ACTIVE, f.Washtype, f.priceFactor, FPD.foldingprogram, F.Color, F.CHIPPED " +
              "from PRODUCTFINISHINGMETHOD PF left outer join foldingprogramdefinition FPD on PF.PRODUCT_ID = FPD.PRODUCT_ID AND PF.FINISHINGMETHOD_ID = FPD.FINISHINGMETHOD_ID and FPD.PLANT_ID = ?, FINISHINGMETHOD F ";

      // Any customer ID of 0 or more enables the filter, so 0 counts as a real customer. The
      // derived table q unions the wash, rent and sales prices of the customer's active general
      // price lists that are still valid after today.
      if (filterForPriceListPerCustomer_CustomerID > -1) {
        sqlStatement += " , ";
        sqlStatement += " (select 1 a, w.product_id, w.finishingmethod_id ";
        // Each union branch gains sizedefinition_id only when a size filter is given, so all three
        // branches keep the same column count.
        if (filterForPriceListPerCustomer_SizeDefID > -1) {
          sqlStatement += ", w.sizedefinition_id ";
        }
        sqlStatement += " from pricelistpercustomer plc, generalpricelist gp, generalwashprice w\n" +
            "              where plc.generalpricelist_id = gp.generalpricelist_id \n" +
            "                    and gp.generalpricelist_id = w.generalpricelist_id \n" +
            "                    and plc.dateinactive > ? \n" +
            "                    and plc.customer_id = ? \n" +
            "                    and gp.active = ? \n" +
            "             union all\n" +
            "             select 1 a, r.product_id, r.finishingmethod_id\n";
        if (filterForPriceListPerCustomer_SizeDefID > -1) {
          sqlStatement += ", r.sizedefinition_id ";
        }
        sqlStatement += " from pricelistpercustomer plc, generalpricelist gp, generalrentprice r\n" +
            "              where plc.generalpricelist_id = gp.generalpricelist_id \n" +
            "                    and gp.generalpricelist_id = r.generalpricelist_id \n" +
            "                    and plc.dateinactive > ?  \n" +
            "                    and gp.active = ? \n" +
            "                    and plc.customer_id = ? \n" +
            "             union all\n";
        // Sales prices have no finishing method, so this branch yields -1 in that column; the join
        // condition below lets -1 match any finishing method of the product.
        sqlStatement += " select 1 a, s.product_id, -1 \n";
        if (filterForPriceListPerCustomer_SizeDefID > -1) {
          sqlStatement += ", s.sizedefinition_id ";
        }
        sqlStatement += "              from pricelistpercustomer plc, generalpricelist gp, generalsalesprice s\n" +
            "              where plc.generalpricelist_id = gp.generalpricelist_id \n" +
            "                    and gp.generalpricelist_id = s.generalpricelist_id \n" +
            "                    and plc.dateinactive > ? \n" +
            "                    and gp.active = ? \n" +
            "                    and plc.customer_id = ?\n" +
            " ) q ";
      }

      // Example: with the customer filter on, a product that has only a sales price in the
      // customer's list keeps all of its finishing methods through the -1 match. A product with
      // only a wash price for method 7 keeps just method 7.
      sqlStatement += " where PF.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID ";
      if (filterForPriceListPerCustomer_CustomerID > -1) {
        sqlStatement += " and q.a > 0 and q.product_id = PF.PRODUCT_ID ";
        sqlStatement += " and (q.finishingmethod_id = PF.FINISHINGMETHOD_ID or q.finishingmethod_id = -1) ";
        // The size condition is appended last, so its placeholder comes just before the product ID
        // in the binding sequence.
        if (filterForPriceListPerCustomer_SizeDefID > -1)
          sqlStatement += " and q.sizedefinition_id = ? ";
      }

      sqlStatement += "and PF.PRODUCT_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // Binding must follow the placeholder order built above. Exactly three placeholders exist in
      // total when the filter is off, and twelve when both customer and size filters are on.
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
      if (filterForPriceListPerCustomer_CustomerID > -1) {
        // The wash branch checks date, customer, active; the rent and sales branches check date,
        // active, customer. The binds mirror that difference.
        stmt.setDate(idx++, today);
        stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
        stmt.setString(idx++, "Y");
        stmt.setDate(idx++, today);
        stmt.setString(idx++, "Y");
        stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
        stmt.setDate(idx++, today);
        stmt.setString(idx++, "Y");
        stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
        if (filterForPriceListPerCustomer_SizeDefID > -1)
          stmt.setLong(idx++, filterForPriceListPerCustomer_SizeDefID);
      }
      stmt.setLong(idx++, idProduct);
      rs = stmt.executeQuery();

      ArrayList<ProductFinishingMethod> productFM = new ArrayList<>();
      while (rs.next()) {
        // Each object is tied to the requested product. Its own ID is the finishing method ID,
        // which together with the product forms the row key.
        ProductFinishingMethod fm = new ProductFinishingMethod();
        fm.setProduct(new Product(idProduct, false));
        // fill object
        int col = 1;
        // Columns are read in the select list's order. The description is tagged for the session
        // language, ACTIVE and CHIPPED map "Y" to true, and the folding program becomes the sort
        // address.
        fm.setID(rs.getLong(col++));
        fm.setSystemUserID(rs.getLong(col++));
        fm.setTimestamp(rs.getTimestamp(col++));
        fm.setExpirationDays(rs.getInt(col++));
        fm.setCode(rs.getString(col++));
        fm.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(col++)));
        fm.setActive("Y".equals(rs.getString(col++)));
        fm.setWashType(rs.getInt(col++));
        fm.setPriceFactor(rs.getInt(col++));
        fm.setSortAddress(rs.getString(col++));
        fm.setColor(rs.getString(col++));
        fm.setChipped("Y".equals(rs.getString(col++)));
        // Type 1 applies no frequency filter in loadRelatedSpecialCharges, so all linked charges
        // are loaded. This costs one extra query per returned row.
        if (loadSpecialCharges)
          fm.setSpecialCharges(loadRelatedSpecialCharges(idProduct, fm.getID(), 1));
        productFM.add(fm);
        // Stops after the first row read, so the list holds at most one element.
        if (justFirstOneNeeded) {
          break;
        }
      }
      return productFM;
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
      // Reached only if the handler returns, in which case the caller gets null rather than an
      // empty list.
      return null;
    } finally {
      try {
        DbUtils.close(stmt);
        DbUtils.close(rs);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

  }

  @Override
  protected void store(PreparedStatement stmt, long productID, ProductFinishingMethod obj, long sysUserID) throws SQLException {
    ProductFinishingMethod fm = obj;
    int index = 1;
    // Binding follows the update statement: user, current time and expiration days, then the
    // product and finishing method keys.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
    stmt.setInt(index++, fm.getExpirationDays());
    stmt.setLong(index++, productID);
    stmt.setLong(index++, fm.getID());
    int rows = stmt.executeUpdate();
    // No matching row means the link does not exist. It is reported as an SQLException with vendor
    // code 1403 so the caller sees a failure instead of a silent no-op.
    if (rows == 0) {
      // PO was not modified successfully
      throw new SQLException("", "", 1403);
    }
  }

  @Override
  protected long create(PreparedStatement stmt, long productID, ProductFinishingMethod obj, long sysUserID) throws SQLException {
    ProductFinishingMethod fm = obj;
    // The finishing method ID is the key, so no sequence is used. The returned ID is simply the
    // finishing method's own ID.
    stmt.setLong(1, productID);
    stmt.setLong(2, fm.getID());
    stmt.setLong(3, sysUserID);
    stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
    stmt.setInt(5, fm.getExpirationDays());
    stmt.execute();
    return fm.getID();
  }

  @Override
  protected void actionsAfterCreate(ProductFinishingMethod po) throws ServerArchipelException {
    // A new link gets the same follow-up as an update: its charge flags are applied and its sort
    // address is written.
    actionsAfterStore(po);
  }

  @Override
  protected void actionsAfterStore(ProductFinishingMethod po) throws ServerArchipelException {
    ProductFinishingMethod fm = po;
    // Only charges flagged 'I' or 'D' cause SQL. The parent ID comes from the product attached to
    // the object, so po.getProduct() must be set.
    updateRelatedSpecialCharges(ADD_PRODFINISHINGMETHODCHARGE,
        REMOVE_PRODFINISHINGMETHODCHARGE,
        getParentID(po),
        po.getID(),
        fm.getSpecialCharges());
    // Arguments go in the order finishing method, product, sort address, which differs from the
    // order used in the charge update above.
    pdSortAddressProductFinishingMethod.storeSortAddress(fm.getID(), getParentID(fm), fm.getSortAddress());
  }

  @Override
  protected void remove(PreparedStatement stmt, long parentID, ProductFinishingMethod po) throws SQLException {
    stmt.setLong(1, parentID);
    stmt.setLong(2, po.getID());
    int result = stmt.executeUpdate();
    // if no rows deleted raise SQLException row not found
    if (result < 1) {
      throw new SQLException("", "", 1403);
    }
  }

  // remove product finishing method
  public void removeProductFinishingMethod(long parentID, long idFinishingMethod) throws ServerArchipelException {
    // Uses the inherited REMOVE statement, binding product then finishing method. Any exception,
    // including the no-row case raised below, is passed to the handler instead of propagating.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(REMOVE);
      stmt.setLong(1, parentID);
      stmt.setLong(2, idFinishingMethod);
      int rows = stmt.executeUpdate();
      if (rows == 0) {
        throw new SQLException("", "", 1403);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        DbUtils.close(stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }


  @Override
  protected String getErrorMessage(PersistentObject po) {
    ProductFinishingMethod fm = (ProductFinishingMethod) po;
    // Produces the localized "Product_Finishing" label followed by a space and the finishing
    // method code.
    return getResourceBundle().getString("Product_Finishing") + " " + fm.getCode();
  }

  @Override
  protected long getParentID(PersistentObject po) {
    ProductFinishingMethod fm = (ProductFinishingMethod) po;
    // Requires a product on the object. loadAll and getFinishingMethodsForWeb set one;
    // getAllProductFinishingMethods does not.
    return fm.getProduct().getID();
  }

  @Override
  public void load(ProductFinishingMethod po) throws ServerArchipelException {
  }

  @Override
  public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
    throw new UnsupportedOperationException("Method getCollection() not yet implemented.");
  }

  /**
   * Uses the default flag false, which for type 0 excludes delivery-frequency charges.
   */
  public ArrayList loadRelatedSpecialCharges(long productID, long finMethodID, int type) throws ServerArchipelException {
    return loadRelatedSpecialCharges(productID, finMethodID, type, false);
  }

  public ArrayList loadRelatedSpecialCharges(long productID, long finMethodID, int type, boolean specialChargeDelPerPieceRent) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    try {
      // The description sub-select receives an explicit "?" for the language. Together with the
      // plant in the outer join, that gives the bind order language, plant, product, finishing
      // method. The outer join keeps charges that have no plant-specific row.
      String sqlStatement = "select " + getGenericTableFields(SpecialCharge.class) + "," +
          "PFM.SYSTEMUSER_ID,PFM.TIMESTAMP, " +
          PDPOChild.getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID", "SPECIALCHARGE", "?") +
          "\t from PRODUCTFINISHINGMETHODCHARGE PFM, SPECIALCHARGE " +
          "  left outer join PLANTSPECIALCHARGE on SPECIALCHARGE.SPECIALCHARGE_id = PLANTSPECIALCHARGE.SPECIALCHARGE_id and PLANTSPECIALCHARGE.PLANT_ID = ? " +
          "where  PRODUCT_ID = ? and " +
          "       FINISHINGMETHOD_ID = ? and PFM.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID ";
      // Type 0 without the flag drops delivery-frequency charges; type 2 keeps only those. Type 1,
      // and type 0 with the flag set, load every linked charge.
      if (type == 0/*SalesInvoice*/ && !specialChargeDelPerPieceRent) {
        // STATIC_BILL_FREQ_DELIVERY=5
        sqlStatement += " and SPECIALCHARGE.FREQUENCY != 5";
      } else if (type == 2/*Revenue*/) {
        // STATIC_BILL_FREQ_DELIVERY=5
        sqlStatement += " and SPECIALCHARGE.FREQUENCY = 5";
      }
      stmtLoadAll = con.prepareStatement(sqlStatement);
      stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
      stmtLoadAll.setLong(2, getSession().getCurrentBusinessUnit().getPlant().getID());
      stmtLoadAll.setLong(3, productID);
      stmtLoadAll.setLong(4, finMethodID);
      rs = stmtLoadAll.executeQuery();

      ArrayList allChildren = new ArrayList();
      while (rs.next()) {
        int idx = 1; // column index
        // The first column is the charge ID.
        SpecialCharge specialcharge = new SpecialCharge(rs.getLong(idx++));
        // readDataIntoObject returns the next column index and replaces idx, so the post-increment
        // in the argument has no lasting effect. The user and timestamp that follow belong to the
        // link row, not to the charge itself.
        idx = pdSpecialCharge.readDataIntoObject(rs, specialcharge, idx++);
        specialcharge.setSystemUserID(rs.getLong(idx++));
        specialcharge.setTimestamp(rs.getTimestamp(idx++));
        specialcharge.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));

        allChildren.add(specialcharge);
      }
      return allChildren;
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      // Any exception yields null if the handler returns, so callers such as loadAll can store
      // null as the charge list.
      return null;
    } finally {
      try {
        DbUtils.close(rs);
        if (stmtLoadAll != null)
          stmtLoadAll.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  public void updateRelatedSpecialCharges(String CREATE, String REMOVE, long productID, long finMethodID, List objectList) throws ServerArchipelException {
    // A null or empty list means nothing changed, so no statements are prepared.
    if (objectList == null || objectList.isEmpty())
      return;

    // Sorts the caller's list in place before applying the changes.
    Collections.sort(objectList, new PDPOChild.ChildComparator());

    java.sql.Connection con = Transaction.getConnection();
    long sysUserID = getSysUserID();
    java.sql.PreparedStatement stmtCreate = null;
    java.sql.PreparedStatement stmtRemove = null;
    IPOChild poChild = null;
    try {
      // Both statements are prepared once and reused for every child. CREATE and REMOVE must use
      // the same parameter order as ADD_PRODFINISHINGMETHODCHARGE and
      // REMOVE_PRODFINISHINGMETHODCHARGE.
      stmtCreate = con.prepareStatement(CREATE);
      stmtRemove = con.prepareStatement(REMOVE);
      Iterator it = objectList.iterator();
      while (it.hasNext()) {
        poChild = (IPOChild) it.next();
        PersistentObject po = (PersistentObject) poChild;

        // Only 'I' and 'D' lead to SQL; any other flag, for example an unchanged child, is
        // skipped.
        switch (poChild.getDbFlag()) {
          case 'I'://CREATE
            stmtCreate.setLong(1, po.getID());
            stmtCreate.setLong(2, productID);
            stmtCreate.setLong(3, finMethodID);
            stmtCreate.setLong(4, sysUserID);
            stmtCreate.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
            stmtCreate.executeUpdate();
            break;
          case 'D':
            stmtRemove.setLong(1, po.getID());
            stmtRemove.setLong(2, productID);
            stmtRemove.setLong(3, finMethodID);
            stmtRemove.executeUpdate();
            break;
          default:
            break;
        }
      }
    } catch (Exception sqle) {
      // The first failing statement ends the loop, and earlier inserts and deletes stay on the
      // transaction's connection.
      ExceptionHandlerServer.handle(sqle);
    } finally {
      try {
        if (stmtCreate != null)
          stmtCreate.close();
        if (stmtRemove != null)
          stmtRemove.close();
      } catch (Exception ex) {
        // Errors while closing are only logged, so a close failure never reaches the caller.
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }
  }

  /**
   * Performs the same insert as ADD_PRODFINISHINGMETHODCHARGE, but for a single charge. Exceptions
   * propagate to the caller instead of going to the handler.
   */
  public void insertProductFinishingMethodCharge(long specialcharge_id, long product_id, long finishingmethod_id) throws Exception {
    PreparedStatement stmt = null;
    try {
      Connection conn = Transaction.getConnection();
      long sysUserID = getSysUserID();
      String sqlStatement =
          "insert into PRODUCTFINISHINGMETHODCHARGE( " +
              " SPECIALCHARGE_ID, PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP)" +
              " values (" + getParams(5) + ") ";
      stmt = conn.prepareStatement(sqlStatement);
      stmt.setLong(1, specialcharge_id);
      stmt.setLong(2, product_id);
      stmt.setLong(3, finishingmethod_id);
      stmt.setLong(4, sysUserID);
      stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
      stmt.execute();
    } finally {
      DbUtils.close(stmt);
    }
  }

  public int getExpirationDays(long product_id, long finishingmethod_id) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Returns 0 when no link exists, when the column is null (getInt yields 0), or when the
    // handler returns after an error.
    int ret = 0;
    try {
      Connection conn = Transaction.getConnection();
      String sqlStatement =
          "select pfm.expirationdays from productfinishingmethod pfm \n" +
              "where pfm.product_id = ? and pfm.finishingmethod_id = ? ";
      stmt = conn.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, product_id);
      stmt.setLong(idx++, finishingmethod_id);
      rs = stmt.executeQuery();
      if (rs.next()) {
        ret = rs.getInt(1);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return ret;
  }

  public boolean isFinMethodDefinedForProductConversion(long customerId, long sourceProductId, long destinationProductId) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean ret = false;
    try {
      Connection conn = Transaction.getConnection();
      // Finds finishing methods that are listed for the customer on the source product but are
      // missing on the destination product. Example: source listed with methods A and B,
      // destination linked only to A, so B is returned and the method answers true. It answers
      // false only when every listed method exists on the destination.
      String sqlStatement =
          "SELECT plpc.finishingmethod_id \n" +
              "FROM productlistpercustomer plpc \n" +
              "WHERE plpc.customer_id = ? \n" +
              "      AND plpc.product_id = ? \n" +
              "      AND NOT EXISTS (SELECT 1 FROM productfinishingmethod pf \n" +
              "                      WHERE pf.product_id = ? \n" +
              "                            AND pf.finishingmethod_id = plpc.finishingmethod_id) ";
      stmt = conn.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerId);
      stmt.setLong(idx++, sourceProductId);
      stmt.setLong(idx++, destinationProductId);
      rs = stmt.executeQuery();
      ret = rs.next();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return ret;
  }

  public FinishingMethod getFirstFinMethod(long productID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    FinishingMethod finMethod = null;

    try {
      // Ordering by code makes the result the link whose finishing method code sorts first; null
      // is returned when the product has none.
      String sqlStatement =
          "  select pfm.finishingmethod_id, fm.code" +
              "     from productfinishingmethod pfm, finishingmethod fm" +
              "    where pfm.product_id = ?" +
              "      and fm.finishingmethod_id = pfm.finishingmethod_id" +
              "    order by fm.code ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, productID);
      rs = stmt.executeQuery();

      if (rs.next()) {
        finMethod = new FinishingMethod(rs.getLong(1));
        finMethod.setCode(rs.getString(2));
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return finMethod;

  }

  public boolean existsFinMethodSize(long productID, long fmID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean existsFM = false;
    try {
      String sqlStatement = "select finishingmethod_id from productfinishingmethod where product_id = ? and finishingmethod_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, productID);
      stmt.setLong(2, fmID);
      rs = stmt.executeQuery();
      // Any returned row means the link exists. Errors are only logged, and the method then
      // answers false.
      if (rs.next())
        existsFM = true;
      else
        existsFM = false;
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    } finally {
      DbUtils.close(rs, stmt);
    }
    return existsFM;
  }

  public int getQtyDeliveredForSpecialChargeFromDeliveryNote(long noteID, long specialChargeID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // Sums delivered amounts on the note's lines that have no invoice header (null or 0) and
      // whose product and finishing method pair carries the given special charge.
      String sqlStatement =
          "select sum (pnl.deliveredamount)\n" +
              "from packingnote pn, packingnoteline pnl,PRODUCTFINISHINGMETHODCHARGE pfsp\n" +
              "where pn.packingnote_id = pnl.packingnote_id\n" +
              "and pnl.product_id = pfsp.product_id\n" +
              "and pn.packingnote_id = ?\n" +
              "and pnl.finishingmethod_id = pfsp.finishingmethod_id \n" +
              "and nvl(pnl.invoiceheader_id, 0) = 0 \n" +
              "and pfsp.specialcharge_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, noteID);
      stmt.setLong(2, specialChargeID);
      rs = stmt.executeQuery();
      // An aggregate without GROUP BY always returns one row. A null sum, when no line matches, is
      // read by getInt as 0.
      if (rs.next()) {
        return rs.getInt(1);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return 0;
  }

  // create one collection of Product finishing methods classes to be used in the product application webservices
  public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, WebLanguagesDTO languages, long sizeStarID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    java.sql.Date today = ABSDateUtils.getTruncSysdate();
    ArrayList<ProductFinishingMethod> finishingMeth = null;
    try {
      // The web description sub-select is bound before the product, first with the web user's
      // language and then with the plant's language. A customer listing matches when its size is
      // either the requested size or sizeStarID, and only listings active today and flagged for
      // web ordering count.
      String sqlStatement =
          "select distinct pfm.finishingmethod_id,\n" +
              "       fm.code,\n" +
              getCFsDescriptionSubSelectForWeb("pfm.finishingmethod_id", "finishingmethod") + "\n" +
              " from productfinishingmethod pfm,productlistpercustomer plpc,finishingmethod fm\n" +
              "where pfm.product_id = ?\n" +
              "and fm.finishingmethod_id = pfm.finishingmethod_id\n" +
              "and plpc.product_id = pfm.product_id\n" +
              "and plpc.finishingmethod_id = fm.finishingmethod_id\n" +
              "and plpc.customer_id = ?\n" +
              "and plpc.sizedefinition_id in (?, ?)\n" +
              "and ? between plpc.dateactive and plpc.dateinactive\n" +
              "and plpc.ORDERVIAWEB = 1 ";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, languages.getWebUserLanguageID());
      stmt.setLong(idx++, languages.getWebUserPlantLanguageID());
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, sizeID);
      stmt.setLong(idx++, sizeStarID);
      stmt.setDate(idx++, today);
      rs = stmt.executeQuery();
      finishingMeth = new ArrayList<>();
      while (rs.next()) {
        ProductFinishingMethod pf = new ProductFinishingMethod();
        pf.setProduct(new Product(productID));
        pf.setID(rs.getLong(1));
        pf.setCode(rs.getString(2));
        // The description is tagged with the web user's language, not the session language.
        pf.addDescription(new DescriptionObject('X', new Language(languages.getWebUserLanguageID()), rs.getString(3)));
        finishingMeth.add(pf);
      }
      stmt.close();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Null if the failure happened before the list was created; otherwise a possibly empty list.
    return finishingMeth;
  }


  /**
   * Given a productID as long, load all the finishingmethods of this product
   *
   * @param productID
   * @return List of ProductFinishingMethod
   * @throws ServerArchipelException
   */
  public List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<ProductFinishingMethod> list = null;
    String sqlStatement = null;

    try {
      // The language ID is written into the SQL text instead of being bound, so the product ID is
      // the only placeholder. The objects returned carry no product.
      sqlStatement = "select fm.finishingmethod_id , fm.code ,\n" +
          PDPOChild.getCFsDescriptionSubSelect("fm.finishingmethod_id", "finishingmethod", getSession().getCurrentLanguage().getID() + "") +
          "  from productfinishingmethod pfm, finishingmethod fm\n" +
          " where pfm.finishingmethod_id = fm.finishingmethod_id\n" +
          "   and pfm.product_id = ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, productID);
      rs = stmt.executeQuery();
      list = new ArrayList<ProductFinishingMethod>(rs.getFetchSize());
      while (rs.next()) {
        ProductFinishingMethod pfm = new ProductFinishingMethod(rs.getLong(1));
        pfm.setCode(rs.getString(2));
        pfm.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
        list.add(pfm);
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Null when an SQLException occurs before the list is created.
    return list;
  }

  /**
   * Return all product finishing methods available per customer
   *
   * @param customerID
   * @return
   * @throws ServerArchipelException
   */
  public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<ProductFinishingMethod> list = null;
    String sqlStatement = null;
    Language language = getSession().getCurrentLanguage();

    try {
      // The two description sub-selects, one for the finishing method and one for the product,
      // each take the language and are bound first. The outer listing row must be active today
      // with CLIENTFILTERSTANDARD 0. The product must also have some row for the same customer,
      // active today, with CLIENTFILTERSTANDARD 1.
      sqlStatement = "select PF.FINISHINGMETHOD_ID, FM.CODE,\n" +
          PDPOChild.getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " ," +
          "PF.PRODUCT_ID, P.CODE,\n" +
          PDPOChild.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") +
          "  from PRODUCTFINISHINGMETHOD PF,\n" +
          "       PRODUCTLISTPERCUSTOMER PLPC,\n" +
          "       PRODUCT                P,\n" +
          "       FINISHINGMETHOD        FM\n" +
          " where PLPC.PRODUCT_ID = P.PRODUCT_ID\n" +
          "   and PF.PRODUCT_ID = P.PRODUCT_ID\n" +
          "   and PF.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\n" +
          "   and PLPC.FINISHINGMETHOD_ID = PF.FINISHINGMETHOD_ID\n" +
          "   and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE\n" +
          "   and P.TYPEOFMERCHANDISE = ?\n" +
          "   and PLPC.CLIENTFILTERSTANDARD = ?\n" +
          "   and PLPC.CUSTOMER_ID = ? " +
          "\t\tand exists(select 1 from PRODUCTLISTPERCUSTOMER PLPC1 where\n" +
          "\t\t\t\t\t\t\t\tPLPC1.CUSTOMER_ID = PLPC.CUSTOMER_ID and\n" +
          "\t\t\t\t\t\t\t\tPLPC1.PRODUCT_ID = PLPC.PRODUCT_ID\n" +
          "   \t\t\t\t\t\tand ? between PLPC1.DATEACTIVE and PLPC1.DATEINACTIVE\n" +
          "   \t\t\t\t\t\tand PLPC1.CLIENTFILTERSTANDARD = ?)\n" +
          "   order by P.CODE ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, language.getID());
      stmt.setLong(idx++, language.getID());
      // Bound values in order: today, merchandise type 5, standard filter 0, the customer, today
      // again for the EXISTS check, and standard filter 1.
      stmt.setDate(idx++, java.sql.Date.valueOf(LocalDate.now()));
      stmt.setInt(idx++, 5);
      stmt.setInt(idx++, 0);
      stmt.setLong(idx++, customerID);
      stmt.setDate(idx++, java.sql.Date.valueOf(LocalDate.now()));
      stmt.setInt(idx++, 1);
      rs = stmt.executeQuery();
      list = new ArrayList<ProductFinishingMethod>(rs.getFetchSize());
      while (rs.next()) {
        // The column index restarts for every row; product code and description are attached to a
        // product object created per row.
        idx = 1;
        ProductFinishingMethod pfm = new ProductFinishingMethod(rs.getLong(idx++));
        pfm.setCode(rs.getString(idx++));
        pfm.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
        pfm.setProduct(new Product(rs.getLong(idx++)));
        pfm.getProduct().setCode(rs.getString(idx++));
        pfm.getProduct().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
        list.add(pfm);
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }
}
