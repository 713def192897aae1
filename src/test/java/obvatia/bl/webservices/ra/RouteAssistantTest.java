/*
 * Walks one route control through the driver's device calls against the database. It seeds a
 * device, an employee, a customer with a delivery point, a product, a route and a route control
 * for tomorrow marked ready for transfer. It also seeds a stop, a packing note with one line, and
 * a mat carry unit that holds one unique item. The calls must run in this order: download,
 * confirm, then the token before the sync request row it is listed with. The rejected upload comes
 * before the accepted one, so the rolled-back amount can be compared with the seeded one.
 */
package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import obvatia.bl.webservices.MobileAppTestBase;
import obvatia.dto.ra.ContactDataSyncRequest;
import obvatia.dto.ra.ContactDataSyncResponse;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RAContactDTO;
import obvatia.dto.ra.RADeliveryPointImageDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.WebServicesException;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The route assistant of the driver's device: it downloads the routes ready for transfer, confirms
 * them, registers its Firebase token (the pending sync requests are listed with it and marked
 * sent), synchronizes contacts and delivery point pictures, takes a mat carry unit along and
 * uploads the driven route; a failed upload flags the route control.
 */
class RouteAssistantTest extends MobileAppTestBase {

	/**
	 * Passed as the version argument of the download, confirm, token, contact and upload calls;
	 * the image and extra unit requests take none.
	 */
	private static final String VERSION = "1014";
	/**
	 * Id of the seeded route control; most seeded rows share 13400, so the literal 13400 in the
	 * SQL and RC name the same route control.
	 */
	private static final long RC = 13400;

	private static TransactionDTO transaction(int type, long long1, int int1) {
		TransactionDTO transaction = new TransactionDTO();
		transaction.setTransactionType(type);
		transaction.setRouteControlID(RC);
		transaction.setLong1(long1);
		transaction.setInt1(int1);
		return transaction;
	}

	@Test
	void driverDownloadsDrivesAndUploadsTheRoute() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (13400, 'MD13400', 1, 1)");
		jdbc.update("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, MOBILEDEVICE_ID) values (13400, 13400, 'Driver', 1, 13400)");
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (13400, 13400, 'Restaurant', 'Y')");
		jdbc.update("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (13400, 13400, 'DP13400', 'Y')");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (13400, 'NAPKIN', 'Y')");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (13400, 134, 'City', 1)");
		// The driving date is computed from today so the route lies ahead whenever the test runs;
		// READYFORTRANSFER 'Y' and POCKETPCSTATUS 0 are the starting state, and the last assertion
		// expects POCKETPCSTATUS 2.
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, DRIVER_ID, READYFORTRANSFER, POCKETPCSTATUS) "
				+ "values (13400, 13400, 1, ?, 13400, 'Y', 0)", Date.valueOf(LocalDate.now().plusDays(1)));
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STATUS) values (13400, 13400, 1, 13400, 13400, 0)");
		// The STATUS_ID is looked up by status type and code instead of being written as a number,
		// so the row does not depend on the ids in STATUS.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, ROUTECONTROL_ID, STOP_ID, DELIVERYDATE) values "
				+ "(13400, 134000, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '30'), 13400, 13400, 13400, DATE '2026-12-01')");
		// Both amounts start at 10: the download expects a delivered quantity of 10, and the
		// rejected upload must leave it at 10.
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) "
				+ "values (13400, 13400, 13400, 10, 10)");
		// Unique item MAT13400 is placed in unit MCU13400, which starts at STATUS 1; loading the
		// unit as extra unit is expected to return MAT13400 and leave STATUS 3.
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID) values (13400, 'MAT13400', 13400)");
		jdbc.update("insert into MATCARRYUNIT (MATCARRYUNIT_ID, IDCODE, BUSINESSUNIT_ID, STATUS) values (13400, 'MCU13400', 1, 1)");
		jdbc.update("insert into MATCARRYUNITCONTENT (UNIQUEITEM_ID, MATCARRYUNIT_ID) values (13400, 13400)");

		MobileDeviceDataDTO data = app(() -> ws().downloadAllData(VERSION, "download", ADMIN, "P1", "MD13400"));
		// Only RC is expected in the download, compared as a list of route control ids.
		assertEquals(List.of(RC), data.getRouteControls().stream().map(r -> r.getRouteControlID()).toList());
		assertEquals("Restaurant", data.getStops().get(0).getCustomerName());
		assertEquals(10, data.getPackingNoteLines().get(0).getDeliveredQty());
		// The same user and plant with another device code is refused by an exception that carries
		// ERR_LOGIN_003.
		WebServicesException otherDevice = assertThrows(WebServicesException.class,
				() -> app(() -> ws().downloadAllData(VERSION, "download", ADMIN, "P1", "MD99")));
		assertEquals("ERR_LOGIN_003", otherDevice.getErrorCode());

		RouteDownloadedDTO downloaded = new RouteDownloadedDTO();
		downloaded.setRouteControlID(RC);
		assertEquals("OK", app(() -> ws().markRoutesAsExportedToPDA(VERSION, "confirm", ADMIN, "P1", "MD13400", List.of(downloaded))));
		// After the confirmation the same download returns no route controls, so the first
		// download has to come before the confirm call.
		assertTrue(app(() -> ws().downloadAllData(VERSION, "download", ADMIN, "P1", "MD13400")).getRouteControls().isEmpty());

		// the token goes on the route control; a sync request made for it is pushed and marked sent
		assertEquals("OK", app(() -> ws().sendFirebaseTokenFromRA(VERSION, "token", ADMIN, "P1", "MD13400", List.of(downloaded), "fcm-13400")));
		// The request row is inserted only after the token call, so the listing below can pair it
		// with the token fcm-13400.
		jdbc.update("insert into ROUTEASSISTANTSYNCREQUEST (ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID, CREATIONTIMESTAMP) values (13400, 13400, SYSTIMESTAMP)");
		// The request and the route control both use 13400, so the id check alone does not tell
		// them apart; the token value ties the entry to the call above.
		assertTrue(app(() -> ws().getTokensFromRouteControls()).stream().anyMatch(t -> t.getId() == 13400 && "fcm-13400".equals(t.getToken())));
		// updateSentTimeStamp yields nothing, so the lambda returns null to fit the
		// value-returning form that app takes.
		app(() -> {
			ws().updateSentTimeStamp(13400);
			return null;
		});
		// Once it is marked sent, no entry with id 13400 is listed any more.
		assertTrue(app(() -> ws().getTokensFromRouteControls()).stream().noneMatch(t -> t.getId() == 13400));

		ContactDataSyncRequest contacts = new ContactDataSyncRequest();
		contacts.setMobileUser(ADMIN);
		contacts.setPlantCode("P1");
		contacts.setMobileDeviceCode("MD13400");
		contacts.setRouteControlIDs(List.of(RC));
		RAContactDTO contact = new RAContactDTO();
		contact.setCustomerID(13400);
		contact.setStopID(13400);
		contact.setTitle("Door code changed");
		contacts.setContacts(List.of(contact));
		// The response echoes the contact title, and the stored CONTACT row is found by
		// CUSTOMER_LINK_ID 13400 with ORIGIN 4 expected.
		ContactDataSyncResponse synced = app(() -> ws().synchronizeContactData(contacts, "contacts", VERSION));
		assertEquals(List.of("Door code changed"), synced.getContacts().stream().map(RAContactDTO::getTitle).toList());
		assertEquals(4, jdbc.queryForObject("select ORIGIN from CONTACT where CUSTOMER_LINK_ID = 13400", Integer.class));

		DeliveryPointImagesSynchronizeRequest images = new DeliveryPointImagesSynchronizeRequest();
		images.setMobileUser(ADMIN);
		images.setPlantCode("P1");
		images.setMobileDeviceCode("MD13400");
		images.setDeliveryPointIDs(List.of(13400L));
		RADeliveryPointImageDTO image = new RADeliveryPointImageDTO();
		image.setDeliveryPointID(13400);
		// Three bytes are sent as Base64 text, and the same text must come back for delivery point
		// 13400.
		image.setImage(Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 }));
		images.setImages(List.of(image));
		assertEquals(image.getImage(), app(() -> ws().synchronizeDeliveryPointImages(images)).getImages().get(0).getImage());

		LoadMatCarryUnitAsExtraUnitRequest extraUnit = new LoadMatCarryUnitAsExtraUnitRequest();
		extraUnit.setMobileUser(ADMIN);
		extraUnit.setPlantCode("P1");
		extraUnit.setMobileDeviceCode("MD13400");
		extraUnit.setRouteControlID(RC);
		extraUnit.setMatCarryUnitIDCode("MCU13400");
		// Loading returns the id codes of the unit's content, here only MAT13400.
		assertEquals(List.of("MAT13400"), app(() -> ws().loadMatCarryUnitAsExtraUnit(extraUnit)).getIdCodes());
		assertEquals(3, jdbc.queryForObject("select STATUS from MATCARRYUNIT where MATCARRYUNIT_ID = 13400", Integer.class));
		// A second load of the same unit is answered with RA004 in the response and not by an
		// exception, unlike the rejected upload below.
		assertEquals("RA004", app(() -> ws().loadMatCarryUnitAsExtraUnit(extraUnit)).getErrorCode());

		// an upload with a transaction the server does not know is rolled back and flags the route control
		WebServicesException unknown = assertThrows(WebServicesException.class, () -> app(() -> ws().uploadRouteData(VERSION, "upload", ADMIN, "P1",
				"MD13400", List.of(transaction(2, 13400, 8), transaction(9, 0, 0)))));
		assertEquals("RA002", unknown.getErrorCode());
		// The route control gets a RAROUTECONTROLERROR row with FLAGSTATUS 2, and the line stays
		// at 10 even though the type 2 transaction in the same upload carried 8.
		assertEquals(2, jdbc.queryForObject("select FLAGSTATUS from RAROUTECONTROLERROR where ROUTECONTROL_ID = 13400", Integer.class));
		assertEquals(10, jdbc.queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 13400", Integer.class));

		// The accepted upload is checked in three tables: STOP status 2, line amount 8 and
		// POCKETPCSTATUS 2 on the route control.
		assertEquals("OK", app(() -> ws().uploadRouteData(VERSION, "upload", ADMIN, "P1", "MD13400",
				List.of(transaction(1, 13400, 2), transaction(2, 13400, 8), transaction(4, 45678, 0)))));
		assertEquals(2, jdbc.queryForObject("select STATUS from STOP where STOP_ID = 13400", Integer.class));
		assertEquals(8, jdbc.queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 13400", Integer.class));
		assertEquals(2, jdbc.queryForObject("select POCKETPCSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 13400", Integer.class));
	}
}
