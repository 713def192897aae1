/*
 * Maps Activity objects to and from ACTIVITY rows over the connection Transaction supplies. The
 * insert, update and delete statements go to the superclass constructor and the single-row select
 * goes into LOAD. create and store share bindValues, so both write the data columns in one order,
 * with the acting user and the current time as audit values. Reads start at column 2, because the
 * ID is already on the object (loadInfo) or was passed to its constructor (getCollection).
 */
package obvatia.dal.product;

import obvatia.bl.product.Activity;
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
 * Activities (table ACTIVITY): the kinds of work business units process and invoice.
 */
@Repository
public class PDActivity extends PersistenceDelegate<Activity> {

	/**
	 * Column positions here fix readRow's indexes: 1 ID, 2 CODE, 3 ACTIVE, 4 SYSTEMUSER_ID, 5
	 * TIMESTAMP; a new column must be read at the same position.
	 */
	private static final String SELECT = "select ACTIVITY_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from ACTIVITY";

	public PDActivity() {
		super("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update ACTIVITY set CODE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACTIVITY_ID = ?",
			  "delete from ACTIVITY where ACTIVITY_ID = ?");
		LOAD = SELECT + " where ACTIVITY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, Activity po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ACTIVITY");
		stmt.setLong(1, id);
		// Starting at 2 puts CODE, ACTIVE, SYSTEMUSER_ID and TIMESTAMP on placeholders 2 to 5,
		// after the ID on 1.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Activity po, long sysUserID) throws Exception {
		// On update the data columns take placeholders 1 to 4, so bindValues returns 5, the ID's
		// place in the where clause.
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// Zero rows updated means no row has this ID; it becomes an SQLException with
		// NO_DATA_FOUND as vendor code, as in loadInfo.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, Activity po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Activity po) throws Exception {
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
	private static void readRow(ResultSet rs, Activity po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		// Only the exact string Y reads as active; N, any other value and SQL NULL give false.
		po.setActive("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names match regardless of case; an unknown name throws rather than returning null.
		if (property.equalsIgnoreCase("ID"))
			return "ACTIVITY_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<Activity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Activity> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria there is no where clause and nothing to bind; rows always come in
			// ACTIVITY_ID order.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by ACTIVITY_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Activity po = new Activity(rs.getLong(1));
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
