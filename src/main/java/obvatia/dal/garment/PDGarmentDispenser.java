/*
 * Persists garment dispensers in GARMENTDISPENSER, each with a code, description, plant, customer,
 * interface value and enhanced flag. populate and bind share one column order, with the ID first
 * on insert and last on update. The two finder methods build selection criteria and go through
 * getCollection, which turns them into a where clause via getSQLWhere and getDBColumnByProperty.
 */
package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentDispenser;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for GARMENTDISPENSER: the garment dispensers at the customers, by plant.
 */
@Repository
public class PDGarmentDispenser extends PersistenceDelegate<GarmentDispenser> {

	/**
	 * "where 0 = 0" lets conditions be appended with " and " in every case. Column order here must
	 * match populate.
	 */
	private static final String SELECT_ALL = "select GARMENTDISPENSER_ID, CODE, DESCRIPTION, PLANT_ID, CUSTOMER_ID, INTERFACEI, ENHANCED, SYSTEMUSER_ID, TIMESTAMP "
			+ "from GARMENTDISPENSER where 0 = 0 ";

	public PDGarmentDispenser() {
		CREATE = "insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, DESCRIPTION, PLANT_ID, CUSTOMER_ID, INTERFACEI, ENHANCED, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update GARMENTDISPENSER set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, CUSTOMER_ID = ?, INTERFACEI = ?, ENHANCED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GARMENTDISPENSER_ID = ?";
		REMOVE = "delete from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?";
		LOAD = SELECT_ALL + " and GARMENTDISPENSER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GARMENTDISPENSER where GARMENTDISPENSER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentDispenser garmentDispenser) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, garmentDispenser.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, garmentDispenser);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, GarmentDispenser garmentDispenser) throws SQLException {
		int index = 2;
		long id;
		garmentDispenser.setCode(rs.getString(index++));
		garmentDispenser.setDescription(rs.getString(index++));
		id = rs.getLong(index++);
		// A NULL plant or customer ID becomes a null reference, checked with wasNull after
		// getLong.
		garmentDispenser.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(index++);
		garmentDispenser.setCustomer(rs.wasNull() ? null : new Customer(id));
		garmentDispenser.setInterfaceI(rs.getInt(index++));
		// Only 'Y' reads as enhanced; NULL or any other value gives false.
		garmentDispenser.setEnhanced("Y".equals(rs.getString(index++)));
		garmentDispenser.setSystemUserID(rs.getLong(index++));
		garmentDispenser.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, GarmentDispenser garmentDispenser, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "GARMENTDISPENSER");
		} catch (Exception ex) {
			// A failure to get the next ID is wrapped with a localized message and keeps its
			// cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		garmentDispenser.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, garmentDispenser, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GarmentDispenser garmentDispenser, long sysUserID) throws Exception {
		// bind fills parameters 1 to 8 and returns 9, the position of the ID in STORE's where
		// clause; zero updated rows is reported as 1403.
		int index = bind(stmt, 1, garmentDispenser, sysUserID);
		stmt.setLong(index, garmentDispenser.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Writes 8 values in column order and returns the next index: from 2 (after the insert's ID)
	 * it returns 10.
	 */
	private static int bind(PreparedStatement stmt, int index, GarmentDispenser garmentDispenser, long sysUserID) throws SQLException {
		stmt.setString(index++, garmentDispenser.getCode());
		stmt.setString(index++, garmentDispenser.getDescription());
		setID(stmt, index++, garmentDispenser.getPlant());
		setID(stmt, index++, garmentDispenser.getCustomer());
		stmt.setInt(index++, garmentDispenser.getInterfaceI());
		stmt.setString(index++, garmentDispenser.isEnhanced() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * Null objects and IDs of 0 or less are written as NULL.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<GarmentDispenser> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null if an exception occurs before the query runs and the handler returns.
		ArrayList<GarmentDispenser> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				GarmentDispenser garmentDispenser = new GarmentDispenser(rs.getLong(1));
				populate(rs, garmentDispenser);
				al.add(garmentDispenser);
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
		// These are the property names the finders below use; any other name throws
		// IllegalArgumentException.
		if (property.equals("code"))
			return "CODE";
		else if (property.equals("customer"))
			return "CUSTOMER_ID";
		else if (property.equals("plant"))
			return "PLANT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The dispenser of the customer with this code; "not found" (1403) when there is none.
	 */
	public GarmentDispenser getGarmentDispenserForCode(long customerID, String code) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Both conditions are combined with AND, so only the customer's dispenser with exactly
		// this code matches.
		sc.addCondition("customer", 1, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("code", 1, code, SelectionCriteria.AND);
		List<GarmentDispenser> dispensers = getCollection(sc);
		// A null or empty result is passed to the handler as not-found (1403). Otherwise the first
		// dispenser in code order is returned.
		if (dispensers == null || dispensers.isEmpty())
			ExceptionHandlerServer.handle(new SQLException("", "", 1403));
		return dispensers.get(0);
	}

	/**
	 * The dispensers of the plant with this code, with their plant codes.
	 */
	public List<GarmentDispenser> getGarmentDispensersForPlant(String plantCode) throws ServerArchipelException {
		// HelperService resolves the plant code to its PLANT_ID, which is then used as the filter.
		long plantID = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, Long.valueOf(plantID), SelectionCriteria.AND);
		List<GarmentDispenser> dispensers = getCollection(sc);
		// Every row matched PLANT_ID, so populate gave each dispenser a plant. Here its code is
		// filled in, since populate sets only the ID.
		for (GarmentDispenser dispenser : dispensers)
			dispenser.getPlant().setCode(plantCode);
		return dispensers;
	}
}
