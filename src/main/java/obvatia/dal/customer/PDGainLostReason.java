/*
 * Reads and writes GainLostReason rows of GAINLOSTREASON, whose lost-reason flag is stored as Y or
 * N. create and store share bindValues for the code, flag, user and time. loadInfo and
 * getCollection share readRow, which follows the column order of SELECT.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reasons why business is gained or lost (table GAINLOSTREASON).
 */
@Repository
public class PDGainLostReason extends PersistenceDelegate<GainLostReason> {

	private static final String SELECT = "select GAINLOSTREASON_ID, CODE, LOSTREASON, SYSTEMUSER_ID, TIMESTAMP from GAINLOSTREASON";

	public PDGainLostReason() {
		// The insert, update and delete texts go to the superclass constructor. LOAD is built from
		// SELECT, so readRow's column positions apply to it too.
		super("insert into GAINLOSTREASON (GAINLOSTREASON_ID, CODE, LOSTREASON, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update GAINLOSTREASON set CODE = ?, LOSTREASON = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GAINLOSTREASON_ID = ?",
			  "delete from GAINLOSTREASON where GAINLOSTREASON_ID = ?");
		LOAD = SELECT + " where GAINLOSTREASON_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, GainLostReason po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GAINLOSTREASON");
		stmt.setLong(1, id);
		// The ID takes parameter 1, so bindValues fills parameters 2 to 5 of the five
		// placeholders; the new ID is returned to the caller.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GainLostReason po, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 4 and returns 5, the position of the ID in the where
		// clause. When no row matches, an SQLException with NO_DATA_FOUND is thrown.
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, GainLostReason po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.isLostReason() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current local time, not the value held by po.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GainLostReason po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns of SELECT after the ID into po.
	 */
	private static void readRow(ResultSet rs, GainLostReason po) throws SQLException {
		// Column 1 is the ID, which callers handle themselves, so reading starts at 2. Only Y
		// makes lostReason true.
		int index = 2;
		po.setCode(rs.getString(index++));
		po.setLostReason("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case; any property other than these three throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "GAINLOSTREASON_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("lostReason"))
			return "LOSTREASON";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<GainLostReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GainLostReason> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria every reason is returned, ordered by ID. The list starts empty, so
			// a query with no rows gives an empty list.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by GAINLOSTREASON_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GainLostReason po = new GainLostReason(rs.getLong(1));
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
