/*
 * Tests the route endpoints against one route that is written into the database once for the whole
 * class. The data is route 450 with a route control, a stop, a route stop and a packing note, all
 * keyed 45001 and tied to CUSTOMER as both customer and delivery point. Because the rows are not
 * rewritten between tests, each test sets the shared values it relies on, such as PACKINGSTATUS,
 * before its calls. Background work is followed by polling the status endpoint, and settings and
 * config files are changed only for the span of a try block.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Route controls, route stops and the automated route documents of route 450 of plant P1, driven on Monday 2026-03-09 with one stop
 * at delivery point DP45 of customer 45001, whose packing note 45001 it delivers.
 */
class RouteControllersTest extends LogisticsTestBase {

	private static final int N = 45;
	private static final long CUSTOMER = customer(N);
	/**
	 * Static, so it outlives the new instance JUnit makes for each test method; only the first
	 * test to run inserts the rows.
	 */
	private static boolean written;

	@BeforeEach
	void rows() {
		// Locking on the class object stops two tests running at once from both seeing written as
		// false and inserting the same keys.
		synchronized (RouteControllersTest.class) {
			if (!written) {
				world(N);
				JdbcTemplate jdbc = jdbc();
				jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, DRIVINGDAY_ID, TIMESTAMP) values (45001, 450, 1, 1, SYSTIMESTAMP)");
				jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, TIMESTAMP) values (45001, 45001, 1, "
						+ "DATE '2026-03-09', SYSTIMESTAMP)");
				// CUSTOMER fills both CUSTOMER_LINK_ID and DELIVERYPOINT_ID, which is why the
				// later queries look up DELIVERYPOINT_ID = CUSTOMER.
				jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, STOPTYPE, TIMESTAMP) "
						+ "values (45001, 45001, 1, ?, ?, 1, SYSTIMESTAMP)", CUSTOMER, CUSTOMER);
				jdbc.update("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, ACTIVE, DATEACTIVE, DATEINACTIVE) "
						+ "values (45001, 45001, 1, ?, ?, 'Y', DATE '2020-01-01', DATE '9999-12-31')", CUSTOMER, CUSTOMER);
				// The packing note is tied to route control 45001 and carries the driving date as
				// its delivery date.
				jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, "
						+ "DELIVERYDATE) values (45001, 45001, ?, ?, 1, 45001, DATE '2026-03-09')", CUSTOMER, CUSTOMER);
				// Set only after every insert has succeeded; if one throws, written stays false.
				written = true;
			}
		}
	}

	/** The route control is listed once its packing is completed; its stops and delivery points are read per route and day. */
	@Test
	void routeControls() {
		String path = "/gateway/routeControls?fromDrivingDate=2026-03-09&plantCode=P1";
		// With PACKINGSTATUS 0 the route control is not listed. After it is set to 2, it is
		// listed.
		jdbc().update("update ROUTECONTROL set PACKINGSTATUS = 0 where ROUTECONTROL_ID = 45001");
		assertEquals(List.of(), page(path));
		jdbc().update("update ROUTECONTROL set PACKINGSTATUS = 2 where ROUTECONTROL_ID = 45001");
		Map<String, Object> routeControl = page(path).get(0);
		assertEquals(List.of(450, "2026-03-09", 1), List.of(routeControl.get("routeNumber"), routeControl.get("drivingDate"),
				routeControl.get("numberOfStops")));
		String route = "?drivingDate=2026-03-09&plantCode=P1&routeNumber=450";
		Map<String, Object> stop = page("/gateway/routeControls/stops" + route).get(0);
		// customerNumber is widened to long before it is compared with the long CUSTOMER.
		assertEquals(List.of(1, CUSTOMER, "DP45"), List.of(stop.get("stopNumber"), ((Number) stop.get("customerNumber")).longValue(),
				stop.get("deliveryPointCode")));
		assertEquals("DP45", page("/gateway/routeControls/deliveryPoints" + route).get(0).get("deliveryPointCode"));
	}

	@Test
	void routeStopTimes() {
		String path = "/gateway/routeStops/routeStopTime";
		Map<String, Object> time = new java.util.HashMap<>(Map.of("customerNumber", CUSTOMER, "plantCode", "P1", "routeNumber", 450, "dayNumber", 1,
				"stopNumber", 1, "deliveryPointCode", "DP45", "openingHours", "16:00", "closingHours", "07:30"));
		// A request whose opening time is later than its closing time is refused with RSC009. The
		// map is a HashMap, so the same request can then be corrected in place.
		assertEquals("RSC009", errorCode(HttpMethod.PATCH, path, Map.of("routeStopTime", List.of(time))));
		time.putAll(Map.of("openingHours", "07:30", "closingHours", "16:00", "travelMinutes", 12, "serviceMinutes", 5));
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("routeStopTime", List.of(time))));
		// The query reads the opening hour row of DAY_ID 1, matching the dayNumber that was sent.
		assertEquals("07:30-16:00", jdbc().queryForObject("select to_char(OPENINGTIME, 'HH24:MI') || '-' || to_char(CLOSINGTIME, 'HH24:MI') "
				+ "from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? and DAY_ID = 1", String.class, CUSTOMER));
		// Route stop 45001 is the one inserted in rows(), so the travel and service minutes are
		// expected there.
		assertEquals(List.of(12, 5), jdbc().queryForList("select TRAVELMINUTES, SERVICEMINUTES from ROUTESTOP where ROUTESTOP_ID = 45001").stream()
				.flatMap(row -> row.values().stream()).map(value -> ((Number) value).intValue()).toList());
		// by stop number alone, without customer number, and with a closing time only
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("routeStopTime", List.of(Map.of("plantCode", "P1", "routeNumber", 450,
				"dayNumber", 1, "stopNumber", 1, "closingHours", "18:00")))));
		// This row has a closing time only, so the query requires OPENINGTIME to be null.
		assertEquals("18:00", jdbc().queryForObject("select to_char(CLOSINGTIME, 'HH24:MI') from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? "
				+ "and DAY_ID = 1 and OPENINGTIME is null", String.class, CUSTOMER));
	}

	/**
	 * The put-up documents of the route control are made in the background (the packing note document PU_45001_45001.pdf through the
	 * report engine) and its status tells when; invoices are only started when the settlement settings allow them.
	 */
	@Test
	void automatedRouteDocuments() throws Exception {
		String path = "/gateway/automatedRouteDocuments/";
		Map<String, Object> request = Map.of("plantCode", "P1", "routeNumber", 450, "drivingDate", 20260309);
		// No route 451 is written here, so asking for its status gets RSC017.
		assertEquals("RSC017", errorCode(HttpMethod.POST, path + "status", Map.of("plantCode", "P1", "routeNumber", 451, "drivingDate", 20260309)));
		File document = new File("data/exports/PU_45001_45001.pdf");
		// Removing any earlier file lets the isFile check below show that this run wrote it.
		document.delete();
		jdbc().update("update ROUTECONTROL set PACKINGSTATUS = 0 where ROUTECONTROL_ID = 45001");
		assertEquals("OK", errorCode(HttpMethod.POST, path + "putupdocs", request));
		// Polls every 200 ms for up to 30 seconds until putUpDocStatus is 2. The assertion after
		// the loop fails with the last status if time runs out.
		long end = System.currentTimeMillis() + 30_000;
		while (((Number) send(HttpMethod.POST, path + "status", request).getBody().get("putUpDocStatus")).intValue() != 2
				&& System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals(2, send(HttpMethod.POST, path + "status", request).getBody().get("putUpDocStatus"));
		assertTrue(document.isFile());

		// Without the SETTLEMENTACTIVE setting, the invoice call is refused with RSC019.
		assertEquals("RSC019", errorCode(HttpMethod.POST, path + "invoices", request));
		// The setting resource is closed when the try block exits. The polling loop runs inside
		// the block, but the final status check runs after it.
		try (AutoCloseable settlement = setting("SETTLEMENTACTIVE", 'B', "Y")) {
			assertEquals("OK", errorCode(HttpMethod.POST, path + "invoices", request));
			end = System.currentTimeMillis() + 30_000;
			while (((Number) send(HttpMethod.POST, path + "status", request).getBody().get("invoiceGenerationStatus")).intValue() != 2
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
		}
		assertEquals(2, send(HttpMethod.POST, path + "status", request).getBody().get("invoiceGenerationStatus"));
	}

	/** With TRANSACTIONDEBUGGATEWAYWEBSERVICELOG=YES a route document call's request (its body) and answer are logged under the route control. */
	@Test
	void automatedRouteDocumentCallsAreLogged() throws Exception {
		Path properties = Path.of("config", "application.properties");
		// Records whether the config folder already existed, so the finally block removes only a
		// folder that this test made.
		boolean newFolder = !Files.isDirectory(properties.getParent());
		Files.createDirectories(properties.getParent());
		// The file holds just the logging switch. The finally block deletes it even if the call
		// fails.
		Files.writeString(properties, "TRANSACTIONDEBUGGATEWAYWEBSERVICELOG=YES\n");
		try {
			assertEquals(200, send(HttpMethod.POST, "/gateway/automatedRouteDocuments/status", Map.of("plantCode", "P1", "routeNumber", 450,
					"drivingDate", 20260309)).getStatusCode().value());
		} finally {
			Files.delete(properties);
			if (newFolder)
				Files.delete(properties.getParent());
		}
		// The log rows are found by function path and by MESSAGEID 45001, the route control's ID.
		// They are ordered by their own ID so the request row comes first.
		List<Map<String, Object>> logged = jdbc().queryForList("select TRANSACTIONTYPE, CODE, DATA from WEBSERVICELOG "
				+ "where FUNCTION = '/gateway/automatedRouteDocuments/status' and MESSAGEID = '45001' order by WEBSERVICELOG_ID");
		assertEquals(List.of("REQUEST", "RESPONSE"), logged.stream().map(row -> row.get("TRANSACTIONTYPE")).toList());
		// The request row's DATA holds the JSON body, recognised by its routeNumber field, and the
		// response row's CODE is OK.
		assertTrue(((String) logged.get(0).get("DATA")).contains("\"routeNumber\":450"));
		assertEquals("OK", logged.get(1).get("CODE"));
	}
}
