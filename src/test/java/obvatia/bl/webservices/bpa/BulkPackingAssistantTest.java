/*
 * Runs the bulk packing assistant web services end to end against one route control. It inserts a
 * customer, two products, four mats, a hive location, a container, a route and two packing notes,
 * then drives login, day and route lookup, logo mat handling, scan packing, step packing and
 * completion in a single test. Calls after the login pass the session UUID it returns. Each step
 * relies on the rows the earlier steps changed, so the calls cannot be reordered freely. The final
 * checks expect both notes at status code 30 and each of the three note lines at one delivered.
 */
package obvatia.bl.webservices.bpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import obvatia.bl.webservices.MobileAppTestBase;
import obvatia.dto.bpa.BPABulkPackingLineDTO;
import obvatia.dto.bpa.request.BPAAddReplacementMatRequestDTO;
import obvatia.dto.bpa.request.BPABulkPackingRequestDTO;
import obvatia.dto.bpa.request.BPACompletePackingRequestDTO;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAProcessScanMatForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAReturnItemsRequestDTO;
import obvatia.dto.bpa.request.BPAReturnQtyProductRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlContainerRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlRequestDTO;
import obvatia.dto.bpa.request.BPAScanCustomerLogoMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanHiveLocationRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatsForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortageRequestDTO;
import obvatia.dto.bpa.request.BPAStoreMatRequestDTO;
import obvatia.dto.bpa.request.BPASystemUserRequestDTO;
import obvatia.dto.bpa.request.BPAUndoMatScanRequestDTO;
import obvatia.dto.bpa.response.BPACompletePackingResponseDTO;
import obvatia.dto.bpa.response.BPAScanCustomerLogoMatResponseDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSDateUtils;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The bulk packing assistant: the packer logs in, picks the delivery day and route, records a logo
 * mat for its customer and keeps it in a stock location, packs mats by scan (replaced, undone),
 * counted, returned and short, packs step by step (pack 2), puts the container with the notes and
 * completes the packing, which processes the notes.
 */
class BulkPackingAssistantTest extends MobileAppTestBase {

	/**
	 * Five days ahead, so the route control and both notes fall on a future day that the day
	 * lookups are expected to list.
	 */
	private static final LocalDate DAY = LocalDate.now().plusDays(5);
	/**
	 * The customer, route, route control, hive and container rows all reuse id 13300, which ties
	 * them together.
	 */
	private static final long RC = 13300;
	private static final long MAT = 13301;
	/**
	 * One above MAT, so the product loop from MAT to LOGO_MAT creates exactly these two products.
	 */
	private static final long LOGO_MAT = 13302;

	/**
	 * Inserts a note numbered id * 10 (13301 gives 133010, the number the logo mat scan reports
	 * later), in the PN status with code 20, bound to customer and route control 13300, business
	 * unit 1 and DAY. The stop value is what step packing reports back for the note's mats.
	 */
	private static void note(JdbcTemplate jdbc, long id, int stop) {
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, "
				+ "INVOICEBUSINESSUNIT_ID, DELIVERYDATE, STOPNUMBER) values (?, ?, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '20'), "
				+ "13300, 13300, 1, 1, ?, ?)", id, id * 10, Date.valueOf(DAY), stop);
	}

	/**
	 * Inserts an unpacked note line (delivered 0) wanting quantity. The product id is also used as
	 * size definition and finishing method id, because the setup creates those rows with the
	 * product's id. The assertions below show that putUpType 4 or 5 decides which route totals
	 * count the line.
	 */
	private static void line(JdbcTemplate jdbc, long id, long note, long product, int putUpType, int quantity) {
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PUTUPTYPE, "
				+ "TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (?, ?, ?, ?, ?, ?, ?, 0)", id, note, product, product, product, putUpType, quantity);
	}

	@Test
	void packerPacksTheMatsOfTheRouteAndCompletesIt() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (13300, 13300, 'Garage', 'Y', 1)");
		for (long product = MAT; product <= LOGO_MAT; product++) {
			// Only the logo mat product gets STOREACTIVESTOCKLOCATION 'Y', and it is the one whose
			// mat is later stored in the hive.
			jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, STOREACTIVESTOCKLOCATION) values (?, 'MAT' || ?, 'Y', ?)", product, product,
					product == LOGO_MAT ? "Y" : "N");
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, '85x150')", product);
			jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, 'F' || ?, 'Y')", product, product);
		}
		// The letter prefix picks the product (L for the logo mat), and the digits become
		// UNIQUEITEM_ID, so M13301 is item 13301.
		for (String mat : List.of("M13301", "M13302", "M13303", "L13304")) {
			long product = mat.startsWith("L") ? LOGO_MAT : MAT;
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (?, ?, ?, ?)",
					Long.parseLong(mat.substring(1)), mat, product, product);
		}
		jdbc.update("insert into MATSTOCKLOCATION (MATSTOCKLOCATION_ID, CODE, ACTIVE) values (13300, 'H13300', 'Y')");
		jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (13300, 'C13300')");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (13300, 133, 'Industry', 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (13300, 13300, 1, ?)", Date.valueOf(DAY));
		// Stop 1 holds two put-up type 4 lines (2 mats and 1 logo mat); stop 2 holds one put-up
		// type 5 line of 2 mats.
		note(jdbc, 13301, 1);
		line(jdbc, 13301, 13301, MAT, 4, 2);
		line(jdbc, 13302, 13301, LOGO_MAT, 4, 1);
		note(jdbc, 13302, 2);
		line(jdbc, 13303, 13302, MAT, 5, 2);

		BPASystemUserRequestDTO credentials = new BPASystemUserRequestDTO();
		credentials.setUserName(ADMIN);
		credentials.setPassword(ADMIN_PASSWORD);
		credentials.setAppVersion(APP_VERSION);
		credentials.setMobileDeviceInfo(device("bpa-13300"));
		String session = app(() -> ws().loginBPAUserAndRetrieveData(credentials)).getSessionUUID();
		// The same request object is reused, so each negative case changes one field and the next
		// case must set it back.
		credentials.setPassword("wrong");
		// A wrong password makes the login throw rather than return an error code.
		WebServicesException wrong = assertThrows(WebServicesException.class, () -> app(() -> ws().loginBPAUserAndRetrieveData(credentials)));
		assertEquals("ERR_LOGIN_001", wrong.getErrorCode());
		// a business unit code that names no business unit is refused
		credentials.setPassword(ADMIN_PASSWORD);
		credentials.setMobileDeviceInfo(device("bpa-13399"));
		credentials.getMobileDeviceInfo().setBuCode("BU7");
		WebServicesException noUnit = assertThrows(WebServicesException.class, () -> app(() -> ws().loginBPAUserAndRetrieveData(credentials)));
		assertEquals("ERR_LOGIN_002", noUnit.getErrorCode());

		BPADeliveryDayRequestDTO days = new BPADeliveryDayRequestDTO();
		// Both day lists must contain DAY in the long form ABSDateUtils produces.
		assertTrue(app(session, () -> ws().getDeliveryDays(days)).getDeliveryDays().contains(ABSDateUtils.fromLocalDateToLong(DAY)));
		assertTrue(app(session, () -> ws().getDeliveryDaysForStepPacking(days)).getDeliveryDays().contains(ABSDateUtils.fromLocalDateToLong(DAY)));
		BPARouteControlRequestDTO routes = new BPARouteControlRequestDTO();
		routes.setDeliveryDate(ABSDateUtils.fromLocalDateToLong(DAY));
		// 3 is the sum of the put-up type 4 lines, 2 + 1; the step packing list below reports only
		// the put-up type 5 line, with its 2.
		assertEquals(3, app(session, () -> ws().getRouteControls(routes)).getRouteControls().stream()
				.filter(r -> r.getRouteControlID() == RC).findFirst().orElseThrow().getToBeDeliveredQty());
		assertEquals(2, app(session, () -> ws().getRouteControlsForStepPacking(routes)).getRouteControls().get(0).getToBeDeliveredQty());
		BPABulkPackingRequestDTO route = new BPABulkPackingRequestDTO();
		route.setRouteControlID(RC);
		// Only MAT appears here; the logo mat line is listed separately by getBulkPackingLogoMats,
		// together with its customer's name.
		assertEquals(List.of(MAT), app(session, () -> ws().getBulkPackingLines(route)).getLines().stream().map(BPABulkPackingLineDTO::getProductID).toList());
		assertEquals("Garage", app(session, () -> ws().getBulkPackingLogoMats(route)).getLines().get(0).getCustomerName());
		assertEquals(2, app(session, () -> ws().getBulkPackingLinesForBPA2(route)).getLines().get(0).getToBeDeliveredQty());

		// the logo mat becomes the customer's and waits in the hive until it is packed
		BPAScanCustomerLogoMatRequestDTO logoMat = new BPAScanCustomerLogoMatRequestDTO();
		logoMat.setRouteControlID(RC);
		logoMat.setIdCode("L13304");
		logoMat.setCustomerNumber(13300);
		// Links L13304 to customer 13300 and answers with that customer's name.
		assertEquals("Garage", app(session, () -> ws().updateCustomerLogoMatRecords(logoMat)).getCustomerName());
		BPAStoreMatRequestDTO store = new BPAStoreMatRequestDTO();
		store.setLocationCode("H13300");
		store.setIdCode("L13304");
		assertEquals(1, app(session, () -> ws().storeMat(store)).getNumberOfMats());
		store.setIdCode("M13303");
		// While the logo mat sits in H13300, a mat of the other product is refused with BPA010.
		assertEquals("BPA010", app(session, () -> ws().storeMat(store)).getErrorCode());
		BPAScanHiveLocationRequestDTO hive = new BPAScanHiveLocationRequestDTO();
		hive.setLocationCode("H13300");
		assertEquals(List.of("L13304"), app(session, () -> ws().scanActiveStockLocation(hive)).getIdCodes());
		BPAReturnItemsRequestDTO hiveProducts = new BPAReturnItemsRequestDTO();
		hiveProducts.setLocationCode("H13300");
		assertEquals(1, app(session, () -> ws().getProductsForStockRoomLocation(hiveProducts)).getItems().get(0).getQuantity());
		// Scanning the logo mat for packing reports where it was stored and the note it belongs to
		// (133010, from note 13301), and it leaves no content rows in the hive.
		BPAScanCustomerLogoMatResponseDTO packedLogoMat = app(session, () -> ws().scanCustomerLogoMat(logoMat));
		assertEquals("H13300", packedLogoMat.getStockLocationCode());
		assertEquals(133010, packedLogoMat.getPackingNoteNumber());
		assertEquals(0, jdbc.queryForObject("select count(*) from MATSTOCKLOCATIONCONTENT where MATSTOCKLOCATION_ID = 13300", Integer.class));
		// the empty hive takes any mat; taken out again, it is empty
		assertEquals(1, app(session, () -> ws().storeMat(store)).getNumberOfMats());
		hive.setIdCode("M13303");
		// Unlinking the only mat leaves an empty list; unlinking it a second time fails with
		// BPA009.
		assertEquals(List.of(), app(session, () -> ws().unlinkMatFromStockLocation(hive)).getIdCodes());
		assertEquals("BPA009", app(session, () -> ws().unlinkMatFromStockLocation(hive)).getErrorCode());

		// a mat scanned, replaced, taken out and scanned again; one counted, returned and short
		BPAScanMatRequestDTO scan = new BPAScanMatRequestDTO();
		scan.setRouteControlID(RC);
		scan.setIdCode("M13301");
		assertEquals(1, app(session, () -> ws().scanMat(scan)).getRemainingQty());
		assertEquals("BPA002", app(session, () -> ws().scanMat(scan)).getErrorCode());
		BPAAddReplacementMatRequestDTO replace = new BPAAddReplacementMatRequestDTO();
		replace.setRouteControlID(RC);
		replace.setOldIDCode("M13301");
		replace.setNewIDCode("M13302");
		assertEquals("OK", app(session, () -> ws().addReplacementMat(replace)).getErrorCode());
		BPAUndoMatScanRequestDTO undo = new BPAUndoMatScanRequestDTO();
		undo.setRouteControlID(RC);
		undo.setIdCode("M13302");
		assertEquals("OK", app(session, () -> ws().undoMatScan(undo)).getErrorCode());
		assertEquals(0, jdbc.queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 13301", Integer.class));
		scan.setIdCode("M13302");
		assertEquals("OK", app(session, () -> ws().scanMat(scan)).getErrorCode());
		BPAFullyPackProductRequestDTO fullyPack = new BPAFullyPackProductRequestDTO();
		fullyPack.setRouteControlID(RC);
		fullyPack.setProductID(MAT);
		fullyPack.setSizeDefinitionID(MAT);
		// Packs the one mat still open on the line without scanning it.
		assertEquals(1, app(session, () -> ws().fullyPackProduct(fullyPack)).getPackedQty());
		BPAReturnQtyProductRequestDTO giveBack = new BPAReturnQtyProductRequestDTO();
		giveBack.setRouteControlID(RC);
		giveBack.setProductID(MAT);
		giveBack.setSizeDefinitionID(MAT);
		giveBack.setReturnQty(2);
		// Two mats are asked back, but only one is returned.
		assertEquals(1, app(session, () -> ws().returnQtyProduct(giveBack)).getReturnedQty());
		BPACompletePackingRequestDTO complete = new BPACompletePackingRequestDTO();
		complete.setRouteControlID(RC);
		BPACompletePackingResponseDTO notYet = app(session, () -> ws().completePacking(complete));
		// Completion is refused with BPA011 while quantities are open, and it reports 3 still to
		// pack.
		assertEquals("BPA011", notYet.getErrorCode());
		assertEquals(3, notYet.getRemainingQty());
		BPAShortageRequestDTO shortage = new BPAShortageRequestDTO();
		shortage.setRouteControlID(RC);
		shortage.setProductID(MAT);
		shortage.setSizeDefinitionID(MAT);
		shortage.setShortQty(1);
		// The one mat still open on the first stop's MAT line is declared short.
		assertEquals(1, app(session, () -> ws().shortProduct(shortage)).getShortQty());

		// step packing of the second stop: where the mat goes, then packed, the rest short
		BPAScanMatsForPack2RequestDTO where = new BPAScanMatsForPack2RequestDTO();
		where.setRouteControlID(RC);
		where.setIdCodes(List.of("M13303"));
		// This call only tells where M13303 belongs: note 13302, at stop 2.
		assertEquals(2, app(session, () -> ws().scanMatsForPack2(where)).getScans().get(0).getStopNumber());
		BPAProcessScanMatForPack2RequestDTO pack2 = new BPAProcessScanMatForPack2RequestDTO();
		pack2.setRouteControlID(RC);
		pack2.setIdCodes(List.of("M13303"));
		assertEquals(1, app(session, () -> ws().processScanMatForPack2(pack2)).getNumberOfMatsPacked());
		BPAShortPack2RequestDTO short2 = new BPAShortPack2RequestDTO();
		short2.setRouteControlID(RC);
		short2.setProductID(MAT);
		short2.setSizeDefinitionID(MAT);
		short2.setShortQty(5);
		// Five are asked short, but only 1 is shorted, since the line wanted 2 and one was just
		// packed.
		assertEquals(1, app(session, () -> ws().shortProductForPack2(short2)).getShortQty());

		BPARouteControlContainerRequestDTO container = new BPARouteControlContainerRequestDTO();
		container.setRouteControlID(RC);
		container.setContainerIDCode("C13300");
		// Links the container to the route control and reports both of its notes.
		assertEquals(2, app(session, () -> ws().scanRouteControlContainer(container)).getNumberOfPackingNotes());
		// With nothing left open, completion now processes both notes.
		assertEquals(2, app(session, () -> ws().completePacking(complete)).getNumberOfPackingNotesProcessed());
		assertEquals(List.of("30", "30"), jdbc.queryForList("select S.CODE from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID "
				+ "where PN.ROUTECONTROL_ID = 13300", String.class));
		assertEquals(List.of(1, 1, 1), jdbc.queryForList("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID between 13301 and 13303 "
				+ "order by PACKINGNOTELINE_ID", Integer.class));
	}
}
