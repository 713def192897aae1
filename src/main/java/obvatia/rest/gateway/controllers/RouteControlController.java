package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.rest.PDDeliveryPointRest;
import obvatia.dal.rest.PDRouteControlRest;
import obvatia.dal.rest.PDStopRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RouteRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.DeliveryPointInfoDTO;
import obvatia.rest.gateway.dtos.route.RouteControlInfoDTO;
import obvatia.rest.gateway.dtos.route.StopInfoDTO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Class-level AbsTransactional with no doCommit: every endpoint here is read-only.
 */
@AbsTransactional
@RestController
@RequestMapping("/gateway/routeControls")
public class RouteControlController implements GenericController {

	/**
	 * These three fields are never assigned in this class; they are not annotated for injection,
	 * and the empty constructor leaves them null, so each endpoint depends on them being set
	 * elsewhere before a request arrives.
	 */
	private PDRouteControlRest pdRouteControl;
	private PDStopRest pdStop;
	private PDDeliveryPointRest pdDeliveryPoint;

	/**
	 * No-argument constructor, so the class can be instantiated without any of the three
	 * data-access objects.
	 */
	public RouteControlController() {
	}

	/**
	 * Service to retrieve route controls with packing status completed, with
	 * driving dates in the specified interval fromDrivingDate, toDrivingDate and
	 * belonging to the specified plant.
	 * <p>
	 * When fromDrivingDate not sent, then the routecontrols
	 * having drivingdate = current date are searched for.
	 * <p>
	 * When toDrivingDate not sent, then the routecontrols
	 * having drivingdate = fromDrivingdate are searched for.
	 * <p>
	 * When plant code not sent, the route controls from any plant are retrieved.
	 * 
	 * @param sinceTimestamp Retrieve records starting from this timestamp
	 * @param cursor         Retrieve records starting from this id (record) if
	 *                       sinceTimestamp is the same as the corresponding maxdate
	 * @param limit          Maximum number of record to return from web service
	 * @param fromDrivingDate From Driving Date 
	 * @param plantCode Plant Code 
	 * @param toDrivingDate To Driving Date
	 * 
	 * @return Page result of RouteControlInfoDTO
	 */
	
	@Operation(summary = "Get route controls having packing status completed, driving dates in the specified interval fromDrivingDate, toDrivingDate "
			+ "and belonging to the specified plant."
			+ "When fromDrivingDate not sent, then the routecontrols having drivingdate = current date are searched for."
			+ "When toDrivingDate not sent, then the routecontrols having drivingdate = fromDrivingdate are searched for."
			+ "When plant code not sent, the route controls from any plant are retrieved.",
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
					+ "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls "
					+ "(e.g., /routeControls?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@ResponseBody
	@GetMapping
	public PaginableList<RouteControlInfoDTO> getRouteControls(
			@Parameter(name = "sinceTimestamp", description = "since timestamp.Ex: 2000-01-31T01:00:00.000")
			@RequestParam(defaultValue= "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) 
			LocalDateTime sinceTimestamp,
			
			@RequestParam(defaultValue = "0") long cursor, 
			
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
			@RequestParam(defaultValue = "500") int limit, 
			
			@Parameter(name = "fromDrivingDate", description = "from Driving Date.Ex: 2022-10-25")
			@RequestParam(defaultValue = "#{T(java.time.LocalDate).now()}")
			@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDrivingDate,
			
			@RequestParam(defaultValue = "2000-01-31")
			@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDrivingDate,
			
			@RequestParam(defaultValue = "") String plantCode) throws ServerArchipelException {

		// 2000-01-31 is the default value of toDrivingDate and is read as "not sent", which
		// collapses the range to the single day fromDrivingDate. A caller who really sends
		// 2000-01-31 gets the same result. For example, fromDrivingDate=2022-10-25 with no
		// toDrivingDate searches 2022-10-25 to 2022-10-25.
		if (toDrivingDate.equals(LocalDate.of(2000, 1, 31)))
			toDrivingDate = fromDrivingDate;
			
		// The timestamp is converted in the server's default time zone, the same as in the other
		// endpoints.
		PaginationRequestParamDTO paginationInfo = new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit);
		// The empty-string default for plantCode is turned into null, which the documentation
		// above describes as "any plant". fromDrivingDate defaults to the server's current date,
		// evaluated per request.
		return pdRouteControl.getRouteControls(
				paginationInfo,
				Date.valueOf(fromDrivingDate),
				Date.valueOf(toDrivingDate),
				plantCode.isEmpty() ? null : plantCode);

	}

	/**
	 * Service to retrieve stops belonging to the route control defined by 
	 * driving date, plant code and route number in input.
	 * 
	 * @param sinceTimestamp Retrieve records starting from this timestamp
	 * @param cursor         Retrieve records starting from this id (record) if
	 *                       sinceTimestamp is the same as the corresponding maxdate
	 * @param limit          Maximum number of record to return from web service
	 * @param drivingDate Driving Date 
	 * @param plantCode Plant Code 
	 * @param routeNumber Route Number 
	 * @return Page result of StopInfoDTO
	 */
	@Operation(summary = "Get stops belonging to the route control defined by driving date, plant code and route number in input.",
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
					+ "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls "
					+ "(e.g., /routeControls/stops?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@ResponseBody
	@GetMapping(path = "/stops")
	public PaginableList<StopInfoDTO> getStopControls(
			@Parameter(name = "sinceTimestamp", description = "since timestamp.Ex: 2000-01-31T01:00:00.000")
			@RequestParam(defaultValue= "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			
			@RequestParam(defaultValue = "0") long cursor, 
			
			@RequestParam(defaultValue = "500") int limit, 
			
			@Parameter(name = "drivingDate", description = "driving Date.Ex: 2022-10-25")
			@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate drivingDate,
			
			@RequestParam String plantCode,
			@RequestParam int routeNumber) throws ServerArchipelException {

			// drivingDate, plantCode and routeNumber are all mandatory, so one route control is
			// always fully identified; only pagination has defaults.
			PaginationRequestParamDTO paginationInfo = new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit);
			// The constructor argument order is route number, then date, then plant, which differs
			// from the order of the request parameters.
			RouteRequestParamDTO routeInfo = new RouteRequestParamDTO(routeNumber, Date.valueOf(drivingDate), plantCode);
		return pdStop.getRouteControlStops(paginationInfo, routeInfo);
	}

	/**
	 * Service to retrieve delivery points belonging to the route defined by 
	 * driving date, route number and plant code in input.
	 * 
	 * @param sinceTimestamp Retrieve records starting from this timestamp
	 * @param cursor         Retrieve records starting from this id (record) if
	 *                       sinceTimestamp is the same as the corresponding maxdate
	 * @param limit          Maximum number of record to return from web service
	 * @param drivingDate Driving Date 
	 * @param plantCode Plant Code 
	 * @param routeNumber Route Number 
	 * @return Page result of DeliveryPointInfoDTO
	 */
	@Operation(summary = "Get delivery points belonging to the route defined by driving date, route number and plant code in input.",
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
					+ "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls "
					+ "(e.g., /routeControls/deliveryPoints?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@ResponseBody
	@GetMapping(path = "/deliveryPoints")
	public PaginableList<DeliveryPointInfoDTO> getDeliveryPointsPerRoute(
			@Parameter(name = "sinceTimestamp", description = "since timestamp.Ex: 2000-01-31T01:00:00.000")
			@RequestParam(defaultValue= "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			
			@RequestParam(defaultValue = "0") long cursor,
			
			@RequestParam(defaultValue = "500") int limit,  
			
			@Parameter(name = "drivingDate", description = "driving Date.Ex: 2022-10-25")
			@RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate drivingDate,
			
			@RequestParam String plantCode,
			@RequestParam int routeNumber) throws ServerArchipelException {

		// Same pagination defaults as the other endpoints: cursor 0, limit 500, and a
		// since-timestamp at the start of 1970.
		PaginationRequestParamDTO paginationInfo = new PaginationRequestParamDTO(
				cursor, Timestamp.valueOf(sinceTimestamp), limit);
		
		// Argument order is route number, driving date, plant code.
		RouteRequestParamDTO routeInfo = new RouteRequestParamDTO(routeNumber, Date.valueOf(drivingDate), plantCode);
		
		// The second argument is always -1L here; the route is identified only through routeInfo.
		return pdDeliveryPoint.getDeliveryPoints(paginationInfo, -1L, routeInfo);
	}
}
