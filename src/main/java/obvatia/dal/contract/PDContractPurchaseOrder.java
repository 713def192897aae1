/*
 * Data access for contract purchase orders (POs): it reads, inserts, updates and queries rows of
 * CONTRACTPURCHASEORDER and the tables linked to it, such as PO customers, PO lines, allowed
 * invoice line types and invoice lines. Each method takes its connection from
 * Transaction.getConnection(), so it runs inside whatever transaction the caller has open, and it
 * passes SQL errors to ExceptionHandlerServer. Generic save goes through createOrStore, followed
 * by actionsAfterCreate or actionsAfterStore for the child rows. Most selection methods build SQL
 * by appending optional fragments and then bind values in that same order. Three shared CASE
 * expressions compute percentage remaining, estimated weeks remaining and weeks until expiry, and
 * are reused in the SELECT lists, in WHERE filters and in sort or display columns.
 */
package obvatia.dal.contract;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDInvoiceLineType;
import obvatia.dal.customer.PDCurrency;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.dto.DTOCode;
import obvatia.dto.contract.DTOContractPOMonitor;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;
import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCollectionsUtils;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Generic insert, update, delete and load statements are handed to PDPOChild. Many custom query
 * methods below return partly filled ContractPurchaseOrder objects or DTOs, and each fills only
 * the columns it selects.
 */
@Repository
public class PDContractPurchaseOrder extends PDPOChild<ContractPurchaseOrder> {

	/**
	 * Loads and synchronises the CONTRACTPOINVOICELINETYPE link rows through the three statements
	 * below; used by loadDetails and both after-save hooks.
	 */
	private PDInvoiceLineType pdInvoiceLineType;
	/**
	 * Supplies the id of the special size (getSizeStarID); a PO line with that size matches any
	 * requested size in the product filters.
	 */
	private PDSizeDefinition pdSizeDefinition;
	/**
	 * Loads the customers linked to a PO for getCollection and carries out the PO replacement in
	 * actionsAfterCreate.
	 */
	private PDContractPOCustomer pdContractPOCustomer;

	/**
	 * Passed to pdInvoiceLineType.loadRelatedChildren with the PO id as its only parameter.
	 */
	public static final String LOAD_CONTRACTPOINVOICELINETYPE =
			"select CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP " +
			"from CONTRACTPOINVOICELINETYPE " +
			"where CONTRACTPURCHASEORDER_ID = ? ";

	/**
	 * Together with REMOVE_CONTRACTPOINVOICELINETYPE, passed to updateRelatedChildren so that the
	 * link rows match the PO's invoice line type list after a save.
	 */
	public static final String ADD_CONTRACTPOINVOICELINETYPE =
			"insert into CONTRACTPOINVOICELINETYPE" +
					"(CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";

	public static final String REMOVE_CONTRACTPOINVOICELINETYPE =
			"delete from CONTRACTPOINVOICELINETYPE " +
			"where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ? ";


	/**
	 * Percentage of the PO value not yet invoiced, e.g. VALUE 1000 and INVOICEDAMOUNT 250 give 75;
	 * a zero or negative VALUE gives 0 so there is no division by zero. Needs the table alias CPO.
	 */
	private static final String sqlForPercentageRemaining = "       case" + " " +
			"         when CPO.VALUE > 0 then" + " " +
			"          (1 - (CPO.INVOICEDAMOUNT / CPO.VALUE)) * 100" + " " +
			"         else" + " " +
			"          0" + " " +
			"       end";

	/**
	 * Estimated weeks until the PO value is used up, based on the weekly invoicing rate so far.
	 * Example: VALUE 1000, INVOICEDAMOUNT 400, started 10 whole weeks ago gives a rate of 40 per
	 * week and (1000-400)/40 = 15. Less than one whole week elapsed: the remaining value divided
	 * by the invoiced amount, e.g. 1000 and 500 give 1. Nothing invoiced: whole weeks until
	 * EXPIRATIONDATE. Over-invoiced or already expired: 0. Needs the alias CPO.
	 */
	private static final String sqlForEstimatedWeeksRemaining = "       case" + " " +
			"         when CPO.INVOICEDAMOUNT > 0 and CPO.INVOICEDAMOUNT > CPO.VALUE then" + " " +
			"          0" + " " +
			"         when cast((sysdate - CPO.STARTDATE) / 7 as integer) > 0 and" + " " +
			"              CPO.INVOICEDAMOUNT > 0 then" + " " +
			"          cast((CPO.VALUE - CPO.INVOICEDAMOUNT) /" + " " +
			"               (CPO.INVOICEDAMOUNT /" + " " +
			"               cast((sysdate - CPO.STARTDATE) / 7 as integer)) as" + " " +
			"               integer)" + " " +
			"         when CPO.INVOICEDAMOUNT > 0 then" + " " +
			"          cast((CPO.VALUE - CPO.INVOICEDAMOUNT) /" + " " +
			"               (CPO.INVOICEDAMOUNT) as integer)" + " " +
			"         when CPO.EXPIRATIONDATE > sysdate then" + " " +
			"          cast((CPO.EXPIRATIONDATE - sysdate) / 7 as integer)" + " " +
			"         else" + " " +
			"          0" + " " +
			"       end";

	/**
	 * Whole weeks until expiration, e.g. 21 days ahead gives 3; 0 once the PO has expired. Needs
	 * the alias CPO.
	 */
	private static final String sqlForExpiresWeeks = "       case" + " " +
			"         when CPO.EXPIRATIONDATE > sysdate then" + " " +
			"          cast((CPO.EXPIRATIONDATE - sysdate) / 7 as integer)" + " " +
			"         else" + " " +
			"          0" + " " +
			"       end";

	/**
	 * Passes the statements to the parent and also stores them in the inherited CREATE, STORE,
	 * REMOVE and LOAD fields. LOAD is the single-row select that loadInfo reads by position.
	 */
	public PDContractPurchaseOrder(){
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		additionalColumnsByRowNum= new Object[1][1];
	}

	/**
	 * Same as the two-argument version with showOnlyActive false, so expired and closed POs are
	 * included.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException{
		return getCollection(sc,false);
	}

	/**
	 * Lists POs that match the criteria. Each row carries the business unit code and description,
	 * the estimated weeks remaining and its linked customers; the customers come from one extra
	 * query per PO.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean showOnlyActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// Column order here must match the positional reads in the loop below; the estimated
			// weeks column is last. The left outer join keeps POs that have no business unit, with
			// null code and description.
			String sqlStatement =
					"  select cpo.CONTRACTPURCHASEORDER_ID, cpo.CONTRACT_ID, cpo.PURCHASEORDERNUMBER, cpo.STARTDATE, cpo.EXPIRATIONDATE, cpo.VALUE, "+
					"\n        cpo.INVOICEDAMOUNT, cpo.WARNPERCENTAGE, cpo.WARNDAYS, cpo.CLOSEACTION, cpo.MAXPERCENTAGE, cpo.INVOICELINETYPESPERPO, cpo.BUSINESSUNIT_ID, " +
					"\n        cpo.SYSTEMUSER_ID, cpo.TIMESTAMP, bu.code, bu.description, cpo.SINGLECUSTOMERPO, " +
					"\n" + sqlForEstimatedWeeksRemaining +
					" from CONTRACTPURCHASEORDER cpo" +
					"\n left outer join businessunit bu on cpo.businessunit_id=bu.businessunit_id " +
					"\n where 0=0";

			// Active means not yet expired, or still holding uninvoiced value with CLOSEACTION 0.
			if(showOnlyActive){
				sqlStatement +=
				" and (cpo.expirationdate >= sysdate or" +
				"      (cpo.value > cpo.invoicedamount and cpo.closeaction = 0))";
			}

			// Conditions from the criteria are appended after the fixed filters. Their values are
			// bound only when a WHERE fragment was produced, because a statement without
			// placeholders must not receive bindings.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt,sc);
			rs = stmt.executeQuery();
			// The fetch size is used only as the starting capacity of the list.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				ContractPurchaseOrder contractPurchaseOrder = new ContractPurchaseOrder(rs.getLong(index++));
				contractPurchaseOrder.setContract(new Contract(rs.getLong(index++)));
				contractPurchaseOrder.setPurchaseOrderNumber(rs.getString(index++));
				contractPurchaseOrder.setStartDate(rs.getDate(index++));
				contractPurchaseOrder.setExpirationDate(rs.getDate(index++));
				contractPurchaseOrder.setValue(rs.getDouble(index++));
				contractPurchaseOrder.setInvoicedAmount(rs.getDouble(index++));
				contractPurchaseOrder.setWarnPercentage(rs.getDouble(index++));
				contractPurchaseOrder.setWarnDays(rs.getInt(index++));
				contractPurchaseOrder.setCloseAction(rs.getInt(index++));
				contractPurchaseOrder.setMaxPercentage(rs.getDouble(index++));
				contractPurchaseOrder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(index++)));
				// getLong returns 0 for SQL NULL, so wasNull decides whether the PO has a business
				// unit.
				long businessUnitId = rs.getLong(index++);
				if(rs.wasNull()) contractPurchaseOrder.setBusinessUnit(null);
				else contractPurchaseOrder.setBusinessUnit(new BusinessUnit(businessUnitId));
				contractPurchaseOrder.setSystemUserID(rs.getLong(index++));
				contractPurchaseOrder.setTimestamp(rs.getTimestamp(index++));
				// The code and description columns are always in the result set. Without a
				// business unit the index still has to move past them, or the single-customer flag
				// and weeks columns would be read from the wrong positions.
				if(contractPurchaseOrder.getBusinessUnit()!=null){
					contractPurchaseOrder.getBusinessUnit().setCode(rs.getString(index++));
					contractPurchaseOrder.getBusinessUnit().setDescription(rs.getString(index++));
				} else{
					index++;
					index++;
				}
				contractPurchaseOrder.setSingleCustomerPO("Y".equals(rs.getString(index++)));
				contractPurchaseOrder.setEstimatedWeeksRemaining(rs.getLong(index++));


				// Issues one customer query per PO row, so the cost grows with the number of POs
				// returned.
				contractPurchaseOrder.setContractPOCustomers(pdContractPOCustomer.getContractPOCustomerDTOsForContractPurchaseOrderID(contractPurchaseOrder.getID()));


				al.add(contractPurchaseOrder);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;

	}

	/**
	 * Fills an existing PO by its id using the LOAD statement. No row raises an SQLException with
	 * error code 1403, which goes to the exception handler.
	 */
	@Override
	public void loadInfo(ContractPurchaseOrder contractPurchaseOrder) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, contractPurchaseOrder.getID());
			rs = stmt.executeQuery();
			if(rs.next()){
				// Reading starts at column 2 because column 1 is the id the PO already has. Unlike
				// getCollection, the LOAD select has no business unit code or description columns,
				// so singleCustomerPO follows the timestamp directly.
				index = 2;
				contractPurchaseOrder.setContract(new Contract(rs.getLong(index++)));
				contractPurchaseOrder.setPurchaseOrderNumber(rs.getString(index++));
				contractPurchaseOrder.setStartDate(rs.getDate(index++));
				contractPurchaseOrder.setExpirationDate(rs.getDate(index++));
				contractPurchaseOrder.setValue(rs.getDouble(index++));
				contractPurchaseOrder.setInvoicedAmount(rs.getDouble(index++));
				contractPurchaseOrder.setWarnPercentage(rs.getDouble(index++));
				contractPurchaseOrder.setWarnDays(rs.getInt(index++));
				contractPurchaseOrder.setCloseAction(rs.getInt(index++));
				contractPurchaseOrder.setMaxPercentage(rs.getDouble(index++));
				contractPurchaseOrder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(index++)));
				long businessUnitId = rs.getLong(index++);
				if(rs.wasNull()) contractPurchaseOrder.setBusinessUnit(null);
				else contractPurchaseOrder.setBusinessUnit(new BusinessUnit(businessUnitId));
				contractPurchaseOrder.setSystemUserID(rs.getLong(index++));
				contractPurchaseOrder.setTimestamp(rs.getTimestamp(index++));
				contractPurchaseOrder.setSingleCustomerPO("Y".equals(rs.getString(index++)));
				contractPurchaseOrder.setEstimatedWeeksRemaining(rs.getLong(index++));
			}else {
				throw new SQLException("", "", 1403);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
	}


	/**
	 * Completes a loaded PO with its business unit details, allowed invoice line types, linked
	 * customers (including invoiced totals per customer) and PO lines. It depends on loadInfo
	 * having set the id and business unit first.
	 */
	@Override
	public void loadDetails(ContractPurchaseOrder contractPurchaseOrder) throws ServerArchipelException {
		if(contractPurchaseOrder.getBusinessUnit()!=null){
			genericLoad(contractPurchaseOrder.getBusinessUnit());
		}

		// The class name string tells loadRelatedChildren which type to build for each
		// INVOICELINETYPE_ID read.
		contractPurchaseOrder.setContractPOInvoiceLineTypes(
				pdInvoiceLineType.loadRelatedChildren(LOAD_CONTRACTPOINVOICELINETYPE,contractPurchaseOrder.getID(),
						"obvatia.bl.billing.InvoiceLineType"));

		//Load the customers
		contractPurchaseOrder.setContractPOCustomers(getCollectionForCustomersTab(contractPurchaseOrder.getID()));

		//Load the contractPOLines
		contractPurchaseOrder.setContractPurchaseOrderLines(genericLoadAll(contractPurchaseOrder.getID(), ContractPurchaseOrderLine.class));
	}

	/**
	 * The parent id is ignored; the contract id is taken from the PO itself inside createOrStore.
	 */
	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractPurchaseOrder po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Common raw insert/update of a contract purchase order.
	 * @param stmt - PreparedStatement used for transaction
	 * @param po - PersitentObject to be stored
	 * @param sysUserID - logged system user
	 * @param createOperation - true for insert, false for update
	 * @return - id of created record, 0 on update
	 * @throws Exception if operation failed
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		ContractPurchaseOrder contractPurchaseOrder = (ContractPurchaseOrder)po;
		// Inserts take a new id from the table sequence helper and write it back into the PO
		// before binding, so the caller sees the id immediately. The id is parameter 1 only for
		// the insert; the update has one placeholder fewer at the front.
		if(createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDER");
			} catch (Exception ex) {
				// Any failure to obtain an id becomes an SQLException with the localised message,
				// keeping the original exception as the cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"),ex);
			}
			contractPurchaseOrder.setID(id);
			stmt.setLong(index++, contractPurchaseOrder.getID());
		}
		// The 15 data values follow the column order shared by getSQLInsert and getSQLUpdate; the
		// PO must have a contract set.
		stmt.setLong(index++, contractPurchaseOrder.getContract().getID());
		stmt.setString(index++, contractPurchaseOrder.getPurchaseOrderNumber());
		stmt.setDate(index++, contractPurchaseOrder.getStartDate());
		stmt.setDate(index++, contractPurchaseOrder.getExpirationDate());
		stmt.setDouble(index++, contractPurchaseOrder.getValue());
		stmt.setDouble(index++, contractPurchaseOrder.getInvoicedAmount());
		stmt.setDouble(index++, contractPurchaseOrder.getWarnPercentage());
		stmt.setInt(index++, contractPurchaseOrder.getWarnDays());
		stmt.setInt(index++, contractPurchaseOrder.getCloseAction());
		stmt.setDouble(index++, contractPurchaseOrder.getMaxPercentage());
		stmt.setString(index++, contractPurchaseOrder.isInvoiceLineTypesPerPo()?"Y":"N");
		// A PO without a business unit stores NULL, which readers turn back into a null
		// BusinessUnit.
		if(contractPurchaseOrder.getBusinessUnit()==null) stmt.setNull(index++, Types.NUMERIC);
		else stmt.setLong(index++, contractPurchaseOrder.getBusinessUnit().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setString(index++, contractPurchaseOrder.isSingleCustomerPO()?"Y":"N");
		// For updates the PO id fills the WHERE placeholder, which is parameter 16 after the 15
		// SET values.
		if (!createOperation) {
			stmt.setLong(index, po.getID());
		}

		int rows = stmt.executeUpdate();
		if (!createOperation) {
			// Updating a row that no longer exists raises an SQLException with error code 1403
			// instead of succeeding silently. Inserts are not checked this way.
			if(rows == 0) throw new SQLException("", "", 1403);
		}
		// New id on insert, 0 on update.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ContractPurchaseOrder po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Both store variants delegate to the update path and ignore the parent id.
	 */
	@Override
	public void store(PreparedStatement stmt, ContractPurchaseOrder po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractPurchaseOrder po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	/**
	 * Same column order as the insert, with the estimated weeks expression added as column 17 for
	 * loadInfo. The table is aliased CPO because the expression refers to that alias.
	 */
	private static String getSQLSelectOneRecord(){
		return " select CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO," +
			" " + sqlForEstimatedWeeksRemaining +
		"  from CONTRACTPURCHASEORDER CPO " +
		" where CONTRACTPURCHASEORDER_ID = ? ";
	}

	/**
	 * getParams(16) provides one placeholder per listed column.
	 */
	private static String getSQLInsert(){
		return " insert into CONTRACTPURCHASEORDER " +
		" (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO ) " +
		" values ( "+ getParams(16) +" )";
	}

	/**
	 * SET order is the insert order without the id; the id is the last parameter.
	 */
	private static String getSQLUpdate(){
		return " update CONTRACTPURCHASEORDER " +
		" set  CONTRACT_ID = ?, PURCHASEORDERNUMBER = ?, STARTDATE = ?, EXPIRATIONDATE = ?, VALUE = ?, INVOICEDAMOUNT = ?, WARNPERCENTAGE = ?, WARNDAYS = ?, CLOSEACTION = ?, MAXPERCENTAGE = ?, INVOICELINETYPESPERPO = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SINGLECUSTOMERPO = ? "+
		" where CONTRACTPURCHASEORDER_ID = ? ";
	}

	private static String getSQLDelete(){
		return " delete from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ? ";
	}

	/**
	 * Ends with where 0=0 so that callers can append conditions that start with AND, as loadAll
	 * does.
	 */
	private static String getSQLSelectAll() {
		return  "select CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, VALUE, " +
				"INVOICEDAMOUNT, WARNPERCENTAGE, WARNDAYS, CLOSEACTION, MAXPERCENTAGE, INVOICELINETYPESPERPO, " +
				"BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, SINGLECUSTOMERPO from CONTRACTPURCHASEORDER where 0=0";
	}


	/**
	 * PO choices for a customer's combo box. Filters for dates, open state, invoice line type,
	 * product, size and finishing method are read from special conditions in the criteria. Each
	 * condition found is removed from the criteria object the caller passed in. Only the id, PO
	 * number, start date and expiration date are filled.
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForCombo(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> data = null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			SelectionCriteria.ConditionObject co = null;

			Date startDate = null;
			Date endDate = null;

			// Without a start-date condition none of the date filters apply, even if an end date
			// is given.
			co = sc != null ? sc.getConditionForField("FILTER_ON_CONTRACT_STARTDATE") : null;
			if (co != null){
				startDate = (Date) co.getValue();
				sc.removeCondition(co);
			}
			co = sc != null ? sc.getConditionForField("FILTER_ON_CONTRACT_ENDDATE") : null;
			if (co != null){
				endDate = (Date) co.getValue();
				sc.removeCondition(co);
			}
			else{
				// A missing end date defaults to the application's maximum date, so the period is
				// open-ended.
				endDate = ABSDateUtils.getABSMaxDate();
			}

			long productId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_CUST_ACTIVITIES") : null;
			if (co != null){
				// A condition that is present with a null value counts as absent (-1), and only
				// positive ids turn a filter on.
				productId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			long sizeDefId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_SIZEDEF") : null;
			if (co != null){
				sizeDefId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			long fmId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_FINISHINGMETHOD") : null;
			if (co != null){
				fmId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			boolean filterOnOpenOrders = false;
			co = sc != null ? sc.getConditionForField("FILTER_ON_OPEN_CONTRACT_PO") : null;
			if (co != null){
				filterOnOpenOrders = co.getValue() != null ? (Boolean) co.getValue() : false;
				sc.removeCondition(co);
			}

			long invoiceLineTypeId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_FILTER_ON_INVOICELINETYPE") : null;
			if (co != null){
				invoiceLineTypeId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}


			// Only POs linked through CONTRACTPOCUSTOMER to a contract customer of this customer
			// on the same contract are returned; a PO linked to several contract customers of the
			// customer appears once per link.
			String sqlStatement =
				"SELECT cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate \n" +
				"FROM contractpurchaseorder cpo, contractcustomer cc, contractpocustomer cpoc \n" +
				"WHERE cc.contractcustomer_id = cpoc.contractcustomer_id \n" +
				"      AND cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
				"      AND cpo.contract_id = cc.contract_id \n" +
				"      AND cc.customer_link_id = ? \n";

			// The seven placeholders are bound in this order: endDate, endDate, today, today,
			// startDate, startDate, endDate. The contract customer must start by endDate, or end
			// on or after endDate and after today. The PO must have start before expiration and
			// not be expired. The requested start must be before the PO expiration and before
			// endDate.
			if (startDate != null){
				sqlStatement +=
					"      AND (cc.startdate <= ? OR (cc.enddate >= ? AND cc.enddate > ?)) \n" +
					"      AND (cpo.startdate < cpo.expirationdate and cpo.expirationdate >= ?)\n" +
					"      and (? < cpo.expirationdate and ? < ?) \n";
			}
			if (filterOnOpenOrders){
				sqlStatement +=
					"      AND (cpo.closeaction = ? OR cpo.value > cpo.invoicedamount) \n";
			}
			// Lets a PO through if it does not restrict invoice line types ('N') or lists the
			// requested type, and it still has value left or uses close action 1.
			if (invoiceLineTypeId > 0){
				sqlStatement +=
						" AND ((cpo.invoicelinetypesperpo = 'N') " +
						"        OR EXISTS (SELECT 1 FROM contractpoinvoicelinetype cpoilt " +
						" WHERE cpoilt.contractpurchaseorder_id = cpo.contractpurchaseorder_id " +
						"  AND cpoilt.invoicelinetype_id = ?)) " +
						"AND ((cpo.value > cpo.invoicedamount) OR (cpo.closeaction = 1)) ";
			}
			// POs without a business unit always pass. Otherwise the customer must have an
			// activity for the product's group whose process business unit is the PO's business
			// unit.
			if (productId > 0){
				sqlStatement +=
					"      AND (cpo.businessunit_id IS NULL \n" +
					"           OR EXISTS (SELECT 1 FROM customeractivities ca, product p, productgroup pg \n" +
					"                      WHERE ca.customer_id = cc.customer_link_id \n" +
					"                            AND ca.activity_id = pg.activity_id \n" +
					"                            AND pg.productgroup_id = p.productgroup_id \n" +
					"                            AND p.product_id = ? \n" +
					"                            AND ca.processbusinessunit_id = cpo.businessunit_id)) \n";
			}
			// Applied only when product, size and finishing method are all given. A PO with no
			// lines passes; otherwise it needs a line for that product and finishing method with
			// no wearer, whose size is either the requested one or the special size. The special
			// size id is placed straight into the SQL text, not bound.
			if (productId > 0 && sizeDefId > 0 && fmId > 0) {
				long specialSizeID = pdSizeDefinition.getSizeStarID();
				sqlStatement +=
					"              AND (not exists\n" +
					"                (select 1\n" +
					"                   from contractpurchaseorderline cpol\n" +
					"                  where cpol.contractpurchaseorder_id = cpo.contractpurchaseorder_id) \n" +
					"                  OR exists\n" +
					"                (select 1\n" +
					"                   from contractpurchaseorderline cpol\n" +
					"                  where cpol.contractpurchaseorder_id = cpo.contractpurchaseorder_id\n" +
					"                    and cpol.product_link_id = ?\n" +
					"                    and (cpol.sizedefinition_link_id = ? or cpol.sizedefinition_link_id = "+ specialSizeID + ")" +
					"                    and cpol.finishingmethod_id = ?\n" +
					"                    and cpol.wearer_id is null)) \n";
			}

			stmt = con.prepareStatement(sqlStatement);

			// Values are bound in the order the fragments were appended above; changing the append
			// order without changing this order would shift every later value.
			int idx = 1;
			stmt.setLong(idx++, customerId);
			// Today's date is taken from the application server clock, not the database clock.
			if (startDate != null){
				Date sysdate = java.sql.Date.valueOf(LocalDate.now());
				stmt.setDate(idx++, endDate);
				stmt.setDate(idx++, endDate);
				stmt.setDate(idx++, sysdate);
				stmt.setDate(idx++, sysdate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, endDate);
			}
			if (filterOnOpenOrders){
				stmt.setInt(idx++, 1);
			}
			if (invoiceLineTypeId > 0){
				stmt.setLong(idx++, invoiceLineTypeId);
			}
			if (productId > 0){
				stmt.setLong(idx++, productId);
			}
			if (productId > 0 && sizeDefId > 0 && fmId > 0) {
				stmt.setLong(idx++, productId);
				stmt.setLong(idx++, sizeDefId);
				stmt.setLong(idx++, fmId);
			}

			rs = stmt.executeQuery();

			data = new ArrayList<ContractPurchaseOrder>();
			ContractPurchaseOrder cpo = null;
			while (rs.next()) {
				idx = 1;
				cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));

				data.add(cpo);
			}
		}catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return data;
	}

	/**
	 * Always null.
	 */
	@Override
	protected String getErrorMessage(PersistentObject po) {
		return null;
	}

	/**
	 * The parent of a PO is its contract, so the PO must have a contract set.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		ContractPurchaseOrder cpo = (ContractPurchaseOrder)po;
		return cpo.getContract().getID();
	}

	/**
	 * Loads every PO of a contract with all stored columns but without estimated weeks, customers
	 * or lines.
	 */
	@Override
	public ArrayList<ContractPurchaseOrder> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> objectList = new ArrayList<ContractPurchaseOrder>();
		byte idColumn, contractColumn, poNumberColumn, startDateColumn, expirationDateColumn,
			 valueColumn, invoicedAmountColumn, warnPercentageColumn, warnDaysColumn,
			 closeActionColumn, maxPercentageColumn, invoiceLineTypesPerPoColumn,
			 businessUnitColumn, systemUserColumn, timestampColumn, singleCustomerPoColumn;
		try {
			String strSelect = getSQLSelectAll();
			// The base select ends with where 0=0, so the contract filter can be appended with
			// AND.
			strSelect += " AND CONTRACT_ID = ?";

			stmtLoadAll = con.prepareStatement(strSelect);
			stmtLoadAll.setLong(1,parentID);
			rs = stmtLoadAll.executeQuery();

			while (rs.next()) {
				byte index = 1;
				idColumn = index++;
				long id = rs.getLong(idColumn);

				ContractPurchaseOrder contractPurchaseOrder = new ContractPurchaseOrder(id);
				contractColumn = index++;
				long contractId = rs.getLong(contractColumn);
				// A NULL contract id gives a null Contract instead of one with id 0.
				if(rs.wasNull()) contractPurchaseOrder.setContract(null);
				else contractPurchaseOrder.setContract(new Contract(contractId));

				poNumberColumn = index++;
				contractPurchaseOrder.setPurchaseOrderNumber(rs.getString(poNumberColumn));
				startDateColumn = index++;
				contractPurchaseOrder.setStartDate(rs.getDate(startDateColumn));
				expirationDateColumn = index++;
				contractPurchaseOrder.setExpirationDate(rs.getDate(expirationDateColumn));
				valueColumn = index++;
				contractPurchaseOrder.setValue(rs.getDouble(valueColumn));
				invoicedAmountColumn = index++;
				contractPurchaseOrder.setInvoicedAmount(rs.getDouble(invoicedAmountColumn));
				warnPercentageColumn = index++;
				contractPurchaseOrder.setWarnPercentage(rs.getDouble(warnPercentageColumn));
				warnDaysColumn = index++;
				contractPurchaseOrder.setWarnDays(rs.getInt(warnDaysColumn));
				closeActionColumn = index++;
				contractPurchaseOrder.setCloseAction(rs.getInt(closeActionColumn));
				maxPercentageColumn = index++;
				contractPurchaseOrder.setMaxPercentage(rs.getDouble(maxPercentageColumn));
				invoiceLineTypesPerPoColumn = index++;
				contractPurchaseOrder.setInvoiceLineTypesPerPo("Y".equals(rs.getString(invoiceLineTypesPerPoColumn)));
				businessUnitColumn = index++;
				long businessUnitId = rs.getLong(businessUnitColumn);
				if(rs.wasNull()) contractPurchaseOrder.setBusinessUnit(null);
				else contractPurchaseOrder.setBusinessUnit(new BusinessUnit(businessUnitId));
				systemUserColumn = index++;
				contractPurchaseOrder.setSystemUserID(rs.getLong(systemUserColumn));
				timestampColumn = index++;
				contractPurchaseOrder.setTimestamp(rs.getTimestamp(timestampColumn));
				singleCustomerPoColumn = index++;
				contractPurchaseOrder.setSingleCustomerPO("Y".equals(rs.getString(singleCustomerPoColumn)));

				objectList.add(contractPurchaseOrder);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The result set and statement are closed separately here, and close errors are
				// passed to the handler.
				DbUtils.close(rs);
				if (stmtLoadAll != null) stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return objectList;
	}


	/**
	 * Maps a criteria property name to the SQL expression to filter on, or null for an unknown
	 * name. Names starting with C. rely on CONTRACT being joined as C, as in dynamicGetCollection;
	 * CPO names rely on the CPO alias.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("CONTRACT_ID"))
			return "CPO.CONTRACT_ID";
		if (property.equals("code"))
			return "C.CODE";
		if (property.equals("description"))
			return "C.DESCRIPTION";
		// This expression contains its own placeholder, which is bound to the customer id
		// condition's value.
		if (property.equals("customer_link_id"))
			return "exists (select 1\n" +
				   "          from CUSTOMER CUST\n" +
				   "          join CONTRACTCUSTOMER CC\n" +
				   "            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
				   "          join CONTRACTPOCUSTOMER CPOC\n" +
				   "            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
				   "           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
				   "         where CUST.CUSTOMER_ID = ?)";
		if (property.equals("PURCHASE_ORDER_NUMBER"))
			return "CPO.PURCHASEORDERNUMBER";
		if (property.equals("VALUE"))
			return "CPO.VALUE";
		// These three names give the shared CASE expressions, so they are filtered on computed
		// values rather than stored columns.
		if (property.equals("FILTER_ON_EST_WEEKS_REMAINING"))
			return sqlForEstimatedWeeksRemaining;
		if (property.equals("FILTER_ON_PERCENTAGE_REMAINING"))
			return sqlForPercentageRemaining;
		if (property.equals("FILTER_ON_EXPIRES_IN"))
			return sqlForExpiresWeeks;
		if (property.equals("contractType"))
			return "(select CT.CODE\n" +
				   "          from CONTRACTTYPE CT\n" +
				   "         where CT.CONTRACTTYPE_ID = C.CONTRACTTYPE_ID)";
		if (property.equals("owner"))
			return "C.OWNER";
		return null;
	}

	/**
	 * After a PO insert: writes its invoice line type links, inserts each PO line with its back
	 * reference set to the new PO, and optionally replaces an old PO.
	 */
	@Override
	protected void actionsAfterCreate(ContractPurchaseOrder obj) throws ServerArchipelException {
		//generic part of save
		ContractPurchaseOrder cpo = obj;
		// Runs after the insert, so the PO already has its id for the link rows.
		pdInvoiceLineType.updateRelatedChildren(
				ADD_CONTRACTPOINVOICELINETYPE,REMOVE_CONTRACTPOINVOICELINETYPE,
				cpo.getID(),cpo.getContractPOInvoiceLineTypes());

		// The back reference is set before genericCreate so each line is stored against the new
		// PO's id.
		if(obj.getContractPurchaseOrderLines()!=null && obj.getContractPurchaseOrderLines().size()>0){
			Iterator it = obj.getContractPurchaseOrderLines().iterator();
			while(it.hasNext()) {
				ContractPurchaseOrderLine cpol = (ContractPurchaseOrderLine) it.next();
				cpol.setContractPurchaseOrder(obj);
				genericCreate(cpol);
			}
		}
		
		// The commit makes the new PO, its links and its lines permanent before the replacement of
		// the old PO starts, so they remain even if the replacement fails.
		if(cpo.isReplacePONumber()){
			Transaction.commit();
			pdContractPOCustomer.replacePurchaseOrder(cpo.getOldContractPurchaseOrderID(), cpo);
		}
	}

	/**
	 * After an update only the invoice line type links are synchronised; PO lines are not touched
	 * here.
	 */
	@Override
	protected void actionsAfterStore(ContractPurchaseOrder obj) throws ServerArchipelException {
		//generic part of save
		ContractPurchaseOrder cpo = obj;
		pdInvoiceLineType.updateRelatedChildren(
				ADD_CONTRACTPOINVOICELINETYPE, REMOVE_CONTRACTPOINVOICELINETYPE,
				cpo.getID(), cpo.getContractPOInvoiceLineTypes());
	}

	/**
	 * Hands the replacement of one PO by another, for the given user, to a database stored
	 * procedure.
	 */
	public void replacePONumber(long oldID, long newID, long systemUserID) throws ServerArchipelException{
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;

		try{
			// JDBC escape syntax for calling the stored procedure with its three IN parameters.
			stmt = conn.prepareCall("{call PACK_CONTRACT.REPLACEPURCHASEORDER(?, ?, ?)}");

			int idx = 1;
			stmt.setLong(idx++,oldID);
			stmt.setLong(idx++,newID);
			stmt.setLong(idx++, systemUserID);

			stmt.execute();
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * One DTO per customer linked to the PO, with the link dates, customer data and the amount
	 * invoiced to that customer on this PO.
	 */
	public ArrayList<DTOContractPurchaseOrderCustomer> getCollectionForCustomersTab(long contractPurchaseOrderID) throws ServerArchipelException{
		ArrayList<DTOContractPurchaseOrderCustomer> data = null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Invoices are counted only if their header has the status that appServerCache returns for
		// ("IN", "2").
		long settledStatusID = appServerCache.getStatusID("IN", "2", getSession().getLocale());
		long specialSizeID = -1;
		try {
			specialSizeID = pdSizeDefinition.getSizeStarID();
		} catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Special_size"));
		}

		try{
			// The scalar subquery sums each line's AMOUNT, or its ADJUSTEDAMOUNT when it has an
			// adjustment reason, over lines with EXTEND 'Y' on invoices delivered to this customer
			// for this PO. With no such lines the sum is NULL, which getDouble reads as 0.
			String sqlStatement =
			"select CC.CONTRACTCUSTOMER_ID, " +
			"       CPOC.STARTDATE, " +
			"       C.CUSTOMERNUMBER, " +
			"       C.NAME, " +
			"       C.DEFAULTINVOICEBUSINESSUNIT_ID, " +
			"       CPOC.ENDDATE, " +
			"       (select sum(case when IL.ADJUSTMENTREASON_ID is null " +
			"                        then IL.AMOUNT " +
			"                        else IL.ADJUSTEDAMOUNT " +
			"                   end) " +
			"          from INVOICEHEADER IH, INVOICELINE IL " +
			"         where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID " +
			"           and IH.DELTOCUSTOMER_LINK_ID = C.CUSTOMER_ID " +
			"           and IL.CONTRACTPURCHASEORDER_ID = ? " +
			"           and IH.STATUS_ID = ? " +
			"           and IL.EXTEND='Y'), " +
			"       CPOC.SYSTEMUSER_ID, " +
			"       CPOC.TIMESTAMP " +
			"  from CUSTOMER C, CONTRACTPOCUSTOMER CPOC, CONTRACTCUSTOMER CC " +
			" where CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
			"   and CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
			"   and CPOC.CONTRACTPURCHASEORDER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Placeholders in order: PO id in the subquery, status, then PO id in the outer WHERE.
			stmt.setLong(idx++,contractPurchaseOrderID);
			stmt.setLong(idx++, settledStatusID);
			stmt.setLong(idx,contractPurchaseOrderID);
			
			rs = stmt.executeQuery();
			
			data = new ArrayList();
			DTOContractPurchaseOrderCustomer dto = null;
			while (rs.next()) {
				idx = 1;
				dto = new DTOContractPurchaseOrderCustomer(rs.getLong(idx++));
				dto.setStartDate(rs.getDate(idx++));
				dto.setCustomerNumber(rs.getLong(idx++));
				dto.setCustomerName(rs.getString(idx++));
				dto.setCustomerDefaultInvoiceBusinessunitID(rs.getLong(idx++));
				dto.setEndDate(rs.getDate(idx++));
				dto.setInvoicedAmount(rs.getDouble(idx++));
				dto.setSystemUserID(rs.getLong(idx++));
				dto.setTimestamp(rs.getTimestamp(idx));
				
				data.add(dto);
			} 
		}catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return data;
	}

	/**
	 * Tells whether the customers linked to the PO have more than one distinct default business
	 * unit.
	 */
	public boolean existDifferentDefBUForCustLinkedToPO(long contractPurchaseOrderID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String sqlStatement =
			"  select c.defaultbusinessunit_id\n" +
			"  from contractpocustomer cpoc, contractcustomer cc, customer c\n" +
			" where cpoc.contractcustomer_id = cc.contractcustomer_id\n" +
			"   and c.customer_id = cc.customer_link_id\n" +
			"   and cpoc.contractpurchaseorder_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);

			rs = stmt.executeQuery();

			// -1 marks that no row has been read yet.
			long prevDefaultBU = -1;
			while (rs.next()) {
				long defaultBU = rs.getLong(1);
				// Compares each row with the one before, so 5, 5, 7 returns true at the third row.
				// A NULL business unit reads as 0 and so counts as a value of its own. No rows or
				// one row gives false.
				if(prevDefaultBU != -1 && prevDefaultBU != defaultBU) return true;
				prevDefaultBU = defaultBU;
			}
			return false;
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	
	/**
	 * Adds the given amount to the stored invoiced amount within the UPDATE itself, so a negative
	 * amount lowers it. The row count is not checked, so an unknown id changes nothing without any
	 * error.
	 */
	public void updateInvoicedAmount(long contractPurchaseOrderID, double invoicedAmount) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// The audit user and timestamp are also set on every call.
			String sqlStatement = 
			"UPDATE CONTRACTPURCHASEORDER CPO " +
			" SET CPO.INVOICEDAMOUNT = CPO.INVOICEDAMOUNT + ?, " +
			"     CPO.SYSTEMUSER_ID = ?, " +
			"     CPO.TIMESTAMP = ? " +
			"  WHERE CPO.CONTRACTPURCHASEORDER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDouble(1,invoicedAmount);
			stmt.setLong(2,getSysUserID());
			stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(4,contractPurchaseOrderID);
			
			stmt.executeUpdate();
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Variant of getAllContractPurchaseOrdersForCombo used for invoices: it has no end-date, size
	 * or finishing-method filters, and all date checks use the single start date. Conditions it
	 * uses are removed from the caller's criteria.
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForComboForInvoice(long customerId, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> data = null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			SelectionCriteria.ConditionObject co = null;
			
			long productId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_CUST_ACTIVITIES") : null;
			if (co != null){
				productId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			boolean filterOnOpenOrders = false;
			co = sc != null ? sc.getConditionForField("FILTER_ON_OPEN_CONTRACT_PO") : null;
			if (co != null){
				filterOnOpenOrders = co.getValue() != null ? (Boolean) co.getValue() : false;
				sc.removeCondition(co);
			}

			long invoiceLineTypeId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_FILTER_ON_INVOICELINETYPE") : null;
			if (co != null){
				invoiceLineTypeId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			// Only the start date is read here; an end-date condition stays in the criteria and is
			// not applied.
			Date startDate = null;
			co = sc != null ? sc.getConditionForField("FILTER_ON_CONTRACT_STARTDATE") : null;
			if (co != null){
				startDate = (Date) co.getValue();
				sc.removeCondition(co);
			}
			

			String sqlStatement =
				"SELECT cpo.contractpurchaseorder_id, cpo.purchaseordernumber, cpo.startdate, cpo.expirationdate \n" +
				"FROM contractpurchaseorder cpo, contractcustomer cc, contractpocustomer cpoc \n" +
				"WHERE cc.contractcustomer_id = cpoc.contractcustomer_id \n" +
				"      AND cpoc.contractpurchaseorder_id = cpo.contractpurchaseorder_id \n" +
				"      AND cpo.contract_id = cc.contract_id \n" +
				"      AND cc.customer_link_id = ? \n";

			if (filterOnOpenOrders){
				sqlStatement +=
					"      AND (cpo.closeaction = ? OR cpo.value > cpo.invoicedamount) \n";
			}
			if (invoiceLineTypeId > 0){
				sqlStatement +=
						" AND ((cpo.invoicelinetypesperpo = 'N') " +
						"        OR EXISTS (SELECT 1 FROM contractpoinvoicelinetype cpoilt " +
						" WHERE cpoilt.contractpurchaseorder_id = cpo.contractpurchaseorder_id " +
						"  AND cpoilt.invoicelinetype_id = ?)) " +
						"AND ((cpo.value > cpo.invoicedamount) OR (cpo.closeaction = 1)) ";
			}
			// All five placeholders take startDate. The contract customer must start by that date
			// or end on or after it. The PO must have start before expiration, be unexpired on
			// that date, and have started on or before it.
			if (startDate != null){
				sqlStatement +=
					"      AND (cc.startdate <= ? OR cc.enddate >= ? ) \n"+
					"      AND (cpo.startdate < cpo.expirationdate and cpo.expirationdate >= ? and\n" +
					"      CPO.STARTDATE <= ?)\n" +
					"      and (? < cpo.expirationdate ) \n";
			}
			if (productId > 0){
				sqlStatement +=
					"      AND (cpo.businessunit_id IS NULL \n" +
					"           OR EXISTS (SELECT 1 FROM customeractivities ca, product p, productgroup pg \n" +
					"                      WHERE ca.customer_id = cc.customer_link_id \n" +
					"                            AND ca.activity_id = pg.activity_id \n" +
					"                            AND pg.productgroup_id = p.productgroup_id \n" +
					"                            AND p.product_id = ? \n" +
					"                            AND ca.processbusinessunit_id = cpo.businessunit_id)) \n";
			}
			stmt = con.prepareStatement(sqlStatement);

			// Bind order follows the append order in this method (open, invoice line type, date,
			// product), which differs from the other combo method.
			int idx = 1;
			stmt.setLong(idx++, customerId);
          
			if (filterOnOpenOrders){
				stmt.setInt(idx++, 1);
			}
			if (invoiceLineTypeId > 0){
				stmt.setLong(idx++, invoiceLineTypeId);
			}
			if (startDate != null){
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, startDate);
			}
			if (productId > 0){
				stmt.setLong(idx++, productId);
			}

			rs = stmt.executeQuery();

			data = new ArrayList<ContractPurchaseOrder>();
			ContractPurchaseOrder cpo = null;
			while (rs.next()) {
				idx = 1;
				cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				
				data.add(cpo);
			}
		}catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return data;
	}
	
	/**
	 * POs of the contract that expire on or after the termination date, with only id and start
	 * date filled. Returns null after an error.
	 */
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		Date contractTerminationDate = ABSDateUtils.fromLongToDate(contractTerminationDateLong);
		try	{
			String sqlStatement =
			"  \tselect cpo.contractpurchaseorder_id, cpo.startdate " +
			" \t  from contractpurchaseorder cpo " +
			" \t where cpo.contract_id = ? " +
			" \t\t and cpo.expirationdate >= ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,contractID);
			stmt.setDate(2, contractTerminationDate);
			
			rs = stmt.executeQuery();
			while (rs.next()){
				int index = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(index++));
				cpo.setStartDate(rs.getDate(index++));
				contractPurchaseOrders.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPurchaseOrders;
	}
	
	
	/**
	 * Pulls the expiration of a PO back to the contract termination date, but never before the
	 * PO's own start date. Only a PO that currently expires after the termination date is changed.
	 */
	public void updateContractPurchaseOrderForTerminatedContract(ContractPurchaseOrder contractPurchaseOrder, long contractTerminationDateLong) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			Date terminationDate = ABSDateUtils.fromLongToDate(contractTerminationDateLong);
			String sqlStatement = 
			"update contractpurchaseorder cpo " +
			"   set cpo.expirationdate = ? " +
			" where cpo.contractpurchaseorder_id = ? " +
			"   and cpo.expirationdate > ?";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Uses the termination date when compareSQLDates(termination, start) is zero or
			// positive, otherwise the PO start. Example: termination on the 1st of March, PO
			// starting on the 1st of April and expiring on the 31st of December gives an
			// expiration of the 1st of April.
			stmt.setDate(index++, ABSDateUtils.compareSQLDates(terminationDate, contractPurchaseOrder.getStartDate()) >=0 ? terminationDate : contractPurchaseOrder.getStartDate());  
			stmt.setLong(index++, contractPurchaseOrder.getID());
			stmt.setDate(index++, terminationDate);
			
			stmt.executeUpdate();
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * POs of a contract that overlap the contract period, still have value left (or have value and
	 * invoiced amount both 0), are not single-customer POs, and either have no business unit or
	 * one from the given list. Returns null after an error.
	 */
	public ArrayList<ContractPurchaseOrder> getAvailableContractPurchaseOrders(long contractID, Date contractStartDate, Date contractEndDate, List<Long> customerBUIDList) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();

		// A null list becomes empty, so only POs without a business unit can match.
		if(customerBUIDList==null) customerBUIDList = Collections.emptyList();

		try	{
			String sqlStatement =
			"select CPO.CONTRACTPURCHASEORDER_ID,\n" +
			"       CPO.PURCHASEORDERNUMBER,\n" +
			"       CPO.STARTDATE,\n" +
			"       CPO.EXPIRATIONDATE,\n" +
			"				CPO.BUSINESSUNIT_ID,\n" +
			"       (select BU.CODE\n" +
			"          from BUSINESSUNIT BU\n" +
			"         where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)\n" +
			"  from CONTRACTPURCHASEORDER CPO\n" +
			" where CPO.CONTRACT_ID = ?\n" +
			"   and CPO.STARTDATE < ?\n" +
			"   and CPO.EXPIRATIONDATE > ?\n" +
			"   and ((CPO.INVOICEDAMOUNT < CPO.VALUE) " +
				    "OR " +
				    "(CPO.INVOICEDAMOUNT = 0 AND CPO.VALUE = 0))\n";
			sqlStatement += "   and CPO.SINGLECUSTOMERPO = ?\n";
			// One extra placeholder is added for 0 so that NVL maps POs without a business unit
			// onto it. Example: list [4, 9] gives in (?, ?, ?) bound to 4, 9, 0.
			sqlStatement +=
			"   and NVL(CPO.BUSINESSUNIT_ID, 0) in ("+getParams(customerBUIDList.size()+1)+")";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++,contractID);
			stmt.setDate(index++, contractEndDate);
			stmt.setDate(index++, contractStartDate);
			stmt.setString(index++, "N");
			for(Long buID : customerBUIDList)
				stmt.setLong(index++, buID);

			// This is the extra placeholder that lets POs without a business unit through.
			stmt.setLong(index++, 0);


			rs = stmt.executeQuery();
			while (rs.next()){
				int idx = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				long buID = rs.getLong(idx++);
				// The code column is read only when a business unit id exists; otherwise the PO
				// keeps no business unit.
				if(!rs.wasNull()){
					cpo.setBusinessUnit(new BusinessUnit(buID));
					cpo.getBusinessUnit().setCode(rs.getString(idx));
				}

				contractPurchaseOrders.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPurchaseOrders;
	}

	/**
	 * POs of a contract that can still be linked to the given contract customer, with only id,
	 * number and dates filled.
	 */
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrdersForPurchaseOrderToCustomerCombo(ContractCustomer contractCustomer) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();

		try	{
			// Conditions: unexpired today, value still open under its close action, overlapping
			// the contract customer's period, single-customer POs only if they are unused or
			// already used by this contract customer, a matching business unit, and not already
			// linked to this contract customer.
			String sqlStatement =
			"select CPO.CONTRACTPURCHASEORDER_ID,\n" +
			"       CPO.PURCHASEORDERNUMBER,\n" +
			"       CPO.STARTDATE,\n" +
			"       CPO.EXPIRATIONDATE\n" +
			"  from CONTRACTPURCHASEORDER CPO\n" +
			" where CPO.CONTRACT_ID = ?\n" +
			"   and CPO.EXPIRATIONDATE > ?\n" +
			"   and ((CPO.VALUE > CPO.INVOICEDAMOUNT) or\n" +
			"       (CPO.INVOICEDAMOUNT = 0 and CPO.VALUE = 0) or CPO.CLOSEACTION = ? or\n" +
			"       (CPO.VALUE * CPO.MAXPERCENTAGE / 100 > CPO.INVOICEDAMOUNT and\n" +
			"       CPO.CLOSEACTION = ?))\n" +
			"   and CPO.STARTDATE < ?\n" +
			"   and CPO.EXPIRATIONDATE > ?\n" +
			"   and ((CPO.SINGLECUSTOMERPO = 'N') or\n" +
			"       (CPO.SINGLECUSTOMERPO = 'Y' and not exists\n" +
			"        (select 1\n" +
			"            from CONTRACTPOCUSTOMER CPOC\n" +
			"           where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID)) or\n" +
			"       (CPO.SINGLECUSTOMERPO = 'Y' and exists\n" +
			"        (select 1\n" +
			"            from CONTRACTPOCUSTOMER CPOC\n" +
			"           where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
			"             and CPOC.CONTRACTCUSTOMER_ID = ?)))\n" +
			"   and ((CPO.BUSINESSUNIT_ID is null) or (CPO.BUSINESSUNIT_ID = ?) or\n" +
			"       exists (select 1\n" +
			"                 from CUSTOMERACTIVITIES CA\n" +
			"                where CA.CUSTOMER_ID = ?\n" +
			"                  and CA.PROCESSBUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID))\n" +
			"   and CPO.CONTRACTPURCHASEORDER_ID not in\n" +
			"       (select CPO.CONTRACTPURCHASEORDER_ID\n" +
			"          from CONTRACTPOCUSTOMER CPOC, CONTRACTPURCHASEORDER CPO\n" +
			"         where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
			"           and CPOC.CONTRACTCUSTOMER_ID = ?)\n";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Bind order: contract, today, close action 1, close action 2, customer end, customer
			// start, contract customer, default business unit, customer, contract customer.
			stmt.setLong(index++, contractCustomer.getContractID());
			stmt.setDate(index++, java.sql.Date.valueOf(LocalDate.now()));
			// Close action 1 is accepted without any check on the amount. Close action 2 is
			// accepted while VALUE * MAXPERCENTAGE / 100 is above the invoiced amount.
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 2);
			stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
			stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
			stmt.setLong(index++, contractCustomer.getID());
			// The customer and its default business unit must both be set on the contract
			// customer.
			stmt.setLong(index++, contractCustomer.getCustomer().getDefaultBU().getID());
			stmt.setLong(index++, contractCustomer.getCustomerID());
			stmt.setLong(index, contractCustomer.getID());
			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));

				contractPurchaseOrders.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPurchaseOrders;	
	}
	
	/**
	 * Ids only of the contract's POs that expire on or after the given date; null after an error.
	 */
	public ArrayList<ContractPurchaseOrder> getAllCPOForContractIDAndEndDate(long contractID, long endDateLong) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();

		try	{
			String sqlStatement =
			" select cpo.contractpurchaseorder_id " +
			 "  from contractpurchaseorder cpo " +
			 " where cpo.contract_id = ? " +
			 "   and cpo.expirationdate >= ?";
			

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(endDateLong));
			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				ContractPurchaseOrder cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				contractPurchaseOrders.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPurchaseOrders;
	}

	/**
	 * One DTO per PO used on the invoice, with the invoice header data and the total of its EXTEND
	 * 'Y' lines, counting ADJUSTEDAMOUNT when a line has an adjustment reason. Sorted by PO
	 * number; null after an error.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsLinkedToInvoice(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();

		try	{
			// The grouping produces one row per PO, so distinct adds nothing to the result.
			String sqlStatement =
			"select distinct(CPO.CONTRACTPURCHASEORDER_ID), " +
			"				CPO.PURCHASEORDERNUMBER, " +
			"				IH.INVOICEHEADER_ID, " +
			"				IH.INVOICENUMBER, " +
			"				IH.INVOICEDATE, " +
			"				IH.STATUS_ID, " +
			"				sum(case" +
            "                when IL.ADJUSTMENTREASON_ID is null then" +
            "                  IL.AMOUNT" +
            "                else" +
            "                  IL.ADJUSTEDAMOUNT" +
            "               end) " +
			"	 from CONTRACTPURCHASEORDER CPO " +
			"	 join INVOICELINE IL on CPO.CONTRACTPURCHASEORDER_ID = IL.CONTRACTPURCHASEORDER_ID " +
			"	 join INVOICEHEADER IH on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
			"	where IH.INVOICEHEADER_ID = ? " +
			"		and IL.EXTEND = ? " +
			"	group by CPO.CONTRACTPURCHASEORDER_ID, CPO.PURCHASEORDERNUMBER, IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE, IH.STATUS_ID " +
			"	order by CPO.PURCHASEORDERNUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setString(index, "Y");

			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));
				cpo.setInvoiceHeaderID(rs.getLong(idx++));
				cpo.setInvoiceNumber(rs.getString(idx++));
				cpo.setInvoiceDate(rs.getDate(idx++));
				cpo.setInvoiceStatusID(rs.getLong(idx++));
				cpo.setInvoicedValue(rs.getDouble(idx++));

				contractPOs.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPOs;
	}

	/**
	 * POs a customer's invoice could move to: linked to the customer for a period that covers the
	 * invoice date, other than the current PO, and with room for the amount under their close
	 * action. Sorted by PO number; null after an error.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChanging(long customerID, Date invoiceDate, long existingCpoId, double cpoInvoicedValue) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();

		try	{
			// Room by close action: 0 needs VALUE - INVOICEDAMOUNT >= amount (1000 - 700 allows up
			// to 300); 1 always passes; 2 uses VALUE * MAXPERCENTAGE / 100 as the limit (1000 at
			// 110 allows up to 400 more after 700).
			String sqlStatement =
			"select CPO.CONTRACTPURCHASEORDER_ID, " +
			"				CPO.PURCHASEORDERNUMBER " +
			" 	from CUSTOMER C " +
			" 	join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
			"	join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
			"	join CONTRACTPURCHASEORDER CPO on CPO.CONTRACTPURCHASEORDER_ID = CPOC.CONTRACTPURCHASEORDER_ID " +
			"	where C.CUSTOMER_ID = ? " +
			"		and ? >= CPOC.STARTDATE " +
			"		and ? <= CPOC.ENDDATE " +
			"		and CPO.CONTRACTPURCHASEORDER_ID <> ? " +
			"		and ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT >= ?)) or " +
			"				 (CPO.CLOSEACTION = 1) or      " +
			"			 (CPO.CLOSEACTION = 2 and ((CPO.VALUE * CPO.MAXPERCENTAGE / 100) - CPO.INVOICEDAMOUNT) >= ?))"+
			"  order by CPO.PURCHASEORDERNUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, invoiceDate);
			stmt.setDate(index++, invoiceDate);
			stmt.setLong(index++, existingCpoId);
			// The same amount is bound for the close action 0 and close action 2 checks.
			stmt.setDouble(index++, cpoInvoicedValue);
			stmt.setDouble(index++, cpoInvoicedValue);

			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));

				contractPOs.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPOs;
	}

	/**
	 * POs that every listed customer is linked to, other than the current PO, with room for the
	 * total amount under their close action. Unlike the single-invoice version it does not check
	 * link dates.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableForChangingOnMultipleInvoices(List<Long> customerIDs, long existingCpoId, double totalInvoicedValue) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();

		// A null or empty list returns an empty result without querying.
		if(ABSCollectionsUtils.isEmpty(customerIDs)) return contractPOs;

		try	{
			// The count subquery counts this PO's links to customers in the list; it has to reach
			// the list size. Example: three customers and a PO linked to two of them gives 2 < 3,
			// so the PO is excluded. A duplicate id raises the required count without matching
			// more links.
			String sqlStatement =
			"select CPO.CONTRACTPURCHASEORDER_ID, " +
			"          CPO.PURCHASEORDERNUMBER " +
			"      from CONTRACTPURCHASEORDER CPO " +
			" where CPO.CONTRACTPURCHASEORDER_ID <> ? " +
			"  		and ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT >= ?)) or " +
			"				 (CPO.CLOSEACTION = 1) or      " +
			"			 (CPO.CLOSEACTION = 2 and ((CPO.VALUE * CPO.MAXPERCENTAGE / 100) - CPO.INVOICEDAMOUNT) >= ?))"+
			"   and ? <= (select count(CPOC.CONTRACTPURCHASEORDER_ID) " +
			"              from CONTRACTCUSTOMER CC " +
			"               join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
			"                where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID " +
			"               and CC.CUSTOMER_LINK_ID in "+ addMarksInSQLStatement(customerIDs.size())+ ")" +
			"  order by CPO.PURCHASEORDERNUMBER";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, existingCpoId);
			stmt.setDouble(index++, totalInvoicedValue);
			stmt.setDouble(index++, totalInvoicedValue);
			// The list size is bound before the ids, matching the placeholder order; one
			// placeholder per customer id follows.
			stmt.setInt(index++, customerIDs.size());

			for(Long id : customerIDs) stmt.setLong(index++, id);

			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));

				contractPOs.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPOs;
	}
	
	/**
	 * Ids of the invoice line types allowed on a PO, with no other fields loaded; null after an
	 * error.
	 */
	public ArrayList<InvoiceLineType> getAllCPOInvoiceLineTypes(long contractPONumberID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineType> invoiceLineTypes = new ArrayList<InvoiceLineType>();

		try	{
			String sqlStatement =
			"select CILT.INVOICELINETYPE_ID\n" +
			"  from CONTRACTPOINVOICELINETYPE CILT\n" +
			" where CONTRACTPURCHASEORDER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractPONumberID);

			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				InvoiceLineType ilt = new InvoiceLineType(rs.getLong(idx++));
				invoiceLineTypes.add(ilt);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return invoiceLineTypes;
	}
	
	
	/**
	 * PO choices for a contract's product or miscellaneous entries, with optional date-activity
	 * and product, size and finishing-method filters read from the criteria and removed from it.
	 */
	public ArrayList<ContractPurchaseOrder> getAllContractPurchaseOrdersForContractProductMisc(long contractID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractPurchaseOrder> data = null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			SelectionCriteria.ConditionObject co = null;

			Date startDate = null;
			Date endDate = null;
			co = sc != null ? sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT_DATEACTIVE") : null;
			if (co != null){
				startDate = (Date) co.getValue();
				sc.removeCondition(co);
			}
			co = sc != null ? sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT_DATEINACTIVE") : null;
			if (co != null){
				endDate = (Date) co.getValue();
				sc.removeCondition(co);
			}
			else{
				endDate = ABSDateUtils.getABSMaxDate();
			}

			long productId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_CONTRACT_PRODUCT") : null;
			if (co != null){
				productId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			long sizeDefId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_SIZEDEF") : null;
			if (co != null){
				sizeDefId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			long fmId = -1;
			co = sc != null ? sc.getConditionForField("FILTER_ON_FINISHINGMETHOD") : null;
			if (co != null){
				fmId = co.getValue() != null ? (Long) co.getValue() : -1;
				sc.removeCondition(co);
			}

			String sqlStatement =
			"select CPO.CONTRACTPURCHASEORDER_ID, " +
			"       CPO.PURCHASEORDERNUMBER, " +
			"       CPO.STARTDATE, " +
			"       CPO.EXPIRATIONDATE " +
			"  from CONTRACTPURCHASEORDER CPO " +
			" where CPO.CONTRACT_ID = ? ";

			// Placeholders in order: endDate, startDate, today. The PO must start by endDate, or
			// expire after both startDate and today, and must still be open by value or close
			// action 1.
			if (startDate != null){
				sqlStatement +=
				"   		and (CPO.STARTDATE <= ? or (CPO.EXPIRATIONDATE > ? and CPO.EXPIRATIONDATE > ?)) " +
				"   		and (CPO.VALUE > CPO.INVOICEDAMOUNT or CPO.CLOSEACTION = 1) ";
			}
			// Needs only the product id; a size or finishing method that is missing binds -1 in
			// its place. A PO with no lines always passes.
			if (productId > 0){
				long specialSizeID = pdSizeDefinition.getSizeStarID();
				sqlStatement +=
				"   and (not exists " +
				" (select 1 " +
				"          from CONTRACTPURCHASEORDERLINE CPOL " +
				"         where CPOL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID) " +
				"    or exists " +
				" (select 1 " +
				"          from CONTRACTPURCHASEORDERLINE CPOL " +
				"         where CPOL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID " +
				"           and CPOL.PRODUCT_LINK_ID = ? " +
				"           and (CPOL.SIZEDEFINITION_LINK_ID = ? or " +
				"               CPOL.SIZEDEFINITION_LINK_ID = " + specialSizeID + ")" +
				"           and CPOL.FINISHINGMETHOD_ID = ? " +
				"           and CPOL.WEARER_ID is null))";
			}

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, contractID);
			// Today comes from the application server clock.
			if (startDate != null){
				Date sysdate = java.sql.Date.valueOf(LocalDate.now());
				stmt.setDate(idx++, endDate);
				stmt.setDate(idx++, startDate);
				stmt.setDate(idx++, sysdate);
			}
			if (productId > 0){
				stmt.setLong(idx++, productId);
				stmt.setLong(idx++, sizeDefId);
				stmt.setLong(idx++, fmId);
			}
			rs = stmt.executeQuery();

			data = new ArrayList<ContractPurchaseOrder>();
			ContractPurchaseOrder cpo = null;
			while (rs.next()) {
				idx = 1;
				cpo = new ContractPurchaseOrder(rs.getLong(idx++));
				cpo.setContract(new Contract(contractID));
				cpo.setPurchaseOrderNumber(rs.getString(idx++));
				cpo.setStartDate(rs.getDate(idx++));
				cpo.setExpirationDate(rs.getDate(idx++));
				
				data.add(cpo);
			} 
		}catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return data;
	}
	/**
	 * Index-to-expression map for the monitor grid; indexes 0 to 20 match the order in which
	 * dynamicGetCollection reads the visible columns. Any other index gives an empty string.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {

		switch (index) {
			case 0: //STARTDATE
				return "CPO.STARTDATE";
			case 1: //Purchase Order Number
				return "CPO.PURCHASEORDERNUMBER";
			case 2://EXPIRATIONDATE
				return "CPO.EXPIRATIONDATE";
			case 3://VALUE
				return "CPO.VALUE";
			case 4: //invoiced amount
				return "CPO.INVOICEDAMOUNT";
			case 5: //warn percentage
				return "CPO.WARNPERCENTAGE";	
			case 6://days
				return "CPO.WARNDAYS";
			case 7://Process BU code
				return "(select BU.CODE from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)";
			case 8://Process BU Description
				return "(select BU.DESCRIPTION from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = CPO.BUSINESSUNIT_ID)";
			case 9: // System user ID
				return "CPO.SYSTEMUSER_ID";
			case 10: //Timestamp
				return "CPO.TIMESTAMP";
			// Percentage already invoiced, e.g. 250 of 1000 gives 25; 0 when either amount is 0 or
			// negative.
			case 11:
				return "case" +
				"         when CPO.VALUE > 0 and CPO.INVOICEDAMOUNT > 0 then" +
						"          (CPO.INVOICEDAMOUNT / CPO.VALUE) * 100" +
						"          else" +
						"          0" +
						"       end";
			case 12://getCloseAction
				return "CPO.CLOSEACTION";
			case 13://getMaxPercentage
				return "CPO.MAXPERCENTAGE";
			case 14: //Single customer PO
				return "CPO.SINGLECUSTOMERPO";
			case 15://Contract Code
				return "C.CODE";
			case 16://Contract Description
				return "C.DESCRIPTION";
			case 17://getPercentageRemaining
				return sqlForPercentageRemaining;
			case 18://getEsimatedWeeksRemaining
				return sqlForEstimatedWeeksRemaining;
			// 'Y' when the PO has at least one PO line, read as the product-PO flag.
			case 19:
				return "case" +
				"         when (select count(1)" +
				"                 from CONTRACTPURCHASEORDERLINE CPOL" +
				"                where CPOL.CONTRACTPURCHASEORDER_ID =" +
				"                      CPO.CONTRACTPURCHASEORDER_ID) > 0 then" +
				"          'Y'" +
				"         else" +
				"          'N'" +
				"       end";
			// With more than one linked customer the localised Multiple label is placed inside
			// quotes in the SQL; otherwise the single customer's number as text, or NULL when none
			// is linked.
			case 20://customerNumber
				return " case when 1 < (select count(1)\n" +
				"    from CONTRACTPOCUSTOMER CPOC\n" +
				"    join CONTRACTCUSTOMER CC\n" +
				"      on CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID\n" +
				"    join CUSTOMER C\n" +
				"      on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
				"   where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID)  then '"+
				getResourceBundle("ContractPurchaseOrderMonitor_Res")
						.getString("lblMultiple")+
				"' else (select TO_CHAR(C.CUSTOMERNUMBER)\r\n" +
				"    from CONTRACTPOCUSTOMER CPOC\r\n" +
				"    join CONTRACTCUSTOMER CC\r\n" +
				"      on CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID\r\n" +
				"    join CUSTOMER C\r\n" +
				"      on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\r\n"+
				"   where CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID) end ";
			default:
				return "";
		}
	}

	/**
	 * Search for the PO monitor: builds the filters from special conditions, lets the helper add
	 * visible columns, sorting and row limits, and returns DTOContractPOMonitor rows. For a count
	 * request it returns a one-element list holding the count. A null criteria object gives null.
	 */
	@Override
	public List dynamicGetCollection(SelectionCriteria sc)
		throws ServerArchipelException {
		// The base statement has no SELECT list; prepareDynamicSql adds it from the fixed and
		// visible columns.
		if(sc==null) return null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement =
			" from CONTRACTPURCHASEORDER CPO " +
			"  join CONTRACT C " +
			"    on C.CONTRACT_ID = CPO.CONTRACT_ID " +
			" where 0 = 0";
			SelectionCriteria.ConditionObject co = null;
			String customerName = null;
			// Each special condition is removed as it is read, so getSQLWhere later sees only the
			// generic ones. Text filters added through getOneWhereClause have no value bound
			// below.
			if( (co = sc.getAndRemoveCondition("name")) != null){
				customerName = (String)co.getValue();
				sqlStatement +=
				" and exists (select 1\n" +
				"          from CUSTOMER CUST\n" +
				"          join CONTRACTCUSTOMER CC\n" +
				"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
				"          join CONTRACTPOCUSTOMER CPOC\n" +
				"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
				"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
				"         where " + getOneWhereClause("name","CUST.NAME",co.getRelOperator(),customerName,true) + ") ";
			}
			long contractID = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACT_CODE")) != null) {
				contractID = (Long) co.getValue();
				sqlStatement += " and C.CONTRACT_ID = ? ";
			}
			String contractDescription = null;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACT_DESCRIPTION")) != null) {
				contractDescription = (String) co.getValue();
				sqlStatement += " and " + getOneWhereClause("C.DESCRIPTION","C.DESCRIPTION",co.getRelOperator(),contractDescription,true);
			}
			long custID = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CUSTOMER")) != null) {
				custID = (Long) co.getValue();
				sqlStatement += " and exists (select 1\n" +
						"          from CUSTOMER CUST\n" +
						"          join CONTRACTCUSTOMER CC\n" +
						"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
						"          join CONTRACTPOCUSTOMER CPOC\n" +
						"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
						"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
						"         where CUST.customer_id = ? )";
			}
			String poNumber = null;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_PURCHASE_ORDER_NUMBER")) != null) {
				poNumber = (String)co.getValue();
				sqlStatement += " and " + getOneWhereClause("CPO.PURCHASEORDERNUMBER ","CPO.PURCHASEORDERNUMBER ",co.getRelOperator(),poNumber,true);
			}
			String other = null;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CHAIN")) != null) {
				other = (String)co.getValue();
				sqlStatement += " and exists (select 1\n" +
						"          from CHAIN \n" +
						"          join CUSTOMER CUST\n" +
						"            on CUST.CHAIN_ID = CHAIN.CHAIN_ID\n" +
						"          join CONTRACTCUSTOMER CC\n" +
						"            on CUST.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\n" +
						"          join CONTRACTPOCUSTOMER CPOC\n" +
						"            on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
						"           and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID\n" +
						"         where " + getOneWhereClause("CHAIN.CODE ","CHAIN.CODE ",co.getRelOperator(),other,true) + ") ";
			}
			if ((co = sc.getAndRemoveCondition("FILTER_ON_CONTRACTTYPE")) != null) {
				other = (String)co.getValue();
				sqlStatement += " and  exists (select 1 \n" +
				" from contracttype ct \n" +
				" where ct.contracttype_id = c.contracttype_id \n" +
				" and  " + getOneWhereClause("ct.code ","ct.code ",co.getRelOperator(),other,true) + ") ";
			}


			if ((co = sc.getAndRemoveCondition("FILTER_ON_EXTERNAL_OWNER")) != null) {
				other = (String)co.getValue();
				sqlStatement += " and " + getOneWhereClause("c.owner ","c.owner ",co.getRelOperator(),other,true);
			}

			// The estimated weeks, percentage and expiry filters keep rows whose computed value is
			// strictly below the given number; -1 means not requested.
			int estimatedWeeks = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_ESTIMATED_WEEKS")) != null) {
				estimatedWeeks = (Integer) co.getValue();
				sqlStatement +=
				" and ( " +
				sqlForEstimatedWeeksRemaining +
				" ) < ? ";
			}
			int perc = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_PERCENTAGE")) != null) {
				perc = (Integer) co.getValue();
				sqlStatement += " and ( " + getDBColumnNameByIndex(17) + " ) < ? ";
			}
			int expires = -1;
			if ((co = sc.getAndRemoveCondition("FILTER_ON_EXPIRE_WEEKS")) != null) {
				expires = (Integer) co.getValue();
				sqlStatement +=
				" and ( " +
				sqlForExpiresWeeks +
				" ) < ? ";
			}
			double poValueFrom=0d, poValueTo=0d;
			boolean poValueRange = false;
			// Two VALUE conditions form a range and are taken in the order they are found. A lone
			// VALUE condition is used up without adding a filter.
			if ((co = sc.getAndRemoveCondition("VALUE")) != null) {
				poValueFrom = (double)co.getValue();

				if ((co = sc.getAndRemoveCondition("VALUE")) != null) {
					poValueTo = (double) co.getValue();
					poValueRange = true;
					sqlStatement += " and  " + getDBColumnNameByIndex(3) + "  < ? ";
					sqlStatement += " and  " + getDBColumnNameByIndex(3) + "  > ? ";
				}
			}

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			//Compute the needed columns and build a sql string based on the conditions, visible fields
			int nrCols = 21;
			// columns[i] says whether expression i from getDBColumnNameByIndex is in the select;
			// the reads below must follow the same order.
			boolean[] columns = getVisibleColumns(sc, nrCols);
			getOrdereredColumns(sc, nrCols);
			getVisibleAdditionalColumns(sc);
			//Compute the sql according to cols and ordering and populate where clause with values
			//please note the prerequisite cols : contractpurchaseorder id, currencyid, close action
			String fixedColumns = "CPO.CONTRACTPURCHASEORDER_ID, C.CURRENCY_ID, CPO.CLOSEACTION ";
			// The three fixed columns always come first, before the visible ones.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc,sqlStatement,fixedColumns,"CPO.CONTRACTPURCHASEORDER_ID", this);

			stmt = con.prepareStatement(sqlToExecute);
			// Bind order must follow the order in which placeholders were appended: contract,
			// customer, weeks, percentage, expiry, value range, then the generic conditions and
			// the row-load values.
			int index = 1;
			if(contractID>-1)stmt.setLong(index++, contractID);
			if (custID > -1) stmt.setLong(index++, custID);
			if (estimatedWeeks > -1) stmt.setLong(index++, estimatedWeeks);
			if (perc > -1) stmt.setLong(index++, perc);
			if (expires > -1) stmt.setLong(index++, expires);
			// The larger value goes to VALUE < ? and the smaller to VALUE > ?, whichever order
			// they arrived in. Example: 500 and 100 give 100 < VALUE < 500, both bounds exclusive.
			if(poValueRange){
				if(poValueFrom > poValueTo){
					stmt.setDouble(index++, poValueFrom);
					stmt.setDouble(index++, poValueTo);
				}else { 
					stmt.setDouble(index++, poValueTo);
					stmt.setDouble(index++, poValueFrom);
				}
			}
			
			// Generic conditions are bound starting at the current index, after the custom ones.
			if (sqlWhere != null) {
				doBindVariables(index,stmt, sc);
			}
			index=index+sc.getNoConditions();
			// Row-load values, such as row limits, are bound after all conditions.
			doBindRowLoadVariables(stmt,sc);

			rs = stmt.executeQuery();

			al = new ArrayList();
			// A count query returns its single number as the only list element.
			if (isCountSelect(sc)) {
				if (rs.next()) {
					al.add(rs.getLong(1));
					return al;
				}

			}
			while (rs.next()) {
				index = 1;
				long id = rs.getLong(index++);
				// create new instance for each po;
				DTOContractPOMonitor dto = new DTOContractPOMonitor(id);

				// Each row with a currency loads that currency again through a PDCurrency bean to
				// get its invoice amount decimals, which means one extra lookup per row.
				long currencyID = rs.getLong(index++);
				if( !rs.wasNull() ){
					Currency currency = new Currency(currencyID);
					PDCurrency pdCurrency = Main.getBean(PDCurrency.class);
					pdCurrency.loadInfo(currency);
					dto.setInvoiceAmountDecimals(currency.getInvoiceAmountDecimals());
				}
				//close action from the fixed columns
				dto.setCloseAction(rs.getInt(index++));
				//All the columns from select
	        	if (columns[0]) {
					// Each visible column advances the shared index by one, so the flags must be
					// checked in the same order as getDBColumnNameByIndex.
					dto.setStartDate(rs.getDate(index++));
				}
	        	if (columns[1]) {
					dto.setPurchaseOrderNumber(rs.getString(index++));
				}
	        	if (columns[2]) {
					dto.setExpirationDate(rs.getDate(index++));
				}
	        	if (columns[3]) {
					dto.setValue(rs.getDouble(index++));
				}
	        	if (columns[4]) {
					dto.setInvoicedAmount(rs.getDouble(index++));
				}
	        	if (columns[5]) {
					dto.setWarnPercentage(rs.getDouble(index++));
				}
	        	if (columns[6]) {
					dto.setWarnDays(rs.getInt(index++));
				}
	        	// The business unit has no real id in this view; code and description share one
	        	// placeholder object with id -1.
	        	BusinessUnit bu = null;
	        	if (columns[7]) {
	        		bu = new BusinessUnit(-1);
	        		bu.setCode(rs.getString(index++));
					dto.setBusinessUnit(bu);
				}
	        	if (columns[8]) {
					bu = dto.getBusinessUnit();
					if(bu==null){
		        		bu = new BusinessUnit(-1); //dummy id
					}
	        		bu.setDescription(rs.getString(index++));
					dto.setBusinessUnit(bu);
				}
	        	if (columns[9]) {
					dto.setSystemUserID(rs.getLong(index++));
				}
	        	if (columns[10]) {
					dto.setTimestamp(rs.getTimestamp(index++));
				}
				if (columns[11]) {
					dto.setPercInvoicedAmount(rs.getDouble(index++));
				}
				// When visible, this overwrites the close action already read from the fixed
				// columns with the same value.
				if (columns[12]) {
					dto.setCloseAction(rs.getInt(index++));
				}
				if (columns[13]) {
					dto.setMaxPercentage(rs.getDouble(index++));
				}
				if (columns[14]) {
					dto.setSingleCustomerPO("Y".equals(rs.getString(index++)));
				}
				if (columns[15]) {
					dto.setContractCode(rs.getString(index++));
				}
				if (columns[16]) {
					dto.setContractDescription(rs.getString(index++));
				}
				if (columns[17]) {
					dto.setPercentageRemaining(rs.getDouble(index++));
				}
				if (columns[18]) {
					dto.setEstimatedWeeksRemaining(rs.getLong(index++));
				}
				if (columns[19]) {
					dto.setProductPO("Y".equals(rs.getString(index++)));
				}
				if (columns[20]) {
					dto.setCustomerNumber(rs.getString(index++));
				}
				

				//Store the new DTO in the result ArrayList
				al.add(dto);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;

	}
	/**
	 * Invoices that used the PO, one row per invoice with the total of its EXTEND 'Y' lines
	 * (adjusted amount when a line has an adjustment reason), excluding invoices in the status
	 * returned for ("IN", "3"). Sorted by invoice date and then number.
	 */
	public ArrayList<DTOContractPurchaseOrderUsage> getCollectionForContractPurchaseOrderUsage(long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPurchaseOrderUsage> result = new ArrayList<DTOContractPurchaseOrderUsage>();
		try {
			String sqlStatement =
					"select IH.INVOICEHEADER_ID, " +
							"				IH.INVOICENUMBER,"+
							"        IH.INVOICEDATE,"+
							"        IH.DELTOCUSTOMER_LINK_ID,"+
							"        IH.DELTOCUSTOMERNUMBER,"+
							"        IH.DELTOCUSTOMERNAME,"+
							"        sum(case" +
							"						when IL.ADJUSTMENTREASON_ID is null then" +
							"							IL.AMOUNT" +
							"						else" +
							"							IL.ADJUSTEDAMOUNT" +
							"						end), " +
							"				IH.STATUS_ID,"+
							"        IH.SYSTEMUSER_ID,"+
							"        IH.TIMESTAMP"+
							"   from INVOICELINE IL"+
							"   join INVOICEHEADER IH"+
							"     on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID"+
							"  where IL.CONTRACTPURCHASEORDER_ID = ? " +
							"		and IL.EXTEND = ? " +
							"		and IH.STATUS_ID <> ?"+
							"  group by IH.INVOICEHEADER_ID,"+
							"           IH.INVOICENUMBER,"+
							"           IH.INVOICEDATE,"+
							"        	 IH.DELTOCUSTOMER_LINK_ID,"+
							"           IH.DELTOCUSTOMERNUMBER,"+
							"           IH.DELTOCUSTOMERNAME,"+
							"           IH.STATUS_ID,"+
							"           IH.SYSTEMUSER_ID,"+
							"           IH.TIMESTAMP"+
							"  order by IH.INVOICEDATE, IH.INVOICENUMBER";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, contractPurchaseOrderID);
			stmt.setString(index++, "Y");
			// Excluded status, looked up with the session locale.
			stmt.setLong(index++, appServerCache.getStatusID("IN", "3", getSession().getLocale()));

			rs =  stmt.executeQuery();
			while (rs.next()){
				index = 1;
				DTOContractPurchaseOrderUsage dto = new DTOContractPurchaseOrderUsage(rs.getLong(index++));
				dto.setInvoiceNumber(rs.getLong(index++));
				dto.setInvoiceDate(rs.getDate(index++));
				dto.setCustomerId(rs.getLong(index++));
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setValue(rs.getDouble(index++));
				dto.setInvoiceStatusId(rs.getLong(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Runs the estimated weeks expression for a single PO; returns 0 when the PO does not exist.
	 */
	public long getEstimatedWeeksRemaining(long contractPurchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long estimatedWeeksRemaining = 0;
		try {
			String sqlStatement =
					"select "  +

							sqlForEstimatedWeeksRemaining +
					"  from CONTRACTPURCHASEORDER CPO" +
					"  where CPO.CONTRACTPURCHASEORDER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			rs = stmt.executeQuery();

			// Only the first row is read.
			if(rs.next()) estimatedWeeksRemaining = rs.getLong(1);


		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return estimatedWeeksRemaining;
	}
	/**
	 * PO text to show for an invoice: the PO number of its single linked contract PO, the
	 * localised Multiple label when lines point to more than one PO, and otherwise the free
	 * PURCHASEORDER text on the invoice header.
	 */
	public String getPurchaseOrderForInvoice(long invoiceHeaderID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		String result = null;
		
		try {
			String sqlStatement1 =
			"select distinct(CPO.CONTRACTPURCHASEORDER_ID), CPO.PURCHASEORDERNUMBER" +
			"  from CONTRACTPURCHASEORDER CPO" +
			"  join INVOICELINE IL ON CPO.CONTRACTPURCHASEORDER_ID = IL.CONTRACTPURCHASEORDER_ID" +
			"  where IL.INVOICEHEADER_ID = ? ";

			stmt1 = con.prepareStatement(sqlStatement1);
			stmt1.setLong(1, invoiceHeaderID);
			rs1 = stmt1.executeQuery();
			
			// A first row gives the PO number.
			if(rs1.next()) {
				result = rs1.getString(2);
			}
			
			// A second row means at least two different POs, so the label replaces the number.
			if(rs1.next()) {
				result = getResourceBundle().getString("Multiple");
			}
			
			// The header text is used when no PO is linked or the linked PO has a null number.
			if(result==null){
				String sqlStatement2 =
				"select IH.PURCHASEORDER" +
				"   from INVOICEHEADER IH"+
				"  where IH.INVOICEHEADER_ID = ? ";
				
				stmt2 = con.prepareStatement(sqlStatement2);
				stmt2.setLong(1, invoiceHeaderID);
				rs2 = stmt2.executeQuery();
				
				if(rs2.next()){
					result = rs2.getString(1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs1, stmt1);
			DbUtils.close(rs2, stmt2);
		}
		return result;
	}
	
	/**
	 * Adds the amount to the PO's invoiced amount inside the UPDATE and records the user and time,
	 * in the same way as updateInvoicedAmount.
	 */
	public void updateChangePOSettledInvoice(long contractPurchaseOrderID, double invoicedAmount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try{
			String sqlStatement =
			" update CONTRACTPURCHASEORDER " +
			" 		set INVOICEDAMOUNT = INVOICEDAMOUNT + ?, "+
			" 		" +
			" 		SYSTEMUSER_ID = ?, " +
			" 		" +
			" 		TIMESTAMP = ? " +
			"  where CONTRACTPURCHASEORDER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDouble(index++, invoicedAmount);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, contractPurchaseOrderID);

			stmt.executeUpdate();
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * On reactivation, moves every PO of the contract that expired exactly on the contract's end
	 * date to the new end date. It must be called while the Contract still holds the old end date,
	 * because that date selects the rows.
	 */
	public void updatePurchaseOrdersOnReactivatedContract(Contract contract, long newEndDate) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement =
			"update CONTRACTPURCHASEORDER CPO\r\n" +
			"   set CPO.EXPIRATIONDATE = ?, " +
			"		CPO.SYSTEMUSER_ID = ?, " +
			"		CPO.TIMESTAMP = ?\r\n" +
			" where CPO.CONTRACT_ID = ?\r\n" +
			"   and CPO.EXPIRATIONDATE = ?";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(newEndDate));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, contract.getID());
			// POs with any other expiration date keep it.
			stmt.setDate(index, contract.getEndDate());
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Applies to every PO of the contract, whatever its dates.
	 */
	public void updateContractPurchaseOrdersStartDateEndDate(ContractDTO contract, long firstInvoiceDateLong) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Moves the PO start date to the first invoice date and keeps its duration in months
			String sqlStatement = 
			"update CONTRACTPURCHASEORDER CPO\r\n" +
			"	 set CPO.EXPIRATIONDATE" +
			"= ADD_MONTHS( ? , " +
			" round(MONTHS_BETWEEN(CPO.EXPIRATIONDATE, CPO.STARTDATE)) ),"+
			"      CPO.STARTDATE = ?, " +
			"		CPO.SYSTEMUSER_ID = ?, " +
			"		CPO.TIMESTAMP = ?\r\n" +
			" where CPO.CONTRACT_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// The same date is bound twice, as the base for ADD_MONTHS and as the new start.
			// Because the UPDATE's expressions use the row values from before it runs, the
			// duration comes from the old dates. Example: a PO from the 15th of January to the
			// 15th of July (6 months) with a first invoice on the 1st of March becomes the 1st of
			// March to the 1st of September.
			stmt.setDate(index++,ABSDateUtils.fromLongToDate(firstInvoiceDateLong));
			stmt.setDate(index++, ABSDateUtils.fromLongToDate(firstInvoiceDateLong));
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, contract.getID());
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	/**
	 * Customer number, contract code and customer name for the customer an invoice was delivered
	 * to, provided that customer is linked to the given PO through a contract customer. Returns
	 * null when nothing matches or after an error.
	 */
	public DTOCode getDelCustomerBasicInfoBasedOnIH(long invoiceHeaderID, long contractPurchaseOrderID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		
		try {
			// Here the alias CPO stands for CONTRACTPOCUSTOMER, not CONTRACTPURCHASEORDER.
			sqlStatement =
					"select C.CUSTOMERNUMBER, CONTRACT.CODE, C.NAME\r\n" +
					"  from INVOICEHEADER      IH,\r\n" +
					"       CONTRACT           CONTRACT,\r\n" +
					"       CUSTOMER           C,\r\n" +
					"       CONTRACTCUSTOMER   CC,\r\n" +
					"       CONTRACTPOCUSTOMER CPO\r\n" +
					" where IH.DELTOCUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n" +
					"   and C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID\r\n" +
					"   and CC.CONTRACT_ID = CONTRACT.CONTRACT_ID\r\n" +
					"   and CC.CONTRACTCUSTOMER_ID = CPO.CONTRACTCUSTOMER_ID\r\n" +
					"   and IH.INVOICEHEADER_ID = ?\r\n" +
					"   and CPO.CONTRACTPURCHASEORDER_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, contractPurchaseOrderID);
			
			rs = stmt.executeQuery();
			
			// Only the first matching row is used.
			if(!rs.next()) return null;
			
			return new DTOCode(rs.getLong(1), rs.getString(2), rs.getString(3));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}

	/**
	 * POs a customer's invoice can be assigned to: linked to the customer for a period that covers
	 * the invoice date and with room for the net amount under their close action (0 by remaining
	 * value, 1 always, 2 by value times MAXPERCENTAGE / 100). Sorted by PO number.
	 */
	public ArrayList<DTOContractPONumber> getAllCPOsAvailableToBeAssignedToInvoice(long customerID, Date invoiceDate, long invoiceHeaderID, double invoiceNetAmount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();

		try	{
			// Unlike getAllCPOsAvailableForChanging, no PO is excluded.
			String sqlStatement =
			"select CPO.CONTRACTPURCHASEORDER_ID, CPO.PURCHASEORDERNUMBER  " +
			" 	from CUSTOMER C " +
			" 	join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID " +
			"	join CONTRACTPOCUSTOMER CPOC on CPOC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID " +
			"	join CONTRACTPURCHASEORDER CPO on CPO.CONTRACTPURCHASEORDER_ID = CPOC.CONTRACTPURCHASEORDER_ID " +
			"	 where C.CUSTOMER_ID = ? " +
			"		 and ? >= CPOC.STARTDATE " +
			"		 and ? <= CPOC.ENDDATE " +
			" and ((CPO.CLOSEACTION = 0 and (CPO.VALUE - CPO.INVOICEDAMOUNT >= ?)) or " +
			" 	   (CPO.CLOSEACTION = 1) or " +
			" 	  (CPO.CLOSEACTION = 2 and " +
			" 	 ((CPO.VALUE * CPO.MAXPERCENTAGE / 100) - CPO.INVOICEDAMOUNT) >= ?))"+
			" order by CPO.PURCHASEORDERNUMBER ";
                          
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, invoiceDate);
			stmt.setDate(index++, invoiceDate);
			stmt.setDouble(index++, invoiceNetAmount);
			stmt.setDouble(index++, invoiceNetAmount);

			rs = stmt.executeQuery();

			while (rs.next()){
				int idx = 1;
				DTOContractPONumber cpo = new DTOContractPONumber(rs.getLong(idx++));
				cpo.setPoNumber(rs.getString(idx++));

				contractPOs.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPOs;
	}

	/**
	 * Close action 0 POs of a customer whose contract customer period covers the invoice date,
	 * each with its value minus what has been invoiced so far.
	 */
	public List<DTOContractPONumber> getListDtoContractPOWithRemainedValues(long customerID, Date invoiceDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOContractPONumber> contractPOs = new ArrayList<DTOContractPONumber>();
		try	{
			// The subtraction uses the plain AMOUNT of the lines, not the adjusted amount.
			// Example: VALUE 1000 with counted lines of 300 and 200 gives 500.
			String sqlStatement =
					"select CPO.CONTRACTPURCHASEORDER_ID," +
					"		CPO.PURCHASEORDERNUMBER," +
					"		CPO.VALUE -" +
					"		nvl((select sum(IL.AMOUNT)" +
					"			   from INVOICELINE IL" +
					"			   join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID" +
					"			  where IL.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID" +
					"				and IL.EXTEND = 'Y'"+
					" 				and IH.STATUS_ID <> ? ), 0)" +
					"  from CONTRACTPURCHASEORDER CPO," +
					"		CONTRACTCUSTOMER      CC," +
					"		CONTRACTPOCUSTOMER    CPOC" +
					" where CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID" +
					"       and CPOC.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID" +
					"   and CPO.CONTRACT_ID = CC.CONTRACT_ID" +
					"   and CC.STARTDATE <= ?" +
					"   and CC.ENDDATE >= ?" +
					"   and CC.CUSTOMER_LINK_ID = ?" +
					"   and CPO.CLOSEACTION = ? ";

			stmt = con.prepareStatement(sqlStatement);
			int id = 1;
			// The status placeholder is bound to the status looked up by ("IN", "3"). The remaining value subtracts
			// only lines with EXTEND 'Y' whose header is not in that status. A PO with no such
			// lines keeps its full value through nvl(..., 0).
			stmt.setLong(id++, appServerCache.getStatusID("IN", "3", getSession().getLocale()));
			stmt.setDate(id++, invoiceDate);
			stmt.setDate(id++, invoiceDate);
			stmt.setLong(id++, customerID);
			// Restricts the result to POs with close action 0.
			stmt.setLong(id, 0);
			rs = stmt.executeQuery();
			while (rs.next()){
				int idx = 1;
				long contractPOId = rs.getLong(idx++);
				String contractPONumber = rs.getString(idx++);
				DTOContractPONumber cpo = new DTOContractPONumber(contractPOId, contractPONumber);
				cpo.setRemainedValue(rs.getDouble(idx));

				contractPOs.add(cpo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contractPOs;
	}

	/**
	 * Fills number, invoiced amount, value, close action and contract with its purchase order type
	 * into the given PO and returns the same object. Without a matching row the PO is returned
	 * unchanged.
	 */
	public ContractPurchaseOrder loadMinimalInfo(ContractPurchaseOrder cpo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try	{
			String sqlStatement =
					"select CPO.PURCHASEORDERNUMBER,\r\n" +
							"       CPO.INVOICEDAMOUNT,\r\n" +
							"       CPO.VALUE,\r\n" +
							"       CPO.CLOSEACTION,\r\n" +
							"       C.CONTRACT_ID,\r\n" +
							"       C.PURCHASEORDERTYPE\r\n"+
							"  from CONTRACTPURCHASEORDER CPO, CONTRACT C\r\n" +
							" where CPO.CONTRACTPURCHASEORDER_ID = ? \r\n" +
							"   and CPO.CONTRACT_ID = C.CONTRACT_ID \r\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,cpo.getID());

			rs = stmt.executeQuery();

			// The lookup is by the PO id, so the loop body runs at most once for each matching
			// row.
			while (rs.next()){
				int index = 1;
				cpo.setPurchaseOrderNumber(rs.getString(index++));
				cpo.setInvoicedAmount(rs.getDouble(index++));
				cpo.setValue(rs.getDouble(index++));
				cpo.setCloseAction(rs.getInt(index++));
				cpo.setContract(new Contract(rs.getLong(index++)));
				cpo.getContract().setPurchaseOrderType(rs.getInt(index));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return cpo;
	}
}
