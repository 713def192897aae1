/*
 * Loads, lists, inserts and updates ADDRESS rows for Address objects on top of
 * PersistenceDelegate. The constructor fills the base class's statement fields, and the overridden
 * hooks take a PreparedStatement that they bind, run and read. readRow maps the seven columns
 * after the ID and is shared by the list and the single-row load; bind fills eight parameters and
 * is shared by insert and update. Every write stamps the given system user and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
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
 * The addresses (ADDRESS) of customers: mail, visit, invoice and cover page addresses. The generic
 * persistence of Address objects goes through this delegate (PDAddressRest only serves the REST
 * address list).
 */
@Repository
public class PDAddress extends PersistenceDelegate<Address> {

	private static final String SELECT = "select ADDRESS_ID, STREET, STREET2, ZIPCODE, CITY, STATE, SYSTEMUSER_ID, TIMESTAMP from ADDRESS ";

	public PDAddress() {
		// ADDRESS_ID is listed last, the same position it has in STORE's where clause, so bind's
		// eight parameters fit both statements in one order.
		CREATE = "insert into ADDRESS (STREET, STREET2, ZIPCODE, CITY, STATE, SYSTEMUSER_ID, TIMESTAMP, ADDRESS_ID) values (" + getParams(8) + ")";
		STORE = "update ADDRESS set STREET = ?, STREET2 = ?, ZIPCODE = ?, CITY = ?, STATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ADDRESS_ID = ?";
		REMOVE = "delete from ADDRESS where ADDRESS_ID = ?";
		LOAD = SELECT + " where ADDRESS_ID = ?";
	}

	@Override
	public ArrayList<Address> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Address> al = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria the statement has no where clause and nothing is bound; rows come
			// back sorted by ADDRESS_ID.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? " where " + sqlWhere : "") + " order by ADDRESS_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID is taken from column 1 here because readRow starts at column 2.
				Address address = new Address(rs.getLong(1));
				readRow(rs, address);
				al.add(address);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, Address address) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, address.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException instead of returning an address that was
			// never filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, address);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, Address address) throws SQLException {
		address.setStreet(rs.getString(2));
		address.setStreet2(rs.getString(3));
		address.setZipCode(rs.getString(4));
		address.setCity(rs.getString(5));
		address.setState(rs.getString(6));
		address.setSystemUserID(rs.getLong(7));
		address.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	protected long create(PreparedStatement stmt, Address address, long sysUserID) throws Exception {
		// The new ID must be set on the address before bind, because bind reads address.getID()
		// into the last parameter; the caller gets the same ID back.
		address.setID(getTableNextID(Transaction.getConnection(), "ADDRESS"));
		bind(stmt, address, sysUserID);
		stmt.executeUpdate();
		return address.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, Address address, long sysUserID) throws Exception {
		bind(stmt, address, sysUserID);
		// Zero updated rows means the ID no longer exists, and that is reported as an
		// SQLException.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static void bind(PreparedStatement stmt, Address address, long sysUserID) throws SQLException {
		int index = 1;
		stmt.setString(index++, address.getStreet());
		stmt.setString(index++, address.getStreet2());
		stmt.setString(index++, address.getZipCode());
		stmt.setString(index++, address.getCity());
		stmt.setString(index++, address.getState());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index, address.getID());
	}
}
