/*
 * Persists CashApplication objects in CASHAPPLICATION; each links a credit and a debit
 * ARTransaction with an applied amount and its apply and unapply data. Reads from getCollection
 * and loadInfo share SELECT and readRow. Writes from create and store share createOrStore, which
 * binds the columns in SELECT order. After a create, actionsAfterCreatePO adds the amount to the
 * TOTALAPPLIEDAMOUNT of both linked transactions, both in the database and on the in-memory
 * objects, using the connection from Transaction.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDCashApplication extends PersistenceDelegate<CashApplication> {

	/**
	 * Column 1 is the ID and the rest follow the order readRow reads and createOrStore binds; the
	 * statement has no where clause, so callers append one.
	 */
	private static final String SELECT = "select CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, APPLYTIMESTAMP, APPLYSYSTEMUSER_ID, UNAPPLYDATE, UNAPPLYTIMESTAMP, UNAPPLYSYSTEMUSER_ID, UNAPPLIED, ORIGIN, SYSTEMUSER_ID, TIMESTAMP from CASHAPPLICATION";

	public PDCashApplication() {
		// Insert and update take the same 13 data values; the update puts the ID last as its 14th
		// parameter.
		super("insert into CASHAPPLICATION (CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, APPLYTIMESTAMP, APPLYSYSTEMUSER_ID, UNAPPLYDATE, UNAPPLYTIMESTAMP, UNAPPLYSYSTEMUSER_ID, UNAPPLIED, ORIGIN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(14) + ")",
			  "update CASHAPPLICATION set CREDITARTRANSACTION_ID = ?, DEBITARTRANSACTION_ID = ?, AMOUNT = ?, APPLYDATE = ?, APPLYTIMESTAMP = ?, APPLYSYSTEMUSER_ID = ?, UNAPPLYDATE = ?, UNAPPLYTIMESTAMP = ?, UNAPPLYSYSTEMUSER_ID = ?, UNAPPLIED = ?, ORIGIN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CASHAPPLICATION_ID = ?",
			  "delete from CASHAPPLICATION where CASHAPPLICATION_ID = ?");
		LOAD = SELECT + " where CASHAPPLICATION_ID = ?";
		// Reads the audit columns of one row and locks that row for the rest of the transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CASHAPPLICATION where CASHAPPLICATION_ID = ? for update";
	}

	@Override
	public ArrayList<CashApplication> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CashApplication> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			// SELECT has no where clause, so the criteria are joined with " where " here rather
			// than " and ".
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by CASHAPPLICATION_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query succeeds; a failure before this leaves null
			// as the return value if the handler returns.
			al = new ArrayList<CashApplication>();
			while (rs.next()) {
				CashApplication po = new CashApplication(rs.getLong(1));
				readRow(rs, po, 2);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CashApplication po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * index is the first data column, which is 2 for both callers because column 1 is the ID.
	 */
	private void readRow(ResultSet rs, CashApplication po, int index) throws SQLException {
		// Both transaction links may be NULL; wasNull after getLong keeps them null instead of
		// wrapping ID 0.
		long creditARTransactionID = rs.getLong(index++);
		po.setCreditARTransaction(rs.wasNull() ? null : new ARTransaction(creditARTransactionID));
		long debitARTransactionID = rs.getLong(index++);
		po.setDebitARTransaction(rs.wasNull() ? null : new ARTransaction(debitARTransactionID));
		po.setAmount(rs.getDouble(index++));
		po.setApplyDate(rs.getDate(index++));
		po.setApplyTimestamp(rs.getTimestamp(index++));
		po.setApplySystemUserID(rs.getLong(index++));
		po.setUnapplyDate(rs.getDate(index++));
		po.setUnapplyTimestamp(rs.getTimestamp(index++));
		po.setUnapplySystemUserID(rs.getLong(index++));
		// Unapplied reads as true only for "Y".
		po.setUnapplied_YN("Y".equals(rs.getString(index++)));
		po.setOrigin(rs.getByte(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, CashApplication po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CashApplication po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private long createOrStore(PreparedStatement stmt, CashApplication po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CASHAPPLICATION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing link, or one with an ID of 0 or less, is written as NULL, so only links with a
		// positive ID are stored.
		if (po.getCreditARTransaction() == null || po.getCreditARTransaction().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getCreditARTransaction().getID());
		if (po.getDebitARTransaction() == null || po.getDebitARTransaction().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getDebitARTransaction().getID());
		stmt.setDouble(index++, po.getAmount());
		// Absent apply and unapply dates and timestamps are written as NULLs typed to match their
		// columns.
		if (po.getApplyDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, po.getApplyDate());
		if (po.getApplyTimestamp() == null)
			stmt.setNull(index++, Types.TIMESTAMP);
		else
			stmt.setTimestamp(index++, po.getApplyTimestamp());
		// The apply and unapply user IDs are written as given, including 0.
		stmt.setLong(index++, po.getApplySystemUserID());
		if (po.getUnapplyDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, po.getUnapplyDate());
		if (po.getUnapplyTimestamp() == null)
			stmt.setNull(index++, Types.TIMESTAMP);
		else
			stmt.setTimestamp(index++, po.getUnapplyTimestamp());
		stmt.setLong(index++, po.getUnapplySystemUserID());
		stmt.setString(index++, po.isUnapplied_YN() ? "Y" : "N");
		stmt.setByte(index++, po.getOrigin());
		// The row's own audit user and timestamp come from the caller and the clock.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On store the ID goes to position 14, after the 13 values; on create it was bound at 1.
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// executeUpdate runs on both paths, and only an update of zero rows is treated as a
		// missing row.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * The amount of a new cash application is applied to its credit and its debit transaction.
	 */
	@Override
	protected void actionsAfterCreatePO(CashApplication po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One statement is prepared and reused for both transactions; NVL makes a NULL total
			// count as 0.
			stmt = Transaction.getConnection().prepareStatement("update ARTRANSACTION set TOTALAPPLIEDAMOUNT = NVL(TOTALAPPLIEDAMOUNT, 0) + ? where ARTRANSACTION_ID = ?");
			// The credit side is updated first, then the debit side, and each receives the full
			// amount.
			for (ARTransaction arTransaction : new ARTransaction[] { po.getCreditARTransaction(), po.getDebitARTransaction() }) {
				// A missing side, or one without a positive ID, is skipped, matching the NULL that
				// createOrStore writes for it.
				if (arTransaction == null || arTransaction.getID() <= 0)
					continue;
				stmt.setDouble(1, po.getAmount());
				stmt.setLong(2, arTransaction.getID());
				stmt.executeUpdate();
				// The in-memory total is raised by the same amount so the object matches the row;
				// for example, a total of 100 plus an amount of 25 gives 125.
				arTransaction.setTotalAppliedAmount(arTransaction.getTotalAppliedAmount() + po.getAmount());
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; other exceptions pass to the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
