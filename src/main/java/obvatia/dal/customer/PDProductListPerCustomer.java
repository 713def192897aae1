/*
 * Persists contract lines, the PRODUCTLISTPERCUSTOMER rows holding a customer's terms for one
 * product, size and finishing method over a period, and answers the lookups built on them. The
 * generic create, store, loadInfo and getCollection run through PersistenceDelegate with the
 * statements set in the constructor. createOrStore binds and readRow reads the same long column
 * list, so the insert, update and select strings, the binding and the reading must all keep one
 * order. Most lookups build a where clause next to a list of values and pass both to select, which
 * prepends getSQLSelectAll and binds with bind; counts go through selectCount. The copy checks
 * only count or read, and the billing method 6 methods rewrite STANDARDDELIVERYAMOUNT rows of the
 * entry's standard delivery lines.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DepreciationLossScheme;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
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
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDProductListPerCustomer extends PersistenceDelegate<ProductListPerCustomer> {

	/**
	 * These five statements serve the generic PersistenceDelegate flow. LOCK_AND_GET_UPD_INFO
	 * reads SYSTEMUSER_ID and TIMESTAMP with "for update", so the row stays locked until the
	 * transaction ends.
	 */
	public PDProductListPerCustomer() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductListPerCustomer> al = null;
		try {
			// The where clause built from the criteria is appended to the full select, and rows
			// are ordered by DATEACTIVE. With no criteria every entry is returned.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DATEACTIVE");
			// Binding happens only when a where clause exists, so that its placeholders get their
			// values.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<ProductListPerCustomer>();
			while (rs.next()) {
				// Column 1 is the ID, and readRow continues from column 2.
				ProductListPerCustomer productListPerCustomer = new ProductListPerCustomer(rs.getLong(1));
				readRow(rs, productListPerCustomer, 2);
				al.add(productListPerCustomer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductListPerCustomer productListPerCustomer) throws Exception {
		ResultSet rs = null;
		try {
			// Filled in place: the object already carries its ID, which is the only parameter of
			// LOAD.
			stmt.setLong(1, productListPerCustomer.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, productListPerCustomer, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, ProductListPerCustomer productListPerCustomer, int index) throws SQLException {
		// getLong returns 0 for NULL. Each foreign key is therefore followed by wasNull, so a NULL
		// column becomes a null reference instead of an object with ID 0.
		long customerID = rs.getLong(index++);
		productListPerCustomer.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long productID = rs.getLong(index++);
		productListPerCustomer.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		productListPerCustomer.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		productListPerCustomer.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		// Dates are taken as they are and may be null.
		productListPerCustomer.setDateActive(rs.getDate(index++));
		productListPerCustomer.setDateInactive(rs.getDate(index++));
		productListPerCustomer.setBillingMethod(rs.getInt(index++));
		productListPerCustomer.setPriceUsage(rs.getInt(index++));
		productListPerCustomer.setChargeWashesOnlyForCOG(rs.getInt(index++));
		productListPerCustomer.setChargeWashesPack(rs.getInt(index++));
		productListPerCustomer.setCustomBundleSize(rs.getInt(index++));
		productListPerCustomer.setCustomCode(rs.getString(index++));
		productListPerCustomer.setCustomDescription(rs.getString(index++));
		long deeDeliverySchemeID = rs.getLong(index++);
		productListPerCustomer.setDeeDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deeDeliverySchemeID));
		productListPerCustomer.setDelayedEvenExchange(rs.getInt(index++));
		// Flag columns hold "Y" for true; NULL or any other value becomes false.
		productListPerCustomer.setDepositStockAllowed("Y".equals(rs.getString(index++)));
		productListPerCustomer.setDepositStockChargePercentage(rs.getDouble(index++));
		productListPerCustomer.setDepositStockLocation(rs.getString(index++));
		long depreciationLossSchemeID = rs.getLong(index++);
		productListPerCustomer.setDepreciationLossScheme(rs.wasNull() ? null : new DepreciationLossScheme(depreciationLossSchemeID));
		productListPerCustomer.setEANNumber(rs.getInt(index++));
		long emblemTemplateID = rs.getLong(index++);
		productListPerCustomer.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(emblemTemplateID));
		long finishingCodeID = rs.getLong(index++);
		productListPerCustomer.setFinishingCode(rs.wasNull() ? null : new FinishingCode(finishingCodeID));
		productListPerCustomer.setFreeQtyFrequency(rs.getInt(index++));
		long gainReasonID = rs.getLong(index++);
		productListPerCustomer.setGainReason(rs.wasNull() ? null : new GainLostReason(gainReasonID));
		long gainedFromID = rs.getLong(index++);
		productListPerCustomer.setGainedFrom(rs.wasNull() ? null : new Competitor(gainedFromID));
		long lostReasonID = rs.getLong(index++);
		productListPerCustomer.setLostReason(rs.wasNull() ? null : new GainLostReason(lostReasonID));
		long lostToID = rs.getLong(index++);
		productListPerCustomer.setLostTo(rs.wasNull() ? null : new Competitor(lostToID));
		productListPerCustomer.setImageCare(rs.getInt(index++));
		productListPerCustomer.setInventoryBillingType(rs.getInt(index++));
		productListPerCustomer.setInventoryInCirc(rs.getInt(index++));
		productListPerCustomer.setLocation(rs.getString(index++));
		productListPerCustomer.setMaxWashes(rs.getInt(index++));
		productListPerCustomer.setMinFrequency(rs.getInt(index++));
		productListPerCustomer.setMinimumQuantity(rs.getInt(index++));
		productListPerCustomer.setMinimumTurnAround(rs.getInt(index++));
		productListPerCustomer.setNumberWashesSpecialTreatment(rs.getInt(index++));
		productListPerCustomer.setPercentageAfterDepreciation(rs.getInt(index++));
		// The process business unit is kept as a plain ID, so NULL reads as 0 here, unlike the
		// references that are checked with wasNull.
		productListPerCustomer.setProcessBU_ID(rs.getLong(index++));
		productListPerCustomer.setQtyFreeOfCharge(rs.getInt(index++));
		productListPerCustomer.setRemark(rs.getString(index++));
		long residualValueSchemeID = rs.getLong(index++);
		productListPerCustomer.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(residualValueSchemeID));
		long salesPersonID = rs.getLong(index++);
		productListPerCustomer.setSalesPerson(rs.wasNull() ? null : new Employee(salesPersonID));
		long seasonTypeID = rs.getLong(index++);
		productListPerCustomer.setSeasonType(rs.wasNull() ? null : new SeasonType(seasonTypeID));
		productListPerCustomer.setSeasonalRent(rs.getInt(index++));
		productListPerCustomer.setSoilCountMethod(rs.getInt(index++));
		productListPerCustomer.setSoilWeight(rs.getFloat(index++));
		productListPerCustomer.setSpecificPutUpType(rs.getInt(index++));
		productListPerCustomer.setSrChargePercentage(rs.getDouble(index++));
		productListPerCustomer.setSrcChargeRent(rs.getInt(index++));
		productListPerCustomer.setSrcFrequency(rs.getInt(index++));
		productListPerCustomer.setSrcMethod(rs.getInt(index++));
		productListPerCustomer.setSrcPercentageDeliveredQty(rs.getFloat(index++));
		productListPerCustomer.setSrcPercentageInventory(rs.getFloat(index++));
		productListPerCustomer.setSrcPercentageSoilCount(rs.getFloat(index++));
		productListPerCustomer.setSrcQuantity(rs.getInt(index++));
		long washProcessID = rs.getLong(index++);
		productListPerCustomer.setWashProcess(rs.wasNull() ? null : new WashingProcess(washProcessID));
		productListPerCustomer.setWearerGarmentsBudgetValue(rs.getInt(index++));
		productListPerCustomer.setAllowReturnToStock(rs.getInt(index++));
		productListPerCustomer.setAutoSoilPercentage(rs.getDouble(index++));
		productListPerCustomer.setBudgetUsage(rs.getInt(index++));
		long defaultStockroomID = rs.getLong(index++);
		productListPerCustomer.setDefaultStockroom(rs.wasNull() ? null : new StockRoom(defaultStockroomID));
		productListPerCustomer.setQuantityReturned(rs.getInt(index++));
		productListPerCustomer.setAutoReplAfterLifeTime("Y".equals(rs.getString(index++)));
		productListPerCustomer.setAutoReplacementDifference("Y".equals(rs.getString(index++)));
		productListPerCustomer.setAutomaticSales("Y".equals(rs.getString(index++)));
		productListPerCustomer.setBudgetRelevant("Y".equals(rs.getString(index++)));
		productListPerCustomer.setChangesPerWeek("Y".equals(rs.getString(index++)));
		productListPerCustomer.setChargeOverUse("Y".equals(rs.getString(index++)));
		productListPerCustomer.setChargeRentInactiveSeason("Y".equals(rs.getString(index++)));
		productListPerCustomer.setChargeResValueNewOnly("Y".equals(rs.getString(index++)));
		productListPerCustomer.setCleanCount("Y".equals(rs.getString(index++)));
		productListPerCustomer.setCodeUniquely("Y".equals(rs.getString(index++)));
		productListPerCustomer.setCustomerRelated("Y".equals(rs.getString(index++)));
		productListPerCustomer.setDeliverReplaceQty("Y".equals(rs.getString(index++)));
		productListPerCustomer.setInvWashBasedOnSoil("Y".equals(rs.getString(index++)));
		productListPerCustomer.setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(index++)));
		productListPerCustomer.setMinResidualValueAmount("Y".equals(rs.getString(index++)));
		productListPerCustomer.setOnSiteInventoryCount("Y".equals(rs.getString(index++)));
		productListPerCustomer.setRentPriceFrequency("Y".equals(rs.getString(index++)));
		productListPerCustomer.setReturnStockAllowed("Y".equals(rs.getString(index++)));
		productListPerCustomer.setStraightEvenExchange("Y".equals(rs.getString(index++)));
		// The last two columns are the user and time of the last write. The returned index is one
		// past TIMESTAMP.
		productListPerCustomer.setSystemUserID(rs.getLong(index++));
		productListPerCustomer.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, ProductListPerCustomer productListPerCustomer, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 on an update, and that 0 is what store callers get back.
		long id = 0;
		int index = 1;
		// On an insert a new ID is fetched, set on the object and bound as parameter 1. Every
		// other value therefore sits one position later than in the update.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "PRODUCTLISTPERCUSTOMER");
			} catch (Exception ex) {
				// Any failure to get an ID is wrapped in an SQLException whose message comes from
				// the resource bundle.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			productListPerCustomer.setID(id);
			stmt.setLong(index++, id);
		}
		// Each optional reference is bound as a NUMERIC NULL when absent and as its ID otherwise.
		// The order of the calls from here on follows the column list of getSQLInsert and
		// getSQLUpdate exactly.
		if (productListPerCustomer.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getCustomer().getID());
		if (productListPerCustomer.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getProduct().getID());
		if (productListPerCustomer.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getSizeDefinition().getID());
		if (productListPerCustomer.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getFinishingMethod().getID());
		stmt.setDate(index++, productListPerCustomer.getDateActive());
		stmt.setDate(index++, productListPerCustomer.getDateInactive());
		stmt.setInt(index++, productListPerCustomer.getBillingMethod());
		stmt.setInt(index++, productListPerCustomer.getPriceUsage());
		stmt.setInt(index++, productListPerCustomer.getChargeWashesOnlyForCOG());
		stmt.setInt(index++, productListPerCustomer.getChargeWashesPack());
		stmt.setInt(index++, productListPerCustomer.getCustomBundleSize());
		stmt.setString(index++, productListPerCustomer.getCustomCode());
		stmt.setString(index++, productListPerCustomer.getCustomDescription());
		if (productListPerCustomer.getDeeDeliveryScheme() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getDeeDeliveryScheme().getID());
		stmt.setInt(index++, productListPerCustomer.getDelayedEvenExchange());
		// Booleans are stored as "Y" or "N", the form readRow reads back.
		stmt.setString(index++, productListPerCustomer.isDepositStockAllowed() ? "Y" : "N");
		stmt.setDouble(index++, productListPerCustomer.getDepositStockChargePercentage());
		stmt.setString(index++, productListPerCustomer.getDepositStockLocation());
		if (productListPerCustomer.getDepreciationLossScheme() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getDepreciationLossScheme().getID());
		stmt.setInt(index++, productListPerCustomer.getEANNumber());
		if (productListPerCustomer.getEmblemTemplate() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getEmblemTemplate().getID());
		if (productListPerCustomer.getFinishingCode() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getFinishingCode().getID());
		stmt.setInt(index++, productListPerCustomer.getFreeQtyFrequency());
		if (productListPerCustomer.getGainReason() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getGainReason().getID());
		if (productListPerCustomer.getGainedFrom() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getGainedFrom().getID());
		if (productListPerCustomer.getLostReason() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getLostReason().getID());
		if (productListPerCustomer.getLostTo() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getLostTo().getID());
		stmt.setInt(index++, productListPerCustomer.getImageCare());
		stmt.setInt(index++, productListPerCustomer.getInventoryBillingType());
		stmt.setInt(index++, productListPerCustomer.getInventoryInCirc());
		stmt.setString(index++, productListPerCustomer.getLocation());
		stmt.setInt(index++, productListPerCustomer.getMaxWashes());
		stmt.setInt(index++, productListPerCustomer.getMinFrequency());
		stmt.setInt(index++, productListPerCustomer.getMinimumQuantity());
		stmt.setInt(index++, productListPerCustomer.getMinimumTurnAround());
		stmt.setInt(index++, productListPerCustomer.getNumberWashesSpecialTreatment());
		stmt.setInt(index++, productListPerCustomer.getPercentageAfterDepreciation());
		// Bound as a plain long, unlike the references, so 0 is stored as 0 and not as NULL.
		stmt.setLong(index++, productListPerCustomer.getProcessBU_ID());
		stmt.setInt(index++, productListPerCustomer.getQtyFreeOfCharge());
		stmt.setString(index++, productListPerCustomer.getRemark());
		if (productListPerCustomer.getResidualValueScheme() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getResidualValueScheme().getID());
		if (productListPerCustomer.getSalesPerson() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getSalesPerson().getID());
		if (productListPerCustomer.getSeasonType() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getSeasonType().getID());
		stmt.setInt(index++, productListPerCustomer.getSeasonalRent());
		stmt.setInt(index++, productListPerCustomer.getSoilCountMethod());
		stmt.setFloat(index++, productListPerCustomer.getSoilWeight());
		stmt.setInt(index++, productListPerCustomer.getSpecificPutUpType());
		stmt.setDouble(index++, productListPerCustomer.getSrChargePercentage());
		stmt.setInt(index++, productListPerCustomer.getSrcChargeRent());
		stmt.setInt(index++, productListPerCustomer.getSrcFrequency());
		stmt.setInt(index++, productListPerCustomer.getSrcMethod());
		stmt.setFloat(index++, productListPerCustomer.getSrcPercentageDeliveredQty());
		stmt.setFloat(index++, productListPerCustomer.getSrcPercentageInventory());
		stmt.setFloat(index++, productListPerCustomer.getSrcPercentageSoilCount());
		stmt.setInt(index++, productListPerCustomer.getSrcQuantity());
		if (productListPerCustomer.getWashProcess() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getWashProcess().getID());
		stmt.setInt(index++, productListPerCustomer.getWearerGarmentsBudgetValue());
		stmt.setInt(index++, productListPerCustomer.getAllowReturnToStock());
		stmt.setDouble(index++, productListPerCustomer.getAutoSoilPercentage());
		stmt.setInt(index++, productListPerCustomer.getBudgetUsage());
		if (productListPerCustomer.getDefaultStockroom() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, productListPerCustomer.getDefaultStockroom().getID());
		stmt.setInt(index++, productListPerCustomer.getQuantityReturned());
		stmt.setString(index++, productListPerCustomer.isAutoReplAfterLifeTime() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isAutoReplacementDifference() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isAutomaticSales() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isBudgetRelevant() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isChangesPerWeek() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isChargeOverUse() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isChargeRentInactiveSeason() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isChargeResValueNewOnly() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isCleanCount() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isCodeUniquely() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isCustomerRelated() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isDeliverReplaceQty() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isInvWashBasedOnSoil() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isInvoiceFreqRelatedRentPrice() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isMinResidualValueAmount() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isOnSiteInventoryCount() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isRentPriceFrequency() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isReturnStockAllowed() ? "Y" : "N");
		stmt.setString(index++, productListPerCustomer.isStraightEvenExchange() ? "Y" : "N");
		// The user comes from the caller, and the time from the clock at the moment of binding.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On an update the ID is the last parameter, for the where clause of getSQLUpdate. On an
		// insert nothing is left to bind.
		if (!createOperation)
			stmt.setLong(index, productListPerCustomer.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises error code 1403; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ProductListPerCustomer po, long sysUserID) throws Exception {
		// create and store share createOrStore and differ only in the flag.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ProductListPerCustomer po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * This select list defines the order readRow follows: the ID first, then everything else from
	 * column 2. getSQLInsert and getSQLUpdate list the columns in the same order.
	 */
	private static String getSQLSelectAll() {
		return "select PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, PRICEUSAGE, CHARGEWASHESONLYFORCOG, CHARGEWASHESPACK, CUSTOMBUNDLESIZE, CUSTOMCODE, CUSTOMDESCRIPTION, DEEDELIVERYSCHEME_ID, DELAYEDEVENEXCHANGE, DEPOSITSTOCKALLOWED, DEPOSITSTOCKCHARGEPERCENTAGE, DEPOSITSTOCKLOCATION, DEPRECIATIONLOSSSCHEME_ID, EANNUMBER, EMBLEMTEMPLATE_ID, FINISHINGCODE_ID, FREEQTYFREQUENCY, GAINREASON_ID, GAINEDFROM_ID, LOSTREASON_ID, LOSTTO_ID, IMAGECARE, INVENTORYBILLINGTYPE, INVENTORYINCIRC, LOCATION, MAXWASHES, MINFREQUENCY, MINIMUMQUANTITY, MINIMUMTURNAROUND, NUMBERWASHESSPECIALTREATMENT, PERCENTAGEAFTERDEPRECIATION, PROCESSBUSINESSUNIT_ID, QTYFREEOFCHARGE, REMARK, RESIDUALVALUESCHEME_ID, SALESPERSON_ID, SEASONTYPE_ID, SEASONALRENT, SOILCOUNTMETHOD, SOILWEIGHT, SPECIFICPUTUPTYPE, SRCHARGEPERCENTAGE, SRCCHARGERENT, SRCFREQUENCY, SRCMETHOD, SRCPERCDELIVEREDQTY, SRCPERCINVENTORY, SRCPERCSOILCOUNT, SRCQUANTITY, WASHPROCESS_ID, WEARERGARMENTSBUDGETVALUE, ALLOWRETURNTOSTOCK, AUTOSOILPERCENTAGE, BUDGETUSAGE, DEFAULTSTOCKROOM_ID, QUANTITYRETURNED, AUTOREPLAFTERLIFETIME, AUTOREPLACEMENTDIFFERENCE, AUTOMATICSALES, BUDGETRELEVANT, CHANGESPERWEEK, CHARGEOVERUSE, CHARGERENTINACTIVESEASON, CHARGERESVALUENEWONLY, CLEANCOUNT, CODEUNIQUELY, CUSTOMERRELATED, DELIVERREPLACEQTY, INVWASHBASEDONSOIL, INVOICEFREQRELATEDRENTPRICE, MINRESIDUALVALUEAMOUNT, ONSITEINVENTORYCOUNT, RENTPRICEFREQUENCY, RETURNSTOCKALLOWED, STRAIGHTEVENEXCHANGE, SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERCUSTOMER";
	}

	/**
	 * LOAD statement for loadInfo; the ID is its only parameter.
	 */
	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where PRODUCTLISTPERCUSTOMER_ID = ?";
	}

	private static String getSQLInsert() {
		// The count given to getParams has to equal the number of columns listed, so a new column
		// needs one more placeholder as well.
		return "insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, PRICEUSAGE, CHARGEWASHESONLYFORCOG, CHARGEWASHESPACK, CUSTOMBUNDLESIZE, CUSTOMCODE, CUSTOMDESCRIPTION, DEEDELIVERYSCHEME_ID, DELAYEDEVENEXCHANGE, DEPOSITSTOCKALLOWED, DEPOSITSTOCKCHARGEPERCENTAGE, DEPOSITSTOCKLOCATION, DEPRECIATIONLOSSSCHEME_ID, EANNUMBER, EMBLEMTEMPLATE_ID, FINISHINGCODE_ID, FREEQTYFREQUENCY, GAINREASON_ID, GAINEDFROM_ID, LOSTREASON_ID, LOSTTO_ID, IMAGECARE, INVENTORYBILLINGTYPE, INVENTORYINCIRC, LOCATION, MAXWASHES, MINFREQUENCY, MINIMUMQUANTITY, MINIMUMTURNAROUND, NUMBERWASHESSPECIALTREATMENT, PERCENTAGEAFTERDEPRECIATION, PROCESSBUSINESSUNIT_ID, QTYFREEOFCHARGE, REMARK, RESIDUALVALUESCHEME_ID, SALESPERSON_ID, SEASONTYPE_ID, SEASONALRENT, SOILCOUNTMETHOD, SOILWEIGHT, SPECIFICPUTUPTYPE, SRCHARGEPERCENTAGE, SRCCHARGERENT, SRCFREQUENCY, SRCMETHOD, SRCPERCDELIVEREDQTY, SRCPERCINVENTORY, SRCPERCSOILCOUNT, SRCQUANTITY, WASHPROCESS_ID, WEARERGARMENTSBUDGETVALUE, ALLOWRETURNTOSTOCK, AUTOSOILPERCENTAGE, BUDGETUSAGE, DEFAULTSTOCKROOM_ID, QUANTITYRETURNED, AUTOREPLAFTERLIFETIME, AUTOREPLACEMENTDIFFERENCE, AUTOMATICSALES, BUDGETRELEVANT, CHANGESPERWEEK, CHARGEOVERUSE, CHARGERENTINACTIVESEASON, CHARGERESVALUENEWONLY, CLEANCOUNT, CODEUNIQUELY, CUSTOMERRELATED, DELIVERREPLACEQTY, INVWASHBASEDONSOIL, INVOICEFREQRELATEDRENTPRICE, MINRESIDUALVALUEAMOUNT, ONSITEINVENTORYCOUNT, RENTPRICEFREQUENCY, RETURNSTOCKALLOWED, STRAIGHTEVENEXCHANGE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(84) + ")";
	}

	private static String getSQLUpdate() {
		// Same columns as the insert without the ID, which moves to the where clause and is bound
		// last by createOrStore.
		return "update PRODUCTLISTPERCUSTOMER set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, BILLINGMETHOD = ?, PRICEUSAGE = ?, CHARGEWASHESONLYFORCOG = ?, CHARGEWASHESPACK = ?, CUSTOMBUNDLESIZE = ?, CUSTOMCODE = ?, CUSTOMDESCRIPTION = ?, DEEDELIVERYSCHEME_ID = ?, DELAYEDEVENEXCHANGE = ?, DEPOSITSTOCKALLOWED = ?, DEPOSITSTOCKCHARGEPERCENTAGE = ?, DEPOSITSTOCKLOCATION = ?, DEPRECIATIONLOSSSCHEME_ID = ?, EANNUMBER = ?, EMBLEMTEMPLATE_ID = ?, FINISHINGCODE_ID = ?, FREEQTYFREQUENCY = ?, GAINREASON_ID = ?, GAINEDFROM_ID = ?, LOSTREASON_ID = ?, LOSTTO_ID = ?, IMAGECARE = ?, INVENTORYBILLINGTYPE = ?, INVENTORYINCIRC = ?, LOCATION = ?, MAXWASHES = ?, MINFREQUENCY = ?, MINIMUMQUANTITY = ?, MINIMUMTURNAROUND = ?, NUMBERWASHESSPECIALTREATMENT = ?, PERCENTAGEAFTERDEPRECIATION = ?, PROCESSBUSINESSUNIT_ID = ?, QTYFREEOFCHARGE = ?, REMARK = ?, RESIDUALVALUESCHEME_ID = ?, SALESPERSON_ID = ?, SEASONTYPE_ID = ?, SEASONALRENT = ?, SOILCOUNTMETHOD = ?, SOILWEIGHT = ?, SPECIFICPUTUPTYPE = ?, SRCHARGEPERCENTAGE = ?, SRCCHARGERENT = ?, SRCFREQUENCY = ?, SRCMETHOD = ?, SRCPERCDELIVEREDQTY = ?, SRCPERCINVENTORY = ?, SRCPERCSOILCOUNT = ?, SRCQUANTITY = ?, WASHPROCESS_ID = ?, WEARERGARMENTSBUDGETVALUE = ?, ALLOWRETURNTOSTOCK = ?, AUTOSOILPERCENTAGE = ?, BUDGETUSAGE = ?, DEFAULTSTOCKROOM_ID = ?, QUANTITYRETURNED = ?, AUTOREPLAFTERLIFETIME = ?, AUTOREPLACEMENTDIFFERENCE = ?, AUTOMATICSALES = ?, BUDGETRELEVANT = ?, CHANGESPERWEEK = ?, CHARGEOVERUSE = ?, CHARGERENTINACTIVESEASON = ?, CHARGERESVALUENEWONLY = ?, CLEANCOUNT = ?, CODEUNIQUELY = ?, CUSTOMERRELATED = ?, DELIVERREPLACEQTY = ?, INVWASHBASEDONSOIL = ?, INVOICEFREQRELATEDRENTPRICE = ?, MINRESIDUALVALUEAMOUNT = ?, ONSITEINVENTORYCOUNT = ?, RENTPRICEFREQUENCY = ?, RETURNSTOCKALLOWED = ?, STRAIGHTEVENEXCHANGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// Locks the row and returns the user and time of its last write.
		return "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? for update";
	}

	/**
	 * Matching ignores case, and both bean property names and the raw foreign key column names are
	 * accepted, each mapped to its column. Anything else throws IllegalArgumentException, so any
	 * new selectable property needs an entry here.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equalsIgnoreCase("ID"))
			return "PRODUCTLISTPERCUSTOMER_ID";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("finishingMethod"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("dateActive"))
			return "DATEACTIVE";
		else if (property.equalsIgnoreCase("dateInactive"))
			return "DATEINACTIVE";
		else if (property.equalsIgnoreCase("billingMethod"))
			return "BILLINGMETHOD";
		else if (property.equalsIgnoreCase("priceUsage"))
			return "PRICEUSAGE";
		else if (property.equalsIgnoreCase("chargeWashesOnlyForCOG"))
			return "CHARGEWASHESONLYFORCOG";
		else if (property.equalsIgnoreCase("chargeWashesPack"))
			return "CHARGEWASHESPACK";
		else if (property.equalsIgnoreCase("customBundleSize"))
			return "CUSTOMBUNDLESIZE";
		else if (property.equalsIgnoreCase("customCode"))
			return "CUSTOMCODE";
		else if (property.equalsIgnoreCase("customDescription"))
			return "CUSTOMDESCRIPTION";
		else if (property.equalsIgnoreCase("deeDeliveryScheme"))
			return "DEEDELIVERYSCHEME_ID";
		else if (property.equalsIgnoreCase("delayedEvenExchange"))
			return "DELAYEDEVENEXCHANGE";
		else if (property.equalsIgnoreCase("depositStockAllowed"))
			return "DEPOSITSTOCKALLOWED";
		else if (property.equalsIgnoreCase("depositStockChargePercentage"))
			return "DEPOSITSTOCKCHARGEPERCENTAGE";
		else if (property.equalsIgnoreCase("depositStockLocation"))
			return "DEPOSITSTOCKLOCATION";
		else if (property.equalsIgnoreCase("depreciationLossScheme"))
			return "DEPRECIATIONLOSSSCHEME_ID";
		else if (property.equalsIgnoreCase("EANNumber"))
			return "EANNUMBER";
		else if (property.equalsIgnoreCase("emblemTemplate"))
			return "EMBLEMTEMPLATE_ID";
		else if (property.equalsIgnoreCase("finishingCode"))
			return "FINISHINGCODE_ID";
		else if (property.equalsIgnoreCase("freeQtyFrequency"))
			return "FREEQTYFREQUENCY";
		else if (property.equalsIgnoreCase("gainReason"))
			return "GAINREASON_ID";
		else if (property.equalsIgnoreCase("gainedFrom"))
			return "GAINEDFROM_ID";
		else if (property.equalsIgnoreCase("lostReason"))
			return "LOSTREASON_ID";
		else if (property.equalsIgnoreCase("lostTo"))
			return "LOSTTO_ID";
		else if (property.equalsIgnoreCase("imageCare"))
			return "IMAGECARE";
		else if (property.equalsIgnoreCase("inventoryBillingType"))
			return "INVENTORYBILLINGTYPE";
		else if (property.equalsIgnoreCase("inventoryInCirc"))
			return "INVENTORYINCIRC";
		else if (property.equalsIgnoreCase("location"))
			return "LOCATION";
		else if (property.equalsIgnoreCase("maxWashes"))
			return "MAXWASHES";
		else if (property.equalsIgnoreCase("minFrequency"))
			return "MINFREQUENCY";
		else if (property.equalsIgnoreCase("minimumQuantity"))
			return "MINIMUMQUANTITY";
		else if (property.equalsIgnoreCase("minimumTurnAround"))
			return "MINIMUMTURNAROUND";
		else if (property.equalsIgnoreCase("numberWashesSpecialTreatment"))
			return "NUMBERWASHESSPECIALTREATMENT";
		else if (property.equalsIgnoreCase("percentageAfterDepreciation"))
			return "PERCENTAGEAFTERDEPRECIATION";
		else if (property.equalsIgnoreCase("processBU_ID"))
			return "PROCESSBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("qtyFreeOfCharge"))
			return "QTYFREEOFCHARGE";
		else if (property.equalsIgnoreCase("remark"))
			return "REMARK";
		else if (property.equalsIgnoreCase("residualValueScheme"))
			return "RESIDUALVALUESCHEME_ID";
		else if (property.equalsIgnoreCase("salesPerson"))
			return "SALESPERSON_ID";
		else if (property.equalsIgnoreCase("seasonType"))
			return "SEASONTYPE_ID";
		else if (property.equalsIgnoreCase("seasonalRent"))
			return "SEASONALRENT";
		else if (property.equalsIgnoreCase("soilCountMethod"))
			return "SOILCOUNTMETHOD";
		else if (property.equalsIgnoreCase("soilWeight"))
			return "SOILWEIGHT";
		else if (property.equalsIgnoreCase("specificPutUpType"))
			return "SPECIFICPUTUPTYPE";
		else if (property.equalsIgnoreCase("srChargePercentage"))
			return "SRCHARGEPERCENTAGE";
		else if (property.equalsIgnoreCase("srcChargeRent"))
			return "SRCCHARGERENT";
		else if (property.equalsIgnoreCase("srcFrequency"))
			return "SRCFREQUENCY";
		else if (property.equalsIgnoreCase("srcMethod"))
			return "SRCMETHOD";
		else if (property.equalsIgnoreCase("srcPercentageDeliveredQty"))
			return "SRCPERCDELIVEREDQTY";
		else if (property.equalsIgnoreCase("srcPercentageInventory"))
			return "SRCPERCINVENTORY";
		else if (property.equalsIgnoreCase("srcPercentageSoilCount"))
			return "SRCPERCSOILCOUNT";
		else if (property.equalsIgnoreCase("srcQuantity"))
			return "SRCQUANTITY";
		else if (property.equalsIgnoreCase("washProcess"))
			return "WASHPROCESS_ID";
		else if (property.equalsIgnoreCase("wearerGarmentsBudgetValue"))
			return "WEARERGARMENTSBUDGETVALUE";
		else if (property.equalsIgnoreCase("allowReturnToStock"))
			return "ALLOWRETURNTOSTOCK";
		else if (property.equalsIgnoreCase("autoSoilPercentage"))
			return "AUTOSOILPERCENTAGE";
		else if (property.equalsIgnoreCase("budgetUsage"))
			return "BUDGETUSAGE";
		else if (property.equalsIgnoreCase("defaultStockroom"))
			return "DEFAULTSTOCKROOM_ID";
		else if (property.equalsIgnoreCase("quantityReturned"))
			return "QUANTITYRETURNED";
		else if (property.equalsIgnoreCase("autoReplAfterLifeTime"))
			return "AUTOREPLAFTERLIFETIME";
		else if (property.equalsIgnoreCase("autoReplacementDifference"))
			return "AUTOREPLACEMENTDIFFERENCE";
		else if (property.equalsIgnoreCase("automaticSales"))
			return "AUTOMATICSALES";
		else if (property.equalsIgnoreCase("budgetRelevant"))
			return "BUDGETRELEVANT";
		else if (property.equalsIgnoreCase("changesPerWeek"))
			return "CHANGESPERWEEK";
		else if (property.equalsIgnoreCase("chargeOverUse"))
			return "CHARGEOVERUSE";
		else if (property.equalsIgnoreCase("chargeRentInactiveSeason"))
			return "CHARGERENTINACTIVESEASON";
		else if (property.equalsIgnoreCase("chargeResValueNewOnly"))
			return "CHARGERESVALUENEWONLY";
		else if (property.equalsIgnoreCase("cleanCount"))
			return "CLEANCOUNT";
		else if (property.equalsIgnoreCase("codeUniquely"))
			return "CODEUNIQUELY";
		else if (property.equalsIgnoreCase("customerRelated"))
			return "CUSTOMERRELATED";
		else if (property.equalsIgnoreCase("deliverReplaceQty"))
			return "DELIVERREPLACEQTY";
		else if (property.equalsIgnoreCase("invWashBasedOnSoil"))
			return "INVWASHBASEDONSOIL";
		else if (property.equalsIgnoreCase("invoiceFreqRelatedRentPrice"))
			return "INVOICEFREQRELATEDRENTPRICE";
		else if (property.equalsIgnoreCase("minResidualValueAmount"))
			return "MINRESIDUALVALUEAMOUNT";
		else if (property.equalsIgnoreCase("onSiteInventoryCount"))
			return "ONSITEINVENTORYCOUNT";
		else if (property.equalsIgnoreCase("rentPriceFrequency"))
			return "RENTPRICEFREQUENCY";
		else if (property.equalsIgnoreCase("returnStockAllowed"))
			return "RETURNSTOCKALLOWED";
		else if (property.equalsIgnoreCase("straightEvenExchange"))
			return "STRAIGHTEVENEXCHANGE";
		else if (property.equalsIgnoreCase("CUSTOMER_ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("PRODUCT_ID"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("SIZEDEFINITION_ID"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("FINISHINGMETHOD_ID"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("DEEDELIVERYSCHEME_ID"))
			return "DEEDELIVERYSCHEME_ID";
		else if (property.equalsIgnoreCase("DEPRECIATIONLOSSSCHEME_ID"))
			return "DEPRECIATIONLOSSSCHEME_ID";
		else if (property.equalsIgnoreCase("EMBLEMTEMPLATE_ID"))
			return "EMBLEMTEMPLATE_ID";
		else if (property.equalsIgnoreCase("FINISHINGCODE_ID"))
			return "FINISHINGCODE_ID";
		else if (property.equalsIgnoreCase("GAINREASON_ID"))
			return "GAINREASON_ID";
		else if (property.equalsIgnoreCase("GAINEDFROM_ID"))
			return "GAINEDFROM_ID";
		else if (property.equalsIgnoreCase("LOSTREASON_ID"))
			return "LOSTREASON_ID";
		else if (property.equalsIgnoreCase("LOSTTO_ID"))
			return "LOSTTO_ID";
		else if (property.equalsIgnoreCase("PROCESSBUSINESSUNIT_ID"))
			return "PROCESSBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("RESIDUALVALUESCHEME_ID"))
			return "RESIDUALVALUESCHEME_ID";
		else if (property.equalsIgnoreCase("SALESPERSON_ID"))
			return "SALESPERSON_ID";
		else if (property.equalsIgnoreCase("SEASONTYPE_ID"))
			return "SEASONTYPE_ID";
		else if (property.equalsIgnoreCase("SRCPERCDELIVEREDQTY"))
			return "SRCPERCDELIVEREDQTY";
		else if (property.equalsIgnoreCase("SRCPERCINVENTORY"))
			return "SRCPERCINVENTORY";
		else if (property.equalsIgnoreCase("SRCPERCSOILCOUNT"))
			return "SRCPERCSOILCOUNT";
		else if (property.equalsIgnoreCase("WASHPROCESS_ID"))
			return "WASHPROCESS_ID";
		else if (property.equalsIgnoreCase("DEFAULTSTOCKROOM_ID"))
			return "DEFAULTSTOCKROOM_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Messages of the billing method 6 recalculation; returnedMessage() is what callRecalculation
	 * returns.
	 */
	public enum BM6RecalculationMessage {
		OK(""),
		/**
		 * The message equals the constant's name. callRecalculation returns it and stores it on
		 * the entry when no standard delivery line is active today.
		 */
		ERRBM6_RECALCSTDDELIVERYQTY("ERRBM6_RECALCSTDDELIVERYQTY");

		private final String message;

		BM6RecalculationMessage(String message) {
			this.message = message;
		}

		/**
		 * The text that callRecalculation returns and sets on the entry.
		 */
		public String returnedMessage() {
			return message;
		}
	}

	/**
	 * The ID of the size "*", which stands for all sizes; -1 when it does not exist.
	 */
	public long getSpecialSizeID() throws ServerArchipelException {
		// A null result becomes -1. Any other result is read as a Number, whatever numeric type
		// the driver returns.
		Object id = selectOneColumnGeneric("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'");
		return id == null ? -1 : ((Number) id).longValue();
	}

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException {
		// Shorthand with every optional filter open: any size, finishing method and business unit,
		// and no error when nothing is found.
		return getProductListPerCustomer(date, customerID, productID, -1, -1, -1, false, false, false, false);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		// Adds the size and finishing method filters, which apply only when the values are above
		// 0; nothing found gives null.
		return getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, false, false, false);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, int processBusinessUnitID, boolean errorIfNoneFound) throws ServerArchipelException {
		// Adds a business unit and the choice to throw when nothing is found; the other flags stay
		// false.
		return getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, processBusinessUnitID,
				errorIfNoneFound, false, false, false);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, int processBusinessUnitID, boolean errorIfNoneFound, boolean returnAlsoSpecial) throws ServerArchipelException {
		// Also allows the "*" size to match when a size is given.
		return getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, processBusinessUnitID,
				errorIfNoneFound, returnAlsoSpecial, false, false);
	}

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, int processBusinessUnitID, boolean errorIfNoneFound, boolean returnAlsoSpecial, boolean exactDateActive)
			throws ServerArchipelException {
		// Also allows an exact start date instead of a date within the period.
		return getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID, processBusinessUnitID,
				errorIfNoneFound, returnAlsoSpecial, exactDateActive, false);
	}

	/**
	 * The customer's entry for the product, size and finishing method (-1: any) active on the date
	 * (null: any date; with exactDateActive the one starting on the date) and processed by the
	 * business unit (-1: any). An entry for the exact size comes before one for the size "*", which
	 * is only returned with returnAlsoSpecial. With onlyActiveCustomer the customer must be active on
	 * the date. None found: null, or NoDataFoundException with errorIfNoneFound.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, int processBusinessUnitID, boolean errorIfNoneFound, boolean returnAlsoSpecial, boolean exactDateActive,
			boolean onlyActiveCustomer) throws ServerArchipelException {
		// The where clause and its values are built side by side. Each appended condition adds its
		// values in the order of its placeholders, because select binds them by position.
		StringBuilder where = new StringBuilder(" where CUSTOMER_ID = ? and PRODUCT_ID = ?");
		List<Object> values = new ArrayList<>();
		values.add(customerID);
		values.add(productID);
		long specialSizeID = -1;
		// Size, finishing method and business unit filter only when above 0, so -1 or 0 leaves
		// them open.
		if (sizeDefinitionID > 0) {
			if (returnAlsoSpecial) {
				// With returnAlsoSpecial both the requested size and the "*" size match. When "*"
				// does not exist its ID is -1, and only the requested size can match.
				specialSizeID = getSpecialSizeID();
				where.append(" and SIZEDEFINITION_ID in (?, ?)");
				values.add(sizeDefinitionID);
				values.add(specialSizeID);
			} else {
				where.append(" and SIZEDEFINITION_ID = ?");
				values.add(sizeDefinitionID);
			}
		}
		if (finishingMethodID > 0) {
			where.append(" and FINISHINGMETHOD_ID = ?");
			values.add(finishingMethodID);
		}
		if (processBusinessUnitID > 0) {
			where.append(" and PROCESSBUSINESSUNIT_ID = ?");
			// The cast keeps the value a Number that bind passes to setLong.
			values.add((long) processBusinessUnitID);
		}
		if (date != null) {
			// exactDateActive picks the entry that starts on the date; otherwise the date must lie
			// within the entry's period, bounds included.
			if (exactDateActive) {
				where.append(" and DATEACTIVE = ?");
				values.add(date);
			} else {
				where.append(" and ? between DATEACTIVE and DATEINACTIVE");
				values.add(date);
			}
			// The active-customer check sits inside the date branch, so it has no effect when date
			// is null. It tests the same date against the customer's own period.
			if (onlyActiveCustomer) {
				where.append(" and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID"
						+ " and ? between C.DATEACTIVE and C.DATEINACTIVE)");
				values.add(date);
			}
		}
		where.append(" order by case when SIZEDEFINITION_ID = ? then 0 else 1 end, DATEACTIVE desc");
		// This last placeholder ranks rows of the requested size 0 and all others 1, so an exact
		// size beats "*"; within a rank the latest DATEACTIVE comes first. Example: sizes 12 and
		// "*" are both active and 12 is asked for, so the size 12 row is returned. With
		// sizeDefinitionID -1 every row ranks 1, and only DATEACTIVE decides.
		values.add(sizeDefinitionID);
		List<ProductListPerCustomer> found = select(where.toString(), values);
		// All matches are read, but only the first is used.
		if (found.isEmpty()) {
			// errorIfNoneFound turns an empty result into NoDataFoundException; otherwise the
			// result is null.
			if (errorIfNoneFound)
				throw new NoDataFoundException("No product list entry for customer " + customerID + ", product " + productID, "");
			return null;
		}
		return found.get(0);
	}

	/**
	 * The entry active on the date, or with endDated the one that ended last before it; null when
	 * there is none.
	 */
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long customerID, long productID, long processBusinessUnitID,
			long sizeDefinitionID, long finishingMethodID, Date date, boolean endDated) throws ServerArchipelException {
		// Unlike getProductListPerCustomer, the size is always part of the filter here; finishing
		// method and business unit apply only when above 0.
		List<Object> values = new ArrayList<>();
		values.add(customerID);
		values.add(productID);
		values.add(sizeDefinitionID);
		String where = " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?";
		if (finishingMethodID > 0) {
			where += " and FINISHINGMETHOD_ID = ?";
			values.add(finishingMethodID);
		}
		if (processBusinessUnitID > 0) {
			where += " and PROCESSBUSINESSUNIT_ID = ?";
			values.add(processBusinessUnitID);
		}
		// The date is added last because each of the two endings below uses it as its only
		// remaining placeholder.
		values.add(date);
		where += endDated ? " and DATEINACTIVE < ? order by DATEINACTIVE desc" : " and ? between DATEACTIVE and DATEINACTIVE order by DATEACTIVE";
		// With endDated, rows that ended before the date sort by DATEINACTIVE descending, so the
		// one that ended most recently comes first. Otherwise active rows sort by DATEACTIVE
		// ascending, and the earliest start wins.
		List<ProductListPerCustomer> found = select(where, values);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The active entry with the highest image care for the product and size; null when there is
	 * none.
	 */
	public ProductListPerCustomer getProductListPerCustomerWithMaxImageCare(Date date, long customerID, long productID, long sizeDefinitionID)
			throws ServerArchipelException {
		List<Object> values = new ArrayList<>();
		values.add(customerID);
		values.add(productID);
		values.add(sizeDefinitionID);
		values.add(date);
		// Among the entries for this exact size active on the date, the one with the highest
		// IMAGECARE comes first; ties have no set order.
		List<ProductListPerCustomer> found = select(" where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and ? between DATEACTIVE and DATEINACTIVE order by IMAGECARE desc", values);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The ID of the entry active on the date; -1 when there is none.
	 */
	public long getPlpcId(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
		// Delegates to the lookup with no business unit and no error, so a missing entry gives -1
		// rather than an exception.
		ProductListPerCustomer plpc = getProductListPerCustomer(date, customerID, productID, sizeDefinitionID, finishingMethodID);
		return plpc == null ? -1 : plpc.getID();
	}

	/**
	 * The finishing method of the customer's entry for the product and size active today: the
	 * given one when the customer has it, else the first one; the given one when there is none.
	 */
	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		// Today is taken from the JVM's clock.
		Date today = Date.valueOf(LocalDate.now());
		// First the requested finishing method is tried. If that finds nothing, or no method was
		// given, the lookup is repeated with any finishing method.
		if (finishingMethodID > 0)
			plpc = getProductListPerCustomer(today, customerID, productID, sizeDefinitionID, finishingMethodID);
		if (plpc == null)
			plpc = getProductListPerCustomer(today, customerID, productID, sizeDefinitionID, -1);
		// Example: the caller asks for finishing method 4, which the customer lacks, and the
		// customer has one entry with method 7, so 7 is returned. With no entry at all, 4 comes
		// back unchanged.
		return plpc == null ? finishingMethodID : plpc.getFinishingMethod().getID();
	}

	/**
	 * The entry with its keys (customer, product, size, finishing method) and codes; null when it
	 * does not exist.
	 */
	public ProductListPerCustomer loadPLPCminInfo(long productListPerCustomerID) throws ServerArchipelException {
		List<Object> values = new ArrayList<>();
		values.add(productListPerCustomerID);
		// Reads through select, so a missing ID gives null instead of the NO_DATA_FOUND error that
		// loadInfo raises.
		List<ProductListPerCustomer> found = select(" where PRODUCTLISTPERCUSTOMER_ID = ?", values);
		if (found.isEmpty())
			return null;
		ProductListPerCustomer plpc = found.get(0);
		// The three references that readRow built from IDs alone are then passed to
		// genericLoadInfo.
		genericLoadInfo(plpc.getProduct());
		genericLoadInfo(plpc.getSizeDefinition());
		genericLoadInfo(plpc.getFinishingMethod());
		return plpc;
	}

	/**
	 * The quantity in circulation of the entry on the date: the rental quantity adjustments up to
	 * the date of the distribution point lines of its standard delivery lines.
	 */
	public int getInventoryInCirc(long productListPerCustomerID, Date date) throws ServerArchipelException {
		// NVL makes the sum 0 when no adjustment matches, and the result is narrowed to int.
		// Adjustments count up to and including the date, over the distribution point lines
		// referenced by any standard delivery line of the entry. The date is bound first and the
		// entry ID second.
		return (int) selectCount("select NVL(sum(RQA.QUANTITY), 0) from RENTALQTYADJUSTMENT RQA where RQA.ADJUSTMENTDATE <= ?"
				+ " and RQA.PRODUCTLISTPERDISTRIBPOINT_ID in (select SDL.PRODUCTLISTPERDISTRIBPOINT_ID from STANDARDDELIVERYLINE SDL"
				+ " where SDL.PRODUCTLISTPERCUSTOMER_ID = ?)", date, productListPerCustomerID);
	}

	/**
	 * The entry's default stockroom, else that of the customer's product group of the product; -1
	 * when there is none.
	 */
	public long getDefaultStockroomIDForPLPC(long productListPerCustomerID) throws ServerArchipelException {
		// NVL takes the entry's own stockroom when it is set, and otherwise the one from the
		// customer's product group of the product. A null result gives -1.
		Object id = selectOneColumnGeneric("select NVL(PLPC.DEFAULTSTOCKROOM_ID, (select PGPC.DEFAULTSTOCKROOM_ID from PRODUCTGROUPPERCUSTOMER PGPC, PRODUCT P"
				+ " where P.PRODUCT_ID = PLPC.PRODUCT_ID and PGPC.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PGPC.CUSTOMER_ID = PLPC.CUSTOMER_ID))"
				+ " from PRODUCTLISTPERCUSTOMER PLPC where PLPC.PRODUCTLISTPERCUSTOMER_ID = " + productListPerCustomerID);
		return id == null ? -1 : ((Number) id).longValue();
	}

	/**
	 * Whether the customer has, for the product and size, an entry with another finishing method
	 * that invoices wash on the soil count and overlaps the period (the entry itself left out).
	 */
	public boolean existsAnotherFinMethodForInvWashBasedOnSoil(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			Date dateActive, Date dateInactive, long productListPerCustomerID) throws ServerArchipelException {
		// Two periods overlap when each starts on or before the other ends. That is why
		// dateInactive is compared with DATEACTIVE and dateActive with DATEINACTIVE. Example: this
		// entry runs from day 10 to 20 and another from 15 to 30; 15 <= 20 and 30 >= 10, so the
		// other entry counts.
		return selectCount("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and FINISHINGMETHOD_ID <> ? and INVWASHBASEDONSOIL = 'Y' and DATEACTIVE <= ? and DATEINACTIVE >= ? and PRODUCTLISTPERCUSTOMER_ID <> ?",
				customerID, productID, sizeDefinitionID, finishingMethodID, dateInactive, dateActive, productListPerCustomerID) > 0;
	}

	/**
	 * The lifespan (maximum washes) must not be negative and the entry must end on or after it
	 * starts; ServerArchipelException otherwise.
	 */
	public void checkLifespan(ProductListPerCustomer plpc) throws ServerArchipelException {
		// The checks run in order, so a negative lifespan is reported first. The date check is
		// skipped when either date is missing, and equal dates pass.
		if (plpc.getMaxWashes() < 0)
			throw new ServerArchipelException("Negative lifespan: " + plpc.getMaxWashes(), "");
		if (plpc.getDateActive() != null && plpc.getDateInactive() != null && plpc.getDateInactive().before(plpc.getDateActive()))
			throw new ServerArchipelException("End date before start date", "");
	}

	/**
	 * The number of the destination customer's current entries with the product, size and
	 * finishing method of the entry.
	 */
	public int checkProductAlreadyDefinedForCopyPLPC(Customer destinationCustomer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// "Current" means no end date, or an end today or later, so entries that start in the
		// future count too. The entry's product, size and finishing method must all be set.
		return (int) selectCount("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and FINISHINGMETHOD_ID = ? and (DATEINACTIVE is null or DATEINACTIVE >= ?)", destinationCustomer.getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), Date.valueOf(LocalDate.now()));
	}

	/**
	 * The number of the destination customer's current entries with the product and size of the
	 * entry but another finishing method.
	 */
	public int checkProductAlreadyDefinedFMForCopyPLPC(Customer destinationCustomer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Same test as the previous check, but it counts other finishing methods for the same
		// product and size.
		return (int) selectCount("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and FINISHINGMETHOD_ID <> ? and (DATEINACTIVE is null or DATEINACTIVE >= ?)", destinationCustomer.getID(), plpc.getProduct().getID(),
				plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), Date.valueOf(LocalDate.now()));
	}

	/**
	 * Whether the destination customer's product group of the entry's product is active ('Y' or
	 * 'N'); null when the customer does not have that product group.
	 */
	public String checkProductGroupNotDefinedForCopyPLPC(Customer destinationCustomer, ProductListPerCustomer plpc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Goes from the product to its product group and then to the destination customer's
			// row for that group. Only the first row's ACTIVE value is returned.
			stmt = con.prepareStatement("select PGPC.ACTIVE from PRODUCT P join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
					+ " join PRODUCTGROUPPERCUSTOMER PGPC on PGPC.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID where P.PRODUCT_ID = ? and PGPC.CUSTOMER_ID = ?");
			stmt.setLong(1, plpc.getProduct().getID());
			stmt.setLong(2, destinationCustomer.getID());
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The number of the destination customer's activities for the activity of the product group of
	 * the entry's product.
	 */
	public int checkActivityNotDefinedForCopyPLPC(Customer destinationCustomer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Returns the same count as checkCustomerActivityExistForCopyPLPC, under the name used by
		// the other copy checks.
		return checkCustomerActivityExistForCopyPLPC(destinationCustomer, plpc);
	}

	public int checkCustomerActivityExistForCopyPLPC(Customer destinationCustomer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Counts the destination customer's activity rows that match the activity of the product's
		// group; 0 means the customer does not have that activity.
		return (int) selectCount("select count(*) from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ?"
				+ " and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID", destinationCustomer.getID(), plpc.getProduct().getID());
	}

	/**
	 * The general price lists (code) the source customer uses on the date that the destination
	 * customer does not use.
	 */
	public ArrayList<String> runCheckPriceListPerCustomer(long fromCustomerID, Customer destinationCustomer, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> result = new ArrayList<>();
		try {
			// not exists keeps only the lists the destination does not use on the same date. There
			// is no distinct, so a list the source holds twice on that date appears twice. The
			// result is sorted by code.
			stmt = con.prepareStatement("select GPL.CODE from PRICELISTPERCUSTOMER PLC join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and ? between PLC.DATEACTIVE and PLC.DATEINACTIVE"
					+ "   and not exists (select 1 from PRICELISTPERCUSTOMER PLC2 where PLC2.CUSTOMER_ID = ?"
					+ "                    and PLC2.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID and ? between PLC2.DATEACTIVE and PLC2.DATEINACTIVE)"
					+ " order by GPL.CODE");
			stmt.setLong(1, fromCustomerID);
			stmt.setDate(2, date);
			stmt.setLong(3, destinationCustomer.getID());
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Recalculates the standard delivery amounts of the billing method 6 entry from its weekly
	 * usage: spread evenly over the delivery days of each of its active standard delivery lines.
	 * Without such a line the entry's standard delivery quantity cannot be recalculated.
	 */
	public String callRecalculation(PLPCBM6 plpcBM6) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Holds pairs of standard delivery line ID and day ID. They are sorted by line and then by
		// day, so each line forms one consecutive run for the grouping below.
		List<long[]> lineDays = new ArrayList<>();
		try {
			stmt = con.prepareStatement("select SDL.STANDARDDELIVERYLINE_ID, SDA.DAY_ID from STANDARDDELIVERYLINE SDL"
					+ " join STANDARDDELIVERYAMOUNT SDA on SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID"
					+ " where SDL.PRODUCTLISTPERCUSTOMER_ID = ? and ? between SDL.DATEACTIVE and SDL.DATEINACTIVE order by SDL.STANDARDDELIVERYLINE_ID, SDA.DAY_ID");
			stmt.setLong(1, plpcBM6.getID());
			// Only lines whose period contains today take part.
			stmt.setDate(2, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			while (rs.next())
				lineDays.add(new long[] { rs.getLong(1), rs.getLong(2) });
			// The query's resources are closed before the update is prepared. The variables are
			// cleared so that finally does not close them a second time.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			// With no active line nothing is updated; the error key is stored on the entry and
			// also returned.
			if (lineDays.isEmpty()) {
				plpcBM6.setMessageQMG(BM6RecalculationMessage.ERRBM6_RECALCSTDDELIVERYQTY.returnedMessage());
				return BM6RecalculationMessage.ERRBM6_RECALCSTDDELIVERYQTY.returnedMessage();
			}
			// A single update statement is reused for every day row.
			stmt = con.prepareStatement("update STANDARDDELIVERYAMOUNT set AMOUNT = ? where STANDARDDELIVERYLINE_ID = ? and DAY_ID = ?");
			int i = 0;
			// i moves past all rows of the current line, so first to i-1 are that line's days, and
			// their count is at least 1.
			while (i < lineDays.size()) {
				long lineID = lineDays.get(i)[0];
				int first = i;
				while (i < lineDays.size() && lineDays.get(i)[0] == lineID)
					i++;
				// Example: a weekly usage of 10 over 3 days gives 10/3 = 3 and 10%3 = 1, so the
				// first day gets 4 and the others 3 each, adding up to 10.
				int days = i - first;
				long weeklyUsage = plpcBM6.getWeeklyUsage();
				for (int d = first; d < i; d++) {
					// The remainder goes to the first days, so the amounts add up to the weekly usage.
					long amount = weeklyUsage / days + ((d - first) < weeklyUsage % days ? 1 : 0);
					stmt.setLong(1, amount);
					stmt.setLong(2, lineID);
					// Line ID and day ID together pick the single amount row being written.
					stmt.setLong(3, lineDays.get(d)[1]);
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// After every line has been written, the OK key is stored on the entry and returned.
		plpcBM6.setMessageQMG(BM6RecalculationMessage.OK.returnedMessage());
		return BM6RecalculationMessage.OK.returnedMessage();
	}

	/**
	 * Brings the delivery variations (amounts of the standard delivery lines ending in the future)
	 * in line with the recalculated amounts of the current lines; origin says which change caused
	 * it ("createWeeklyUsage", "storeWeeklyUsage").
	 */
	public void callRecalculationDeliveryVariations(PLPCBM6 plpcBM6, String origin) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Lines that start after today get, for each day, the largest amount of that day among
			// the entry's lines active today. A day with no such amount gets NULL, because max
			// over no rows is NULL in SQL.
			stmt = con.prepareStatement("update STANDARDDELIVERYAMOUNT SDA set AMOUNT = (select max(SDA2.AMOUNT) from STANDARDDELIVERYAMOUNT SDA2"
					+ "         join STANDARDDELIVERYLINE SDL2 on SDL2.STANDARDDELIVERYLINE_ID = SDA2.STANDARDDELIVERYLINE_ID"
					+ "        where SDL2.PRODUCTLISTPERCUSTOMER_ID = ? and ? between SDL2.DATEACTIVE and SDL2.DATEINACTIVE and SDA2.DAY_ID = SDA.DAY_ID)"
					+ " where SDA.STANDARDDELIVERYLINE_ID in (select SDL.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE SDL"
					+ "        where SDL.PRODUCTLISTPERCUSTOMER_ID = ? and SDL.DATEACTIVE > ?)");
			// The same date serves both the active test and the future-start test.
			Date today = Date.valueOf(LocalDate.now());
			stmt.setLong(1, plpcBM6.getID());
			stmt.setDate(2, today);
			stmt.setLong(3, plpcBM6.getID());
			stmt.setDate(4, today);
			stmt.executeUpdate();
		} catch (Exception e) {
			// origin is passed to the exception handler along with the error.
			ExceptionHandlerServer.handle(e, origin);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The billing method 6 factors that apply to the entry now: its own (PLPC level) values; null
	 * when it has none.
	 */
	public FactorsBM6 getBM6CurrentFactors(long productListPerCustomerID) throws ServerArchipelException {
		// Counting first means genericLoad is called only when the entry has a PLPCBM6 row.
		if (selectCount("select count(*) from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?", productListPerCustomerID) == 0)
			return null;
		// The PLPCBM6 object shares the entry's ID. genericLoad fills it, and it then becomes the
		// level of the returned factors.
		PLPCBM6 level = new PLPCBM6(productListPerCustomerID);
		genericLoad(level);
		FactorsBM6 factors = new FactorsBM6();
		factors.setLevelBM6(level);
		return factors;
	}

	/**
	 * Runs getSQLSelectAll with the given where and order text, binding values by position, and
	 * reads each row with readRow into a new entry. The where text must start with a space.
	 */
	private List<ProductListPerCustomer> select(String where, List<Object> values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ProductListPerCustomer> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(getSQLSelectAll() + where);
			bind(stmt, values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
				readRow(rs, plpc, 2);
				result.add(plpc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns column 1 of the first row as a long, or 0 when there is no row. It serves the counts
	 * and the sum above.
	 */
	private long selectCount(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			bind(stmt, values);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Dates are bound with setDate. Every other value must be a Number and is bound with setLong,
	 * so Integer and Long both work; a null or any other type throws here.
	 */
	private static void bind(PreparedStatement stmt, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof Date)
				stmt.setDate(i + 1, (Date) values[i]);
			else
				stmt.setLong(i + 1, ((Number) values[i]).longValue());
		}
	}
}
