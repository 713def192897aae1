/*
 * Maps customers between the CUSTOMER table and Customer objects for the PersistenceDelegate base
 * class. The constructor gives that base class fixed insert, update, delete, load and lock
 * statements. The methods here bind and read those statements' columns by position. getCollection
 * and loadInfo(PreparedStatement, Customer) both read rows through readRow, and createOrStore
 * binds the same fields in the same order for insert and update. So the column lists in the SQL
 * builders, readRow, createOrStore and getDBColumnByProperty must change together. The overridden
 * create and store hooks keep a matching CUSTOMER_LINK row, and the remaining methods run small
 * targeted queries on CUSTOMER, ADDRESS, CUSTOMERDELIVERYDAY, ROUTESTOP, PLANT and the address tax
 * area table.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.AddressTaxArea;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOCustomerSortingDefinitionInfo;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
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
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean; it holds no per-customer state, only the SQL strings set
 * in the constructor.
 */
@Repository
public class PDCustomer extends PersistenceDelegate<Customer> {

	/**
	 * Fills the inherited statement fields once per instance. Each string's placeholder order is
	 * the contract that createOrStore, loadInfo(PreparedStatement, Customer) and readRow rely on,
	 * so a column added to one builder must be added at the same position in the others.
	 */
	public PDCustomer() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Builds the full select, adds a where clause from the selection criteria when there is one,
	 * and sorts by customer number. Each row becomes a Customer built from CUSTOMER_ID (column 1)
	 * and filled by readRow from column 2 on.
	 */
	@Override
	public ArrayList<Customer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created only after the query has run. If the exception handler returns
		// instead of throwing, the caller gets null rather than an empty list, which is why
		// getCollectionForProcessVertexAddressCleaning checks for null.
		ArrayList<Customer> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// The order by is appended after the optional where so the clause order stays valid
			// SQL in both cases.
			stmt = con.prepareStatement(sqlStatement + " order by CUSTOMERNUMBER");
			// Variables are bound only when a where clause was produced; with no criteria the
			// statement has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<Customer>();
			while (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				// Starts at 2 because column 1, CUSTOMER_ID, was already consumed by the
				// constructor call above.
				readRow(rs, customer, 2);
				al.add(customer);
			}
		} catch (Exception e) {
			// Any SQL or binding failure goes to the shared handler; the finally block still
			// closes the result set and statement.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Runs the single-record statement that the caller has already prepared from LOAD, whose only
	 * placeholder is CUSTOMER_ID. It fills the given customer in place.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Customer customer) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with empty message and state and vendor
			// code 1403, the same signal createOrStore and loadCustomerShortInfo use for a missing
			// customer.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// The select list is getSQLSelectAll's, so reading from index 2 lines up with
			// CUSTOMERNUMBER exactly as in getCollection.
			readRow(rs, customer, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, Customer customer, int index) throws SQLException {
		// Reads strictly by position: every getXxx here must match the column at the same place in
		// getSQLSelectAll. Example: called with index 2, CUSTOMERNUMBER is read at 2, NAME at 3,
		// SEARCHNAME at 4, and so on to TIMESTAMP.
		customer.setCustomerNumber(rs.getLong(index++));
		customer.setName(rs.getString(index++));
		customer.setSearchName(rs.getString(index++));
		customer.setLegalName(rs.getString(index++));
		customer.setExtraname1(rs.getString(index++));
		customer.setExtraname2(rs.getString(index++));
		customer.setPhoneNo(rs.getString(index++));
		customer.setCocNumber(rs.getString(index++));
		customer.setSicCode(rs.getString(index++));
		customer.setLegacyCustomerNumber(rs.getString(index++));
		// Flags are stored as 'Y'/'N' text; any other value, including SQL NULL, reads as false.
		customer.setActive("Y".equals(rs.getString(index++)));
		customer.setDateActive(rs.getDate(index++));
		customer.setDateInactive(rs.getDate(index++));
		customer.setInsuranceStartDate(rs.getDate(index++));
		customer.setLostDate(rs.getDate(index++));
		// getLong returns 0 for SQL NULL, so wasNull must be checked immediately after each
		// getLong and before the next column is read. A null reference becomes a null field;
		// otherwise only an ID-bearing stub object is created, with none of its other data loaded.
		long visitAddressID = rs.getLong(index++);
		customer.setVisitAddress(rs.wasNull() ? null : new Address(visitAddressID));
		long invoiceAddressID = rs.getLong(index++);
		customer.setInvoiceAddress(rs.wasNull() ? null : new Address(invoiceAddressID));
		long countryID = rs.getLong(index++);
		customer.setCountry(rs.wasNull() ? null : new Country(countryID));
		long languageID = rs.getLong(index++);
		customer.setLanguage(rs.wasNull() ? null : new Language(languageID));
		long secondLanguageID = rs.getLong(index++);
		customer.setSecondLanguage(rs.wasNull() ? null : new Language(secondLanguageID));
		long currencyID = rs.getLong(index++);
		customer.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		long chainID = rs.getLong(index++);
		customer.setChain(rs.wasNull() ? null : new Chain(chainID));
		long debtorID = rs.getLong(index++);
		customer.setDebtor(rs.wasNull() ? null : new Debtor(debtorID));
		long masterAccountID = rs.getLong(index++);
		customer.setMasterAccount(rs.wasNull() ? null : new MasterAccount(masterAccountID));
		long nationalAccountID = rs.getLong(index++);
		customer.setNationalAccount(rs.wasNull() ? null : new NationalAccount(nationalAccountID));
		long commonCustomerID = rs.getLong(index++);
		customer.setCommonCustomer(rs.wasNull() ? null : new Customer(commonCustomerID));
		long sortCustomerID = rs.getLong(index++);
		customer.setSortCustomer(rs.wasNull() ? null : new Customer(sortCustomerID));
		long customerRankingID = rs.getLong(index++);
		customer.setCustomerRanking(rs.wasNull() ? null : new CustomerRanking(customerRankingID));
		long defaultBUID = rs.getLong(index++);
		customer.setDefaultBU(rs.wasNull() ? null : new BusinessUnit(defaultBUID));
		long defaultInvoiceBUID = rs.getLong(index++);
		customer.setDefaultInvoiceBU(rs.wasNull() ? null : new BusinessUnit(defaultInvoiceBUID));
		long plantDepartmentID = rs.getLong(index++);
		customer.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDepartmentID));
		long deliveryTermID = rs.getLong(index++);
		customer.setDeliveryTerm(rs.wasNull() ? null : new DeliveryTerm(deliveryTermID));
		long invoiceFrequencyID = rs.getLong(index++);
		customer.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
		long marketSegmentID = rs.getLong(index++);
		customer.setMarketSegment(rs.wasNull() ? null : new MarketSegment(marketSegmentID));
		long qualityGradeID = rs.getLong(index++);
		customer.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		long codeLabelLayoutID = rs.getLong(index++);
		customer.setCodeLabelLayout(rs.wasNull() ? null : new LabelLayout(codeLabelLayoutID));
		long nameLabelLayoutID = rs.getLong(index++);
		customer.setNameLabelLayout(rs.wasNull() ? null : new LabelLayout(nameLabelLayoutID));
		long orderingStockRoomID = rs.getLong(index++);
		customer.setOrderingStockRoom(rs.wasNull() ? null : new StockRoom(orderingStockRoomID));
		// Integer settings have no null check: a NULL column reads as 0 and cannot be told apart
		// from a stored 0.
		customer.setAllocationMethod(rs.getInt(index++));
		customer.setConsignmentNoteLevel(rs.getInt(index++));
		customer.setContractUsage(rs.getInt(index++));
		customer.setCustomerRelated(rs.getInt(index++));
		customer.setCustomerType(rs.getInt(index++));
		customer.setMainCustomerType(rs.getInt(index++));
		customer.setDaysNoPrepCharge(rs.getInt(index++));
		customer.setEdiMethod(rs.getInt(index++));
		customer.setEmblemSpecification(rs.getInt(index++));
		customer.setGarmentInsurance(rs.getInt(index++));
		customer.setOwnedContainer(rs.getInt(index++));
		customer.setPaymentType(rs.getInt(index++));
		customer.setPaymentMethod(rs.getInt(index++));
		customer.setPhasedDeliverySalesNotes(rs.getInt(index++));
		customer.setPhasedDeliveryWO(rs.getInt(index++));
		customer.setSplitInvoices(rs.getInt(index++));
		// The useMasterAccount setting comes from the MASTERACCOUNT column, which is separate from
		// MASTERACCOUNT_ID read into the master account reference above.
		customer.setUseMasterAccount(rs.getInt(index++));
		customer.setMasterAccountRelation(rs.getInt(index++));
		customer.setAllowRecalcPlannedData(rs.getInt(index++));
		customer.setReturnGarments(rs.getInt(index++));
		customer.setReturnLinen(rs.getInt(index++));
		customer.setBonusInterval(rs.getInt(index++));
		// Read as a single byte to match setByte in createOrStore.
		customer.setPrintLoadOptimizerDocument(rs.getByte(index++));
		customer.setBonus(rs.getDouble(index++));
		customer.setContractCoefficient(rs.getDouble(index++));
		customer.setSalesOrderDisc(rs.getDouble(index++));
		customer.setAllowAutomaticSales("Y".equals(rs.getString(index++)));
		customer.setAllowPartialInvoicing("Y".equals(rs.getString(index++)));
		customer.setAutoLoadPacking("Y".equals(rs.getString(index++)));
		customer.setBonusPayable("Y".equals(rs.getString(index++)));
		customer.setBulkDelivery("Y".equals(rs.getString(index++)));
		customer.setChargeLossCharge("Y".equals(rs.getString(index++)));
		customer.setChargeResidualValue("Y".equals(rs.getString(index++)));
		customer.setCodeGarmentsUniquely("Y".equals(rs.getString(index++)));
		customer.setCorrectOverDeliveries("Y".equals(rs.getString(index++)));
		customer.setCorrectShortages("Y".equals(rs.getString(index++)));
		customer.setDepreciationLossCharge("Y".equals(rs.getString(index++)));
		customer.setDepositStockAllowed("Y".equals(rs.getString(index++)));
		customer.setDirectInvAllServices("Y".equals(rs.getString(index++)));
		customer.setExportDelNoteInfo("Y".equals(rs.getString(index++)));
		customer.setInformPriceUpdate("Y".equals(rs.getString(index++)));
		customer.setLockerManagement("Y".equals(rs.getString(index++)));
		customer.setRestrictOnMAProducts("Y".equals(rs.getString(index++)));
		customer.setSignatureRequired("Y".equals(rs.getString(index++)));
		customer.setSoilCount("Y".equals(rs.getString(index++)));
		customer.setSplitInvoicesPerActivity("Y".equals(rs.getString(index++)));
		customer.setSuppressPrintDelNote("Y".equals(rs.getString(index++)));
		customer.setSuppressPrintDelNoteBatch("Y".equals(rs.getString(index++)));
		customer.setUsesBundles("Y".equals(rs.getString(index++)));
		customer.setWearerGarmentsBudget("Y".equals(rs.getString(index++)));
		// SYSTEMUSER_ID and TIMESTAMP are the last two columns and are also what the lock
		// statement selects.
		customer.setSystemUserID(rs.getLong(index++));
		customer.setTimestamp(rs.getTimestamp(index++));
		// The returned index is one past TIMESTAMP; the callers shown here ignore it.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, Customer customer, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 for an update, so store callers always get 0 back.
		long id = 0;
		int index = 1;
		// On insert, parameter 1 is CUSTOMER_ID, because the insert lists CUSTOMER_ID first. On
		// update, the ID is bound last for the where clause instead. That shifts every other field
		// by one position between the two statements while keeping their relative order.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CUSTOMER");
			} catch (Exception ex) {
				// Any failure to get the next ID from the table sequence is rethrown as an
				// SQLException carrying the localized message, with the original as cause, before
				// anything is bound.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The customer receives its new ID before the insert runs, so it keeps that ID even if
			// executeUpdate then fails.
			customer.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, customer.getCustomerNumber());
		stmt.setString(index++, customer.getName());
		stmt.setString(index++, customer.getSearchName());
		stmt.setString(index++, customer.getLegalName());
		stmt.setString(index++, customer.getExtraname1());
		stmt.setString(index++, customer.getExtraname2());
		stmt.setString(index++, customer.getPhoneNo());
		stmt.setString(index++, customer.getCocNumber());
		stmt.setString(index++, customer.getSicCode());
		stmt.setString(index++, customer.getLegacyCustomerNumber());
		// Booleans are written as 'Y'/'N' to match how readRow reads them.
		stmt.setString(index++, customer.isActive() ? "Y" : "N");
		// These two dates are passed to setDate directly. The optional dates and every object
		// reference below are bound with setNull and an explicit SQL type when absent.
		stmt.setDate(index++, customer.getDateActive());
		stmt.setDate(index++, customer.getDateInactive());
		if (customer.getInsuranceStartDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, customer.getInsuranceStartDate());
		if (customer.getLostDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, customer.getLostDate());
		// A missing reference is written as NUMERIC NULL; otherwise only the referenced object's
		// ID is stored.
		if (customer.getVisitAddress() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getVisitAddress().getID());
		if (customer.getInvoiceAddress() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getInvoiceAddress().getID());
		if (customer.getCountry() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getCountry().getID());
		if (customer.getLanguage() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getLanguage().getID());
		if (customer.getSecondLanguage() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getSecondLanguage().getID());
		if (customer.getCurrency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getCurrency().getID());
		if (customer.getChain() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getChain().getID());
		if (customer.getDebtor() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getDebtor().getID());
		if (customer.getMasterAccount() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getMasterAccount().getID());
		if (customer.getNationalAccount() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getNationalAccount().getID());
		if (customer.getCommonCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getCommonCustomer().getID());
		if (customer.getSortCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getSortCustomer().getID());
		if (customer.getCustomerRanking() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getCustomerRanking().getID());
		if (customer.getDefaultBU() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getDefaultBU().getID());
		if (customer.getDefaultInvoiceBU() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getDefaultInvoiceBU().getID());
		if (customer.getPlantDepartment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getPlantDepartment().getID());
		if (customer.getDeliveryTerm() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getDeliveryTerm().getID());
		if (customer.getInvoiceFrequency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getInvoiceFrequency().getID());
		if (customer.getMarketSegment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getMarketSegment().getID());
		if (customer.getQualityGrade() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getQualityGrade().getID());
		if (customer.getCodeLabelLayout() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getCodeLabelLayout().getID());
		if (customer.getNameLabelLayout() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getNameLabelLayout().getID());
		if (customer.getOrderingStockRoom() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customer.getOrderingStockRoom().getID());
		// Integer and numeric settings are written as they are, in the same order readRow reads
		// them.
		stmt.setInt(index++, customer.getAllocationMethod());
		stmt.setInt(index++, customer.getConsignmentNoteLevel());
		stmt.setInt(index++, customer.getContractUsage());
		stmt.setInt(index++, customer.getCustomerRelated());
		stmt.setInt(index++, customer.getCustomerType());
		stmt.setInt(index++, customer.getMainCustomerType());
		stmt.setInt(index++, customer.getDaysNoPrepCharge());
		stmt.setInt(index++, customer.getEdiMethod());
		stmt.setInt(index++, customer.getEmblemSpecification());
		stmt.setInt(index++, customer.getGarmentInsurance());
		stmt.setInt(index++, customer.getOwnedContainer());
		stmt.setInt(index++, customer.getPaymentType());
		stmt.setInt(index++, customer.getPaymentMethod());
		stmt.setInt(index++, customer.getPhasedDeliverySalesNotes());
		stmt.setInt(index++, customer.getPhasedDeliveryWO());
		stmt.setInt(index++, customer.getSplitInvoices());
		stmt.setInt(index++, customer.getUseMasterAccount());
		stmt.setInt(index++, customer.getMasterAccountRelation());
		stmt.setInt(index++, customer.getAllowRecalcPlannedData());
		stmt.setInt(index++, customer.getReturnGarments());
		stmt.setInt(index++, customer.getReturnLinen());
		stmt.setInt(index++, customer.getBonusInterval());
		stmt.setByte(index++, customer.getPrintLoadOptimizerDocument());
		stmt.setDouble(index++, customer.getBonus());
		stmt.setDouble(index++, customer.getContractCoefficient());
		stmt.setDouble(index++, customer.getSalesOrderDisc());
		stmt.setString(index++, customer.isAllowAutomaticSales() ? "Y" : "N");
		stmt.setString(index++, customer.isAllowPartialInvoicing() ? "Y" : "N");
		stmt.setString(index++, customer.isAutoLoadPacking() ? "Y" : "N");
		stmt.setString(index++, customer.isBonusPayable() ? "Y" : "N");
		stmt.setString(index++, customer.isBulkDelivery() ? "Y" : "N");
		stmt.setString(index++, customer.isChargeLossCharge() ? "Y" : "N");
		stmt.setString(index++, customer.isChargeResidualValue() ? "Y" : "N");
		stmt.setString(index++, customer.isCodeGarmentsUniquely() ? "Y" : "N");
		stmt.setString(index++, customer.isCorrectOverDeliveries() ? "Y" : "N");
		stmt.setString(index++, customer.isCorrectShortages() ? "Y" : "N");
		stmt.setString(index++, customer.isDepreciationLossCharge() ? "Y" : "N");
		stmt.setString(index++, customer.isDepositStockAllowed() ? "Y" : "N");
		stmt.setString(index++, customer.isDirectInvAllServices() ? "Y" : "N");
		stmt.setString(index++, customer.isExportDelNoteInfo() ? "Y" : "N");
		stmt.setString(index++, customer.isInformPriceUpdate() ? "Y" : "N");
		stmt.setString(index++, customer.isLockerManagement() ? "Y" : "N");
		stmt.setString(index++, customer.isRestrictOnMAProducts() ? "Y" : "N");
		stmt.setString(index++, customer.isSignatureRequired() ? "Y" : "N");
		stmt.setString(index++, customer.isSoilCount() ? "Y" : "N");
		stmt.setString(index++, customer.isSplitInvoicesPerActivity() ? "Y" : "N");
		stmt.setString(index++, customer.isSuppressPrintDelNote() ? "Y" : "N");
		stmt.setString(index++, customer.isSuppressPrintDelNoteBatch() ? "Y" : "N");
		stmt.setString(index++, customer.isUsesBundles() ? "Y" : "N");
		stmt.setString(index++, customer.isWearerGarmentsBudget() ? "Y" : "N");
		// The writer and write time are taken from the arguments and the clock, not from the
		// customer object, so values loaded into it are overwritten in the row.
		stmt.setLong(index++, sysUserID);
		// The local server clock, converted without a zone, becomes the row's TIMESTAMP.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// For an update, the last placeholder is the where clause's CUSTOMER_ID; index already
		// points past TIMESTAMP here.
		if (!createOperation)
			stmt.setLong(index, customer.getID());
		int rows = stmt.executeUpdate();
		// An update that matched no row raises the 1403 SQLException; an insert's row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * Both create and store share one binding routine, so the insert and update statements can
	 * never bind fields in different orders.
	 */
	@Override
	public long create(PreparedStatement stmt, Customer po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Customer po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Column order here defines readRow's order: CUSTOMER_ID first, then the fields readRow reads
	 * from index 2, ending with SYSTEMUSER_ID and TIMESTAMP.
	 */
	private static String getSQLSelectAll() {
		return "select CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, LEGALNAME, EXTRANAME1, EXTRANAME2, PHONENO, COCNUMBER, SICCODE, LEGACYCUSTOMERNUMBER, ACTIVE, DATEACTIVE, DATEINACTIVE, INSURANCESTARTDATE, LOSTDATE, VISITADDRESS_ID, INVOICEADDRESS_ID, COUNTRY_ID, LANGUAGE_ID, SECONDLANGUAGE_ID, CURRENCY_ID, CHAIN_ID, DEBTOR_ID, MASTERACCOUNT_ID, NATIONALACCOUNT_ID, COMMONCUSTOMER_ID, SORTCUSTOMER_ID, CUSTOMERRANKING_ID, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, PLANTDEPARTMENT_ID, DELIVERYTERM_ID, INVOICEFREQUENCY_ID, MARKETSEGMENT_ID, QUALITYGRADE_ID, CODELABELLAYOUT_ID, NAMELABELLAYOUT_ID, ORDERINGSTOCKROOM_ID, ALLOCATIONMETHOD, CONSIGNMENTNOTELEVEL, CONTRACTUSAGE, CUSTOMERRELATED, CUSTOMERTYPE, MAINCUSTOMERTYPE, DAYSNOPREPCHARGE, EDIMETHOD, EMBLEMSPECIFICATION, GARMENTINSURANCE, OWNEDCONTAINER, PAYMENTTYPE, PAYMENTMETHOD, PHASEDDELIVERYSALESNOTE, PHASEDDELIVERYWO, SPLITINVOICES, MASTERACCOUNT, MASTERACCOUNTRELATION, ALLOWRECALCPLANNEDDATA, RETURNGARMENTS, RETURNLINEN, BONUSINTERVAL, PRINTLOADOPTIMIZERDOCUMENT, BONUS, CONTRACTCOEFFICIENT, SALESORDERDISCOUNT, ALLOWAUTOMATICSALES, ALLOWPARTIALINVOICING, AUTOLOADPACKING, BONUSPAYABLE, BULKDELIVERY, CHARGELOSSCHARGE, CHARGERESIDUALVALUE, CODEGARMENTSUNIQUELY, CORRECTOVERDELIVERIES, CORRECTSHORTAGES, DEPRECIATIONLOSSCHARGE, DEPOSITSTOCKALLOWED, DIRECTINVALLSERVICES, EXPORTDELNOTEINFO, INFORMPRICEUPDATE, LOCKERMANAGEMENT, RESTRICTONMAPRODUCTS, SIGNATUREREQUIRED, SOILCOUNT, SPLITINVOICESPERACTIVITY, SUPPRESSPRINTDELNOTE, SUPPRESSPRINTDELNOTEBATCH, USESBUNDLES, WEARERGARMENTSBUDGET, SYSTEMUSER_ID, TIMESTAMP from CUSTOMER";
	}

	/**
	 * Reuses the full select list so single loads and collection loads share readRow.
	 */
	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CUSTOMER_ID = ?";
	}

	/**
	 * Placeholders come from getParams for the listed columns, with CUSTOMER_ID first as
	 * createOrStore binds on create.
	 */
	private static String getSQLInsert() {
		return "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, LEGALNAME, EXTRANAME1, EXTRANAME2, PHONENO, COCNUMBER, SICCODE, LEGACYCUSTOMERNUMBER, ACTIVE, DATEACTIVE, DATEINACTIVE, INSURANCESTARTDATE, LOSTDATE, VISITADDRESS_ID, INVOICEADDRESS_ID, COUNTRY_ID, LANGUAGE_ID, SECONDLANGUAGE_ID, CURRENCY_ID, CHAIN_ID, DEBTOR_ID, MASTERACCOUNT_ID, NATIONALACCOUNT_ID, COMMONCUSTOMER_ID, SORTCUSTOMER_ID, CUSTOMERRANKING_ID, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, PLANTDEPARTMENT_ID, DELIVERYTERM_ID, INVOICEFREQUENCY_ID, MARKETSEGMENT_ID, QUALITYGRADE_ID, CODELABELLAYOUT_ID, NAMELABELLAYOUT_ID, ORDERINGSTOCKROOM_ID, ALLOCATIONMETHOD, CONSIGNMENTNOTELEVEL, CONTRACTUSAGE, CUSTOMERRELATED, CUSTOMERTYPE, MAINCUSTOMERTYPE, DAYSNOPREPCHARGE, EDIMETHOD, EMBLEMSPECIFICATION, GARMENTINSURANCE, OWNEDCONTAINER, PAYMENTTYPE, PAYMENTMETHOD, PHASEDDELIVERYSALESNOTE, PHASEDDELIVERYWO, SPLITINVOICES, MASTERACCOUNT, MASTERACCOUNTRELATION, ALLOWRECALCPLANNEDDATA, RETURNGARMENTS, RETURNLINEN, BONUSINTERVAL, PRINTLOADOPTIMIZERDOCUMENT, BONUS, CONTRACTCOEFFICIENT, SALESORDERDISCOUNT, ALLOWAUTOMATICSALES, ALLOWPARTIALINVOICING, AUTOLOADPACKING, BONUSPAYABLE, BULKDELIVERY, CHARGELOSSCHARGE, CHARGERESIDUALVALUE, CODEGARMENTSUNIQUELY, CORRECTOVERDELIVERIES, CORRECTSHORTAGES, DEPRECIATIONLOSSCHARGE, DEPOSITSTOCKALLOWED, DIRECTINVALLSERVICES, EXPORTDELNOTEINFO, INFORMPRICEUPDATE, LOCKERMANAGEMENT, RESTRICTONMAPRODUCTS, SIGNATUREREQUIRED, SOILCOUNT, SPLITINVOICESPERACTIVITY, SUPPRESSPRINTDELNOTE, SUPPRESSPRINTDELNOTEBATCH, USESBUNDLES, WEARERGARMENTSBUDGET, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(91) + ")";
	}

	/**
	 * The set list repeats the insert columns without CUSTOMER_ID, which moves to the final where
	 * placeholder bound last by createOrStore.
	 */
	private static String getSQLUpdate() {
		return "update CUSTOMER set CUSTOMERNUMBER = ?, NAME = ?, SEARCHNAME = ?, LEGALNAME = ?, EXTRANAME1 = ?, EXTRANAME2 = ?, PHONENO = ?, COCNUMBER = ?, SICCODE = ?, LEGACYCUSTOMERNUMBER = ?, ACTIVE = ?, DATEACTIVE = ?, DATEINACTIVE = ?, INSURANCESTARTDATE = ?, LOSTDATE = ?, VISITADDRESS_ID = ?, INVOICEADDRESS_ID = ?, COUNTRY_ID = ?, LANGUAGE_ID = ?, SECONDLANGUAGE_ID = ?, CURRENCY_ID = ?, CHAIN_ID = ?, DEBTOR_ID = ?, MASTERACCOUNT_ID = ?, NATIONALACCOUNT_ID = ?, COMMONCUSTOMER_ID = ?, SORTCUSTOMER_ID = ?, CUSTOMERRANKING_ID = ?, DEFAULTBUSINESSUNIT_ID = ?, DEFAULTINVOICEBUSINESSUNIT_ID = ?, PLANTDEPARTMENT_ID = ?, DELIVERYTERM_ID = ?, INVOICEFREQUENCY_ID = ?, MARKETSEGMENT_ID = ?, QUALITYGRADE_ID = ?, CODELABELLAYOUT_ID = ?, NAMELABELLAYOUT_ID = ?, ORDERINGSTOCKROOM_ID = ?, ALLOCATIONMETHOD = ?, CONSIGNMENTNOTELEVEL = ?, CONTRACTUSAGE = ?, CUSTOMERRELATED = ?, CUSTOMERTYPE = ?, MAINCUSTOMERTYPE = ?, DAYSNOPREPCHARGE = ?, EDIMETHOD = ?, EMBLEMSPECIFICATION = ?, GARMENTINSURANCE = ?, OWNEDCONTAINER = ?, PAYMENTTYPE = ?, PAYMENTMETHOD = ?, PHASEDDELIVERYSALESNOTE = ?, PHASEDDELIVERYWO = ?, SPLITINVOICES = ?, MASTERACCOUNT = ?, MASTERACCOUNTRELATION = ?, ALLOWRECALCPLANNEDDATA = ?, RETURNGARMENTS = ?, RETURNLINEN = ?, BONUSINTERVAL = ?, PRINTLOADOPTIMIZERDOCUMENT = ?, BONUS = ?, CONTRACTCOEFFICIENT = ?, SALESORDERDISCOUNT = ?, ALLOWAUTOMATICSALES = ?, ALLOWPARTIALINVOICING = ?, AUTOLOADPACKING = ?, BONUSPAYABLE = ?, BULKDELIVERY = ?, CHARGELOSSCHARGE = ?, CHARGERESIDUALVALUE = ?, CODEGARMENTSUNIQUELY = ?, CORRECTOVERDELIVERIES = ?, CORRECTSHORTAGES = ?, DEPRECIATIONLOSSCHARGE = ?, DEPOSITSTOCKALLOWED = ?, DIRECTINVALLSERVICES = ?, EXPORTDELNOTEINFO = ?, INFORMPRICEUPDATE = ?, LOCKERMANAGEMENT = ?, RESTRICTONMAPRODUCTS = ?, SIGNATUREREQUIRED = ?, SOILCOUNT = ?, SPLITINVOICESPERACTIVITY = ?, SUPPRESSPRINTDELNOTE = ?, SUPPRESSPRINTDELNOTEBATCH = ?, USESBUNDLES = ?, WEARERGARMENTSBUDGET = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CUSTOMER where CUSTOMER_ID = ?";
	}

	/**
	 * Selects the writer and timestamp of one customer with a row lock held until the transaction
	 * ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMER where CUSTOMER_ID = ? for update";
	}

	/**
	 * Translates a property name from selection criteria into a CUSTOMER column, ignoring case.
	 * Both property names and raw column names are accepted, and "number" also yields
	 * CUSTOMERNUMBER. Unknown names throw IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Branch order matters because matching ignores case. For example, the string
		// MASTERACCOUNT matches the masterAccount branch and yields MASTERACCOUNT_ID, so the
		// MASTERACCOUNT flag column is reached only through useMasterAccount.
		if (property.equalsIgnoreCase("ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("customerNumber"))
			return "CUSTOMERNUMBER";
		else if (property.equalsIgnoreCase("name"))
			return "NAME";
		else if (property.equalsIgnoreCase("searchName"))
			return "SEARCHNAME";
		else if (property.equalsIgnoreCase("legalName"))
			return "LEGALNAME";
		else if (property.equalsIgnoreCase("extraname1"))
			return "EXTRANAME1";
		else if (property.equalsIgnoreCase("extraname2"))
			return "EXTRANAME2";
		else if (property.equalsIgnoreCase("phoneNo"))
			return "PHONENO";
		else if (property.equalsIgnoreCase("cocNumber"))
			return "COCNUMBER";
		else if (property.equalsIgnoreCase("sicCode"))
			return "SICCODE";
		else if (property.equalsIgnoreCase("legacyCustomerNumber"))
			return "LEGACYCUSTOMERNUMBER";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("dateActive"))
			return "DATEACTIVE";
		else if (property.equalsIgnoreCase("dateInactive"))
			return "DATEINACTIVE";
		else if (property.equalsIgnoreCase("insuranceStartDate"))
			return "INSURANCESTARTDATE";
		else if (property.equalsIgnoreCase("lostDate"))
			return "LOSTDATE";
		else if (property.equalsIgnoreCase("visitAddress"))
			return "VISITADDRESS_ID";
		else if (property.equalsIgnoreCase("invoiceAddress"))
			return "INVOICEADDRESS_ID";
		else if (property.equalsIgnoreCase("country"))
			return "COUNTRY_ID";
		else if (property.equalsIgnoreCase("language"))
			return "LANGUAGE_ID";
		else if (property.equalsIgnoreCase("secondLanguage"))
			return "SECONDLANGUAGE_ID";
		else if (property.equalsIgnoreCase("currency"))
			return "CURRENCY_ID";
		else if (property.equalsIgnoreCase("chain"))
			return "CHAIN_ID";
		else if (property.equalsIgnoreCase("debtor"))
			return "DEBTOR_ID";
		else if (property.equalsIgnoreCase("masterAccount"))
			return "MASTERACCOUNT_ID";
		else if (property.equalsIgnoreCase("nationalAccount"))
			return "NATIONALACCOUNT_ID";
		else if (property.equalsIgnoreCase("commonCustomer"))
			return "COMMONCUSTOMER_ID";
		else if (property.equalsIgnoreCase("sortCustomer"))
			return "SORTCUSTOMER_ID";
		else if (property.equalsIgnoreCase("customerRanking"))
			return "CUSTOMERRANKING_ID";
		else if (property.equalsIgnoreCase("defaultBU"))
			return "DEFAULTBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("defaultInvoiceBU"))
			return "DEFAULTINVOICEBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("plantDepartment"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("deliveryTerm"))
			return "DELIVERYTERM_ID";
		else if (property.equalsIgnoreCase("invoiceFrequency"))
			return "INVOICEFREQUENCY_ID";
		else if (property.equalsIgnoreCase("marketSegment"))
			return "MARKETSEGMENT_ID";
		else if (property.equalsIgnoreCase("qualityGrade"))
			return "QUALITYGRADE_ID";
		else if (property.equalsIgnoreCase("codeLabelLayout"))
			return "CODELABELLAYOUT_ID";
		else if (property.equalsIgnoreCase("nameLabelLayout"))
			return "NAMELABELLAYOUT_ID";
		else if (property.equalsIgnoreCase("orderingStockRoom"))
			return "ORDERINGSTOCKROOM_ID";
		else if (property.equalsIgnoreCase("transferId"))
			return "TRANSFER_ID";
		else if (property.equalsIgnoreCase("loadingProgram"))
			return "LOADINGPROGRAM";
		else if (property.equalsIgnoreCase("associationType"))
			return "ASSOCIATIONTYPE";
		else if (property.equalsIgnoreCase("sicCodeId"))
			return "SICCODE_ID";
		else if (property.equalsIgnoreCase("allocationMethod"))
			return "ALLOCATIONMETHOD";
		else if (property.equalsIgnoreCase("consignmentNoteLevel"))
			return "CONSIGNMENTNOTELEVEL";
		else if (property.equalsIgnoreCase("contractUsage"))
			return "CONTRACTUSAGE";
		else if (property.equalsIgnoreCase("customerRelated"))
			return "CUSTOMERRELATED";
		else if (property.equalsIgnoreCase("customerType"))
			return "CUSTOMERTYPE";
		else if (property.equalsIgnoreCase("mainCustomerType"))
			return "MAINCUSTOMERTYPE";
		else if (property.equalsIgnoreCase("daysNoPrepCharge"))
			return "DAYSNOPREPCHARGE";
		else if (property.equalsIgnoreCase("ediMethod"))
			return "EDIMETHOD";
		else if (property.equalsIgnoreCase("emblemSpecification"))
			return "EMBLEMSPECIFICATION";
		else if (property.equalsIgnoreCase("garmentInsurance"))
			return "GARMENTINSURANCE";
		else if (property.equalsIgnoreCase("ownedContainer"))
			return "OWNEDCONTAINER";
		else if (property.equalsIgnoreCase("paymentType"))
			return "PAYMENTTYPE";
		else if (property.equalsIgnoreCase("paymentMethod"))
			return "PAYMENTMETHOD";
		else if (property.equalsIgnoreCase("phasedDeliverySalesNotes"))
			return "PHASEDDELIVERYSALESNOTE";
		else if (property.equalsIgnoreCase("phasedDeliveryWO"))
			return "PHASEDDELIVERYWO";
		else if (property.equalsIgnoreCase("splitInvoices"))
			return "SPLITINVOICES";
		else if (property.equalsIgnoreCase("useMasterAccount"))
			return "MASTERACCOUNT";
		else if (property.equalsIgnoreCase("masterAccountRelation"))
			return "MASTERACCOUNTRELATION";
		else if (property.equalsIgnoreCase("allowRecalcPlannedData"))
			return "ALLOWRECALCPLANNEDDATA";
		else if (property.equalsIgnoreCase("returnGarments"))
			return "RETURNGARMENTS";
		else if (property.equalsIgnoreCase("returnLinen"))
			return "RETURNLINEN";
		else if (property.equalsIgnoreCase("bonusInterval"))
			return "BONUSINTERVAL";
		else if (property.equalsIgnoreCase("printLoadOptimizerDocument"))
			return "PRINTLOADOPTIMIZERDOCUMENT";
		else if (property.equalsIgnoreCase("bonus"))
			return "BONUS";
		else if (property.equalsIgnoreCase("contractCoefficient"))
			return "CONTRACTCOEFFICIENT";
		else if (property.equalsIgnoreCase("salesOrderDisc"))
			return "SALESORDERDISCOUNT";
		else if (property.equalsIgnoreCase("allowAutomaticSales"))
			return "ALLOWAUTOMATICSALES";
		else if (property.equalsIgnoreCase("allowPartialInvoicing"))
			return "ALLOWPARTIALINVOICING";
		else if (property.equalsIgnoreCase("autoLoadPacking"))
			return "AUTOLOADPACKING";
		else if (property.equalsIgnoreCase("bonusPayable"))
			return "BONUSPAYABLE";
		else if (property.equalsIgnoreCase("bulkDelivery"))
			return "BULKDELIVERY";
		else if (property.equalsIgnoreCase("chargeLossCharge"))
			return "CHARGELOSSCHARGE";
		else if (property.equalsIgnoreCase("chargeResidualValue"))
			return "CHARGERESIDUALVALUE";
		else if (property.equalsIgnoreCase("codeGarmentsUniquely"))
			return "CODEGARMENTSUNIQUELY";
		else if (property.equalsIgnoreCase("correctOverDeliveries"))
			return "CORRECTOVERDELIVERIES";
		else if (property.equalsIgnoreCase("correctShortages"))
			return "CORRECTSHORTAGES";
		else if (property.equalsIgnoreCase("depreciationLossCharge"))
			return "DEPRECIATIONLOSSCHARGE";
		else if (property.equalsIgnoreCase("depositStockAllowed"))
			return "DEPOSITSTOCKALLOWED";
		else if (property.equalsIgnoreCase("directInvAllServices"))
			return "DIRECTINVALLSERVICES";
		else if (property.equalsIgnoreCase("exportDelNoteInfo"))
			return "EXPORTDELNOTEINFO";
		else if (property.equalsIgnoreCase("informPriceUpdate"))
			return "INFORMPRICEUPDATE";
		else if (property.equalsIgnoreCase("lockerManagement"))
			return "LOCKERMANAGEMENT";
		else if (property.equalsIgnoreCase("restrictOnMAProducts"))
			return "RESTRICTONMAPRODUCTS";
		else if (property.equalsIgnoreCase("signatureRequired"))
			return "SIGNATUREREQUIRED";
		else if (property.equalsIgnoreCase("soilCount"))
			return "SOILCOUNT";
		else if (property.equalsIgnoreCase("splitInvoicesPerActivity"))
			return "SPLITINVOICESPERACTIVITY";
		else if (property.equalsIgnoreCase("suppressPrintDelNote"))
			return "SUPPRESSPRINTDELNOTE";
		else if (property.equalsIgnoreCase("suppressPrintDelNoteBatch"))
			return "SUPPRESSPRINTDELNOTEBATCH";
		else if (property.equalsIgnoreCase("usesBundles"))
			return "USESBUNDLES";
		else if (property.equalsIgnoreCase("wearerGarmentsBudget"))
			return "WEARERGARMENTSBUDGET";
		else if (property.equalsIgnoreCase("VISITADDRESS_ID"))
			return "VISITADDRESS_ID";
		else if (property.equalsIgnoreCase("INVOICEADDRESS_ID"))
			return "INVOICEADDRESS_ID";
		else if (property.equalsIgnoreCase("COUNTRY_ID"))
			return "COUNTRY_ID";
		else if (property.equalsIgnoreCase("LANGUAGE_ID"))
			return "LANGUAGE_ID";
		else if (property.equalsIgnoreCase("SECONDLANGUAGE_ID"))
			return "SECONDLANGUAGE_ID";
		else if (property.equalsIgnoreCase("CURRENCY_ID"))
			return "CURRENCY_ID";
		else if (property.equalsIgnoreCase("CHAIN_ID"))
			return "CHAIN_ID";
		else if (property.equalsIgnoreCase("DEBTOR_ID"))
			return "DEBTOR_ID";
		else if (property.equalsIgnoreCase("MASTERACCOUNT_ID"))
			return "MASTERACCOUNT_ID";
		else if (property.equalsIgnoreCase("NATIONALACCOUNT_ID"))
			return "NATIONALACCOUNT_ID";
		else if (property.equalsIgnoreCase("COMMONCUSTOMER_ID"))
			return "COMMONCUSTOMER_ID";
		else if (property.equalsIgnoreCase("SORTCUSTOMER_ID"))
			return "SORTCUSTOMER_ID";
		else if (property.equalsIgnoreCase("CUSTOMERRANKING_ID"))
			return "CUSTOMERRANKING_ID";
		else if (property.equalsIgnoreCase("DEFAULTBUSINESSUNIT_ID"))
			return "DEFAULTBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("DEFAULTINVOICEBUSINESSUNIT_ID"))
			return "DEFAULTINVOICEBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("PLANTDEPARTMENT_ID"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("DELIVERYTERM_ID"))
			return "DELIVERYTERM_ID";
		else if (property.equalsIgnoreCase("INVOICEFREQUENCY_ID"))
			return "INVOICEFREQUENCY_ID";
		else if (property.equalsIgnoreCase("MARKETSEGMENT_ID"))
			return "MARKETSEGMENT_ID";
		else if (property.equalsIgnoreCase("QUALITYGRADE_ID"))
			return "QUALITYGRADE_ID";
		else if (property.equalsIgnoreCase("CODELABELLAYOUT_ID"))
			return "CODELABELLAYOUT_ID";
		else if (property.equalsIgnoreCase("NAMELABELLAYOUT_ID"))
			return "NAMELABELLAYOUT_ID";
		else if (property.equalsIgnoreCase("ORDERINGSTOCKROOM_ID"))
			return "ORDERINGSTOCKROOM_ID";
		else if (property.equalsIgnoreCase("TRANSFER_ID"))
			return "TRANSFER_ID";
		else if (property.equalsIgnoreCase("SICCODE_ID"))
			return "SICCODE_ID";
		else if (property.equalsIgnoreCase("PHASEDDELIVERYSALESNOTE"))
			return "PHASEDDELIVERYSALESNOTE";
		else if (property.equalsIgnoreCase("SALESORDERDISCOUNT"))
			return "SALESORDERDISCOUNT";
		else if (property.equalsIgnoreCase("number"))
			return "CUSTOMERNUMBER";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Loads the customer's row with its visit and invoice address.
	 */
	@Override
	public void loadInfo(Customer customer) throws ServerArchipelException {
		// The addresses are read only after super.loadInfo, because the customer's address
		// references are taken from the customer at that point. loadAddress skips a null one.
		super.loadInfo(customer);
		loadAddress(customer.getVisitAddress());
		loadAddress(customer.getInvoiceAddress());
	}

	/**
	 * The customer's linen and garment delivery days.
	 */
	@Override
	public void loadDetails(Customer customer) throws ServerArchipelException {
		// Each type of merchandise is a separate query against the customer's ID, so the ID must
		// already be set.
		customer.setLinenDeliveryDays(loadDeliveryDays(customer.getID(), 1));
		customer.setGarmentDeliveryDays(loadDeliveryDays(customer.getID(), 2));
	}

	/**
	 * Loads the customer and, with details, its delivery days.
	 */
	public void loadCustomerDetails(Customer customer, boolean loadDetails) throws ServerArchipelException {
		// The full row and addresses are loaded first; the delivery-day queries run only when
		// asked for.
		loadInfo(customer);
		if (loadDetails)
			loadDetails(customer);
	}

	/**
	 * Every customer is also a customer link (number and name, its link ID the customer's ID), which other rows refer to.
	 */
	@Override
	protected void actionsAfterCreatePO(Customer customer) throws ServerArchipelException {
		// executeUpdate binds six values by position: ID, number, name, system user, time, then
		// the ID again. Here the second ID fills CUSTOMER_LINK_ID, so the link row shares the
		// customer's ID.
		executeUpdate("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SYSTEMUSER_ID, TIMESTAMP, CUSTOMER_LINK_ID) values (?, ?, ?, ?, ?, ?)", customer);
	}

	@Override
	protected void actionsAfterStorePO(Customer customer) throws ServerArchipelException {
		// With the same six bindings, the first ID rewrites CUSTOMER_ID to itself and the sixth
		// selects the link row by CUSTOMER_ID. Both link statements must keep this placeholder
		// order.
		executeUpdate("update CUSTOMER_LINK set CUSTOMER_ID = ?, CUSTOMERNUMBER = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?", customer);
	}

	/**
	 * Runs a CUSTOMER_LINK statement with the fixed six-value binding, using the current system
	 * user and the server's local time.
	 */
	private void executeUpdate(String sqlStatement, Customer customer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, customer.getID());
			// The link row stores the value from getNumber, while the CUSTOMER row stores
			// getCustomerNumber.
			stmt.setLong(2, customer.getNumber());
			stmt.setString(3, customer.getName());
			stmt.setLong(4, getSysUserID());
			stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(6, customer.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Fills the street, zip code, city and state of an address stub that holds only its ID. A null
	 * address is ignored, and an ID with no ADDRESS row leaves the object as it was.
	 */
	private void loadAddress(Address address) throws ServerArchipelException {
		if (address == null)
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select STREET, STREET2, ZIPCODE, CITY, STATE from ADDRESS where ADDRESS_ID = ?");
			stmt.setLong(1, address.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				address.setStreet(rs.getString(1));
				address.setStreet2(rs.getString(2));
				// The zip code goes through setZipCodeNotNull, unlike the other columns, which use
				// plain setters.
				address.setZipCodeNotNull(rs.getString(3));
				address.setCity(rs.getString(4));
				address.setState(rs.getString(5));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Number, name, active flag and dates of the customer.
	 */
	public void loadCustomerShortInfo(Customer customer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Reads a few columns by index in this select's own order, not readRow's.
			stmt = con.prepareStatement("select CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DATEINACTIVE, DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?");
			stmt.setLong(1, customer.getID());
			rs = stmt.executeQuery();
			// A missing customer raises the 1403 SQLException, which is passed to the handler like
			// any other failure.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			customer.setNumber(rs.getLong(1));
			customer.setName(rs.getString(2));
			customer.setActive("Y".equals(rs.getString(3)));
			customer.setDateActive(rs.getDate(4));
			customer.setDateInactive(rs.getDate(5));
			// There is no wasNull check here, so a NULL DEFAULTBUSINESSUNIT_ID gives a
			// BusinessUnit with ID 0 rather than a null reference.
			customer.setDefaultBU(new BusinessUnit(rs.getLong(6)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The customer with only its number and name; null when it does not exist.
	 */
	public Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Besides number and name, CUSTOMERRELATED and SPLITINVOICES are read;
			// getCustomerRelatedInfo and getCustomerSplitInvoices depend on them.
			stmt = con.prepareStatement("select CUSTOMERNUMBER, NAME, CUSTOMERRELATED, SPLITINVOICES from CUSTOMER where CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The two-argument constructor receives the ID and the CUSTOMERNUMBER column.
				Customer customer = new Customer(customerID, rs.getLong(1));
				customer.setName(rs.getString(2));
				customer.setCustomerRelated(rs.getInt(3));
				customer.setSplitInvoices(rs.getInt(4));
				return customer;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row matched, or when a failure was handled without throwing.
		return null;
	}

	/**
	 * The customer with its number, name and customer related setting; null when it does not exist.
	 */
	public Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException {
		return getCustomerMinimalInfo(customerID);
	}

	/**
	 * Returns 0 for a missing customer, the same value as a customer whose setting is 0.
	 */
	public int getCustomerSplitInvoices(long customerID) throws ServerArchipelException {
		Customer customer = getCustomerMinimalInfo(customerID);
		return customer == null ? 0 : customer.getSplitInvoices();
	}

	/**
	 * Writes the flag through the inherited updateColumn as 'Y'/'N' on the customer's row.
	 */
	public void updateUsesBundles(long customerID, boolean usesBundles) throws ServerArchipelException {
		updateColumn("CUSTOMER", "USESBUNDLES", customerID, usesBundles ? "Y" : "N");
	}

	/**
	 * Writes the sorting settings of the customer.
	 */
	public void updateCustomerSortingInfo(DTOCustomerSortingDefinitionInfo info) throws ServerArchipelException {
		// Two separate single-column updates. These sorting columns are not in the select list, so
		// readRow never loads them back into a Customer.
		updateColumn("CUSTOMER", "ALTSORTINGSTACKCHANGE", info.getCustomerID(), info.isAltSortingStackChange() ? "Y" : "N");
		updateColumn("CUSTOMER", "STACKCHANGEPERPIECE", info.getCustomerID(), info.isStackChangePerPiece() ? "Y" : "N");
	}

	/**
	 * The customer's delivery days for the type of merchandise (1 linen, 2 garments).
	 */
	public List<DeliveryDay> loadDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DeliveryDay> result = new ArrayList<>();
		try {
			// Joins DAY to get each day's number and sorts by it, so days come back in day-number
			// order.
			stmt = con.prepareStatement("select CDD.DAY_ID, D.DAYNUMBER, CDD.DELIVERYTYPE from CUSTOMERDELIVERYDAY CDD join DAY D on D.DAY_ID = CDD.DAY_ID"
					+ " where CDD.CUSTOMER_ID = ? and CDD.TYPEOFMERCHADISE = ? order by D.DAYNUMBER");
			stmt.setLong(1, customerID);
			stmt.setInt(2, typeOfMerchandise);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryDay deliveryDay = new DeliveryDay();
				// Only the day number and delivery type are copied into the DeliveryDay.
				deliveryDay.setDayNumber(rs.getByte(2));
				String deliveryType = rs.getString(3);
				// Only the first character of the delivery type is kept; a null or empty value
				// leaves the DeliveryDay's default type.
				if (deliveryType != null && !deliveryType.isEmpty())
					deliveryDay.setDeliveryType(deliveryType.charAt(0));
				result.add(deliveryDay);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The ID of the day with the number (1 Monday .. 7 Sunday) when it is one of the customer's
	 * delivery days, else -1.
	 */
	public long isDeliveryDay(long customerID, int dayNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// There is no type-of-merchandise filter, so a day counts if it is a delivery day for
			// any merchandise.
			stmt = con.prepareStatement("select CDD.DAY_ID from CUSTOMERDELIVERYDAY CDD join DAY D on D.DAY_ID = CDD.DAY_ID"
					+ " where CDD.CUSTOMER_ID = ? and D.DAYNUMBER = ?");
			stmt.setLong(1, customerID);
			stmt.setInt(2, dayNumber);
			rs = stmt.executeQuery();
			// Only the first matching row's DAY_ID is returned, even if the day appears for
			// several types.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// -1 means no matching delivery day, or that a handled failure occurred.
		return -1;
	}

	/**
	 * The IDs of the customer's delivery days, of one type of merchandise and delivery type unless
	 * they are -1.
	 */
	public List<Integer> getVisitDaysOfCustomer(long customerID, int typeOfMerchandise, int deliveryType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Integer> result = new ArrayList<>();
		try {
			// -1 drops a filter entirely, so placeholders are added only for the filters in use.
			// For example, typeOfMerchandise -1 with deliveryType 3 yields "CUSTOMER_ID = ? and
			// CDD.DELIVERYTYPE = ?". Distinct keeps each day once even when it occurs for several
			// types.
			stmt = con.prepareStatement("select distinct CDD.DAY_ID from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = ?"
					+ (typeOfMerchandise != -1 ? " and CDD.TYPEOFMERCHADISE = ?" : "")
					+ (deliveryType != -1 ? " and CDD.DELIVERYTYPE = ?" : "") + " order by CDD.DAY_ID");
			// index tracks the placeholder position, because the number of placeholders varies
			// with the filters.
			int index = 1;
			stmt.setLong(index++, customerID);
			if (typeOfMerchandise != -1)
				stmt.setInt(index++, typeOfMerchandise);
			if (deliveryType != -1)
				stmt.setString(index++, String.valueOf(deliveryType));
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getInt(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The number of route stops of the customer.
	 */
	public long countRouteStopCode(long customerID) throws ServerArchipelException {
		// The customer ID is a long concatenated into the SQL text, not a bound parameter.
		Object count = selectOneColumnGeneric("select count(*) from ROUTESTOP where CUSTOMER_ID = " + customerID);
		// The count is cast to Number so any numeric type the generic select returns works; a null
		// result gives 0.
		return count == null ? 0 : ((Number) count).longValue();
	}

	/**
	 * The hours between the time zone of the plant of the customer's default business unit and
	 * this server's time zone (0 when the plant has none).
	 */
	public long getTimeZoneHrsDiff(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Follows the customer's default business unit to its plant and reads that plant's
			// zone ID string.
			stmt = con.prepareStatement("select P.TIMEZONE from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
					+ " join PLANT P on P.PLANT_ID = BU.PLANT_ID where C.CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// A missing customer or business unit, or a null zone, leaves the method to return 0.
			if (rs.next() && rs.getString(1) != null) {
				LocalDateTime now = LocalDateTime.now();
				// Both offsets are taken at the current moment, so daylight saving time counts as
				// it is now. A zone ID that ZoneId.of cannot parse throws, and the error goes to
				// the handler.
				ZoneOffset plantOffset = ZoneId.of(rs.getString(1)).getRules().getOffset(now);
				ZoneOffset serverOffset = ZoneId.systemDefault().getRules().getOffset(now);
				// The result is plant minus server, in whole hours, and integer division truncates
				// toward zero. For example, plant +05:30 and server UTC give 19800 / 3600 = 5, and
				// -02:30 gives -9000 / 3600 = -2.
				return (plantOffset.getTotalSeconds() - serverOffset.getTotalSeconds()) / 3600;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Fills the garment assistant's customer with the customer's number and name.
	 */
	public void loadGACustomer(GACustomerDTO gaCustomer) throws ServerArchipelException {
		// Reuses the minimal lookup. For a missing customer, gaCustomer is left unchanged.
		Customer customer = getCustomerMinimalInfo(gaCustomer.getCustomerID());
		if (customer != null) {
			gaCustomer.setCustomerNumber(customer.getNumber());
			gaCustomer.setCustomerName(customer.getName());
		}
	}

	/**
	 * The active customers with an invoice address that has a tax area, for the tax area cleaning,
	 * with that address (address type "INVOICE" in the dummy string), its tax area and their
	 * country.
	 */
	public List<Customer> getCollectionForProcessVertexAddressCleaning() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// "active" is a property name that getDBColumnByProperty maps to ACTIVE. The value "Y" is
		// given as text, matching the stored flag form.
		sc.addCondition("active", 1, "Y", SelectionCriteria.AND);
		// The condition code here and the 1 above are interpreted by SelectionCriteria and the
		// base where builder, not in this class.
		sc.addCondition("invoiceAddress", 14, null, SelectionCriteria.AND);
		// Uses the full collection query, so each customer's invoice address is at first a stub
		// holding only its ID.
		List<Customer> customers = getCollection(sc);
		List<Customer> withTaxArea = new ArrayList<>();
		// getCollection can return null when a handled failure occurs, and then an empty list is
		// returned.
		if (customers != null) {
			for (Customer customer : customers) {
				loadAddress(customer.getInvoiceAddress());
				// Each customer costs two extra queries, one for the address fields and one for
				// its tax area; the tax area is set on the address even when null.
				customer.getInvoiceAddress().setTaxArea(loadTaxArea(customer.getInvoiceAddress().getID()));
				if (customer.getInvoiceAddress().getTaxArea() != null) {
					// Only customers kept for the result are marked with "INVOICE".
					customer.setDummyString("INVOICE");
					withTaxArea.add(customer);
				}
			}
		}
		return withTaxArea;
	}

	/**
	 * The tax area of the address (ADDRESSTAXAREAID, its ID the address ID), or null when it has
	 * none.
	 */
	private AddressTaxArea loadTaxArea(long addressID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows with a null TAXAREAID are excluded in SQL, so an address whose only row has no
			// tax area reads as having none.
			stmt = Transaction.getConnection().prepareStatement("select TAXAREAID, MANUALLYSET from ADDRESSTAXAREAID where ADDRESS_ID = ? and TAXAREAID is not null");
			stmt.setLong(1, addressID);
			rs = stmt.executeQuery();
			// Only the first matching row is used, and the tax area object takes the address ID as
			// its own ID.
			if (rs.next()) {
				AddressTaxArea taxArea = new AddressTaxArea(addressID);
				taxArea.setTaxAreaID(rs.getString(1));
				// MANUALLYSET is a 'Y'/'N' flag; anything other than 'Y' reads as false.
				taxArea.setManuallySet("Y".equals(rs.getString(2)));
				return taxArea;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null means no tax area row, or that a handled failure occurred.
		return null;
	}

	/**
	 * The value of the i-th condition of sc as it is bound: flags as 'Y'/'N', objects by their ID.
	 */
	public Object getBinding(int i, SelectionCriteria sc) {
		// The value is converted into the form stored in CUSTOMER columns. A null value matches no
		// type check and is returned as null.
		Object value = sc.getValue(i);
		// Example: Boolean.TRUE binds as "Y", matching how readRow reads flags.
		if (value instanceof Boolean)
			return ((Boolean) value) ? "Y" : "N";
		// A referenced object is bound by its ID, as createOrStore stores references.
		if (value instanceof PersistentObject)
			return ((PersistentObject) value).getID();
		// A LocalDate becomes a java.sql.Date for the same day.
		if (value instanceof LocalDate)
			return Date.valueOf((LocalDate) value);
		// Any other value, such as a string, number or null, is bound unchanged.
		return value;
	}
}
