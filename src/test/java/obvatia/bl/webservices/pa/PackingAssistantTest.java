/*
 * Builds one packing department, workstation, customer, route control and two-line note with
 * note(), plus unique bundles and a pool item. It then walks a packer through that note in one
 * test: device login, workplace check, day and route lookup, opening the note, counting and
 * scanning its lines, container tracking, shorting, parking and completion. Calls after the login
 * pass the session UUID and the device. Each step depends on the rows the earlier steps changed.
 */
package obvatia.bl.webservices.pa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.bl.webservices.MobileAppTestBase;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.util.ABSDateUtils;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The packing assistant: the packer logs in, picks a packing department and workstation, gets the
 * route's next note, counts and scans its lines (pool items and unique bundles), tracks the
 * container, shorts the rest, parks and completes the note.
 */
class PackingAssistantTest extends MobileAppTestBase {

	/**
	 * Three days ahead; this is the driving date of route control 13100 and the delivery date of
	 * its note.
	 */
	private static final LocalDate DAY = LocalDate.now().plusDays(3);

	/** Customer, product lines 1 and 2 (products ID and ID + 1) on note ID (number ID * 10) of route control ID. */
	private static void note(JdbcTemplate jdbc, long id) {
		// Department PK<id> and workstation PA<id> are the code pair the packer's workplace check
		// uses below.
		jdbc.update("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, DESCRIPTION, PLANT_ID) values (?, 'PK' || ?, 'Packing', 1)", id, id);
		jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID) values (?, 'PA' || ?, 1, 1, ?)", id, id, id);
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Hotel', 'Y', 1)", id, id);
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (?, ?, 1, 'Y')", id, id);
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (?, ?, 1, 'Y')", id, id);
		// The route number is id / 100, so 131 for 13100.
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (?, ?, 'Coast', 1)", id, id / 100);
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (?, ?, 1, ?)", id, id, Date.valueOf(DAY));
		// Note 131000 for id 13100, with status code 20 and stop 1; every link (customer,
		// department, distribution point, route control, packing department) uses the same id.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, ROUTECONTROL_ID, "
				+ "PLANTDEPARTMENT_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE, STOPNUMBER) values (?, ?, "
				+ "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '20'), ?, ?, ?, ?, ?, 1, 1, ?, 1)",
				id, id * 10, id, id, id, id, id, Date.valueOf(DAY));
		// Three products go on the customer's list, but only the first two get note lines, so
		// product id + 2 can later be booked only through a new line.
		for (long product = id; product <= id + 2; product++) {
			jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (?, 'TOWEL' || ?, 'Y')", product, product);
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'M' || ?)", product, product);
			jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, 'F' || ?, 'Y')", product, product);
			jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "DATEACTIVE, DATEINACTIVE) values (?, ?, ?, ?, ?, DATE '2020-01-01', DATE '2999-12-31')", product, id, product, product, product);
		}
		// Each line wants 12, has none delivered, and packs in the order of its id.
		for (long line = id; line <= id + 1; line++) {
			jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, PACKINGSEQUENCE) values (?, ?, ?, ?, ?, 12, 0, ?)", line, id, line, line, line, line);
		}
		// unique bundles of the business unit are ID codes B<digits>
		jdbc.update("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, FORMAT) values (?, 1, 4, 'B[0-9]+')", id);
	}

	/**
	 * Inserts bundle B<id> holding quantity items of the product, in BN status code 10; the
	 * product id is also used as size definition and finishing method id.
	 */
	private static void bundle(JdbcTemplate jdbc, long id, long product, int quantity) {
		jdbc.update("insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, PRIMARYID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
				+ "QUANTITY, STATUS_ID, STAY_ID) values (?, 1, 'B' || ?, ?, ?, ?, ?, (select STATUS_ID from STATUS where STATUSTYPE = 'BN' and CODE = '10'), "
				+ "(select min(STAY_ID) from STAY))", id, id, product, product, product, quantity);
	}

	/**
	 * Sends one code for a line of note 13100. Answer 0 is a first call; a positive answer resends
	 * it as the reply to the question the service asked, with calledSecondTime set.
	 */
	private static PAUniqueItemPoolValidationAndProcessingDTO scan(String sessionUUID, DTOMobileDeviceInfo device, long line, String idCode,
			int answer) throws Exception {
		PAUniqueItemPoolValidationAndProcessingDTO request = new PAUniqueItemPoolValidationAndProcessingDTO();
		request.setPnID(13100);
		request.setPackingNoteLineID(line);
		request.setUniqueItemIdCode(idCode);
		request.setCalledSecondTime(answer > 0);
		request.setValidateQuestion(answer);
		return app(sessionUUID, () -> ws().validateAndProcessUniqueItemPool(device, request));
	}

	@Test
	void packerPacksTheRoutesNextNoteAndCompletesIt() throws Exception {
		JdbcTemplate jdbc = jdbc();
		note(jdbc, 13100);
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (13100, 'UI13100', 13100, 13100)");
		jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (13100, 'C13100')");
		bundle(jdbc, 13101, 13101, 4);
		bundle(jdbc, 13102, 13101, 20);
		bundle(jdbc, 13103, 13102, 2);

		DTOMobileDeviceInfo device = device("pa-13100");
		// This login takes only the device and returns business unit BU1 along with the session
		// UUID used below.
		PALoginResponseDTO login = app(() -> ws().loginPAUserAndRetrieveData(device));
		assertEquals("OK", login.getErrorCode());
		assertEquals("BU1", login.getBusinessUnitCode());
		String session = login.getSessionUUID();

		PAPackingDepartmentListDTO workplace = new PAPackingDepartmentListDTO();
		workplace.setPackingDepartmentCode("PK13100");
		workplace.setWorkstationCode("PA13100");
		// The pair PK13100 and PA13100 resolves to workstation 13100; with another workstation
		// code, the same department is refused with PA002.
		assertEquals(13100, app(session, () -> ws().validatePackingDeptWSCodes(device, workplace)).getWorkstationID());
		workplace.setWorkstationCode("WS1");
		assertEquals("PA002", app(session, () -> ws().validatePackingDeptWSCodes(device, workplace)).getErrorCode());

		PADeliveryDaysDTO days = app(session, () -> ws().getDeliveryDays(device, new PADeliveryDaysDTO()));
		assertTrue(days.getDeliveryDays().contains(ABSDateUtils.fromLocalDateToLong(DAY)), days.getDeliveryDays().toString());
		PARouteControlListDTO routes = new PARouteControlListDTO();
		routes.setDeliveryDate(ABSDateUtils.fromLocalDateToLong(DAY));
		PARouteControlDTO route = app(session, () -> ws().getRouteControlList(device, routes)).getRouteControls().stream()
				.filter(r -> r.getRouteControlID() == 13100).findFirst().orElseThrow();
		assertEquals(1, route.getNumberOfNotes());

		// Fetches the route's next note for the logged-in system user.
		PAPackingNoteDTO next = app(session, () -> ws().getNextPackingNoteAutomatically(device, route, login.getSystemUser()));
		assertEquals(131000, next.getNoteNumber());
		PAPackingNoteDTO note = app(session, () -> ws().getPackingNoteInfo(device, next));
		assertEquals("OK", note.getErrorCode());
		assertEquals(2, note.getLines().size());
		// After the note is fetched and opened, it is marked in process at workstation 13100.
		assertEquals(13100, jdbc.queryForObject("select INPROCESSATWORKSTATION_ID from PACKINGNOTE where PACKINGNOTE_ID = 13100", Long.class));
		PAPackingNScanRequestDTO byNumber = new PAPackingNScanRequestDTO();
		byNumber.setNoteNumber(131000);
		assertEquals(13100, app(session, () -> ws().scanPackingNote(device, byNumber)).getPackingNote().getPackingNoteID());

		// counted, then a pool item scanned out on line 1
		PAUpdatePNLDeliveredQtyDTO count = new PAUpdatePNLDeliveredQtyDTO();
		count.setPackingNoteLineID(13100);
		count.setDeliveredQty(5);
		assertEquals("OK", app(session, () -> ws().updatePNLDeliveredQty(device, count)).getErrorCode());
		assertEquals(6, scan(session, device, 13100, "UI13100", 0).getDeliveredQty());
		assertEquals("ERR_UI_003", scan(session, device, 13100, "UI13100", 0).getErrorCode());
		// The item's delivery scan is recorded with scan station PA.
		assertEquals("PA", jdbc.queryForObject("select SCANSTATION from DELIVERYSCAN where UNIQUEITEM_ID = 13100", String.class));

		// unique bundles on line 2: booked, over-delivery asks (3), another product asks for a new line (2)
		assertEquals("OK", scan(session, device, 13101, "B13101", 0).getErrorCode());
		assertEquals(131000, jdbc.queryForObject("select DELIVERYNOTENUMBER from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = 13101", Long.class));
		// Booking the same bundle again gives ERR_UB_002.
		assertEquals("ERR_UB_002", scan(session, device, 13101, "B13101", 0).getErrorCode());
		assertEquals(3, scan(session, device, 13101, "B13102", 0).getValidateQuestion());
		// B13103 is of product 13102, which has no line on the note, so question 2 is asked;
		// answering 2 books it.
		assertEquals(2, scan(session, device, 13101, "B13103", 0).getValidateQuestion());
		assertEquals("OK", scan(session, device, 13101, "B13103", 2).getErrorCode());
		// A code with no bundle row gives ERR_UB_001.
		assertEquals("ERR_UB_001", scan(session, device, 13101, "B13999", 0).getErrorCode());
		// a bundle of another customer, or of a product not on the customer's list, is not booked
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (13105, 13105, 'Inn', 'Y')");
		bundle(jdbc, 13105, 13101, 1);
		jdbc.update("update UNIQUEBUNDLE set CUSTOMER_LINK_ID = 13105 where UNIQUEBUNDLE_ID = 13105");
		assertEquals("ERR_UB_004", scan(session, device, 13101, "B13105", 0).getErrorCode());
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (13106, 'SHEET13106', 'Y')");
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (13106, 'M13106')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (13106, 'F13106', 'Y')");
		bundle(jdbc, 13106, 13106, 1);
		// Product 13106 is not on the customer's product list, so its bundle gets ERR_UB_005.
		assertEquals("ERR_UB_005", scan(session, device, 13101, "B13106", 0).getErrorCode());
		assertEquals(java.util.List.of(6, 4, 2), jdbc.queryForList("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = 13100 "
				+ "order by PRODUCT_ID", Integer.class));

		PAContainerTrackingDTO container = new PAContainerTrackingDTO();
		container.setPackingNoteID(13100);
		container.setContainerIDCode("C13100");
		// Tracks container C13100 for the note; the count call confirms the one container.
		assertEquals(1, app(session, () -> ws().scanContainerTracking(device, container)).getNumberOfContainers());
		assertEquals(1, app(session, () -> ws().getNumberOfContainersForPackingNote(device, container)).getNumberOfContainers());

		PAFullyShortUniqueItemDTO shortLine = new PAFullyShortUniqueItemDTO();
		shortLine.setPackingNoteLineID(13100);
		assertEquals(6, app(session, () -> ws().fullyShortUniqueItem(device, shortLine)).getShortQty());

		PAPackingNoteDTO park = new PAPackingNoteDTO();
		park.setPackingNoteID(13100);
		assertEquals("OK", app(session, () -> ws().updatePackingNoteParkedBy(device, park)).getErrorCode());
		// Parking clears the workstation the note was in process at.
		assertEquals(null, jdbc.queryForObject("select INPROCESSATWORKSTATION_ID from PACKINGNOTE where PACKINGNOTE_ID = 13100", Long.class));

		PAProcessPNDTO complete = new PAProcessPNDTO();
		complete.setPackingNoteID(13100);
		// Completion moves the note from status code 20 to 30, and asking for its info afterwards
		// gives PA005.
		assertEquals("OK", app(session, () -> ws().completePackingNote(device, complete)).getErrorCode());
		assertEquals("30", jdbc.queryForObject("select S.CODE from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID "
				+ "where PN.PACKINGNOTE_ID = 13100", String.class));
		assertEquals("PA005", app(session, () -> ws().getPackingNoteInfo(device, next)).getErrorCode());
	}
}
