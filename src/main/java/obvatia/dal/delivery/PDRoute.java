/*
 * Maps ROUTE rows to Route objects and back. readRow turns a row into a Route for both single
 * loads and list queries. createOrStore binds the same fields for insert and update; the two
 * differ only in where the route ID goes. Plant, driving day, route manager and depot are held as
 * objects carrying only their ID and stored as nullable foreign keys.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Routes (ROUTE): number, description, plant, driving day, route manager and depot.
 */
@Repository
public class PDRoute extends PersistenceDelegate<Route> {

	/**
	 * SELECT has no where clause, so LOAD and getCollection each add their own "where".
	 */
	private static final String SELECT = "select ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID, ROUTEMANAGER_ID, DEPOT_ID,"
			+ " SYSTEMUSER_ID, TIMESTAMP from ROUTE";

	public PDRoute() {
		CREATE = "insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID, ROUTEMANAGER_ID, DEPOT_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (" + getParams(9) + ")";
		STORE = "update ROUTE set ROUTENUMBER = ?, DESCRIPTION = ?, PLANT_ID = ?, DRIVINGDAY_ID = ?, ROUTEMANAGER_ID = ?, DEPOT_ID = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTE_ID = ?";
		LOAD = SELECT + " where ROUTE_ID = ?";
		REMOVE = "delete from ROUTE where ROUTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTE where ROUTE_ID = ? for update";
	}

	@Override
	public ArrayList<Route> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Route> al = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Routes come back ordered by route number. Criteria placeholders are bound only when
			// getSQLWhere returned a clause.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? " where " + sqlWhere : "") + " order by ROUTENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route route = new Route(rs.getLong(1));
				readRow(rs, route);
				al.add(route);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, Route route) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, route.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readRow(rs, route);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, Route route) throws SQLException {
		// Column 1, the ID, is already on the object. Each foreign key is checked with wasNull
		// right after it is read, because getLong returns 0 for NULL.
		int index = 2;
		route.setRouteNumber(rs.getInt(index++));
		route.setDescription(rs.getString(index++));
		long id = rs.getLong(index++);
		route.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(index++);
		route.setDrivingDay(rs.wasNull() ? null : new Day(id));
		id = rs.getLong(index++);
		route.setRouteManager(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(index++);
		route.setDepot(rs.wasNull() ? null : new Depot(id));
		route.setSystemUserID(rs.getLong(index++));
		route.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * On insert, the new ID goes first and is set on the route before execution. On update, the ID
	 * is bound last for the where clause. Returns the new ID, or 0 for an update.
	 */
	private long createOrStore(PreparedStatement stmt, Route route, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ROUTE");
			route.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, route.getRouteNumber());
		stmt.setString(index++, route.getDescription());
		// A null reference is passed as 0, which setID writes as NULL.
		setID(stmt, index++, route.getPlant() == null ? 0 : route.getPlant().getID());
		setID(stmt, index++, route.getDrivingDay() == null ? 0 : route.getDrivingDay().getID());
		setID(stmt, index++, route.getRouteManager() == null ? 0 : route.getRouteManager().getID());
		setID(stmt, index++, route.getDepot() == null ? 0 : route.getDepot().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, route.getID());
		// An update that matched no route raises NO_DATA_FOUND. An insert's row count is not
		// checked.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0)
			stmt.setLong(index, id);
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	protected long create(PreparedStatement stmt, Route po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, Route po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
