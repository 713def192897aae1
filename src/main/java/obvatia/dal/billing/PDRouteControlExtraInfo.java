/*
 * Keeps one ROUTECONTROLEXTRAINFO row per route control and updates its truck-load status and
 * container counters. Every public method except reverseTruckLoadStatusWhenErrorDuringClosingRoute
 * first calls createIfMissing, which inserts a zeroed row only when none exists. Each then runs an
 * update, which therefore finds its row. All statements go through execute on the current
 * transaction's connection and stamp the current system user and time.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * Truck-load data of route controls (ROUTECONTROLEXTRAINFO, one row per route control, made when
 * first needed). TRUCKLOADSTATUS: 2 loading, 3 loaded (truck closed), 4 reopened.
 */
@Repository
public class PDRouteControlExtraInfo implements IPersistenceDelegateBasic {

	public static final int TRUCKLOAD_LOADING = 2;
	public static final int TRUCKLOAD_LOADED = 3;
	public static final int TRUCKLOAD_REOPENED = 4;

	/**
	 * Selecting from DUAL under a not exists test adds a row only when the route control has none;
	 * otherwise nothing is inserted. The route control ID is bound twice, at positions 1 and 5,
	 * and all counters start at 0.
	 */
	private static final String SQL_CREATE_IF_MISSING = "insert into ROUTECONTROLEXTRAINFO\n"
			+ "  (ROUTECONTROL_ID, TRUCKLOADSTATUS, NRCONTAINERSMOVEIN, NRCONTAINERSMOVEOUT, NRCONTLEFTBEHINDBELOWMAX,\n"
			+ "   NRCONTLEFTBEHINDEXCEEDINGMAX, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, ?, 0, 0, 0, 0, ?, ? from DUAL\n"
			+ " where not exists (select 1 from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ?)";

	private static final String SQL_UPDATE_STATUS = "update ROUTECONTROLEXTRAINFO set TRUCKLOADSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
			+ " where ROUTECONTROL_ID = ?";

	private static final String SQL_UPDATE_LEFT_BEHIND = "update ROUTECONTROLEXTRAINFO set NRCONTLEFTBEHINDBELOWMAX = ?,"
			+ " NRCONTLEFTBEHINDEXCEEDINGMAX = ?, TRUCKLOADSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";

	/**
	 * Counts the distinct, non-null containers of one packing note. For example, a note that lists
	 * containers A, A and B plus one empty slot adds 2.
	 */
	private static final String CONTAINERS_OF_NOTE = "(select count(distinct PNC.CONTAINER_ID) from PACKINGNOTECONTAINER PNC"
			+ " where PNC.PACKINGNOTE_ID = ? and PNC.CONTAINER_ID is not null)";

	/**
	 * NVL treats a NULL counter as 0 before the note's count is added. The subquery's placeholder
	 * comes first, so the packing note ID is bound at 1, then the user, the time and the route
	 * control ID.
	 */
	private static final String SQL_ADD_MOVE_IN = "update ROUTECONTROLEXTRAINFO set NRCONTAINERSMOVEIN = NVL(NRCONTAINERSMOVEIN, 0) + "
			+ CONTAINERS_OF_NOTE + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";

	private static final String SQL_ADD_MOVE_OUT = "update ROUTECONTROLEXTRAINFO set NRCONTAINERSMOVEOUT = NVL(NRCONTAINERSMOVEOUT, 0) + "
			+ CONTAINERS_OF_NOTE + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";

	/**
	 * The truck of the route control is being closed: its row (made when missing) gets status
	 * loaded.
	 */
	public void updateOrCreateRceiWhenClosingRoute(long routeControlID) throws ServerArchipelException {
		// The status given to createIfMissing applies only to a new row. The update that follows
		// sets the status on a row that already existed as well.
		createIfMissing(routeControlID, TRUCKLOAD_LOADED);
		setTruckLoadStatus(routeControlID, TRUCKLOAD_LOADED);
	}

	/**
	 * Closing the truck failed: it is loading again.
	 */
	public void reverseTruckLoadStatusWhenErrorDuringClosingRoute(long routeControlID) throws ServerArchipelException {
		// No row is created here; when none exists, the update matches nothing and nothing
		// changes.
		setTruckLoadStatus(routeControlID, TRUCKLOAD_LOADING);
	}

	/**
	 * The truck was reopened after closing.
	 */
	public void updateRouteControlExtraInfoForReopenTruck(long routeControlID) throws ServerArchipelException {
		createIfMissing(routeControlID, TRUCKLOAD_REOPENED);
		setTruckLoadStatus(routeControlID, TRUCKLOAD_REOPENED);
	}

	/**
	 * Stores the containers left behind of the closed truck (the ID of rcei is the route control's).
	 */
	public void updateForTruckLoadCompleted(RouteControlExtraInfo rcei) throws ServerArchipelException {
		createIfMissing(rcei.getID(), TRUCKLOAD_LOADED);
		// Binds both left-behind counts, the loaded status, the user, the time and the route
		// control ID, in the order of the set list and the where clause.
		execute(SQL_UPDATE_LEFT_BEHIND, Integer.valueOf(rcei.getNrContLeftBehindBelowMax()), Integer.valueOf(rcei.getNrContLeftBehindExceedingMax()),
				Integer.valueOf(TRUCKLOAD_LOADED), Long.valueOf(ServerSessionMgr.getCurrentSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(rcei.getID()));
	}

	/**
	 * The containers of the packing note moved onto the route control.
	 */
	public void updateNrContainersMoveIn(long packingNoteID, long routeControlID) throws ServerArchipelException {
		// A row created here starts with truck-load status 0, not one of the three named statuses.
		createIfMissing(routeControlID, 0);
		execute(SQL_ADD_MOVE_IN, Long.valueOf(packingNoteID), Long.valueOf(ServerSessionMgr.getCurrentSysUserID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(routeControlID));
	}

	/**
	 * The containers of the packing note moved off the route control.
	 */
	public void updateNrContainersMoveOut(long packingNoteID, long routeControlID) throws ServerArchipelException {
		createIfMissing(routeControlID, 0);
		execute(SQL_ADD_MOVE_OUT, Long.valueOf(packingNoteID), Long.valueOf(ServerSessionMgr.getCurrentSysUserID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(routeControlID));
	}

	private void setTruckLoadStatus(long routeControlID, int status) throws ServerArchipelException {
		execute(SQL_UPDATE_STATUS, Integer.valueOf(status), Long.valueOf(ServerSessionMgr.getCurrentSysUserID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(routeControlID));
	}

	/**
	 * The value order matches the insert: ID, status, user, time, then the ID again for the not
	 * exists test.
	 */
	private void createIfMissing(long routeControlID, int truckLoadStatus) throws ServerArchipelException {
		execute(SQL_CREATE_IF_MISSING, Long.valueOf(routeControlID), Integer.valueOf(truckLoadStatus),
				Long.valueOf(ServerSessionMgr.getCurrentSysUserID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(routeControlID));
	}

	/**
	 * Binds the values by position with setObject and returns the update count. When handle
	 * returns after a failure, the result is 0.
	 */
	private static int execute(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}
}
