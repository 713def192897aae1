/*
 * Drives the /uhfconcentrator/ endpoints with a bearer token for the UHFC application, then checks
 * both the JSON answers and the rows the calls leave in the database. A one-time fixture links
 * concentrator C7701 to workstation WS7701 and reader configuration 7701, and adds a tag filter
 * and unique item T7701. Every request goes through post(), which builds fresh headers with
 * uhfc(). The batch test must create, register and delete in that order, because the later steps
 * use the id that creation returns.
 */
package obvatia.rest.controllers.uhfconcentrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The UHF concentrator (application UHFC) over HTTP: its configuration, a multi-read batch created,
 * filled with the codes read (processed unattended) and deleted, the reader status, the tag filters
 * and the licence answer. Concentrator C7701 serves workstation 7701 with reader 7701.
 */
class UHFConcentratorControllerTest extends ServerTestBase {

	private static boolean written;

	@BeforeEach
	void fixture() {
		// Locks on the class object so that, if tests run in parallel, one thread writes the
		// fixture and the others find written already true.
		synchronized (UHFConcentratorControllerTest.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into UHFCONCENTRATOR (UHFCONCENTRATOR_ID, PLANT_ID, CODE, DESCRIPTION) values (7701, 1, 'C7701', 'Soil sorting')");
			jdbc.update("insert into UHFREADERCONFIGURATION (UHFREADERCONFIGURATION_ID, IPADDRESS, PORTNUMBER) values (7701, '127.0.0.1', 5084)");
			// Workstation 7701 refers to concentrator 7701 and to unattended scan transaction type
			// 93, which the configuration test reads back as a description.
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, UHFCONCENTRATOR_ID, "
					+ "UNATTENDEDSCANTRANSACTTYPE_ID) values (7701, 'WS7701', 'Soil tunnel', 1, 1, 7701, 93)");
			// Sequence number 1 links reader 7701 as the workstation's only reader, so the
			// configuration test finds it as element 0 of readers.
			jdbc.update("insert into WORKSTATIONUHFREADER (WORKSTATION_ID, UHFREADERCONFIGURATION_ID, SEQUENCENUMBER) values (7701, 7701, 1)");
			// CONTAINERTAG is stored as 'Y', and the filter test expects it to come back as the
			// boolean true.
			jdbc.update("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG) "
					+ "values (7701, 'E280', 'E280', '', 3, 'Y')");
			// T7701 is the one known code in the batch test, and its LASTSCANDATE is checked after
			// registration.
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (7701, 1, 'T7701')");
			written = true;
		}
	}

	/**
	 * Builds new headers on each call, with a token from login("UHFC") and a JSON content type.
	 */
	private HttpHeaders uhfc() {
		HttpHeaders headers = new HttpHeaders();
		headers.setBearerAuth(login("UHFC"));
		headers.setContentType(MediaType.APPLICATION_JSON);
		return headers;
	}

	/**
	 * Returns only the decoded body, so failures are read from its errorCode entry and not from
	 * the HTTP status.
	 */
	private Map post(String path, Object body) {
		return call(HttpMethod.POST, "/uhfconcentrator/" + path, uhfc(), body, Map.class).getBody();
	}

	@Test
	void theConfigurationNamesTheReadersAndStoresWhereTheConcentratorListens() {
		// Besides returning the configuration, the call stores hostName and httpPortNumber on the
		// concentrator row, which is checked further down.
		Map config = post("getUhfConcentratorConfiguration", Map.of("code", "C7701", "hostName", "uhf-7701", "httpPortNumber", 8443));
		assertNull(config.get("errorCode"));
		assertEquals("P1", config.get("plantCode"));
		Map reader = (Map) ((List) config.get("readers")).get(0);
		assertEquals("WS7701", reader.get("workstationCode"));
		assertEquals("127.0.0.1", reader.get("ipAddress"));
		assertEquals(5084, reader.get("portNumber"));
		assertEquals("Issued by a garment dispenser", reader.get("unattendedScanTransactionType"));
		// The cast to int lets the port compare equal to the Integer 8443 in the expected map,
		// instead of arriving as a decimal database type.
		assertEquals(Map.of("HOSTNAME", "uhf-7701", "HTTPPORTNUMBER", 8443), jdbc().queryForMap(
				"select HOSTNAME, cast(HTTPPORTNUMBER as int) HTTPPORTNUMBER from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = 7701"));

		// An unknown code is not an HTTP failure: the answer carries a message naming the code in
		// errorCode.
		assertEquals("Unknown UHF concentrator: NONE", post("getUhfConcentratorConfiguration", Map.of("code", "NONE")).get("errorCode"));
	}

	@Test
	void theCodesReadInABatchAreStoredAndScannedUntilTheBatchIsDeleted() {
		Map created = post("createMultiReadScanBatch", Map.of("businessUnitID", 1, "workstationID", 7701));
		long batchID = ((Number) created.get("multiReadScanBatchID")).longValue();
		assertTrue(batchID > 0);

		// Both codes are stored under sub-batch 2, the unknown one too. Only T7701 matches a
		// unique item, and that item's scan date is updated.
		Map registered = post("registerScannedItems", Map.of("multiReadScanBatchID", batchID, "subBatchNumber", 2, "idCodes", List.of("T7701", "UNKNOWN")));
		assertNull(registered.get("errorCode"));
		JdbcTemplate jdbc = jdbc();
		assertEquals(List.of("T7701", "UNKNOWN"), jdbc.queryForList(
				"select IDCODE from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and SUBBATCHNUMBER = 2 order by IDCODE", String.class, batchID));
		// SYSDATE - 1 is one day ago, so the count is 1 only if T7701 was marked scanned within
		// the last 24 hours.
		assertEquals(1, jdbc.queryForObject("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 7701 and LASTSCANDATE > SYSDATE - 1", Integer.class));

		// codes for a batch that does not exist are refused, nothing is stored
		assertTrue(((String) post("registerScannedItems", Map.of("multiReadScanBatchID", 99999, "idCodes", List.of("T7701"))).get("errorCode"))
				.contains("1403"));
		assertEquals(0, jdbc.queryForObject("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = 99999", Integer.class));

		// Deleting the batch removes both its header row and its contents, and both counts are
		// checked for the same id.
		assertNull(post("deleteMultiReadScanBatch", Map.of("id", batchID)).get("errorCode"));
		assertEquals(0, jdbc.queryForObject("select count(*) from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?", Integer.class, batchID));
		assertEquals(0, jdbc.queryForObject("select count(*) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?", Integer.class, batchID));
	}

	@Test
	void readerStatusAndTagFilters() {
		// The status is set to 2 and then to 1. The stored value 1 shows that the second call
		// replaced the first.
		assertNull(post("updateStatusForUnattendedUhfReaderConfiguration", Map.of("uhfReaderConfigurationList", List.of(7701), "status", 2))
				.get("errorCode"));
		assertNull(post("updateStatusForUnattendedUhfReaderConfiguration", Map.of("uhfReaderConfigurationList", List.of(7701), "status", 1))
				.get("errorCode"));
		assertEquals(1, jdbc().queryForObject("select STATUS from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = 7701", Integer.class));

		List<Map> filters = (List<Map>) post("getUhfTagFilterList", Map.of()).get("tagFilters");
		// The list can hold other filters too, so the one with id 7701 is picked out, and
		// orElseThrow fails the test if it is missing.
		Map filter = filters.stream().filter(f -> ((Number) f.get("id")).longValue() == 7701).findFirst().orElseThrow();
		assertEquals("E280", filter.get("scanPrefixFilter"));
		assertEquals(true, filter.get("containerTag"));
	}

	/** No licence ships: the plant's UHF reader module allows none, so the concentrators in use exceed it. */
	@Test
	void withoutALicenceTheConcentratorsExceedIt() {
		Map answer = post("getConcentratorLicenseExceedingInfo", Map.of("code", "C7701"));
		assertNull(answer.get("errorCode"));
		assertEquals(0, answer.get("numberOfLicenses"));
		// Only at least 1 is required, since concentrators from other data can also count as in
		// use.
		assertTrue((Integer) answer.get("numberInUse") >= 1);
		assertEquals(true, answer.get("licenseExceeded"));
	}
}
