/*
 * Maps WEARERTEMPASSIGNMENT rows to WearerTempAssignment objects; each row is a unique item handed
 * to a wearer employment at a distribution point, with issue and return times. The constructor
 * sets the SQL the base class runs. loadInfo and getCollection read rows with populate, and create
 * and store bind with bind, all following the column order of SELECT_ALL.
 * getWearerTempAssignmentForSoilScan finds the latest assignment whose item is still out, which
 * updateReturnFromWearerDate can close by stamping the return time.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.scan.UniqueItemLink;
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
 * Persistence delegate for WEARERTEMPASSIGNMENT: unique items assigned to a wearer for a while.
 */
@Repository
public class PDWearerTempAssignment extends PersistenceDelegate<WearerTempAssignment> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append conditions with and.
	 */
	private static final String SELECT_ALL = "select WEARERTEMPASSIGNMENT_ID, DISTRIBUTIONPOINT_ID, WEAREREMPLOYMENT_ID, UNIQUEITEM_LINK_ID, ISSUETOWEARERDATE, RETURNFROMWEARERDATE, ORIGIN, SYSTEMUSER_ID, TIMESTAMP "
			+ "from WEARERTEMPASSIGNMENT where 0 = 0 ";

	public PDWearerTempAssignment() {
		CREATE = "insert into WEARERTEMPASSIGNMENT (WEARERTEMPASSIGNMENT_ID, DISTRIBUTIONPOINT_ID, WEAREREMPLOYMENT_ID, UNIQUEITEM_LINK_ID, ISSUETOWEARERDATE, RETURNFROMWEARERDATE, ORIGIN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update WEARERTEMPASSIGNMENT set DISTRIBUTIONPOINT_ID = ?, WEAREREMPLOYMENT_ID = ?, UNIQUEITEM_LINK_ID = ?, ISSUETOWEARERDATE = ?, RETURNFROMWEARERDATE = ?, ORIGIN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERTEMPASSIGNMENT_ID = ?";
		REMOVE = "delete from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ?";
		LOAD = SELECT_ALL + " and WEARERTEMPASSIGNMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERTEMPASSIGNMENT where WEARERTEMPASSIGNMENT_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerTempAssignment wearerTempAssignment) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wearerTempAssignment.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, wearerTempAssignment);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, WearerTempAssignment wearerTempAssignment) throws SQLException {
		// Starts at column 2 because the caller reads the ID. Each reference column is checked
		// with wasNull, so a null column gives a null reference rather than an object with ID 0.
		// Issue and return are read as timestamps, so the time of day is kept.
		int index = 2;
		long id;
		id = rs.getLong(index++);
		wearerTempAssignment.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		wearerTempAssignment.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		id = rs.getLong(index++);
		wearerTempAssignment.setUniqueItemLink(rs.wasNull() ? null : new UniqueItemLink(id));
		wearerTempAssignment.setIssueToWearerDate(rs.getTimestamp(index++));
		wearerTempAssignment.setReturnFromWearerDate(rs.getTimestamp(index++));
		wearerTempAssignment.setOrigin(rs.getInt(index++));
		wearerTempAssignment.setSystemUserID(rs.getLong(index++));
		wearerTempAssignment.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, WearerTempAssignment wearerTempAssignment, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "WEARERTEMPASSIGNMENT");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		wearerTempAssignment.setID(id);
		stmt.setLong(1, id);
		// bind fills parameters 2 to 9 after the ID.
		bind(stmt, 2, wearerTempAssignment, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WearerTempAssignment wearerTempAssignment, long sysUserID) throws Exception {
		// bind fills 1 to 8 and returns 9, the position of the ID in the where clause; an update
		// of no row raises an SQLException.
		int index = bind(stmt, 1, wearerTempAssignment, sysUserID);
		stmt.setLong(index, wearerTempAssignment.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the eight columns after the ID in CREATE order and returns the next index. The three
	 * references go through setID, so a missing one becomes NULL; the timestamp is the current
	 * time.
	 */
	private static int bind(PreparedStatement stmt, int index, WearerTempAssignment wearerTempAssignment, long sysUserID) throws SQLException {
		setID(stmt, index++, wearerTempAssignment.getDistributionPoint());
		setID(stmt, index++, wearerTempAssignment.getWearerEmployment());
		setID(stmt, index++, wearerTempAssignment.getUniqueItemLink());
		stmt.setTimestamp(index++, wearerTempAssignment.getIssueToWearerDate());
		stmt.setTimestamp(index++, wearerTempAssignment.getReturnFromWearerDate());
		stmt.setInt(index++, wearerTempAssignment.getOrigin());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// Writes NULL both for a null reference and for one whose ID is 0 or less, so such a
		// reference is never stored as 0.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<WearerTempAssignment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerTempAssignment> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Sorted by ID for a stable order.
			stmt = con.prepareStatement(sqlStatement + " order by WEARERTEMPASSIGNMENT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				WearerTempAssignment wearerTempAssignment = new WearerTempAssignment(rs.getLong(1));
				populate(rs, wearerTempAssignment);
				al.add(wearerTempAssignment);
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
		// Only uniqueItem, stored in the link column, and wearerEmployment are mapped; any other
		// property name throws IllegalArgumentException.
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_LINK_ID";
		else if (property.equals("wearerEmployment"))
			return "WEAREREMPLOYMENT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The open assignment (not returned yet) of the unique item, the latest one; -1 when there is
	 * none.
	 */
	public long getWearerTempAssignmentForSoilScan(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only assignments with no return date count as open. Ordering is newest issue first,
			// with the higher ID breaking ties between equal issue times; the first row is the one
			// returned.
			stmt = Transaction.getConnection().prepareStatement("select WEARERTEMPASSIGNMENT_ID from WEARERTEMPASSIGNMENT "
					+ "where UNIQUEITEM_LINK_ID = ? and RETURNFROMWEARERDATE is null order by ISSUETOWEARERDATE desc, WEARERTEMPASSIGNMENT_ID desc");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no open assignment exists for the item.
		return -1;
	}

	/**
	 * The unique item of the assignment came back from the wearer now.
	 */
	public void updateReturnFromWearerDate(long wearerTempAssignmentID) throws ServerArchipelException {
		// Sets RETURNFROMWEARERDATE of the given assignment to the current time through the base
		// class helper.
		updateColumn("WEARERTEMPASSIGNMENT", "WEARERTEMPASSIGNMENT_ID", wearerTempAssignmentID, "RETURNFROMWEARERDATE",
				Timestamp.valueOf(LocalDateTime.now()), java.sql.Types.TIMESTAMP);
	}
}
