/*
 * Maps CustomerGarmentDispenser objects to CUSTOMERGARMENTDISPENSER rows, linking a customer and a
 * plant with an interface number and enhanced and active flags. PersistenceDelegate gets its
 * statements from the constructor and passes prepared statements into create, store and loadInfo.
 * populate reads a row, and bind writes one for both the insert and the update, so their order
 * must match the column lists. getCollection applies selection criteria to SELECT_ALL, and
 * getDBColumnByProperty translates three property names to their columns.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.plant.Plant;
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
 * Persistence delegate for CUSTOMERGARMENTDISPENSER: per customer, how its garment dispensers deliver
 * their information to the plant that imports it.
 */
@Repository
public class PDCustomerGarmentDispenser extends PersistenceDelegate<CustomerGarmentDispenser> {

	/**
	 * The always-true where 0 = 0 lets LOAD and getCollection add their conditions with and.
	 */
	private static final String SELECT_ALL = "select CUSTOMERGARMENTDISPENSER_ID, CUSTOMER_ID, PLANT_ID, INTERFACEI, ENHANCED, ACTIVE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from CUSTOMERGARMENTDISPENSER where 0 = 0 ";

	public PDCustomerGarmentDispenser() {
		CREATE = "insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID, CUSTOMER_ID, PLANT_ID, INTERFACEI, ENHANCED, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CUSTOMERGARMENTDISPENSER set CUSTOMER_ID = ?, PLANT_ID = ?, INTERFACEI = ?, ENHANCED = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERGARMENTDISPENSER_ID = ?";
		REMOVE = "delete from CUSTOMERGARMENTDISPENSER where CUSTOMERGARMENTDISPENSER_ID = ?";
		LOAD = SELECT_ALL + " and CUSTOMERGARMENTDISPENSER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERGARMENTDISPENSER where CUSTOMERGARMENTDISPENSER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerGarmentDispenser customerGarmentDispenser) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerGarmentDispenser.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// A missing row has already failed with vendor code 1403 before populate runs.
			populate(rs, customerGarmentDispenser);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, CustomerGarmentDispenser customerGarmentDispenser) throws SQLException {
		// Column 1 is the ID, read by the caller, so reading starts at 2.
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// getLong gives 0 for NULL, so wasNull turns a NULL customer or plant into null instead of
		// an object with ID 0.
		customerGarmentDispenser.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		customerGarmentDispenser.setPlant(rs.wasNull() ? null : new Plant(id));
		customerGarmentDispenser.setInterfaceI(rs.getInt(index++));
		// Only exactly Y counts as true for either flag, so NULL reads as false.
		customerGarmentDispenser.setEnhanced("Y".equals(rs.getString(index++)));
		customerGarmentDispenser.setActive("Y".equals(rs.getString(index++)));
		customerGarmentDispenser.setSystemUserID(rs.getLong(index++));
		customerGarmentDispenser.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerGarmentDispenser customerGarmentDispenser, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next key is rethrown as an SQLException that carries the
			// resource-bundle message msgFail_to_get_nextID and the original cause.
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERGARMENTDISPENSER");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The key is set on the object before binding, so the caller's object matches the inserted
		// row.
		customerGarmentDispenser.setID(id);
		stmt.setLong(1, id);
		// bind starts after the ID and fills parameters 2 to 8; the index it returns, 9, is not
		// needed here.
		bind(stmt, 2, customerGarmentDispenser, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerGarmentDispenser customerGarmentDispenser, long sysUserID) throws Exception {
		// Starting from 1, bind fills parameters 1 to 7 and returns 8, the slot of the
		// where-clause ID.
		int index = bind(stmt, 1, customerGarmentDispenser, sysUserID);
		stmt.setLong(index, customerGarmentDispenser.getID());
		// No updated row means the record no longer exists, which is reported with vendor code
		// 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the seven value columns in the order shared by the insert and the update, and returns
	 * the index after the last one.
	 */
	private static int bind(PreparedStatement stmt, int index, CustomerGarmentDispenser customerGarmentDispenser, long sysUserID) throws SQLException {
		setID(stmt, index++, customerGarmentDispenser.getCustomer());
		setID(stmt, index++, customerGarmentDispenser.getPlant());
		stmt.setInt(index++, customerGarmentDispenser.getInterfaceI());
		stmt.setString(index++, customerGarmentDispenser.isEnhanced() ? "Y" : "N");
		stmt.setString(index++, customerGarmentDispenser.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// Each write stamps the current server time, not a value held on the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A missing object, or one with ID 0 or less, is written as NULL, so a key of 0 is never
	 * stored.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<CustomerGarmentDispenser> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerGarmentDispenser> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CUSTOMERGARMENTDISPENSER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list exists only once the query has run.
			al = new ArrayList<>();
			while (rs.next()) {
				CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(rs.getLong(1));
				populate(rs, customerGarmentDispenser);
				al.add(customerGarmentDispenser);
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
		// Matching is exact and case-sensitive. Only customer, plant and active are known; any
		// other name, ID included, throws IllegalArgumentException.
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		else if (property.equals("plant"))
			return "PLANT_ID";
		else if (property.equals("active"))
			return "ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
