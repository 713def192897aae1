/*
 * Tests the truck-load endpoints for one route control on a driving day. These are listing notes
 * not yet on a route, linking and unlinking a note, reading a route's load and counts, and closing
 * and reopening a truck. Each test inserts its own ROUTE and ROUTECONTROL rows with fixed IDs and
 * checks both the REST answers and the stored columns.
 */
package obvatia.rest.client.controllers;

import java.util.List;
import java.util.Map;

import obvatia.rest.client.ClientTestBase;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The truck-load manager of the workstation (/client/truckLoad): notes linked to a route on a
 * delivery day, the route's load, closing and reopening the truck.
 */
class TruckLoadControllerTest extends ClientTestBase {

	@Test
	void noteIsLinkedToTheRouteLoadedAndUnlinked() {
		long id = newNote();
		jdbc().update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID) values (6610, 67, 'South loop', 1, 7)");
		jdbc().update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (6610, 6610, 1, DATE '2026-12-13')");
		long number = jdbc().queryForObject("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id);
		// Unlinked notes are reported by note number, not by ID, so the check matches on the
		// number.
		assertTrue(getList("/client/truckLoad/unlinkedNotes").getBody().stream()
				.anyMatch(n -> ((Number) ((Map) n).get("packingNoteNumber")).longValue() == number));

		post("/client/truckLoad/linkNoteToRoute?packingNoteID=" + id + "&routeControlID=6610", null);
		// Linking stores on the note the route behind route control 6610, which here shares that
		// ID.
		assertEquals(6610, jdbc().queryForObject("select ROUTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id));
		Map route = get("/client/truckLoad/routeDetails?routeControlID=6610").getBody();
		assertEquals("South loop", route.get("routeDescription"));
		assertEquals(1, route.get("notesToPack"));
		// With nothing loaded, the route reports one note not yet loaded.
		assertEquals(1, get("/client/truckLoad/numberOfNotLoadedNotesOrContainers?routeControlID=6610").getBody().get("numberOfNotes"));
		// With showOnlyPacked=false, the note's rows are listed even though nothing was packed.
		List containers = getList("/client/truckLoad/packingNoteContainers?routeControlID=6610&showOnlyPacked=false").getBody();
		assertEquals(number, ((Number) ((Map) containers.get(0)).get("packingNoteNumber")).longValue());
		assertTrue(getList("/client/truckLoad/routesPerDeliveryDay?deliveryDate=" + DELIVERY + "&showLoaded=true").getBody().stream()
				.anyMatch(r -> ((Number) ((Map) r).get("routeControlID")).intValue() == 6610));

		Map details = get("/client/truckLoad/deliveryNoteDetailsForMoveContainer?packingNoteID=" + id + "&linkToRoute=true").getBody();
		assertEquals("Back door", details.get("deliveryPointDescription"));
		List visits = getList("/client/truckLoad/possibleVisitsForMove?customerID=" + ID + "&deliveryPointID=" + ID + "&packingNoteID=" + id
				+ "&planned=false").getBody();
		// The route control the note is already on is not offered as a visit to move to.
		assertTrue(visits.stream().noneMatch(v -> ((Number) ((Map) v).get("routeControlID")).intValue() == 6610));

		post("/client/truckLoad/unlinkPackingNoteFromRoute?packingNoteID=" + id, null);
		// Unlinking clears the note's route control to null.
		assertNull(jdbc().queryForObject("select ROUTECONTROL_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id));
	}

	@Test
	void truckIsClosedAndReopened() {
		fixture();
		jdbc().update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID) values (6620, 68, 'East loop', 1, 7)");
		jdbc().update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (6620, 6620, 1, DATE '2026-12-13')");
		// The truck-load status is read straight from ROUTECONTROLEXTRAINFO, beside the text the
		// REST answer shows.
		String status = "select TRUCKLOADSTATUS from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = 6620";
		Map closed = post("/client/truckLoad/closeTruck?routeControlID=6620", null).getBody();
		assertEquals("OK", closed.get("errorCode"));
		// Closing stores 3, which the route details show as LOADED.
		assertEquals(3, jdbc().queryForObject(status, Integer.class));
		assertEquals("LOADED", get("/client/truckLoad/routeDetails?routeControlID=6620").getBody().get("status"));
		post("/client/truckLoad/reopenTruck?routeControlID=6620", null);
		// Reopening stores 4, shown as LOADING.
		assertEquals(4, jdbc().queryForObject(status, Integer.class));
		assertEquals("LOADING", get("/client/truckLoad/routeDetails?routeControlID=6620").getBody().get("status"));
		assertTrue(getList("/client/truckLoad/consignmentNotes?routeControlID=6620").getBody().isEmpty());
	}

	@Test
	void unlinkedAndPartiallyLoadedNotesAreCounted() {
		String unlinked = "/client/truckLoad/numberOfUnlinkedContainersAndNotes";
		// The counts are first read as a baseline and later compared as differences, so rows left
		// by other tests do not affect the result.
		Map before = get(unlinked).getBody();
		long id = newNote();
		// The note gets two container rows: 6630 with a CONTAINER row and loaded Y, and 6631 with
		// no container and loaded N.
		jdbc().update("insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, BUSINESSUNIT_ID) values (6630, 'C6630', ?, 1)", ID);
		jdbc().update("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID, LOADED) values (6630, ?, 6630, 'Y')", id);
		jdbc().update("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, LOADED) values (6631, ?, 'N')", id);
		Map after = get(unlinked).getBody();
		// Each unlinked count rises by exactly one over the baseline.
		assertEquals(((Number) before.get("numberOfUnlinkedNotes")).intValue() + 1, ((Number) after.get("numberOfUnlinkedNotes")).intValue());
		assertEquals(((Number) before.get("numberOfUnlinkedContainers")).intValue() + 1, ((Number) after.get("numberOfUnlinkedContainers")).intValue());

		jdbc().update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID) values (6630, 69, 'West loop', 1, 7)");
		jdbc().update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (6630, 6630, 1, DATE '2026-12-13')");
		String partial = "/client/truckLoad/numberOfPartiallyLoadedNotes?routeControlID=6630";
		// The endpoint answers a bare number as text: 0 before linking, then 1 once the note with
		// one loaded and one unloaded row is on the route.
		assertEquals("0", text(partial));
		post("/client/truckLoad/linkNoteToRoute?packingNoteID=" + id + "&routeControlID=6630", null);
		assertEquals("1", text(partial));
		// Once linked, the unlinked note count is back at its baseline.
		assertEquals(before.get("numberOfUnlinkedNotes"), get(unlinked).getBody().get("numberOfUnlinkedNotes"));
	}
}
