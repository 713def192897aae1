/*
 * Maps EMPLOYEE rows to Employee objects and back, and looks employees up by number and plant, by
 * number and business unit, and by system user. Every read path selects the column list of
 * getSQLSelectAll and passes the row to readRow from index 2 on, so that select text and readRow
 * must change together. Inserts and updates share createOrStore, whose bind order follows the
 * column lists of getSQLInsert and getSQLUpdate. All statements run on the connection from
 * Transaction.getConnection, and SQL failures in the query methods go to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public class PDEmployee extends PersistenceDelegate<Employee> {

	/**
	 * Fills the inherited statement fields once per instance from the private builders below, so
	 * the SQL for create, store, remove, load and lock is fixed when the repository is
	 * constructed.
	 */
	public PDEmployee() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<Employee> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Employee> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The where clause and its bind values are added only when getSQLWhere yields text;
			// with null the statement selects every employee, still ordered by number.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by EMPLOYEENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<Employee>();
			while (rs.next()) {
				Employee employee = new Employee(rs.getLong(1));
				readRow(rs, employee, 2);
				al.add(employee);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method returns al as it stands: null when
			// the failure came before the list was created, otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Employee employee) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, employee.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403, the same code
			// createOrStore uses when an update touches no row.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, employee, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, Employee employee, int index) throws SQLException {
		employee.setEmployeeNumber(rs.getLong(index++));
		employee.setName(rs.getString(index++));
		employee.setSearchName(rs.getString(index++));
		// getLong returns 0 for SQL NULL, so wasNull is checked right after each foreign key is
		// read; this keeps a missing plant or function as null instead of an object with ID 0.
		long plantID = rs.getLong(index++);
		employee.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long employeeFunctionID = rs.getLong(index++);
		employee.setEmployeeFunction(rs.wasNull() ? null : new EmployeeFunction(employeeFunctionID));
		employee.setDateActive(rs.getDate(index++));
		employee.setDateInactive(rs.getDate(index++));
		// A NULL WORKSPOT reads as 0, and RELIEFDRIVER is true only for exactly "Y", so "N", a
		// lowercase "y" or NULL all give false.
		employee.setWorkspot(rs.getInt(index++));
		employee.setReliefDriver("Y".equals(rs.getString(index++)));
		employee.setEmail(rs.getString(index++));
		employee.setSystemUserID(rs.getLong(index++));
		employee.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, Employee employee, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// Bind order depends on the mode: an insert binds the new ID at 1 and the twelve columns
		// at 2 to 13, while an update binds the columns at 1 to 12 and the ID at 13 for its where
		// clause.
		if (createOperation) {
			try {
				// The new ID is also set on the employee before the insert runs, so the object
				// carries it even if executeUpdate then fails.
				id = getTableNextID(Transaction.getConnection(), "EMPLOYEE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			employee.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, employee.getEmployeeNumber());
		stmt.setString(index++, employee.getName());
		stmt.setString(index++, employee.getSearchName());
		if (employee.getPlant() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, employee.getPlant().getID());
		if (employee.getEmployeeFunction() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, employee.getEmployeeFunction().getID());
		stmt.setDate(index++, employee.getDateActive());
		stmt.setDate(index++, employee.getDateInactive());
		stmt.setInt(index++, employee.getWorkspot());
		stmt.setString(index++, employee.isReliefDriver() ? "Y" : "N");
		stmt.setString(index++, employee.getEmail());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is the application clock's time at the write, not a value taken from the
		// employee, and SYSTEMUSER_ID is the caller's sysUserID.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, employee.getID());
		int rows = stmt.executeUpdate();
		// Only an update checks the count: zero rows means no employee has that ID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Employee po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Employee po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select EMPLOYEE_ID, EMPLOYEENUMBER, NAME, SEARCHNAME, PLANT_ID, EMPLOYEEFUNCTION_ID, DATEACTIVE, DATEINACTIVE, WORKSPOT, RELIEFDRIVER, EMAIL, SYSTEMUSER_ID, TIMESTAMP from EMPLOYEE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where EMPLOYEE_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams gets 13, one per listed column; changing the column list means changing this
		// count and the binds in createOrStore.
		return "insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, SEARCHNAME, PLANT_ID, EMPLOYEEFUNCTION_ID, DATEACTIVE, DATEINACTIVE, WORKSPOT, RELIEFDRIVER, EMAIL, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
	}

	private static String getSQLUpdate() {
		return "update EMPLOYEE set EMPLOYEENUMBER = ?, NAME = ?, SEARCHNAME = ?, PLANT_ID = ?, EMPLOYEEFUNCTION_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, WORKSPOT = ?, RELIEFDRIVER = ?, EMAIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from EMPLOYEE where EMPLOYEE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// The "for update" clause locks the employee row until the current transaction ends.
		return "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEE where EMPLOYEE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case; both property names and the raw column names PLANT_ID and
		// EMPLOYEEFUNCTION_ID resolve, and any other name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "EMPLOYEE_ID";
		else if (property.equalsIgnoreCase("employeeNumber"))
			return "EMPLOYEENUMBER";
		else if (property.equalsIgnoreCase("name"))
			return "NAME";
		else if (property.equalsIgnoreCase("searchName"))
			return "SEARCHNAME";
		else if (property.equalsIgnoreCase("plant"))
			return "PLANT_ID";
		else if (property.equalsIgnoreCase("employeeFunction"))
			return "EMPLOYEEFUNCTION_ID";
		else if (property.equalsIgnoreCase("dateActive"))
			return "DATEACTIVE";
		else if (property.equalsIgnoreCase("dateInactive"))
			return "DATEINACTIVE";
		else if (property.equalsIgnoreCase("workspot"))
			return "WORKSPOT";
		else if (property.equalsIgnoreCase("reliefDriver"))
			return "RELIEFDRIVER";
		else if (property.equalsIgnoreCase("email"))
			return "EMAIL";
		else if (property.equalsIgnoreCase("PLANT_ID"))
			return "PLANT_ID";
		else if (property.equalsIgnoreCase("EMPLOYEEFUNCTION_ID"))
			return "EMPLOYEEFUNCTION_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Marks the employee inactive from today on; the row stays.
	 */
	public void updateEmployeeToInactive(long employeeID) throws ServerArchipelException {
		// The date comes from the application clock; since the onlyActive lookups test with an
		// inclusive BETWEEN, an employee deactivated today still matches until tomorrow.
		updateColumn("EMPLOYEE", "DATEINACTIVE", employeeID, Date.valueOf(LocalDate.now()), Types.DATE);
	}

	public boolean existsEmployeeForNumberAndPlant(long employeeNumber, long plantID) throws ServerArchipelException {
		// onlyActive is false here, so an inactive employee with that number in the plant also
		// counts.
		return getEmployee(" where EMPLOYEENUMBER = ? and PLANT_ID = ?", employeeNumber, plantID, false) != null;
	}

	/**
	 * The employee with the number in the plant of the business unit (only an active one when
	 * onlyActive); null when there is none.
	 */
	public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean onlyActive) throws ServerArchipelException {
		// When no business unit has the ID the subquery yields no value, the comparison with
		// PLANT_ID is never true and the result is null.
		return getEmployee(" where EMPLOYEENUMBER = ? and PLANT_ID = (select BU.PLANT_ID from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ?)",
				employeeNumber, businessUnitID, onlyActive);
	}

	/**
	 * The employee linked to the system user; null when there is none.
	 */
	public Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(getSQLSelectAll()
					+ " where EMPLOYEE_ID = (select SU.EMPLOYEE_ID from SYSTEMUSER SU where SU.SYSTEMUSER_ID = ?)");
			stmt.setLong(1, systemUserID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Employee employee = new Employee(rs.getLong(1));
				readRow(rs, employee, 2);
				return employee;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The where text must hold exactly two placeholders, employee number first and the second ID
	 * next; onlyActive appends a third bound to today. Only the first row read is returned, and
	 * the query sets no order.
	 */
	private Employee getEmployee(String where, long employeeNumber, long id, boolean onlyActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// BETWEEN includes both ends: an employee active from day D to day E matches on D, on
			// E and every day in between.
			stmt = con.prepareStatement(getSQLSelectAll() + where + (onlyActive ? " and ? between DATEACTIVE and DATEINACTIVE" : ""));
			stmt.setLong(1, employeeNumber);
			stmt.setLong(2, id);
			if (onlyActive)
				stmt.setDate(3, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				Employee employee = new Employee(rs.getLong(1));
				readRow(rs, employee, 2);
				return employee;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
