/*
 * Maps invoice headers to INVOICEHEADER and runs the invoice queries that the billing processes
 * need. The constructor fills the inherited statement fields, and create, store and loadInfo bind
 * or read the 24 columns in the fixed order of those strings. Referenced objects are stored as
 * bare IDs, with NULL for a missing or non-positive one. Several queries gather matching IDs
 * through getInvoiceHeaders and then fill each header. Others compute aggregates over INVOICELINE
 * and INVOICELINEPRODUCT, such as invoice totals or the billed wash quantity per week. The cost
 * center clean-up fills and reads the TMPCLEANUPHISTINVDATA work table in one method, empties it
 * in another, and marks invoices through updateCostCenterHistInvDataStatus.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of invoices (INVOICEHEADER) and the invoice queries of the billing processes.
 */
@Repository
public class PDInvoiceHeader extends PersistenceDelegate<InvoiceHeader> {

	/**
	 * Their column order is the order that createOrStore binds and that loadInfo and getCollection
	 * read.
	 */
	public PDInvoiceHeader() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeader> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// A null criteria, or a null clause from getSQLWhere, lists every invoice; variables
			// are bound only when a clause was appended to the where 0=0 base.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by INVOICENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				InvoiceHeader invoiceHeader = new InvoiceHeader(rs.getLong(index++));
				invoiceHeader.setInvoiceNumber(rs.getLong(index++));
				// getLong returns 0 for SQL NULL, so wasNull right after each foreign key read
				// decides between a null reference and a bare object holding only the ID.
				long customerID = rs.getLong(index++);
				invoiceHeader.setCustomer(rs.wasNull() ? null : new Customer(customerID));
				long debtorID = rs.getLong(index++);
				invoiceHeader.setDebtor(rs.wasNull() ? null : new Debtor(debtorID));
				long currencyID = rs.getLong(index++);
				invoiceHeader.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
				long invoiceBusinessUnitID = rs.getLong(index++);
				invoiceHeader.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBusinessUnitID));
				long invoiceFrequencyID = rs.getLong(index++);
				invoiceHeader.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
				// INVOICETYPE and the amount and day columns are read as primitives, so a NULL
				// there becomes 0 or 0.0, not null.
				invoiceHeader.setInvoiceType(rs.getInt(index++));
				long costCenterID = rs.getLong(index++);
				invoiceHeader.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
				long statusID = rs.getLong(index++);
				invoiceHeader.setStatus(rs.wasNull() ? null : new Status(statusID));
				invoiceHeader.setInvoiceDate(rs.getDate(index++));
				invoiceHeader.setStartDate(rs.getDate(index++));
				invoiceHeader.setEndDate(rs.getDate(index++));
				invoiceHeader.setNextPeriodStartDate(rs.getDate(index++));
				long routeControlID = rs.getLong(index++);
				invoiceHeader.setRouteControl(rs.wasNull() ? null : new RouteControl(routeControlID));
				long stopID = rs.getLong(index++);
				invoiceHeader.setStop(rs.wasNull() ? null : new Stop(stopID));
				invoiceHeader.setFormLayoutCode(rs.getString(index++));
				invoiceHeader.setCashCollected(rs.getDouble(index++));
				invoiceHeader.setPayThisAmount(rs.getDouble(index++));
				invoiceHeader.setCheckNumber(rs.getString(index++));
				invoiceHeader.setPaymentDiscount(rs.getDouble(index++));
				invoiceHeader.setPaymentDiscountDays(rs.getInt(index++));
				invoiceHeader.setSystemUserID(rs.getLong(index++));
				// Column 24, the timestamp, is the last one and is read without incrementing
				// index.
				invoiceHeader.setTimestamp(rs.getTimestamp(index));
				al.add(invoiceHeader);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If the handler returns instead of throwing, this is null when the failure came before
		// the list was created; otherwise it is the list in invoice number order.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeader invoiceHeader) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binding the ID moves index to 2, so reading skips column 1, the ID the object
			// already has.
			stmt.setLong(index++, invoiceHeader.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			invoiceHeader.setInvoiceNumber(rs.getLong(index++));
			long customerID = rs.getLong(index++);
			invoiceHeader.setCustomer(rs.wasNull() ? null : new Customer(customerID));
			long debtorID = rs.getLong(index++);
			invoiceHeader.setDebtor(rs.wasNull() ? null : new Debtor(debtorID));
			long currencyID = rs.getLong(index++);
			invoiceHeader.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
			long invoiceBusinessUnitID = rs.getLong(index++);
			invoiceHeader.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBusinessUnitID));
			long invoiceFrequencyID = rs.getLong(index++);
			invoiceHeader.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
			invoiceHeader.setInvoiceType(rs.getInt(index++));
			long costCenterID = rs.getLong(index++);
			invoiceHeader.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
			long statusID = rs.getLong(index++);
			invoiceHeader.setStatus(rs.wasNull() ? null : new Status(statusID));
			invoiceHeader.setInvoiceDate(rs.getDate(index++));
			invoiceHeader.setStartDate(rs.getDate(index++));
			invoiceHeader.setEndDate(rs.getDate(index++));
			invoiceHeader.setNextPeriodStartDate(rs.getDate(index++));
			long routeControlID = rs.getLong(index++);
			invoiceHeader.setRouteControl(rs.wasNull() ? null : new RouteControl(routeControlID));
			long stopID = rs.getLong(index++);
			invoiceHeader.setStop(rs.wasNull() ? null : new Stop(stopID));
			invoiceHeader.setFormLayoutCode(rs.getString(index++));
			invoiceHeader.setCashCollected(rs.getDouble(index++));
			invoiceHeader.setPayThisAmount(rs.getDouble(index++));
			invoiceHeader.setCheckNumber(rs.getString(index++));
			invoiceHeader.setPaymentDiscount(rs.getDouble(index++));
			invoiceHeader.setPaymentDiscountDays(rs.getInt(index++));
			invoiceHeader.setSystemUserID(rs.getLong(index++));
			invoiceHeader.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, InvoiceHeader invoiceHeader, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The new ID comes from getTableNextID and is set on the object before binding, so
				// the header carries it even if the insert then fails.
				id = getTableNextID(Transaction.getConnection(), "INVOICEHEADER");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			invoiceHeader.setID(id);
			stmt.setLong(index++, invoiceHeader.getID());
		}
		// On insert the ID is parameter 1, INVOICENUMBER 2 and TIMESTAMP 24; on update
		// INVOICENUMBER is 1, TIMESTAMP 23 and the ID 24, for the where clause.
		stmt.setLong(index++, invoiceHeader.getInvoiceNumber());
		// A missing reference, or one with ID 0 or less, is written as NULL, so a customer with ID
		// 0 reads back as a null customer.
		if (invoiceHeader.getCustomer() == null || invoiceHeader.getCustomer().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getCustomer().getID());
		}
		if (invoiceHeader.getDebtor() == null || invoiceHeader.getDebtor().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getDebtor().getID());
		}
		if (invoiceHeader.getCurrency() == null || invoiceHeader.getCurrency().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getCurrency().getID());
		}
		if (invoiceHeader.getInvoiceBusinessUnit() == null || invoiceHeader.getInvoiceBusinessUnit().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getInvoiceBusinessUnit().getID());
		}
		if (invoiceHeader.getInvoiceFrequency() == null || invoiceHeader.getInvoiceFrequency().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getInvoiceFrequency().getID());
		}
		stmt.setInt(index++, invoiceHeader.getInvoiceType());
		if (invoiceHeader.getCostCenter() == null || invoiceHeader.getCostCenter().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getCostCenter().getID());
		}
		if (invoiceHeader.getStatus() == null || invoiceHeader.getStatus().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getStatus().getID());
		}
		stmt.setDate(index++, invoiceHeader.getInvoiceDate());
		stmt.setDate(index++, invoiceHeader.getStartDate());
		stmt.setDate(index++, invoiceHeader.getEndDate());
		stmt.setDate(index++, invoiceHeader.getNextPeriodStartDate());
		if (invoiceHeader.getRouteControl() == null || invoiceHeader.getRouteControl().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getRouteControl().getID());
		}
		if (invoiceHeader.getStop() == null || invoiceHeader.getStop().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceHeader.getStop().getID());
		}
		stmt.setString(index++, invoiceHeader.getFormLayoutCode());
		stmt.setDouble(index++, invoiceHeader.getCashCollected());
		stmt.setDouble(index++, invoiceHeader.getPayThisAmount());
		stmt.setString(index++, invoiceHeader.getCheckNumber());
		stmt.setDouble(index++, invoiceHeader.getPaymentDiscount());
		stmt.setInt(index++, invoiceHeader.getPaymentDiscountDays());
		stmt.setLong(index++, sysUserID);
		// The row is stamped with the current time, not with the object's timestamp; on update id
		// stays 0 and that is what store's callers get.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, invoiceHeader.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row fails with vendor code 1403; the insert count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeader po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeader po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select INVOICEHEADER_ID, INVOICENUMBER, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, INVOICETYPE, COSTCENTER_ID, STATUS_ID, INVOICEDATE, STARTDATE, ENDDATE, NEXTPERIODSTARTDATE, ROUTECONTROL_ID, STOP_ID, FORMLAYOUTCODE, CASHCOLLECTED, PAYTHISAMOUNT, CHECKNUMBER, PAYMENTDISCOUNT, PAYMENTDISCOUNTDAYS, SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select INVOICEHEADER_ID, INVOICENUMBER, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, INVOICETYPE, COSTCENTER_ID, STATUS_ID, INVOICEDATE, STARTDATE, ENDDATE, NEXTPERIODSTARTDATE, ROUTECONTROL_ID, STOP_ID, FORMLAYOUTCODE, CASHCOLLECTED, PAYTHISAMOUNT, CHECKNUMBER, PAYMENTDISCOUNT, PAYMENTDISCOUNTDAYS, SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ?";
	}

	private static String getSQLInsert() {
		// Twenty-four columns, matching the count given to getParams and the binding order of
		// createOrStore.
		return "insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, INVOICETYPE, COSTCENTER_ID, STATUS_ID, INVOICEDATE, STARTDATE, ENDDATE, NEXTPERIODSTARTDATE, ROUTECONTROL_ID, STOP_ID, FORMLAYOUTCODE, CASHCOLLECTED, PAYTHISAMOUNT, CHECKNUMBER, PAYMENTDISCOUNT, PAYMENTDISCOUNTDAYS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(24) + ")";
	}

	private static String getSQLUpdate() {
		return "update INVOICEHEADER set INVOICENUMBER = ?, DELTOCUSTOMER_LINK_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, CURRENCY_ID = ?, INVOICEBUSINESSUNIT_ID = ?, INVOICEFREQUENCY_ID = ?, INVOICETYPE = ?, COSTCENTER_ID = ?, STATUS_ID = ?, INVOICEDATE = ?, STARTDATE = ?, ENDDATE = ?, NEXTPERIODSTARTDATE = ?, ROUTECONTROL_ID = ?, STOP_ID = ?, FORMLAYOUTCODE = ?, CASHCOLLECTED = ?, PAYTHISAMOUNT = ?, CHECKNUMBER = ?, PAYMENTDISCOUNT = ?, PAYMENTDISCOUNTDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from INVOICEHEADER where INVOICEHEADER_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// for update locks the row for the rest of the transaction while returning its user and
		// timestamp.
		return "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADER where INVOICEHEADER_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// customer maps to DELTOCUSTOMER_LINK_ID and debtor to BILLTOCUSTOMER_LINK_ID; any
		// property not listed throws IllegalArgumentException, and a null one throws
		// NullPointerException.
		if (property.equals("id"))
			return "INVOICEHEADER_ID";
		else if (property.equals("invoiceNumber"))
			return "INVOICENUMBER";
		else if (property.equals("customer"))
			return "DELTOCUSTOMER_LINK_ID";
		else if (property.equals("debtor"))
			return "BILLTOCUSTOMER_LINK_ID";
		else if (property.equals("invoiceDate"))
			return "INVOICEDATE";
		else if (property.equals("invoiceType"))
			return "INVOICETYPE";
		else if (property.equals("invoiceBusinessUnit"))
			return "INVOICEBUSINESSUNIT_ID";
		else if (property.equals("routeControl"))
			return "ROUTECONTROL_ID";
		else if (property.equals("status"))
			return "STATUS_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** Invoice line types: wash lines and the tax lines of a taxed invoice. */
	private static final long INVOICELINETYPE_WASH = 2;
	private static final long INVOICELINETYPE_TAX = 18;
	/** INVOICETYPE of invoices imported from the ERP that were not taxed yet (2 = manual). */
	public static final int INVOICETYPE_ERP_UNTAXED = 5;
	/** COSTCENTERHISTINVDATASTATUS: 1 = cost center data kept, 2 = cleaned up. */
	private static final int HISTINVDATA_KEPT = 1;
	/** Months the cost center data of an invoice is kept. */
	private static final int HISTINVDATA_MONTHS = 12;

	private PDInvoiceLine pdInvoiceLine;

	/**
	 * Loads the lines of the invoice.
	 */
	@Override
	public void loadDetails(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Replaces the header's line list with what the line delegate returns for this header.
		invoiceHeader.setInvoiceLines(pdInvoiceLine.getInvoiceLinesForInvoiceHeader(invoiceHeader));
	}

	/**
	 * The ERP invoices of the plant's business units that are not taxed yet, with their lines.
	 */
	public List<InvoiceHeader> getAllERPInvoicesNotYetTaxed(Plant plant) throws ServerArchipelException {
		// The join on BUSINESSUNIT admits only invoices whose invoice business unit belongs to the
		// plant, and the query returns IDs only.
		List<InvoiceHeader> result = getInvoiceHeaders("select IH.INVOICEHEADER_ID from INVOICEHEADER IH, BUSINESSUNIT BU "
				+ " where IH.INVOICEBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? and IH.INVOICETYPE = ? "
				+ " order by IH.INVOICENUMBER", plant.getID(), INVOICETYPE_ERP_UNTAXED);
		for (InvoiceHeader invoiceHeader : result) {
			// Each bare header is filled through load, one load per invoice, keeping invoice
			// number order.
			load(invoiceHeader);
		}
		return result;
	}

	/**
	 * The invoices of the customer for the invoice business unit and frequency that are not
	 * finalized yet (status code 0 or 1).
	 */
	public List<InvoiceHeader> getNotFinalizedInvoices(long customerID, long invoiceBusinessUnitID, long invoiceFrequencyID)
			throws ServerArchipelException {
		List<InvoiceHeader> result = getInvoiceHeaders("select IH.INVOICEHEADER_ID from INVOICEHEADER IH, STATUS S "
				+ " where IH.STATUS_ID = S.STATUS_ID and S.STATUSTYPE = 'IN' and S.CODE in ('0', '1') "
				+ "   and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ? and IH.INVOICEFREQUENCY_ID = ? "
				+ " order by IH.INVOICENUMBER", customerID, invoiceBusinessUnitID, invoiceFrequencyID);
		// The query yields headers with only the ID set, so each one is filled via loadInfo before
		// the list is returned.
		for (InvoiceHeader invoiceHeader : result) {
			loadInfo(invoiceHeader);
		}
		return result;
	}

	/**
	 * True when the customer has no invoice of the activity for the invoice business unit that is
	 * not finalized yet (status code 0 or 1).
	 */
	public boolean getNotFinalizedInvoicesPerActivity(long customerID, long invoiceBusinessUnitID, long activityID) throws ServerArchipelException {
		// Only the emptiness of the ID list matters here; no header is loaded.
		return getInvoiceHeaders("select IH.INVOICEHEADER_ID from INVOICEHEADER IH, STATUS S "
				+ " where IH.STATUS_ID = S.STATUS_ID and S.STATUSTYPE = 'IN' and S.CODE in ('0', '1') "
				+ "   and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEBUSINESSUNIT_ID = ? and IH.ACTIVITY_ID = ?",
				customerID, invoiceBusinessUnitID, activityID).isEmpty();
	}

	/**
	 * Recalculates the totals of the invoice from its lines: TOTALAMOUNTEXCLVAT (lines other than
	 * tax lines), TAXAMOUNT (the tax lines) and TOTALAMOUNT (their sum). Only the totals asked for
	 * are written; without taxLines the tax is kept as stored.
	 */
	public void updateInvoiceHeaderAmounts(InvoiceHeader invoiceHeader, boolean updateAmountExclVat, boolean updateTaxAmount,
			boolean updateTotalAmount, boolean taxLines) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// nvl around INVOICELINETYPE_ID keeps untyped lines in the amount excluding VAT,
			// because NULL != 18 is not true and would drop them. The outer nvl gives 0 for an
			// invoice without lines.
			String exclVat = "(select nvl(sum(IL.AMOUNT), 0) from INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
					+ " and nvl(IL.INVOICELINETYPE_ID, 0) != " + INVOICELINETYPE_TAX + ")";
			String tax = taxLines
					? "(select nvl(sum(IL.AMOUNT), 0) from INVOICELINE IL where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
							+ " and IL.INVOICELINETYPE_ID = " + INVOICELINETYPE_TAX + ")"
					: "nvl(IH.TAXAMOUNT, 0)";
			StringBuilder set = new StringBuilder();
			if (updateAmountExclVat)
				set.append("TOTALAMOUNTEXCLVAT = ").append(exclVat).append(", ");
			if (updateTaxAmount)
				set.append("TAXAMOUNT = ").append(tax).append(", ");
			// TOTALAMOUNT repeats the expressions instead of reading the columns set in the same
			// statement, because those would still hold their old values. Example: non-tax lines
			// of 100 and 40 plus a tax line of 21, with taxLines set, give 140, 21 and 161;
			// without taxLines and with a NULL stored tax the total is 140.
			if (updateTotalAmount)
				set.append("TOTALAMOUNT = ").append(exclVat).append(" + ").append(tax).append(", ");
			// Each fragment ends with a comma so SYSTEMUSER_ID can follow; with no total requested
			// nothing is written, not even the user and timestamp.
			if (set.length() == 0)
				return;
			stmt = con.prepareStatement("update INVOICEHEADER IH set " + set + " SYSTEMUSER_ID = ?, TIMESTAMP = ? where IH.INVOICEHEADER_ID = ?");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(3, invoiceHeader.getID());
			// No row for the ID fails with vendor code 1403.
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Fills the work table with the invoices of the session's plant whose cost center data is older
	 * than the keeping period and returns them (ID and number).
	 */
	public ArrayList<InvoiceHeader> getInvoiceHeadersForCleanUpHistInvData(ScheduledProcessLogFile log) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeader> result = new ArrayList<>();
		try {
			// A single insert-select copies the ID and number of each qualifying invoice into the
			// work table; the plant comes from the session, not from a parameter.
			stmt = con.prepareStatement("insert into TMPCLEANUPHISTINVDATA (INVOICEHEADER_ID, INVOICENUMBER) "
					+ " select IH.INVOICEHEADER_ID, IH.INVOICENUMBER from INVOICEHEADER IH, BUSINESSUNIT BU "
					+ "  where IH.INVOICEBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? "
					+ "    and IH.COSTCENTERHISTINVDATASTATUS = ? and IH.INVOICEDATE < ?");
			stmt.setLong(1, getSession().getCurrentPlantID());
			stmt.setInt(2, HISTINVDATA_KEPT);
			// The cutoff is today minus HISTINVDATA_MONTHS, compared with a strict less-than, so
			// an invoice dated exactly on the cutoff is not selected.
			stmt.setDate(3, Date.valueOf(LocalDateTime.now().toLocalDate().minusMonths(HISTINVDATA_MONTHS)));
			int rows = stmt.executeUpdate();
			log.addMessageLinePlusNewLine("Invoices selected: " + rows);
			// The insert statement is closed here because stmt is reassigned; the finally block
			// closes only the select.
			DbUtils.close(stmt);
			// This reads the whole work table, not only the rows just inserted, so it relies on
			// the table being empty beforehand, which
			// deleteTempTableInvoiceHeadersForCleanUpHistInvData provides.
			stmt = con.prepareStatement("select INVOICEHEADER_ID, INVOICENUMBER from TMPCLEANUPHISTINVDATA order by INVOICENUMBER");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The returned headers carry only the ID and invoice number.
				InvoiceHeader invoiceHeader = new InvoiceHeader(rs.getLong(1));
				invoiceHeader.setInvoiceNumber(rs.getLong(2));
				result.add(invoiceHeader);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Empties the work table of the clean-up of historical invoice data.
	 */
	public void deleteTempTableInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every row of the work table, whatever the plant.
			stmt = Transaction.getConnection().prepareStatement("delete from TMPCLEANUPHISTINVDATA");
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Sets the state of the invoice's cost center data (2 = cleaned up).
	 */
	public void updateCostCenterHistInvDataStatus(long invoiceHeaderID, long status) throws ServerArchipelException {
		// Writes this single column through updateColumn, with the status boxed as a Long and
		// bound as NUMERIC.
		updateColumn("INVOICEHEADER", "COSTCENTERHISTINVDATASTATUS", invoiceHeaderID, Long.valueOf(status), Types.NUMERIC);
	}

	/**
	 * The wash quantity billed to the customer for the product (finishing method; size when
	 * exactSize) on invoices whose period lies between startDate and endDate; with
	 * perCostCenter only invoices of the cost center count.
	 */
	public long getWashBilledQuantity(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean exactSize,
			Date startDate, Date endDate, long costCenterID, boolean perCostCenter) throws ServerArchipelException {
		long quantity = 0;
		// Passing -1 when perCostCenter is false drops the cost center condition, as a
		// costCenterID of 0 or less also does. The week keys are ignored and only the values are
		// summed, from a fresh table so nothing is counted twice.
		for (Long qty : getWashBilledQuantityPerYearWeek(customerID, productID, sizeDefinitionID, finishingMethodID, exactSize, startDate,
				endDate, perCostCenter ? costCenterID : -1, new Hashtable<>()).values()) {
			quantity += qty;
		}
		return quantity;
	}

	/**
	 * The wash quantity billed to the customer for the product per year and week of the invoice
	 * period end (key year * 100 + week).
	 */
	public Hashtable<Long, Long> getWashBilledQuantityPerYearWeek(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, boolean exactSize, Date startDate, Date endDate) throws ServerArchipelException {
		// -1 means no cost center filter, and the fresh table makes the result hold only this
		// query.
		return getWashBilledQuantityPerYearWeek(customerID, productID, sizeDefinitionID, finishingMethodID, exactSize, startDate, endDate, -1,
				new Hashtable<>());
	}

	/**
	 * As above for the cost center (all when costCenterID is 0 or less), adding the quantities to
	 * those already in quantities, which is returned.
	 */
	public Hashtable<Long, Long> getWashBilledQuantityPerYearWeek(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, boolean exactSize, Date startDate, Date endDate, long costCenterID, Hashtable<Long, Long> quantities)
			throws ServerArchipelException {
		// A null quantities starts a new table; otherwise the results are merged into the caller's
		// table.
		Hashtable<Long, Long> result = quantities != null ? quantities : new Hashtable<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only invoices whose whole period lies within startDate and endDate count; one that
			// starts before startDate or ends after endDate is left out.
			stmt = con.prepareStatement("select IH.ENDDATE, sum(IL.BILLEDQTY) "
					+ "  from INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP "
					+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and ILP.INVOICELINE_ID = IL.INVOICELINE_ID "
					+ "   and IH.DELTOCUSTOMER_LINK_ID = ? and IL.INVOICELINETYPE_ID = ? and ILP.PRODUCT_LINK_ID = ? "
					+ "   and ILP.FINISHINGMETHOD_ID = ? and IH.STARTDATE >= ? and IH.ENDDATE <= ? "
					+ (exactSize ? " and ILP.SIZEDEFINITION_LINK_ID = ? " : "")
					+ (costCenterID > 0 ? " and IH.COSTCENTER_ID = ? " : "")
					+ " group by IH.ENDDATE");
			// Binding follows the order in which the clauses were appended, size and then cost
			// center: with exactSize false and costCenterID 5 the cost center is parameter 7, and
			// with exactSize true it is 8.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, INVOICELINETYPE_WASH);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			if (exactSize)
				stmt.setLong(index++, sizeDefinitionID);
			if (costCenterID > 0)
				stmt.setLong(index, costCenterID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Date periodEnd = rs.getDate(1);
				// The key is the week's year times 100 plus the week, so week 7 of year Y gives
				// Y*100+7 and keys sort by year, then week. Different end dates in the same week
				// merge into one key by summing.
				long yearWeek = ABSDateUtils.getYearNumberOfWeek(periodEnd) * 100L + ABSDateUtils.getWeekNumber(periodEnd);
				// getLong turns a NULL sum into 0, so the Hashtable, which rejects null values,
				// never receives one.
				result.merge(yearWeek, rs.getLong(2), Long::sum);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * True when the charge (prep charge with prepOrEmblemCharge, emblem charge otherwise) is to be
	 * left off because this is the customer's first invoice: no invoice of the customer exists
	 * yet.
	 */
	public boolean hasToDiscardPrepOrEmblemChargeOnFirstInvoice(long customerID, boolean prepOrEmblemCharge) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// fetch first 1 rows only stops at the first match; any invoice of the customer,
			// whatever its date or status, makes the result false.
			stmt = con.prepareStatement("select 1 from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? fetch first 1 rows only");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			return !rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns instead of throwing.
		return false;
	}

	/**
	 * The invoice date of the customer's last invoice before the date; null when there is none.
	 */
	public Date getLastInvoiceDate(long customerID, Date beforeDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max always yields one row, holding NULL when no invoice matches, so getDate returns
			// null then; an invoice dated on beforeDate itself is excluded by the strict
			// less-than.
			stmt = con.prepareStatement("select max(IH.INVOICEDATE) from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE < ?");
			stmt.setLong(1, customerID);
			stmt.setDate(2, beforeDate);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Runs a query whose first column is an invoice header ID and returns headers with only that
	 * ID set.
	 */
	private List<InvoiceHeader> getInvoiceHeaders(String sqlStatement, Object... parameters) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<InvoiceHeader> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1 through setObject; the long and int arguments
				// arrive boxed as Long and Integer.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new InvoiceHeader(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The list is empty when nothing matches, or holds the rows read so far if the handler
		// returns after a failure.
		return result;
	}
}
