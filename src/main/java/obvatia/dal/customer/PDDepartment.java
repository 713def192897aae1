/*
 * Maps departments between the DEPARTMENT table and Department objects and keeps their delivery
 * days in DELIVERYDAY. The SQL builders at the bottom share one column order that readRow reads
 * and createOrStore binds, so a column change must be made in all of them at the same position.
 * After each create or store, storeDeliveryDays rewrites DELIVERYDAY from the department's day
 * list, while loadDetails rebuilds that list as the customer's delivery days minus the DELIVERYDAY
 * rows. The remaining lookups select by customer or by distribution point with the same column
 * list.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.PlantDepartment;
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

@Repository
public class PDDepartment extends PersistenceDelegate<Department> {

	public PDDepartment() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<Department> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Null until the query has run, so if the handler returns after an earlier failure the
		// method returns null.
		ArrayList<Department> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Sorted by department number; criteria are bound only when there is a where clause.
			stmt = con.prepareStatement(sqlStatement + " order by DEPARTMENTNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<Department>();
			while (rs.next()) {
				Department department = new Department(rs.getLong(1));
				readRow(rs, department, 2);
				al.add(department);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Department department) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, department.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, department, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, Department department, int index) throws SQLException {
		long customerID = rs.getLong(index++);
		// Each nullable link is read with getLong and then wasNull, so a NULL foreign key becomes
		// null rather than an object with ID 0; the same applies to cost center, contact person
		// and plant department below.
		department.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		department.setNumber(rs.getLong(index++));
		department.setDescription(rs.getString(index++));
		department.setActive("Y".equals(rs.getString(index++)));
		long costCenterID = rs.getLong(index++);
		department.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long contactPersonID = rs.getLong(index++);
		department.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		long plantDepartmentID = rs.getLong(index++);
		department.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDepartmentID));
		// OCCUPANCY is read as a short, the counterpart of setShort on write.
		department.setOccupancy(rs.getShort(index++));
		// The four flags are true only for 'Y'; bulkDeliveries comes from the column
		// BULKDELIVERIESDEPT.
		department.setStandardPackAmount("Y".equals(rs.getString(index++)));
		department.setBulkDeliveries("Y".equals(rs.getString(index++)));
		department.setExcludeFromBulkDelivery("Y".equals(rs.getString(index++)));
		department.setDelNoteToEmail("Y".equals(rs.getString(index++)));
		department.setLegacyDepartmentCode(rs.getString(index++));
		department.setSortAddress(rs.getString(index++));
		department.setSystemUserID(rs.getLong(index++));
		// From start index 2, the sixteen fields end at column 17 and the method returns 18.
		department.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, Department department, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A next-ID failure is rethrown as an SQLException carrying the resource bundle
				// message.
				id = getTableNextID(Transaction.getConnection(), "DEPARTMENT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The new ID is set on the department here, and storeDeliveryDays later uses it to
			// write the DELIVERYDAY rows.
			department.setID(id);
			stmt.setLong(index++, id);
		}
		// Null links are bound as SQL NULL of type NUMERIC, the counterpart of the wasNull checks
		// in readRow.
		if (department.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, department.getCustomer().getID());
		stmt.setLong(index++, department.getNumber());
		stmt.setString(index++, department.getDescription());
		stmt.setString(index++, department.isActive() ? "Y" : "N");
		if (department.getCostCenter() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, department.getCostCenter().getID());
		if (department.getContactPerson() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, department.getContactPerson().getID());
		if (department.getPlantDepartment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, department.getPlantDepartment().getID());
		stmt.setShort(index++, department.getOccupancy());
		stmt.setString(index++, department.isStandardPackAmount() ? "Y" : "N");
		stmt.setString(index++, department.isBulkDeliveries() ? "Y" : "N");
		stmt.setString(index++, department.isExcludeFromBulkDelivery() ? "Y" : "N");
		stmt.setString(index++, department.isDelNoteToEmail() ? "Y" : "N");
		stmt.setString(index++, department.getLegacyDepartmentCode());
		stmt.setString(index++, department.getSortAddress());
		stmt.setLong(index++, sysUserID);
		// On insert this is placeholder 17, the last column; on update it is 16, and the ID
		// follows at 17 for the where clause.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, department.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row fails with vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Department po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Department po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, CONTACTPERSON_ID, PLANTDEPARTMENT_ID, OCCUPANCY, STANDARDPACKAMOUNT, BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY, DELNOTETOEMAIL, LEGACYDEPARTMENTCODE, SORTADDRESS, SYSTEMUSER_ID, TIMESTAMP from DEPARTMENT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where DEPARTMENT_ID = ?";
	}

	private static String getSQLInsert() {
		// Seventeen columns and getParams(17); a new column needs the count raised as well.
		return "insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, CONTACTPERSON_ID, PLANTDEPARTMENT_ID, OCCUPANCY, STANDARDPACKAMOUNT, BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY, DELNOTETOEMAIL, LEGACYDEPARTMENTCODE, SORTADDRESS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(17) + ")";
	}

	private static String getSQLUpdate() {
		return "update DEPARTMENT set CUSTOMER_ID = ?, DEPARTMENTNUMBER = ?, DESCRIPTION = ?, ACTIVE = ?, COSTCENTER_ID = ?, CONTACTPERSON_ID = ?, PLANTDEPARTMENT_ID = ?, OCCUPANCY = ?, STANDARDPACKAMOUNT = ?, BULKDELIVERIESDEPT = ?, EXCLUDEFROMBULKDELIVERY = ?, DELNOTETOEMAIL = ?, LEGACYDEPARTMENTCODE = ?, SORTADDRESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPARTMENT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from DEPARTMENT where DEPARTMENT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE holds a lock on the row until the transaction ends.
		return "select SYSTEMUSER_ID, TIMESTAMP from DEPARTMENT where DEPARTMENT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Case is ignored, so 'DepartmentNumber' reaches the DEPARTMENTNUMBER branch and 'Active'
		// the ACTIVE branch. Property names such as 'costCenter' and some column names such as
		// COSTCENTER_ID are both accepted. A null property throws NullPointerException; an unknown
		// one throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "DEPARTMENT_ID";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("number"))
			return "DEPARTMENTNUMBER";
		else if (property.equalsIgnoreCase("description"))
			return "DESCRIPTION";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("costCenter"))
			return "COSTCENTER_ID";
		else if (property.equalsIgnoreCase("contactPerson"))
			return "CONTACTPERSON_ID";
		else if (property.equalsIgnoreCase("plantDepartment"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("occupancy"))
			return "OCCUPANCY";
		else if (property.equalsIgnoreCase("standardPackAmount"))
			return "STANDARDPACKAMOUNT";
		else if (property.equalsIgnoreCase("bulkDeliveries"))
			return "BULKDELIVERIESDEPT";
		else if (property.equalsIgnoreCase("excludeFromBulkDelivery"))
			return "EXCLUDEFROMBULKDELIVERY";
		else if (property.equalsIgnoreCase("delNoteToEmail"))
			return "DELNOTETOEMAIL";
		else if (property.equalsIgnoreCase("legacyDepartmentCode"))
			return "LEGACYDEPARTMENTCODE";
		else if (property.equalsIgnoreCase("sortAddress"))
			return "SORTADDRESS";
		else if (property.equalsIgnoreCase("CUSTOMER_ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("DEPARTMENTNUMBER"))
			return "DEPARTMENTNUMBER";
		else if (property.equalsIgnoreCase("COSTCENTER_ID"))
			return "COSTCENTER_ID";
		else if (property.equalsIgnoreCase("CONTACTPERSON_ID"))
			return "CONTACTPERSON_ID";
		else if (property.equalsIgnoreCase("PLANTDEPARTMENT_ID"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("BULKDELIVERIESDEPT"))
			return "BULKDELIVERIESDEPT";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Loads the department's delivery days: those of its customer without a DELIVERYDAY row of the
	 * department (the days it is not delivered).
	 */
	@Override
	public void loadDetails(Department department) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Day> days = new ArrayList<>();
		try {
			// distinct keeps each day once, and the join to DAY supplies the day number for
			// sorting. A department without a customer matches no customer days and gets an empty
			// list.
			stmt = con.prepareStatement("select distinct CDD.DAY_ID, D.DAYNUMBER from DEPARTMENT DP"
					+ " join CUSTOMERDELIVERYDAY CDD on CDD.CUSTOMER_ID = DP.CUSTOMER_ID join DAY D on D.DAY_ID = CDD.DAY_ID"
					+ " where DP.DEPARTMENT_ID = ? and not exists (select 1 from DELIVERYDAY DD where DD.DEPARTMENT_ID = DP.DEPARTMENT_ID"
					+ " and DD.DAY_ID = CDD.DAY_ID) order by D.DAYNUMBER");
			stmt.setLong(1, department.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Day day = new Day(rs.getLong(1));
				day.setDayNumber(rs.getByte(2));
				days.add(day);
			}
			// The list is set even when empty, so a later store with it rewrites DELIVERYDAY
			// instead of leaving the rows alone; when the query fails it is not set.
			department.setAllDeliveryDays(days);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected void actionsAfterCreatePO(Department department) throws ServerArchipelException {
		// The department's ID is known here from createOrStore, so its DELIVERYDAY rows can be
		// written.
		storeDeliveryDays(department);
	}

	@Override
	protected void actionsAfterStorePO(Department department) throws ServerArchipelException {
		storeDeliveryDays(department);
	}

	/**
	 * Replaces the department's delivery days by those it holds; a department without a list
	 * keeps its days. DELIVERYDAY holds the customer's delivery days on which the department is not
	 * delivered.
	 */
	private void storeDeliveryDays(Department department) throws ServerArchipelException {
		// A null list means the days were never loaded or set, so the existing rows are kept.
		if (department.getAllDeliveryDays() == null)
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// All old rows are deleted first, so the insert below can neither collide with them
			// nor leave stale ones; the first statement is closed before the variable is reused.
			stmt = con.prepareStatement("delete from DELIVERYDAY where DEPARTMENT_ID = ?");
			stmt.setLong(1, department.getID());
			stmt.executeUpdate();
			DbUtils.close(stmt);
			List<Day> days = department.getAllDeliveryDays();
			// Inserts every customer delivery day not in the department's list. For example,
			// customer days 1, 2 and 4 with a department list of 1 and 4 insert only day 2; an
			// empty list drops the not-in clause and inserts every customer day.
			stmt = con.prepareStatement("insert into DELIVERYDAY (DEPARTMENT_ID, DAY_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " select distinct DP.DEPARTMENT_ID, CDD.DAY_ID, ?, ? from DEPARTMENT DP join CUSTOMERDELIVERYDAY CDD on CDD.CUSTOMER_ID = DP.CUSTOMER_ID"
					+ " where DP.DEPARTMENT_ID = ?" + (days.isEmpty() ? "" : " and CDD.DAY_ID not in (" + getParams(days.size()) + ")"));
			// Bind order follows the placeholders in the SQL text: user and timestamp in the
			// select list, then the department ID, then one per day.
			int index = 1;
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, department.getID());
			for (Day day : days) {
				stmt.setLong(index++, day.getID());
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public List<Department> getDepartmentsForCustomer(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// 'customer' is a name getDBColumnByProperty maps to CUSTOMER_ID; getCollection returns
		// the result ordered by department number.
		sc.addCondition("customer", 1, customerID, SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * All departments of the customer, active or not.
	 */
	public List<Department> getAllDepartmentLinksForCustomer(long customerID) throws ServerArchipelException {
		return getDepartmentsForCustomer(customerID);
	}

	/**
	 * The department of the distribution point; null when the distribution point does not exist.
	 */
	public Department getDepartmentForDistributionPointId(long distributionPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The subquery takes the distribution point's DEPARTMENT_ID. When there is no such
			// point, or it has no department, the subquery yields NULL, no row matches and null is
			// returned.
			stmt = con.prepareStatement(getSQLSelectAll()
					+ " where DEPARTMENT_ID = (select DP.DEPARTMENT_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = ?)");
			stmt.setLong(1, distributionPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Department department = new Department(rs.getLong(1));
				readRow(rs, department, 2);
				return department;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
