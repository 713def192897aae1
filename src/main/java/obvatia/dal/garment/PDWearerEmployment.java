/*
 * Maps WearerEmployment rows of WEAREREMPLOYMENT for the generic persistence delegate, binding
 * through bind and reading through populate. Each row holds a wearer, a sequence number and an
 * optional distribution point, locker and garment dispenser. getWearerEmploymentsForWearer is the
 * entry that PDWearer.loadDetails uses: it selects the employments by wearer, swaps in the
 * caller's Wearer object and calls loadDetails on each. loadDetails then reads the inventory lines
 * through PDWearerInventory and the garment dispenser through PDGarmentDispenser. Referenced
 * objects are otherwise built holding only their ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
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
 * Persistence delegate for WEAREREMPLOYMENT: the employments of the wearers (distribution point,
 * locker, garment dispenser); an employment is loaded with its wearer inventory.
 */
@Repository
public class PDWearerEmployment extends PersistenceDelegate<WearerEmployment> {

	/**
	 * The always-true "0 = 0" lets LOAD and getCollection append their conditions with " and ".
	 */
	private static final String SELECT_ALL = "select WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, LOCKER_ID, GARMENTDISPENSER_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "from WEAREREMPLOYMENT where 0 = 0 ";

	/**
	 * The inventory and dispenser delegates, used only by loadDetails.
	 */
	private PDWearerInventory pdWearerInventory;
	private PDGarmentDispenser pdGarmentDispenser;

	public PDWearerEmployment() {
		CREATE = "insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, LOCKER_ID, GARMENTDISPENSER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update WEAREREMPLOYMENT set WEARER_ID = ?, SEQUENCENUMBER = ?, DISTRIBUTIONPOINT_ID = ?, LOCKER_ID = ?, GARMENTDISPENSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?";
		REMOVE = "delete from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
		LOAD = SELECT_ALL + " and WEAREREMPLOYMENT_ID = ?";
		// Locks the employment row "for update" while reading its user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerEmployment wearerEmployment) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wearerEmployment.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, wearerEmployment);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, WearerEmployment wearerEmployment) throws SQLException {
		int index = 2;
		long id;
		// Each reference column is read with getLong and then wasNull, since getLong gives 0 for
		// NULL. NULL yields a null reference; any other value gives an object holding only that
		// ID.
		id = rs.getLong(index++);
		wearerEmployment.setWearer(rs.wasNull() ? null : new Wearer(id));
		wearerEmployment.setSequenceNumber(rs.getInt(index++));
		id = rs.getLong(index++);
		wearerEmployment.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		wearerEmployment.setLocker(rs.wasNull() ? null : new Locker(id));
		id = rs.getLong(index++);
		wearerEmployment.setGarmentDispenser(rs.wasNull() ? null : new GarmentDispenser(id));
		wearerEmployment.setSystemUserID(rs.getLong(index++));
		wearerEmployment.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, WearerEmployment wearerEmployment, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "WEAREREMPLOYMENT");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is put on the object before the insert, and it is also returned.
		wearerEmployment.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, wearerEmployment, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WearerEmployment wearerEmployment, long sysUserID) throws Exception {
		// bind fills indexes 1 to 7 and returns 8, the WEAREREMPLOYMENT_ID placeholder in the
		// update.
		int index = bind(stmt, 1, wearerEmployment, sysUserID);
		stmt.setLong(index, wearerEmployment.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, WearerEmployment wearerEmployment, long sysUserID) throws SQLException {
		setID(stmt, index++, wearerEmployment.getWearer());
		stmt.setInt(index++, wearerEmployment.getSequenceNumber());
		setID(stmt, index++, wearerEmployment.getDistributionPoint());
		setID(stmt, index++, wearerEmployment.getLocker());
		setID(stmt, index++, wearerEmployment.getGarmentDispenser());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// A null reference, or one whose ID is 0 or less, is written as NULL; for example, a
		// Locker with ID 0 is stored as a NULL LOCKER_ID.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<WearerEmployment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmployment> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Sorted by sequence number with the ID breaking ties, so employments that share a
			// sequence number keep a fixed order.
			stmt = con.prepareStatement(sqlStatement + " order by SEQUENCENUMBER, WEAREREMPLOYMENT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				WearerEmployment wearerEmployment = new WearerEmployment(rs.getLong(1));
				populate(rs, wearerEmployment);
				al.add(wearerEmployment);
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
		// "wearer" is the only accepted property, the one getWearerEmploymentsForWearer filters
		// on; names are case-sensitive.
		if (property.equals("wearer"))
			return "WEARER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The inventory lines of the employment, and its garment dispenser with code and interface.
	 */
	@Override
	public void loadDetails(WearerEmployment wearerEmployment) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Filters the inventory lines by this employment's ID, through PDWearerInventory's own
		// collection query.
		sc.addCondition("wearerEmployment", 1, Long.valueOf(wearerEmployment.getID()), SelectionCriteria.AND);
		List<WearerInventory> inventories = pdWearerInventory.getCollection(sc);
		// A null result from the inventory delegate becomes an empty list, so after this call the
		// employment's inventories are a list even when none was read.
		wearerEmployment.setWearerInventories(inventories != null ? inventories : new ArrayList<>());
		// The dispenser is loaded only when the employment refers to one; loadInfo is given the
		// dispenser object held by the employment.
		if (wearerEmployment.getGarmentDispenser() != null)
			pdGarmentDispenser.loadInfo(wearerEmployment.getGarmentDispenser());
	}

	/**
	 * The employments of the wearer, in sequence, each with its inventory; they refer to the
	 * wearer object given.
	 */
	public List<WearerEmployment> getWearerEmploymentsForWearer(Wearer wearer) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearer", 1, Long.valueOf(wearer.getID()), SelectionCriteria.AND);
		// Uses getCollection, so the list comes back in sequence order.
		List<WearerEmployment> employments = getCollection(sc);
		for (WearerEmployment wearerEmployment : employments) {
			// Replaces the ID-only Wearer that populate built with the caller's object, so every
			// employment shares that one instance.
			wearerEmployment.setWearer(wearer);
			// Each employment then loads its own inventories and dispenser, with separate queries
			// per employment.
			loadDetails(wearerEmployment);
		}
		return employments;
	}
}
