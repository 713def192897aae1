/*
 * Maps districts between the DISTRICT table and District objects, and checks whether a route uses
 * a district. The constructor hands the create, store and remove SQL to the base class and sets
 * the load and lock SQL itself. create and store share one binding method, and loadInfo and
 * getCollection share one row reader.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.District;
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

@Repository
public class PDDistrict extends PersistenceDelegate<District> {

	/**
	 * There is no where clause here, so LOAD and getCollection each start their own.
	 */
	private static final String SELECT = "select DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from DISTRICT";

	public PDDistrict() {
		super("insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update DISTRICT set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICT_ID = ?",
			  "delete from DISTRICT where DISTRICT_ID = ?");
		LOAD = SELECT + " where DISTRICT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRICT where DISTRICT_ID = ? for update";
	}

	@Override
	public ArrayList<District> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<District> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<District>();
			while (rs.next()) {
				District district = new District(rs.getLong(1));
				// Column 1 went to the constructor, so reading starts at column 2.
				readRow(rs, district, 2);
				al.add(district);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, District district) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, district.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, district, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads code, description, update user and timestamp from the given column on, in the order of
	 * SELECT.
	 */
	private void readRow(ResultSet rs, District district, int index) throws SQLException {
		district.setCode(rs.getString(index++));
		district.setDescription(rs.getString(index++));
		district.setSystemUserID(rs.getLong(index++));
		district.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, District district, long sysUserID) throws Exception {
		return createOrStore(stmt, district, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, District district, long sysUserID) throws Exception {
		createOrStore(stmt, district, sysUserID, false);
	}

	/**
	 * Insert and update bind the same four values. create puts the new ID first, as the first
	 * insert column, and store puts it last, for the where clause. Example: for create the ID is
	 * parameter 1 and the values are 2 to 5; for store the values are 1 to 4 and the ID is 5.
	 */
	private long createOrStore(PreparedStatement stmt, District district, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "DISTRICT");
			district.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, district.getCode());
		stmt.setString(index++, district.getDescription());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, district.getID());
		}
		// A zero count fails only an update. Store returns 0 as its ID.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * Whether a route drives in the district.
	 */
	public boolean isDistrictAssigntToARoute(long districtID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from ROUTE where DISTRICT_ID = ?");
			stmt.setLong(1, districtID);
			rs = stmt.executeQuery();
			// count(*) always yields one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns after a SQLException, the answer is true, so a failed check
			// counts as assigned.
			return true;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
