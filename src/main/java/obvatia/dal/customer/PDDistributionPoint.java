/*
 * Maps DistributionPoint objects to rows of the DISTRIBUTIONPOINT table and back. The SQL texts
 * built by the static getSQL methods share one column order. readRow follows that order when
 * reading, and createOrStore follows it when binding, so a column added to one must be added to
 * all of them at the same position. getCollection and getAllActiveDistrbutionPointsForSelection
 * both turn each row into an object through readRow, while create and store both go through
 * createOrStore. Related department, cost center and delivery point objects are created holding
 * only their IDs.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.DistributionPointInfoDTO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDDistributionPoint extends PersistenceDelegate<DistributionPoint> {

	/**
	 * Fills the inherited statement fields with this table's SQL texts. createOrStore binds
	 * parameters in the order of the insert and update texts, and loadInfo binds the single ID of
	 * the one-record select.
	 */
	public PDDistributionPoint() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<DistributionPoint> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// The filter is appended, and its variables bound, only when getSQLWhere returns text,
			// so criteria that give no where text yield every row ordered by distribution point
			// number.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DISTRIBUTIONPOINTNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<DistributionPoint>();
			while (rs.next()) {
				// Column 1 is the ID, so readRow starts at column 2.
				DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(1));
				readRow(rs, distributionPoint, 2);
				al.add(distributionPoint);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DistributionPoint distributionPoint) throws Exception {
		ResultSet rs = null;
		try {
			// The one-record select has a single parameter, the ID. When no row matches, an
			// SQLException with vendor code 1403 is thrown instead of leaving the object unfilled.
			stmt.setLong(1, distributionPoint.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, distributionPoint, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, DistributionPoint distributionPoint, int index) throws SQLException {
		// wasNull must be checked right after each getLong, because getLong returns 0 for an SQL
		// NULL. This is how a missing department, cost center or delivery point becomes null
		// instead of an object with ID 0.
		long departmentID = rs.getLong(index++);
		distributionPoint.setDepartment(rs.wasNull() ? null : new Department(departmentID));
		distributionPoint.setDistributionPointNumber(rs.getLong(index++));
		distributionPoint.setLegacyDistributionPointNumber(rs.getString(index++));
		distributionPoint.setDescription(rs.getString(index++));
		// Only the exact text Y counts as active; N, NULL or any other value gives false.
		distributionPoint.setActive("Y".equals(rs.getString(index++)));
		long costCenterID = rs.getLong(index++);
		distributionPoint.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long deliveryPointID = rs.getLong(index++);
		distributionPoint.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		distributionPoint.setRemarkOnPackingNote(rs.getString(index++));
		distributionPoint.setRemarkOnDeliveryNote(rs.getString(index++));
		distributionPoint.setPackRemarkEndDate(rs.getDate(index++));
		distributionPoint.setDeliverRemarkEndDate(rs.getDate(index++));
		distributionPoint.setDriverInstruction(rs.getString(index++));
		distributionPoint.setProofOfVisitBarcode(rs.getString(index++));
		distributionPoint.setSystemUserID(rs.getLong(index++));
		distributionPoint.setTimestamp(rs.getTimestamp(index++));
		// Starting at index 2, the fifteen reads consume columns 2 to 16, and 17 is returned.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, DistributionPoint distributionPoint, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 for an update; only the insert path assigns it.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A new ID is taken for the table and written into the object before binding, so
				// the object carries it even if the insert then fails. A failure to obtain the ID
				// is rethrown as an SQLException with a message from the resource bundle.
				id = getTableNextID(Transaction.getConnection(), "DISTRIBUTIONPOINT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			distributionPoint.setID(id);
			stmt.setLong(index++, id);
		}
		// Null references are bound as NUMERIC NULL rather than dereferenced. The same pattern is
		// used for cost center and delivery point, and with DATE for the two end dates.
		if (distributionPoint.getDepartment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, distributionPoint.getDepartment().getID());
		stmt.setLong(index++, distributionPoint.getDistributionPointNumber());
		stmt.setString(index++, distributionPoint.getLegacyDistributionPointNumber());
		stmt.setString(index++, distributionPoint.getDescription());
		stmt.setString(index++, distributionPoint.isActive() ? "Y" : "N");
		if (distributionPoint.getCostCenter() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, distributionPoint.getCostCenter().getID());
		if (distributionPoint.getDeliveryPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, distributionPoint.getDeliveryPoint().getID());
		stmt.setString(index++, distributionPoint.getRemarkOnPackingNote());
		stmt.setString(index++, distributionPoint.getRemarkOnDeliveryNote());
		if (distributionPoint.getPackRemarkEndDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, distributionPoint.getPackRemarkEndDate());
		if (distributionPoint.getDeliverRemarkEndDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, distributionPoint.getDeliverRemarkEndDate());
		stmt.setString(index++, distributionPoint.getDriverInstruction());
		stmt.setString(index++, distributionPoint.getProofOfVisitBarcode());
		// Every write records the given system user and the current local time, whatever values
		// the object holds.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// Index trace: an insert binds the ID at 1 and the fifteen values at 2 to 16, matching
		// getParams(16). An update binds the values at 1 to 15 and the ID at 16 for the where
		// clause.
		if (!createOperation)
			stmt.setLong(index, distributionPoint.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises an SQLException with vendor code 1403; an insert's
		// row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, DistributionPoint po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DistributionPoint po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, LEGACYDISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, DELIVERYPOINT_ID, REMARKONPACKINGNOTE, REMARKONDELIVERYNOTE, PACKREMARKENDDATE, DELIVERREMARKENDDATE, DRIVERINSTRUCTION, PROOFOFVISITBARCODE, SYSTEMUSER_ID, TIMESTAMP from DISTRIBUTIONPOINT";
	}

	private static String getSQLSelectOneRecord() {
		// Uses the same column list as getSQLSelectAll, so readRow serves both.
		return getSQLSelectAll() + " where DISTRIBUTIONPOINT_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, LEGACYDISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, DELIVERYPOINT_ID, REMARKONPACKINGNOTE, REMARKONDELIVERYNOTE, PACKREMARKENDDATE, DELIVERREMARKENDDATE, DRIVERINSTRUCTION, PROOFOFVISITBARCODE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(16) + ")";
	}

	private static String getSQLUpdate() {
		return "update DISTRIBUTIONPOINT set DEPARTMENT_ID = ?, DISTRIBUTIONPOINTNUMBER = ?, LEGACYDISTRIBUTIONPOINTNUMBER = ?, DESCRIPTION = ?, ACTIVE = ?, COSTCENTER_ID = ?, DELIVERYPOINT_ID = ?, REMARKONPACKINGNOTE = ?, REMARKONDELIVERYNOTE = ?, PACKREMARKENDDATE = ?, DELIVERREMARKENDDATE = ?, DRIVERINSTRUCTION = ?, PROOFOFVISITBARCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRIBUTIONPOINT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?";
	}

	/**
	 * The for update clause locks the row while its last editor and timestamp are read.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case. Besides property names, the three foreign key column names are
		// accepted as they are, and any other text throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "DISTRIBUTIONPOINT_ID";
		else if (property.equalsIgnoreCase("department"))
			return "DEPARTMENT_ID";
		else if (property.equalsIgnoreCase("distributionPointNumber"))
			return "DISTRIBUTIONPOINTNUMBER";
		else if (property.equalsIgnoreCase("legacyDistributionPointNumber"))
			return "LEGACYDISTRIBUTIONPOINTNUMBER";
		else if (property.equalsIgnoreCase("description"))
			return "DESCRIPTION";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("costCenter"))
			return "COSTCENTER_ID";
		else if (property.equalsIgnoreCase("deliveryPoint"))
			return "DELIVERYPOINT_ID";
		else if (property.equalsIgnoreCase("remarkOnPackingNote"))
			return "REMARKONPACKINGNOTE";
		else if (property.equalsIgnoreCase("remarkOnDeliveryNote"))
			return "REMARKONDELIVERYNOTE";
		else if (property.equalsIgnoreCase("packRemarkEndDate"))
			return "PACKREMARKENDDATE";
		else if (property.equalsIgnoreCase("deliverRemarkEndDate"))
			return "DELIVERREMARKENDDATE";
		else if (property.equalsIgnoreCase("driverInstruction"))
			return "DRIVERINSTRUCTION";
		else if (property.equalsIgnoreCase("proofOfVisitBarcode"))
			return "PROOFOFVISITBARCODE";
		else if (property.equalsIgnoreCase("DEPARTMENT_ID"))
			return "DEPARTMENT_ID";
		else if (property.equalsIgnoreCase("COSTCENTER_ID"))
			return "COSTCENTER_ID";
		else if (property.equalsIgnoreCase("DELIVERYPOINT_ID"))
			return "DELIVERYPOINT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Returns every distribution point of the department, active or not, in the distribution point
	 * number order that getCollection applies.
	 */
	public List<DistributionPoint> getDistributionPointsForDepartment(long departmentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("department", 1, departmentID, SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * The active distribution points of the customer, optionally narrowed (a filter of 0 or less is
	 * not applied) to a department (ID or number), a distribution point (ID or number), a cost
	 * center, a delivery point, a plant department or a contact person of the department. Each
	 * carries its department with the customer.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrbutionPointsForSelection(long customerID, long departmentID, long departmentNumber,
			long distributionPointID, long distributionPointNumber, long costCenterID, long deliveryPointID, long plantDepartmentID,
			long contactPersonID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> result = new ArrayList<>();
		// values and columns are parallel arrays: entry i of values filters on columns[i], so
		// their order must stay the same in both.
		long[] values = { departmentID, departmentNumber, distributionPointID, distributionPointNumber, costCenterID, deliveryPointID,
				plantDepartmentID, contactPersonID };
		String[] columns = { "D.DEPARTMENT_ID", "D.DEPARTMENTNUMBER", "DP.DISTRIBUTIONPOINT_ID", "DP.DISTRIBUTIONPOINTNUMBER", "DP.COSTCENTER_ID",
				"DP.DELIVERYPOINT_ID", "D.PLANTDEPARTMENT_ID", "D.CONTACTPERSON_ID" };
		try {
			StringBuilder sql = new StringBuilder("select DP.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID, DP.DISTRIBUTIONPOINTNUMBER,"
					+ " DP.LEGACYDISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DP.ACTIVE, DP.COSTCENTER_ID, DP.DELIVERYPOINT_ID, DP.REMARKONPACKINGNOTE,"
					+ " DP.REMARKONDELIVERYNOTE, DP.PACKREMARKENDDATE, DP.DELIVERREMARKENDDATE, DP.DRIVERINSTRUCTION, DP.PROOFOFVISITBARCODE,"
					+ " DP.SYSTEMUSER_ID, DP.TIMESTAMP from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID")
					.append(" where D.CUSTOMER_ID = ? and DP.ACTIVE = 'Y' and D.ACTIVE = 'Y'");
			// The loop that appends placeholders and the loop that binds them use the same test in
			// the same order. Example: customer 3, departmentID 5, costCenterID 9 and all others 0
			// gives "and D.DEPARTMENT_ID = ? and DP.COSTCENTER_ID = ?", bound as 3, 5 and 9 at
			// indexes 1 to 3.
			for (int i = 0; i < values.length; i++) {
				if (values[i] > 0)
					sql.append(" and ").append(columns[i]).append(" = ?");
			}
			sql.append(" order by D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER");
			stmt = con.prepareStatement(sql.toString());
			int index = 1;
			stmt.setLong(index++, customerID);
			for (long value : values) {
				if (value > 0)
					stmt.setLong(index++, value);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(1));
				readRow(rs, distributionPoint, 2);
				// getDepartment is not null here. The inner join drops rows whose DEPARTMENT_ID is
				// NULL, so readRow has built a Department for every row.
				distributionPoint.getDepartment().setCustomer(new Customer(customerID));
				result.add(distributionPoint);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The customer and delivery point of the distribution point; null when it does not exist.
	 */
	public DistributionPointInfoDTO getDistributionPointMinimalInfo(long distributionPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Because of the inner join, a distribution point without a department also yields
			// null.
			stmt = con.prepareStatement("select D.CUSTOMER_ID, DP.DELIVERYPOINT_ID from DISTRIBUTIONPOINT DP"
					+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where DP.DISTRIBUTIONPOINT_ID = ?");
			stmt.setLong(1, distributionPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				DistributionPointInfoDTO info = new DistributionPointInfoDTO();
				info.setDistributionPointID(distributionPointID);
				info.setCustomerID(rs.getLong(1));
				// A NULL delivery point is returned as 0, since getLong gives 0 for NULL.
				info.setDeliveryPointID(rs.getLong(2));
				return info;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row matches, or after a failure if ExceptionHandlerServer.handle
		// returns.
		return null;
	}
}
