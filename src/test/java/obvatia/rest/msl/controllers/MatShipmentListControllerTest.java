/*
 * Runs a mat shipment list end to end, sending as workstation 12201 of BU1 and receiving as
 * workstation 12202 of business unit 12201. The list is created, carry units are scanned onto and
 * off it, then it is saved, completed, received and closed; one test also deletes an open list.
 * Each step is checked through the JSON errorCode and counters and through the STATUS columns of
 * MATCARRYUNIT and MATSHIPMENTLIST. As the tests show, a carry unit goes from 1 (ready) to 2 on an
 * open list, 3 once the list is completed and 4 once received, and a closed list has status 2. A
 * fixture runs once per class and creates the shared rows; each test opens its own lists.
 */
package obvatia.rest.msl.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import obvatia.rest.WebAppTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The mat shipment list app (/msl): BU1 (workstation 12201) ships carry units ready for shipment to
 * business unit 12201 (workstation 12202), or to stockroom MSL-SR, which business unit 12201 services.
 */
class MatShipmentListControllerTest extends WebAppTestBase {

	/**
	 * BU1 is the sending business unit, and RECEIVER both receives lists and owns stockroom
	 * MSL-SR.
	 */
	private static final long BU1 = 1, RECEIVER = 12201;

	/**
	 * Static and set under the class lock, so the fixture rows are inserted only once for the
	 * class.
	 */
	private static boolean written;

	@BeforeEach
	void fixture() {
		synchronized (MatShipmentListControllerTest.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (12201, 'BU12201', 'Depot', 1)");
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID) values (12201, 'WS12201', 'Shipping', 1, 1)");
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID) values (12202, 'WS12202', 'Receiving', 1, 12201)");
			jdbc.update("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, BUSINESSUNIT_ID) values (12201, 'MSL-SR', 'Depot stock', 12201)");
			jdbc.update("insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID) values (12201, 12201)");
			// IDs are 12200 plus the index, so MSL-CU1 is 12201 and MSL-CU5 is 12205, which are
			// the IDs status() later reads.
			for (int i = 1; i <= 5; i++) {
				// MSL-CU3 is not ready for shipment
				jdbc.update("insert into MATCARRYUNIT (MATCARRYUNIT_ID, IDCODE, BUSINESSUNIT_ID, MATUSAGE, STATUS) values (?, ?, 1, 1, ?)",
						12200 + i, "MSL-CU" + i, i == 3 ? 0 : 1);
			}
			// Mat MSL-M1 is placed in carry unit 12201 (MSL-CU1), and loadMatCarryUnitContents
			// reads it back.
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (12201, 1, 'MSL-M1')");
			jdbc.update("insert into MATCARRYUNITCONTENT (UNIQUEITEM_ID, MATCARRYUNIT_ID) values (12201, 12201)");
			written = true;
		}
	}

	/**
	 * Fields are alternating name and value pairs; send acts as the sending side and receive as
	 * the receiving side, which matters because the server turns away receive steps from the
	 * sender and receive-all before completion.
	 */
	private Map send(String path, Object... fields) {
		return post("MSL", "/msl/" + path, BU1, 12201, fields);
	}

	private Map receive(String path, Object... fields) {
		return post("MSL", "/msl/" + path, RECEIVER, 12202, fields);
	}

	/**
	 * The key column is the table name plus _ID, e.g. MATCARRYUNIT gives MATCARRYUNIT_ID.
	 */
	private int status(String table, long id) {
		return jdbc().queryForObject("select STATUS from " + table + " where " + table + "_ID = ?", Integer.class, id);
	}

	@Test
	void loginAndConfiguration() {
		assertEquals("BU1", loginAndConfigure("MSL", "/msl", BU1, 12201).get("businessUnitCode"));
	}

	@Test
	void aListIsFilledShippedReceivedAndClosed() {
		Map choices = send("loadBusinessUnitsAndStockrooms");
		assertTrue(((List<Map>) choices.get("stockrooms")).stream().anyMatch(s -> "MSL-SR".equals(s.get("code"))));
		// A list addressed to the sender's own business unit is rejected with GENERIC_ERROR.
		assertEquals("GENERIC_ERROR", send("addMatShipmentList", "toBusinessUnitID", BU1).get("errorCode"));
		long list = ((Number) send("addMatShipmentList", "toBusinessUnitID", RECEIVER).get("matShipmentListID")).longValue();

		assertEquals(true, send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU1").get("added"));
		assertEquals(true, send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU2").get("added"));
		// The not-ready MSL-CU3 gives ERR_MSL_002, while a code with no carry unit gives
		// ERR_MSL_001.
		assertEquals("ERR_MSL_002", send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU3").get("errorCode"));
		assertEquals("ERR_MSL_001", send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-NONE").get("errorCode"));
		// scanned again it comes off the list
		assertEquals(1, send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU2").get("numberOfCarryUnits"));
		// MSL-CU2 (12202) is back at status 1 (ready) after being scanned off.
		assertEquals(1, status("MATCARRYUNIT", 12202));
		// A null errorCode means success; the remark is checked again by reading the list back.
		assertNull(send("saveMatShipmentList", "matShipmentListID", list, "toBusinessUnitID", RECEIVER, "remark", "Friday").get("errorCode"));
		Map saved = send("getMatShipmentListByID", "matShipmentListID", list);
		assertEquals("Friday", ((Map) saved.get("matShipmentList")).get("remark"));
		assertEquals(List.of("MSL-CU1"), ((List<Map>) saved.get("carryUnits")).stream().map(c -> c.get("idCode")).toList());
		assertEquals("MSL-M1", ((List<Map>) send("loadMatCarryUnitContents", "matCarryUnitID", 12201).get("mats")).get(0).get("idCode"));

		// The receiver cannot receive all carry units before the sender completes the list.
		assertEquals("ERR_MSL_007", receive("receiveAllMatCarryUnits", "matShipmentListID", list).get("errorCode"));
		assertNull(send("completeMatShipmentList", "matShipmentListID", list).get("errorCode"));
		// Completing the list moves its carry unit MSL-CU1 to status 3.
		assertEquals(3, status("MATCARRYUNIT", 12201));
		// Once the list is completed, both scanning onto it and deleting it fail with ERR_MSL_003.
		assertEquals("ERR_MSL_003", send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU2").get("errorCode"));
		assertEquals("ERR_MSL_003", send("deleteMatShipmentList", "matShipmentListID", list).get("errorCode"));

		// After completion the list shows up in the receiver's incoming lists filtered on status
		// 1.
		List<Map> incoming = (List<Map>) receive("getMatShipmentList", "incoming", true, "status", 1).get("matShipmentLists");
		assertTrue(incoming.stream().anyMatch(l -> ((Number) l.get("matShipmentListID")).longValue() == list));
		// The sending side may not receive-scan (ERR_MSL_008), and a carry unit not on the list
		// gives ERR_MSL_004.
		assertEquals("ERR_MSL_008", send("receiveScanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU1").get("errorCode"));
		assertEquals("ERR_MSL_004", receive("receiveScanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU2").get("errorCode"));
		// The first receive scan of MSL-CU1 counts one received, and scanning it again gives
		// ERR_MSL_005.
		assertEquals(1, receive("receiveScanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU1").get("numberReceived"));
		assertEquals("ERR_MSL_005", receive("receiveScanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU1").get("errorCode"));
		assertEquals(true, ((List<Map>) receive("getMatShipmentListReceiveData", "matShipmentListID", list).get("carryUnits")).get(0).get("received"));
		assertNull(receive("closeShipmentList", "matShipmentListID", list).get("errorCode"));
		// Closing sets the list to status 2.
		assertEquals(2, status("MATSHIPMENTLIST", list));
		// the carry unit is received by the business unit it went to
		assertEquals(Map.of("BU", 12201, "STATUS", 4), jdbc().queryForMap(
				"select cast(BUSINESSUNIT_ID as int) BU, cast(STATUS as int) STATUS from MATCARRYUNIT where MATCARRYUNIT_ID = 12201"));

		// Printing info is given for the sending workstation, along with the report file it
		// prints.
		Map printing = send("getPrintingInfo");
		assertEquals("WS12201", printing.get("workstationCode"));
		assertEquals("MatShipmentList.rpt", printing.get("reportFileName"));
	}

	@Test
	void aListToAStockroomIsReceivedByTheBusinessUnitServicingItAndAnOpenListIsDeleted() {
		// This list goes to stockroom 12201 instead of a business unit; only MSL-CU4 is put on it.
		long list = ((Number) send("addMatShipmentList", "toStockRoomID", 12201).get("matShipmentListID")).longValue();
		send("scanMatCarryUnit", "matShipmentListID", list, "idCode", "MSL-CU4");
		// A second, empty list to the same stockroom is created inline, and completing it fails
		// with ERR_MSL_006.
		assertEquals("ERR_MSL_006", send("completeMatShipmentList", "matShipmentListID", send("addMatShipmentList", "toStockRoomID", 12201)
				.get("matShipmentListID")).get("errorCode"));
		assertNull(send("completeMatShipmentList", "matShipmentListID", list).get("errorCode"));
		// RECEIVER sees the stockroom list because it services that stockroom; here the status
		// filter is -1, not 1.
		List<Map> incoming = (List<Map>) receive("getMatShipmentList", "incoming", true, "status", -1).get("matShipmentLists");
		assertTrue(incoming.stream().anyMatch(l -> ((Number) l.get("matShipmentListID")).longValue() == list));
		// Receive-all takes the single carry unit, giving 1 received of 1, and sets MSL-CU4
		// (12204) to status 4.
		Map received = receive("receiveAllMatCarryUnits", "matShipmentListID", list);
		assertEquals(List.of(1, 1), List.of(received.get("numberReceived"), received.get("numberOfCarryUnits")));
		assertEquals(4, status("MATCARRYUNIT", 12204));

		long open = ((Number) send("addMatShipmentList", "toBusinessUnitID", RECEIVER).get("matShipmentListID")).longValue();
		// Scanning MSL-CU5 onto an open list gives it status 2, and deleting the list puts it back
		// to 1 and removes the list row.
		send("scanMatCarryUnit", "matShipmentListID", open, "idCode", "MSL-CU5");
		assertEquals(2, status("MATCARRYUNIT", 12205));
		assertNull(send("deleteMatShipmentList", "matShipmentListID", open).get("errorCode"));
		assertEquals(1, status("MATCARRYUNIT", 12205));
		assertEquals(0, jdbc().queryForObject("select count(*) from MATSHIPMENTLIST where MATSHIPMENTLIST_ID = ?", Integer.class, open));
	}
}
