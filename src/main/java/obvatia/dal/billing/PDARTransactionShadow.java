/*
 * Maps ARTransactionShadow objects to rows of ARTRANSACTIONSHADOW, using the SQL strings set in
 * the constructor and the statement hooks of PersistenceDelegate. Reads from getCollection and
 * loadInfo both go through fill, which expects the ID in column 1 followed by the fields in
 * COLUMNS order. Writes from create and store both go through createOrStore, which binds the same
 * fields in that order. The order of names in COLUMNS is therefore shared by the insert, the
 * selects, fill and createOrStore, so changing one means changing all of them.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.ARTransactionType;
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

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The route payments waiting to be exported to the receivables (ARTRANSACTIONSHADOW).
 */
@Repository
public class PDARTransactionShadow extends PersistenceDelegate<ARTransactionShadow> {

	/**
	 * These are the 14 data columns in the order fill reads them and createOrStore binds them; the
	 * ID column is kept out so each statement can place it first or last.
	 */
	private static final String COLUMNS = "BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, "
			+ "ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, ROUTE_ID, REMITIDENTIFICATION, PAYMENTTYPE, EXPORTED, SYSTEMUSER_ID, TIMESTAMP";

	public PDARTransactionShadow() {
		// The 15 placeholders are the ID plus the 14 names in COLUMNS.
		CREATE = "insert into ARTRANSACTIONSHADOW (ARTRANSACTIONSHADOW_ID, " + COLUMNS + ") values (" + getParams(15) + ")";
		// The ID is the 15th and last parameter here, after the 14 values, which is why
		// createOrStore binds it after the others on store.
		STORE = "update ARTRANSACTIONSHADOW set BUSINESSUNIT_ID = ?, BILLTOCUSTOMER_LINK_ID = ?, DELTOCUSTOMER_LINK_ID = ?, "
				+ "ARTRANSACTIONDATE = ?, DEBITCREDIT = ?, ARTRANSACTIONTYPE_ID = ?, CURRENCY_ID = ?, AMOUNT = ?, ROUTE_ID = ?, "
				+ "REMITIDENTIFICATION = ?, PAYMENTTYPE = ?, EXPORTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSACTIONSHADOW_ID = ? ";
		REMOVE = "delete from ARTRANSACTIONSHADOW where ARTRANSACTIONSHADOW_ID = ? ";
		LOAD = "select ARTRANSACTIONSHADOW_ID, " + COLUMNS + " from ARTRANSACTIONSHADOW where ARTRANSACTIONSHADOW_ID = ? ";
	}

	@Override
	public ArrayList<ARTransactionShadow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ARTransactionShadow> al = null;
		try {
			// The "0=0" condition lets the criteria clause be added with " and " without checking
			// whether a where clause already exists.
			String sqlStatement = "select ARTRANSACTIONSHADOW_ID, " + COLUMNS + " from ARTRANSACTIONSHADOW where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by ARTRANSACTIONSHADOW_ID ");
			// Parameters are bound only when a clause was added, since without one the statement
			// has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query has run, so an exception before this point
			// leaves al null at the return if the handler returns.
			al = new ArrayList<>();
			while (rs.next()) {
				ARTransactionShadow shadow = new ARTransactionShadow(rs.getLong(1));
				fill(rs, shadow);
				al.add(shadow);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three property names are accepted, and each maps to the column of the same
		// name; any other property yields null.
		if (property.equals("ROUTE_ID"))
			return "ROUTE_ID";
		if (property.equals("EXPORTED"))
			return "EXPORTED";
		if (property.equals("DELTOCUSTOMER_LINK_ID"))
			return "DELTOCUSTOMER_LINK_ID";
		return null;
	}

	private static void fill(ResultSet rs, ARTransactionShadow shadow) throws SQLException {
		// Reading starts at 2 because column 1 holds the ID, which the caller already read to
		// construct the object.
		int index = 2;
		shadow.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
		shadow.setBillToCustomerLink(new CustomerLink(rs.getLong(index++)));
		shadow.setDelToCustomerLink(new CustomerLink(rs.getLong(index++)));
		shadow.setArtransactionDate(rs.getDate(index++));
		shadow.setDebitCredit(rs.getString(index++));
		shadow.setArtransactionType(new ARTransactionType(rs.getLong(index++)));
		// getLong gives 0 for SQL NULL, so wasNull is checked right after the read to leave
		// currency and route null rather than wrapping ID 0; the other references are always
		// wrapped.
		long currencyID = rs.getLong(index++);
		shadow.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		shadow.setAmount(rs.getDouble(index++));
		long routeID = rs.getLong(index++);
		shadow.setRoute(rs.wasNull() ? null : new Route(routeID));
		shadow.setRemitIdentification(rs.getString(index++));
		shadow.setPaymentType(rs.getInt(index++));
		// Exported is stored as "Y" or "N"; any other value, including NULL, reads as false.
		shadow.setExported("Y".equals(rs.getString(index++)));
		shadow.setSystemUserID(rs.getLong(index++));
		shadow.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ARTransactionShadow shadow) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, shadow.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403 instead of
			// leaving the object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, shadow);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, ARTransactionShadow shadow, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On create, the next table ID is fetched and set on the object before binding, so the
		// object carries it even if the insert then fails; it takes placeholder 1.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ARTRANSACTIONSHADOW");
			shadow.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, shadow.getBusinessUnit().getID());
		stmt.setLong(index++, shadow.getBillToCustomerLink().getID());
		stmt.setLong(index++, shadow.getDelToCustomerLink().getID());
		stmt.setDate(index++, shadow.getArtransactionDate());
		stmt.setString(index++, shadow.getDebitCredit());
		stmt.setLong(index++, shadow.getArtransactionType().getID());
		// A null currency or route is written as a NULL number, the mirror of the wasNull checks
		// in fill.
		if (shadow.getCurrency() != null)
			stmt.setLong(index++, shadow.getCurrency().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setDouble(index++, shadow.getAmount());
		if (shadow.getRoute() != null)
			stmt.setLong(index++, shadow.getRoute().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, shadow.getRemitIdentification());
		stmt.setInt(index++, shadow.getPaymentType());
		stmt.setString(index++, shadow.isExported() ? "Y" : "N");
		// The user ID and timestamp come from the caller and the clock, not from the object, so
		// each write restamps the row.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On store the 14 values fill positions 1 to 14 and the ID goes to 15 for the where
		// clause; on create the ID was already bound at 1 and the values at 2 to 15.
		if (!createOperation)
			stmt.setLong(index, shadow.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row is reported like a failed load; the row count of an insert
		// is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Returns the new ID on create and 0 on store.
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, ARTransactionShadow po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, ARTransactionShadow po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
