/*
 * Drives the garment dispenser HTTP endpoints under /garmentdispenser/ and checks both their JSON
 * answers and the rows they leave in the database. A fixture runs once per class and writes the
 * customer, dispenser and garment that all tests read. The gd() helper logs in as application GD
 * for each request and yields bearer headers, which get and post then send. get returns the whole
 * response so that error statuses can be checked, while post requires 200 and returns only the
 * body.
 */
package obvatia.rest.gd.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The message broker of the garment dispensers (application GD) over HTTP. Customer 7711 has
 * dispenser GD7711 in plant P1 and garment G7711.
 */
class GarmentDispenserControllerTest extends ServerTestBase {

	/**
	 * Static so it outlives the per-test instances JUnit creates, letting later tests skip the
	 * inserts; it is read and set only under the class lock.
	 */
	private static boolean written;

	@BeforeEach
	void fixture() {
		// Locking on the class object lets exactly one thread insert the rows if tests run in
		// parallel; a thread that waited then sees the flag set and returns.
		synchronized (GarmentDispenserControllerTest.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (7711, 7711, 'Dispenser customer', 1)");
			// INTERFACEI 5 and ENHANCED 'Y' are the values read back later as interfaceType 5 and
			// enhanced true.
			jdbc.update("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, DESCRIPTION, PLANT_ID, CUSTOMER_ID, INTERFACEI, ENHANCED) "
					+ "values (7711, 'GD7711', 'Locker wall', 1, 7711, 5, 'Y')");
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, RELATEDCUSTOMER_ID) values (7711, 1, 'G7711', 7711)");
			written = true;
		}
	}

	private HttpHeaders gd() {
		HttpHeaders headers = new HttpHeaders();
		// A new login token is fetched on every call, so no test depends on a token cached by
		// another.
		headers.setBearerAuth(login("GD"));
		headers.setContentType(MediaType.APPLICATION_JSON);
		return headers;
	}

	private ResponseEntity<Map> get(String path) {
		return call(HttpMethod.GET, "/garmentdispenser/" + path, gd(), null, Map.class);
	}

	private Map post(String path, Object body) {
		ResponseEntity<Map> response = call(HttpMethod.POST, "/garmentdispenser/" + path, gd(), body, Map.class);
		assertEquals(HttpStatus.OK, response.getStatusCode());
		return response.getBody();
	}

	@Test
	void workstationDetailsAndTheDispensersOfAPlant() {
		Map workstation = get("workstationDetails?wsCode=WS1").getBody();
		// Map equality compares the whole answer, so any extra or missing field fails the test,
		// not only a wrong value.
		assertEquals(Map.of("wsCode", "WS1", "wsID", 1, "buID", 1, "plantID", 1, "plantDepID", 0), workstation);
		ResponseEntity<Map> unknown = get("workstationDetails?wsCode=NONE");
		// An unknown workstation code gives status 500 with errorCode "-999" in the body rather
		// than an empty result.
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, unknown.getStatusCode());
		assertEquals("-999", unknown.getBody().get("errorCode"));

		List<Map> dispensers = (List<Map>) get("garmentDispensers?plantCode=P1").getBody().get("dispensers");
		// Plant P1 may list other dispensers as well, so the one from the fixture is picked out by
		// its code.
		Map dispenser = dispensers.stream().filter(d -> "GD7711".equals(d.get("code"))).findFirst().orElseThrow();
		assertEquals(7711, dispenser.get("customerNumber"));
		assertEquals(5, dispenser.get("interfaceType"));
		assertEquals(true, dispenser.get("enhanced"));
	}

	/** GD statuses: 10 new, 20 exported, 30 answered OK, 40 answered with an error. */
	@Test
	void newTransactionsAreExportedOnceAndTheAnswersKept() {
		JdbcTemplate jdbc = jdbc();
		// Both transactions start in GD status code 10 (new); 7711 will be answered OK and 7712
		// with an error.
		for (long id : new long[] { 7711, 7712 }) {
			jdbc.update("insert into GDTRANSACTION (GDTRANSACTION_ID, BUSINESSUNIT_ID, CUSTOMER_ID, GDTRANSACTIONTYPE, CREATIONDATE, STATUS_ID, "
					+ "GARMENTDISPENSERCODE, PRIMARYID) values (?, 1, 7711, 20, SYSTIMESTAMP, "
					+ "(select STATUS_ID from STATUS where STATUSTYPE = 'GD' and CODE = '10'), 'GD7711', 'G7711')", id);
		}
		List<Map> exported = (List<Map>) post("transactionsToExport", Map.of("plantCode", "P1")).get("transactions");
		Map transaction = exported.stream().filter(t -> ((Number) t.get("transactionID")).longValue() == 7711).findFirst().orElseThrow();
		assertEquals("GD7711", transaction.get("garmentDispenserCode"));
		assertEquals(7711, transaction.get("customerNumber"));
		assertEquals("G7711", transaction.get("primaryID"));
		// A second export of the same plant must return none of these rows; filtering to IDs from
		// 7711 upward ignores rows that other tests may add.
		assertEquals(List.of(), ((List<Map>) post("transactionsToExport", Map.of("plantCode", "P1")).get("transactions")).stream()
				.filter(t -> ((Number) t.get("transactionID")).longValue() >= 7711).toList());

		post("dispenserResponses", Map.of("responses", List.of(Map.of("transactionID", 7711, "errorCode", "OK"),
				Map.of("transactionID", 7712, "errorCode", "E07", "errorMessage", "Locker jammed"))));
		// The query joins each row to its status code and appends the response code and message,
		// with nvl turning a missing message into the text null; the EXPORTTIMESTAMP condition
		// also requires that both rows were exported.
		assertEquals(List.of("30 OK null", "40 E07 Locker jammed"), jdbc.queryForList("select S.CODE || ' ' || T.RESPONSECODE || ' ' || "
				+ "nvl(T.RESPONSEMESSAGE, 'null') from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID "
				+ "where T.GDTRANSACTION_ID in (7711, 7712) and T.EXPORTTIMESTAMP is not null order by T.GDTRANSACTION_ID", String.class));
	}

	@Test
	void theDispensersOwnTransactionsBecomeScans() {
		// Each entry gets its own answer, in input order: types 1 and 2 for a known garment
		// succeed, an unknown primary ID gives ERR_GD_001, and type 7 gives ERR_GD_002.
		List<Map> responses = (List<Map>) post("abssoluteResponses", Map.of("plantCode", "P1", "transactions", List.of(
				Map.of("transactionID", 1, "transactionType", 1, "primaryID", "G7711", "creationDate", "2026-12-01T08:00:00.000+00:00"),
				Map.of("transactionID", 2, "transactionType", 2, "primaryID", "G7711", "creationDate", "2026-12-01T17:00:00.000+00:00"),
				Map.of("transactionID", 3, "transactionType", 1, "primaryID", "NONE"),
				Map.of("transactionID", 4, "transactionType", 7, "primaryID", "G7711")))).get("responses");
		assertEquals(List.of("OK", "OK", "ERR_GD_001", "ERR_GD_002"), responses.stream().map(r -> r.get("errorCode")).toList());
		// Only the two accepted entries become scans; ordered by scan time, the 08:00 type 1 entry
		// maps to transaction type 93 and the 17:00 type 2 entry to 94.
		assertEquals(List.of(93, 94), jdbc().queryForList("select TRANSACTIONTYPE_ID from SCAN where UNIQUEITEM_ID = 7711 order by SCANTIMESTAMP",
				Integer.class));
	}
}
