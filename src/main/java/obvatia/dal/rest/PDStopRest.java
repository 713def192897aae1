/*
 * Pages through the stops of one route run, chosen by route number, driving date and plant code,
 * and turns each stop into a StopInfoDTO for the REST gateway. One query gathers the stop's own
 * columns. Correlated subqueries add the route stop number, customer number, delivery point code,
 * where the stop was moved to, packed product weight and container count. Paging uses the same
 * keyset scheme as the other REST delegates: seek past (timestamp, id), fetch one extra row and
 * return a cursor only when more rows remain.
 */
package obvatia.dal.rest;

import obvatia.bl.billing.Stop;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RouteRequestParamDTO;
import obvatia.rest.gateway.dtos.route.StopInfoDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDStopRest extends PersistenceDelegate<Stop> {

	@Override
	public ArrayList<Stop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, Stop obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Stop obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, Stop obj, long sysUserID) throws Exception {
	}

	
	/**
	 * Returns one page of stops for the route run described by routeInfo. The cursor and last
	 * timestamp come from paginationInfo, and the returned PaginableList carries the values to
	 * send back for the next page.
	 */
	public PaginableList<StopInfoDTO> getRouteControlStops(PaginationRequestParamDTO paginationInfo, RouteRequestParamDTO routeInfo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<StopInfoDTO> stopList = new ArrayList<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// PRODWEIGHT multiplies each packing note line's delivered amount by the product's
		// theoretical weight and sums the results over the stop's packing notes. NOCONTAINERS
		// counts distinct non-null container ids on those notes. MOVEDS is outer-joined, so its
		// columns, and the moved route number and date derived from it, are null for stops that
		// were not moved.
		String sqlStatement =
				"select S.STOP_ID,\r\n" +
						"       S.TIMESTAMP,\r\n" + 
						"       (select RS.STOPNUMBER\r\n" + 
						"          from ROUTESTOP RS\r\n" + 
						"         where RS.ROUTESTOP_ID = S.ROUTESTOP_ID) ROUTESTOPNUMBER,\r\n" + 
						"       S.STOPNUMBER,\r\n" + 
						"       MOVEDS.STOPNUMBER MOVEDOUTSTOPNUMBER,\r\n" + 
						"       (select C.CUSTOMERNUMBER\r\n" + 
						"          from CUSTOMER_LINK C\r\n" + 
						"         where C.CUSTOMER_ID = S.CUSTOMER_LINK_ID) CUSTOMERNUMBER,\r\n" + 
						"       (select DP.CODE\r\n" + 
						"          from DELIVERYPOINT DP\r\n" + 
						"         where DP.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID) DELIVERYPOINTCODE,\r\n" + 
						"       S.STATUS,\r\n" + 
						"       S.ARRIVALTIME,\r\n" + 
						"       S.DEPARTURETIME,\r\n" + 
						"       S.TRAVELMINUTES,\r\n" + 
						"       S.VISITMINUTES,\r\n" + 
						"       S.ROUTELISTINSTRUCTIONS,\r\n" + 
						"       S.SERVICES,\r\n" + 
						"       S.CHARGEDELIVERYFEE,\r\n" + 
						"       S.STOPTYPE,\r\n" + 
						"       (select ROUTE.ROUTENUMBER\r\n" + 
						"          from ROUTECONTROL RCMOVED\r\n" + 
						"          join ROUTE\r\n" + 
						"            on RCMOVED.ROUTE_ID = ROUTE.ROUTE_ID\r\n" + 
						"         where RCMOVED.ROUTECONTROL_ID = MOVEDS.ROUTECONTROL_ID) MOVEDOUTROTENUMBER,\r\n" + 
						"       (select RCMOVED.DRIVINGDATE\r\n" + 
						"          from ROUTECONTROL RCMOVED\r\n" + 
						"         where RCMOVED.ROUTECONTROL_ID = MOVEDS.ROUTECONTROL_ID) MOVEDOUTDRIVINGDATE,\r\n" + 
						"       (select sum(PROD.THEORETICALWEIGHT * PNL.DELIVEREDAMOUNT)\r\n" + 
						"          from PACKINGNOTE PN\r\n" + 
						"          join PACKINGNOTELINE PNL\r\n" + 
						"            on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\r\n" + 
						"          join PRODUCT PROD\r\n" + 
						"            on PROD.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
						"         where PN.STOP_ID = S.STOP_ID) PRODWEIGHT,\r\n" + 
						"       (select count(distinct PNC.CONTAINER_ID)\r\n" + 
						"          from PACKINGNOTECONTAINER PNC\r\n" + 
						"          join PACKINGNOTE PN\r\n" + 
						"            on PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
						"         where PNC.CONTAINER_ID is not null\r\n" + 
						"           and PN.STOP_ID = S.STOP_ID) NOCONTAINERS\r\n" + 
						"  from STOP S\r\n" + 
						"  join ROUTECONTROL RC\r\n" + 
						"    on S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + 
						"  join ROUTE R\r\n" + 
						"    on RC.ROUTE_ID = R.ROUTE_ID\r\n" + 
						"  join PLANT P\r\n" + 
						"    on R.PLANT_ID = P.PLANT_ID\r\n" + 
						"  left outer join STOP MOVEDS\r\n" + 
						"    on S.MOVEDTOSTOP_ID = MOVEDS.STOP_ID\r\n" + 
						" where (S.TIMESTAMP > ? or (S.TIMESTAMP = ? and S.STOP_ID > ?))\r\n" + 
						"   and R.ROUTENUMBER = ?\r\n" + 
						"   and RC.DRIVINGDATE = ?\r\n" + 
						"   and P.CODE = ? " + 
						"	order by S.TIMESTAMP, S.STOP_ID\r\n" + 
						" fetch next ? ROWS only\r\n";
	
			try {
				int index = 1;
				stmt = con.prepareStatement(sqlStatement);
				// The timestamp and cursor are bound in this order because rows later than the
				// timestamp pass, and rows equal to it pass only with a higher stop id.
				stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
				stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
				stmt.setLong(index++, paginationInfo.getCursor());
				// All three filters are required here, unlike the optional code filter in the size
				// queries.
				stmt.setInt(index++, routeInfo.getRouteNumber());
				stmt.setDate(index++, routeInfo.getDrivingDate());
				stmt.setString(index++, routeInfo.getPlantCode());
				// Requests page size plus one rows. The surplus row is read only by the rs.next()
				// after the loop.
				stmt.setInt(index, paginationInfo.getNrRecords() + 1);
				rs = stmt.executeQuery();
				while (stopList.size() < paginationInfo.getNrRecords() && rs.next()) {
					index = 1;
					id = rs.getLong(index++);
					timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
					
					StopInfoDTO stopResource = new StopInfoDTO();	
					stopResource.setRouteStopStopNumber(rs.getInt(index++));
					stopResource.setStopNumber(rs.getInt(index++));
					// getInt yields 0 when the stop was not moved, so 0 stands for "no moved-to
					// stop" in the DTO. The same applies to the moved route number.
					stopResource.setMovedToStopNumber(rs.getInt(index++));
					stopResource.setCustomerNumber(rs.getLong(index++));
					stopResource.setDeliveryPointCode(rs.getString(index++));
					stopResource.setStatus(rs.getInt(index++));
					// A null arrival or departure time leaves the DTO field unset, and the wasNull
					// check keeps toLocalTime from being called on null.
					Time time = rs.getTime(index++);
					if (!rs.wasNull()) {
						stopResource.setArrivalTime(time.toLocalTime().toString());
					}
					time = rs.getTime(index++);
					if (!rs.wasNull()) {
						stopResource.setDepartureTime(time.toLocalTime().toString());
					}
					stopResource.setTravelMinutes(rs.getInt(index++));
					stopResource.setVisitMinutes(rs.getInt(index++));
					stopResource.setRouteListInstructions(rs.getString(index++));
					stopResource.setServices(rs.getInt(index++));
					stopResource.setChargeDeliveryFee(rs.getInt(index++));
					stopResource.setStopType(rs.getInt(index++));
					stopResource.setMovedToRouteNumber(rs.getInt(index++));
					// Set only for moved stops, as an ISO date string.
					Date movedDate = rs.getDate(index++);
					if (!rs.wasNull()) {
						stopResource.setMovedToDrivingDate(movedDate.toLocalDate().toString());
					}
					// getDouble gives 0 when the stop has no packing note lines and the sum is
					// null.
					stopResource.setProductsWeight(rs.getDouble(index++));
					stopResource.setNoContainers(rs.getInt(index));
					stopList.add(stopResource);
				}
				// This is true only when a row exists beyond the requested page.
				hasNextPage = rs.next();
			} catch (SQLException ex) {
				// Only SQLException is caught here, and any other exception from binding or
				// mapping propagates to the caller.
				ExceptionHandlerServer.handle(ex);
			} finally {
				DbUtils.close(rs, stmt);
			}
		// Returns the last stop id as the cursor if another page exists, and 0 otherwise, together
		// with that stop's timestamp. The timestamp is null when no rows matched.
		return new PaginableList<>(stopList, hasNextPage ? id : 0, timestamp);
	}
	
}
