/*
 * Persists PRODUCT rows with their 35 columns and their descriptions, and runs product queries for
 * the web, invoicing and bundle views. The constructor fills the base class's SQL fields from the
 * static builders, and create and store both go through createOrStore. getSQLSelectAll,
 * getSQLInsert and getSQLUpdate must list the columns in the same order that readRow and
 * createOrStore use, position for position. Descriptions are kept apart through the injected
 * DescriptionObjectPDHelper. It is set up in postConstruct and used in loadDetails and after each
 * create and store.
 */
package obvatia.dal.product;

import obvatia.bl.Main;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.dto.ga.GAProductDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.BundleProductDTO;
import obvatia.rest.client.mappers.FinishingMethodMapper;
import obvatia.rest.client.mappers.ProductGroupMapper;
import obvatia.rest.client.mappers.ProductMapper;
import obvatia.rest.client.mappers.SizeDefinitionMapper;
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
import java.util.List;
import jakarta.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Being a Spring repository bean is what lets the description helper be injected and postConstruct
 * run.
 */
@Repository
public class PDProduct extends PersistenceDelegate<Product> {

	/**
	 * Sets the statements the base class uses for create, store, remove and load. It also sets the
	 * locking select that reads SYSTEMUSER_ID and TIMESTAMP.
	 */
	public PDProduct() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<Product> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// al stays null until the query has run. If preparing or executing fails and the handler
		// returns, the caller gets null rather than an empty list.
		ArrayList<Product> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Rows are sorted by CODE; the where clause and its bind values both come from the
			// criteria.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<Product>();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				// Column 1 is the ID used to build the product, so readRow starts at 2.
				readRow(rs, product, 2);
				al.add(product);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds the product ID as the only parameter, as in getSQLSelectOneRecord, and reads the first
	 * row.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Product product) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, product.getID());
			rs = stmt.executeQuery();
			// An unknown ID raises an SQLException carrying vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, product, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, Product product, int index) throws SQLException {
		// Each read here must follow getSQLSelectAll. Starting at 2, the 34 columns after
		// PRODUCT_ID end at TIMESTAMP, so 36 is returned.
		product.setCode(rs.getString(index++));
		product.setShortDescription(rs.getString(index++));
		long productGroupID = rs.getLong(index++);
		// getLong yields 0 for SQL NULL. wasNull therefore decides whether the reference is absent
		// (null) or a stub holding only the ID.
		product.setProductGroup(rs.wasNull() ? null : new ProductGroup(productGroupID));
		long parentProductID = rs.getLong(index++);
		product.setParentProduct(rs.wasNull() ? null : new Product(parentProductID));
		long supplierID = rs.getLong(index++);
		product.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		long fabricID = rs.getLong(index++);
		product.setFabric(rs.wasNull() ? null : new Fabric(fabricID));
		long defaultSalesGradeID = rs.getLong(index++);
		product.setDefaultSalesGrade(rs.wasNull() ? null : new QualityGrade(defaultSalesGradeID));
		// The numeric settings are read as plain values, so a NULL column becomes 0.
		product.setTypeOfMerchandise(rs.getInt(index++));
		product.setSoilCountMethod(rs.getInt(index++));
		product.setExchangeMethod(rs.getInt(index++));
		product.setPackType(rs.getInt(index++));
		product.setPackingSequence(rs.getInt(index++));
		product.setMinimumTurnAround(rs.getInt(index++));
		product.setEANNumber(rs.getLong(index++));
		product.setTheoreticalWeight(rs.getDouble(index++));
		product.setAutoReplacement(rs.getDouble(index++));
		// A flag is true only for exactly "Y"; "N", NULL or any other text reads as false.
		product.setActive("Y".equals(rs.getString(index++)));
		product.setModel("Y".equals(rs.getString(index++)));
		product.setPack("Y".equals(rs.getString(index++)));
		product.setStoreActiveStockLocation("Y".equals(rs.getString(index++)));
		product.setUniquePoolItem("Y".equals(rs.getString(index++)));
		product.setAlternativeSizeReservation("Y".equals(rs.getString(index++)));
		// The ten turnover group references follow the same NULL rule as the references above.
		long washTurnoverGroupID = rs.getLong(index++);
		product.setWashTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(washTurnoverGroupID));
		long washCOGTurnoverGroupID = rs.getLong(index++);
		product.setWashCOGTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(washCOGTurnoverGroupID));
		long rentTurnoverGroupID = rs.getLong(index++);
		product.setRentTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(rentTurnoverGroupID));
		long rentNotRetTurnoverGroupID = rs.getLong(index++);
		product.setRentNotRetTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(rentNotRetTurnoverGroupID));
		long salesTurnoverGroupID = rs.getLong(index++);
		product.setSalesTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(salesTurnoverGroupID));
		long replacementTurnoverGroupID = rs.getLong(index++);
		product.setReplacementTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(replacementTurnoverGroupID));
		long lossTurnoverGroupID = rs.getLong(index++);
		product.setLossTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(lossTurnoverGroupID));
		long loanTurnoverGroupID = rs.getLong(index++);
		product.setLoanTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(loanTurnoverGroupID));
		long advanceTurnoverGroupID = rs.getLong(index++);
		product.setAdvanceTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(advanceTurnoverGroupID));
		long correctionsTurnoverGroupID = rs.getLong(index++);
		product.setCorrectionsTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(correctionsTurnoverGroupID));
		product.setSystemUserID(rs.getLong(index++));
		product.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, Product product, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 on store, and that 0 is what the method then returns.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The ID is fetched before any bind. A failure is rethrown as an SQLException with
				// the msgFail_to_get_nextID message from the resource bundle, and the cause is
				// attached.
				id = getTableNextID(Transaction.getConnection(), "PRODUCT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The ID is put on the product before the insert, so later steps such as storing
			// descriptions can key on it.
			product.setID(id);
			stmt.setLong(index++, id);
		}
		// Worked order: on create the ID is 1, CODE is 2 and TIMESTAMP is 35. On store CODE is 1,
		// TIMESTAMP is 34 and the where clause ID is 35.
		stmt.setString(index++, product.getCode());
		stmt.setString(index++, product.getShortDescription());
		// Absent references are bound as NULL of type NUMERIC, matching readRow's wasNull check.
		if (product.getProductGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getProductGroup().getID());
		if (product.getParentProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getParentProduct().getID());
		if (product.getSupplier() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getSupplier().getID());
		if (product.getFabric() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getFabric().getID());
		if (product.getDefaultSalesGrade() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getDefaultSalesGrade().getID());
		stmt.setInt(index++, product.getTypeOfMerchandise());
		stmt.setInt(index++, product.getSoilCountMethod());
		stmt.setInt(index++, product.getExchangeMethod());
		stmt.setInt(index++, product.getPackType());
		stmt.setInt(index++, product.getPackingSequence());
		stmt.setInt(index++, product.getMinimumTurnAround());
		stmt.setLong(index++, product.getEANNumber());
		stmt.setDouble(index++, product.getTheoreticalWeight());
		stmt.setDouble(index++, product.getAutoReplacement());
		// Flags are written as "Y" or "N", the form readRow turns back into booleans.
		stmt.setString(index++, product.isActive() ? "Y" : "N");
		stmt.setString(index++, product.isModel() ? "Y" : "N");
		stmt.setString(index++, product.isPack() ? "Y" : "N");
		stmt.setString(index++, product.isStoreActiveStockLocation() ? "Y" : "N");
		stmt.setString(index++, product.isUniquePoolItem() ? "Y" : "N");
		stmt.setString(index++, product.isAlternativeSizeReservation() ? "Y" : "N");
		if (product.getWashTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getWashTurnoverGroup().getID());
		if (product.getWashCOGTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getWashCOGTurnoverGroup().getID());
		if (product.getRentTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getRentTurnoverGroup().getID());
		if (product.getRentNotRetTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getRentNotRetTurnoverGroup().getID());
		if (product.getSalesTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getSalesTurnoverGroup().getID());
		if (product.getReplacementTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getReplacementTurnoverGroup().getID());
		if (product.getLossTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getLossTurnoverGroup().getID());
		if (product.getLoanTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getLoanTurnoverGroup().getID());
		if (product.getAdvanceTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getAdvanceTurnoverGroup().getID());
		if (product.getCorrectionsTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, product.getCorrectionsTurnoverGroup().getID());
		// The row is stamped with the caller's sysUserID and the current server time, not with the
		// product's own values.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, product.getID());
		int rows = stmt.executeUpdate();
		// An insert's row count is not checked; only a store that updated nothing raises the 1403
		// SQLException.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * create and store share createOrStore; the flag decides whether the ID is bound first or
	 * last.
	 */
	@Override
	public long create(PreparedStatement stmt, Product po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Product po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * This column order is what readRow reads. A column added or moved must change readRow,
	 * getSQLInsert, getSQLUpdate and createOrStore in the same way.
	 */
	private static String getSQLSelectAll() {
		return "select PRODUCT_ID, CODE, SHORTDESCRIPTION, PRODUCTGROUP_ID, PARENTPRODUCT_ID, SUPPLIER_ID, FABRIC_ID, DEFAULTSALESGRADE_ID, TYPEOFMERCHANDISE, SOILCOUNTMETHOD, EXCHANGEMETHOD, PACKTYPE, PACKINGSEQUENCE, MINIMUMTURNAROUND, EANNUMBER, THEORETICALWEIGHT, AUTOREPLACEMENT, ACTIVE, MODEL, PACK, STOREACTIVESTOCKLOCATION, UNIQUEPOOLITEM, ALTERNATIVESIZERESERVATION, WASHTURNOVERGROUP_ID, WASHCOGTURNOVERGROUP_ID, RENTTURNOVERGROUP_ID, RENTNOTRETTURNOVERGROUP_ID, SALESTURNOVERGROUP_ID, REPLACEMENTTURNOVERGROUP_ID, LOSSTURNOVERGROUP_ID, LOANTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCT";
	}

	/**
	 * Uses the same columns as getSQLSelectAll, so loadInfo and getCollection can share readRow.
	 */
	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where PRODUCT_ID = ?";
	}

	private static String getSQLInsert() {
		// 35 placeholders: PRODUCT_ID plus the 34 columns createOrStore binds after it.
		return "insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PRODUCTGROUP_ID, PARENTPRODUCT_ID, SUPPLIER_ID, FABRIC_ID, DEFAULTSALESGRADE_ID, TYPEOFMERCHANDISE, SOILCOUNTMETHOD, EXCHANGEMETHOD, PACKTYPE, PACKINGSEQUENCE, MINIMUMTURNAROUND, EANNUMBER, THEORETICALWEIGHT, AUTOREPLACEMENT, ACTIVE, MODEL, PACK, STOREACTIVESTOCKLOCATION, UNIQUEPOOLITEM, ALTERNATIVESIZERESERVATION, WASHTURNOVERGROUP_ID, WASHCOGTURNOVERGROUP_ID, RENTTURNOVERGROUP_ID, RENTNOTRETTURNOVERGROUP_ID, SALESTURNOVERGROUP_ID, REPLACEMENTTURNOVERGROUP_ID, LOSSTURNOVERGROUP_ID, LOANTURNOVERGROUP_ID, ADVANCETURNOVERGROUP_ID, CORRECTIONSTURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(35) + ")";
	}

	private static String getSQLUpdate() {
		// 34 set columns, then PRODUCT_ID as parameter 35, the order createOrStore binds on store.
		return "update PRODUCT set CODE = ?, SHORTDESCRIPTION = ?, PRODUCTGROUP_ID = ?, PARENTPRODUCT_ID = ?, SUPPLIER_ID = ?, FABRIC_ID = ?, DEFAULTSALESGRADE_ID = ?, TYPEOFMERCHANDISE = ?, SOILCOUNTMETHOD = ?, EXCHANGEMETHOD = ?, PACKTYPE = ?, PACKINGSEQUENCE = ?, MINIMUMTURNAROUND = ?, EANNUMBER = ?, THEORETICALWEIGHT = ?, AUTOREPLACEMENT = ?, ACTIVE = ?, MODEL = ?, PACK = ?, STOREACTIVESTOCKLOCATION = ?, UNIQUEPOOLITEM = ?, ALTERNATIVESIZERESERVATION = ?, WASHTURNOVERGROUP_ID = ?, WASHCOGTURNOVERGROUP_ID = ?, RENTTURNOVERGROUP_ID = ?, RENTNOTRETTURNOVERGROUP_ID = ?, SALESTURNOVERGROUP_ID = ?, REPLACEMENTTURNOVERGROUP_ID = ?, LOSSTURNOVERGROUP_ID = ?, LOANTURNOVERGROUP_ID = ?, ADVANCETURNOVERGROUP_ID = ?, CORRECTIONSTURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from PRODUCT where PRODUCT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// for update locks the row until the transaction ends, while returning who changed it last
		// and when.
		return "select SYSTEMUSER_ID, TIMESTAMP from PRODUCT where PRODUCT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching is case-insensitive. The foreign keys are accepted both as property names and
		// as column names: productGroup and PRODUCTGROUP_ID both give PRODUCTGROUP_ID. Anything
		// else throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("shortDescription"))
			return "SHORTDESCRIPTION";
		else if (property.equalsIgnoreCase("productGroup"))
			return "PRODUCTGROUP_ID";
		else if (property.equalsIgnoreCase("parentProduct"))
			return "PARENTPRODUCT_ID";
		else if (property.equalsIgnoreCase("supplier"))
			return "SUPPLIER_ID";
		else if (property.equalsIgnoreCase("fabric"))
			return "FABRIC_ID";
		else if (property.equalsIgnoreCase("defaultSalesGrade"))
			return "DEFAULTSALESGRADE_ID";
		else if (property.equalsIgnoreCase("typeOfMerchandise"))
			return "TYPEOFMERCHANDISE";
		else if (property.equalsIgnoreCase("soilCountMethod"))
			return "SOILCOUNTMETHOD";
		else if (property.equalsIgnoreCase("exchangeMethod"))
			return "EXCHANGEMETHOD";
		else if (property.equalsIgnoreCase("packType"))
			return "PACKTYPE";
		else if (property.equalsIgnoreCase("packingSequence"))
			return "PACKINGSEQUENCE";
		else if (property.equalsIgnoreCase("minimumTurnAround"))
			return "MINIMUMTURNAROUND";
		else if (property.equalsIgnoreCase("EANNumber"))
			return "EANNUMBER";
		else if (property.equalsIgnoreCase("theoreticalWeight"))
			return "THEORETICALWEIGHT";
		else if (property.equalsIgnoreCase("autoReplacement"))
			return "AUTOREPLACEMENT";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("model"))
			return "MODEL";
		else if (property.equalsIgnoreCase("pack"))
			return "PACK";
		else if (property.equalsIgnoreCase("storeActiveStockLocation"))
			return "STOREACTIVESTOCKLOCATION";
		else if (property.equalsIgnoreCase("uniquePoolItem"))
			return "UNIQUEPOOLITEM";
		else if (property.equalsIgnoreCase("alternativeSizeReservation"))
			return "ALTERNATIVESIZERESERVATION";
		else if (property.equalsIgnoreCase("washTurnoverGroup"))
			return "WASHTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("washCOGTurnoverGroup"))
			return "WASHCOGTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("rentTurnoverGroup"))
			return "RENTTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("rentNotRetTurnoverGroup"))
			return "RENTNOTRETTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("salesTurnoverGroup"))
			return "SALESTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("replacementTurnoverGroup"))
			return "REPLACEMENTTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("lossTurnoverGroup"))
			return "LOSSTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("loanTurnoverGroup"))
			return "LOANTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("advanceTurnoverGroup"))
			return "ADVANCETURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("correctionsTurnoverGroup"))
			return "CORRECTIONSTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("PRODUCTGROUP_ID"))
			return "PRODUCTGROUP_ID";
		else if (property.equalsIgnoreCase("PARENTPRODUCT_ID"))
			return "PARENTPRODUCT_ID";
		else if (property.equalsIgnoreCase("SUPPLIER_ID"))
			return "SUPPLIER_ID";
		else if (property.equalsIgnoreCase("FABRIC_ID"))
			return "FABRIC_ID";
		else if (property.equalsIgnoreCase("DEFAULTSALESGRADE_ID"))
			return "DEFAULTSALESGRADE_ID";
		else if (property.equalsIgnoreCase("WASHTURNOVERGROUP_ID"))
			return "WASHTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("WASHCOGTURNOVERGROUP_ID"))
			return "WASHCOGTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("RENTTURNOVERGROUP_ID"))
			return "RENTTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("RENTNOTRETTURNOVERGROUP_ID"))
			return "RENTNOTRETTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("SALESTURNOVERGROUP_ID"))
			return "SALESTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("REPLACEMENTTURNOVERGROUP_ID"))
			return "REPLACEMENTTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("LOSSTURNOVERGROUP_ID"))
			return "LOSSTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("LOANTURNOVERGROUP_ID"))
			return "LOANTURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("ADVANCETURNOVERGROUP_ID"))
			return "ADVANCETURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("CORRECTIONSTURNOVERGROUP_ID"))
			return "CORRECTIONSTURNOVERGROUP_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Field injection happens after the constructor, so the helper can only be used from
	 * postConstruct on.
	 */
	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	@PostConstruct
	public void postConstruct() {
		// Points the helper at PRODUCT_DESC before any description is loaded or stored.
		pdDescriptionObject.initialize("PRODUCT_DESC");
	}

	@Override
	public void loadDetails(Product product) throws ServerArchipelException {
		try {
			// Replaces all of the product's descriptions with the stored ones, keyed by its ID.
			product.setAllDescriptions(pdDescriptionObject.loadDescriptions(product.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(Product product) throws ServerArchipelException {
		try {
			// Writes the descriptions under the ID that createOrStore set on the product, with the
			// user from getSysUserID.
			pdDescriptionObject.storeDescriptions(product.getID(), getSysUserID(), product.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(Product product) throws ServerArchipelException {
		try {
			// Descriptions are saved again on each store, with the same call as after create.
			pdDescriptionObject.storeDescriptions(product.getID(), getSysUserID(), product.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Loads the row; the description is the one in the session language.
	 */
	@Override
	public void loadInfo(Product product) throws ServerArchipelException {
		// The base load fills the row fields first. The description query runs only when there is
		// a session with a current language; otherwise the description stays as it was. Bind order
		// follows the placeholders: the language ID in the select list, then the product ID in the
		// where clause.
		super.loadInfo(product);
		if (getSession() != null && getSession().getCurrentLanguage() != null)
			product.setDescription(selectString("select " + getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT")
					+ " from PRODUCT where PRODUCT_ID = ?", getSession().getCurrentLanguage().getID(), product.getID()));
	}

	/**
	 * The SQL expression of the description of the product whose ID is in productIDColumn, in the
	 * web user's language, else the plant's (two language IDs to bind, in that order); the short
	 * description comes first when the long one is not wanted.
	 */
	public String getProductDescription(boolean showLongDescription, String productIDColumn, String tableName) {
		String description = getCFsDescriptionSubSelectForWeb(productIDColumn, tableName);
		if (showLongDescription)
			return description;
		// NVL returns the short description when it is not NULL, else the long one. The short
		// subquery adds no placeholder, so binding is the same either way.
		return "NVL((select PSD.SHORTDESCRIPTION from PRODUCT PSD where PSD.PRODUCT_ID = " + productIDColumn + "), " + description + ")";
	}

	/**
	 * Replaces the product by its parent product (ID, code and description: the customer's own
	 * description of the parent for the size and finishing method on the date, else the one in the
	 * web languages); a product without a parent keeps its own.
	 */
	public void loadParentWithCodeAndDescriptionForWeb(long date, long customerID, long sizeDefinitionID, long finishingMethodID,
			Product product, WebLanguagesDTO languages) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// PP is the parent when PARENTPRODUCT_ID is set and the product itself otherwise,
			// since NVL falls back to P.PRODUCT_ID. fetch first 1 rows only keeps one custom
			// description when several list lines match.
			stmt = con.prepareStatement("select PP.PRODUCT_ID, PP.CODE, NVL((select PLPC.CUSTOMDESCRIPTION from PRODUCTLISTPERCUSTOMER PLPC"
					+ "         where PLPC.PRODUCT_ID = PP.PRODUCT_ID and PLPC.CUSTOMER_ID = ? and PLPC.SIZEDEFINITION_ID = ?"
					+ "           and PLPC.FINISHINGMETHOD_ID = ? and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE fetch first 1 rows only), "
					+ getCFsDescriptionSubSelectForWeb("PP.PRODUCT_ID", "PRODUCT") + ")"
					+ "  from PRODUCT P join PRODUCT PP on PP.PRODUCT_ID = NVL(P.PARENTPRODUCT_ID, P.PRODUCT_ID)"
					+ " where P.PRODUCT_ID = ?");
			// Bind order follows the placeholders: customer, size, finishing method and date for
			// the custom description, then the web user's and plant's language IDs, then the
			// product.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(date));
			stmt.setLong(index++, languages.getWebUserLanguageID());
			stmt.setLong(index++, languages.getWebUserPlantLanguageID());
			stmt.setLong(index++, product.getID());
			rs = stmt.executeQuery();
			// No row, as for an unknown product ID, leaves the product unchanged; otherwise its ID
			// is overwritten with the parent's.
			if (rs.next()) {
				product.setID(rs.getLong(1));
				product.setCode(rs.getString(2));
				product.setDescription(rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The business unit that invoices the customer's activity of the product's group; null when
	 * the customer does not have that activity.
	 */
	public BusinessUnit getInvoiceBusinessUnit(long customerID, long productID) throws ServerArchipelException {
		// With several activities, the lowest CUSTOMERACTIVITIES_ID wins. No row gives -1 and a
		// NULL column gives 0; loadBusinessUnit turns both into null.
		long id = selectLong("select CA.INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
				+ " where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID"
				+ " order by CA.CUSTOMERACTIVITIES_ID", customerID, productID);
		return loadBusinessUnit(id);
	}

	/**
	 * The business unit that processes the customer's activity of the product's group internally
	 * for the given (process) business unit; null when there is none.
	 */
	public BusinessUnit getInternalProcessingBusinessUnitForProduct(long businessUnitID, long customerID, long productID)
			throws ServerArchipelException {
		// There is no order by, so with several matching activities the first row the database
		// returns is used.
		long id = selectLong("select CA.INTERNALPROCESSINGBU_ID from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
				+ " where CA.PROCESSBUSINESSUNIT_ID = ? and CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
				+ "   and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.INTERNALPROCESSINGBU_ID is not null", businessUnitID, customerID, productID);
		return loadBusinessUnit(id);
	}

	private BusinessUnit loadBusinessUnit(long id) throws ServerArchipelException {
		// Covers both -1 from selectLong (no row) and 0 (a NULL column).
		if (id <= 0)
			return null;
		BusinessUnit businessUnit = new BusinessUnit(id);
		// The business unit is filled through the base's genericLoadInfo before it is returned.
		genericLoadInfo(businessUnit);
		return businessUnit;
	}

	/**
	 * The products of the distribution point's lines, with the bundle size of the customer's
	 * product list entry that is active today.
	 */
	public List<BundleProductDTO> getProductsForConsumptionPoint(long distributionPointID) throws ServerArchipelException {
		// Columns 4 to 8 follow getBundleProducts' contract. Column 4 is the bundle size of
		// today's active customer line (the largest, else 0), then packed 0, rejected 0, bundle
		// count 0 and not customer owned. bindToday is true because the date placeholder comes
		// before the distribution point ID.
		return getBundleProducts("select PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID,"
				+ "       NVL((select max(PLPC.CUSTOMBUNDLESIZE) from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = D.CUSTOMER_ID"
				+ "              and PLPC.PRODUCT_ID = PLPD.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID"
				+ "              and PLPC.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE), 0),"
				+ "       0, 0, 0, 'N'"
				+ "  from PRODUCTLISTPERDISTRIBPOINT PLPD"
				+ "  join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID"
				+ "  join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " where PLPD.DISTRIBUTIONPOINT_ID = ? order by PLPD.COUNTSEQUENCE", true, distributionPointID);
	}

	/**
	 * The bundles in the container per product, size and finishing method: number of bundles,
	 * packed quantity, largest bundle size and whether they are customer owned.
	 */
	public List<BundleProductDTO> getBundleProductsQuantitiesForContainer(long containerID) throws ServerArchipelException {
		// Column 4 is the largest MAXQUANTITY, 5 the summed quantity, 6 a fixed rejected 0 and 7
		// the bundle count. max(CUSTOMEROWNED) gives "Y" when any bundle has "Y" and the others
		// "N", since "Y" sorts after "N". No date is bound here.
		return getBundleProducts("select UB.PRODUCT_LINK_ID, UB.SIZEDEFINITION_LINK_ID, UB.FINISHINGMETHOD_ID, max(UB.MAXQUANTITY),"
				+ "       sum(UB.QUANTITY), 0, count(*), max(UB.CUSTOMEROWNED)"
				+ "  from CONTAINERCONTENTBUNDLE CCB join UNIQUEBUNDLE UB on UB.UNIQUEBUNDLE_ID = CCB.UNIQUEBUNDLE_ID"
				+ " where CCB.CONTAINER_ID = ?"
				+ " group by UB.PRODUCT_LINK_ID, UB.SIZEDEFINITION_LINK_ID, UB.FINISHINGMETHOD_ID", false, containerID);
	}

	/**
	 * Every statement passed in must return eight columns in the order read below, and take an
	 * optional date followed by one ID.
	 */
	private List<BundleProductDTO> getBundleProducts(String sqlStatement, boolean bindToday, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BundleProductDTO> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// When a date is wanted it is parameter 1, and the ID moves to 2.
			if (bindToday)
				stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			stmt.setLong(index, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				// Each row loads its product, size and finishing method through separate loads
				// before mapping them.
				load(product);
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(2));
				genericLoad(sizeDefinition);
				FinishingMethod finishingMethod = new FinishingMethod(rs.getLong(3));
				genericLoad(finishingMethod);
				BundleProductDTO bundleProduct = new BundleProductDTO();
				bundleProduct.setProduct(Main.getBean(ProductMapper.class).getResourceFromPO(product));
				// The product group is loaded and mapped only when the product has one; otherwise
				// the DTO's group is left unset.
				if (product.getProductGroup() != null) {
					genericLoad(product.getProductGroup());
					bundleProduct.setProductGroup(Main.getBean(ProductGroupMapper.class).getResourceFromPO(product.getProductGroup()));
				}
				bundleProduct.setSizeDefinition(Main.getBean(SizeDefinitionMapper.class).getResourceFromPO(sizeDefinition));
				bundleProduct.setFinishingMethod(Main.getBean(FinishingMethodMapper.class).getResourceFromPO(finishingMethod));
				bundleProduct.setBundleSize(rs.getInt(4));
				bundleProduct.setPackedQty(rs.getInt(5));
				bundleProduct.setRejectedQty(rs.getInt(6));
				bundleProduct.setNumberOfBundles(rs.getInt(7));
				bundleProduct.setCustomerOwnedGood("Y".equals(rs.getString(8)));
				result.add(bundleProduct);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The products the customer has in its product list today, for the garment assistant.
	 */
	public ArrayList<GAProductDTO> getProductDataForGA(long webUserID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GAProductDTO> result = new ArrayList<>();
		try {
			// distinct folds a product's several list lines for the customer, such as one per size
			// or finishing method, into one entry.
			stmt = con.prepareStatement("select distinct P.PRODUCT_ID, P.CODE, "
					+ getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT",
							"(select WU.LANGUAGE_ID from WEBUSER WU where WU.WEBUSER_ID = ?)")
					+ "  from PRODUCTLISTPERCUSTOMER PLPC join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID"
					+ " where PLPC.CUSTOMER_ID = ? and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE order by P.CODE");
			// The web user ID comes first because the language subselect sits in the select list,
			// before the customer and today's date in the where clause.
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			stmt.setDate(3, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				GAProductDTO product = new GAProductDTO();
				product.setProductID(rs.getLong(1));
				product.setProductCode(rs.getString(2));
				product.setProductDescription(rs.getString(3));
				result.add(product);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Binds values to parameters 1 to n in order and returns column 1 of the first row. A NULL
	 * column gives 0; no row, or a handled error, gives -1.
	 */
	private long selectLong(String sqlStatement, long... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Works like selectLong but for text: null when there is no row, when the value is NULL, or
	 * after a handled error.
	 */
	private String selectString(String sqlStatement, long... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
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
}
