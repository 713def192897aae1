/*
 * Maps supplier products between the SUPPLIERPRODUCT table and SupplierProduct objects, and
 * answers the purchasing lookups built on them. The CREATE, STORE, LOAD, REMOVE and lock
 * statements set in the constructor are bound by loadInfo and createOrStore. loadDetails and the
 * before/after hooks pull in or write back prices, volume discounts, size links and delivery days
 * through the sibling delegates held in fields. The collection methods first read control flags
 * out of the caller's SelectionCriteria and remove them. They then turn the remaining conditions
 * into a WHERE clause and map each row to a SupplierProduct. The other public methods run fixed
 * queries for one supplier, product and size, or over the internal, external and alternative
 * supplier views.
 */
package obvatia.dal.product;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.SupplierTypeForSelectionCriteria;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDSupplierDelDays;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Besides the SQL strings set in the constructor, it keeps references to sibling delegates and the
 * module manager. Each query method takes its connection from Transaction.getConnection() and
 * closes the statements and result sets it prepares itself, not the connection.
 */
@Repository
public class PDSupplierProduct extends PersistenceDelegate<SupplierProduct> {

    /**
     * Reads the current purchase price for a supplier product and date; used by getCollection,
     * loadDetails, getSupplierProductAndPriceForDate and the external supplier query.
     */
    private PDSupplierProductPrice pdSupplierProductPrice;

    /**
     * Loads volume discount prices valid on a given date; only getSupplierProductAndPriceForDate
     * uses it, while loadDetails goes through genericLoadAll instead.
     */
    private PDSupplierProdVolumeDiscountPrice pdVolumeDiscountPrice;

    /**
     * Removes the product/size links of a supplier product in actionsBeforeRemovePO.
     */
    private PDProductSizePerSupProduct pdProductSizePerSupProduct;

    /**
     * Loads a delivery-day row by ID in loadSupplierCurrentDelDay, and creates a new one in
     * getOrCreateDeliveryDay when no matching row is found.
     */
    private PDSupplierDelDays pdSupplierDelDays;

    /**
     * Answers whether the AUSCUSTOM module is active, which decides which alternative-supplier
     * query getCollectionForALTIntSupplier runs.
     */
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    /**
     * SQL expression that sums up the sizes linked to a supplier product in one value. The count
     * of PRODUCTSIZEPERSUPPRODUCT rows picks the result through decode: null for 0 links, the
     * single size code for exactly 1 link, and the literal '<multiple>' otherwise. For example, a
     * supplier product linked to sizes S, M and L yields '<multiple>', and one linked only to M
     * yields M. dynamicGetCollection passes it right after the ID and reads it as the row's
     * initial size code.
     */
    private static final String PRODUCT_SIZE_PER_PRODUCT = "decode((select count(*)\n" +
            "                                from PRODUCTSIZEPERSUPPRODUCT psp\n" +
            "                               where psp.supplierproduct_id =\n" +
            "                                     SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
            "                              0,\n" +
            "                              null,\n" +
            "                              1,\n" +
            "                              (select s.code\n" +
            "                                 from sizedefinition           s,\n" +
            "                                      PRODUCTSIZEPERSUPPRODUCT pssp\n" +
            "                                where s.sizedefinition_id =\n" +
            "                                      pssp.sizedefinition_id\n" +
            "                                  and pssp.supplierproduct_id =\n" +
            "                                      SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
            "                              '<multiple>')";

    /**
     * Sets the statement texts for the create, store, load, remove and lock operations. The
     * placeholder order in each string is fixed and must stay in step with the binding code in
     * loadInfo and createOrStore.
     */
    public PDSupplierProduct() throws ServerArchipelException {
        // Seventeen placeholders: the new ID first, then the sixteen shared values in the order
        // createOrStore binds them. deliverydays receives the day count and supplierdelday_id the
        // delivery-day row ID, both taken from the SupplierDelDays object.
        CREATE = "insert into SUPPLIERPRODUCT (supplierproduct_id, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode \t" +
                ",  deliverydays, supplierdelday_id, minorderqty, boxquantity, uniqueitem, active \t" +
                ", remark, systemuser_id, timestamp, packing, turnovergroup_id, transportchargepercentage) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Binds the same sixteen shared values as CREATE, in the same order. The supplier product
        // ID is the seventeenth and last placeholder, for the WHERE clause; createOrStore appends
        // it only when not creating.
        STORE = "update SUPPLIERPRODUCT set supplier_id = ?, supplierproductcode = ?, supplierproductdescription = ?, suppliersizecode = ?, " +
                "  deliverydays = ?, supplierdelday_id = ? " +
                ", minorderqty = ?, boxquantity = ?, uniqueitem = ?, " +
                " \tactive = ?, remark = ?, systemuser_id = ?, timestamp = ? " +
                ", packing = ? " +
                ", turnovergroup_id = ? " +
                ", transportchargepercentage = ? " +
                "  where supplierproduct_id = ?";
        // The first placeholder is the reference date of the subselect that returns the latest
        // price start date on or before it; the second is the ID. loadInfo binds today's date and
        // the ID in that order and reads the start date as the last column. Unlike CREATE,
        // deliverydays is not selected: the day count comes from loading the delivery-day row.
        LOAD = "select supplierproduct_id, supplier_id, supplierproductcode, supplierproductdescription, suppliersizecode \t" +
                ", supplierdelday_id, minorderqty, boxquantity, uniqueitem, active \t" +
                ", remark, systemuser_id, timestamp " +
                ", packing " +
                ", turnovergroup_id " +
                ", transportchargepercentage " +
                " " +
                ", (select max(x.startdate) from supplierproductprice x \n" +
                "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and \n" +
                "                               x.startdate <= ?)" +
                " from SUPPLIERPRODUCT where supplierproduct_id = ? ";
        REMOVE = "delete from SUPPLIERPRODUCT where supplierproduct_id = ?";
        // Row-locking read of the last modifier and timestamp; FOR UPDATE holds the row lock until
        // the surrounding transaction ends.
        LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERPRODUCT where supplierproduct_id = ? " +
                " for update";
        additionalColumnsByRowNum = new Object[][]{
                {11, 12, 13, 14, "-1"
                },
                {16, 17, 22, 18, 15, 21, "SUPPLIERPRODUCT.SUPPLIER_ID"},
                {15, "-1"}
        };
    }

    /**
     * Lists supplier products matching the criteria, loading each one's current price and, on
     * request, its supplier data and size links. Control flags are read and then removed from sc,
     * so the caller's criteria object is changed and later getSQLWhere calls see only column
     * conditions. If an exception reaches the catch block before the list is created, null is
     * returned unless the handler throws.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        Language crtLanguage = getSession().getCurrentLanguage();
        long languageID = crtLanguage.getID();
        String srLanguageID = String.valueOf(languageID);
        Supplier supplier = null;
        boolean showJustUsed = false;
        // A supplier ID of 0 or above loads that Supplier. The condition stays in sc, so it also
        // filters through getSQLWhere, where 'supplier' maps to SUPPLIERPRODUCT.SUPPLIER_ID.
        if (sc != null) {
            long suppID = -1;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("supplier");

            if (co != null) {
                if (co.getValue() != null) {
                    suppID = ((Long) co.getValue()).longValue();
                }
                if (suppID > -1) {
                    supplier = new Supplier(suppID);
                    this.genericLoad(supplier);
                }
            }
        }
        // Flag conditions are removed even when their value is null, since they are not column
        // properties: getDBColumnByPropertyName has no mapping for them and throws
        // IllegalArgumentException for unmapped names. A null value leaves the flag false.
        SelectionCriteria.ConditionObject co = sc.getConditionForField("onlyUsed");
        if (co != null) {
            if (co.getValue() != null) {
                showJustUsed = (Boolean) co.getValue();
            }
            sc.removeCondition(co);
        }

        boolean showJustNotUsed = false;
        co = sc.getConditionForField("showJustNotUsed");
        if (co != null) {
            if (co.getValue() != null) {
                showJustNotUsed = (Boolean) co.getValue();
            }
            sc.removeCondition(co);
        }

        boolean selectAlsoSupplier = false;
        co = sc.getConditionForField("selectAlsoSupplier");
        if (co != null) {
            if (co.getValue() != null) {
                selectAlsoSupplier = ((Boolean) co.getValue()).booleanValue();
            }
            sc.removeCondition(co);
        }
        // Unlike the boolean flags, this value is unboxed without a null check, so a present
        // condition must carry a Long; the ID filters below follow the same rule.
        long selectForStockRoomID = -1;
        co = sc.getConditionForField("selectForStockRoomID");
        if (co != null) {
            selectForStockRoomID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }

        boolean selectAlsoProductSize = false;
        co = sc.getConditionForField("selectAlsoProductSize");
        if (co != null) {
            if (co.getValue() != null) {
                selectAlsoProductSize = ((Boolean) co.getValue()).booleanValue();
            }
            sc.removeCondition(co);
        }

        boolean filterOnProductSize = false;
        co = sc.getConditionForField("filterOnProductSize");
        if (co != null) {
            if (co.getValue() != null) {
                filterOnProductSize = ((Boolean) co.getValue()).booleanValue();
            }
            sc.removeCondition(co);
        }

        // Only the presence of this condition counts; its value is ignored, and the row loop stops
        // after adding the first row in ORDER BY order.
        boolean onlyFirstRow = false;
        co = sc.getConditionForField("onlyFirstRow");
        if (co != null) {
            onlyFirstRow = true;
            sc.removeCondition(co);
        }
        // productgroup_id, product and sizeDefinition become EXISTS subqueries on
        // PRODUCTSIZEPERSUPPRODUCT below rather than plain column conditions, so they are pulled
        // out of sc here; -1 means no filter.
        long productGroupID = -1;
        if (sc.getConditionForField("productgroup_id") != null) {
            productGroupID = ((Long) sc.getConditionForField("productgroup_id").getValue()).longValue();
            sc.removeCondition(sc.getConditionForField("productgroup_id"));
        }
        long productID = -1;
        if (sc.getConditionForField("product") != null) {
            productID = ((Long) sc.getConditionForField("product").getValue()).longValue();
            sc.removeCondition(sc.getConditionForField("product"));
        }
        long sizeID = -1;
        if (sc.getConditionForField("sizeDefinition") != null) {
            sizeID = ((Long) sc.getConditionForField("sizeDefinition").getValue()).longValue();
            sc.removeCondition(sc.getConditionForField("sizeDefinition"));
        }
        try {
            String sqlColumns = "SELECT distinct SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID" +
                    ", SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE" +
                    ", SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION" +
                    ", SUPPLIERPRODUCT.SUPPLIERSIZECODE" +
                    ", SUPPLIERPRODUCT.SUPPLIERDELDAY_ID" +
                    ", SUPPLIERPRODUCT.MINORDERQTY" +
                    ", SUPPLIERPRODUCT.BOXQUANTITY" +
                    ", SUPPLIERPRODUCT.UNIQUEITEM " +
                    ", SUPPLIERPRODUCT.ACTIVE" +
                    ", SUPPLIERPRODUCT.REMARK" +
                    ", SUPPLIERPRODUCT.SYSTEMUSER_ID" +
                    ", SUPPLIERPRODUCT.TIMESTAMP" +
                    ", SUPPLIERPRODUCT.SUPPLIER_ID" +
                    ", SUPPLIERPRODUCT.TURNOVERGROUP_ID" +
                    ", SUPPLIERPRODUCT.PACKING" +
                    ", SUPPLIERPRODUCT.TRANSPORTCHARGEPERCENTAGE ";
            String sqlTables = " FROM SUPPLIERPRODUCT ";
            String sqlWhere = " WHERE 0=0 ";
            // getSQLWhere turns the conditions still left in sc into SQL with placeholders, or
            // gives null, which adds nothing. WHERE 0=0 lets every later fragment start with AND.
            String sqlWhereSC = getSQLWhere(sc);
            if (sqlWhereSC != null) {
                sqlWhere += (" AND " + sqlWhereSC);
            }
            String sqlOrderBy = " ORDER BY ";
            // Joins SUPPLIER to read number, name and currency as columns 17 to 19, and puts
            // supplier number first in the sort so rows come grouped per supplier.
            if (selectAlsoSupplier) {
                sqlColumns += ", SUPPLIER.SUPPLIERNUMBER, SUPPLIER.NAME, SUPPLIER.CURRENCY_ID ";
                sqlTables += ", SUPPLIER ";
                sqlWhere += " and SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID ";
                sqlOrderBy += "SUPPLIER.SUPPLIERNUMBER, ";
            }
            // Inner-joins the size links, so supplier products without any link drop out. A
            // product with several links yields several joined rows, which DISTINCT folds back
            // into one because no link column is selected.
            if (filterOnProductSize) {
                sqlTables += ", PRODUCTSIZEPERSUPPRODUCT ";
                sqlWhere += " and PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID ";
            }
            // onlyUsed keeps supplier products with at least one size link, and showJustNotUsed
            // keeps those with none; setting both gives an empty result.
            if (showJustUsed) {
                sqlWhere += " AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID in  (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID"
                        + " from PRODUCTSIZEPERSUPPRODUCT ) ";
            }
            if (showJustNotUsed) {
                sqlWhere += " AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID not in  (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID"
                        + " from PRODUCTSIZEPERSUPPRODUCT ) ";
            }
            // The stockroom ID is written into the SQL text rather than bound, so it does not
            // shift the placeholder positions that doBindVariables fills; the product group and
            // product/size filters below do the same.
            if (selectForStockRoomID != -1) {
                sqlWhere += " AND SUPPLIERPRODUCT.SUPPLIER_ID IN  (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = "
                        + selectForStockRoomID + " ) ";
            }
            // Matches supplier products linked to at least one product of the given product group,
            // through PRODUCTSIZEPERSUPPRODUCT and PRODUCT.
            if (productGroupID != -1) {
                sqlWhere += " and Exists (select 1 from  ProductSizePerSupProduct pssp, product p where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
                        " and pssp.product_id=p.product_id and p.ProductGroup_ID =  "
                        + productGroupID + " )";
            }

            // If only a size is given, no product filter is added.
            if (productID != -1 || sizeID != -1) {
                // Both IDs go into the same EXISTS, so they must match on one link row. For
                // productID 7 and sizeID 3 the subquery gets "and pssp.Product_Id = 7" and "and
                // pssp.Sizedefinition_Id = 3"; with sizeID -1 only the product clause is added.
                sqlWhere += " and Exists (select 1 from  ProductSizePerSupProduct pssp  where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
                        (productID != -1 ? " and pssp.Product_Id =  " + productID : " ")
                        + (sizeID != -1 ? " and pssp.Sizedefinition_Id =  " + sizeID : " ") + " )";
            }
            // The sort always ends with code, then size code. The supplier branch above may have
            // put SUPPLIERNUMBER in front, which is why ORDER BY is built up as a prefix.
            sqlOrderBy += "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE";
            String sqlStatement = sqlColumns + sqlTables + sqlWhere + sqlOrderBy;
            int startBindingFrom = 1;
            stmt = con.prepareStatement(sqlStatement);
            // The only placeholders come from getSQLWhere, so binding starts at 1. sqlWhere is
            // never null here, so doBindVariables always runs.
            if (sqlWhere != null) {
                doBindVariables(startBindingFrom, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Columns 1 to 16 follow the fixed SELECT list: 13 is the supplier ID, 14 the
                // turnover group, 15 packing and 16 transport charge percentage, which setFields
                // takes last. UNIQUEITEM and ACTIVE hold 'Y' for true; any other value, including
                // null, gives false.
                SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1), false);
                Supplier supp = new Supplier(rs.getLong(13));
                // Column 5 is the delivery-day row ID; loadSupplierCurrentDelDay loads that row,
                // or falls back to one day when the column is null.
                SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, 5);
                supplierproduct.setFields(rs.getString(2), rs.getString(3),
                        rs.getString(4),
                        sdd,
                        rs.getLong(6),
                        rs.getLong(7),
                        "Y".equals(rs.getString(8)),
                        "Y".equals(rs.getString(9)),
                        rs.getString(10),
                        supp,
                        rs.getInt(15),
                        rs.getInt(16));
                supplierproduct.setSystemUserID(rs.getLong(11));
                supplierproduct.setTimestamp(rs.getTimestamp(12));
                // getLong returns 0 for SQL NULL, so wasNull must be asked right after it to tell
                // a missing turnover group from ID 0. Without a group the field is left as the
                // constructor set it.
                long turnOverGrpID = rs.getLong(14);
                if (!rs.wasNull()) {
                    supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
                }
                // supplier columns follow the 16 fixed columns
                int idx = 17;
                if (selectAlsoSupplier) {
                    supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
                    supplierproduct.getSupplier().setName(rs.getString(idx++));
                    supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
                }
                // Each row costs one extra price query for today's date, run while the main result
                // set is still open.
                supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierproduct.getID(), Date.valueOf(LocalDate.now())));
                // Loads all size links per row only on request, at the cost of one more query per
                // supplier product.
                if (selectAlsoProductSize) {
                    supplierproduct.setAllProductSizes(genericLoadAll(supplierproduct.getID(), ProductSizePerSupProduct.class));
                }
                al.add(supplierproduct);
                if (onlyFirstRow) break;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Builds the grid query for the visible columns chosen in sc. In count mode it returns a
     * one-element list holding the row count; otherwise it returns one SupplierProduct per row,
     * filled only in the visible fields. The columns[n] flags line up with the cases of
     * getDBColumnNameByIndex, and this method must bind and read in exactly the order those
     * columns appear in the SQL.
     */
    @Override
    public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForRoute = null;
        ResultSet rs = null;
        ResultSet rsForRoute = null;
        ArrayList al = null;
        // Runs before the supplier check and removes the flags and EXISTS-type conditions from sc.
        // The supplier condition is left in place, so it also appears in the WHERE clause.
        String sqlStatement = buildSQLStatement(sc);
        boolean noSupplier = false;
        Supplier supplier = null;
        // With no supplier condition at all, noSupplier makes each row resolve its own supplier
        // from the result. With a supplier condition carrying a valid ID, the supplier loaded here
        // is reused for every row.
        if (sc != null) {
            long suppID = -1;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("supplier");

            if (co != null) {
                if (co.getValue() != null) {
                    suppID = ((Long) co.getValue()).longValue();
                }
                if (suppID > -1) {
                    supplier = new Supplier(suppID);
                    genericLoad(supplier);
                }
            } else {
                noSupplier = true;
            }
        }
        // Column 16 is forced into the visible set before the flags are computed, so it is part of
        // the query whatever the caller chose.
        if (!sc.getVisibleColumns().contains(16)) {
            sc.getVisibleColumns().add(Integer.valueOf(16));
        }
        // 25 is the number of column slots: columns[i] tells whether slot i is visible, and
        // extraColumns tells whether each additional column is.
        boolean[] columns = getVisibleColumns(sc, 25);
        boolean[] extraColumns = getVisibleAdditionalColumns(sc);
        String sqlToExecute = persistenceDelegateHelper.prepareDynamicSqlWithOrderByAliases(sc, sqlStatement,
                "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID, " + PRODUCT_SIZE_PER_PRODUCT,
                "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID", null, null, 25, this);
        try {
            stmt = con.prepareStatement(sqlToExecute);
            int index = 1;

            // Placeholders inside select expressions come before those of the WHERE clause, so
            // they are bound first and in column order: language for slots 12 and 14, today's date
            // for 15 and 23. In count mode these binds are skipped. A new slot with a placeholder
            // needs its bind added here, in the same position.
            if (!isCountSelect(sc) && columns[12]) {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            if (!isCountSelect(sc) && columns[14]) {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            if (!isCountSelect(sc) && columns[15]) {
                stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            }
            if (!isCountSelect(sc) && columns[23]) {
                stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            }
            // index has moved past the select-list binds, so the criteria placeholders continue
            // from there.
            if (getSQLWhere(sc) != null) {
                doBindVariables(index, stmt, sc);
            }
            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            // Count mode: the single row holds the total, returned as a one-element list of Long.
            if (isCountSelect(sc)) {
                if (rs.next()) {
                    al.add(rs.getLong(1));
                }
                return al;
            } else {
                // Caches loaded suppliers by ID for this call, so rows of the same supplier
                // trigger one genericLoad. For example, 50 rows over 3 suppliers cost 3 loads.
                Map<Long, Supplier> hmSupplier = new HashMap<>();
                while (rs.next()) {
                    // Resetting here makes each row look up its own supplier when no supplier
                    // condition was given.
                    if (noSupplier) {
                        supplier = null;
                    }
                    int idx = 1;
                    long id = rs.getLong(idx++);
                    SupplierProduct supplierproduct = new SupplierProduct(id, false);
                    String sizeCode = rs.getString(idx++);
                    // The extra columns come right after the ID and the size summary. Extra column
                    // 0 primes an empty size-link list, so rows can collect the synthetic link
                    // built further down.
                    if (extraColumns[0]) {
                        id = rs.getLong(idx++);
                        supplierproduct.setAllProductSizes(new ArrayList<>());
                    }
                    // Extra column 1 holds the supplier ID, and a supplier already fixed by the
                    // criteria wins over the row's value.
                    if (extraColumns[1]) {
                        id = rs.getLong(idx++);
                        if (supplier == null) {
                            if (hmSupplier.get(id) == null) {
                                supplier = new Supplier(id);
                                genericLoad(supplier);
                                hmSupplier.put(id, supplier);
                            } else {
                                supplier = hmSupplier.get(id);
                            }
                        }
                        supplierproduct.setSupplier(supplier);
                    }

                    // Extra column 2 is stepped over without reading. It installs a price object
                    // with ID -1, and slot 15 below writes the purchase price into that object.
                    if (extraColumns[2]) {
                        idx++;
                        supplierproduct.setActualPrice(new SupplierProductPrice(-1, 0));
                    }
                    if (columns[0]) {
                        supplierproduct.setSupplierProductCode(rs.getString(idx++));
                    }
                    if (columns[1]) {
                        supplierproduct.setSupplierProductDescription(rs.getString(idx++));
                    }
                    if (columns[2]) {
                        supplierproduct.setSupplierSizeCode(rs.getString(idx++));
                    }
                    if (columns[3]) {
                        supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                    }
                    if (columns[4]) {
                        supplierproduct.setMinOrderQty(rs.getLong(idx++));
                    }
                    if (columns[5]) {
                        supplierproduct.setBoxQuantity(rs.getLong(idx++));
                    }
                    if (columns[6]) {
                        supplierproduct.setUnique("Y".equalsIgnoreCase(rs.getString(idx++)));
                    }
                    if (columns[7]) {
                        supplierproduct.setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
                    }
                    if (columns[8]) {
                        supplierproduct.setRemark(rs.getString(idx++));
                    }
                    if (columns[9]) {
                        supplierproduct.setSystemUserID(rs.getLong(idx++));
                    }
                    if (columns[10]) {
                        supplierproduct.setTimestamp(rs.getTimestamp(idx++));
                    }
                    // Slots 11 to 14 give the product code, product description, size code and
                    // size description of the single linked size. They are null when no size is
                    // linked and 'multiple' when several are. A visible slot 13 replaces the size
                    // code read from column 2.
                    String productCode = null;
                    if (columns[11]) {
                        productCode = rs.getString(idx++);
                    }
                    String productDesc = null;
                    if (columns[12]) {
                        productDesc = rs.getString(idx++);
                    }
                    if (columns[13]) {
                        sizeCode = rs.getString(idx++);
                    }
                    String sizeDesc = null;
                    if (columns[14]) {
                        sizeDesc = rs.getString(idx++);
                    }

                    // Any non-null value adds one synthetic size link with ID -1, holding these
                    // codes and descriptions in the session language, rather than the real link
                    // rows. The supplier passed in is the one resolved for this row.
                    if (productCode != null || productDesc != null || sizeCode != null || sizeDesc != null) {
                        if (supplierproduct.getAllProductSizes() == null) {
                            supplierproduct.setAllProductSizes(new ArrayList());
                        }
                        supplierproduct.getAllProductSizes().add(new ProductSizePerSupProduct(-1, supplier.getID(),
                                new DTOCodeDesc(-1, productCode, new DescriptionObject(' ', getSession().getCurrentLanguage(), productDesc)),
                                new DTOCodeDesc(-1, sizeCode, new DescriptionObject(' ', getSession().getCurrentLanguage(), sizeDesc))
                                , (char) 88));
                    }

                    // Slot 15 is the purchase price valid today, through the date bound for it
                    // above.
                    if (columns[15]) {
                        supplierproduct.getActualPrice().setPrice(rs.getDouble(idx++));
                    }
                    // Slot 20 maps to the same delivery-day column as slot 3. When both are
                    // visible, slot 20 is read later and its object replaces the one from slot 3.
                    if (columns[20]) {
                        supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                    }
                    // Slot 23 is the latest price start date on or before today.
                    if (columns[23]) {
                        supplierproduct.setStartDate(rs.getDate(idx++));
                    }
                    // Runs one query per row, comparing the supplier of a linked product
                    // (PRODUCT.SUPPLIER_ID) with this row's supplier. For example, a supplier
                    // product of supplier 42 linked to a product whose supplier is 42 is marked
                    // preferred. With no link the lookup gives -1, and the flag is false for any
                    // real supplier ID.
                    supplierproduct.setPreferedSupplier((getPreferredSupplierForProduct(supplierproduct.getID()) == supplierproduct.getSupplier().getID()));
                    al.add(supplierproduct);
                }
            }
        } catch (RuntimeException e) {
            // Runtime exceptions propagate unchanged; checked ones go to ExceptionHandlerServer.
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Close failures are handed to ExceptionHandlerServer as well.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Returns only the FROM and WHERE part for dynamicGetCollection; the SELECT list is added by
     * the helper. As a side effect, it removes from sc every condition it turns into SQL itself,
     * so getSQLWhere only sees the rest.
     */
    private String buildSQLStatement(SelectionCriteria sc) {
        Language crtLanguage = getSession().getCurrentLanguage();
        long languageID = crtLanguage.getID();
        String srLanguageID = String.valueOf(languageID);
        boolean showJustUsed = false;
        SelectionCriteria.ConditionObject co = sc.getConditionForField("onlyUsed");
        if (co != null) {
            if (co.getValue() != null) {
                showJustUsed = (Boolean) co.getValue();
            }
            sc.removeCondition(co);
        }

        boolean selectAlsoProductSize = false;
        co = sc.getConditionForField("selectAlsoProductSize");
        if (co != null) {
            if (co.getValue() != null) {
                selectAlsoProductSize = ((Boolean) co.getValue()).booleanValue();
            }
            sc.removeCondition(co);
        }
        long productGroupID = -1;
        if (sc.getConditionForField("productgroup_id") != null) {
            productGroupID = ((Long) sc.getConditionForField("productgroup_id").getValue()).longValue();
            sc.removeCondition(sc.getConditionForField("productgroup_id"));
        }
        long productID = -1;
        if (sc.getConditionForField("product") != null) {
            productID = ((Long) sc.getConditionForField("product").getValue()).longValue();
            sc.removeCondition(sc.getConditionForField("product"));
        }
        long sizeID = -1;
        if (sc.getConditionForField("sizeDefinition") != null) {
            sizeID = ((Long) sc.getConditionForField("sizeDefinition").getValue()).longValue();
            sc.removeCondition(sc.getConditionForField("sizeDefinition"));
        }

        // sizeCode, productCode and productDescription map to SIZEDEFINITION.CODE, PRODUCT.CODE
        // and a product description subselect. These only resolve inside the EXISTS below that
        // joins product and sizedefinition, so each is rendered into its own clause with
        // getOneWhereClause and removed from sc.
        String sizeCode = null;
        if (sc.getConditionForField("sizeCode") != null) {
            int relOperator = sc.getConditionForField("sizeCode").getRelOperator();
            String fieldName = sc.getConditionForField("sizeCode").getField();
            String propertyName = getDBColumnByProperty(fieldName);
            sizeCode = getOneWhereClause(fieldName, propertyName, relOperator, (String) sc.getConditionForField("sizeCode").getValue(), true);
            sc.removeCondition(sc.getConditionForField("sizeCode"));
        }

        String productCode = null;
        if (sc.getConditionForField("productCode") != null) {
            int relOperator = sc.getConditionForField("productCode").getRelOperator();
            String fieldName = sc.getConditionForField("productCode").getField();
            String propertyName = getDBColumnByProperty(fieldName);
            productCode = getOneWhereClause(fieldName, propertyName, relOperator, (String) sc.getConditionForField("productCode").getValue(), true);
            sc.removeCondition(sc.getConditionForField("productCode"));
        }

        String productDescr = null;
        if (sc.getConditionForField("productDescription") != null) {
            int relOperator = sc.getConditionForField("productDescription").getRelOperator();
            String fieldName = sc.getConditionForField("productDescription").getField();
            String propertyName = getDBColumnByProperty(fieldName);
            productDescr = getOneWhereClause(fieldName, propertyName, relOperator, (String) sc.getConditionForField("productDescription").getValue(), true);
            sc.removeCondition(sc.getConditionForField("productDescription"));
        }
        String sqlTables = " FROM SUPPLIERPRODUCT ";
        String sqlWhere = " WHERE 0=0 ";
        String sqlWhereSC = getSQLWhere(sc);
        if (sqlWhereSC != null) {
            sqlWhere += (" AND " + sqlWhereSC);
        }
        if (showJustUsed) {
            sqlWhere += (" AND SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID in  (select distinct PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID"
                    + " from PRODUCTSIZEPERSUPPRODUCT ) ");
        }

        if (productGroupID != -1) {
            sqlWhere += " and Exists (select 1 from  ProductSizePerSupProduct pssp, product p " +
                    "where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
                    " and pssp.product_id=p.product_id " +
                    "and p.ProductGroup_ID =  "
                    + productGroupID + " )";
        }
        // All link-level filters share one EXISTS over PRODUCTSIZEPERSUPPRODUCT joined to PRODUCT
        // and SIZEDEFINITION, so they must hold for the same link row. For productID 7 and a size
        // code condition, a supplier product qualifies only if one link has both product 7 and
        // that size code; values from different link rows do not combine.
        if (productID != -1 || sizeID != -1 || sizeCode != null || productCode != null || productDescr != null) {
            sqlWhere += " and Exists (select 1 from  ProductSizePerSupProduct pssp, product , sizedefinition  " +
                    " where PSSP.SupplierProduct_ID = SUPPLIERPRODUCT.SupplierProduct_ID " +
                    " and pssp.product_id = product.product_id " + " and pssp.sizedefinition_id = sizedefinition.sizedefinition_id " +
                    (productID != -1 ? " and pssp.Product_Id =  " + productID : " ") +
                    (sizeID != -1 ? " and pssp.Sizedefinition_Id =  " + sizeID : " ") +
                    (sizeCode != null ? " and " + sizeCode : " ") +
                    (productCode != null ? " and " + productCode : " ") +
                    (productDescr != null ? " and " + productDescr : " ") + " )";
        }
        String sqlStatement = sqlTables + sqlWhere;
        return sqlStatement;
    }

    /**
     * Maps a grid column slot to its SQL select expression. Slots 12, 14, 15 and 23 contain a
     * placeholder, which dynamicGetCollection binds in that order. Unlisted slots, such as 16 to
     * 19, 21, 22 and 24, give an empty string.
     */
    @Override
    public String getDBColumnNameByIndex(int index) {
        switch (index) {
            case 0:
                return "SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE";
            case 1:
                return "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION";
            case 2:
                return "SUPPLIERPRODUCT.SUPPLIERSIZECODE";
            case 3:
                return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
            case 4:
                return "SUPPLIERPRODUCT.MINORDERQTY";
            case 5:
                return "SUPPLIERPRODUCT.BOXQUANTITY";
            case 6:
                return "SUPPLIERPRODUCT.UNIQUEITEM";
            case 7:
                return "SUPPLIERPRODUCT.ACTIVE";
            case 8:
                return "SUPPLIERPRODUCT.REMARK";
            case 9:
                return "SUPPLIERPRODUCT.SYSTEMUSER_ID";
            case 10:
                return "SUPPLIERPRODUCT.TIMESTAMP";
            // Slots 11 to 14 share the decode pattern of PRODUCT_SIZE_PER_PRODUCT: no link gives
            // null, one link gives that link's value, and more than one gives 'multiple', written
            // without the angle brackets used in the constant.
            case 11:
                return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                        "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                        "                        1, (select p.code from product p, PRODUCTSIZEPERSUPPRODUCT pssp where p.product_id = pssp.product_id and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                        "                        'multiple')";
            // The description slots filter by language_id through a placeholder, so each visible
            // one adds one language bind.
            case 12:
                return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                        "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                        "                        1, (select pdesc.description from product p, product_desc pdesc, PRODUCTSIZEPERSUPPRODUCT pssp where p.product_id = pssp.product_id and p.product_id = pdesc.product_id and pdesc.language_id = ? and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                        "                        'multiple')";
            case 13:
                return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                        "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                        "                        1, (select s.code from sizedefinition s, PRODUCTSIZEPERSUPPRODUCT pssp where s.sizedefinition_id = pssp.sizedefinition_id and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                        "                        'multiple')";
            case 14:
                return "decode( (select count(*) from PRODUCTSIZEPERSUPPRODUCT psp\n" +
                        "                        where psp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID), 0, null,\n" +
                        "                        1, (select sdesc.description from sizedefinition s, sizedefinition_desc sdesc, PRODUCTSIZEPERSUPPRODUCT pssp where s.sizedefinition_id = pssp.sizedefinition_id and s.sizedefinition_id = sdesc.sizedefinition_id and sdesc.language_id = ? and pssp.supplierproduct_id = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID),\n" +
                        "                        'multiple')";
            // Purchase price whose start date is the latest on or before the bound date; null when
            // no price has started yet.
            case 15:
                return " (select spp.purchaseprice  from supplierproductprice spp  where spp.supplierproduct_id = supplierproduct.supplierproduct_id and        spp.startdate = (select max(x.startdate) from supplierproductprice x                          where x.supplierproduct_id = supplierproduct.supplierproduct_id and                                x.startdate <= ?)) ";
            case 20:
                return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
            case 23:
                return "(select max(x.startdate) from supplierproductprice x \n" +
                        "                         where x.supplierproduct_id = supplierproduct.supplierproduct_id and \n" +
                        "                               x.startdate <= ?)";
        }
        return "";
    }

    /**
     * Fills po from the LOAD statement prepared by the caller, binding today's date for the
     * start-date subselect and then the ID. No row raises an SQLException with vendor code 1403.
     * Only the result set is closed here, not the caller's statement.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, SupplierProduct po) throws Exception {
        int index = 1;
        SupplierProduct supplierproduct = po;
        ResultSet rs = null;

        try {
            stmt.setDate(1, Date.valueOf(LocalDate.now()));
            stmt.setLong(2, supplierproduct.getID());
            index++;
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }

            // Column 1 is the ID already held by po, so reading starts at column 2 and follows the
            // LOAD select list; the supplier is an ID-only stub.
            index = 2;
            supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
            supplierproduct.setSupplierProductCode(rs.getString(index++));
            supplierproduct.setSupplierProductDescription(rs.getString(index++));
            supplierproduct.setSupplierSizeCode(rs.getString(index++));
            supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, index++));
            supplierproduct.setMinOrderQty(rs.getLong(index++));
            supplierproduct.setBoxQuantity(rs.getLong(index++));
            supplierproduct.setUnique("Y".equals(rs.getString(index++)));
            supplierproduct.setActive("Y".equals(rs.getString(index++)));
            supplierproduct.setRemark(rs.getString(index++));
            supplierproduct.setSystemUserID(rs.getLong(index++));
            supplierproduct.setTimestamp(rs.getTimestamp(index++));
            supplierproduct.setPacking(rs.getInt(index++));


            // A null turnover group clears the field explicitly, so reloading an object whose
            // group was removed in the database drops the old reference.
            long turnOverGrpID = rs.getLong(index++);
            if (!rs.wasNull()) {
                supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
            } else {
                supplierproduct.setTurnoverGroup(null);
            }
            supplierproduct.setTransportchargepercentage(rs.getInt(index++));
            // Last column: the latest price start date on or before today, null if no price has
            // started.
            supplierproduct.setStartDate(rs.getDate(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Completes a loaded supplier product with its supplier and that supplier's currency, today's
     * price, all volume discounts and all size links, each by its own query. The supplier must
     * already be set, as loadInfo does, because its ID and currency are read first.
     */
    @Override
    public void loadDetails(SupplierProduct po) throws ServerArchipelException {
        SupplierProduct supplierProduct = po;
        this.genericLoadInfo(supplierProduct.getSupplier());
        this.genericLoadInfo(supplierProduct.getSupplier().getCurrency());
        supplierProduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierProduct.getID(), Date.valueOf(LocalDate.now())));
        supplierProduct.setAllVolumeDiscountPrices(this.genericLoadAll(supplierProduct.getID(), SupplierProdVolumeDiscountPrice.class));
        supplierProduct.setAllProductSizes(this.genericLoadAll(supplierProduct.getID(), ProductSizePerSupProduct.class));
    }

    /**
     * Shared binder for CREATE and STORE. On create, it takes the next table ID, binds it first
     * and writes it into po before executing; on store, the ID goes last. Returns the new ID, or 0
     * for a store. A store that updates no row throws an SQLException with vendor code 1403.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        SupplierProduct supplierproduct = (SupplierProduct) po;

        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "SUPPLIERPRODUCT");
            stmt.setLong(index++, id);
            po.setID(id);
        }

        stmt.setLong(index++, supplierproduct.getSupplier().getID());
        stmt.setString(index++, supplierproduct.getSupplierProductCode());
        stmt.setString(index++, supplierproduct.getSupplierProductDescription());
        stmt.setString(index++, supplierproduct.getSupplierSizeCode());
        // getDeliveryDay() must be set before this runs. getOrCreateDeliveryDay, called from the
        // before-create and before-store hooks, supplies a delivery day with a row ID.
        stmt.setLong(index++, supplierproduct.getDeliveryDay().getDays());
        stmt.setLong(index++, supplierproduct.getDeliveryDay().getID());
        stmt.setLong(index++, supplierproduct.getMinOrderQty());
        stmt.setLong(index++, supplierproduct.getBoxQuantity());
        stmt.setString(index++, supplierproduct.isUnique() ? "Y" : "N");
        stmt.setString(index++, supplierproduct.isActive() ? "Y" : "N");
        stmt.setString(index++, supplierproduct.getRemark());
        stmt.setLong(index++, sysUserID);
        // The timestamp is the application server's current time, not one taken from the object.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setInt(index++, supplierproduct.getPacking());

        // A NUMERIC null keeps the foreign key empty when no turnover group is set.
        if (supplierproduct.getTurnoverGroup() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, supplierproduct.getTurnoverGroup().getID());
        }

        stmt.setInt(index++, supplierproduct.getTransportchargepercentage());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // Zero updated rows on store means the row is gone; create does not check the count.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, SupplierProduct po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, SupplierProduct po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Both hooks make sure the delivery day exists and carries a row ID before the statement is
     * bound.
     */
    @Override
    protected void actionsBeforeCreatePO(SupplierProduct supplierProduct) throws ServerArchipelException {
        getOrCreateDeliveryDay(supplierProduct);
    }

    @Override
    protected void actionsBeforeStorePO(SupplierProduct supplierProduct) throws ServerArchipelException {
        getOrCreateDeliveryDay(supplierProduct);
    }

    /**
     * Ensures a delivery-day row for this supplier and day count, defaulting a missing delivery
     * day to 1 day. Without a row ID (0 or below), the row is looked up by supplier and
     * DELIVERYDAYS; if that lookup throws, a new row is created for the supplier. For example,
     * supplier 42 with 3 days and no such row gets a new SUPPLIERDELDAY row, whose ID is then
     * stored on the object.
     */
    private void getOrCreateDeliveryDay(SupplierProduct supplierProduct) throws ServerArchipelException {
        if (supplierProduct.getDeliveryDay() == null) {
            supplierProduct.setDeliveryDay(new SupplierDelDays());
            supplierProduct.getDeliveryDay().setDays(1);
        }
        long supplierDelDayID = supplierProduct.getDeliveryDay().getID();
        if (supplierDelDayID <= 0) {
            try {
                supplierDelDayID = HelperService.getIDByCode("SUPPLIERDELDAY", "SUPPLIERDELDAY_ID", "SUPPLIER_ID", Long.valueOf(supplierProduct.getSupplier().getID()),
                        "DELIVERYDAYS", Integer.valueOf(supplierProduct.getDeliveryDay().getDays()));

            } catch (Exception e) {
                supplierProduct.getDeliveryDay().setSupplier(supplierProduct.getSupplier());
                supplierDelDayID = pdSupplierDelDays.create(supplierProduct.getDeliveryDay());
            }
            supplierProduct.getDeliveryDay().setID(supplierDelDayID);
        }
    }

    /**
     * Resolves a criteria property to an SQL expression. Description properties become subselects
     * in the session language. purchasePrice and startDate become subselects on
     * SUPPLIERPRODUCTPRICE that use the database date (sysdate) instead of a bound date, so they
     * add no placeholders. Everything else falls through to the static mapping.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("productDescription")) {
            return getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));
        }
        if (property.equals("sizeDescription")) {
            return getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(getSession().getCurrentLanguage().getID()));
        }
        if (property.equals("purchasePrice")) {
            return " (select spp.purchaseprice  from supplierproductprice spp  where spp.supplierproduct_id = supplierproduct.supplierproduct_id and        spp.startdate = (select max(x.startdate) from supplierproductprice x                          where x.supplierproduct_id = supplierproduct.supplierproduct_id and                                x.startdate <= sysdate)) ";
        }
        if (property.equals("startDate")) {
            return " (select max(x.startdate) " +
                    " from supplierproductprice x " +
                    " where x.supplierproduct_id = supplierproduct.supplierproduct_id and " +
                    "  x.startdate <= sysdate) ";
        }
        return getDBColumnByPropertyName(property);
    }

    /**
     * Static property-to-column table, usable without an instance. product, sizeDefinition,
     * productCode and sizeCode name columns of PRODUCTSIZEPERSUPPRODUCT, PRODUCT and
     * SIZEDEFINITION, which exist only in queries that join or subselect those tables.
     * deliveryDays maps to the delivery-day row ID, not to a day count.
     */
    public static String getDBColumnByPropertyName(String property) {
        if (property.equals("supplierProductId")) {
            return "SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID";
        }
        if (property.equals("supplier")) {
            return "SUPPLIERPRODUCT.SUPPLIER_ID";
        }
        if (property.equals("product")) {
            return "PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID";
        }
        if (property.equals("sizeDefinition")) {
            return "PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID";
        }
        if (property.equals("active")) {
            return "SUPPLIERPRODUCT.ACTIVE";
        }
        if (property.equals("unique")) {
            return "SUPPLIERPRODUCT.UNIQUEITEM";
        }
        if (property.equals("supplierProductCode")) {
            return "SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE";
        }
        if (property.equals("supplierSizeCode")) {
            return "SUPPLIERPRODUCT.SUPPLIERSIZECODE";
        }
        if (property.equals("boxQuantity")) {
            return "SUPPLIERPRODUCT.BOXQUANTITY";
        }
        if (property.equals("packing")) {
            return "SUPPLIERPRODUCT.PACKING";
        }

        if (property.equals("turnOverGroupId")) {
            return "SUPPLIERPRODUCT.TURNOVERGROUP_ID";
        }
        if (property.equals("productCode")) {
            return "PRODUCT.CODE";
        }
        if (property.equals("sizeCode")) {
            return "SIZEDEFINITION.CODE";
        }
        if (property.equals("deliveryDays")) {
            return "SUPPLIERPRODUCT.SUPPLIERDELDAY_ID";
        }
        if (property.equals("supplierProductDescription")) {
            return "SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION";
        }
        // Unknown properties fail at once with IllegalArgumentException instead of producing SQL
        // with a missing column.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Store cascades exactly like create: all purchase prices, volume discounts and size links are
     * written again through genericStoreAll.
     */
    @Override
    protected void actionsAfterStorePO(SupplierProduct obj) throws ServerArchipelException {
        actionsAfterCreatePO(obj);
    }

    @Override
    protected void actionsAfterCreatePO(SupplierProduct obj) throws ServerArchipelException {
        SupplierProduct supplierProduct = obj;
        // Each child list is stored under the parent's ID, so po must already carry its ID; on
        // create, createOrStore sets it before execution.
        this.genericStoreAll(supplierProduct.getID(), supplierProduct.getAllPurchasePrices());
        this.genericStoreAll(supplierProduct.getID(), supplierProduct.getAllVolumeDiscountPrices());
        this.genericStoreAll(supplierProduct.getID(), supplierProduct.getAllProductSizes());
    }

    /**
     * Lists the distinct suppliers of matching supplier products that are active today, meaning
     * date active on or before today and date inactive after today. For example, a supplier whose
     * inactive date is tomorrow is kept, and one whose inactive date is today is dropped. Each
     * supplier is loaded with its own query.
     */
    public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        Date currentdate = Date.valueOf(LocalDate.now());
        try {
            String sqlStatement = " SELECT distinct SUPPLIER_ID" +
                    " FROM SUPPLIERPRODUCT" +
                    "  WHERE 0 = 0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                Supplier supplier = new Supplier(rs.getLong(1));
                genericLoad(supplier);
                if (ABSDateUtils.compareSQLDates(supplier.getDateactive(), currentdate) <= 0) {
                    if (ABSDateUtils.compareSQLDates(supplier.getDateinactive(), currentdate) > 0) {
                        al.add(supplier);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Finds the active supplier product of a supplier for a product and size, together with its
     * price valid on date. The inner query sorts by price start date, then supplier product ID,
     * both descending, and ROWNUM = 1 keeps the top row. So the newest applicable price wins, and
     * ties go to the highest ID. Returns null when nothing matches.
     */
    public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long languageID = getSession().getCurrentLanguage().getID();
        try {
            // The outer-joined price rows are still filtered on SPP.STARTDATE in the WHERE clause,
            // so only supplier products with a price starting on or before the date appear.
            String sqlStatement =
                    "select * from (select SP.SUPPLIERPRODUCT_ID," +
                            "\n       SUPPLIER_ID," +
                            "\n       SUPPLIERPRODUCTCODE," +
                            "\n       SUPPLIERPRODUCTDESCRIPTION," +
                            "\n       SUPPLIERSIZECODE," +
                            "\n       SUPPLIERDELDAY_ID," +
                            "\n       MINORDERQTY," +
                            "\n       BOXQUANTITY," +
                            "\n       UNIQUEITEM," +
                            "\n       SP.ACTIVE," +
                            "\n       REMARK," +
                            "\n       SP.SYSTEMUSER_ID," +
                            "\n       SP.TIMESTAMP," +
                            "\n       PACKING," +
                            "\n       SP.TURNOVERGROUP_ID," +
                            "\n       TG.CODE," +
                            "\n" +
                            getCFsDescriptionSubSelect("TG.TURNOVERGROUP_ID", "TURNOVERGROUP", String.valueOf(languageID)) +
                            ", SP.TRANSPORTCHARGEPERCENTAGE" +
                            " from SUPPLIERPRODUCT SP" +
                            "\n left outer join TURNOVERGROUP TG" +
                            "\n   on SP.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID" +
                            "\n left outer join SUPPLIERPRODUCTPRICE SPP" +
                            "\n   on SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID" +
                            ",\n PRODUCTSIZEPERSUPPRODUCT PSPSP" +
                            "\n where SP.SUPPLIER_ID = ?" +
                            "\n   and SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID" +
                            "\n   and PSPSP.PRODUCT_ID = ?" +
                            "\n   and PSPSP.SIZEDEFINITION_ID = ?" +
                            "\n   and SP.ACTIVE = 'Y'" +
                            "\n   and SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID" +
                            "\n   and SPP.STARTDATE <= ?" +
                            "\n order by SPP.STARTDATE desc, SP.SUPPLIERPRODUCT_ID desc)" +
                            "\nwhere rownum = 1";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, supplierID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setDate(idx, date);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
            int index = 2;
            supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
            supplierproduct.setSupplierProductCode(rs.getString(index++));
            supplierproduct.setSupplierProductDescription(rs.getString(index++));
            supplierproduct.setSupplierSizeCode(rs.getString(index++));
            supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, index++));
            supplierproduct.setMinOrderQty(rs.getLong(index++));
            supplierproduct.setBoxQuantity(rs.getLong(index++));
            supplierproduct.setUnique("Y".equals(rs.getString(index++)));
            supplierproduct.setActive("Y".equals(rs.getString(index++)));
            supplierproduct.setRemark(rs.getString(index++));
            supplierproduct.setSystemUserID(rs.getLong(index++));
            supplierproduct.setTimestamp(rs.getTimestamp(index++));
            supplierproduct.setPacking(rs.getInt(index++));


            // With a turnover group, columns 16 and 17 give its code and its description in the
            // session language. Without one, both are skipped, so the transport charge percentage
            // is still read from column 18.
            long turnOverGrpID = rs.getLong(index++);
            if (!rs.wasNull()) {
                supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
                supplierproduct.getTurnoverGroup().setCode(rs.getString(index++));
                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
                supplierproduct.getTurnoverGroup().setAllDescriptions(allDescriptions);
            } else {
                supplierproduct.setTurnoverGroup(null);
                index++;
                index++;
            }
            supplierproduct.setTransportchargepercentage(rs.getInt(index++));
            // Price and volume discounts are loaded for the requested date, not for today; size
            // links are loaded in full.
            supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierproduct.getID(), date));
            supplierproduct.setAllVolumeDiscountPrices(pdVolumeDiscountPrice.loadAll(supplierproduct.getID(), date, true, false));
            supplierproduct.setAllProductSizes(this.genericLoadAll(supplierproduct.getID(), ProductSizePerSupProduct.class));
            return supplierproduct;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Deletes all size links of the supplier product with this ID, so no PRODUCTSIZEPERSUPPRODUCT
     * row keeps pointing at it.
     */
    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
        pdProductSizePerSupProduct.removeAll(id, false);
    }

    /**
     * Dispatches on the filterOnSupplierType condition. EXT reads the external view, INT runs the
     * alternative query and INT2 reads the internal view. ALL and ALL2 combine the external rows
     * with those of INT or INT2 respectively. Without that condition, or with another type, the
     * result is null.
     */
    public ArrayList<SupplierProduct> getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException {
        ArrayList<SupplierProduct> al = null;
        // A supplier number is turned into a selectForSupplierID condition; a number that resolves
        // to no positive ID leaves the search unfiltered by supplier.
        SelectionCriteria.ConditionObject co = sc.getConditionForField("selectForSupplierNumber");
        if (co != null) {
            long supplierID = HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID",
                    Integer.valueOf(((Integer) co.getValue()).intValue()));
            if (supplierID > 0) {
                sc.addCondition("selectForSupplierID", 1, Long.valueOf(supplierID), 9);
            }
        }
        co = sc.getConditionForField("filterOnSupplierType");
        if (co != null) {
            SupplierTypeForSelectionCriteria supplierType = (SupplierTypeForSelectionCriteria) co.getValue();
            if (supplierType == SupplierTypeForSelectionCriteria.EXT) {
                al = getCollectionForExternalSupplierType(sc);
            } else if (supplierType == SupplierTypeForSelectionCriteria.INT) {
                al = getCollectionForALTIntSupplier(sc);
            } else if (supplierType == SupplierTypeForSelectionCriteria.INT2) {
                al = getCollectionForInternalSupplierType(sc);
            } else if (supplierType == SupplierTypeForSelectionCriteria.ALL
                    || supplierType == SupplierTypeForSelectionCriteria.ALL2) {
                // The four select-for conditions are read here without removing them, because
                // getCollectionForExternalSupplierType removes them from sc.
                ArrayList<SupplierProduct> alInternal = null;
                long selectForStockRoomID = -1;
                co = sc.getConditionForField("selectForStockRoomID");
                if (co != null) {
                    selectForStockRoomID = ((Long) co.getValue()).longValue();
                }
                long selectForProductID = -1;
                co = sc.getConditionForField("selectForProductID");
                if (co != null) {
                    selectForProductID = ((Long) co.getValue()).longValue();
                }
                long selectForSizeDefinitionID = -1;
                co = sc.getConditionForField("selectForSizeDefinitionID");
                if (co != null) {
                    selectForSizeDefinitionID = ((Long) co.getValue()).longValue();
                }
                long selectForSupplierID = -1;
                co = sc.getConditionForField("selectForSupplierID");
                if (co != null) {
                    selectForSupplierID = ((Long) co.getValue()).longValue();
                }
                al = getCollectionForExternalSupplierType(sc);
                // the external query consumed these conditions; restore them for the internal query
                if (selectForProductID != -1) {
                    sc.addCondition("selectForProductID", 1, Long.valueOf(selectForProductID), 9);
                }
                if (selectForSizeDefinitionID != -1) {
                    sc.addCondition("selectForSizeDefinitionID", 1, Long.valueOf(selectForSizeDefinitionID), 9);
                }
                if (selectForStockRoomID != -1) {
                    sc.addCondition("selectForStockRoomID", 1, Long.valueOf(selectForStockRoomID), 9);
                }
                if (selectForSupplierID != -1) {
                    sc.addCondition("selectForSupplierID", 1, Long.valueOf(selectForSupplierID), 9);
                }
                // External rows come first in the combined list, followed by the internal ones.
                if (supplierType == SupplierTypeForSelectionCriteria.ALL) {
                    alInternal = getCollectionForALTIntSupplier(sc);
                } else if (supplierType == SupplierTypeForSelectionCriteria.ALL2) {
                    alInternal = getCollectionForInternalSupplierType(sc);
                }
                al.addAll(alInternal);
            }
        }
        return al;
    }

    /**
     * Reads supplier products for internal suppliers from the V_INT_SUPLIER_PRODUCTS view. Filters
     * come only from the four select-for conditions, which are removed from sc and written as
     * literals into the SQL, so nothing is bound and other conditions in sc are ignored. The
     * objects have no ID and carry the view's price, quantity and codes.
     */
    public ArrayList<SupplierProduct> getCollectionForInternalSupplierType(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SupplierProduct> al = null;
        Language crtLanguage = getSession().getCurrentLanguage();
        SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
        if (co != null) {
            sc.removeCondition(co);
        }
        long selectForStockRoomID = -1;
        co = sc.getConditionForField("selectForStockRoomID");
        if (co != null) {
            selectForStockRoomID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForProductID = -1;
        co = sc.getConditionForField("selectForProductID");
        if (co != null) {
            selectForProductID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForSizeDefinitionID = -1;
        co = sc.getConditionForField("selectForSizeDefinitionID");
        if (co != null) {
            selectForSizeDefinitionID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForSupplierID = -1;
        co = sc.getConditionForField("selectForSupplierID");
        if (co != null) {
            selectForSupplierID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        try {
            // The product description subselect writes the session language ID into the text, like
            // the filters below.
            String sqlColumns = " SELECT supplier_id,  " +
                    "  suppliernumber,  " +
                    " suppliername,  " +
                    " purchaseprice,  " +
                    " currency_id,  " +
                    " supplierdelday_id,  " +
                    " minorderqty,  " +
                    " boxquantity,  " +
                    " calculatedqty,  " +
                    " product_id,  " +
                    " (SELECT pd.description FROM product_desc pd WHERE pd.product_id = V_INT.product_id" +
                    "    AND pd.language_id = " + crtLanguage.getID() + "),  " +
                    "  product_code,  " +
                    " sizedefinition_code,  " +
                    " suppliertype ";
            String sqlTables = " FROM V_INT_SUPLIER_PRODUCTS V_INT ";
            String sqlWhere = " WHERE 0=0 ";
            if (selectForStockRoomID != -1) {
                sqlWhere = sqlWhere.concat(" AND V_INT.Stockroom_Id = " + selectForStockRoomID);
            }
            if (selectForProductID != -1) {
                sqlWhere = sqlWhere.concat(" AND V_INT.PRODUCT_ID = " + selectForProductID + "  ");
            }
            if (selectForSizeDefinitionID != -1) {
                sqlWhere = sqlWhere.concat(" AND V_INT.SIZEDEFINITION_ID = " + selectForSizeDefinitionID + " ");
            }
            if (selectForSupplierID != -1) {
                sqlWhere = sqlWhere.concat(" AND V_INT.Supplier_Id = " + selectForSupplierID + "  ");
            }
            String sqlStatement = sqlColumns + sqlTables + sqlWhere;
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                // The view's price is wrapped in a SupplierProductPrice with ID -1, not the ID of
                // a stored price row.
                SupplierProduct supplierproduct = new SupplierProduct();
                supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));
                supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
                supplierproduct.getSupplier().setName(rs.getString(idx++));
                SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
                supplierProductPrice.setPrice(rs.getDouble(idx++));
                supplierproduct.setActualPrice(supplierProductPrice);
                supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
                supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                supplierproduct.setMinOrderQty(rs.getLong(idx++));
                supplierproduct.setBoxQuantity(rs.getLong(idx++));
                supplierproduct.setCalculatedQty(rs.getLong(idx++));
                long productID = rs.getLong(idx++);
                String productDesc = rs.getString(idx++);
                // A null description does not overwrite the value the new object starts with.
                if (productDesc != null) {
                    supplierproduct.setSupplierProductDescription(productDesc);
                }
                supplierproduct.setSupplierProductCode(rs.getString(idx++));
                supplierproduct.setSupplierSizeCode(rs.getString(idx++));
                supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
                al.add(supplierproduct);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Reads supplier products for external suppliers from V_EXT_SUPLIER_PRODUCTS. Like the
     * internal variant, it removes the four select-for conditions from sc, and
     * getCollectionForSupplierType adds them back for its internal query. Each row keeps its
     * supplier product ID; the final actual price is a price object with ID -1 holding the view's
     * purchase price.
     */
    public ArrayList<SupplierProduct> getCollectionForExternalSupplierType(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SupplierProduct> al = null;
        SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
        long selectForStockRoomID = -1;
        co = sc.getConditionForField("selectForStockRoomID");
        if (co != null) {
            selectForStockRoomID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForProductID = -1;
        co = sc.getConditionForField("selectForProductID");
        if (co != null) {
            selectForProductID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForSizeDefinitionID = -1;
        co = sc.getConditionForField("selectForSizeDefinitionID");
        if (co != null) {
            selectForSizeDefinitionID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForSupplierID = -1;
        co = sc.getConditionForField("selectForSupplierID");
        if (co != null) {
            selectForSupplierID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        try {
            String sqlStatement = getSqlStatementForExternalSupplierType(selectForStockRoomID, selectForProductID, selectForSizeDefinitionID, selectForSupplierID);
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(idx++));
                supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));
                supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
                supplierproduct.getSupplier().setName(rs.getString(idx++));
                supplierproduct.setActualPrice(pdSupplierProductPrice.getActualPrice(supplierproduct.getID(), Date.valueOf(LocalDate.now())));
                SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
                supplierProductPrice.setPrice(rs.getDouble(idx++));
                supplierproduct.setActualPrice(supplierProductPrice);
                supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
                supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                supplierproduct.setMinOrderQty(rs.getLong(idx++));
                supplierproduct.setBoxQuantity(rs.getLong(idx++));
                supplierproduct.setSupplierProductCode(rs.getString(idx++));
                supplierproduct.setSupplierProductDescription(rs.getString(idx++));
                supplierproduct.setSupplierSizeCode(rs.getString(idx++));

                supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
                al.add(supplierproduct);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Builds the external query with the IDs written as literals, where -1 skips a filter. The
     * stockroom is matched through the supplier's STOCKROOMSUPPLIER membership. For stockroom 5
     * and product 7, the WHERE becomes 0=0, then AND V_EXT.SUPPLIER_ID IN (SELECT SUPPLIER_ID FROM
     * STOCKROOMSUPPLIER WHERE STOCKROOM_ID = 5), then AND V_EXT.PRODUCT_ID = 7.
     */
    private String getSqlStatementForExternalSupplierType(long selectForStockRoomID, long selectForProductID, long selectForSizeDefinitionID, long selectForSupplierID) {
        String sqlColumns = " SELECT distinct SupplierProduct_id,  " +
                " Supplier_Id,  " +
                " SupplierNumber,  " +
                " SupplierName,  " +
                " Purchaseprice,  " +
                "  Currency_id,  " +
                " supplierdelday_id,  " +
                " Minorderqty,  " +
                " Boxquantity,  " +
                " SupplierProductCode,  " +
                " SupplierProductDescription,  " +
                " SupplierSizeCode,  " +
                " Suppliertype ";
        String sqlTables = " FROM V_EXT_SUPLIER_PRODUCTS V_EXT ";
        String sqlWhere = " WHERE 0=0 ";
        if (selectForStockRoomID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_EXT.SUPPLIER_ID IN " +
                    " (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = " + selectForStockRoomID + " ) ");
        }
        if (selectForProductID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_EXT.PRODUCT_ID = " + selectForProductID + "  ");
        }
        if (selectForSizeDefinitionID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_EXT.SIZEDEFINITION_ID = " + selectForSizeDefinitionID + " ");
        }
        if (selectForSupplierID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_EXT.SUPPLIER_ID = " + selectForSupplierID + " ");
        }
        String sqlStatement = sqlColumns + sqlTables + sqlWhere;
        return sqlStatement;
    }

    /**
     * Plain variant of getCollection: every condition in sc goes through getSQLWhere and nothing
     * is removed. Rows carry no price, supplier details or size links. Binding starts at 1 because
     * the WHERE clause holds the only placeholders.
     */
    public ArrayList getCollectionInternal(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlColumns = "SELECT distinct SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID" +
                    ", SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE" +
                    ", SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION" +
                    ", SUPPLIERPRODUCT.SUPPLIERSIZECODE" +
                    ", SUPPLIERPRODUCT.SUPPLIERDELDAY_ID" +
                    ", SUPPLIERPRODUCT.MINORDERQTY" +
                    ", SUPPLIERPRODUCT.BOXQUANTITY" +
                    ", SUPPLIERPRODUCT.UNIQUEITEM " +
                    ", SUPPLIERPRODUCT.ACTIVE" +
                    ", SUPPLIERPRODUCT.REMARK" +
                    ", SUPPLIERPRODUCT.SYSTEMUSER_ID" +
                    ", SUPPLIERPRODUCT.TIMESTAMP" +
                    ", SUPPLIERPRODUCT.SUPPLIER_ID" +
                    ", SUPPLIERPRODUCT.TURNOVERGROUP_ID" +
                    ", SUPPLIERPRODUCT.PACKING" +
                    ", SUPPLIERPRODUCT.TRANSPORTCHARGEPERCENTAGE ";

            String sqlTables = " FROM SUPPLIERPRODUCT ";
            String sqlWhere = " WHERE 0=0 ";
            String sqlWhereSC = getSQLWhere(sc);
            if (sqlWhereSC != null) {
                sqlWhere += (" AND " + sqlWhereSC);
            }
            String sqlOrderBy = " ORDER BY ";
            sqlOrderBy += "SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE";
            String sqlStatement = sqlColumns + sqlTables + sqlWhere + sqlOrderBy;
            int startBindingFrom = 1;
            stmt = con.prepareStatement(sqlStatement);
            doBindVariables(startBindingFrom, stmt, sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
                supplierproduct.setSupplierProductCode(rs.getString(2));
                supplierproduct.setSupplierProductDescription(rs.getString(3));
                supplierproduct.setSupplierSizeCode(rs.getString(4));
                supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, 5));
                supplierproduct.setMinOrderQty(rs.getLong(6));
                supplierproduct.setBoxQuantity(rs.getLong(7));
                supplierproduct.setUnique("Y".equals(rs.getString(8)));
                supplierproduct.setActive("Y".equals(rs.getString(9)));
                supplierproduct.setRemark(rs.getString(10));
                supplierproduct.setSystemUserID(rs.getLong(11));
                supplierproduct.setTimestamp(rs.getTimestamp(12));
                supplierproduct.setSupplier(new Supplier(rs.getLong(13)));
                long turnOverGrpID = rs.getLong(14);
                if (!rs.wasNull()) {
                    supplierproduct.setTurnoverGroup(new TurnoverGroup(turnOverGrpID));
                } else {
                    supplierproduct.setTurnoverGroup(null);
                }
                supplierproduct.setPacking(rs.getInt(15));
                supplierproduct.setTransportchargepercentage(rs.getInt(16));
                al.add(supplierproduct);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Turns the delivery-day ID in the given column into a SupplierDelDays. A non-null ID is
     * loaded in full; a NULL gives ID -1 with 1 day, the same default getOrCreateDeliveryDay uses.
     * wasNull must follow getLong directly, since it reports on the last column read.
     */
    private SupplierDelDays loadSupplierCurrentDelDay(ResultSet rs, int index) throws java.sql.SQLException, ServerArchipelException {
        long id = rs.getLong(index);
        SupplierDelDays sdd = new SupplierDelDays(id);
        if (!rs.wasNull()) {
            pdSupplierDelDays.loadInfo(sdd);
        } else {
            sdd.setID(-1);
            sdd.setDays(1);
        }
        return sdd;
    }

    /**
     * Returns a partly filled object (ID, supplier stub, codes and unique flag) for the first
     * active supplier product that links the supplier to the product and size, or null when there
     * is none. With several matches, the row is whichever the database returns first, as there is
     * no ORDER BY.
     */
    public SupplierProduct getSupplierProductForSuppProdSize(long supplierID, long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "SELECT SP.SUPPLIERPRODUCT_ID, supplier_id, supplierproductcode, suppliersizecode, uniqueitem \n" +
                    "FROM SUPPLIERPRODUCT SP , PRODUCTSIZEPERSUPPRODUCT PSPSP \n" +
                    "WHERE SP.SUPPLIER_ID = ? AND \n" +
                    "SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID and \n" +
                    "PSPSP.PRODUCT_ID = ? AND \n" +
                    "PSPSP.SIZEDEFINITION_ID = ? AND \n" +
                    "SP.ACTIVE = 'Y'";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, supplierID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            SupplierProduct supplierproduct = new SupplierProduct(rs.getLong(1));
            int index = 2;
            supplierproduct.setSupplier(new Supplier(rs.getLong(index++)));
            supplierproduct.setSupplierProductCode(rs.getString(index++));
            supplierproduct.setSupplierSizeCode(rs.getString(index++));
            supplierproduct.setUnique("Y".equals(rs.getString(index++)));
            return supplierproduct;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Loads one supplier product with its supplier details for purchasing, then runs a second
     * query for its price valid today. Returns null when the ID does not exist; when no price has
     * started yet, the actual price is not set.
     */
    public SupplierProduct getSupplierProductForPurchasing(long supplierProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForActivePrice = null;
        ResultSet rs = null;
        ResultSet rsForActivePrice = null;
        SupplierProduct supplierProduct = null;
        try {
            String sqlStatement = "select SP.SUPPLIERPRODUCT_ID," +
                    "\n       SP.ACTIVE," +
                    "\n       SP.UNIQUEITEM," +
                    "\n       SP.MINORDERQTY," +
                    "\n       SP.BOXQUANTITY," +
                    "\n       SP.SUPPLIERDELDAY_ID," +
                    "\n       SP.REMARK," +
                    "\n       SP.TURNOVERGROUP_ID," +
                    "\n       SP.PACKING," +
                    "\n       SP.SUPPLIERPRODUCTCODE," +
                    "\n       SP.SUPPLIERSIZECODE," +
                    "\n       SP.SUPPLIER_ID," +
                    "\n       S.SUPPLIERNUMBER," +
                    "\n       S.NAME," +
                    "\n       S.SUPPLIERTYPE," +
                    "\n       S.CURRENCY_ID" +
                    "\n  from SUPPLIERPRODUCT SP, SUPPLIER S" +
                    "\n where SP.SUPPLIERPRODUCT_ID = ?" +
                    "\n   and S.SUPPLIER_ID = SP.SUPPLIER_ID" +
                    "\n order by SP.SUPPLIERPRODUCTCODE, SP.SUPPLIERSIZECODE nulls last" +
                    "\n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, supplierProductID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                supplierProduct = new SupplierProduct(rs.getLong(idx++));
                supplierProduct.setActive("Y".equals(rs.getString(idx++)));
                supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
                supplierProduct.setMinOrderQty(rs.getLong(idx++));
                supplierProduct.setBoxQuantity(rs.getLong(idx++));
                supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                supplierProduct.setRemark(rs.getString(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    supplierProduct.setTurnoverGroup(null);
                } else {
                    supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
                }
                supplierProduct.setPacking(rs.getInt(idx++));

                supplierProduct.setSupplierProductCode(rs.getString(idx++));
                supplierProduct.setSupplierSizeCode(rs.getString(idx++));
                supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
                supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
                supplierProduct.getSupplier().setName(rs.getString(idx++));
                supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
                supplierProduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));

                // The price row is the one whose start date is the latest on or before today; if
                // several share that start date, the first row after the ORDER BY is used.
                sqlStatement = "SELECT SPP.SUPPLIERPRODUCTPRICE_ID," +
                        "\n       SPP.PURCHASEPRICE," +
                        "\n       SPP.STARTDATE," +
                        "\n       SPP.SYSTEMUSER_ID," +
                        "\n       SPP.TIMESTAMP" +
                        "\n  FROM SUPPLIERPRODUCT SP, SUPPLIER S, SUPPLIERPRODUCTPRICE SPP" +
                        "\n WHERE SP.SUPPLIERPRODUCT_ID = ?" +
                        "\n   AND S.SUPPLIER_ID = SP.SUPPLIER_ID" +
                        "\n   AND SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID" +
                        "\n   AND SPP.STARTDATE =" +
                        "\n       (SELECT MAX(SPP2.STARTDATE)" +
                        "\n          FROM SUPPLIERPRODUCTPRICE SPP2" +
                        "\n         WHERE SPP2.SUPPLIERPRODUCT_ID = SPP.SUPPLIERPRODUCT_ID" +
                        "\n           AND SPP2.STARTDATE <= ?)" +
                        "\n ORDER BY SPP.STARTDATE          DESC," +
                        "\n          SP.SUPPLIERPRODUCT_ID  DESC," +
                        "\n          SP.SUPPLIERPRODUCTCODE," +
                        "\n          SP.SUPPLIERSIZECODE" +
                        "\n";
                stmtForActivePrice = con.prepareStatement(sqlStatement);
                int idx2 = 1;
                stmtForActivePrice.setLong(idx2++, supplierProductID);
                stmtForActivePrice.setDate(idx2++, Date.valueOf(LocalDate.now()));
                rsForActivePrice = stmtForActivePrice.executeQuery();
                // When the price ID is NULL, the actual price is set to null rather than left
                // unchanged.
                if (rsForActivePrice.next()) {
                    idx2 = 1;
                    id = rsForActivePrice.getLong(idx2++);
                    SupplierProductPrice supplierProductPrice = null;
                    if (!rsForActivePrice.wasNull()) {
                        supplierProductPrice = new SupplierProductPrice(id);
                        supplierProductPrice.setSupplierProduct(supplierProduct);
                        supplierProductPrice.setPrice(rsForActivePrice.getDouble(idx2++));
                        supplierProductPrice.setStartDate(rsForActivePrice.getDate(idx2++));
                        supplierProductPrice.setSystemUserID(rsForActivePrice.getLong(idx2++));
                        supplierProductPrice.setTimestamp(rsForActivePrice.getTimestamp(idx2++));
                    }
                    supplierProduct.setActualPrice(supplierProductPrice);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // The price result set and statement are closed first, then the main ones; close
            // errors go to ExceptionHandlerServer.
            try {
                if (rsForActivePrice != null) {
                    rsForActivePrice.close();
                }
                if (stmtForActivePrice != null) {
                    stmtForActivePrice.close();
                }
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return supplierProduct;
    }

    /**
     * Overload keyed by supplier, product and size. The first query keeps only supplier products
     * of that supplier with a price started by the database date, taking the newest start date and
     * then the highest supplier product ID. The second query reads the latest price on or before
     * today's application date for the same supplier, product and size.
     */
    public SupplierProduct getSupplierProductForPurchasing(long supplierID, long productID, long sizeDefID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForActivePrice = null;
        ResultSet rs = null;
        ResultSet rsForActivePrice = null;
        SupplierProduct supplierProduct = null;
        try {
            String sqlStatement = "SELECT SP.SUPPLIERPRODUCT_ID," +
                    "\n       SP.ACTIVE," +
                    "\n       SP.UNIQUEITEM," +
                    "\n       SP.MINORDERQTY," +
                    "\n       SP.BOXQUANTITY," +
                    "\n       SP.SUPPLIERDELDAY_ID," +
                    "\n       SP.REMARK," +
                    "\n       SP.TURNOVERGROUP_ID," +
                    "\n       SP.PACKING," +
                    "\n       SP.SUPPLIERPRODUCTCODE," +
                    "\n       SP.SUPPLIERSIZECODE," +
                    "\n       SP.SUPPLIER_ID," +
                    "\n       S.SUPPLIERNUMBER," +
                    "\n       S.NAME," +
                    "\n       S.SUPPLIERTYPE," +
                    "\n       S.CURRENCY_ID" +
                    "\n  FROM PRODUCTSIZEPERSUPPRODUCT PSPSP, SUPPLIER S, SUPPLIERPRODUCT SP" +
                    "\n  left outer join SUPPLIERPRODUCTPRICE SPP" +
                    "\n    ON SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID" +
                    "\n where SP.SUPPLIER_ID = S.SUPPLIER_ID" +
                    "\n   and SP.SUPPLIER_ID = ?" +
                    "\n   and SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID" +
                    "\n   and PSPSP.PRODUCT_ID = ?" +
                    "\n   and PSPSP.SIZEDEFINITION_ID = ?" +
                    "\n   and SPP.STARTDATE <= sysdate" +
                    "\n order by SPP.STARTDATE          desc," +
                    "\n          SP.SUPPLIERPRODUCT_ID  desc," +
                    "\n          SP.SUPPLIERPRODUCTCODE," +
                    "\n          SP.SUPPLIERSIZECODE nulls last";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, supplierID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                supplierProduct = new SupplierProduct(rs.getLong(idx++));
                supplierProduct.setActive("Y".equals(rs.getString(idx++)));
                supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
                supplierProduct.setMinOrderQty(rs.getLong(idx++));
                supplierProduct.setBoxQuantity(rs.getLong(idx++));
                supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                supplierProduct.setRemark(rs.getString(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    supplierProduct.setTurnoverGroup(null);
                } else {
                    supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
                }
                supplierProduct.setPacking(rs.getInt(idx++));

                supplierProduct.setSupplierProductCode(rs.getString(idx++));
                supplierProduct.setSupplierSizeCode(rs.getString(idx++));
                supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
                supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
                supplierProduct.getSupplier().setName(rs.getString(idx++));
                supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
                supplierProduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
                sqlStatement = "select SPP.SUPPLIERPRODUCTPRICE_ID," +
                        "\n       SPP.PURCHASEPRICE," +
                        "\n       SPP.STARTDATE," +
                        "\n       SPP.SYSTEMUSER_ID," +
                        "\n       SPP.TIMESTAMP" +
                        "\n  from PRODUCTSIZEPERSUPPRODUCT PSPSP," +
                        "\n       SUPPLIER                 S," +
                        "\n       SUPPLIERPRODUCT          SP," +
                        "\n       SUPPLIERPRODUCTPRICE     SPP" +
                        "\n where SP.SUPPLIER_ID = S.SUPPLIER_ID" +
                        "\n   and SP.SUPPLIER_ID = ?" +
                        "\n   and SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID" +
                        "\n   and PSPSP.PRODUCT_ID = ?" +
                        "\n   and PSPSP.SIZEDEFINITION_ID = ?" +
                        "\n   and SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID" +
                        "\n   and SPP.STARTDATE =" +
                        "\n       (select max(SPP2.STARTDATE)" +
                        "\n          from SUPPLIERPRODUCTPRICE SPP2" +
                        "\n         where SPP2.SUPPLIERPRODUCT_ID = SPP.SUPPLIERPRODUCT_ID" +
                        "\n           and SPP2.STARTDATE <= ?)" +
                        "\n order by SPP.STARTDATE          desc," +
                        "\n          SP.SUPPLIERPRODUCT_ID  desc," +
                        "\n          SP.SUPPLIERPRODUCTCODE," +
                        "\n          SP.SUPPLIERSIZECODE" +
                        "\n";

                stmtForActivePrice = con.prepareStatement(sqlStatement);
                int idx2 = 1;
                // The price query binds supplier, product and size again before the date, in the
                // order of its placeholders.
                stmtForActivePrice.setLong(idx2++, supplierID);
                stmtForActivePrice.setLong(idx2++, productID);
                stmtForActivePrice.setLong(idx2++, sizeDefID);
                stmtForActivePrice.setDate(idx2++, Date.valueOf(LocalDate.now()));
                rsForActivePrice = stmtForActivePrice.executeQuery();
                if (rsForActivePrice.next()) {
                    idx2 = 1;
                    id = rsForActivePrice.getLong(idx2++);
                    SupplierProductPrice supplierProductPrice = null;
                    if (!rsForActivePrice.wasNull()) {
                        supplierProductPrice = new SupplierProductPrice(id);
                        supplierProductPrice.setSupplierProduct(supplierProduct);
                        supplierProductPrice.setPrice(rsForActivePrice.getDouble(idx2++));
                        supplierProductPrice.setStartDate(rsForActivePrice.getDate(idx2++));
                        supplierProductPrice.setSystemUserID(rsForActivePrice.getLong(idx2++));
                        supplierProductPrice.setTimestamp(rsForActivePrice.getTimestamp(idx2++));
                    }
                    supplierProduct.setActualPrice(supplierProductPrice);

                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rsForActivePrice != null) {
                    rsForActivePrice.close();
                }
                if (stmtForActivePrice != null) {
                    stmtForActivePrice.close();
                }
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return supplierProduct;
    }

    /**
     * Checks whether the given price and delivery days are the best among other suppliers of the
     * stockroom that offer the same product and size. Returns two flags: index 0 tells whether no
     * competitor is cheaper, index 1 whether none delivers faster. Ties count as best, because
     * only strictly lower values clear a flag.
     */
    public boolean[] isBestPriceAndTerm(long supplierID, long productID, long sizeDefID, long stockRoomID,
                                        double crtPrice, long crtDeliveryDays) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isBestPrice = true;
        boolean isBestDeliveryTerm = true;
        try {
            // For each competing supplier product, selects its delivery-day ID, plus the ID and
            // purchase price of its price row with the latest start date on or before today. The
            // two date placeholders belong to the two price subselects.
            String sqlStatement = "SELECT sp.supplierdelday_id, " +
                    "\n(SELECT spp.supplierproductprice_id" +
                    "\n        FROM supplierproductprice spp " +
                    "\n        WHERE spp.supplierproduct_id = sp.supplierproduct_id and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 " +
                    "\n                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id " +
                    "\n                                     AND spp2.startdate <= ?))," +
                    "\n(SELECT spp.purchaseprice " +
                    "\n        FROM supplierproductprice spp " +
                    "\n        WHERE spp.supplierproduct_id = sp.supplierproduct_id and spp.startdate = (SELECT MAX(spp2.startdate) FROM supplierproductprice spp2 " +
                    "\n                               WHERE spp2.supplierproduct_id = spp.supplierproduct_id " +
                    "\n                                     AND spp2.startdate <= ?))" +
                    "\nFROM productsizepersupproduct pspsp," +
                    "\n     supplierproduct sp" +
                    "\nWHERE sp.supplier_id <> ?" +
                    "\n      AND sp.supplierproduct_id = pspsp.supplierproduct_id" +
                    "\n      AND pspsp.product_id = ?" +
                    "\n      AND pspsp.sizedefinition_id = ?" +
                    "\n      AND sp.supplier_id IN (SELECT SUPPLIER_ID FROM STOCKROOMSUPPLIER WHERE STOCKROOM_ID = ?)";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setDate(idx++, Date.valueOf(LocalDate.now()));
            stmt.setDate(idx++, Date.valueOf(LocalDate.now()));
            stmt.setLong(idx++, supplierID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefID);
            stmt.setLong(idx++, stockRoomID);
            rs = stmt.executeQuery();
            // Stops reading as soon as both flags are false, since no later row can set them back.
            while ((isBestPrice || isBestDeliveryTerm) && rs.next()) {
                idx = 1;
                SupplierDelDays sdd = loadSupplierCurrentDelDay(rs, idx++);
                long deliverydays = sdd.getDays();
                // A competitor without a delivery-day row counts as 1 day. For example,
                // crtDeliveryDays 3 against a competitor at 2 days makes isBestDeliveryTerm false.
                if (isBestDeliveryTerm && deliverydays < crtDeliveryDays) {
                    isBestDeliveryTerm = false;
                }
                long id = rs.getLong(idx++);
                // Competitors without a price valid today are ignored for the price check. For
                // example, crtPrice 10.0 against a competitor at 9.5 clears isBestPrice; one at
                // 10.0 does not.
                if (!rs.wasNull()) {
                    double price = rs.getDouble(idx++);
                    if (isBestPrice && price < crtPrice) {
                        isBestPrice = false;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        boolean[] ret = new boolean[2];
        ret[0] = isBestPrice;
        ret[1] = isBestDeliveryTerm;
        return ret;
    }

    /**
     * Returns the transport charge percentage of the first active matching supplier product. It
     * returns 0 when none matches, or when the query fails and the handler does not throw.
     */
    public int getTransportCostPercentage(long supplierID, long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int transportPercentage = 0;
        try {
            String sqlStatement = "SELECT SP.TRANSPORTCHARGEPERCENTAGE" +
                    " FROM SUPPLIERPRODUCT SP , PRODUCTSIZEPERSUPPRODUCT PSPSP" +
                    " WHERE SP.SUPPLIER_ID = ? AND " +
                    " SP.SUPPLIERPRODUCT_ID = PSPSP.SUPPLIERPRODUCT_ID AND " +
                    " PSPSP.PRODUCT_ID = ? AND PSPSP.SIZEDEFINITION_ID = ? AND SP.ACTIVE = 'Y'";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, supplierID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                transportPercentage = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return transportPercentage;
    }

    /**
     * Returns the supplier code and description of the product's own supplier
     * (PRODUCT.SUPPLIER_ID) for its size links, or null when there is none. GROUP BY collapses
     * links of different sizes that share one code and description; if several pairs remain, the
     * first one returned is used.
     */
    public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select  sp.supplierproductcode, sp.supplierproductdescription " +
                    "\n  from product p, supplierproduct sp, productsizepersupproduct psp" +
                    "\n where sp.supplier_id = p.supplier_id" +
                    "\n   and psp.supplierproduct_id = sp.supplierproduct_id" +
                    "\n   and psp.product_id = p.product_id" +
                    "\n   and p.product_id = ? " +
                    "\n group by sp.supplierproductcode, sp.supplierproductdescription";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            SupplierProduct supplierproduct = new SupplierProduct();
            int index = 1;
            supplierproduct.setSupplierProductCode(rs.getString(index++));
            supplierproduct.setSupplierProductDescription(rs.getString(index++));

            return supplierproduct;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Lists alternative internal supplier options for a product. The select-for conditions and
     * requestedGrade are removed from sc and written into the SQL. With the AUSCUSTOM module, the
     * query reads supplier products directly; otherwise it reads the V_ALT_SUPLIER_PRODUCTS view.
     * Both queries yield sixteen columns in the order getArrayFromRSForALTIntSupplier reads them.
     */
    public ArrayList<SupplierProduct> getCollectionForALTIntSupplier(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SupplierProduct> al = null;
        SelectionCriteria.ConditionObject co = sc.getConditionForField("filterOnSupplierType");
        long selectForStockRoomID = -1;
        co = sc.getConditionForField("selectForStockRoomID");
        if (co != null) {
            selectForStockRoomID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForProductID = -1;
        co = sc.getConditionForField("selectForProductID");
        if (co != null) {
            selectForProductID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForSizeDefinitionID = -1;
        co = sc.getConditionForField("selectForSizeDefinitionID");
        if (co != null) {
            selectForSizeDefinitionID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long selectForSupplierID = -1;
        co = sc.getConditionForField("selectForSupplierID");
        if (co != null) {
            selectForSupplierID = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        long requestedGrade = -1;
        co = sc.getConditionForField("requestedGrade");
        if (co != null) {
            requestedGrade = ((Long) co.getValue()).longValue();
            sc.removeCondition(co);
        }
        try {
            String sqlStatement = "";
            if (hasAUSCUSTOM()) {
                sqlStatement = getSqlStatementForALTIntSupplierWithSupplierProdDefined(selectForStockRoomID, selectForProductID, selectForSizeDefinitionID, selectForSupplierID, requestedGrade);
            } else {
                sqlStatement = getSqlStatementForALTIntSupplierWithAndWithoutSupplierProdDefined(selectForStockRoomID, selectForProductID, selectForSizeDefinitionID, selectForSupplierID, requestedGrade);
            }
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            al = getArrayFromRSForALTIntSupplier(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    public boolean hasAUSCUSTOM() {
        return systemSettingsAndModulesMgr.hasModule(ABSModules.AUSCUSTOM);
    }


    /**
     * View-based variant. It returns PRIO and product ID first, which the reader uses to drop
     * lower-priority rows for products already covered at priority 1. A requested grade narrows
     * the stock figure to that quality grade.
     */
    private String getSqlStatementForALTIntSupplierWithAndWithoutSupplierProdDefined(long selectForStockRoomID, long selectForProductID, long selectForSizeDefinitionID, long selectForSupplierID, long requestedGrade) {
        Language crtLanguage = getSession().getCurrentLanguage();
        // QTYAVAILABLEINTERNALSTOCK is worked out per row for the supplier's supplying stockroom,
        // product and size. It is unique plus non-unique quantity, minus both reserved quantities
        // and the allocated quantity, with missing reserved and allocated values counted as 0.
        // Only reservations with no out-of-service record, or matched to their latest
        // out-of-service sequence number, take part. For example, 10 unique, 5 non-unique, 3
        // reserved in total and 2 allocated give 10.
        String sqlColumns = "" +
                "select V_INT.PRIO,\r\n" +
                "       V_INT.PRODUCT_ID,\r\n" +
                "       V_INT.SUPPLIER_ID,\r\n" +
                "       V_INT.SUPPLIERNUMBER,\r\n" +
                "       V_INT.NAME,\r\n" +
                "       V_INT.PURCHASEPRICE,\r\n" +
                "       V_INT.CURRENCY_ID,\r\n" +
                "       V_INT.SUPPLIERDELDAY_ID,\r\n" +
                "       V_INT.MINORDERQTY,\r\n" +
                "       V_INT.BOXQUANTITY,\r\n" +
                "       V_INT.CALCULATEDQTY,\r\n" +
                "       (select PD.DESCRIPTION\r\n" +
                "          from PRODUCT_DESC PD\r\n" +
                "         where PD.PRODUCT_ID = V_INT.PRODUCT_ID\r\n" +
                "           and PD.LANGUAGE_ID =  " + crtLanguage.getID() + "),        PRODUCT_CODE,\r\n" +
                "       SIZEDEFINITION_CODE,\r\n" +
                "       SUPPLIERTYPE,\r\n" +
                "       (select (select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE -\r\n" +
                "                           NVL(SRPG.QTYNONUNIQUERESERVED, 0) -\r\n" +
                "                           NVL(SRPG.QTYUNIQUERESERVED, 0) -\r\n" +
                "                           NVL(PRA.QTYALLOCATED, 0))\r\n" +
                "                  from STOCKQUANTITY SQ\r\n" +
                "                 where SQ.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "                       SRPG.STOCKRESERVATIONPERGRADE_ID)\r\n" +
                "          from STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG\r\n" +
                "          left outer join OUTOFSERVICEPRODUCT OOSP\r\n" +
                "            on SRPG.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "               OOSP.STOCKRESERVATIONPERGRADE_ID\r\n" +
                "          left outer join PURCHASEREQUESTALLOCATION PRA\r\n" +
                "            on PRA.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "               SRPG.STOCKRESERVATIONPERGRADE_ID\r\n" +
                "         where SDPI.STOCKDEFINITIONPERITEM_ID = SRPG.STOCKDEFINITIONPERITEM_ID\r\n" +
                "           and (OOSP.SEQUENCENUMBER is null or\r\n" +
                "               OOSP.SEQUENCENUMBER =\r\n" +
                "               (select max(OOSP1.SEQUENCENUMBER)\r\n" +
                "                   from OUTOFSERVICEPRODUCT OOSP1\r\n" +
                "                  where OOSP1.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "                        SRPG.STOCKRESERVATIONPERGRADE_ID))\r\n" +
                "           and (SDPI.STOCKDEFINITIONPERITEM_ID in\r\n" +
                "               (select SDI.STOCKDEFINITIONPERITEM_ID\r\n" +
                "                   from STOCKDEFINITIONPERITEM SDI\r\n" +
                "                  where SDI.STOCKROOM_ID = V_INT.SUPPLYINGSTOCKROOM_ID\r\n" +
                "                    and SDI.PRODUCT_ID = V_INT.PRODUCT_ID\r\n" +
                "                    and SDI.SIZEDEFINITION_ID = V_INT.SIZEDEFINITION_ID))\r\n" +
                (requestedGrade != -1 ? " and SRPG.QUALITYGRADE_ID =" + requestedGrade : "") +
                "        ) as QTYAVAILABLEINTERNALSTOCK";
        String sqlTables = "" +
                "   from V_ALT_SUPLIER_PRODUCTS V_INT \r\n";
        String sqlWhere = "" +
                "    where 0=0 ";

        // These filters use the view's own stockroom column, unlike the external query, which
        // tests STOCKROOMSUPPLIER membership.
        if (selectForStockRoomID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_INT.Stockroom_Id = " + selectForStockRoomID);
        }
        if (selectForProductID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_INT.PRODUCT_ID = " + selectForProductID + "  ");
        }
        if (selectForSizeDefinitionID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_INT.SIZEDEFINITION_ID =" + selectForSizeDefinitionID + " ");
        }
        if (selectForSupplierID != -1) {
            sqlWhere = sqlWhere.concat(" AND V_INT.Supplier_Id = " + selectForSupplierID + "  ");
        }

        String sqlStatement = sqlColumns + sqlTables + sqlWhere;
        return sqlStatement;
    }

    /**
     * AUSCUSTOM variant that reads active supplier products of suppliers with SUPPLIERTYPE 1
     * linked to a stockroom through STOCKROOMSUPPLIER. Every row has PRIO 1 and CALCULATEDQTY 0,
     * and the second column is the supplier product ID where the view variant has the product ID.
     * Since all rows are priority 1, the reader skips none. Supplier product and size codes take
     * the positions of PRODUCT_CODE and SIZEDEFINITION_CODE.
     */
    private String getSqlStatementForALTIntSupplierWithSupplierProdDefined(long selectForStockRoomID, long selectForProductID, long selectForSizeDefinitionID, long selectForSupplierID, long requestedGrade) {
        Language crtLanguage = getSession().getCurrentLanguage();
        // The purchase price subselect uses the database date (sysdate). DISTINCT folds the
        // identical rows produced when a supplier is linked to several stockrooms and no stockroom
        // filter is given.
        String sqlStatement = "" +
                "select distinct 1 PRIO,\r\n" +
                "                SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID,\r\n" +
                "                SUPPLIER.SUPPLIER_ID,\r\n" +
                "                SUPPLIER.SUPPLIERNUMBER,\r\n" +
                "                SUPPLIER.NAME,\r\n" +
                "                (select SPP.PURCHASEPRICE\r\n" +
                "                   from SUPPLIERPRODUCTPRICE SPP\r\n" +
                "                  where SPP.SUPPLIERPRODUCT_ID =\r\n" +
                "                        SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID\r\n" +
                "                    and SPP.STARTDATE =\r\n" +
                "                        (select max(X.STARTDATE)\r\n" +
                "                           from SUPPLIERPRODUCTPRICE X\r\n" +
                "                          where X.SUPPLIERPRODUCT_ID =\r\n" +
                "                                SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID\r\n" +
                "                            and X.STARTDATE <= sysdate)) as PURCHASEPRICE,\r\n" +
                "                SUPPLIER.CURRENCY_ID,\r\n" +
                "                SUPPLIERPRODUCT.SUPPLIERDELDAY_ID,\r\n" +
                "                SUPPLIERPRODUCT.MINORDERQTY,\r\n" +
                "                SUPPLIERPRODUCT.BOXQUANTITY,\r\n" +
                "                0 CALCULATEDQTY,\r\n" +
                "                (select PD.DESCRIPTION\r\n" +
                "                   from PRODUCT_DESC PD\r\n" +
                "                  where PD.PRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID\r\n" +
                "                   and PD.LANGUAGE_ID =  " + crtLanguage.getID() + "),                 " +
                "SUPPLIERPRODUCTCODE PRODUCT_CODE,\r\n" +
                "                SUPPLIERSIZECODE SIZEDEFINITION_CODE,\r\n" +
                "                SUPPLIERTYPE,\r\n" +
                "                (select (select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE -\r\n" +
                "                                    NVL(SRPG.QTYNONUNIQUERESERVED, 0) -\r\n" +
                "                                    NVL(SRPG.QTYUNIQUERESERVED, 0) -\r\n" +
                "                                    NVL(PRA.QTYALLOCATED, 0))\r\n" +
                "                           from STOCKQUANTITY SQ\r\n" +
                "                          where SQ.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "                                SRPG.STOCKRESERVATIONPERGRADE_ID)\r\n" +
                "                   from STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG\r\n" +
                "                   left outer join OUTOFSERVICEPRODUCT OOSP\r\n" +
                "                     on SRPG.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "                        OOSP.STOCKRESERVATIONPERGRADE_ID\r\n" +
                "                   left outer join PURCHASEREQUESTALLOCATION PRA\r\n" +
                "                     on PRA.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "                        SRPG.STOCKRESERVATIONPERGRADE_ID\r\n" +
                "                  where SDPI.STOCKDEFINITIONPERITEM_ID =\r\n" +
                "                        SRPG.STOCKDEFINITIONPERITEM_ID\r\n" +
                "                    and (OOSP.SEQUENCENUMBER is null or\r\n" +
                "                        OOSP.SEQUENCENUMBER =\r\n" +
                "                        (select max(OOSP1.SEQUENCENUMBER)\r\n" +
                "                            from OUTOFSERVICEPRODUCT OOSP1\r\n" +
                "                           where OOSP1.STOCKRESERVATIONPERGRADE_ID =\r\n" +
                "                                 SRPG.STOCKRESERVATIONPERGRADE_ID))\r\n" +
                "                    and (SDPI.STOCKDEFINITIONPERITEM_ID in\r\n" +
                "                        (select SDI.STOCKDEFINITIONPERITEM_ID\r\n" +
                "                            from STOCKDEFINITIONPERITEM SDI\r\n" +
                "                           where SDI.STOCKROOM_ID =\r\n" +
                "                                 SUPPLIER.SUPPLYINGSTOCKROOM_ID\r\n" +
                "                             and SDI.PRODUCT_ID =\r\n" +
                "                                 PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID\r\n" +
                "                             and SDI.SIZEDEFINITION_ID =\r\n" +
                "                                 PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID))\r\n" +
                (requestedGrade != -1 ? " and SRPG.QUALITYGRADE_ID =" + requestedGrade : "") +
                "                 ) as QTYAVAILABLEINTERNALSTOCK\r\n" +
                "  from SUPPLIERPRODUCT,\r\n" +
                "       SUPPLIER,\r\n" +
                "       PRODUCTSIZEPERSUPPRODUCT,\r\n" +
                "       STOCKROOMSUPPLIER SR\r\n" +
                " where SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID\r\n" +
                "   and PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID =\r\n" +
                "       SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID\r\n" +
                "   and SUPPLIERPRODUCT.SUPPLIER_ID = SR.SUPPLIER_ID\r\n" +
                "   and SUPPLIERPRODUCT.ACTIVE = 'Y'\r\n" +
                "   and SUPPLIER.SUPPLIERTYPE = 1";
        // Filters are appended after the fixed WHERE as literal AND clauses, and -1 skips one.
        if (selectForStockRoomID != -1) {
            sqlStatement = sqlStatement.concat(" AND SR.STOCKROOM_ID = " + selectForStockRoomID);
        }
        if (selectForProductID != -1) {
            sqlStatement = sqlStatement.concat(" AND PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = " + selectForProductID + "  ");
        }
        if (selectForSizeDefinitionID != -1) {
            sqlStatement = sqlStatement.concat(" AND PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID =" + selectForSizeDefinitionID + " ");
        }
        if (selectForSupplierID != -1) {
            sqlStatement = sqlStatement.concat(" AND SUPPLIER.SUPPLIER_ID = " + selectForSupplierID + "  ");
        }
        return sqlStatement;
    }

    /**
     * Maps the sixteen-column rows of either alternative query. products remembers every product
     * ID seen at priority 1, and a later row of another priority for such a product is skipped.
     * For example, rows (1, product 7), (2, product 7), (2, product 8) give two objects, from the
     * first and third rows. A priority-2 row read before the priority-1 row of its product is
     * kept, so the result depends on row order.
     */
    private ArrayList<SupplierProduct> getArrayFromRSForALTIntSupplier(ResultSet rs) throws java.sql.SQLException, ServerArchipelException {
        ArrayList<Long> products = new ArrayList();
        ArrayList<SupplierProduct> al = new ArrayList();
        while (rs.next()) {
            int idx = 1;
            int prio = rs.getInt(idx++);
            long prodId = rs.getLong(idx++);
            // lower-priority rows are skipped for products already covered by a priority-1 row
            if (prio != 1 && products.contains(prodId)) {
                continue;
            }
            if (prio == 1) {
                products.add(prodId);
            }
            SupplierProduct supplierproduct = new SupplierProduct();
            supplierproduct.setPrio(prio);
            supplierproduct.setSupplier(new Supplier(rs.getLong(idx++)));
            supplierproduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
            supplierproduct.getSupplier().setName(rs.getString(idx++));
            SupplierProductPrice supplierProductPrice = new SupplierProductPrice(-1);
            supplierProductPrice.setPrice(rs.getDouble(idx++));
            supplierproduct.setActualPrice(supplierProductPrice);
            supplierproduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
            supplierproduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
            supplierproduct.setMinOrderQty(rs.getLong(idx++));
            supplierproduct.setBoxQuantity(rs.getLong(idx++));
            supplierproduct.setCalculatedQty(rs.getLong(idx++));
            String productDesc = rs.getString(idx++);
            if (productDesc != null) {
                supplierproduct.setSupplierProductDescription(productDesc);
            }
            supplierproduct.setSupplierProductCode(rs.getString(idx++));
            supplierproduct.setSupplierSizeCode(rs.getString(idx++));
            supplierproduct.getSupplier().setSupplierType(rs.getInt(idx++));
            // The last column is read with idx, not idx++, as nothing follows it; a NULL stock
            // figure reads as 0.
            supplierproduct.setQtyAvailableInternalStock(rs.getInt(idx));
            al.add(supplierproduct);
        }
        return al;
    }

    /**
     * Picks one active supplier product for a stock definition per item, among suppliers whose
     * inactive date is still ahead, with the price row of its latest start date and no date limit.
     * prio 1 sorts by price first, and prio 2 by delivery-day row ID (not day count) first. Any
     * other prio adds no ORDER BY, so the first row is arbitrary. Returns null when nothing
     * matches.
     */
    public SupplierProduct getSuppProdForPurchasingByPrio(long sdiID, int prio) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SupplierProduct supplierProduct = null;
        try {
            // A is 0 when the supplier is the stock definition's default supplier, and B is 0 when
            // it is the product's own supplier; both are 1 otherwise. These suppliers therefore
            // win ties on the first sort key. For example, with prio 1 and two suppliers at price
            // 12, the default supplier comes first.
            String sqlStatement = " SELECT SUPR.SUPPLIERPRODUCT_ID, SUPR.ACTIVE, " +
                    " SUPR.UNIQUEITEM, SUPR.MINORDERQTY, " +
                    " SUPR.BOXQUANTITY, SUPR.SUPPLIERDELDAY_ID, " +
                    " SUPR.REMARK, SUPR.TURNOVERGROUP_ID, " +
                    " SUPR.PACKING, SUPR.SUPPLIERPRODUCTCODE, " +
                    " SUPR.SUPPLIERSIZECODE, SUPR.SUPPLIER_ID, " +
                    " SU.SUPPLIERNUMBER, SU.NAME, SU.SUPPLIERTYPE, SU.CURRENCY_ID, " +
                    " SUPP.SUPPLIERPRODUCTPRICE_ID, SUPP.PURCHASEPRICE, SUPP.STARTDATE, SUPP.SYSTEMUSER_ID, SUPP.TIMESTAMP, " +
                    " SU.DELIVERYTERMS, " +
                    " DECODE(SDI.DEFAULTSUPPLIER_ID, SUPR.SUPPLIER_ID, 0, 1) A, " +
                    " DECODE(P.SUPPLIER_ID, SUPR.SUPPLIER_ID, 0, 1) B, " +
                    " SDI.STOCKDEFINITIONPERITEM_ID " +
                    "  FROM STOCKDEFINITIONPERITEM SDI, " +
                    "       SUPPLIER               SU, " +
                    "       SUPPLIERPRODUCT        SUPR, " +
                    "       PRODUCTSIZEPERSUPPRODUCT PSS, " +
                    "       SUPPLIERPRODUCTPRICE SUPP, " +
                    "       PRODUCT P " +
                    " WHERE PSS.PRODUCT_ID = SDI.PRODUCT_ID " +
                    "   AND PSS.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID " +
                    "   AND PSS.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID " +
                    "   AND SUPP.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID " +
                    "   AND SUPR.SUPPLIER_ID = SU.SUPPLIER_ID " +
                    "   AND P.PRODUCT_ID = SDI.PRODUCT_ID " +
                    "   AND SUPP.STARTDATE = (SELECT MAX(SUPP1.STARTDATE) FROM SUPPLIERPRODUCTPRICE SUPP1 WHERE SUPP1.SUPPLIERPRODUCT_ID = SUPR.SUPPLIERPRODUCT_ID) " +
                    " \n" +
                    "   AND SUPR.ACTIVE = ? " +
                    "   AND SU.DATEINACTIVE > SYSDATE " +
                    "   AND SDI.STOCKDEFINITIONPERITEM_ID = ? ";
            if (prio == 1) {
                sqlStatement += " ORDER BY SUPP.PURCHASEPRICE, A, B, SUPR.SUPPLIERDELDAY_ID, SU.DATEACTIVE, SU.SUPPLIER_ID";
            }
            if (prio == 2) {
                sqlStatement += " ORDER BY SUPR.SUPPLIERDELDAY_ID, A, B, SUPP.PURCHASEPRICE, SU.DATEACTIVE, SU.SUPPLIER_ID";
            }

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // ACTIVE is bound as 'Y' through its placeholder rather than written into the text.
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, sdiID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                supplierProduct = new SupplierProduct(rs.getLong(idx++));
                supplierProduct.setActive("Y".equals(rs.getString(idx++)));
                supplierProduct.setUnique("Y".equals(rs.getString(idx++)));
                supplierProduct.setMinOrderQty(rs.getLong(idx++));
                supplierProduct.setBoxQuantity(rs.getLong(idx++));
                supplierProduct.setDeliveryDay(loadSupplierCurrentDelDay(rs, idx++));
                supplierProduct.setRemark(rs.getString(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    supplierProduct.setTurnoverGroup(null);
                } else {
                    supplierProduct.setTurnoverGroup(new TurnoverGroup(id));
                }
                supplierProduct.setPacking(rs.getInt(idx++));
                supplierProduct.setSupplierProductCode(rs.getString(idx++));
                supplierProduct.setSupplierSizeCode(rs.getString(idx++));
                supplierProduct.setSupplier(new Supplier(rs.getLong(idx++)));
                supplierProduct.getSupplier().setSupplierNumber(rs.getInt(idx++));
                supplierProduct.getSupplier().setName(rs.getString(idx++));
                supplierProduct.getSupplier().setSupplierType(rs.getInt(idx++));
                supplierProduct.getSupplier().setCurrency(new Currency(rs.getLong(idx++)));
                id = rs.getLong(idx++);
                SupplierProductPrice supplierProductPrice = null;
                if (!rs.wasNull()) {
                    supplierProductPrice = new SupplierProductPrice(id);
                    supplierProductPrice.setSupplierProduct(supplierProduct);
                    supplierProductPrice.setPrice(rs.getDouble(idx++));
                    supplierProductPrice.setStartDate(rs.getDate(idx++));
                    supplierProductPrice.setSystemUserID(rs.getLong(idx++));
                    supplierProductPrice.setTimestamp(rs.getTimestamp(idx++));
                }
                supplierProduct.setActualPrice(supplierProductPrice);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return supplierProduct;
    }

    /**
     * Tells whether the supplier with this number has a supplier product linked to the product
     * and, unless the size code is '*', to the given size. A '*' size leaves out both the size
     * filter and its placeholder, so any size matches. An unknown supplier number gives false, as
     * does a failure the handler does not rethrow.
     */
    public boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition size) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            long supplierID = HelperService.getIDByCode("SUPPLIER", "SUPPLIERNUMBER", "SUPPLIER_ID", Integer.valueOf(supplierNumber));
            if (supplierID <= 0) {
                return false;
            }
            String sqlStatement = "select 1 from SupplierProduct SP " +
                    "   where SP.Supplier_ID = ? " +
                    " and exists " +
                    " (select 1 from Productsizepersupproduct PSP " +
                    " where PSP.SupplierProduct_ID = SP.SupplierProduct_ID " +
                    " and PSP.Product_ID = ? ";
            if (!"*".equals(size.getCode())) {
                sqlStatement += "and PSP.SizeDefinition_ID = ? ";
            }
            sqlStatement += ")";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, supplierID);
            stmt.setLong(idx++, product.getID());
            if (!"*".equals(size.getCode())) {
                stmt.setLong(idx++, size.getID());
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns PRODUCT.SUPPLIER_ID of the first product linked to the supplier product, or -1 when
     * it has no link or an SQLException occurs. With links to products of different suppliers, the
     * first row returned decides.
     */
    private long getPreferredSupplierForProduct(long supplierProductId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "select P.SUPPLIER_ID\r\n" +
                    "  from PRODUCT P, PRODUCTSIZEPERSUPPRODUCT PSSP\r\n" +
                    " where P.PRODUCT_ID = PSSP.PRODUCT_ID\r\n" +
                    "   and PSSP.SUPPLIERPRODUCT_ID = ?\r\n";
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, supplierProductId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
