/*
 * Reads and writes PRODUCTSIZE rows, each keyed by a product ID and a size definition ID, and
 * attaches related supplier products, sort addresses, stockrooms, provision groups and size
 * billing groups. The superclass receives insert, update and delete SQL from the constructor and
 * uses create, store and remove to bind their parameters, with the actionsBefore and actionsAfter
 * hooks for the linked tables. Each query method takes its connection from Transaction, builds
 * SQL, binds parameters in the same order as the placeholders appear, maps rows, and closes
 * through DbUtils. Some queries add columns, joins or placeholders depending on installed modules
 * and system settings, so the SQL text, the binding and the column reading must change together.
 * SQL errors go to ExceptionHandlerServer, and the method then returns null, an empty or partial
 * list, 0, -1 or false, depending on the method.
 */
package obvatia.dal.product;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.ProvisionGroup;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeGroupingCode;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressProductSize;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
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
 * Spring repository for product sizes; the ID of each ProductSize it builds or saves is the size
 * definition ID, and the owning product is carried separately.
 */
@Repository
public class PDProductSize extends PDPOSequence<ProductSize> {

	/**
	 * The 18 insert placeholders follow the column order that create binds, and the update has 16
	 * SET placeholders followed by the product and size definition keys, in the order that store
	 * binds them.
	 */
	public PDProductSize() {
	    super(
		"insert into PRODUCTSIZE (product_id, sizedefinition_id, sequencenumber, specialsize, packingamount, theoreticalweight, provisiongroup_id "
                + "\t, LegacyCode, squaremeters, systemuser_id, timestamp, defaultstockroom_id, fixedstockroom, standardlength, maxcartqty, executedby, active, sizebillinggroup_id) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
		"update PRODUCTSIZE set sequencenumber = ?, specialsize = ?, packingamount = ?,  "
                + "\ttheoreticalweight = ?, provisiongroup_id = ? , LegacyCode = ?, squaremeters = ?, systemuser_id = ?, timestamp = ?, defaultstockroom_id = ?, fixedstockroom = ?, standardlength = ?,  "
                + "maxcartqty = ?, executedby = ?, active = ?, sizebillinggroup_id = ? "
                + "  where product_id = ? and sizedefinition_id = ?",
            "delete from PRODUCTSIZE where product_id = ? and sizedefinition_id = ?");

        // Product-scoped select ordered by sequence number, assigned to LOAD, which is not
        // declared in this class.
        LOAD = "select product_id, sizedefinition_id, sequencenumber, specialsize, packingamount, theoreticalweight, provisiongroup_id,"
                + " LegacyCode, squaremeters systemuser_id, timestamp, defaultstockroom_id, fixedstockroom, standardlength, "
                + "  maxcartqty, executedby, active, sizebillinggroup_id "
                + " from productsize where product_id = ? order by sequencenumber";

        // Bulk delete of every size row of one product, assigned to REMOVE_ALL, which is not
        // declared in this class.
        REMOVE_ALL = "delete from PRODUCTSIZE" + " where product_id = ?";
	}

    /**
     * Used by actionsAfterCreate to store the sort address of a size when the AMTSORT module is
     * installed.
     */
    private PDSortAddressProductSize pdSortAddressProductSize;
    /**
     * Used by actionsAfterCreate to link the size to the supplier products held in
     * ProductSize.getAllSuppliers.
     */
    private PDProductSizePerSupProduct pdProductSizePerSupProduct;
    /**
     * Source of every module and system-setting check in this class; these checks decide which
     * optional columns the main load query selects.
     */
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    /**
     * Asked again on each call; loadAll reads it once into a local so that the SQL it builds and
     * the column reading stay in step.
     */
    protected boolean hasAMTSORT() {
        return systemSettingsAndModulesMgr.hasModule(ABSModules.AMTSORT);
    }

	/**
	 * Retrieve all the Sizes that are associated to the product and that haven't yet added to a given Supplier's Product
	 * Besides, is also possible to obtain those sizes that won't be already added to another supplier product (in the
	 * case we have the same productsize assigned to several different supplier products)
	 * @param productID
	 * @param supplierProductID
	 * @param supplierID
	 * @param shouldCheckAlsoAlreadyUsedSizeDef
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<ProductSize> getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID,
			boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {
		// Turns off size-star exclusion, the first-record cutoff, supplier-product detail and the
		// price-list filter (-1), and passes the caller's flag; the exclusion of already linked
		// sizes applies only when supplierID is above 0 and that flag is true.
		return loadAll(productID, supplierProductID, supplierID, false, false, false, -1, -1,
				shouldCheckAlsoAlreadyUsedSizeDef);
	}

	/**
	 * Reaches the full loadAll through the shorter overloads with
	 * shouldCheckAlsoAlreadyUsedSizeDef set to true, so with supplierID above 0 it drops sizes
	 * already linked to that supplier, narrowed to supplierProductID when that is above 0.
	 */
	public ArrayList<ProductSize> getSizesNotDefinedForSupplier(long productID, long supplierProductID, long supplierID)
			throws ServerArchipelException {
		return loadAll(productID, supplierProductID, supplierID, false, false, false);
	}

	/**
	 * Override of the default loadAll without SupplierProduct and SupplierID for the inject in the ProductSize
	 * 
	 * @see obvatia.dal.PDPOSequence#loadAll(long)
	 * @param productID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<ProductSize> loadAll(long productID) throws ServerArchipelException {
		// -1 for both supplier IDs and for both price-list IDs turns off those filters;
		// module-dependent columns such as the sort address and the default stockroom are still
		// loaded.
		return loadAll(productID, -1, -1, false, false, false, -1, -1);
	}

	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord)
			throws ServerArchipelException {
		// Defaults: no supplier-product detail and no price-list filter.
		return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, false, -1, -1);
	}

	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord,
			boolean loadPartiallySupplierProducts) throws ServerArchipelException {
		// Defaults: no price-list filter (-1 customer and finishing method).
		return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, loadPartiallySupplierProducts, -1, -1);
	}

    public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar,
            boolean returnFirstRecord, boolean loadPartiallySupplierProducts, long filterForPriceListPerCustomer_CustomerID,
            long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException {
		// Defaults the already-used size check to true; it only has an effect when supplierID is
		// above 0.
		return loadAll(productID, supplierProductID, supplierID, excludeSizeStar, returnFirstRecord, loadPartiallySupplierProducts,
				filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID, true);
	}

    /**
     * Loads the sizes of a product, optionally filtered by supplier, size star and customer price lists
     * 
     * @param productID
     * @param supplierProductID
     * @param supplierID
     * @param excludeSizeStar
     * @param returnFirstRecord
     * @param loadPartiallySupplierProducts
     * @param filterForPriceListPerCustomer_CustomerID
     * @param filterForPriceListPerCustomer_FinMethodID
     * @param shouldCheckAlsoAlreadyUsedSizeDef
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar,
            boolean returnFirstRecord, boolean loadPartiallySupplierProducts, long filterForPriceListPerCustomer_CustomerID,
            long filterForPriceListPerCustomer_FinMethodID, boolean shouldCheckAlsoAlreadyUsedSizeDef)
            throws ServerArchipelException {
		// Messages
		String multiple = "<" + getResourceBundle().getString("Multiple") + ">";

		// Module and setting flags are read once before the SQL is built, because the same flags
		// must later decide both which placeholders are bound and which columns each row reads.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		PreparedStatement stmtSP = null;
		ResultSet rsSP = null;
        boolean hasModuleAMTSORT = hasAMTSORT();
        boolean hasCENTRALSTOCK = hasCENTRALSTOCK();
        boolean ssALLOWALTERNATIVESIZES = ssALLOWALTERNATIVESIZES();
        // Only the value 1 adds SDEF.CUSTOMSIZE to the select list and to the row reading; any
        // other value leaves it out.
        int ssEMBLEMCOLORANDSIZEFILTER = systemSettingsAndModulesMgr.getIntSettingValue("EMBLEMCOLORANDSIZEFILTER");

		try {
			// The supplier-product statement is prepared once and executed again for each size
			// row, bound with the product and that row's size definition.
			if (loadPartiallySupplierProducts) {
                stmtSP = con.prepareStatement("SELECT SUPPLIERPRODUCT.SUPPLIERPRODUCTCODE, SUPPLIERPRODUCT.SUPPLIERPRODUCTDESCRIPTION, "
                        + "SUPPLIERPRODUCT.SUPPLIERSIZECODE ,SUPPLIER.SUPPLIER_ID, SUPPLIER.DATEACTIVE, "
                        + "SUPPLIER.DATEINACTIVE from SUPPLIERPRODUCT, PRODUCTSIZEPERSUPPRODUCT, SUPPLIER "
                        + "where SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID  "
                        + "and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ?  "
                        + "and PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = ?  "
                        + "and SUPPLIER.SUPPLIER_ID = SUPPLIERPRODUCT.SUPPLIER_ID ");

            }

            // Fixed columns come first, in the order the row loop reads them (22 of them, the
            // description sub-select being the 17th); after them come the optional sort address,
            // stockroom and alternative-size columns, then STANDARDLENGTH, then CUSTOMSIZE. The
            // description sub-select holds the first placeholder, which gets the session language;
            // the AMTSORT join adds the plant placeholder before the product placeholder.
            String sqlStatement = "select PS.SIZEDEFINITION_ID, PS.SEQUENCENUMBER, PS.SPECIALSIZE, PS.PACKINGAMOUNT, "
                    + "PS.THEORETICALWEIGHT, PS.PROVISIONGROUP_ID, PG.CODE, PS.LegacyCode, PS.SQUAREMETERS, "
                    + "PS.MAXCARTQTY, PS.EXECUTEDBY, PS.ACTIVE, PS.SIZEBILLINGGROUP_ID, PS.SYSTEMUSER_ID, PS.TIMESTAMP, SDEF.CODE, "
                    + getCFsDescriptionSubSelect("PS.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + ", SDEF.UNFINISHEDLENGTH, SDEF.LEGACYSIZECODE, SDEF.WIDTH, SDEF.LENGTH, SDEF.USEDFOREMBLEM "
                    + (hasModuleAMTSORT ? ", SAPS.SORTADDRESS " : "")
                    + (hasCENTRALSTOCK
                            ? " , PS.FIXEDSTOCKROOM, PS.DEFAULTSTOCKROOM_ID, "
                                    + "(SELECT S.CODE || '<*>' || S.NAME  FROM STOCKROOM S WHERE S.STOCKROOM_ID = PS.DEFAULTSTOCKROOM_ID) "
                            : "")
                    + (ssALLOWALTERNATIVESIZES
                            ? ", SGC.SIZEGROUPINGCODE_ID, SGC.CODE, SGC.DESCRIPTION"
                            + ", P.ALTERNATIVESIZERESERVATION "
                            : "")
                    + ", PS.STANDARDLENGTH"
                    + " " + (ssEMBLEMCOLORANDSIZEFILTER == 1 ? ", SDEF.CUSTOMSIZE " : "")
                    + "from PRODUCTSIZE PS "
                    + (hasModuleAMTSORT ? "left outer join SORTADDRESSPERPRODUCTSIZE SAPS "
                            + "on  PS.PRODUCT_ID = SAPS.PRODUCT_ID "
                            + "AND PS.SIZEDEFINITION_ID = SAPS.SIZEDEFINITION_ID  and SAPS.PLANT_ID = ? " : "")
                    + "left outer join PROVISIONGROUP PG on PS.PROVISIONGROUP_ID = PG.PROVISIONGROUP_ID, SIZEDEFINITION SDEF  "
                    + (ssALLOWALTERNATIVESIZES
                            ? " left outer join "
                            + "SIZEGROUPINGCODE SGC on SDEF.SIZEGROUPINGCODE_ID = SGC.SIZEGROUPINGCODE_ID, PRODUCT P "
                            : "")
                    + "where PS.PRODUCT_ID = ? and "
                    + (ssALLOWALTERNATIVESIZES ? " PS.PRODUCT_ID = P.PRODUCT_ID and " : "")
                    + "PS.SIZEDEFINITION_ID = SDEF.SIZEDEFINITION_ID ";

			// Excludes sizes that already appear in PRODUCTSIZEPERSUPPRODUCT for any supplier
			// product of this supplier, or only of the given supplier product when
			// supplierProductID is above 0; this adds two or three placeholders.
			if (supplierID > 0 && shouldCheckAlsoAlreadyUsedSizeDef) {
                sqlStatement += " and not exists (select PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID from PRODUCTSIZEPERSUPPRODUCT, "
                        + "SUPPLIERPRODUCT where PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID "
                        + "and  SUPPLIERPRODUCT.SUPPLIER_ID = ? "
                        + "and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ? "
                        + "and  PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID ";

				if (supplierProductID > 0) {
					sqlStatement += " and SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = ? ";
				}
                sqlStatement += " ) ";
			}
			// Size definition code '*' is the size star; it is filtered out only on request.
			if (excludeSizeStar) {
				// We are dealing with Ordinary Products, exclude the SIZE STAR
                sqlStatement += " and  SDEF.CODE <> '*' ";
			}

            // Keeps a size only when the customer has a price list with gp.active 'Y' and a
            // dateinactive after today that prices this product and size as a wash, rent or sales
            // price; the finishing-method condition is added to the wash and rent branches only,
            // so that filter adds two or three placeholders per call.
            if (filterForPriceListPerCustomer_CustomerID > -1) {
                sqlStatement += " and exists (select 1\n              from pricelistpercustomer plc, generalpricelist gp, generalwashprice w\n              where plc.generalpricelist_id = gp.generalpricelist_id and\n                    gp.generalpricelist_id = w.generalpricelist_id and\n                    gp.active = 'Y' and \n                    ? < plc.dateinactive and\n                    plc.customer_id = ? and\n                    w.product_id = "
                        + "PS.PRODUCT_ID and \n                     w.sizedefinition_id = ps.sizedefinition_id "
                        + (filterForPriceListPerCustomer_FinMethodID > -1 ? " and w.finishingmethod_id = ? " : "") + "            "
                                + " union all\n             select 1\n              from pricelistpercustomer plc, generalpricelist gp, generalrentprice r\n              where plc.generalpricelist_id = gp.generalpricelist_id and\n                    gp.generalpricelist_id = r.generalpricelist_id and\n                    gp.active = 'Y' and \n                    ? < plc.dateinactive and\n                    plc.customer_id = ? and\n                    r.product_id = "
                        + "PS.PRODUCT_ID and \n                    r.sizedefinition_id = ps.sizedefinition_id "
                        + (filterForPriceListPerCustomer_FinMethodID > -1 ? " and r.finishingmethod_id = ? " : "") + "            "
						+ " union all\n"
						+ "             select 1\n"
						+ "              from pricelistpercustomer plc, generalpricelist gp, generalsalesprice s\n"
						+ "              where plc.generalpricelist_id = gp.generalpricelist_id and\n"
						+ "                    gp.generalpricelist_id = s.generalpricelist_id and\n"
                        + "                    gp.active = 'Y' and \n" + "                    ? < plc.dateinactive and\n"
                        + "                    plc.customer_id = ? and\n" + "                    s.product_id = " + "PS.PRODUCT_ID and\n"
                        + "                     s.sizedefinition_id = ps.sizedefinition_id  ) ";
			}

			// Rows come back in size sequence order, which returnFirstRecord relies on to return
			// the lowest sequence.
			sqlStatement += " order by SEQUENCENUMBER";

			stmt = con.prepareStatement(sqlStatement);
			// Example of binding with AMTSORT on, supplier 7 checked, no supplier product,
			// customer 12 and finishing method 3: language 1, plant 2, product 3, supplier 7 at 4,
			// product 5, date 6, customer 7, method 8, date 9, customer 10, method 11, date 12,
			// customer 13.
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            if (hasModuleAMTSORT) {
				stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
            }
			stmt.setLong(idx++, productID);
			if (supplierID > 0 && shouldCheckAlsoAlreadyUsedSizeDef) {
				stmt.setLong(idx++, supplierID);
				stmt.setLong(idx++, productID);
				if (supplierProductID > 0) {
					stmt.setLong(idx++, supplierProductID);
				}
			}
			// Today's date without a time part, used as the cut-off that each price list's
			// dateinactive must exceed.
			Date today = java.sql.Date.valueOf(LocalDate.now());

            if (filterForPriceListPerCustomer_CustomerID > -1) {
                stmt.setDate(idx++, today);
                stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
                if (filterForPriceListPerCustomer_FinMethodID > -1) {
                    stmt.setLong(idx++, filterForPriceListPerCustomer_FinMethodID);
                }

				// The second union branch (rent prices) needs its own date, customer and optional
				// finishing method, in the same order as the first.
				stmt.setDate(idx++, today);
                stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
                if (filterForPriceListPerCustomer_FinMethodID > -1) {
                    stmt.setLong(idx++, filterForPriceListPerCustomer_FinMethodID);
                }

                // The sales-price branch has no finishing-method condition, so only the date and
                // customer are bound here.
                stmt.setDate(idx++, today);
				stmt.setLong(idx++, filterForPriceListPerCustomer_CustomerID);
			}

			rs = stmt.executeQuery();

			ArrayList<ProductSize> productSizes = new ArrayList<>();
			while (rs.next()) {
				// Column reading restarts at 1 for each row and advances once per selected column,
				// so every optional branch below must skip the same number of columns it would
				// have read.
				idx = 1;
				// The size definition ID becomes the ProductSize ID; each row also gets its own
				// Product instance, which the alternative-size flag is later set on.
				ProductSize productSize = new ProductSize(rs.getLong(idx++));
				productSize.setProduct(new Product(productID));
				productSize.setSequenceNumber(rs.getShort(idx++));
				productSize.setSpecialSize("Y".equals(rs.getString(idx++)));
				productSize.setPackingAmount(rs.getLong(idx++));
				productSize.setTheoreticalWeight(rs.getDouble(idx++));

                // getLong returns 0 for SQL NULL, so wasNull decides whether a provision group
                // exists; in the NULL case the group code column is skipped to keep the position
                // right.
                long provisionGroupId = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    productSize.setProvisionGroup(new ProvisionGroup(provisionGroupId));
                    productSize.getProvisionGroup().setCode(rs.getString(idx++));
                } else {
                    productSize.setProvisionGroup(null);
                    idx++;
                }
				productSize.setLegacyCode(rs.getString(idx++));
				productSize.setSquareMeters(rs.getDouble(idx++));
				productSize.setMaxCartQty(rs.getLong(idx++));
				productSize.setExecutedBy(rs.getInt(idx++));
				productSize.setActive("Y".equals(rs.getString(idx++)));

                // The billing group is a single column, so no extra skip is needed when it is
                // NULL; when present, genericLoadInfo is called on it once per row.
                long sizeBillingGroupId = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    productSize.setMySizeBillingGroup(new SizeBillingGroup(sizeBillingGroupId));
					genericLoadInfo(productSize.getMySizeBillingGroup());
                } else {
                    productSize.setMySizeBillingGroup(null);
                }

				productSize.setSystemUserID(rs.getLong(idx++));
				productSize.setTimestamp(rs.getTimestamp(idx++));
				productSize.setCode(rs.getString(idx++));
                // The description comes from the sub-select in the session's current language.
                productSize.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
				productSize.setUnfinishedLength("Y".equals(rs.getString(idx++)));
				productSize.setLegacySizeCode(rs.getString(idx++));
				productSize.setWidth(rs.getString(idx++));
				productSize.setLength(rs.getString(idx++));
				productSize.setUsedForEmblem("Y".equals(rs.getString(idx++)));
                // The sort address column exists only when the AMTSORT join was added, so it is
                // read under the same flag.
                if (hasModuleAMTSORT) {
					productSize.setSortAddress(rs.getString(idx++));
                }
                // Example with AMTSORT off, CENTRALSTOCK on and alternative sizes and the emblem
                // setting off: FIXEDSTOCKROOM is column 23, the stockroom ID 24, the stockroom
                // text 25 and STANDARDLENGTH 26.
                if (hasCENTRALSTOCK) {

					productSize.setFixedStockRoom("Y".equals(rs.getString(idx++)));

                    long idStock = rs.getLong(idx++);
					if (!rs.wasNull()) {
						String stock = rs.getString(idx++);
						// The stockroom sub-select joins code and name with the three-character
						// marker <*>, so "ST1<*>Main" gives code "ST1" (text before the marker)
						// and name "Main" (text from ii + 3).
						int ii = stock.indexOf("<*>");

						productSize.setDefaultStockRoom(new StockRoom(idStock));
						productSize.getDefaultStockRoom().setCode(stock.substring(0, ii));
						productSize.getDefaultStockRoom().setName(stock.substring(ii + 3));
					} else {
						// With no default stockroom the joined code and name column is skipped;
						// defaultStockRoom is not set in this case.
						idx++;
					}
				}
                if (ssALLOWALTERNATIVESIZES) {

                    // Alternative-size columns are the grouping code ID, its code and description,
                    // then the product's ALTERNATIVESIZERESERVATION; when the grouping ID is NULL
                    // the two grouping text columns are skipped.
                    long sizeGroupingCodeId = rs.getLong(idx++);

					if (!rs.wasNull()) {
						productSize.setSizeGroupingCode(new SizeGroupingCode(sizeGroupingCodeId));
						productSize.getSizeGroupingCode().setCode(rs.getString(idx++));
						productSize.getSizeGroupingCode().setDescription(rs.getString(idx++));
					} else {
						idx++;
						idx++;
					}
					productSize.getProduct().setAlternativeSizeReservation("Y".equals(rs.getString(idx++)));

				}
				// STANDARDLENGTH always follows every optional column before it, so its position
				// depends on all three earlier flags.
				productSize.setStandardLength("Y".equals(rs.getString(idx++)));
                if (ssEMBLEMCOLORANDSIZEFILTER == 1) {
					productSize.setCustomSize("Y".equals(rs.getString(idx++)));
				}
				// Runs one extra query for each size row and copies the first matching supplier
				// product's codes, description and supplier dates.
				if (loadPartiallySupplierProducts) {
					SupplierProduct supplierProduct = new SupplierProduct();
					stmtSP.setLong(1, productID);
					stmtSP.setLong(2, productSize.getID());
					rsSP = stmtSP.executeQuery();
					if (rsSP.next()) {
						supplierProduct.setSupplierProductCode(rsSP.getString(1));
						supplierProduct.setSupplierProductDescription(rsSP.getString(2));
						supplierProduct.setSupplierSizeCode(rsSP.getString(3));
						supplierProduct.setSupplier(new Supplier(rsSP.getLong(4)));
						supplierProduct.getSupplier().setDateactive(rsSP.getDate(5));
						supplierProduct.getSupplier().setDateinactive(rsSP.getDate(6));
						// When a second supplier product row exists, the product code and size
						// code are replaced by the "<Multiple>" label, while the description and
						// supplier stay those of the first row.
						if (rsSP.next()) {
							supplierProduct.setSupplierProductCode(multiple);
							supplierProduct.setSupplierSizeCode(multiple);
						}
                        // A new one-element list replaces any earlier display list; when no
                        // supplier product matches, the display list is left as it was.
                        productSize.setAllSuppliersToDisplay(new ArrayList<>());
						productSize.getAllSuppliersToDisplay().add(supplierProduct);
					}
				}
				productSizes.add(productSize);
				// Stops after the first row, which is the lowest sequence number because of the
				// ORDER BY.
				if (returnFirstRecord) {
					break;
				}
			}
			return productSizes;

		} catch (SQLException sqle) {
			// When the handler returns, the caller gets null rather than a partial list.
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			// Both result set and statement pairs are closed, including the supplier-product pair,
			// which stays null when supplier detail was not requested.
			DbUtils.close(rs, stmt);
			DbUtils.close(rsSP, stmtSP);
		}

	}

	/**
	 * Returns the size definitions of a product linked to active supplier products of the given supplier
	 * 
	 * @param productID
	 * @param supplierID
	 * @return
	 * @throws ServerArchipelException 
	 */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID) throws ServerArchipelException {
		// Collects the distinct size definitions of this product that are linked to supplier
		// products with active 'Y' of the given supplier, where suppliertype is 0; the description
		// falls back to an empty string when none exists in the session language.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList<>();

        // ps.sequencenumber is selected so that the DISTINCT rows can be ordered by it; it is not
        // read into the result.
        String sqlStatement = "select distinct ps.sizedefinition_id, sd.code,\n"
                + " coalesce((select  sdd.description from sizedefinition_desc sdd where sdd.sizedefinition_id=sd.sizedefinition_id and sdd.language_id= ? ),'') description, \n"
                + " ps.sequencenumber \n  from supplierproduct          sp,\n" + "       supplier                 s,\n"
                + "       productsizepersupproduct spp,\n" + "       productsize              ps,\n" + "       sizedefinition sd \n"
                + " where s.supplier_id = sp.supplier_id\n" + "   and spp.supplierproduct_id = sp.supplierproduct_id\n"
                + "   and spp.sizedefinition_id = ps.sizedefinition_id\n" + "   and spp.product_id = ps.product_id\n"
                + "   and sd.sizedefinition_id = ps.sizedefinition_id\n" + "   and sp.active = ?\n" + "   and s.suppliertype = ?\n"
                + "   and spp.product_id = ?\n" + "   and s.supplier_id = ?\n" + "   order by ps.sequencenumber";
        try {
            stmt = con.prepareStatement(sqlStatement);
            // Parameters in placeholder order: language, active flag, supplier type, product,
            // supplier.
            int index = 1;
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setString(index++, "Y");
            stmt.setInt(index++, 0);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, supplierID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                sd.setCode(rs.getString(index++));
                DescriptionObject desc = new DescriptionObject();
				desc.setLanguage(getSession().getCurrentLanguage());
				desc.setDescription(rs.getString(index++));
				sd.addDescription(desc);
                result.add(sd);
            }
        } catch (Exception e) {
            // On failure the list built so far is returned.
            ExceptionHandlerServer.handle(e);
        } finally {
			DbUtils.close(stmt);
            DbUtils.close(rs);
        }

		return result;
	}

    /**
     * Inserts one size row and returns its size definition ID as the new key; the stored timestamp
     * is the current time, not the object's timestamp, and each boolean is written as 'Y' or 'N'.
     */
    @Override
    protected long create(PreparedStatement stmt, long productID, ProductSize po, long sysUserID) throws SQLException {
		ProductSize productSize = po;
        Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());

        int idx = 1;
		stmt.setLong(idx++, productID);
		stmt.setLong(idx++, productSize.getID());
		stmt.setShort(idx++, productSize.getSequenceNumber());
        stmt.setString(idx++, productSize.isSpecialSize() ? "Y" : "N");
		stmt.setLong(idx++, productSize.getPackingAmount());
		stmt.setDouble(idx++, productSize.getTheoreticalWeight());
        // A missing provision group, default stockroom or billing group is written as a NUMERIC
        // NULL instead of failing on a null reference.
        if (productSize.getProvisionGroup() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
			stmt.setLong(idx++, productSize.getProvisionGroup().getID());
        }
		stmt.setString(idx++, productSize.getLegacyCode());
		stmt.setDouble(idx++, productSize.getSquareMeters());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, sysDate);
        if (productSize.getDefaultStockRoom() != null) {
			stmt.setLong(idx++, productSize.getDefaultStockRoom().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setString(idx++, productSize.isFixedStockRoom() ? "Y" : "N");
        stmt.setString(idx++, productSize.isStandardLength() ? "Y" : "N");
		stmt.setLong(idx++, productSize.getMaxCartQty());
		stmt.setInt(idx++, productSize.getExecutedBy());
        stmt.setString(idx++, productSize.isActive() ? "Y" : "N");
        if(productSize.getMySizeBillingGroup() != null) {
            stmt.setLong(idx++, productSize.getMySizeBillingGroup().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
		
		stmt.execute();
        return productSize.getID();
	}

	/**
	 * Deletes by the raw product and size definition IDs; when no row was affected it throws an
	 * SQLException, so the caller sees a failure rather than a silent no-op.
	 */
	protected void remove(PreparedStatement stmt, long productID, long sizeDefinitionID) throws SQLException {
		stmt.setLong(1, productID);
		stmt.setLong(2, sizeDefinitionID);
		
		int result = stmt.executeUpdate();
		if (result < 1) {
			throw new SQLException("", "", 1403);
		}
	}

	/**
	 * Updates every non-key column of one size row with the same values and order as create, then
	 * binds the product and size definition keys for the WHERE clause.
	 */
	@Override
	protected void store(PreparedStatement stmt, long productID, ProductSize po, long sysUserID) throws SQLException {
        Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());

		ProductSize productSize = po;

		int idx = 1;
		stmt.setShort(idx++, productSize.getSequenceNumber());
        stmt.setString(idx++, productSize.isSpecialSize() ? "Y" : "N");
		stmt.setLong(idx++, productSize.getPackingAmount());
		stmt.setDouble(idx++, productSize.getTheoreticalWeight());
        if (productSize.getProvisionGroup() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
			stmt.setLong(idx++, productSize.getProvisionGroup().getID());
        }
		stmt.setString(idx++, productSize.getLegacyCode());
		stmt.setDouble(idx++, productSize.getSquareMeters());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, sysDate);
        if (productSize.getDefaultStockRoom() != null) {
			stmt.setLong(idx++, productSize.getDefaultStockRoom().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setString(idx++, productSize.isFixedStockRoom() ? "Y" : "N");
        stmt.setString(idx++, productSize.isStandardLength() ? "Y" : "N");
		stmt.setLong(idx++, productSize.getMaxCartQty());
		stmt.setInt(idx++, productSize.getExecutedBy());
        stmt.setString(idx++, productSize.isActive() ? "Y" : "N");
        if(productSize.getMySizeBillingGroup() != null) {
            stmt.setLong(idx++, productSize.getMySizeBillingGroup().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

		stmt.setLong(idx++, productID);
		stmt.setLong(idx++, productSize.getID());

		// Zero updated rows means the row no longer exists, which is reported as an SQLException.
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", 1403);
		}
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For example a size with code "XL" yields "Product Size XL".
		ProductSize productSize = (ProductSize) po;
		return "Product Size " + productSize.getCode();
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent of a size is its product, so a ProductSize must have a Product set before it
		// is handed to this method.
		ProductSize productSize = (ProductSize) po;
		return productSize.getProduct().getID();
	}
	
	/**
	 * Returns every size of the product in a HashMap keyed by size definition ID, so the result
	 * has no sequence order; all entries share one Product instance.
	 */
	public Map<Long, ProductSize> getProductAllSizes(long productID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    Map<Long,ProductSize> sizeProductsizeMap = new HashMap<>();
	    try {
	    	
	    	// This query does not read the provision group, legacy code, square meters or
	    	// descriptions, so those fields keep their defaults in the returned objects.
	    	String sqlStatement = "select SIZEDEFINITION_ID, \n       SEQUENCENUMBER, \n       SPECIALSIZE, \n       PACKINGAMOUNT, \n       " 
	    			+ "THEORETICALWEIGHT, \n       SYSTEMUSER_ID, \n       timestamp, \n"
                + "       DEFAULTSTOCKROOM_ID, \n       FIXEDSTOCKROOM, \n       STANDARDLENGTH, \n" + "       MAXCARTQTY, \n"
                + "       ACTIVE, \n" + "       SIZEBILLINGGROUP_ID \n  from PRODUCTSIZE \n  where PRODUCT_ID = ?";	 
	    	
	    	stmt = con.prepareStatement(sqlStatement);
	    	stmt.setLong(1, productID);
	    	rs = stmt.executeQuery();
	    	
	    	Product prod = new Product(productID);

	    	while (rs.next()) {
	    		int idx = 1;
                long sizeDefinitionID = rs.getLong(idx++);
                ProductSize ps = new ProductSize(sizeDefinitionID);
	                ps.setProduct(prod);
	    		ps.setSequenceNumber(rs.getShort(idx++));
	    		ps.setSpecialSize("Y".equals(rs.getString(idx++)));
	    		ps.setPackingAmount(rs.getLong(idx++));
	    		ps.setTheoreticalWeight(rs.getDouble(idx++));
	    		ps.setSystemUserID(rs.getLong(idx++));
	    		ps.setTimestamp(rs.getTimestamp(idx++));
                long stockRoomID = rs.getLong(idx++);
                // The stockroom and billing group are only created when their columns are not
                // NULL; otherwise they stay unset.
                if (!rs.wasNull()) {
                    ps.setDefaultStockRoom(new StockRoom(stockRoomID));
                }
                ps.setFixedStockRoom("Y".equals(rs.getString(idx++)));
                ps.setStandardLength("Y".equals(rs.getString(idx++)));
                ps.setMaxCartQty(rs.getLong(idx++));
                ps.setActive("Y".equals(rs.getString(idx++)));

                long mySizeBillingGroup = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    ps.setMySizeBillingGroup(new SizeBillingGroup(mySizeBillingGroup));
                }

                sizeProductsizeMap.put(sizeDefinitionID, ps);
	        
	      }
	    	
	    return sizeProductsizeMap;
	    	
	} catch (Exception ex) {
	        // Errors are only logged here, and the caller receives null.
	        ExceptionHandlerServer.handleWithLogOnly(ex, "");  // log only
	        return null;
	    } finally {
	        DbUtils.close(rs, stmt);
	    }
	
	}
	
	/**
	 * Loads one size with the same column set as getProductAllSizes; it returns null both when the
	 * row is missing and after a logged error.
	 */
	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    try {
	    	
            String sqlStatement = "select sequencenumber, specialsize, packingamount, theoreticalweight,"
                    + "systemuser_id, timestamp, defaultstockroom_id, fixedstockroom, standardlength,  maxcartqty, active, sizebillinggroup_id from "
                    + "PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";			
	    	
	    	stmt = con.prepareStatement(sqlStatement);
	    	stmt.setLong(1, productID);
	    	stmt.setLong(2, sizeDefinitionID);
	    	rs = stmt.executeQuery();
	    	
	    	if (rs.next() ) {
	    		ProductSize ps = new ProductSize(sizeDefinitionID);
	    		ps.setProduct(new Product(productID));
	    		int idx = 1;
	    		ps.setSequenceNumber(rs.getShort(idx++));
	    		ps.setSpecialSize("Y".equals(rs.getString(idx++)));
	    		ps.setPackingAmount(rs.getLong(idx++));
	    		ps.setTheoreticalWeight(rs.getDouble(idx++));
	    		ps.setSystemUserID(rs.getLong(idx++));
	    		ps.setTimestamp(rs.getTimestamp(idx++));
                long stockRoomID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    ps.setDefaultStockRoom(new StockRoom(stockRoomID));
                }
                ps.setFixedStockRoom("Y".equals(rs.getString(idx++)));
                ps.setStandardLength("Y".equals(rs.getString(idx++)));
                ps.setMaxCartQty(rs.getLong(idx++));
                ps.setActive("Y".equals(rs.getString(idx++)));

                long mySizeBillingGroup = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    ps.setMySizeBillingGroup(new SizeBillingGroup(mySizeBillingGroup));
                }
	    		return ps;
	    	}
	    	
	    return null;
	    	
	} catch (Exception ex) {
	        ExceptionHandlerServer.handleWithLogOnly(ex, ""); // log only
	        return null;
	    } finally {
	        DbUtils.close(rs, stmt);
	    }	
		
		
	}

	/**
	 * Same delete as the ID-based remove, with the size definition ID taken from the object.
	 */
	@Override
	protected void remove(PreparedStatement stmt, long parentID, ProductSize po) throws SQLException {
        stmt.setLong(1, parentID);
        stmt.setLong(2, po.getID());
        int result = stmt.executeUpdate();
        if (result < 1) {
            throw new SQLException("", "", 1403);		
        }
	}

	
	/**
	 * Reads PACKINGAMOUNT as an int (held in seqNo here); a missing row or a logged error gives 0.
	 */
	public int getBundleSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();	    
		PreparedStatement stmt = null;
	    ResultSet rs = null;
	    int seqNo = 0;
	    
	    try {
	    	
	    	String sqlStatement = "select PACKINGAMOUNT from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? ";
	    	
	    	stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);

	    	rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return 0;
			}
			seqNo = rs.getInt(1);

	    	
	    	} catch (Exception ex) {
		        ExceptionHandlerServer.handleWithLogOnly(ex, ""); //log only
		        return 0;
		    } finally {
				DbUtils.close(rs, stmt);
			}
			return seqNo;
	    	
	    
	}
	
	/**
	 * MAX over the product's rows; an aggregate query returns one row even for a product without
	 * sizes, and getInt reads its NULL as 0.
	 */
	public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException {
		
		ProductSize ps = (ProductSize) po;
		Connection con = Transaction.getConnection();	    
		PreparedStatement stmt = null;
	    ResultSet rs = null;
	    int seqNo = 0;
	    
	    try {
	    	
	    	String sqlStatement = "select max(SEQUENCENUMBER) from PRODUCTSIZE where PRODUCT_ID = " + ps.getProduct().getID();
	    	
	    		stmt = con.prepareStatement(sqlStatement);
				rs = stmt.executeQuery();
				
				if (!rs.next()) {
					// The no-row case is raised as an exception with a localized message and
					// handled by the catch below.
					throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
				}
				seqNo = rs.getInt(1);
	    	
	    	} catch (Exception ex) {
	            // After the handler returns, the value read so far (0 unless the read already
	            // succeeded) is returned.
	            ExceptionHandlerServer.handle(ex);
	            return seqNo;
	        } finally {
				DbUtils.close(rs, stmt);
			}
			return seqNo;
	    	
	    
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("Method PDProductSize.getCollection not implemented yet");
	}
	
	
	/**
	 * Deletes the asociation between the productsize of a product and the suppliers associated to the product size
	 */
	@Override
	protected void actionsBeforeRemove(long parentID, ProductSize po) throws ServerArchipelException{
			
		
		// Removes the supplier-product links of this product and size; errors go to the handler,
		// and the statement is always closed.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		String sqlStatement = "delete PRODUCTSIZEPERSUPPRODUCT  where PRODUCT_ID = ? and  SIZEDEFINITION_ID = ? ";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setLong(2, po.getID());
			stmt.execute();	
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}

    /**
     * BDE module check, used by actionsAfterCreate to decide whether the provision group is
     * loaded.
     */
    protected boolean hasBDE() {
		return systemSettingsAndModulesMgr.hasModule(ABSModules.BDE);
	}
	
	/**
	 * Here is where we link or relink the supplier products to the current product size
	 * @throws ServerArchipelException 
	 */
	@Override
	protected void actionsAfterCreate(ProductSize po) throws ServerArchipelException {
		
		// Three independent steps: link suppliers when a supplier list is present, store the sort
		// address when AMTSORT is installed, and load the provision group's details when BDE is
		// installed and a group is set.
		ProductSize productSize = po;
		
		if(productSize.getAllSuppliers() != null && productSize != null && productSize.getProduct() != null){
			// Takes the product ID from the size's Product and the size definition ID from the
			// size itself.
			pdProductSizePerSupProduct.linkSuppliersToProductSize(productSize.getProduct().getID(), productSize.getID(), productSize.getAllSuppliers());
		}

        if (hasAMTSORT() && productSize != null && productSize.getProduct() != null) {
			pdSortAddressProductSize.storeSortAddress(productSize.getID(), productSize.getProduct().getID(), productSize.getSortAddress());
		}
		
		// Load info of provision group
        if (hasBDE() && productSize.getProvisionGroup() != null) {
            genericLoadInfo(productSize.getProvisionGroup());					
        }
		
	}
	
	
	 /**
     * Here is where we link or relink the supplier products to the current product size
     * @throws ServerArchipelException 
     */
    @Override
    protected void actionsAfterStore(ProductSize po) throws ServerArchipelException {
        
        // Updates reuse the create steps, so after a store the supplier links, the sort address
        // and the provision group info are written or loaded again.
        actionsAfterCreate(po);
    }


	/**
	 * Returns the weight of the product size
	 */
	public double getWeightOfProductSize(long productID, long sizeID) throws ServerArchipelException {
		
		// A missing row or a logged error gives weight 0, the same value as a stored zero weight.
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    try {
	    	
	    	String sqlStatement = "select theoreticalweight from productsize where product_id = ? and sizedefinition_id = ? ";
	    	
	    	stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2,sizeID);
			rs  = stmt.executeQuery();
			
			if(!rs.next()){
				return 0;
			}
			return rs.getDouble(1);
		
		 } catch (Exception ex) {
		        ExceptionHandlerServer.handleWithLogOnly(ex, ""); //log only
		        return 0;
		    } finally {
				DbUtils.close(rs, stmt);
			}
	    
	    
	}

	/**
	 * Returns a list of ProductSize that have the specified legacyCode
	 * @param legacyCode
	 * @return
	 * @throws ServerArchipelException
     */
	public ArrayList getProductSizeForLegacyCode(String legacyCode) throws ServerArchipelException {
		// A null or blank code returns null; any other code returns a list, which is empty when
		// nothing matches.
		if (legacyCode == null || "".equalsIgnoreCase(legacyCode.trim())) {
			return null;
		}
		
		Connection con = Transaction.getConnection();	    
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		
		try {
			// Joins product and size definition so that each result carries the product code, the
			// product active flag and the size code.
			String sqlStatement = " select ps.sizedefinition_id, ps.product_id, ps.sequencenumber, ps.specialsize, ps.theoreticalweight, ps.packingamount, ps.legacycode " +
					         "\n         , p.code, p.active, s.code " +
					         "\n  from productsize ps, product p, sizedefinition s " +
					         "where ps.legacycode = ? and ps.product_id = p.product_id and ps.sizedefinition_id = s.sizedefinition_id ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setString(idx++, legacyCode);
			rs = stmt.executeQuery();
			 ProductSize ps = null;
			
			while(rs.next()){
				idx = 1;
				ps = new ProductSize(rs.getLong(idx++));
				ps.setProduct(new Product(rs.getLong(idx++)));
				ps.setSequenceNumber(rs.getShort(idx++));
				// The flags here are compared with equalsIgnoreCase, so a lowercase 'y' also
				// counts as true.
				ps.setSpecialSize("Y".equalsIgnoreCase(rs.getString(idx++)));
				ps.setTheoreticalWeight(rs.getDouble(idx++));
				ps.setPackingAmount(rs.getLong(idx++));
				ps.setLegacyCode(rs.getString(idx++));
				ps.getProduct().setCode(rs.getString(idx++));
				ps.getProduct().setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
				// The size code comes from the SIZEDEFINITION table, not from PRODUCTSIZE.
				ps.setCode(rs.getString(idx++));
				
				all.add(ps);
			}
			
		}
		catch (Exception ex) {
	        ExceptionHandlerServer.handleWithLogOnly(ex, ""); //log only
	        return all;
	    } 
		finally {
			DbUtils.close(rs, stmt);
		}
		return all;
		
	}
	
	/**
	 * Returns a a  booleand in order to know if a product size has been defined or not
	 * @param productID
	 * @param sizeID
	 * @return
	 * @throws ServerArchipelException 
	 */
	public boolean existsProductSize(long productID, long sizeID) throws ServerArchipelException {
		
		// True only when a row for the product and size exists; a logged error leaves the result
		// false.
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    boolean existsPS = false;
	    
	    try {
	    
	    	String sqlStatement = "select product_id from productsize where product_id = ? and sizedefinition_id = ? ";
	    	
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeID);
			rs = stmt.executeQuery();

			
			if(rs.next()) {	
				existsPS = true;
			} else {
				existsPS = false;
			}
	    	
	    	} catch (Exception ex) {
		            ExceptionHandlerServer.handleWithLogOnly(ex, ""); // log only
		        return existsPS;
		    } finally {
				DbUtils.close(rs, stmt);
			}
			return existsPS;
	    	
	    
	    
	}
	
	/**
	 * Retrieves the first size (in sequence code) of a specific product
	 * @param productID
	 * @param sizeStarID
	 * @return, returns null if no size was found
	 * @throws ServerArchipelException 
	 */
	public SizeDefinition getFirstSize(long productID, long sizeStarID)  throws ServerArchipelException {
		
		// Returns the size definition with the lowest sequence number for the product, leaving out
		// sizeStarID unless it is -1; null when the product has no other size.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		SizeDefinition size = null;
		
		try {
			String sqlStatement = "  select ps.sizedefinition_id " +
					"    from productsize ps " +
					"   where ps.product_id = ? ";
			// The exclusion placeholder is added and bound under the same condition, so the
			// parameter count stays consistent.
			if(sizeStarID != -1) {
				sqlStatement += " and ps.sizedefinition_id <> ? ";
			}
			sqlStatement += " order by ps.sequencenumber ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productID);
			if(sizeStarID != -1) {
				stmt.setLong(idx++, sizeStarID);
			}
			rs = stmt.executeQuery();
			
			if(rs.next()){
				size = new SizeDefinition(rs.getLong(1));
			}
			
		}catch(Exception e){
		 ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return size;
		
	}

	/**
	 * Returns the sequence of the product size, 0 if the product size is not found.
	 * @param productID
	 * @param sizeID
	 * @return
	 * @throws ServerArchipelException
	 */
	public short getSequenceOfProductSize(long productID, long sizeID) throws ServerArchipelException {
		
		// Returns the stored sequence number, or 0 when the size is not defined or the lookup
		// fails.
		Connection con = Transaction.getConnection();	    
		PreparedStatement stmt = null;
	    ResultSet rs = null;

	    try {
	    	
	    	String sqlStatement = "select sequencenumber from productsize where product_id = ? and sizedefinition_id = ? ";
	    	stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2,sizeID);
			rs  = stmt.executeQuery();
			
			if(!rs.next()){
				return 0;
			}
			return rs.getShort(1);
		
		 } catch (Exception ex) {
		        ExceptionHandlerServer.handleWithLogOnly(ex, ""); //log only
		        return 0;
		    } finally {
				DbUtils.close(rs, stmt);
			}
	    
	    
	}
	
	/**
	 * Loads the CentralStock module status
	 * @return
	 */
	protected boolean hasCENTRALSTOCK(){
		// CENTRALSTOCK decides whether loadAll selects the fixed-stockroom flag and the default
		// stockroom.
		return systemSettingsAndModulesMgr.hasModule(ABSModules.CENTRALSTOCK);
	}
	
	/**
	 * Checks if the systemsetting ALLOWALTERNATIVESIZES is active
	 * @return 
	 * @throws ServerArchipelException 
	 */
	private boolean ssALLOWALTERNATIVESIZES() throws ServerArchipelException {
		
		// A NullPointerException from the settings lookup is logged and treated as the setting
		// being off, so loadAll then leaves out the alternative-size columns.
		boolean ssALLOWALTERNATIVESIZES;
		
		try {
			ssALLOWALTERNATIVESIZES = systemSettingsAndModulesMgr.getBooleanSettingValue("ALLOWALTERNATIVESIZES");	
		} catch (NullPointerException e) {
			ssALLOWALTERNATIVESIZES = false;
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return ssALLOWALTERNATIVESIZES;
		}
		

		return ssALLOWALTERNATIVESIZES;
	}
	
	
	/**
	 * Returns all the avaliable sizes for a product
	 * @param productID
	 * @param customerID
	 * @param languages
	 * @param sizeStarID
	 * @param webUserSizeSelection; 1 returns sizes with a size grouping code only if they are standard length, any other value returns all the sizedefinitions
	 * @return
	 * @throws ServerArchipelException
	 */
    public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, WebLanguagesDTO languages, long sizeStarID,
            int webUserSizeSelection) throws ServerArchipelException {
		
		// Lists the sizes a customer may order on the web today. The first union branch returns
		// every size except sizeStarID when the customer's product list has a web-orderable entry
		// for the size star that covers today. The second returns the explicitly listed sizes, but
		// only when no such star entry exists. DISTINCT on the outer select removes repeats.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// Truncated system date, used in every date-range check of the query.
		Date today = ABSDateUtils.getTruncSysdate();
		ArrayList<ProductSize> sizes = null;
		
		try {
			// The web description sub-select takes two placeholders, the web user's language and
			// the plant's language, and appears three times: in the outer select and in each
			// branch.
			String sqlStatement = "select distinct results.sizedefinition_id, \n       results.sequencenumber, \n       results.specialsize, \n       " 
                + "results.STANDARDLENGTH, \n       results.code, \n" + getCFsDescriptionSubSelectForWeb("results.SIZEDEFINITION_ID", "SIZEDEFINITION")
                + " \n from ( \n select ps.sizedefinition_id, \n       ps.sequencenumber, \n       " 
                + "ps.specialsize, \n       ps.STANDARDLENGTH, \n       s.code, \n"
                + getCFsDescriptionSubSelectForWeb("PS.SIZEDEFINITION_ID", "SIZEDEFINITION")
                + " \n from productsize ps, sizedefinition s \n" + "where ps.product_id = ? \n"
                + "and s.sizedefinition_id = ps.sizedefinition_id \n" + "and s.sizedefinition_id <> ? \n"
                + "and exists ( select 1 from productlistpercustomer plpc \n" + "             where plpc.product_id = ps.product_id \n"
                + "             and plpc.orderviaweb = 1 \n" + "             and plpc.customer_id = ? \n"
                + "             and plpc.sizedefinition_id = ? \n" + "             and ? between plpc.dateactive and plpc.dateinactive) \n"
                + (webUserSizeSelection == 1
                        ? "             AND (s.sizegroupingcode_id IS NULL OR (s.sizegroupingcode_id IS NOT NULL AND ps.standardlength = 'Y')) \n"
				: "")
                + "union all \n" + "select ps.sizedefinition_id, \n" + "       ps.sequencenumber, \n" + "       ps.specialsize, \n"
                + "       ps.STANDARDLENGTH, \n" + "       s.code, \n"
                + getCFsDescriptionSubSelectForWeb("PS.SIZEDEFINITION_ID", "SIZEDEFINITION") + " \n from productsize ps, productlistpercustomer plpc, sizedefinition s \n"
                + "where ps.product_id = ? \n" + "      and plpc.product_id = ps.product_id \n"
                + "      and s.sizedefinition_id = ps.sizedefinition_id \n" + "      and plpc.sizedefinition_id = ps.sizedefinition_id \n"
                + "      and plpc.orderviaweb = 1 \n" + "      and plpc.customer_id = ? \n" + "      and ? between plpc.dateactive and plpc.dateinactive \n"
                + (webUserSizeSelection == 1
                        ? "             AND (s.sizegroupingcode_id IS NULL OR (s.sizegroupingcode_id IS NOT NULL AND ps.standardlength = 'Y')) \n"
				: "")
                + "      and not exists ( select 1 from productlistpercustomer plpc \n" + "                   where plpc.product_id = ps.product_id \n"
                + "                   and plpc.orderviaweb = 1 \n" + "                   and plpc.customer_id = ? \n"
                + "                   and plpc.sizedefinition_id = ? \n" + "                   and ? between plpc.dateactive and plpc.dateinactive) ) results \n"
                + " order by sequencenumber";

			stmt = con.prepareStatement(sqlStatement);
			// Seventeen parameters: outer description (2), first branch description (2), product,
			// star, customer, star, date, second branch description (2), product, customer, date,
			// and the not-exists customer, star and date.
			int idx = 1;
			stmt.setLong(idx++, languages.getWebUserLanguageID());
			stmt.setLong(idx++, languages.getWebUserPlantLanguageID());
			stmt.setLong(idx++, languages.getWebUserLanguageID());
			stmt.setLong(idx++, languages.getWebUserPlantLanguageID());
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeStarID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, sizeStarID);
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, languages.getWebUserLanguageID());
			stmt.setLong(idx++, languages.getWebUserPlantLanguageID());
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, customerID);
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, sizeStarID);
			stmt.setDate(idx++, today);

			rs = stmt.executeQuery();
            // All descriptions are labelled with the web user's language, whichever of the two
            // languages the sub-select returned.
            Language language = new Language(languages.getWebUserLanguageID());
			sizes = new ArrayList<>();
			while (rs.next()) {
				idx = 1;
				// The no-argument constructor is used, so the size definition ID is set afterwards
				// with setID.
				ProductSize ps = new ProductSize();
				ps.setProduct(new Product(productID));
				ps.setID(rs.getLong(idx++));
				ps.setSequenceNumber(rs.getShort(idx++));
				ps.setSpecialSize("Y".equals(rs.getString(idx++)));
				ps.setStandardLength("Y".equals(rs.getString(idx++)));
				ps.setCode(rs.getString(idx++));
                ps.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
				sizes.add(ps);
			}
		}
		catch (Exception ex) {
	        // After an error the list is returned as far as it was filled, or null if the query
	        // never ran.
	        ExceptionHandlerServer.handle(ex); 
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return sizes;
	}
	
	/**
	 * Returns the equivalent standard size for the given product size
	 * @param productID
	 * @param sizeID
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ProductSize getStandardSizeForProductSize(long productID, long sizeID) throws ServerArchipelException {
		// Returns the size itself when it is standard length. Otherwise it looks up the size's
		// grouping code and picks, among this product's standard-length sizes in that group with a
		// higher sequence number, the one with the highest sequence. For example, from size 3 with
		// standard sizes 5 and 8 in its group, it returns 8.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ProductSize size = null;
		
		try {
			ProductSize ps = getProductSize(productID, sizeID);
			
			// Unknown product size: null.
			if (ps == null) {
				return size;
			}
			if (ps.isStandardLength()) {
				ps.setProduct(new Product(productID));
				ps.setID(sizeID);
				return ps;
			}

			String sqlStatementSizeGroup = "SELECT SG.SIZEGROUPINGCODE_ID FROM SIZEDEFINITION SZ "
					+ "JOIN SIZEGROUPINGCODE SG ON SZ.SIZEGROUPINGCODE_ID = SG.SIZEGROUPINGCODE_ID WHERE SZ.SIZEDEFINITION_ID = ? ";
			
			String sqlStatementStandardSize = "SELECT PS.SIZEDEFINITION_ID FROM PRODUCTSIZE PS "
					+ "JOIN SIZEDEFINITION SD ON PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
					+ "WHERE SD.SIZEGROUPINGCODE_ID = ? AND PS.PRODUCT_ID = ? AND PS.STANDARDLENGTH ='Y' "
					+ "AND PS.SEQUENCENUMBER > ? ORDER BY SEQUENCENUMBER DESC ";
			
			// A size without a grouping code leaves sizeGroupID at -1 and returns null.
			stmt = con.prepareStatement(sqlStatementSizeGroup);
			stmt.setLong(1, sizeID);
			rs = stmt.executeQuery();
            long sizeGroupID = -1;
			if (rs.next()) {
				sizeGroupID = rs.getLong(1);
				// The first result set and statement are closed before the statement variable is
				// reused, because the finally block only closes the last pair.
				rs.close();
				stmt.close();
				stmt = con.prepareStatement(sqlStatementStandardSize);
				stmt.setLong(1, sizeGroupID);
				stmt.setLong(2, productID);
				stmt.setShort(3, ps.getSequenceNumber());
				rs = stmt.executeQuery();
				if (rs.next()) {
					size = new ProductSize(rs.getLong(1));
					size.setProduct(new Product(productID));
				}
			}
			
		}catch (Exception ex) {
	        ExceptionHandlerServer.handle(ex); 
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return size;
		
	}

	/**
	 * Returns the sizes of a product that are present in the active standard delivery lines of the given customer,
	 * distribution point and department at the delivery date
	 * 
	 * @param customerID
	 * @param productID
	 * @param distribPointID
	 * @param departmentID
	 * @param deliveryDate
	 * @return
	 * @throws ServerArchipelException
     */
    public ArrayList<ProductSize> getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID,
            Date deliveryDate) throws ServerArchipelException {

		// Distinct sizes of a product that appear on standard delivery lines for the given
		// customer, distribution point and department, where the distribution point and department
		// are active and the line is valid on deliveryDate (DATEACTIVE on or before it,
		// DATEINACTIVE after it).
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> list = null;

        try {
            // The first placeholder belongs to the description sub-select and gets the session
            // language; the GROUP BY reduces the join to one row per delivery line and scheme
            // before DISTINCT keeps the unique sizes.
            String sqlStatement = "select distinct SZ.SIZEDEFINITION_ID, SZ.CODE, "
                    + getCFsDescriptionSubSelect("SZ.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + "       from  STANDARDDELIVERYLINE SDL \n"
						+ "             left outer join deliveryscheme ds on ds.deliveryscheme_id = sdl.deliveryscheme_id ,\n"
						+ "             STANDARDDELIVERY SD, \n"
						+ "             standarddeliveryamount sda, \n"
                    + "             DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD ,\n"
                    + "             PRODUCT P , SIZEDEFINITION SZ, FINISHINGMETHOD FM, DAY D  \n"
                    + "      where \n" + "            SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n"
						+ "            DIP.ACTIVE = 'Y' AND  \n" 
						+ "            DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND \n"
						+ "            DEP.ACTIVE = 'Y' AND       \n"
						+ "            DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  \n"
						+ "            SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n"
						+ "            PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND      \n" 
						+ "            DIP.DISTRIBUTIONPOINT_ID = ? and \n"
						+ "            DEP.DEPARTMENT_ID = ? and \n"
						+ "            P.PRODUCT_ID = ? and \n"
						+ "            P.TYPEOFMERCHANDISE <> 5 AND \n"
						+ "            SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE > ? AND \n"
                    + "            PLPD.PRODUCT_ID = P.PRODUCT_ID AND \n"
                    + "            PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND\n"
                    + "            PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND \n"
                    + "            sda.standarddeliveryline_id = sdl.standarddeliveryline_id and \n"
                    + "            sda.day_id = D.DAY_ID \n"
                    + "            group by  SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n"
                    + "            SDL.SEASON_ID, P.PRODUCT_ID, P.CODE,  \n"
						+ "            SZ.SIZEDEFINITION_ID, SZ.CODE,  \n"
						+ "            FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK\n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, distribPointID);
			stmt.setLong(idx++, departmentID);
			stmt.setLong(idx++, productID);
            stmt.setDate(idx++, deliveryDate);
            stmt.setDate(idx++, deliveryDate);
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint for the list.
			list = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {
				ProductSize size = new ProductSize(rs.getLong(1));
				size.setCode(rs.getString(2));

				String description = rs.getString(3);
				// When the sub-select gives no description, one more lookup per size asks
				// DescriptionObjectPDHelper for it in the session language.
				if (description == null) {
					// Fall back to the stored description when the sub-select returned none
                    description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", size.getID(), getSession().getCurrentLanguage().getID());
				}

                size.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
				list.add(size);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Any error turns the result into null, even if rows were already collected.
			list = null;
		}
		finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}

    /**
     * All sizes of the product except the one whose size definition code is '*', in no fixed
     * order, each carrying the product code, packing amount, size code and sequence number.
     */
    public ArrayList<ProductSize> getAllProductSizes(long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> list = null;
		String sqlStatement = null;

		try {

			// The '*' sub-select is compared with <>, so it has to yield exactly one row for the
			// query to run.
			sqlStatement = "select ps.sizedefinition_id, p.product_id,  ps.packingamount, p.code, sd.sizedefinition_id, sd.code, ps.sequencenumber\n"
					+ "  from productsize ps, product p, sizedefinition sd\n" + " where ps.product_id = p.product_id\n"
					+ "   and ps.sizedefinition_id = sd.sizedefinition_id\n"
					+ "   and ps.sizedefinition_id <> (select sd.sizedefinition_id from sizedefinition sd where sd.code = '*') \n"
					+ "   and ps.product_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);

			rs = stmt.executeQuery();

			list = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {
				int index = 1;
				ProductSize ps = new ProductSize(rs.getLong(index++));
				Product p = new Product(rs.getLong(index++));
				ps.setPackingAmount(rs.getLong(index++));
				p.setCode(rs.getString(index++));
				ps.setProduct(p);
				// Column 5 repeats the size definition ID; the size code is copied into the
				// ProductSize and the SizeDefinition object itself is not kept.
				SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
				sd.setCode(rs.getString(index++));
				ps.setCode(sd.getCode());
				// index is not advanced before this read because the sequence number is the last
				// column, column 7.
				ps.setSequenceNumber(rs.getShort(index));

				list.add(ps);
			}

			return list;

		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * Returns a flat untyped list with three elements per matching row: product code, size code,
	 * then the sequence number as a Short; it is empty when the size is '*' or not defined.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList getProductSizeForSizeDefinition(long productID, long sizeDefinitionID)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		String sqlStatement = null;

		try {

			sqlStatement = "select p.code, sd.code, ps.sequencenumber\n"
					+ "  from productsize ps, product p, sizedefinition sd\n" + " where ps.product_id = p.product_id\n"
					+ "   and ps.sizedefinition_id = sd.sizedefinition_id\n" + "   and ps.product_id = ?\n"
					+ "   and ps.sizedefinition_id = ?\n"
					+ "   and ps.sizedefinition_id <> (select sd.sizedefinition_id from sizedefinition sd where sd.code = '*')";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);

			rs = stmt.executeQuery();

			list = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {
				int index = 1;

				String productCode = rs.getString(index++);
				list.add(productCode);

				String sizeDefCode = rs.getString(index++);
				list.add(sizeDefCode);

				short seqNumber = rs.getShort(index);
				list.add(seqNumber);

			}

			return list;

		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

    /**
     * Looks up the sequence by product code and size code through scalar sub-selects; -1 means no
     * matching size row.
     */
    public short getSequenceNumberForProductSize(String prodCode, String sizeDefinitionCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		short seqNumber = -1;
		String sqlStatement = null;

		try {

            sqlStatement = "select ps.sequencenumber\n" + "  from productsize ps\n"
                    + " where ps.product_id = (select p.product_id from product p where p.code = ?)\n"
                    + "   and ps.sizedefinition_id = (select sd.sizedefinition_id from sizedefinition sd where sd.code = ?)\n";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1, prodCode);
			stmt.setString(2, sizeDefinitionCode);

			rs = stmt.executeQuery();

			if (rs.next()) {

				seqNumber = rs.getShort(1);

			}
			return seqNumber;
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return seqNumber;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

    /**
     * Reads the sequence from the product's size type (SIZESPERSIZETYPE) instead of PRODUCTSIZE;
     * 99999 is returned when no entry exists or the query fails.
     */
    public int getSequenceNumberForProductSizeWC(String prodCode, String sizeDefinitionCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int seqNumber = 99999;
        String sqlStatement = null;

        try {

            sqlStatement = "select spst.sequencenumber from sizespersizetype spst where spst.sizetype_id = "
                    + "(select p.sizetype_id from product p where p.code = ?)  "
                    + " and spst.sizedefinition_id = (select s.sizedefinition_id from sizedefinition s where s.code = ?)";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setString(1, prodCode); 
            stmt.setString(2, sizeDefinitionCode);

			rs = stmt.executeQuery();

			if (rs.next()) {

				// The value is read as a short and widened to the int result.
				seqNumber = rs.getShort(1);

			}
			return seqNumber;
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return seqNumber;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

    /**
     * Returns null for a missing or empty customer list; otherwise it returns the product, size
     * and sequence triples described by the query.
     */
    public List<ProductSizeDTO> getAllProductSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds,
            List<Long> rsContractProdSizeDef) throws ServerArchipelException {

        if (customerIDList == null || customerIDList.isEmpty()) {
            return null;
        }

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ProductSizeDTO> list = null;
		String sqlStatement = null;

        // ID of the size star, compared against the contract size list below.
        long sizestar_id = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");

		try {

            // First part: active sizes of products with typeofmerchandise at most 3 that appear in
            // any of the customers' product lists. IDs are written into the SQL text by
            // prepareConditionsForSqlInSplitted, so the statement runs without bound parameters.
            sqlStatement = " select ps.product_id, \n"
					+ "       ps.sizedefinition_id, \n"
                    + "       ps.sequencenumber\n" + "  from productsize ps\n" + " where ps.active = 'Y'    and ps.product_id in\n"
                    + "       (select p.product_id\n" + "          from product p\n" + "         where p.typeofmerchandise <= 3\n"
                    + "           and p.product_id in\n" + "               (select pl.product_id\n" + "                  from productlistpercustomer pl\n"
                    + "                 where " + prepareConditionsForSqlInSplitted("PL.CUSTOMER_ID", customerIDList, customerIDList.size()) + ")) "

                    + ((rsContractProdSizeDef != null && !rsContractProdSizeDef.isEmpty()
                            ? " union \n" + " select ps.product_id,\r\n" +

                            "        ps.sizedefinition_id,\r\n" + "        ps.sequencenumber\r\n" + "   from productsize ps\r\n"
							+ "  where ps.active = 'Y'\r\n"
                            + ((!rsContractProdSizeDef.contains(sizestar_id)) ? "    and  "
                                    + prepareConditionsForSqlInSplitted("PS.SIZEDEFINITION_ID", rsContractProdSizeDef, rsContractProdSizeDef.size())
                                    : "")
                            + "    and " + prepareConditionsForSqlInSplitted("PS.PRODUCT_ID", rsContractsProdIds, rsContractsProdIds.size())
                            : ""));

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			list = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {
				ProductSizeDTO psDTO = new ProductSizeDTO();

				psDTO.setProduct_id(rs.getLong(1));
				psDTO.setSize_id(rs.getLong(2));
				psDTO.setSizeSequence(rs.getInt(3));

				list.add(psDTO);
			}

		} catch (SQLException sqle) {
			// After an SQL error the list is returned as far as it was filled, or null if the
			// query never ran.
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

    /**
     * Sizes of the product, excluding '*', for which the customer's product list holds an entry
     * valid on the given date, either for that exact size or for the size star; the dateactive and
     * dateinactive bounds are both inclusive here.
     */
    public ArrayList<ProductSize> getAllSizesForProduct(long customerID, long productID, WebLanguagesDTO languages, Date date)
            throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSize> list = null;
		String sqlStatement = null;
		int idx = 1;

		try {

            sqlStatement = "select distinct ps.sizedefinition_id, sd.code, " + getCFsDescriptionSubSelectForWeb("sd.sizedefinition_id", "sizedefinition")
                    + ", ps.product_id "
					+ "  from productsize ps, sizedefinition sd "
					+ " where ps.sizedefinition_id = sd.sizedefinition_id "
					+ " and ps.product_id = ? "
					+ " and ps.sizedefinition_id != (select s.sizedefinition_id "
					+ " from sizedefinition s "
                    + " where s.code = '*') "
					+ "  and exists (select 1 " + " from productlistpercustomer plpc " + "\t\t\twhere plpc.dateactive <= ? "
                    + "  and plpc.dateinactive >= ? " + "  and plpc.customer_id = ? " + "  and plpc.product_id = ? "
					+ "  and (plpc.sizedefinition_id = ps.sizedefinition_id " + "   or plpc.sizedefinition_id = (select s.sizedefinition_id "
                    + " from sizedefinition s " + " where s.code = '*')))";

			stmt = con.prepareStatement(sqlStatement);

			// The two web language IDs feed the description sub-select; the product ID is bound
			// twice, once for the sizes and once for the product-list check.
			stmt.setLong(idx++, languages.getWebUserLanguageID());
			stmt.setLong(idx++, languages.getWebUserPlantLanguageID());
			stmt.setLong(idx++, productID);
			stmt.setDate(idx++, date);
			stmt.setDate(idx++, date);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productID);

			rs = stmt.executeQuery();

			list = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {

				ProductSize pd = new ProductSize(rs.getLong(1));
				pd.setCode(rs.getString(2));

				ArrayList<DescriptionObject> descrProd = new ArrayList<>(1);
				DescriptionObject descObjProd = new DescriptionObject();
				descObjProd.setLanguage(new Language(languages.getWebUserLanguageID()));
				descObjProd.setDescription(rs.getString(3));
				descrProd.add(descObjProd);

				// The description is stored both as the only entry of the description list and as
				// the plain description.
				pd.setAllDescriptions(descrProd);
				pd.setDescription(rs.getString(3));

				pd.setProduct(new Product(rs.getLong(4)));

				list.add(pd);

			}

		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Returns the size definitions of a product linked to the aggregated supplier products of a supplier that are active today
	 * 
	 * @param productID
	 * @param supplierID
	 * @throws ServerArchipelException 
	 */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID) throws ServerArchipelException {
		// Distinct sizes of the product linked through aggregated supplier products of the
		// supplier that are valid today (DATEACTIVE on or before today, DATEINACTIVE after it), in
		// no fixed order; an empty string stands in for a missing description.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDefinition> result = new ArrayList<>();

        String sqlStatement = " SELECT DISTINCT PS.SIZEDEFINITION_ID, \n" + "       SD.CODE, \n"
                + "       COALESCE((SELECT SDD.DESCRIPTION \n" + "                   FROM SIZEDEFINITION_DESC SDD \n"
                + "                  WHERE SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n"
                + "                    AND SDD.LANGUAGE_ID = ?), \n" + "                '') DESCRIPTION \n"
                + "  FROM PRODUCTSIZE              PS, \n" + "       SIZEDEFINITION           SD, \n"
                + "       PRODSIZEAGGSUPPLPRODSIZE PSAS, \n" + "       AGGSUPPLIERPRODUCTSIZE   ASPS, \n"
                + "       AGGSUPPLIERPRODUCT       ASPR \n" + " WHERE PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n"
                + "   AND PSAS.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID \n" + "   AND PSAS.PRODUCT_ID = PS.PRODUCT_ID \n"
                + "   AND PSAS.AGGSUPPLIERPRODUCTSIZE_ID = ASPS.AGGSUPPLIERPRODUCTSIZE_ID \n"
                + "   AND ASPS.AGGSUPPLIERPRODUCT_ID = ASPR.AGGSUPPLIERPRODUCT_ID \n" + "   AND ASPR.SUPPLIER_ID = ? \n"
                + "   AND ASPR.DATEACTIVE <= ? \n" + "   AND ASPR.DATEINACTIVE > ? \n" + "   AND PS.PRODUCT_ID = ? ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, supplierID);
            stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            stmt.setLong(index++, productID);

            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                sd.setCode(rs.getString(index++));
                DescriptionObject desc = new DescriptionObject();
				desc.setLanguage(getSession().getCurrentLanguage());
				desc.setDescription(rs.getString(index++));
				sd.addDescription(desc);
                result.add(sd);
            }
        } catch (Exception e) {
            // Errors leave the list as far as it was filled.
            ExceptionHandlerServer.handle(e);
        } finally {
			DbUtils.close(stmt);
            DbUtils.close(rs);
        }

		return result;
	}

	/**
	 *  It first checks if there is a SBG that is directly related to the productSize through table PRODUCTSIZE = SIZEBILLINGG_ID;
	 *  if not, it checks if a default (STANDARD is true) SBG exists.
	 *  
	 * @param productID
	 * @param sizedefinitionID
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException {

		// Direct link first: rows of rank 1 carry the group set on the product size, and rows of
		// rank 2 carry any standard group, which qualifies whenever the product's product group
		// appears in SIZEBILLGROUPPERPRODGROUP. Ordering by rank puts a direct group first. Among
		// several standard groups the query fixes no order, and -1 means none was found.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

            String sqlStatement = "select 1, PS.SIZEBILLINGGROUP_ID\n" + " from PRODUCTSIZE PS\n"
                    + " join SIZEDEFINITION SD on PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n"
                    + " join SIZEBILLINGGROUP SB on PS.SIZEBILLINGGROUP_ID = SB.SIZEBILLINGGROUP_ID\n" + " where PS.PRODUCT_ID = ?\n"
                    + "   and SD.SIZEDEFINITION_ID = ?\n" + "union all\n" + " select 2, SB.SIZEBILLINGGROUP_ID\n" + " from SIZEBILLINGGROUP SB\n"
                    + " where SB.STANDARD ='Y'\n " + "\tand exists\n"
                    + "   (select 1 from SIZEBILLGROUPPERPRODGROUP SBP join PRODUCTGROUP PG on SBP.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID\n"
                    + "   \t\t\t\t\t\t\tjoin PRODUCT P on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\n" + " \twhere P.PRODUCT_ID = ?)\n" + "order by 1";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizedefinitionID);
			// The last parameter is the product ID for the standard-group branch; idx is not
			// advanced because nothing follows.
			stmt.setLong(idx, productID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return -1;
			}
			return rs.getLong(2);

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

    /**
     * Returns the billing group stored directly on the product size, with its code and
     * description, or null when none is set or the query fails; standard groups are not considered
     * here.
     */
    public SizeBillingGroup loadSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		SizeBillingGroup sbg = null;
		try {

            String sqlStatement = "select PS.SIZEBILLINGGROUP_ID, SBG.CODE, SBG.DESCRIPTION \r\n  from PRODUCTSIZE PS, "
                    + "SIZEBILLINGGROUP SBG " + " where PS.PRODUCT_ID = ? \r\n   and PS.SIZEDEFINITION_ID = ? "
					+ "\t  and SBG.SIZEBILLINGGROUP_ID = PS.SIZEBILLINGGROUP_ID ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizedefinitionID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				idx = 1;
				sbg = new SizeBillingGroup(rs.getLong(idx++));
				sbg.setCode(rs.getString(idx++));
				sbg.setDescription(rs.getString(idx++));
			}

		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return sbg;
	}

	/**
	 * The method updates the SIZEBILLINGGROUP_ID in the PRODUCTSIZEtable of all product size which is using the size passed as parameter <br>
	 * Please note, only those which aren't linked to a SIZEBILLINGGROUP_ID (NULL) will be updated
	 * 
	 * @param sizeDef
	 * @throws ServerArchipelException
	 */
	public void updateSizeBillingGroupOfProductSize(SizeDefinition sizeDef) throws ServerArchipelException {

		// A size definition without a billing group changes nothing.
		if (sizeDef.getSizeBillingGroup() == null) {
			return;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		String sqlStatement = null;

		try {

            // Copies the size definition's billing group to every product size using that size
            // across all products, but only where the group is still NULL, so values already set
            // are kept.
            sqlStatement = " update PRODUCTSIZE PS " + "       set PS.SIZEBILLINGGROUP_ID = ? " + "  where PS.SIZEDEFINITION_ID = ? "
                    + "     and PS.SIZEBILLINGGROUP_ID is null ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, sizeDef.getSizeBillingGroup().getID());
			stmt.setLong(2, sizeDef.getID());

			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

    /**
     * Deactivates every size of the product except the size star and stamps the row with the
     * current user and time; errors go to the handler.
     */
    public void setAllProductSizesToInactive(long product_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());
		try {
			String sqlStatement = " update PRODUCTSIZE PS \r\n" + "   set PS.ACTIVE = 'N', \r\n" + "       SYSTEMUSER_ID = ?, \r\n"
					+ "\t\t   TIMESTAMP = ? " + " where PS.SIZEDEFINITION_ID <> \r\n"
					+ "       (select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = '*') \r\n"
					+ "   and PS.PRODUCT_ID = ? " + "\r\n";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, timestamp);
			stmt.setLong(3, product_id);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True only when the row exists with ACTIVE 'Y'; a missing row, any other value or a logged
	 * error gives false.
	 */
	public boolean isActiveProductSizeDefined(long productID, long sizeDefinitionID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean active = false;

		try {
			String sqlStatement = "select P.ACTIVE from PRODUCTSIZE P\n"
					+ "where P.PRODUCT_ID = ? and\n"
					+ "P.SIZEDEFINITION_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				active = "Y".equals(rs.getString(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ""); // log only
		} finally {
			DbUtils.close(rs, stmt);
		}

		return active;
	}

	/**
	 * Given a list of Sizes definitions, returns those which are defined and active for the indicated productID
	 * 
	 * @param productID
	 * @param sizeDefinitionIDList
	 * @return filtered order of <b>sizeDefinitionIDList</b>
	 * @throws ServerArchipelException
	 */
	public List<Long> filterInactiveSizes(long productID, List<Long> sizeDefinitionIDList) throws ServerArchipelException {
		// Returns a new list of the given size IDs that exist and are active for the product; null
		// or empty input gives an empty list without a query. The order follows the rows returned
		// by the database, and an ID repeated in the input appears once at most, because the IN
		// condition matches each row only once.
		List<Long> sizeDefinitionIDListFiltered = new ArrayList<>();

		if (sizeDefinitionIDList == null || sizeDefinitionIDList.isEmpty()) {
			return sizeDefinitionIDListFiltered;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

        try {
            // The two-argument prepareConditionsForSqlInSplitted is used here with the list size,
            // and the loop below binds one placeholder per list entry, between the product and the
            // active flag.
            String sqlStatement = "select PS.SIZEDEFINITION_ID\n" + "  from PRODUCTSIZE PS\n" + " where PS.PRODUCT_ID = ?\n" + "   and "
                    + prepareConditionsForSqlInSplitted("PS.SIZEDEFINITION_ID", sizeDefinitionIDList.size()) + "\n"
					+ "   and PS.ACTIVE = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, productID);
            for (Long sizeDefinitionID : sizeDefinitionIDList) {
				stmt.setLong(index++, sizeDefinitionID);
			}
			stmt.setString(index, "Y");
			rs = stmt.executeQuery();

			while (rs.next()) {
				sizeDefinitionIDListFiltered.add(rs.getLong(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, "");
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizeDefinitionIDListFiltered;
	}

	/**
	 * Given a list of wearers inventories filter out the wearers inventories linked to the product for which the liked
	 * size definition is active
	 * 
	 * @param wearerInventories
	 * @return
	 * @throws ServerArchipelException
	 */
    public List<Long> filterWearerInventoriesWithActiveSize(List<Long> wearerInventories) throws ServerArchipelException {
		// Keeps the wearer inventory IDs whose product and size have an active PRODUCTSIZE row;
		// the input must be non-null because its size is read before the query.
		List<Long> wiWithActiveSize = new ArrayList<>();

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		ResultSet rs = null;

        try {
            // The existence check is correlated on both product and size of each inventory, so an
            // inventory is kept only when its own size is active for its own product.
            String sqlStatement = "select WI.WEARERINVENTORY_ID\n" + "from WEARERINVENTORY WI\n"
                    + "where exists (select 1 from PRODUCTSIZE PS where WI.PRODUCT_ID = PS.PRODUCT_ID and WI.SIZEDEFINITION_ID = "
					+ "PS.SIZEDEFINITION_ID and PS.ACTIVE = 'Y')\n" + "and "
                    + prepareConditionsForSqlInSplitted("WI.WEARERINVENTORY_ID", wearerInventories.size());
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
            for (Long wearerInventoryID : wearerInventories) {
				stmt.setLong(index++, wearerInventoryID);
			}
			rs = stmt.executeQuery();


			while (rs.next()) {
				wiWithActiveSize.add(rs.getLong(1));
			}
		} catch (Exception ex) {
			// After an error the IDs collected so far are returned.
			ExceptionHandlerServer.handle(ex, "");
		} finally {
			DbUtils.close(rs, stmt);
		}
		return wiWithActiveSize;
	}


}
