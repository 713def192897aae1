/*
 * Maps Wearer objects to WEARER rows for the generic persistence delegate, which receives its
 * insert, update, delete, load and lock statements from the constructor. create and store share
 * bind, and loadInfo and getCollection share populate. Each wearer's customer is held as a
 * Customer carrying only its ID. loadDetails then fills the wearer's employments through
 * PDWearerEmployment, which in turn loads each employment's inventory.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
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
 * Persistence delegate for WEARER: the wearers of the customers; a wearer is loaded with his
 * employments (see PDWearerEmployment).
 */
@Repository
public class PDWearer extends PersistenceDelegate<Wearer> {

	/**
	 * The always-true "0 = 0" lets LOAD and getCollection append their conditions with " and "
	 * without checking whether a where clause already exists.
	 */
	private static final String SELECT_ALL = "select WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, CUSTOMEREMPLOYEENUMBER, DATEINACTIVE, DUMMYFORPOOL, SYSTEMUSER_ID, TIMESTAMP "
			+ "from WEARER where 0 = 0 ";

	/**
	 * Used only by loadDetails to fetch the employments.
	 */
	private PDWearerEmployment pdWearerEmployment;

	public PDWearer() {
		CREATE = "insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, CUSTOMEREMPLOYEENUMBER, DATEINACTIVE, DUMMYFORPOOL, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update WEARER set CUSTOMER_ID = ?, WEARERNUMBER = ?, FULLNAME = ?, CUSTOMEREMPLOYEENUMBER = ?, DATEINACTIVE = ?, DUMMYFORPOOL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?";
		REMOVE = "delete from WEARER where WEARER_ID = ?";
		LOAD = SELECT_ALL + " and WEARER_ID = ?";
		// Selects the user and timestamp of one wearer row "for update", locking that row for the
		// rest of the transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARER where WEARER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Wearer wearer) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wearer.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, wearer);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, Wearer wearer) throws SQLException {
		// Column 1 is WEARER_ID, which the caller already has, so reading starts at 2.
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// wasNull is checked right after getLong because getLong returns 0 for a SQL NULL; a NULL
		// CUSTOMER_ID gives a null customer.
		wearer.setCustomer(rs.wasNull() ? null : new Customer(id));
		wearer.setWearerNumber(rs.getLong(index++));
		wearer.setFullName(rs.getString(index++));
		wearer.setCustomerEmployeeNumber(rs.getString(index++));
		wearer.setDateInactive(rs.getDate(index++));
		// Only "Y" means true; "N", NULL or any other value gives false.
		wearer.setDummyForPool("Y".equals(rs.getString(index++)));
		wearer.setSystemUserID(rs.getLong(index++));
		wearer.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, Wearer wearer, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "WEARER");
		} catch (Exception ex) {
			// A failure to get the ID is rewrapped as an SQLException with the bundle's message,
			// keeping the cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the wearer before the insert, so the caller's object carries it as well
		// as the return value.
		wearer.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, wearer, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Wearer wearer, long sysUserID) throws Exception {
		// bind fills indexes 1 to 8 and returns 9, the placeholder of WEARER_ID in the update.
		int index = bind(stmt, 1, wearer, sysUserID);
		stmt.setLong(index, wearer.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, Wearer wearer, long sysUserID) throws SQLException {
		setID(stmt, index++, wearer.getCustomer());
		stmt.setLong(index++, wearer.getWearerNumber());
		stmt.setString(index++, wearer.getFullName());
		stmt.setString(index++, wearer.getCustomerEmployeeNumber());
		stmt.setDate(index++, wearer.getDateInactive());
		// Written as "Y" or "N", the form that populate reads back.
		stmt.setString(index++, wearer.isDummyForPool() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// A missing reference, or one whose ID is 0 or less, is written as NULL; for example, a
		// Customer with ID 0 gives a NULL CUSTOMER_ID.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<Wearer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Wearer> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Results are ordered by WEARER_ID; with no criteria every wearer row is read.
			stmt = con.prepareStatement(sqlStatement + " order by WEARER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				Wearer wearer = new Wearer(rs.getLong(1));
				populate(rs, wearer);
				al.add(wearer);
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
		// Names match case-sensitively; only "customer" and "wearerNumber" are accepted, and
		// anything else throws IllegalArgumentException.
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		else if (property.equals("wearerNumber"))
			return "WEARERNUMBER";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The employments of the wearer, in sequence, each with its inventory.
	 */
	@Override
	public void loadDetails(Wearer wearer) throws ServerArchipelException {
		wearer.setWearerEmployments(pdWearerEmployment.getWearerEmploymentsForWearer(wearer));
	}
}
