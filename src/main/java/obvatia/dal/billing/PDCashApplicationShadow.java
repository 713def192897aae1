/*
 * Maps CashApplicationShadow objects to CASHAPPLICATIONSHADOW rows; each applies an amount from an
 * ARTransactionShadow credit to an ARTransaction debit and records apply and export data.
 * getCollection and loadInfo read through fill, while create and store write through
 * createOrStore. Both sides follow the column order of COLUMNS and keep the ID separate. Both
 * links are wrapped on read and their IDs bound on write without a null check, so a write needs
 * both links set.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.CashApplicationShadow;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The applications of route payments on invoices waiting to be exported (CASHAPPLICATIONSHADOW).
 */
@Repository
public class PDCashApplicationShadow extends PersistenceDelegate<CashApplicationShadow> {

	/**
	 * These are the nine data columns, in the order fill reads and createOrStore binds them.
	 */
	private static final String COLUMNS = "CREDITARTRANSACTIONSHADOW_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, APPLYTIMESTAMP, "
			+ "APPLYSYSTEMUSER_ID, EXPORTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";

	public PDCashApplicationShadow() {
		// The 10 placeholders are the ID plus the nine names in COLUMNS.
		CREATE = "insert into CASHAPPLICATIONSHADOW (CASHAPPLICATIONSHADOW_ID, " + COLUMNS + ") values (" + getParams(10) + ")";
		// The ID is the 10th parameter, after the nine values.
		STORE = "update CASHAPPLICATIONSHADOW set CREDITARTRANSACTIONSHADOW_ID = ?, DEBITARTRANSACTION_ID = ?, AMOUNT = ?, APPLYDATE = ?, "
				+ "APPLYTIMESTAMP = ?, APPLYSYSTEMUSER_ID = ?, EXPORTTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where CASHAPPLICATIONSHADOW_ID = ? ";
		REMOVE = "delete from CASHAPPLICATIONSHADOW where CASHAPPLICATIONSHADOW_ID = ? ";
		LOAD = "select CASHAPPLICATIONSHADOW_ID, " + COLUMNS + " from CASHAPPLICATIONSHADOW where CASHAPPLICATIONSHADOW_ID = ? ";
	}

	@Override
	public ArrayList<CashApplicationShadow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CashApplicationShadow> al = null;
		try {
			// "0=0" lets the criteria be appended with " and " in every case.
			String sqlStatement = "select CASHAPPLICATIONSHADOW_ID, " + COLUMNS + " from CASHAPPLICATIONSHADOW where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CASHAPPLICATIONSHADOW_ID ");
			// Binding happens only when a clause was added, since otherwise the statement has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query runs; a failure before this returns null if
			// the handler returns.
			al = new ArrayList<>();
			while (rs.next()) {
				CashApplicationShadow application = new CashApplicationShadow(rs.getLong(1));
				fill(rs, application);
				al.add(application);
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
		// Only these two property names are accepted, each mapped to the column of the same name;
		// any other gives null.
		if (property.equals("CREDITARTRANSACTIONSHADOW_ID"))
			return "CREDITARTRANSACTIONSHADOW_ID";
		if (property.equals("DEBITARTRANSACTION_ID"))
			return "DEBITARTRANSACTION_ID";
		return null;
	}

	private static void fill(ResultSet rs, CashApplicationShadow application) throws SQLException {
		// Reading starts at 2 since the caller read the ID from column 1.
		int index = 2;
		// Neither link is checked with wasNull, so a NULL reads as a link with ID 0.
		application.setCreditARTransactionShadow(new ARTransactionShadow(rs.getLong(index++)));
		application.setDebitARTransaction(new ARTransaction(rs.getLong(index++)));
		application.setAmount(rs.getDouble(index++));
		application.setApplyDate(rs.getDate(index++));
		application.setApplyTimestamp(rs.getTimestamp(index++));
		application.setApplySystemUserID(rs.getLong(index++));
		// The export timestamp is read as it is and comes back null for a NULL column.
		application.setExportTimestamp(rs.getTimestamp(index++));
		application.setSystemUserID(rs.getLong(index++));
		application.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CashApplicationShadow application) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, application.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, application);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, CashApplicationShadow application, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On create, the next ID is taken, set on the object and bound at position 1.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CASHAPPLICATIONSHADOW");
			application.setID(id);
			stmt.setLong(index++, id);
		}
		// Both links must be set here, because their IDs are read directly.
		stmt.setLong(index++, application.getCreditARTransactionShadow().getID());
		stmt.setLong(index++, application.getDebitARTransaction().getID());
		stmt.setDouble(index++, application.getAmount());
		stmt.setDate(index++, application.getApplyDate());
		stmt.setTimestamp(index++, application.getApplyTimestamp());
		stmt.setLong(index++, application.getApplySystemUserID());
		// The export timestamp is written exactly as the object holds it.
		stmt.setTimestamp(index++, application.getExportTimestamp());
		// The audit user and time come from the caller and the clock, not from the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On store the ID is bound at position 10 for the where clause.
		if (!createOperation)
			stmt.setLong(index, application.getID());
		int rows = stmt.executeUpdate();
		// Zero rows on an update means the row is missing; the method returns 0 on store and the
		// new ID on create.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CashApplicationShadow po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CashApplicationShadow po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
