/*
 * Maps INVOICELINE rows to InvoiceLine objects and back, and runs the read queries the invoice run
 * needs on lines, their products and their headers. The constructor fills the inherited CREATE,
 * STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements, and create, store and loadInfo bind
 * and read columns strictly in the order of that SQL text, so the select lists, the insert and
 * update column lists and the binding code must change together. Linked objects come back as bare
 * objects holding only an ID, and loadDetails fills three of them on demand. The replacement
 * queries join lines to their headers and INVOICELINEPRODUCT and filter on one fixed line type.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCustomerProductTogDef;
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
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence of invoice lines (INVOICELINE) and the invoice line queries of the invoice run.
 */
@Repository
public class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> {

	/**
	 * Keeps the SQL the inherited persistence methods run for this table; the insert and update
	 * texts fix the parameter order that createOrStore binds.
	 */
	public PDInvoiceLine() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Builds the select from the base query plus the WHERE text getSQLWhere derives from sc; the
	 * base ends in "where 0=0" so any condition can be joined with " and ". Variables are bound
	 * only when a WHERE part exists, since otherwise the statement has no placeholders. Rows come
	 * back sorted by invoice header, then line number.
	 */
	@Override
	public ArrayList<InvoiceLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created only after the query runs, so if an exception reaches
		// ExceptionHandlerServer.handle first and that returns, the caller receives null.
		ArrayList<InvoiceLine> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by INVOICEHEADER_ID, LINENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				// The counter walks the columns in the order of getSQLSelectAll, starting with
				// INVOICELINE_ID.
				InvoiceLine invoiceLine = new InvoiceLine(rs.getLong(index++));
				long invoiceHeaderID = rs.getLong(index++);
				// wasNull must be checked right after getLong, because getLong returns 0 for SQL
				// NULL; a NULL foreign key becomes a null reference rather than an object with ID
				// 0.
				invoiceLine.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(invoiceHeaderID));
				invoiceLine.setLineNumber(rs.getInt(index++));
				long invoiceLineTypeID = rs.getLong(index++);
				invoiceLine.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(invoiceLineTypeID));
				long parentInvoiceLineTypeID = rs.getLong(index++);
				invoiceLine.setParentInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(parentInvoiceLineTypeID));
				// The subtype has no wasNull check, so a NULL INVOICELINESUBTYPE reads as 0.
				invoiceLine.setInvoiceLineSubType(rs.getLong(index++));
				invoiceLine.setCode(rs.getString(index++));
				invoiceLine.setRemark(rs.getString(index++));
				invoiceLine.setPrice(rs.getDouble(index++));
				invoiceLine.setBilledQty(rs.getDouble(index++));
				invoiceLine.setDeliveredQty(rs.getDouble(index++));
				invoiceLine.setAmount(rs.getDouble(index++));
				long taxGroupID = rs.getLong(index++);
				invoiceLine.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
				long turnoverGroupID = rs.getLong(index++);
				invoiceLine.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
				// Only the exact string "Y" counts as generated; "N", NULL or any other value
				// reads as false.
				invoiceLine.setGenerated("Y".equals(rs.getString(index++)));
				long processingBusinessUnitID = rs.getLong(index++);
				invoiceLine.setProcessingBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processingBusinessUnitID));
				invoiceLine.setSystemUserID(rs.getLong(index++));
				invoiceLine.setTimestamp(rs.getTimestamp(index));
				al.add(invoiceLine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLine invoiceLine) throws Exception {
		// One counter serves both steps: binding the ID uses parameter 1 and leaves index at 2, so
		// reading starts at column 2 and skips INVOICELINE_ID, which the object already holds.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, invoiceLine.getID());
			rs = stmt.executeQuery();
			// An absent row raises an SQLException with vendor code 1403 instead of leaving the
			// object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			long invoiceHeaderID = rs.getLong(index++);
			invoiceLine.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(invoiceHeaderID));
			invoiceLine.setLineNumber(rs.getInt(index++));
			long invoiceLineTypeID = rs.getLong(index++);
			invoiceLine.setInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(invoiceLineTypeID));
			long parentInvoiceLineTypeID = rs.getLong(index++);
			invoiceLine.setParentInvoiceLineType(rs.wasNull() ? null : new InvoiceLineType(parentInvoiceLineTypeID));
			invoiceLine.setInvoiceLineSubType(rs.getLong(index++));
			invoiceLine.setCode(rs.getString(index++));
			invoiceLine.setRemark(rs.getString(index++));
			invoiceLine.setPrice(rs.getDouble(index++));
			invoiceLine.setBilledQty(rs.getDouble(index++));
			invoiceLine.setDeliveredQty(rs.getDouble(index++));
			invoiceLine.setAmount(rs.getDouble(index++));
			long taxGroupID = rs.getLong(index++);
			invoiceLine.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
			long turnoverGroupID = rs.getLong(index++);
			invoiceLine.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
			invoiceLine.setGenerated("Y".equals(rs.getString(index++)));
			long processingBusinessUnitID = rs.getLong(index++);
			invoiceLine.setProcessingBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processingBusinessUnitID));
			invoiceLine.setSystemUserID(rs.getLong(index++));
			invoiceLine.setTimestamp(rs.getTimestamp(index));
		} finally {
			// Only the result set is closed here; the statement passed in is not closed by this
			// method.
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, InvoiceLine invoiceLine, long sysUserID, boolean createOperation) throws SQLException {
		// On insert the new ID is parameter 1, followed by the 17 data columns (18 in all); on
		// update the 17 data columns come first and the ID fills the WHERE placeholder as
		// parameter 18.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A fresh ID is fetched for each insert; any failure is rethrown as SQLException
				// with the localized message and the cause.
				id = getTableNextID(Transaction.getConnection(), "INVOICELINE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The ID is set on the object before binding, so the caller's object carries its new
			// key as well as getting it as the return value.
			invoiceLine.setID(id);
			stmt.setLong(index++, invoiceLine.getID());
		}
		// A missing header or one with ID 0 or below is stored as NULL; the same rule holds for
		// every foreign key below, so an unsaved linked object never writes a 0 key.
		if (invoiceLine.getInvoiceHeader() == null || invoiceLine.getInvoiceHeader().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLine.getInvoiceHeader().getID());
		}
		stmt.setInt(index++, invoiceLine.getLineNumber());
		if (invoiceLine.getInvoiceLineType() == null || invoiceLine.getInvoiceLineType().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLine.getInvoiceLineType().getID());
		}
		if (invoiceLine.getParentInvoiceLineType() == null || invoiceLine.getParentInvoiceLineType().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLine.getParentInvoiceLineType().getID());
		}
		stmt.setLong(index++, invoiceLine.getInvoiceLineSubType());
		stmt.setString(index++, invoiceLine.getCode());
		stmt.setString(index++, invoiceLine.getRemark());
		stmt.setDouble(index++, invoiceLine.getPrice());
		stmt.setDouble(index++, invoiceLine.getBilledQty());
		stmt.setDouble(index++, invoiceLine.getDeliveredQty());
		stmt.setDouble(index++, invoiceLine.getAmount());
		if (invoiceLine.getTaxGroup() == null || invoiceLine.getTaxGroup().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLine.getTaxGroup().getID());
		}
		if (invoiceLine.getTurnoverGroup() == null || invoiceLine.getTurnoverGroup().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLine.getTurnoverGroup().getID());
		}
		// Stored as "Y" or "N", the values getCollection and loadInfo read back.
		stmt.setString(index++, invoiceLine.isGenerated() ? "Y" : "N");
		if (invoiceLine.getProcessingBusinessUnit() == null || invoiceLine.getProcessingBusinessUnit().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, invoiceLine.getProcessingBusinessUnit().getID());
		}
		// The audit columns take the caller's user ID and the current time, not the values on the
		// object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, invoiceLine.getID());
		}
		// On update, zero affected rows means the ID no longer exists and is reported with the
		// same 1403 code as a failed load; on insert the count is not checked.
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// 0 for updates; store ignores the result.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLine po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Ends in "where 0=0" so getCollection can always append " and " plus the criteria.
	 */
	private static String getSQLSelectAll() {
		return "select INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, PARENTINVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, REMARK, PRICE, BILLEDQTY, DELIVEREDQTY, AMOUNT, TAXGROUP_ID, TURNOVERGROUP_ID, GENERATED, PROCESSINGBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP from INVOICELINE where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, PARENTINVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, REMARK, PRICE, BILLEDQTY, DELIVEREDQTY, AMOUNT, TAXGROUP_ID, TURNOVERGROUP_ID, GENERATED, PROCESSINGBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP from INVOICELINE where INVOICELINE_ID = ?";
	}

	/**
	 * getParams(18) must match the 18 columns listed, in the order createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return "insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, PARENTINVOICELINETYPE_ID, INVOICELINESUBTYPE, CODE, REMARK, PRICE, BILLEDQTY, DELIVEREDQTY, AMOUNT, TAXGROUP_ID, TURNOVERGROUP_ID, GENERATED, PROCESSINGBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(18) + ")";
	}

	/**
	 * INVOICELINE_ID comes last because createOrStore binds it after all data columns.
	 */
	private static String getSQLUpdate() {
		return "update INVOICELINE set INVOICEHEADER_ID = ?, LINENUMBER = ?, INVOICELINETYPE_ID = ?, PARENTINVOICELINETYPE_ID = ?, INVOICELINESUBTYPE = ?, CODE = ?, REMARK = ?, PRICE = ?, BILLEDQTY = ?, DELIVEREDQTY = ?, AMOUNT = ?, TAXGROUP_ID = ?, TURNOVERGROUP_ID = ?, GENERATED = ?, PROCESSINGBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from INVOICELINE where INVOICELINE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINE where INVOICELINE_ID = ? for update";
	}

	/**
	 * Only these four property names map to columns; any other name throws
	 * IllegalArgumentException, so selection criteria on this table may use only these.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "INVOICELINE_ID";
		else if (property.equals("invoiceHeader"))
			return "INVOICEHEADER_ID";
		else if (property.equals("lineNumber"))
			return "LINENUMBER";
		else if (property.equals("invoiceLineType"))
			return "INVOICELINETYPE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Line type ID of replacement lines, bound into the three replacement queries below.
	 */
	private static final long INVOICELINETYPE_REPLACE = 7;

	/**
	 * Supplies the per-turnover-group amounts in fillCustomerTurnoverGroupForInvoiceLine.
	 */
	private PDCustomerProductTogDef pdCustomerProductTogDef;

	/**
	 * Loads the line's type, tax group and turnover group.
	 */
	@Override
	public void loadDetails(InvoiceLine invoiceLine) throws ServerArchipelException {
		// Each present link is passed to genericLoadInfo; the parent line type and processing
		// business unit are not loaded here.
		if (invoiceLine.getInvoiceLineType() != null) {
			genericLoadInfo(invoiceLine.getInvoiceLineType());
		}
		if (invoiceLine.getTaxGroup() != null) {
			genericLoadInfo(invoiceLine.getTaxGroup());
		}
		if (invoiceLine.getTurnoverGroup() != null) {
			genericLoadInfo(invoiceLine.getTurnoverGroup());
		}
	}

	/**
	 * When turnover groups are set per customer, splits the amount of a product line over the
	 * customer's turnover groups for the product (CUSTOMERPRODUCTTOGDEF) and sets the line's turnover
	 * group from them. Lines without a product keep what they have.
	 */
	public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine invoiceLine, Customer customer, Currency currency,
			boolean taxDefinitionUS, boolean shouldDetermineTurnoverGroupOnCustomerLevel) throws ServerArchipelException {
		// Does nothing when the feature is off or there is no customer, leaving the line's current
		// values.
		if (!shouldDetermineTurnoverGroupOnCustomerLevel || customer == null) {
			return;
		}
		// The product is looked up by line ID, so the line must already be stored together with
		// its INVOICELINEPRODUCT row; 0 or below means no product and the line is left as it is.
		long productID = getProductIDOfLine(invoiceLine.getID());
		if (productID <= 0) {
			return;
		}
		// Without a currency, 2 is passed as the decimal count; otherwise the currency's invoice
		// amount decimals.
		Map<String, Double> amounts = pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(customer.getID(), productID,
				currency != null ? currency.getInvoiceAmountDecimals() : 2, invoiceLine);
		// A null map keeps whatever amounts the line already had.
		if (amounts != null) {
			invoiceLine.setAmountPerCustomerTurnoverGroupAndBU(amounts);
		}
	}

	/**
	 * The "id" condition names INVOICELINE_ID, a column INVOICELINEPRODUCT also has (see the joins
	 * below), so it selects the product row of this line.
	 */
	private long getProductIDOfLine(long invoiceLineID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", 1, Long.valueOf(invoiceLineID), 9);
		Object productID = selectOneColumnGeneric(Transaction.getConnection(), "select PRODUCT_LINK_ID from INVOICELINEPRODUCT where 0=0", sc);
		// Any non-number result, including no row at all, gives -1, which the caller treats as no
		// product.
		return productID instanceof Number ? ((Number) productID).longValue() : -1;
	}

	/**
	 * True when a replacement line was ever invoiced to the customer.
	 */
	public boolean existsReplacementInvoicedForCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// "fetch first 1 rows only" stops at the first match, since one row answers the
			// question; the customer is matched on the header's delivery customer.
			stmt = con.prepareStatement("select 1 from INVOICELINE IL, INVOICEHEADER IH "
					+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and IH.DELTOCUSTOMER_LINK_ID = ? and IL.INVOICELINETYPE_ID = ? "
					+ " fetch first 1 rows only");
			stmt.setLong(1, customerID);
			stmt.setLong(2, INVOICELINETYPE_REPLACE);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the query failed and the handler returned.
		return false;
	}

	/**
	 * The last invoice date on which a replacement of the product (size, finishing method) was
	 * invoiced to the customer, or null.
	 */
	public Date getLastInvoicedBillingDateForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// max over no matching rows still yields one row holding NULL, so rs.getDate returns
			// null when nothing matches.
			stmt = con.prepareStatement("select max(IH.INVOICEDATE) from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH "
					+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and ILP.INVOICELINE_ID = IL.INVOICELINE_ID "
					+ "   and IH.DELTOCUSTOMER_LINK_ID = ? and IL.INVOICELINETYPE_ID = ? and ILP.PRODUCT_LINK_ID = ? "
					+ "   and ILP.SIZEDEFINITION_LINK_ID = ? and ILP.FINISHINGMETHOD_ID = ?");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, INVOICELINETYPE_REPLACE);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			// All five values are bound as numbers with equality, so a product row whose size or
			// finishing method is NULL never matches.
			stmt.setLong(index, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The amount of replacement lines of the subtype for the product (size, finishing method)
	 * invoiced to the customer on invoices dated after fromDate up to toDate. With notExtended only
	 * lines that were not extended count.
	 */
	public double getBilledAmountReplacementGenerated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			long invoiceLineSubType, Date fromDate, Date toDate, boolean notExtended) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl turns the sum over no matching rows into 0.
			stmt = con.prepareStatement("select nvl(sum(IL.AMOUNT), 0) from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH "
					+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and ILP.INVOICELINE_ID = IL.INVOICELINE_ID "
					+ "   and IH.DELTOCUSTOMER_LINK_ID = ? and IL.INVOICELINETYPE_ID = ? and IL.INVOICELINESUBTYPE = ? "
					+ "   and ILP.PRODUCT_LINK_ID = ? and ILP.SIZEDEFINITION_LINK_ID = ? and ILP.FINISHINGMETHOD_ID = ? "
					+ "   and IH.INVOICEDATE > ? and IH.INVOICEDATE <= ?"
					+ (notExtended ? " and nvl(IL.EXTEND, 'N') = 'N'" : ""));
			// The date window is open at fromDate and closed at toDate: an invoice dated fromDate
			// is left out and one dated toDate counts, so consecutive periods sharing a boundary
			// count each invoice once. With notExtended a NULL EXTEND counts as 'N'; that clause
			// has no placeholder, so the eight bindings are the same either way.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, INVOICELINETYPE_REPLACE);
			stmt.setLong(index++, invoiceLineSubType);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setDate(index++, fromDate);
			stmt.setDate(index, toDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * The lines of an invoice, in line number order (row data only).
	 */
	public List<InvoiceLine> getInvoiceLinesForInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Row data only: types, groups and products stay bare objects holding IDs.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeader.getID()), 9);
		ArrayList<InvoiceLine> lines = getCollection(sc);
		if (lines != null) {
			// Each line's placeholder header is replaced by the caller's object, so all lines
			// share one header instance.
			for (InvoiceLine line : lines) {
				line.setInvoiceHeader(invoiceHeader);
			}
		}
		// null when getCollection returned null, otherwise the lines sorted by line number.
		return lines;
	}
}
