/*
 * Reads and writes DISTRICTPLANT rows, each linking a district to a plant and an optional
 * employee, using the insert, update and delete statements handed to PersistenceDelegate and the
 * load and lock queries set in the constructor. getCollection and loadInfo both pass their rows to
 * readRow, which fills the object from the district code onward. create and store both bind the
 * plant, employee, user and timestamp columns through bindLinkColumns, so the column order in the
 * SQL strings and in these helpers must stay in step. The two remove methods delete links directly
 * and keep any link that a ROUTE row still pairs with the same district and plant.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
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
 * The link of a district to a plant and the employee responsible for it (DISTRICTPLANT). A new
 * link carries the ID of its district until it is created; from then on it has its own ID.
 */
@Repository
public class PDDistrictPlant extends PersistenceDelegate<DistrictPlant> {

	/**
	 * Joins DISTRICT so each row carries the district code; column 1 is the link ID and columns 2
	 * to 6 are what readRow expects, in that order.
	 */
	private static final String SELECT = "select DP.DISTRICTPLANT_ID, D.CODE, DP.PLANT_ID, DP.EMPLOYEE_ID, DP.SYSTEMUSER_ID, DP.TIMESTAMP "
			+ "from DISTRICTPLANT DP join DISTRICT D on D.DISTRICT_ID = DP.DISTRICT_ID";

	public PDDistrictPlant() {
		super("insert into DISTRICTPLANT (DISTRICTPLANT_ID, DISTRICT_ID, PLANT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")",
			  "update DISTRICTPLANT set PLANT_ID = ?, EMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRICTPLANT_ID = ?",
			  "delete from DISTRICTPLANT where DISTRICTPLANT_ID = ?");
		// The load query reuses SELECT so loadInfo can hand its result set to readRow unchanged;
		// the lock query reads SYSTEMUSER_ID and TIMESTAMP with for update, which locks the row
		// for the rest of the transaction.
		LOAD = SELECT + " where DP.DISTRICTPLANT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRICTPLANT where DISTRICTPLANT_ID = ? for update";
	}

	@Override
	public ArrayList<DistrictPlant> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistrictPlant> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			// The where clause and its bind variables go together: when getSQLWhere returns null
			// the statement has no placeholders, so doBindVariables must not run.
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by D.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<DistrictPlant>();
			while (rs.next()) {
				// Column 1 gives the ID, so readRow starts at column 2.
				DistrictPlant districtPlant = new DistrictPlant(rs.getLong(1));
				readRow(rs, districtPlant, 2);
				al.add(districtPlant);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DistrictPlant districtPlant) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, districtPlant.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403 instead of leaving the
			// object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, districtPlant, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void readRow(ResultSet rs, DistrictPlant districtPlant, int index) throws SQLException {
		districtPlant.setCode(rs.getString(index++));
		districtPlant.setPlant(new Plant(rs.getLong(index++)));
		// getLong returns 0 for SQL NULL, so wasNull is what tells an unassigned employee apart
		// and leaves it null.
		long employeeID = rs.getLong(index++);
		districtPlant.setEmployee(rs.wasNull() ? null : new Employee(employeeID));
		districtPlant.setSystemUserID(rs.getLong(index++));
		districtPlant.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Inserts the link of the district whose ID the object carries; the object gets the ID of the
	 * new link.
	 */
	@Override
	public long create(PreparedStatement stmt, DistrictPlant districtPlant, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "DISTRICTPLANT");
		int index = 1;
		stmt.setLong(index++, id);
		// Before creation the object's ID is its district's ID, which goes into DISTRICT_ID; only
		// after the insert does setID replace it with the new link ID.
		stmt.setLong(index++, districtPlant.getID());
		// bindLinkColumns fills parameters 3 to 6 and returns 7, matching the six placeholders of
		// the insert.
		index = bindLinkColumns(stmt, index, districtPlant, sysUserID);
		stmt.executeUpdate();
		districtPlant.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DistrictPlant districtPlant, long sysUserID) throws Exception {
		// Here the link columns take parameters 1 to 4, and the returned index 5 is the
		// DISTRICTPLANT_ID of the where clause.
		int index = bindLinkColumns(stmt, 1, districtPlant, sysUserID);
		stmt.setLong(index, districtPlant.getID());
		// Zero rows updated means the link is gone; it is reported like a failed load, with code
		// 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private int bindLinkColumns(PreparedStatement stmt, int index, DistrictPlant districtPlant, long sysUserID) throws SQLException {
		stmt.setLong(index++, districtPlant.getPlant().getID());
		// A missing employee, or one whose ID is 0 or less, is written as NULL.
		if (districtPlant.getEmployee() == null || districtPlant.getEmployee().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, districtPlant.getEmployee().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time, not the timestamp the object carries.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * Deletes the plant links of the district that no route of the plant uses.
	 */
	public void removeAllDistrictPlantsForDistrictIDNotUsedForRoute(long districtID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from DISTRICTPLANT DP where DP.DISTRICT_ID = ? "
					+ "and not exists (select 1 from ROUTE R where R.DISTRICT_ID = DP.DISTRICT_ID and R.PLANT_ID = DP.PLANT_ID)");
			stmt.setLong(1, districtID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes the link of the district to the plant when no route of the plant uses it.
	 */
	public void removeDistrictPlantNotUsedForRoute(long districtID, long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from DISTRICTPLANT DP where DP.DISTRICT_ID = ? and DP.PLANT_ID = ? "
					+ "and not exists (select 1 from ROUTE R where R.DISTRICT_ID = DP.DISTRICT_ID and R.PLANT_ID = DP.PLANT_ID)");
			stmt.setLong(1, districtID);
			stmt.setLong(2, plantID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
