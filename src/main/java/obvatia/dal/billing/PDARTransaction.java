/*
 * Maps ARTRANSACTION rows to ARTransaction objects and back, and finds the transactions looked up
 * by cash application and the credit card portal. The constructor hands the base
 * PersistenceDelegate SQL from static builders. The same 26-column order is kept by both select
 * strings, by the reads in getCollection and loadInfo, and by the binds in createOrStore, so a
 * column change must be made in all of them together. Finders build a SelectionCriteria in
 * property names that getDBColumnByProperty maps to columns. They then either read a list through
 * getCollection or confirm an ID and load one transaction in full.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of accounts-receivable transactions (ARTRANSACTION): invoices (debit), payments and credits.
 */
@Repository
public class PDARTransaction extends PersistenceDelegate<ARTransaction> {

	/**
	 * All five statements share the column order of getSQLSelectAll; LOAD and
	 * LOCK_AND_GET_UPD_INFO bind only the ID.
	 */
	public PDARTransaction() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ARTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransaction> al = null;
		try {
			// getSQLSelectAll already ends in "where 0=0", so criteria are joined with " and ".
			String sqlStatement = getSQLSelectAll();
			// A null criteria object is allowed and selects every row.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// ARTRANSACTION_ID breaks ties between transactions on the same date, so the order is
			// stable.
			stmt = con.prepareStatement(sqlStatement + " order by ARTRANSACTIONDATE, ARTRANSACTION_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// Column 1 is the ID and goes into the constructor. Each following read advances
				// index, in the order of getSQLSelectAll.
				int index = 1;
				ARTransaction aRTransaction = new ARTransaction(rs.getLong(index++));
				// Each link is set to an object carrying only its ID, or to null when wasNull
				// reports SQL NULL, because getLong gives 0 for NULL.
				long businessUnitID = rs.getLong(index++);
				aRTransaction.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
				long processBusinessUnitID = rs.getLong(index++);
				aRTransaction.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
				long billToCustomerLinKID = rs.getLong(index++);
				aRTransaction.setBillToCustomerLinK(rs.wasNull() ? null : new CustomerLink(billToCustomerLinKID));
				long delToCustomerLinkID = rs.getLong(index++);
				aRTransaction.setDelToCustomerLink(rs.wasNull() ? null : new CustomerLink(delToCustomerLinkID));
				aRTransaction.setArtransactionDate(rs.getDate(index++));
				aRTransaction.setDebitCredit(rs.getString(index++));
				long aRTransactionTypeID = rs.getLong(index++);
				aRTransaction.setARTransactionType(rs.wasNull() ? null : new ARTransactionType(aRTransactionTypeID));
				long currencyID = rs.getLong(index++);
				aRTransaction.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
				// Amounts are read as double; NULL reads as 0.0.
				aRTransaction.setAmount(rs.getDouble(index++));
				aRTransaction.setTotalAppliedAmount(rs.getDouble(index++));
				aRTransaction.setDiscount(rs.getDouble(index++));
				aRTransaction.setDiscounted("Y".equals(rs.getString(index++)));
				long routeID = rs.getLong(index++);
				aRTransaction.setRoute(rs.wasNull() ? null : new Route(routeID));
				aRTransaction.setRemitIdentification(rs.getString(index++));
				aRTransaction.setPaymenttype(rs.getInt(index++));
				long invoiceHeaderID = rs.getLong(index++);
				aRTransaction.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(invoiceHeaderID));
				aRTransaction.setInvoiceNumber(rs.getLong(index++));
				aRTransaction.setRemark(rs.getString(index++));
				long remitBatchID = rs.getLong(index++);
				aRTransaction.setRemitBatch(rs.wasNull() ? null : new RemitBatch(remitBatchID));
				aRTransaction.setExportStatus(rs.getInt(index++));
				// PARENTARTRANSACTION_ID is read as a plain number into originalArtransaction;
				// without a wasNull check, NULL becomes 0.
				aRTransaction.setOriginalArtransaction(rs.getLong(index++));
				aRTransaction.setOrigin(rs.getInt(index++));
				aRTransaction.setIsOpen_YN("Y".equals(rs.getString(index++)));
				aRTransaction.setSystemUserID(rs.getLong(index++));
				// Column 26, TIMESTAMP, is the last read, so index is not advanced.
				aRTransaction.setTimestamp(rs.getTimestamp(index));
				al.add(aRTransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransaction aRTransaction) throws Exception {
		// One counter serves both steps. It binds the ID at parameter 1, which leaves it at 2, so
		// reading starts at BUSINESSUNIT_ID and skips the ID column.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, aRTransaction.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			long businessUnitID = rs.getLong(index++);
			aRTransaction.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
			long processBusinessUnitID = rs.getLong(index++);
			aRTransaction.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
			long billToCustomerLinKID = rs.getLong(index++);
			aRTransaction.setBillToCustomerLinK(rs.wasNull() ? null : new CustomerLink(billToCustomerLinKID));
			long delToCustomerLinkID = rs.getLong(index++);
			aRTransaction.setDelToCustomerLink(rs.wasNull() ? null : new CustomerLink(delToCustomerLinkID));
			aRTransaction.setArtransactionDate(rs.getDate(index++));
			aRTransaction.setDebitCredit(rs.getString(index++));
			long aRTransactionTypeID = rs.getLong(index++);
			aRTransaction.setARTransactionType(rs.wasNull() ? null : new ARTransactionType(aRTransactionTypeID));
			long currencyID = rs.getLong(index++);
			aRTransaction.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
			aRTransaction.setAmount(rs.getDouble(index++));
			aRTransaction.setTotalAppliedAmount(rs.getDouble(index++));
			aRTransaction.setDiscount(rs.getDouble(index++));
			aRTransaction.setDiscounted("Y".equals(rs.getString(index++)));
			long routeID = rs.getLong(index++);
			aRTransaction.setRoute(rs.wasNull() ? null : new Route(routeID));
			aRTransaction.setRemitIdentification(rs.getString(index++));
			aRTransaction.setPaymenttype(rs.getInt(index++));
			long invoiceHeaderID = rs.getLong(index++);
			aRTransaction.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(invoiceHeaderID));
			aRTransaction.setInvoiceNumber(rs.getLong(index++));
			aRTransaction.setRemark(rs.getString(index++));
			long remitBatchID = rs.getLong(index++);
			aRTransaction.setRemitBatch(rs.wasNull() ? null : new RemitBatch(remitBatchID));
			aRTransaction.setExportStatus(rs.getInt(index++));
			aRTransaction.setOriginalArtransaction(rs.getLong(index++));
			aRTransaction.setOrigin(rs.getInt(index++));
			aRTransaction.setIsOpen_YN("Y".equals(rs.getString(index++)));
			aRTransaction.setSystemUserID(rs.getLong(index++));
			aRTransaction.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, ARTransaction aRTransaction, long sysUserID, boolean createOperation) throws SQLException {
		// On create, the next ARTRANSACTION ID is fetched, set on the object and bound as
		// parameter 1. On update, the same values fill parameters 1 to 25 and the ID binds
		// parameter 26 in the where clause.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "ARTRANSACTION");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown as an SQLException with a message from
				// the resource bundle, and the object keeps its old ID.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			aRTransaction.setID(id);
			stmt.setLong(index++, aRTransaction.getID());
		}
		// A link is written as NULL when it is absent or its ID is 0 or less, so an unsaved linked
		// object never writes its ID. The same rule applies to every link below.
		if (aRTransaction.getBusinessUnit() == null || aRTransaction.getBusinessUnit().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getBusinessUnit().getID());
		}
		if (aRTransaction.getProcessBusinessUnit() == null || aRTransaction.getProcessBusinessUnit().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getProcessBusinessUnit().getID());
		}
		if (aRTransaction.getBillToCustomerLinK() == null || aRTransaction.getBillToCustomerLinK().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getBillToCustomerLinK().getID());
		}
		if (aRTransaction.getDelToCustomerLink() == null || aRTransaction.getDelToCustomerLink().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getDelToCustomerLink().getID());
		}
		stmt.setDate(index++, aRTransaction.getArtransactionDate());
		stmt.setString(index++, aRTransaction.getDebitCredit());
		if (aRTransaction.getARTransactionType() == null || aRTransaction.getARTransactionType().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getARTransactionType().getID());
		}
		if (aRTransaction.getCurrency() == null || aRTransaction.getCurrency().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getCurrency().getID());
		}
		stmt.setDouble(index++, aRTransaction.getAmount());
		stmt.setDouble(index++, aRTransaction.getTotalAppliedAmount());
		stmt.setDouble(index++, aRTransaction.getDiscount());
		// Booleans are stored as "Y" or "N" and read back by comparing with "Y".
		stmt.setString(index++, aRTransaction.isDiscounted() ? "Y" : "N");
		if (aRTransaction.getRoute() == null || aRTransaction.getRoute().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getRoute().getID());
		}
		stmt.setString(index++, aRTransaction.getRemitIdentification());
		stmt.setInt(index++, aRTransaction.getPaymenttype());
		if (aRTransaction.getInvoiceHeader() == null || aRTransaction.getInvoiceHeader().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getInvoiceHeader().getID());
		}
		stmt.setLong(index++, aRTransaction.getInvoiceNumber());
		stmt.setString(index++, aRTransaction.getRemark());
		if (aRTransaction.getRemitBatch() == null || aRTransaction.getRemitBatch().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, aRTransaction.getRemitBatch().getID());
		}
		stmt.setInt(index++, aRTransaction.getExportStatus());
		stmt.setLong(index++, aRTransaction.getOriginalArtransaction());
		stmt.setInt(index++, aRTransaction.getOrigin());
		stmt.setString(index++, aRTransaction.isIsOpen_YN() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP gets the current server time on every create and store.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, aRTransaction.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as an SQLException instead of passing
		// silently.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ARTransaction po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ARTransaction po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select ARTRANSACTION_ID, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, TOTALAPPLIEDAMOUNT, DISCOUNT, DISCOUNTED, ROUTE_ID, REMITIDENTIFICATION, PAYMENTTYPE, INVOICEHEADER_ID, INVOICENUMBER, REMARK, REMITBATCH_ID, EXPORTSTATUS, PARENTARTRANSACTION_ID, ORIGIN, ISOPEN_YN, SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTION where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select ARTRANSACTION_ID, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, TOTALAPPLIEDAMOUNT, DISCOUNT, DISCOUNTED, ROUTE_ID, REMITIDENTIFICATION, PAYMENTTYPE, INVOICEHEADER_ID, INVOICENUMBER, REMARK, REMITBATCH_ID, EXPORTSTATUS, PARENTARTRANSACTION_ID, ORIGIN, ISOPEN_YN, SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTION where ARTRANSACTION_ID = ?";
	}

	private static String getSQLInsert() {
		// 26 placeholders, one per listed column, ID first.
		return "insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, TOTALAPPLIEDAMOUNT, DISCOUNT, DISCOUNTED, ROUTE_ID, REMITIDENTIFICATION, PAYMENTTYPE, INVOICEHEADER_ID, INVOICENUMBER, REMARK, REMITBATCH_ID, EXPORTSTATUS, PARENTARTRANSACTION_ID, ORIGIN, ISOPEN_YN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(26) + ")";
	}

	private static String getSQLUpdate() {
		// 25 assignments plus the where ID make 26 parameters, matching createOrStore's update
		// path.
		return "update ARTRANSACTION set BUSINESSUNIT_ID = ?, PROCESSBUSINESSUNIT_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?, ARTRANSACTIONDATE = ?, DEBITCREDIT = ?, ARTRANSACTIONTYPE_ID = ?, CURRENCY_ID = ?, AMOUNT = ?, TOTALAPPLIEDAMOUNT = ?, DISCOUNT = ?, DISCOUNTED = ?, ROUTE_ID = ?, REMITIDENTIFICATION = ?, PAYMENTTYPE = ?, INVOICEHEADER_ID = ?, INVOICENUMBER = ?, REMARK = ?, REMITBATCH_ID = ?, EXPORTSTATUS = ?, PARENTARTRANSACTION_ID = ?, ORIGIN = ?, ISOPEN_YN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSACTION_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from ARTRANSACTION where ARTRANSACTION_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// Locks the row while reading its last writer and write time.
		return "select SYSTEMUSER_ID, TIMESTAMP from ARTRANSACTION where ARTRANSACTION_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these seven property names are known; any other name throws
		// IllegalArgumentException. Criteria passed to getCollection are expected to use them.
		if (property.equals("id"))
			return "ARTRANSACTION_ID";
		else if (property.equals("businessUnit"))
			return "BUSINESSUNIT_ID";
		else if (property.equals("billToCustomerLink"))
			return "BILLTOCUSTOMER_LINK_ID";
		else if (property.equals("invoiceHeader"))
			return "INVOICEHEADER_ID";
		else if (property.equals("debitCredit"))
			return "DEBITCREDIT";
		else if (property.equals("isOpen"))
			return "ISOPEN_YN";
		else if (property.equals("arTransactionType"))
			return "ARTRANSACTIONTYPE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The AR transaction with the ID, or null when there is none.
	 */
	public ARTransaction getARTransactionByID(long arTransactionID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", 1, Long.valueOf(arTransactionID), 9);
		// A cheap existence check on the ID comes first, so a missing transaction returns null
		// instead of failing in loadInfo. A found one is then loaded in full with a second query.
		if (selectOneColumnGeneric(Transaction.getConnection(), "select ARTRANSACTION_ID from ARTRANSACTION where 0=0", sc) == null) {
			return null;
		}
		ARTransaction arTransaction = new ARTransaction(arTransactionID);
		loadInfo(arTransaction);
		return arTransaction;
	}

	/**
	 * The open debit transactions (charges) a payment can be applied to. Conditions:
	 * custToApply (bill-to customer) and creditCardPortalInvHeaderID (the invoice); other
	 * conditions are applied as usual.
	 */
	public List<ARTransaction> getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException {
		// A fresh criteria object always starts with debit ("D") and open ("Y"). The caller's
		// conditions are then moved into it.
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.addCondition("debitCredit", 1, "D", 9);
		criteria.addCondition("isOpen", 1, "Y", 9);
		if (sc != null) {
			// custToApply is renamed to billToCustomerLink and creditCardPortalInvHeaderID to
			// invoiceHeader, both as equality conditions with the caller's value. For example,
			// custToApply 42 becomes billToCustomerLink 42.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("custToApply");
			if (co != null) {
				criteria.addCondition("billToCustomerLink", 1, co.getValue(), 9);
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("creditCardPortalInvHeaderID");
			if (co != null) {
				criteria.addCondition("invoiceHeader", 1, co.getValue(), 9);
				sc.removeCondition(co);
			}
			SelectionCriteria.ConditionObject other;
			// Each pass moves the first remaining condition, until getConditions is null or empty,
			// so the caller's sc ends up with no conditions.
			while ((other = firstCondition(sc)) != null) {
				criteria.addCondition(other);
				sc.removeCondition(other);
			}
		}
		List<ARTransaction> result = getCollection(criteria);
		// getCollection can yield null after a handled failure; callers always get a list, empty
		// in that case.
		return result != null ? result : new ArrayList<>();
	}

	private static SelectionCriteria.ConditionObject firstCondition(SelectionCriteria sc) {
		// Null or empty conditions both mean there is nothing left to move.
		return sc.getConditions() == null || sc.getConditions().isEmpty() ? null : sc.getConditions().get(0);
	}

	/**
	 * The credit card portal's transaction of the business unit, customer, date, debit/credit,
	 * type and remit identification; null when there is none. For an already paid payment the
	 * date is not compared, the transaction was made on an earlier day.
	 */
	public ARTransaction getArTransactionForCreditCardPortal(long businessUnitID, long customerID, Date arTransactionDate, String debitCredit,
			long arTransactionTypeID, String remitIdentification, boolean alreadyPaid) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// -1 marks "not found". It stays when there is no match or when handle returns after a
		// failure, and both cases return null.
		long id = -1;
		try {
			stmt = con.prepareStatement("select ARTRANSACTION_ID from ARTRANSACTION where BUSINESSUNIT_ID = ? and BILLTOCUSTOMER_LINK_ID = ? "
					+ " and DEBITCREDIT = ? and ARTRANSACTIONTYPE_ID = ? and REMITIDENTIFICATION = ? "
					+ (alreadyPaid ? "" : " and ARTRANSACTIONDATE = ? ") + " order by ARTRANSACTION_ID desc");
			int index = 1;
			stmt.setLong(index++, businessUnitID);
			stmt.setLong(index++, customerID);
			stmt.setString(index++, debitCredit);
			stmt.setLong(index++, arTransactionTypeID);
			stmt.setString(index++, remitIdentification);
			// The date is bound only when its placeholder exists, as parameter 6. With alreadyPaid
			// there are 5 parameters.
			if (!alreadyPaid)
				stmt.setDate(index, arTransactionDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (id < 0) {
			return null;
		}
		// The row is loaded in full only after the lookup statement is closed, using a second
		// query.
		ARTransaction arTransaction = new ARTransaction(id);
		loadInfo(arTransaction);
		return arTransaction;
	}
}
