/*
 * Serves the handheld truck-loading app. Each public method takes a request DTO, checks the route
 * control, container or truck it names, and reads or writes through the PD* data objects,
 * MobileWSSql or plain JDBC statements. It answers with a response DTO carrying one of the codes
 * below. Scanning a container is split in two steps: scanIDCodeForTruckLoading only reads the
 * container's packing-note links on the route control, and the process and unprocess methods call
 * it first and write only when its code allows. Loading sets LOADED on every non-cancelled link of
 * the container on that route control and puts the route control's extra-info row at truck load
 * status 2.
 */
package obvatia.bl.webservices.tla;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.NumberOfNotesAndContainersDTO;
import obvatia.bl.delivery.RouteInfoForFinishingLoadDTO;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.TruckLoadCloseProcesses;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.MobileSessionService;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDTruckLoad;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.tla.TLAContainerDTO;
import obvatia.dto.tla.request.TLAFinishTruckLoadingRequestDTO;
import obvatia.dto.tla.request.TLAIdentifyRouteRequestDTO;
import obvatia.dto.tla.request.TLALoginRequestDTO;
import obvatia.dto.tla.request.TLAMarkReadyForTransferRequestDTO;
import obvatia.dto.tla.request.TLAMergeContainersRequestDTO;
import obvatia.dto.tla.request.TLAProcessScanRequestDTO;
import obvatia.dto.tla.request.TLARouteInfoRequestDTO;
import obvatia.dto.tla.request.TLAScanIDRequestDTO;
import obvatia.dto.tla.request.TLAStopDetailsRequestDTO;
import obvatia.dto.tla.request.TLATruckIdentificationRequestDTO;
import obvatia.dto.tla.request.TLATruckLoadingInfoRequestDTO;
import obvatia.dto.tla.request.TLAUnprocessIDCodeForTruckLoadingRequestDTO;
import obvatia.dto.tla.request.TLAValidateFinishTruckLoadingRequestDTO;
import obvatia.dto.tla.response.TLAFinishTruckLoadingResponseDTO;
import obvatia.dto.tla.response.TLAIdentifyRouteResponseDTO;
import obvatia.dto.tla.response.TLALoginResponseDTO;
import obvatia.dto.tla.response.TLAMarkReadyForTransferResponseDTO;
import obvatia.dto.tla.response.TLAMergeContainersResponseDTO;
import obvatia.dto.tla.response.TLAProcessScanResponseDTO;
import obvatia.dto.tla.response.TLARouteInfoResponseDTO;
import obvatia.dto.tla.response.TLAScanIDResponseDTO;
import obvatia.dto.tla.response.TLAStopDetailsResponseDTO;
import obvatia.dto.tla.response.TLATruckIdentificationResponseDTO;
import obvatia.dto.tla.response.TLATruckLoadingInfoResponseDTO;
import obvatia.dto.tla.response.TLAUnprocessIDCodeForTruckLoadingResponseDTO;
import obvatia.dto.tla.response.TLAValidateFinishTruckLoadingResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.rest.client.dtos.truckload.TruckLoadCloseResponseDTO;
import obvatia.rest.client.dtos.truckload.TruckLoadManagerPNContainer;
import obvatia.rest.client.dtos.truckload.TruckLoadRouteDetails;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the truck load assistant (the handheld app that loads the trucks).
 */
@Service
@Scope("prototype")
public class TruckLoadAssistantMobileWS implements MethodObject {

	/** Answer codes: done, and route control not found. */
	public static final String OK = "OK";
	/**
	 * Only markReadyForTransfer answers with 001; getRouteInfo throws TLA001 for the same case
	 * instead.
	 */
	public static final String ROUTECONTROL_NOT_FOUND = "001";

	/** Answer codes of the app (see the response DTOs). */
	public static final String APP_VERSION_NOT_COMPATIBLE = "998";
	/**
	 * Used both as an answer code in scanIdentifyRoute and as the exception message in
	 * getRouteInfo.
	 */
	public static final String ROUTE_NOT_FOUND = "TLA001";
	public static final String CONTAINER_NOT_FOUND = "TLA002";
	public static final String CONTAINER_NOT_ON_ROUTE = "TLA003";
	public static final String CONTAINER_LOADED = "TLA004";
	/**
	 * TLA004 is also a state, not only a failure: unprocessIDCodeForTruckLoading needs it from the
	 * scan before it unloads, and processIDCodeForTruckLoading writes nothing when it gets it.
	 */
	public static final String CONTAINER_NOT_LOADED = "TLA005";
	public static final String SAME_CONTAINER = "TLA006";
	public static final String STOP_EMPTY = "TLA007";
	public static final String TRUCK_NOT_FOUND = "TLA008";
	public static final String NOT_ALL_LOADED = "TLA009";

	/** Packing note statuses (type PN) processed and cancelled. */
	private static final String PN_PROCESSED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '30')";
	/**
	 * Both subselects are pasted into the SQL text, not bound, so each statement looks up the
	 * status row itself; every link query and update below skips cancelled notes.
	 */
	private static final String PN_CANCELLED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '40')";

	/** The links of a container with the packing notes of a route control. */
	private static final String CONTAINER_ON_ROUTE = "select PN.NOTENUMBER, PN.STOPNUMBER, C.NAME, NVL(PNC.LOADED, 'N'),\n"
			+ "       case when PN.STATUS_ID = " + PN_PROCESSED + " then 'Y' else 'N' end\n"
			+ "  from PACKINGNOTECONTAINER PNC\n"
			+ "  join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
			+ " where PNC.CONTAINER_ID = ? and PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
			+ " order by PN.NOTENUMBER";

	/** The route number of another route control on which the container is still to be loaded. */
	private static final String OTHER_ROUTE_OF_CONTAINER = "select max(R.ROUTENUMBER) from PACKINGNOTECONTAINER PNC\n"
			+ "  join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
			+ "  join ROUTECONTROL RC on RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID\n"
			+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n"
			+ " where PNC.CONTAINER_ID = ? and RC.ROUTECONTROL_ID <> ? and NVL(PNC.LOADED, 'N') <> 'Y' and PN.STATUS_ID <> " + PN_CANCELLED;

	/**
	 * Binds loaded flag, user, time, container and route control. It changes every non-cancelled
	 * link of the container on that route control at once, so a container on several notes is
	 * loaded or unloaded as a whole; its links on other route controls stay unchanged.
	 */
	private static final String UPDATE_LOADED = "update PACKINGNOTECONTAINER set LOADED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?\n"
			+ " where CONTAINER_ID = ? and PACKINGNOTE_ID in (select PN.PACKINGNOTE_ID from PACKINGNOTE PN\n"
			+ "                                             where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + ")";

	/**
	 * Binds target, user, time, source, route control, then target again. The not-exists leaves
	 * out notes already linked to the target, as moving those would give one note two links to the
	 * same container. Only CONTAINER_ID is changed, so a moved link keeps its LOADED flag.
	 */
	private static final String MERGE_CONTAINER = "update PACKINGNOTECONTAINER set CONTAINER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?\n"
			+ " where CONTAINER_ID = ? and PACKINGNOTE_ID in (select PN.PACKINGNOTE_ID from PACKINGNOTE PN\n"
			+ "                                             where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + ")\n"
			+ "   and not exists (select 1 from PACKINGNOTECONTAINER PNC2\n"
			+ "                    where PNC2.PACKINGNOTE_ID = PACKINGNOTECONTAINER.PACKINGNOTE_ID and PNC2.CONTAINER_ID = ?)";

	/**
	 * Must run after MERGE_CONTAINER: it deletes the source links the merge left behind (notes
	 * already in the target). Run first, it would also delete links that should have moved.
	 */
	private static final String REMOVE_MERGED = "delete from PACKINGNOTECONTAINER\n"
			+ " where CONTAINER_ID = ? and PACKINGNOTE_ID in (select PN.PACKINGNOTE_ID from PACKINGNOTE PN\n"
			+ "                                             where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + ")";

	/** The route control's truck load row, made with status loading when missing, or set to loading. */
	private static final String RCEI_CREATE_LOADING = "insert into ROUTECONTROLEXTRAINFO\n"
			+ "  (ROUTECONTROL_ID, TRUCKLOADSTATUS, NRCONTAINERSMOVEIN, NRCONTAINERSMOVEOUT, NRCONTLEFTBEHINDBELOWMAX,\n"
			+ "   NRCONTLEFTBEHINDEXCEEDINGMAX, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, 2, 0, 0, 0, 0, ?, ? from DUAL where not exists (select 1 from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ?)";
	/**
	 * RCEI_CREATE_LOADING only inserts when the route control has no row; this update covers a row
	 * that existed with another status. The NVL guard skips rows already at 2, so a row just
	 * inserted is not written again.
	 */
	private static final String RCEI_SET_LOADING = "update ROUTECONTROLEXTRAINFO set TRUCKLOADSTATUS = 2, SYSTEMUSER_ID = ?, TIMESTAMP = ?\n"
			+ " where ROUTECONTROL_ID = ? and NVL(TRUCKLOADSTATUS, 0) <> 2";

	/**
	 * The data access objects the methods use; none is checked for null before use.
	 */
	private PDRouteControl pdRouteControl;
	private PDContainer pdContainer;
	private PDTruckLoad pdTruckLoad;
	private MobileSessionService mobileSessionService;

	/**
	 * Marks the loaded route control ready for transfer to the route assistant. With
	 * deleteNotVisitedStops the stops that got nothing loaded (no packing note) and were not
	 * visited (status 0) are removed first.
	 */
	public TLAMarkReadyForTransferResponseDTO markReadyForTransfer(TLAMarkReadyForTransferRequestDTO request) throws ServerArchipelException {
		TLAMarkReadyForTransferResponseDTO response = new TLAMarkReadyForTransferResponseDTO();
		// Nothing is deleted or updated for an unknown route control.
		if (!pdRouteControl.exists(request.getRouteControlID())) {
			response.setErrorCode(ROUTECONTROL_NOT_FOUND);
			return response;
		}
		PreparedStatement stmt = null;
		try {
			// Stops deleted here are those still at status 0 (a null status counts as 0) that no
			// packing note points to.
			if (request.isDeleteNotVisitedStops()) {
				stmt = Transaction.getConnection().prepareStatement("delete from STOP S where S.ROUTECONTROL_ID = ? and nvl(S.STATUS, 0) = 0 "
						+ " and not exists (select 1 from PACKINGNOTE PN where PN.STOP_ID = S.STOP_ID)");
				stmt.setLong(1, request.getRouteControlID());
				stmt.executeUpdate();
				// Closed here because stmt is reused for the update below; the finally block
				// closes only the last statement prepared.
				DbUtils.close(stmt);
				stmt = null;
			}
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set READYFORTRANSFER = 'Y', SYSTEMUSER_ID = ?, "
					+ " TIMESTAMP = ? where ROUTECONTROL_ID = ?");
			stmt.setLong(1, getCurrentSystemUser().getID());
			stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(3, request.getRouteControlID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Logs the user in on the device (session of app TLA) and tells the app the session and the
	 * user. A wrong user or password throws ERR_LOGIN_001, no licensed user left ERR_LOGIN_015.
	 */
	public TLALoginResponseDTO loginTLAUserAndRetrieveData(TLALoginRequestDTO request) throws ServerArchipelException, WebServicesException {
		TLALoginResponseDTO response = new TLALoginResponseDTO();
		// The version check comes before the credentials are read, so an outdated app gets 998
		// even with a wrong password.
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.TLA, request.getAppVersion())) {
			response.setErrorCode(APP_VERSION_NOT_COMPATIBLE);
			return response;
		}
		SysUserProfile sysUserProfile = mobileSessionService.checkUser(request.getUserName(), request.getPassword());
		// The app code is set on the device info before login, so the session is opened for TLA
		// whatever the device sent.
		request.getMobileDeviceInfo().setAppCode(MobileAppCode.TLA.getCode());
		Session session = mobileSessionService.login(request.getMobileDeviceInfo(), sysUserProfile);
		response.setSessionUUID(session.getSessionUUID());
		response.setSystemUserID(sysUserProfile.getID());
		response.setFullName(sysUserProfile.getFullName());
		// The business unit code is null when the session has no current business unit.
		response.setBusinessUnitCode(session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getCode() : null);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The route control of the scanned route number on the driving date (today when none is
	 * given) in the plant of the session.
	 */
	public TLAIdentifyRouteResponseDTO scanIdentifyRoute(TLAIdentifyRouteRequestDTO request) throws ServerArchipelException {
		TLAIdentifyRouteResponseDTO response = new TLAIdentifyRouteResponseDTO();
		// The driving date arrives as a long; 0 or a negative value means today.
		LocalDate drivingDate = request.getDrivingDate() > 0 ? ABSDateUtils.fromLongToLocalDate(request.getDrivingDate()) : LocalDate.now();
		RouteControl routeControl = null;
		try {
			// The barcode is trimmed and parsed as the route number, e.g. " 42 " gives 42. A
			// non-numeric barcode throws NumberFormatException, and a null barcode or any other
			// null in this call throws NullPointerException; both end as TLA001.
			routeControl = pdRouteControl.getRouteControlForRouteNumberAndDate(getCurrentPlant().getCode(),
					Integer.parseInt(request.getBarcode().trim()), Date.valueOf(drivingDate));
		} catch (NumberFormatException | NullPointerException e) {
			routeControl = null;
		}
		if (routeControl == null) {
			response.setErrorCode(ROUTE_NOT_FOUND);
			return response;
		}
		TruckLoadRouteDetails details = pdTruckLoad.getRouteDetails(routeControl.getID());
		response.setRouteControlID(routeControl.getID());
		response.setRouteNumber(details.getRouteNumber());
		response.setRouteDescription(details.getRouteDescription());
		// The answer echoes the driving date actually used, so a request without one learns which
		// day was taken.
		response.setDrivingDate(ABSDateUtils.fromLocalDateToLong(drivingDate));
		response.setTruckLoadStatus(details.getTruckLoadStatus());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Copies route, truck, driver, capacity, weight and note figures from the truck-load details;
	 * an unknown route control is thrown, not answered with a code.
	 */
	public TLARouteInfoResponseDTO getRouteInfo(TLARouteInfoRequestDTO request) throws ServerArchipelException, WebServicesException {
		TLARouteInfoResponseDTO response = new TLARouteInfoResponseDTO();
		if (!pdRouteControl.exists(request.getRouteControlID())) {
			throw new WebServicesException(ROUTE_NOT_FOUND);
		}
		TruckLoadRouteDetails details = pdTruckLoad.getRouteDetails(request.getRouteControlID());
		response.setRouteControlID(details.getRouteControlID());
		response.setRouteNumber(details.getRouteNumber());
		response.setRouteDescription(details.getRouteDescription());
		response.setTruckCode(details.getTruckCode());
		response.setTruckDescription(details.getTruckDescription());
		response.setDriver(details.getDriver());
		response.setTruckCapacity(details.getTruckCapacity());
		response.setNeededCapacity(details.getNeededCapacity());
		response.setActualWeight(details.getActualWeight());
		response.setMaxWeight(details.getMaxWeight());
		response.setNotesToPack(details.getNotesToPack());
		response.setTruckLoadStatus(details.getTruckLoadStatus());
		response.setErrorCode(OK);
		return response;
	}

	public TLATruckLoadingInfoResponseDTO getTruckLoadingInfo(TLATruckLoadingInfoRequestDTO request) throws ServerArchipelException {
		TLATruckLoadingInfoResponseDTO response = new TLATruckLoadingInfoResponseDTO();
		// Stop number -1 switches off the stop filter of getContainers, so every container of the
		// route control is listed.
		response.setContainers(getContainers(request.getRouteControlID(), -1));
		fillLoadedCounts(request.getRouteControlID(), response);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * What the scanned container is on the route control; nothing is changed.
	 */
	public TLAScanIDResponseDTO scanIDCodeForTruckLoading(TLAScanIDRequestDTO request) throws ServerArchipelException {
		TLAScanIDResponseDTO response = new TLAScanIDResponseDTO();
		response.setContainerIDCode(request.getIdCode());
		// An unknown ID code gives TLA002 before any link is read.
		Container container = pdContainer.getContainerByIDCode(request.getIdCode());
		if (container == null) {
			response.setErrorCode(CONTAINER_NOT_FOUND);
			return response;
		}
		List<Object[]> links = getContainerLinks(container.getID(), request.getRouteControlID());
		// No non-cancelled link on this route control: the app is told the highest route number of
		// another route control where the container is still unloaded, or 0 when the query gives
		// nothing above 0.
		if (links.isEmpty()) {
			long routeNumber = MobileWSSql.queryLong(OTHER_ROUTE_OF_CONTAINER, Long.valueOf(container.getID()),
					Long.valueOf(request.getRouteControlID()));
			response.setRouteNumber(routeNumber > 0 ? (int) routeNumber : 0);
			response.setErrorCode(CONTAINER_NOT_ON_ROUTE);
			return response;
		}
		boolean loaded = true;
		boolean packed = true;
		// Note numbers are collected for every link, but stop and customer are overwritten, so the
		// last link in note-number order wins. For notes 100 (stop 3) and 105 (stop 4) the answer
		// shows stop 4.
		for (Object[] link : links) {
			response.getPackingNoteNumbers().add((Long) link[0]);
			response.setStopNumber((Integer) link[1]);
			response.setCustomerName((String) link[2]);
			// Loaded and packed are ANDed over all links: with two links, one loaded, loaded is
			// false and the code is OK.
			loaded &= "Y".equals(link[3]);
			packed &= "Y".equals(link[4]);
		}
		response.setLoaded(loaded);
		response.setPacked(packed);
		response.setErrorCode(loaded ? CONTAINER_LOADED : OK);
		return response;
	}

	/**
	 * The scanned container is loaded on the truck of the route control (which is loading from
	 * now on).
	 */
	public TLAProcessScanResponseDTO processIDCodeForTruckLoading(TLAProcessScanRequestDTO request) throws ServerArchipelException {
		TLAProcessScanResponseDTO response = new TLAProcessScanResponseDTO();
		// Goes through the scan so processing applies the same checks; only OK leads to writes,
		// and every other code, TLA004 included, is passed back unchanged.
		TLAScanIDRequestDTO scanRequest = new TLAScanIDRequestDTO();
		scanRequest.setRouteControlID(request.getRouteControlID());
		scanRequest.setIdCode(request.getIdCode());
		TLAScanIDResponseDTO scan = scanIDCodeForTruckLoading(scanRequest);
		if (OK.equals(scan.getErrorCode())) {
			Container container = pdContainer.getContainerByIDCode(request.getIdCode());
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
			Long routeControlID = Long.valueOf(request.getRouteControlID());
			// Links are marked loaded first, then the extra-info row is created if missing, then
			// set to loading; all three use the same timestamp.
			MobileWSSql.update(UPDATE_LOADED, "Y", sysUserID, now, Long.valueOf(container.getID()), routeControlID);
			MobileWSSql.update(RCEI_CREATE_LOADING, routeControlID, sysUserID, now, routeControlID);
			MobileWSSql.update(RCEI_SET_LOADING, sysUserID, now, routeControlID);
		}
		// Counts are read after the writes and returned on every path, failures included.
		RouteInfoForFinishingLoadDTO routeInfo = pdTruckLoad.getRouteInfoForFinishingLoad(request.getRouteControlID());
		response.setNumberOfContainersLoaded(routeInfo.getNoContainerLoaded());
		response.setNumberOfContainersNotLoaded(routeInfo.getNoContainerNotLoaded());
		response.setErrorCode(scan.getErrorCode());
		return response;
	}

	/**
	 * The scanned container, loaded on the truck of the route control, is taken off again.
	 */
	public TLAUnprocessIDCodeForTruckLoadingResponseDTO unprocessIDCodeForTruckLoading(TLAUnprocessIDCodeForTruckLoadingRequestDTO request)
			throws ServerArchipelException {
		TLAUnprocessIDCodeForTruckLoadingResponseDTO response = new TLAUnprocessIDCodeForTruckLoadingResponseDTO();
		TLAScanIDRequestDTO scanRequest = new TLAScanIDRequestDTO();
		scanRequest.setRouteControlID(request.getRouteControlID());
		scanRequest.setIdCode(request.getIdCode());
		TLAScanIDResponseDTO scan = scanIDCodeForTruckLoading(scanRequest);
		// OK from the scan means at least one link is unloaded, so the answer is TLA005 and
		// nothing changes, even when other links of the container are loaded.
		if (OK.equals(scan.getErrorCode())) {
			response.setErrorCode(CONTAINER_NOT_LOADED);
		} else if (CONTAINER_LOADED.equals(scan.getErrorCode())) {
			Container container = pdContainer.getContainerByIDCode(request.getIdCode());
			// Only the LOADED flags go back to N; the truck load status of the route control is
			// left as it is.
			MobileWSSql.update(UPDATE_LOADED, "N", Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()),
					Long.valueOf(container.getID()), Long.valueOf(request.getRouteControlID()));
			response.setErrorCode(OK);
		} else {
			response.setErrorCode(scan.getErrorCode());
		}
		RouteInfoForFinishingLoadDTO routeInfo = pdTruckLoad.getRouteInfoForFinishingLoad(request.getRouteControlID());
		response.setNumberOfContainersLoaded(routeInfo.getNoContainerLoaded());
		response.setNumberOfContainersNotLoaded(routeInfo.getNoContainerNotLoaded());
		return response;
	}

	/**
	 * The packing notes of the route control in the first container go into the second one, so
	 * one container less goes on the truck. A note already in the second container only leaves
	 * the first one.
	 */
	public TLAMergeContainersResponseDTO mergeContainers(TLAMergeContainersRequestDTO request) throws ServerArchipelException {
		TLAMergeContainersResponseDTO response = new TLAMergeContainersResponseDTO();
		Container from = pdContainer.getContainerByIDCode(request.getFromIDCode());
		Container to = pdContainer.getContainerByIDCode(request.getToIDCode());
		// One answer code covers both containers; the app is not told which code was unknown.
		if (from == null || to == null) {
			response.setErrorCode(CONTAINER_NOT_FOUND);
			return response;
		}
		// Compared by container ID, not by the scanned codes.
		if (from.getID() == to.getID()) {
			response.setErrorCode(SAME_CONTAINER);
			return response;
		}
		List<Object[]> links = getContainerLinks(from.getID(), request.getRouteControlID());
		// Both containers need a non-cancelled link on this route control; only the source links
		// are kept for the count.
		if (links.isEmpty() || getContainerLinks(to.getID(), request.getRouteControlID()).isEmpty()) {
			response.setErrorCode(CONTAINER_NOT_ON_ROUTE);
			return response;
		}
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long routeControlID = Long.valueOf(request.getRouteControlID());
		MobileWSSql.update(MERGE_CONTAINER, Long.valueOf(to.getID()), Long.valueOf(getCurrentSystemUser().getID()), now,
				Long.valueOf(from.getID()), routeControlID, Long.valueOf(to.getID()));
		MobileWSSql.update(REMOVE_MERGED, Long.valueOf(from.getID()), routeControlID);
		// Counts the source links read before the update, including those only deleted because the
		// note was already in the target: two links, one shared, reports 2.
		response.setNumberOfPackingNotesMoved(links.size());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * A negative stop number switches off the filter in getContainers, so all containers of the
	 * route would come back.
	 */
	public TLAStopDetailsResponseDTO getStopDetails(TLAStopDetailsRequestDTO request) throws ServerArchipelException {
		TLAStopDetailsResponseDTO response = new TLAStopDetailsResponseDTO();
		response.setStopNumber(request.getStopNumber());
		response.setContainers(getContainers(request.getRouteControlID(), request.getStopNumber()));
		if (response.getContainers().isEmpty()) {
			response.setErrorCode(STOP_EMPTY);
			return response;
		}
		// The customer is taken from the first container in the order pdTruckLoad returned them.
		response.setCustomerName(response.getContainers().get(0).getCustomerName());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Closes the truck load of the route control as the truck-load manager does (without marking
	 * it ready for transfer: the app asks for that on its own).
	 */
	public TLAFinishTruckLoadingResponseDTO finishTruckLoading(TLAFinishTruckLoadingRequestDTO request) throws ServerArchipelException {
		TLAFinishTruckLoadingResponseDTO response = new TLAFinishTruckLoadingResponseDTO();
		TruckLoadCloseResponseDTO closeResponse = getBean(TruckLoadCloseProcesses.class).closeTruckLoadForTLA(request.getRouteControlID());
		// Consignment note numbers are copied only when the close returned a list.
		if (closeResponse.getConsNoteNumberList() != null) {
			response.setConsignmentNoteNumbers(closeResponse.getConsNoteNumberList());
		}
		// A close without an error code counts as OK.
		response.setErrorCode(closeResponse.getErrorCode() != null ? closeResponse.getErrorCode() : OK);
		return response;
	}

	/**
	 * The scanned truck (by code) drives the route control.
	 */
	public TLATruckIdentificationResponseDTO scanTruckIdentificationBarcode(TLATruckIdentificationRequestDTO request) throws ServerArchipelException {
		TLATruckIdentificationResponseDTO response = new TLATruckIdentificationResponseDTO();
		// The truck is matched on its exact code; queryOne gives null when no row matches, which
		// answers TLA008.
		Object[] truck = MobileWSSql.queryOne("select TRUCK_ID, CODE, DESCRIPTION from TRUCK where CODE = ?",
				rs -> new Object[] { Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3) }, request.getBarcode());
		if (truck == null) {
			response.setErrorCode(TRUCK_NOT_FOUND);
			return response;
		}
		// The route control takes the scanned truck and the current user and time.
		MobileWSSql.update("update ROUTECONTROL set TRUCK_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?", truck[0],
				Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(request.getRouteControlID()));
		response.setTruckCode((String) truck[1]);
		response.setTruckDescription((String) truck[2]);
		response.setErrorCode(OK);
		return response;
	}

	public TLAValidateFinishTruckLoadingResponseDTO validateFinishTruckLoading(TLAValidateFinishTruckLoadingRequestDTO request)
			throws ServerArchipelException {
		TLAValidateFinishTruckLoadingResponseDTO response = new TLAValidateFinishTruckLoadingResponseDTO();
		NumberOfNotesAndContainersDTO notLoaded = pdTruckLoad.getNumberOfNotLoadedNotesOrContainers(request.getRouteControlID());
		response.setNumberOfNotesNotLoaded(notLoaded.getNumberOfNotes());
		response.setNumberOfContainersNotLoaded(notLoaded.getNumberOfContainers());
		response.setNumberOfPartiallyLoadedNotes(pdTruckLoad.getNumberOfPartiallyLoadedNotes(request.getRouteControlID()));
		// Only the not-loaded note and container counts decide the code: 0 notes and 2 containers
		// gives TLA009. Partially loaded notes are reported but never change it.
		response.setErrorCode(notLoaded.getNumberOfNotes() == 0 && notLoaded.getNumberOfContainers() == 0 ? OK : NOT_ALL_LOADED);
		return response;
	}

	/**
	 * Note number, stop, customer, loaded and packed of each packing note of the route control
	 * linked to the container.
	 */
	private List<Object[]> getContainerLinks(long containerID, long routeControlID) throws ServerArchipelException {
		// Array layout read by position in scanIDCodeForTruckLoading: [0] Long note number, [1]
		// Integer stop, [2] customer name (null with no customer, from the outer join), [3] loaded
		// Y or N, [4] packed Y when the note has the processed status. Rows come in note-number
		// order.
		return MobileWSSql.query(CONTAINER_ON_ROUTE, rs -> new Object[] { Long.valueOf(rs.getLong(1)), Integer.valueOf(rs.getInt(2)),
				rs.getString(3), rs.getString(4), rs.getString(5) }, Long.valueOf(containerID), Long.valueOf(routeControlID));
	}

	/**
	 * The containers of the route control, of one stop when stopNumber is not negative.
	 */
	private List<TLAContainerDTO> getContainers(long routeControlID, int stopNumber) throws ServerArchipelException {
		List<TLAContainerDTO> containers = new ArrayList<>();
		for (TruckLoadManagerPNContainer pnc : pdTruckLoad.getPackingNoteContainersPerRoute(routeControlID, false)) {
			// Any negative stopNumber keeps every entry; otherwise only entries of that stop pass.
			if (stopNumber >= 0 && pnc.getStopNumber() != stopNumber) {
				continue;
			}
			// One DTO is built for each entry pdTruckLoad returns.
			TLAContainerDTO container = new TLAContainerDTO();
			container.setPackingNoteNumber(pnc.getPackingNoteNumber());
			container.setCustomerName(pnc.getCustomerName());
			container.setStopNumber(pnc.getStopNumber());
			container.setContainerIDCode(pnc.getContainerPrimaryID());
			container.setContainerType(pnc.getContainerType());
			container.setWeight(pnc.getWeight());
			container.setPacked(pnc.isPacked());
			container.setLoaded(pnc.isLoaded());
			containers.add(container);
		}
		return containers;
	}

	private void fillLoadedCounts(long routeControlID, TLATruckLoadingInfoResponseDTO response) throws ServerArchipelException {
		RouteInfoForFinishingLoadDTO routeInfo = pdTruckLoad.getRouteInfoForFinishingLoad(routeControlID);
		// With no route info the counts stay unset. The total is loaded plus not loaded: 7 and 3
		// give 10.
		if (routeInfo != null) {
			response.setNumberOfContainersLoaded(routeInfo.getNoContainerLoaded());
			response.setNumberOfContainers(routeInfo.getNoContainerLoaded() + routeInfo.getNoContainerNotLoaded());
		}
	}
}
