package obvatia.dal.plant;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.plant.BusinessUnit;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence of BUSINESSUNIT rows. Every read joins PLANT, so a loaded unit carries its plant's
 * ID and code.
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> {

	/**
	 * fill depends on this column order: the ID is at 1 and the rest from 2 on. The inner join
	 * drops any unit whose plant row is missing.
	 */
	private static final String SELECT = "select BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION, BU.PLANT_ID, P.CODE, BU.STATUSBARCOLOR, "
			+ "BU.SYSTEMUSER_ID, BU.TIMESTAMP "
			+ "  from BUSINESSUNIT BU join PLANT P on P.PLANT_ID = BU.PLANT_ID ";

	public PDBusinessUnit() {
		// getParams(7) must match the seven columns. createOrStore binds the ID first for CREATE
		// and last for STORE.
		CREATE = "insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, STATUSBARCOLOR, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(7) + ")";
		STORE = "update BUSINESSUNIT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, STATUSBARCOLOR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where BUSINESSUNIT_ID = ? ";
		REMOVE = "delete from BUSINESSUNIT where BUSINESSUNIT_ID = ? ";
		LOAD = SELECT + " where BU.BUSINESSUNIT_ID = ? ";
		// Reads back the user and timestamp that createOrStore writes on every insert and update,
		// and locks the row for the rest of the transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT where BUSINESSUNIT_ID = ? for update ";
	}

	/**
	 * The business units matching the criteria, ordered by code.
	 */
	@Override
	public ArrayList<BusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BusinessUnit> al = null;
		try {
			// 0=0 lets the criteria be appended with " and " whether or not there are any.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by BU.CODE ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = readAll(rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static ArrayList<BusinessUnit> readAll(ResultSet rs) throws SQLException {
		ArrayList<BusinessUnit> al = new ArrayList<>();
		while (rs.next()) {
			BusinessUnit bu = new BusinessUnit(rs.getLong(1));
			fill(rs, bu);
			al.add(bu);
		}
		return al;
	}

	/**
	 * Reads the columns after BUSINESSUNIT_ID of SELECT; the plant gets its ID and code.
	 */
	private static void fill(ResultSet rs, BusinessUnit bu) throws SQLException {
		int index = 2;
		bu.setCode(rs.getString(index++));
		bu.setDescription(rs.getString(index++));
		Plant plant = new Plant(rs.getLong(index++));
		plant.setCode(rs.getString(index++));
		bu.setPlant(plant);
		bu.setStatusBarColor(rs.getString(index++));
		bu.setSystemUserID(rs.getLong(index++));
		bu.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnit bu) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, bu.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403, the same code used when
			// an update touches no row.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, bu);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, BusinessUnit bu, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID is rethrown as an SQLException with the localized
				// message. The unit takes its ID before the insert runs, so it keeps that ID even
				// when the insert fails.
				id = getTableNextID(Transaction.getConnection(), "BUSINESSUNIT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			bu.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, bu.getCode());
		stmt.setString(index++, bu.getDescription());
		stmt.setLong(index++, bu.getPlant().getID());
		stmt.setString(index++, bu.getStatusBarColor());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, bu.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, BusinessUnit po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BusinessUnit po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}


	/**
	 * where is concatenated into the SQL and must hold exactly one placeholder, which is bound to
	 * value. Rows are ordered by code, so the first element has the lowest code. The result is an
	 * empty list when the handler returns instead of throwing.
	 */
	private ArrayList<BusinessUnit> getBusinessUnits(String where, Object value) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SELECT + " where " + where + " order by BU.CODE ");
			stmt.setObject(1, value);
			rs = stmt.executeQuery();
			return readAll(rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return new ArrayList<>();
	}

	/**
	 * The business unit of the plant with the lowest code, or null when the plant has none.
	 */
	public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException {
		List<BusinessUnit> all = getBusinessUnits("BU.PLANT_ID = ?", plantID);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * The business unit (with the lowest code) of the plant of the route control, or null.
	 */
	public BusinessUnit getBusinessUnitOfRouteControl(long routeControlID) throws ServerArchipelException {
		// When the route control does not exist, the subquery yields null, no unit matches and the
		// result is null.
		List<BusinessUnit> all = getBusinessUnits("BU.PLANT_ID = (select RC.PLANT_ID from ROUTECONTROL RC where RC.ROUTECONTROL_ID = ?)", routeControlID);
		return all.isEmpty() ? null : all.get(0);
	}

	public List<BusinessUnit> getAllBusinessUnitsOfPlant(long plantID) throws ServerArchipelException {
		return getBusinessUnits("BU.PLANT_ID = ?", plantID);
	}

	public List<Long> getBusinessUnitIdsByPlant(long plantID) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		for (BusinessUnit bu : getBusinessUnits("BU.PLANT_ID = ?", plantID))
			ids.add(bu.getID());
		return ids;
	}

	/**
	 * Fills the map with the business units of its keys (their IDs), each loaded.
	 */
	public void loadInfoMultiple(Map<Long, BusinessUnitPerUserGroup> businessUnits) throws ServerArchipelException {
		// Iterates over a copy of the keys because the loop replaces every value. Each key costs
		// one load query.
		for (Long businessUnitID : new ArrayList<>(businessUnits.keySet())) {
			BusinessUnitPerUserGroup businessUnit = new BusinessUnitPerUserGroup(businessUnitID);
			loadInfo(businessUnit);
			businessUnits.put(businessUnitID, businessUnit);
		}
	}

	/**
	 * The business unit with this code, or null when there is none.
	 */
	public BusinessUnit getBusinessUnitByCode(String code) throws ServerArchipelException {
		// If several units share the code, whichever row the database returns first wins.
		List<BusinessUnit> all = getBusinessUnits("BU.CODE = ?", code);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * The plant ID of a business unit, -1 when the business unit does not exist.
	 */
	public long getPlantIdForBusinessUnitId(long businessUnitID) throws ServerArchipelException {
		List<BusinessUnit> all = getBusinessUnits("BU.BUSINESSUNIT_ID = ?", businessUnitID);
		return all.isEmpty() ? -1 : all.get(0).getPlant().getID();
	}

	/**
	 * The business units the user group may work in, each with its plant loaded.
	 */
	public List<BusinessUnit> getBusinessUnitsPerUserGroupID(long userGroupID) throws ServerArchipelException {
		List<BusinessUnit> businessUnits = getBusinessUnits(
				"BU.BUSINESSUNIT_ID in (select B.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP B where B.USERGROUP_ID = ?)", userGroupID);
		for (BusinessUnit businessUnit : businessUnits)
			genericLoadInfo(businessUnit.getPlant());
		return businessUnits;
	}

	/**
	 * The business unit's own row; its plant has ID and code only.
	 */
	public BusinessUnit loadInfoMinimal(long businessUnitID) throws ServerArchipelException {
		BusinessUnit businessUnit = new BusinessUnit(businessUnitID);
		loadInfo(businessUnit);
		return businessUnit;
	}

	/**
	 * Whether the business unit works for the customer: its default (invoice) business unit, or the
	 * process or invoice business unit of one of its activities.
	 */
	public boolean isBusinessUnitForCustomer(long businessUnitID, long customerID) throws ServerArchipelException {
		// Binding order is the customer ID first, then the business unit ID once for each of its
		// four placeholders. For example, customer 7 and unit 3 bind 7, 3, 3, 3, 3.
		return !selectIDs("select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMER_ID = ? and (C.DEFAULTBUSINESSUNIT_ID = ? "
				+ " or C.DEFAULTINVOICEBUSINESSUNIT_ID = ? or exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID "
				+ " and (CA.PROCESSBUSINESSUNIT_ID = ? or CA.INVOICEBUSINESSUNIT_ID = ?)))",
				customerID, businessUnitID, businessUnitID, businessUnitID, businessUnitID).isEmpty();
	}

	/**
	 * The business units in the plant of the customers served by the stops of the route control:
	 * their default business units, or with forInvoicing the business units that invoice them (the
	 * default invoice business unit, else the default one).
	 */
	public List<Long> getBusinessUnitIdsForRouteControlAndPlant(long routeControlID, long plantID, boolean forInvoicing) throws ServerArchipelException {
		// Only one of these two fixed expressions enters the SQL. With forInvoicing, a customer
		// without an invoice unit falls back to its default unit. A customer with neither drops
		// out of the join.
		String businessUnit = forInvoicing ? "NVL(C.DEFAULTINVOICEBUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID)" : "C.DEFAULTBUSINESSUNIT_ID";
		return selectIDs("select distinct BU.BUSINESSUNIT_ID from STOP S join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID "
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = " + businessUnit + " where S.ROUTECONTROL_ID = ? and BU.PLANT_ID = ? "
				+ " order by BU.BUSINESSUNIT_ID", routeControlID, plantID);
	}

	/**
	 * Whether the workstation with the code can host a web service session: it belongs to a plant,
	 * and its business unit and plant department belong to that plant.
	 */
	public boolean checkWorkstationConsistency(String wsCode) throws ServerArchipelException {
		// Both joins also require the same PLANT_ID. A workstation whose unit or department lies
		// in another plant, or that has no plant, gives no row. With several workstations of the
		// code, one consistent row is enough.
		return !selectIDs("select WS.WORKSTATION_ID from WORKSTATION WS"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = WS.BUSINESSUNIT_ID and BU.PLANT_ID = WS.PLANT_ID"
				+ " join PLANTDEPARTMENT PD on PD.PLANTDEPARTMENT_ID = WS.PLANTDEPARTMENT_ID and PD.PLANT_ID = WS.PLANT_ID"
				+ " where WS.CODE = ?", wsCode).isEmpty();
	}

	/**
	 * Binds values to placeholders 1..n in order and reads column 1 of every row as a long. After
	 * a handled SQLException, the IDs read so far are returned.
	 */
	private List<Long> selectIDs(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}
}
