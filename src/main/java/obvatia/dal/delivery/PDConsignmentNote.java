/*
 * Maps ConsignmentNote objects to CONSIGNMENTNOTE rows and runs two route-level statements that
 * look at the packing notes pointing to a note. Reads share populate, which fills every column
 * after the ID. Writes share bind, which binds the eleven data columns in one order for both
 * create (ID first) and store (ID last). Foreign keys become ID-only objects on read and go
 * through setID on write. getDBColumnByProperty maps five property names to their columns.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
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
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CONSIGNMENTNOTE: the note that bundles the packing notes a customer
 * receives on one delivery. Packing notes point to it with PACKINGNOTE.CONSIGNMENTNOTE_ID.
 */
@Repository
public class PDConsignmentNote extends PersistenceDelegate<ConsignmentNote> {

	/**
	 * The always-true "where 0 = 0" lets LOAD and getCollection append conditions with "and"
	 * without checking for an existing where.
	 */
	private static final String SELECT_ALL = "select CONSIGNMENTNOTE_ID, CONSIGNMENTNOTENUMBER, STATUS_ID, CUSTOMER_ID, BUSINESSUNIT_ID, "
			+ "DELIVERYDATE, ROUTE_ID, STOPNUMBER, EMPLOYEE_ID, REMARK, SYSTEMUSER_ID, TIMESTAMP from CONSIGNMENTNOTE where 0 = 0 ";

	public PDConsignmentNote() {
		CREATE = "insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, CONSIGNMENTNOTENUMBER, STATUS_ID, CUSTOMER_ID, BUSINESSUNIT_ID, DELIVERYDATE, "
				+ "ROUTE_ID, STOPNUMBER, EMPLOYEE_ID, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		STORE = "update CONSIGNMENTNOTE set CONSIGNMENTNOTENUMBER = ?, STATUS_ID = ?, CUSTOMER_ID = ?, BUSINESSUNIT_ID = ?, DELIVERYDATE = ?, "
				+ "ROUTE_ID = ?, STOPNUMBER = ?, EMPLOYEE_ID = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONSIGNMENTNOTE_ID = ?";
		REMOVE = "delete from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = ?";
		LOAD = SELECT_ALL + " and CONSIGNMENTNOTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ConsignmentNote cn) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, cn.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, cn);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads from column 2, because the caller has already put the ID in the object. getLong yields
	 * 0 for NULL, so each foreign key checks wasNull before making an ID-only object. The eleven
	 * reads end on TIMESTAMP at index 12.
	 */
	private static void populate(ResultSet rs, ConsignmentNote cn) throws SQLException {
		int index = 2;
		cn.setNoteNumber(rs.getLong(index++));
		long id = rs.getLong(index++);
		cn.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(index++);
		cn.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		cn.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		cn.setDeliveryDate(rs.getDate(index++));
		id = rs.getLong(index++);
		cn.setRoute(rs.wasNull() ? null : new Route(id));
		cn.setStopNumber(rs.getInt(index++));
		id = rs.getLong(index++);
		cn.setEmployee(rs.wasNull() ? null : new Employee(id));
		cn.setRemark(rs.getString(index++));
		cn.setSystemUserID(rs.getLong(index++));
		cn.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * The status is loaded with its code, which processing checks ("10", "20" ...).
	 */
	@Override
	public void loadDetails(ConsignmentNote cn) throws ServerArchipelException {
		if (cn.getStatus() != null)
			genericLoadInfo(cn.getStatus());
		if (cn.getCustomer() != null)
			genericLoadInfo(cn.getCustomer());
	}

	/**
	 * The note number is drawn from its own sequence only when the caller left it at 0 or below,
	 * so a number already set is kept. A failure getting either value is rethrown as an
	 * SQLException with the localized message and the cause. The insert count is not checked here,
	 * unlike in store.
	 */
	@Override
	public long create(PreparedStatement stmt, ConsignmentNote cn, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "CONSIGNMENTNOTE");
			if (cn.getNoteNumber() <= 0)
				cn.setNoteNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_CONSIGNMENTNOTENUMBER"));
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		cn.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, cn, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ConsignmentNote cn, long sysUserID) throws Exception {
		// bind fills parameters 1 to 11 and returns 12, the place of the ID in the where clause of
		// STORE.
		int index = bind(stmt, 1, cn, sysUserID);
		stmt.setLong(index, cn.getID());
		// No updated row means the ID is not in the table, which is raised as an SQLException.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Starts at the given index and returns the next free one. Example: create passes 2, so the
	 * data fills 2 to 12, after the ID at 1.
	 */
	private static int bind(PreparedStatement stmt, int index, ConsignmentNote cn, long sysUserID) throws SQLException {
		stmt.setLong(index++, cn.getNoteNumber());
		setID(stmt, index++, cn.getStatus());
		setID(stmt, index++, cn.getCustomer());
		setID(stmt, index++, cn.getBusinessUnit());
		stmt.setDate(index++, cn.getDeliveryDate());
		setID(stmt, index++, cn.getRoute());
		stmt.setInt(index++, cn.getStopNumber());
		setID(stmt, index++, cn.getEmployee());
		stmt.setString(index++, cn.getRemark());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A null object and one with ID 0 or below are both written as NULL, so an unsaved Route does
	 * not put 0 into ROUTE_ID.
	 */
	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<ConsignmentNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ConsignmentNote> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CONSIGNMENTNOTENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				ConsignmentNote cn = new ConsignmentNote(rs.getLong(1));
				populate(rs, cn);
				al.add(cn);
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
		// Any other property name throws IllegalArgumentException.
		if (property.equals("noteNumber"))
			return "CONSIGNMENTNOTENUMBER";
		else if (property.equals("customer"))
			return "CUSTOMER_ID";
		else if (property.equals("deliveryDate"))
			return "DELIVERYDATE";
		else if (property.equals("route"))
			return "ROUTE_ID";
		else if (property.equals("status"))
			return "STATUS_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Cancels (status CN 40) the consignment notes of the route and delivery date that no packing
	 * note points to any more.
	 */
	public void cancelEmptyConsNotesBelongingToRoute(long routeID, Date deliveryDate) throws ServerArchipelException {
		// The cancelled status ID is looked up by group CN and code 40 for the default locale. The
		// STATUS_ID check leaves notes that are already cancelled untouched, so they keep their
		// user and time.
		long statusCancelled = appServerCache.getStatusID("CN", "40", Locale.getDefault());
		String sqlStatement = "update CONSIGNMENTNOTE CN\n"
				+ "   set CN.STATUS_ID = ?, CN.SYSTEMUSER_ID = ?, CN.TIMESTAMP = ?\n"
				+ " where CN.ROUTE_ID = ?\n"
				+ "   and CN.DELIVERYDATE = ?\n"
				+ "   and CN.STATUS_ID <> ?\n"
				+ "   and not exists (select 1 from PACKINGNOTE PN where PN.CONSIGNMENTNOTE_ID = CN.CONSIGNMENTNOTE_ID)";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, statusCancelled);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, routeID);
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index, statusCancelled);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The numbers of the consignment notes of the packing notes on the route control.
	 */
	public List<Long> getConsignmentNotesForRouteControl(long routeControlID) throws ServerArchipelException {
		// Several packing notes can share one consignment note, so distinct returns each number
		// once. The result holds note numbers, not IDs, and is empty when the route control has
		// none.
		String sqlStatement = "select distinct CN.CONSIGNMENTNOTENUMBER\n"
				+ "  from CONSIGNMENTNOTE CN\n"
				+ "  join PACKINGNOTE PN on PN.CONSIGNMENTNOTE_ID = CN.CONSIGNMENTNOTE_ID\n"
				+ " where PN.ROUTECONTROL_ID = ?\n"
				+ " order by CN.CONSIGNMENTNOTENUMBER";
		List<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
