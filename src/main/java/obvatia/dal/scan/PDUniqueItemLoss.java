/*
 * Maps UniqueItemLoss objects to and from UNIQUEITEMLOSS rows, one row per time a unique item was
 * reported lost. The constructor sets the statements, and the overrides fill and read them.
 * populate reads a row from column 2 on. bind writes the non-key columns from whatever index it is
 * given and returns the next free one, so create can put the key first and store can put it last.
 * Every write stamps SYSTEMUSER_ID with the given user and TIMESTAMP with the current local time,
 * and updateUniqueItemLossReturnedDate closes all open losses of one unique item in a single
 * update.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for UNIQUEITEMLOSS: unique items reported lost, and when they came back.
 */
@Repository
public class PDUniqueItemLoss extends PersistenceDelegate<UniqueItemLoss> {

	/**
	 * The always-true "0 = 0" lets LOAD and getCollection append each filter with " and " without
	 * checking whether a where clause is already there.
	 */
	private static final String SELECT_ALL = "select UNIQUEITEMLOSS_ID, UNIQUEITEM_ID, LOSSDATE, RETURNEDDATE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from UNIQUEITEMLOSS where 0 = 0 ";

	public PDUniqueItemLoss() {
		// getParams(6) must give one placeholder per listed column: the key goes in position 1 and
		// bind fills positions 2 to 6.
		CREATE = "insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, UNIQUEITEM_ID, LOSSDATE, RETURNEDDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update UNIQUEITEMLOSS set UNIQUEITEM_ID = ?, LOSSDATE = ?, RETURNEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEMLOSS_ID = ?";
		REMOVE = "delete from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ?";
		LOAD = SELECT_ALL + " and UNIQUEITEMLOSS_ID = ?";
		// Locks the row for the rest of the transaction and reads the two columns that every bind
		// overwrites.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemLoss uniqueItemLoss) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, uniqueItemLoss.getID());
			rs = stmt.executeQuery();
			// An ID with no row ends in an SQLException carrying vendor code 1403, rather than in
			// an object left half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, uniqueItemLoss);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, UniqueItemLoss uniqueItemLoss) throws SQLException {
		// Column 1 holds the key, which the caller already has (loadInfo) or reads itself
		// (getCollection), so reading starts at 2: UNIQUEITEM_ID, LOSSDATE, RETURNEDDATE,
		// SYSTEMUSER_ID, then TIMESTAMP at 6.
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// getLong gives 0 for SQL NULL, so wasNull, checked right after that getLong and before
		// the next getter, decides between no link and a link.
		uniqueItemLoss.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemLink(id));
		uniqueItemLoss.setLossDate(rs.getDate(index++));
		uniqueItemLoss.setReturnedDate(rs.getTimestamp(index++));
		uniqueItemLoss.setSystemUserID(rs.getLong(index++));
		uniqueItemLoss.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemLoss uniqueItemLoss, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "UNIQUEITEMLOSS");
		} catch (Exception ex) {
			// Wraps the failure under the localized message key, so callers see an SQLException
			// either way.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The object takes the new ID before the insert runs.
		uniqueItemLoss.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, uniqueItemLoss, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemLoss uniqueItemLoss, long sysUserID) throws Exception {
		// bind fills positions 1 to 5 and returns 6, the index of the where-clause key in STORE.
		int index = bind(stmt, 1, uniqueItemLoss, sysUserID);
		stmt.setLong(index, uniqueItemLoss.getID());
		// Zero updated rows means the ID has no row, reported with the same code 1403 as a failed
		// load.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, UniqueItemLoss uniqueItemLoss, long sysUserID) throws SQLException {
		setID(stmt, index++, uniqueItemLoss.getUniqueItemLink());
		stmt.setDate(index++, uniqueItemLoss.getLossDate());
		stmt.setTimestamp(index++, uniqueItemLoss.getReturnedDate());
		stmt.setLong(index++, sysUserID);
		// The row's TIMESTAMP is always the write time from the JVM clock; the object's own
		// timestamp is never written.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// A missing object, or one with an ID of 0 or below, is stored as SQL NULL; for example, a
		// link with ID 0 comes back from populate as a null link.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<UniqueItemLoss> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemLoss> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// A null result means no filter: the statement selects the whole table, and nothing is
			// bound because SELECT_ALL has no placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// The ordering is appended after the filter so it stays at the end of the SQL.
			stmt = con.prepareStatement(sqlStatement + " order by UNIQUEITEMLOSS_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				UniqueItemLoss uniqueItemLoss = new UniqueItemLoss(rs.getLong(1));
				populate(rs, uniqueItemLoss);
				al.add(uniqueItemLoss);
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
		// Only "uniqueItem" can be used in selection criteria; the match is case-sensitive, and a
		// null property throws NullPointerException.
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The unique item is not lost any more: its open losses get now as returned date.
	 */
	public void updateUniqueItemLossReturnedDate(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMLOSS set RETURNEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where UNIQUEITEM_ID = ? and RETURNEDDATE is null");
			// One value serves both RETURNEDDATE and TIMESTAMP, so the two are equal on every row
			// this call closes.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			stmt.setTimestamp(1, now);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, now);
			stmt.setLong(4, uniqueItemID);
			// Only rows still open (RETURNEDDATE null) change, so earlier returns keep their
			// dates. Several open losses are all closed, and finding no matching row is not an
			// error.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
