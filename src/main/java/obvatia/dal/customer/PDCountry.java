/*
 * Maintains COUNTRY rows, which hold only a code and the audit columns, and finds the country
 * whose taxes apply. Reads map columns by fixed position from selects that start with COUNTRY_ID.
 * createOrStore binds both the insert, with the ID first, and the update, with the ID last.
 * getTaxableCountry either reads the given country or follows the current session's business unit
 * to its plant's country.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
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
public class PDCountry extends PersistenceDelegate<Country> {

	public PDCountry() {
		CREATE = "insert into COUNTRY (COUNTRY_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		STORE = "update COUNTRY set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COUNTRY_ID = ? ";
		REMOVE = "delete from COUNTRY where COUNTRY_ID = ? ";
		LOAD = "select COUNTRY_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from COUNTRY where COUNTRY_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COUNTRY where COUNTRY_ID = ? for update ";
	}

	/**
	 * The countries matching the criteria, ordered by code.
	 */
	@Override
	public ArrayList<Country> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Country> al = null;
		try {
			// The always-true 0=0 lets criteria be appended with " and " whether or not any exist.
			String sqlStatement = "select COUNTRY_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from COUNTRY where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				Country country = new Country(rs.getLong(1));
				country.setCode(rs.getString(2));
				country.setSystemUserID(rs.getLong(3));
				country.setTimestamp(rs.getTimestamp(4));
				al.add(country);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Country country) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, country.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// Column 1 is the ID already on the object, so reading starts at column 2.
			country.setCode(rs.getString(2));
			country.setSystemUserID(rs.getLong(3));
			country.setTimestamp(rs.getTimestamp(4));
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, Country country, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// Example: create binds the ID at 1, code at 2, user at 3 and timestamp at 4; store binds
		// code at 1, user at 2, timestamp at 3 and the ID at 4.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "COUNTRY");
			} catch (Exception ex) {
				// A failure getting the next ID is rethrown as an SQLException with a localized
				// message and the original as its cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			country.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, country.getCode());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, country.getID());
		int rows = stmt.executeUpdate();
		// Zero updated rows on a store means the country no longer exists, and an SQLException is
		// raised.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Country po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Country po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The country whose taxes apply: the given country, or for an ID of 0 or less the country of the
	 * current session's plant. Null when there is none.
	 */
	public Country getTaxableCountry(int countryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Any positive ID is looked up directly; if no country has that ID the result is null,
			// with no fallback to the plant.
			if (countryID > 0) {
				stmt = con.prepareStatement("select COUNTRY_ID, CODE from COUNTRY where COUNTRY_ID = ? ");
				stmt.setLong(1, countryID);
			} else {
				stmt = con.prepareStatement("select C.COUNTRY_ID, C.CODE from COUNTRY C join PLANT P on P.COUNTRY_ID = C.COUNTRY_ID "
						+ " where P.PLANT_ID = ? ");
				// The session must have a current business unit with a plant, and the plant's
				// COUNTRY_ID is joined to the country.
				stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the ID and code are read, so the returned country has no audit values set.
				Country country = new Country(rs.getLong(1));
				country.setCode(rs.getString(2));
				return country;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
