/*
 * Runs one truck loading session for route control 13200 against seeded data. The data holds a
 * customer, route number 132, truck T132 and two stops, each with a packing note at status code 20
 * and one unloaded container. Login returns a session id that each later call passes to app. The
 * calls keep an order: the route is identified before the truck, and a container is scanned before
 * it is loaded. Unloading brings the count back to zero, and after the merge one container holds
 * both notes and must be loaded again before validation answers OK. Finishing sets both notes to
 * code 30, and the route is then marked ready for transfer.
 */
package obvatia.bl.webservices.tla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import obvatia.bl.webservices.MobileAppTestBase;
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
import obvatia.dto.tla.response.TLALoginResponseDTO;
import obvatia.dto.tla.response.TLAProcessScanResponseDTO;
import obvatia.util.ABSDateUtils;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The truck load assistant: the loader logs in, identifies the route and its truck, loads the
 * containers (scan, load, take off, merge), checks the stops and finishes the loading, which
 * processes the notes; the route is then marked ready for transfer.
 */
class TruckLoadAssistantTest extends MobileAppTestBase {

	/**
	 * Four days ahead of today; used for the route control, for the notes' delivery date and for
	 * identifying the route, so all three match.
	 */
	private static final LocalDate DAY = LocalDate.now().plusDays(4);
	private static final long RC = 13200;

	/**
	 * Builds the login request; only the password differs between the rejected and the accepted
	 * login.
	 */
	private static TLALoginRequestDTO credentials(String password) {
		TLALoginRequestDTO login = new TLALoginRequestDTO();
		login.setUserName(ADMIN);
		login.setPassword(password);
		login.setAppVersion(APP_VERSION);
		login.setMobileDeviceInfo(device("tla-13200"));
		return login;
	}

	/**
	 * Builds the request that loads a container by id code on RC; it is used before the unload and
	 * again after the merge.
	 */
	private static TLAProcessScanRequestDTO load(String idCode) {
		TLAProcessScanRequestDTO load = new TLAProcessScanRequestDTO();
		load.setRouteControlID(RC);
		load.setIdCode(idCode);
		return load;
	}

	@Test
	void loaderLoadsTheTruckAndFinishesTheRoute() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// The customer has CONSIGNMENTNOTELEVEL 1, and finishing later expects one consignment
		// note number for this customer's two notes.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CONSIGNMENTNOTELEVEL) values (13200, 13200, 'Clinic', 'Y', 1)");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (13200, 132, 'Harbour', 1)");
		jdbc.update("insert into TRUCK (TRUCK_ID, CODE, DESCRIPTION, CAPACITY) values (13200, 'T132', 'Lorry', 10)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (13200, 13200, 1, ?)", Date.valueOf(DAY));
		// Stop 1 gets id 13201, note number 132010 and container C13201; stop 2 gets 13202, 132020
		// and C13202.
		for (int stop = 1; stop <= 2; stop++) {
			long id = RC + stop;
			jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, "
					+ "DELIVERYDATE, STOPNUMBER, ORIGIN) values (?, ?, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '20'), "
					+ "13200, 13200, 1, ?, ?, 1)", id, id * 10, Date.valueOf(DAY), stop);
			jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (?, ?)", id, "C" + id);
			// Each container has a gross weight of 40 and starts with LOADED 'N'.
			jdbc.update("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID, GROSSWEIGHT, LOADED) "
					+ "values (?, ?, ?, 40, 'N')", id, id, id);
		}

		// A wrong password is answered with ERR_LOGIN_001 in the response, not by an exception.
		assertEquals("ERR_LOGIN_001", app(() -> ws().loginTLAUserAndRetrieveData(credentials("wrong"))).getErrorCode());
		TLALoginResponseDTO login = app(() -> ws().loginTLAUserAndRetrieveData(credentials(ADMIN_PASSWORD)));
		assertEquals("OK", login.getErrorCode());
		// Kept and passed with every later call.
		String session = login.getSessionUUID();

		TLAIdentifyRouteRequestDTO identify = new TLAIdentifyRouteRequestDTO();
		// The barcode is the route number 132 and the driving date is sent as a long from
		// ABSDateUtils; together they must lead to RC.
		identify.setBarcode("132");
		identify.setDrivingDate(ABSDateUtils.fromLocalDateToLong(DAY));
		assertEquals(RC, app(session, () -> ws().scanIdentifyRoute(identify)).getRouteControlID());
		TLATruckIdentificationRequestDTO truck = new TLATruckIdentificationRequestDTO();
		truck.setRouteControlID(RC);
		truck.setBarcode("T132");
		assertEquals("Lorry", app(session, () -> ws().scanTruckIdentificationBarcode(truck)).getTruckDescription());
		TLARouteInfoRequestDTO info = new TLARouteInfoRequestDTO();
		info.setRouteControlID(RC);
		assertEquals("T132", app(session, () -> ws().getRouteInfo(info)).getTruckCode());

		TLAScanIDRequestDTO scan = new TLAScanIDRequestDTO();
		scan.setRouteControlID(RC);
		scan.setIdCode("C13201");
		// Scanning C13201 lists the packing note number of stop 1, 13201 × 10 = 132010.
		assertEquals(List.of(132010L), app(session, () -> ws().scanIDCodeForTruckLoading(scan)).getPackingNoteNumbers());
		TLAProcessScanResponseDTO loaded = app(session, () -> ws().processIDCodeForTruckLoading(load("C13201")));
		assertEquals(1, loaded.getNumberOfContainersLoaded());
		// After one container is loaded, TRUCKLOADSTATUS in ROUTECONTROLEXTRAINFO is expected to
		// be 2.
		assertEquals(2, jdbc.queryForObject("select TRUCKLOADSTATUS from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 13200", Integer.class));
		// Scanning the container that is already loaded is answered with TLA004.
		assertEquals("TLA004", app(session, () -> ws().scanIDCodeForTruckLoading(scan)).getErrorCode());
		TLAUnprocessIDCodeForTruckLoadingRequestDTO unload = new TLAUnprocessIDCodeForTruckLoadingRequestDTO();
		unload.setRouteControlID(RC);
		unload.setIdCode("C13201");
		// Taking the container off brings the loaded count back to 0.
		assertEquals(0, app(session, () -> ws().unprocessIDCodeForTruckLoading(unload)).getNumberOfContainersLoaded());

		// the second stop's note goes into the first container, which is then loaded
		TLAMergeContainersRequestDTO merge = new TLAMergeContainersRequestDTO();
		merge.setRouteControlID(RC);
		merge.setFromIDCode("C13202");
		merge.setToIDCode("C13201");
		// Exactly one packing note, stop 2's, is expected to move from C13202 into C13201.
		assertEquals(1, app(session, () -> ws().mergeContainers(merge)).getNumberOfPackingNotesMoved());
		TLAValidateFinishTruckLoadingRequestDTO validate = new TLAValidateFinishTruckLoadingRequestDTO();
		validate.setRouteControlID(RC);
		// Right after the merge, with nothing loaded, validation answers TLA009; once C13201 is
		// loaded again the same request answers OK.
		assertEquals("TLA009", app(session, () -> ws().validateFinishTruckLoading(validate)).getErrorCode());
		assertEquals("OK", app(session, () -> ws().processIDCodeForTruckLoading(load("C13201"))).getErrorCode());
		TLAStopDetailsRequestDTO stop = new TLAStopDetailsRequestDTO();
		stop.setRouteControlID(RC);
		stop.setStopNumber(2);
		// Stop 2 now lists C13201 as its first container, because of the merge.
		assertEquals("C13201", app(session, () -> ws().getStopDetails(stop)).getContainers().get(0).getContainerIDCode());
		TLATruckLoadingInfoRequestDTO loading = new TLATruckLoadingInfoRequestDTO();
		loading.setRouteControlID(RC);
		// Two containers are still listed for the route after the merge.
		assertEquals(2, app(session, () -> ws().getTruckLoadingInfo(loading)).getContainers().size());
		assertEquals("OK", app(session, () -> ws().validateFinishTruckLoading(validate)).getErrorCode());

		TLAFinishTruckLoadingRequestDTO finish = new TLAFinishTruckLoadingRequestDTO();
		finish.setRouteControlID(RC);
		// Finishing returns one consignment note number, and both packing notes of the route then
		// carry status code 30.
		assertEquals(1, app(session, () -> ws().finishTruckLoading(finish)).getConsignmentNoteNumbers().size());
		assertEquals(List.of("30", "30"), jdbc.queryForList("select S.CODE from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID "
				+ "where PN.ROUTECONTROL_ID = 13200", String.class));
		TLAMarkReadyForTransferRequestDTO ready = new TLAMarkReadyForTransferRequestDTO();
		ready.setRouteControlID(RC);
		assertEquals("OK", app(session, () -> ws().markReadyForTransfer(ready)).getErrorCode());
		assertEquals("Y", jdbc.queryForObject("select READYFORTRANSFER from ROUTECONTROL where ROUTECONTROL_ID = 13200", String.class));
	}
}
