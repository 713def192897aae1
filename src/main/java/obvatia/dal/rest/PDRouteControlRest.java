/*
 * Two reads for the gateway run on the connection from Transaction.getConnection(): a keyset-paged
 * list of route controls and the ascending packing note numbers of one route control for a
 * business unit. Both close only their statement and result set and hand SQLExceptions to
 * ExceptionHandlerServer.handle. The paging follows the same (TIMESTAMP, ID) scheme as the other
 * gateway delegates: one extra row is fetched to detect a next page, and the cursor is 0 when
 * there is none.
 */
package obvatia.dal.rest;

import obvatia.bl.billing.RouteControl;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.route.RouteControlInfoDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Read-only repository for route controls as the gateway lists them. The inherited persistence hooks
 * are no-ops, and getCollection always returns an empty list.
 */
@Repository
public class PDRouteControlRest extends PersistenceDelegate<RouteControl> {

	/** packing status of a route control whose put-up documents are done */
	public static final int PACKING_STATUS_COMPLETED = 2;

	@Override
	public ArrayList<RouteControl> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, RouteControl obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteControl obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, RouteControl obj, long sysUserID) throws Exception {
	}

	/**
	 * Returns one keyset-paginated page of the route controls whose packing is completed, driven from
	 * fromDrivingDate to toDrivingDate (both included), of the plant (null: of any plant), ordered by
	 * timestamp and then route control ID.
	 */
	public PaginableList<RouteControlInfoDTO> getRouteControls(PaginationRequestParamDTO paginationInfo, Date fromDrivingDate, Date toDrivingDate,
			String plantCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RouteControlInfoDTO> routeControlList = new ArrayList<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// RC.TIMESTAMP is selected as it is, so a row whose TIMESTAMP is NULL never matches the
		// keyset condition. A NULL packing status counts as 0 and so fails the >= filter. The stop
		// count is taken per route control by a correlated sub-select. BETWEEN includes both
		// driving dates.
		String sqlStatement = "select RC.ROUTECONTROL_ID,\r\n"
				+ "       RC.TIMESTAMP,\r\n"
				+ "       P.CODE,\r\n"
				+ "       R.ROUTENUMBER,\r\n"
				+ "       RC.DRIVINGDATE,\r\n"
				+ "       nvl(RC.PACKINGSTATUS, 0),\r\n"
				+ "       nvl(RC.INVOICESGENSTATUS, 0),\r\n"
				+ "       nvl(RC.SETTLEMENTSTATUS, 0),\r\n"
				+ "       nvl(RC.POCKETPCSTATUS, 0),\r\n"
				+ "       (select count(*) from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID)\r\n"
				+ "  from ROUTECONTROL RC\r\n"
				+ "  join ROUTE R\r\n"
				+ "    on RC.ROUTE_ID = R.ROUTE_ID\r\n"
				+ "  join PLANT P\r\n"
				+ "    on RC.PLANT_ID = P.PLANT_ID\r\n"
				+ " where (RC.TIMESTAMP > ? or (RC.TIMESTAMP = ? and RC.ROUTECONTROL_ID > ?))\r\n"
				+ "   and RC.DRIVINGDATE between ? and ?\r\n"
				+ "   and nvl(RC.PACKINGSTATUS, 0) >= ?\r\n"
				+ (plantCode != null ? "   and P.CODE = ?\r\n" : "")
				+ " order by RC.TIMESTAMP, RC.ROUTECONTROL_ID\r\n"
				+ " fetch next ? ROWS only\r\n";
		try {
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// Bind order follows the placeholders: timestamp twice, cursor, the two dates, the
			// status, the optional plant code, then the limit.
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setDate(index++, fromDrivingDate);
			stmt.setDate(index++, toDrivingDate);
			// The filter is >=, so route controls with any packing status above completed are
			// returned as well.
			stmt.setInt(index++, PACKING_STATUS_COMPLETED);
			if (plantCode != null) {
				stmt.setString(index++, plantCode);
			}
			// One row beyond the page size tells whether another page follows.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// The size test comes before next() so the extra row is left for the check after the
			// loop.
			while (routeControlList.size() < paginationInfo.getNrRecords() && rs.next()) {
				// index is reused from the binding code, so it is reset to column 1 for each row.
				index = 1;
				id = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				RouteControlInfoDTO routeControl = new RouteControlInfoDTO();
				routeControl.setPlantCode(rs.getString(index++));
				routeControl.setRouteNumber(rs.getInt(index++));
				// The driving date is sent as an ISO yyyy-MM-dd string, and the timestamp above as
				// LocalDateTime's ISO text.
				routeControl.setDrivingDate(rs.getDate(index++).toLocalDate().toString());
				routeControl.setPackingStatus(rs.getInt(index++));
				routeControl.setInvoicesGenerated(rs.getInt(index++));
				routeControl.setSettlementStatus(rs.getInt(index++));
				routeControl.setPocketPcStatus(rs.getInt(index++));
				routeControl.setNumberOfStops(rs.getInt(index));
				routeControlList.add(routeControl);
			}
			// True only when a row beyond nrRecords was fetched.
			hasNextPage = rs.next();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the ID of the last row returned when more pages follow, and 0 otherwise.
		return new PaginableList<>(routeControlList, hasNextPage ? id : 0, timestamp);
	}

	/**
	 * The numbers of the packing notes on the route control processed by the business unit, except
	 * the cancelled ones (status PN 40), by number.
	 */
	public List<Long> getPackingNoteNumbers(long routeControlID, long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> numbers = new ArrayList<>();
		try {
			// The left outer join keeps notes without a matching status row. S.CODE is null lets
			// them through, while any status with code '40' is excluded.
			stmt = con.prepareStatement("select PN.NOTENUMBER from PACKINGNOTE PN left outer join STATUS S on S.STATUS_ID = PN.STATUS_ID "
					+ " where PN.ROUTECONTROL_ID = ? and PN.PROCESSBUSINESSUNIT_ID = ? and (S.CODE is null or S.CODE <> '40') order by PN.NOTENUMBER");
			stmt.setLong(1, routeControlID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				numbers.add(rs.getLong(1));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return numbers;
	}
}
