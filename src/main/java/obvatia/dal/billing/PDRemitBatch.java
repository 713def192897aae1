/*
 * Reads and writes REMITBATCH rows as RemitBatch objects. The constructor hands the superclass its
 * insert, update and delete statements and sets the load and lock queries. create and store both
 * bind through createOrStore. getCollection, loadInfo and selectOne all read the ID from column 1
 * and then call readRow for the columns after it. The two lookups find a batch by business unit
 * and date, split by whether its RB status code is '1' or any other code.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.bl.delivery.Status;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDRemitBatch extends PersistenceDelegate<RemitBatch> {

	/**
	 * The column order here is the order readRow depends on: the ID first, then the eight fields
	 * in the order readRow reads them. Adding a column means changing both.
	 */
	private static final String SELECT = "select REMITBATCH_ID, BUSINESSUNIT_ID, PAYMENTTYPE, STATUS_ID, BATCHDATE, TOTALAMOUNT, COMPUTEDAMOUNT, SYSTEMUSER_ID, TIMESTAMP from REMITBATCH";

	public PDRemitBatch() {
		super("insert into REMITBATCH (REMITBATCH_ID, BUSINESSUNIT_ID, PAYMENTTYPE, STATUS_ID, BATCHDATE, TOTALAMOUNT, COMPUTEDAMOUNT, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")",
			  "update REMITBATCH set BUSINESSUNIT_ID = ?, PAYMENTTYPE = ?, STATUS_ID = ?, BATCHDATE = ?, TOTALAMOUNT = ?, COMPUTEDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REMITBATCH_ID = ?",
			  "delete from REMITBATCH where REMITBATCH_ID = ?");
		// LOAD reuses SELECT, so loadInfo finds the ID in column 1 and reads the fields from
		// column 2, just as getCollection does.
		LOAD = SELECT + " where REMITBATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REMITBATCH where REMITBATCH_ID = ? for update";
	}

	@Override
	public ArrayList<RemitBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RemitBatch> al = null;
		try {
			// Criteria become a where clause only when getSQLWhere returns one. Their values are
			// bound only in that case, after prepareStatement, because the plain query has no
			// placeholders for them.
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by REMITBATCH_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<RemitBatch>();
			while (rs.next()) {
				RemitBatch po = new RemitBatch(rs.getLong(1));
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
	public void loadInfo(PreparedStatement stmt, RemitBatch po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row is an error here rather than an empty result, unlike selectOne, which
			// returns null.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads eight columns starting at index: with index 2, the business unit is column 2 and the
	 * timestamp is column 9. wasNull after getLong tells a NULL foreign key apart from an ID of 0,
	 * so a NULL gives a null reference instead of an object with ID 0.
	 */
	private void readRow(ResultSet rs, RemitBatch po, int index) throws SQLException {
		long businessUnitID = rs.getLong(index++);
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		po.setPaymentType(rs.getInt(index++));
		long statusID = rs.getLong(index++);
		po.setStatus(rs.wasNull() ? null : new Status(statusID));
		po.setBatchDate(rs.getDate(index++));
		po.setTotalAmount(rs.getDouble(index++));
		po.setComputedAmount(rs.getDouble(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, RemitBatch po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RemitBatch po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Binds the same eight fields for both statements, at shifted positions. On create, the new ID
	 * is at position 1 and the fields at 2 to 9. On store, the fields are at 1 to 8 and the ID is
	 * at 9 for the where clause. Returns the new ID on create and 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, RemitBatch po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The ID is set on po before any binding, so the caller sees it after create.
			id = getTableNextID(Transaction.getConnection(), "REMITBATCH");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		// A business unit that is missing or has an ID of 0 or less is written as NULL; the status
		// follows the same rule.
		if (po.getBusinessUnit() == null || po.getBusinessUnit().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getBusinessUnit().getID());
		stmt.setInt(index++, po.getPaymentType());
		if (po.getStatus() == null || po.getStatus().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getStatus().getID());
		if (po.getBatchDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, po.getBatchDate());
		stmt.setDouble(index++, po.getTotalAmount());
		stmt.setDouble(index++, po.getComputedAmount());
		// The user and time written are the caller's sysUserID and the current clock, not the
		// values held in po.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// Only an update that matched no row is an error; an insert's count is not checked.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * The remit batch of the business unit on the date that is no longer in progress (status RB
	 * other than 1); null when there is none.
	 */
	public RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitID, Date batchDate) throws ServerArchipelException {
		return selectOne(Transaction.getConnection(), SELECT + " where BUSINESSUNIT_ID = ? and BATCHDATE = ? and STATUS_ID in "
				+ "(select STATUS_ID from STATUS where STATUSTYPE = 'RB' and CODE <> '1') order by REMITBATCH_ID desc", businessUnitID, batchDate);
	}

	/**
	 * The remit batch in progress (status RB 1) of the business unit on the date with the payment
	 * type; null when there is none. Without a connection the current transaction's is used.
	 */
	public RemitBatch loadOpenRemitBatchForBUDateAndPaymentType(Connection con, long businessUnitID, Date batchDate, int paymentType)
			throws ServerArchipelException {
		return selectOne(con != null ? con : Transaction.getConnection(), SELECT + " where BUSINESSUNIT_ID = ? and BATCHDATE = ? and PAYMENTTYPE = ? "
				+ "and STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'RB' and CODE = '1') order by REMITBATCH_ID desc",
				businessUnitID, batchDate, paymentType);
	}

	/**
	 * Binds the values in order with setObject, so their number and order must match the
	 * placeholders. Only the first row is read, and both queries sort by ID descending, so the
	 * highest ID wins. When ExceptionHandlerServer.handle returns, the caller gets null, the same
	 * as for no match.
	 */
	private RemitBatch selectOne(Connection con, String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			RemitBatch po = new RemitBatch(rs.getLong(1));
			readRow(rs, po, 2);
			return po;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
