/*
 * Sets up a route control with its truck and delivery notes through JDBC, posts to the truck-load
 * endpoints and reads the outcome back from the tables. note inserts a delivery note for customer
 * 8100, dated 2026-12-10 at stop 1, plus one container under the same ID with primary ID "C" + ID
 * and the LOADED flag the test passes. Each test uses its own ID range (8100, 8110, 8199), so
 * their rows do not collide.
 */
package obvatia.bl.delivery;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Closing a truck load at the workstation (/client/truckLoad/closeTruck): the route's open notes are
 * processed, notes with no container on the truck go off the route, the notes of a customer with
 * consignment note level 1 get one consignment note, the containers left behind are counted and the
 * truck-load assistant marks the route ready for transfer. A failing close puts the truck back to
 * loading.
 */
class TruckLoadCloseTest extends ServerTestBase {

	/**
	 * The code is a bind parameter, so in note the status string binds between the note number and
	 * the route control ID.
	 */
	private static final String STATUS = "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = ?)";

	private static void note(JdbcTemplate jdbc, long id, String status, Long routeControlID, String loaded) {
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, ROUTECONTROL_ID, PROCESSBUSINESSUNIT_ID, "
				+ "DELIVERYDATE, STOPNUMBER, ORIGIN) values (?, ?, " + STATUS + ", 8100, ?, 1, DATE '2026-12-10', 1, 1)", id, id * 10, status, routeControlID);
		// The container reuses the note's ID, and every container weighs 40.
		jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (?, ?)", id, "C" + id);
		jdbc.update("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID, GROSSWEIGHT, LOADED) values (?, ?, ?, 40, ?)",
				id, id, id, loaded);
	}

	private ResponseEntity<Map> post(String path) {
		return call(HttpMethod.POST, path, client(), null, Map.class);
	}

	@Test
	void closedTruckProcessesItsNotesAndMakesTheConsignmentNote() {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CONSIGNMENTNOTELEVEL) values (8100, 8100, 'Care home', 'Y', 1)");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (8100, 81, 'North', 1)");
		jdbc.update("insert into TRUCK (TRUCK_ID, CODE, CAPACITY) values (8100, 'T81', 10)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, TRUCK_ID) values (8100, 8100, 1, DATE '2026-12-14', 8100)");
		note(jdbc, 8101, "20", 8100L, "Y"); // in progress, on the truck
		note(jdbc, 8102, "30", 8100L, "N"); // packed, left in the plant
		note(jdbc, 8103, "30", null, "Y"); // packed, not on a route yet

		// Linking note 8103 gives it a stop of type 4 and counts its single container as moved in.
		assertEquals(HttpStatus.OK, post("/client/truckLoad/linkNoteToRoute?packingNoteID=8103&routeControlID=8100").getStatusCode());
		assertEquals(4, jdbc.queryForObject("select S.STOPTYPE from STOP S join PACKINGNOTE PN on PN.STOP_ID = S.STOP_ID where PN.PACKINGNOTE_ID = 8103",
				Integer.class));
		assertEquals(1, jdbc.queryForObject("select NRCONTAINERSMOVEIN from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 8100", Integer.class));

		Map closed = post("/client/truckLoad/closeTruck?routeControlID=8100").getBody();
		assertEquals("OK", closed.get("errorCode"));
		List<?> numbers = (List<?>) closed.get("consNoteNumberList");
		// The customer's level is 1, so there is one consignment note number for all its notes.
		assertEquals(1, numbers.size());

		// Note 8101 moves from PN 20 to 30 when processed.
		assertEquals("30", jdbc.queryForObject("select S.CODE from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID where PN.PACKINGNOTE_ID = 8101",
				String.class));
		// Note 8102's container has LOADED = N, so the note leaves the route and its route control
		// is cleared.
		assertNull(jdbc.queryForObject("select ROUTECONTROL_ID from PACKINGNOTE where PACKINGNOTE_ID = 8102", Long.class));
		// Only the loaded notes 8101 and 8103 share the consignment note; 8102 is not on it.
		assertEquals(List.of(8101L, 8103L), jdbc.queryForList("select PN.PACKINGNOTE_ID from PACKINGNOTE PN join CONSIGNMENTNOTE CN "
				+ "on CN.CONSIGNMENTNOTE_ID = PN.CONSIGNMENTNOTE_ID where CN.CONSIGNMENTNOTENUMBER = ? and CN.CUSTOMER_ID = 8100 "
				+ "order by PN.PACKINGNOTE_ID", Long.class, ((Number) numbers.get(0)).longValue()));
		// The delivery date moves from the seeded 2026-12-10 to the route's driving date
		// 2026-12-14.
		assertEquals("2026-12-14", jdbc.queryForObject("select to_char(DELIVERYDATE, 'YYYY-MM-DD') from PACKINGNOTE where PACKINGNOTE_ID = 8101",
				String.class));
		Map<String, Object> rcei = jdbc.queryForMap("select * from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 8100");
		assertEquals(3, ((Number) rcei.get("TRUCKLOADSTATUS")).intValue());
		// Status is 3 after a close, and the one container left behind is 8102's.
		assertEquals(1, ((Number) rcei.get("NRCONTLEFTBEHINDBELOWMAX")).intValue());
		assertEquals("Y", jdbc.queryForObject("select READYFORTRANSFER from ROUTECONTROL where ROUTECONTROL_ID = 8100", String.class));
	}

	@Test
	void failingCloseLeavesTheTruckLoading() {
		// This test seeds nothing for route control 8199, so the close fails, yet the extra info
		// of 8199 must read TRUCKLOADSTATUS 2.
		ResponseEntity<Map> failed = post("/client/truckLoad/closeTruck?routeControlID=8199");
		assertNotEquals(HttpStatus.OK, failed.getStatusCode());
		assertEquals(2, jdbc().queryForObject("select TRUCKLOADSTATUS from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 8199", Integer.class));
	}

	@Test
	void noteWithoutReferenceNumberGetsAConsignmentNoteAtLevel4() {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CONSIGNMENTNOTELEVEL) values (8110, 8110, 'Hospital', 'Y', 4)");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (8110, 811, 'South', 1)");
		jdbc.update("insert into TRUCK (TRUCK_ID, CODE, CAPACITY) values (8110, 'T811', 10)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, TRUCK_ID) values (8110, 8110, 1, DATE '2026-12-14', 8110)");
		note(jdbc, 8111, "20", 8110L, "Y"); // no reference number
		note(jdbc, 8112, "20", 8110L, "Y");
		// One update moves both notes to customer 8110, which note cannot set, and gives only 8112
		// a reference; the CASE has no ELSE, so 8111 gets null.
		jdbc.update("update PACKINGNOTE set CUSTOMER_ID = 8110, REFERENCENUMBER = case when PACKINGNOTE_ID = 8112 then 'PO-1' end "
				+ "where PACKINGNOTE_ID in (8111, 8112)");

		Map closed = post("/client/truckLoad/closeTruck?routeControlID=8110").getBody();
		assertEquals("OK", closed.get("errorCode"));
		// At level 4 the missing reference number keeps the two notes apart: two numbers and two
		// distinct consignment notes.
		assertEquals(2, ((List<?>) closed.get("consNoteNumberList")).size());
		assertEquals(2, jdbc.queryForObject("select count(distinct CONSIGNMENTNOTE_ID) from PACKINGNOTE where PACKINGNOTE_ID in (8111, 8112)", Integer.class));
		assertEquals(3, jdbc.queryForObject("select TRUCKLOADSTATUS from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 8110", Integer.class));
	}
}
