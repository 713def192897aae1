/*
 * Exercises the gateway's master-data endpoints over HTTP through the shared test base. Most tests
 * post a record, check the error code of a repeated or invalid post, patch the record and read it
 * back both singly and from a paged list. The size-page test works differently: it writes rows
 * straight into the database through jdbc(). It then walks the paged size list, feeding each
 * answer's cursor and lastTimestamp into the next request.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Sizes, size types and sizes per type; finishing methods; turnover groups. */
class MasterDataControllersTest extends GatewayTestBase {

	@Test
	void sizes() {
		String path = "/gateway/sizes";
		// The body sends width and length as strings, and the check below expects width back as
		// the string "60".
		assertEquals(201, send(HttpMethod.POST, path, Map.of("code", "GBXL", "description", "Extra large", "width", "60", "length", "80"))
				.getStatusCode().value());
		// Posting a code that already exists gets PRD023.
		assertEquals("PRD023", errorCode(HttpMethod.POST, path, Map.of("code", "GBXL", "description", "XL")));
		// The patch sends only code and description; the read-back of width as "60" shows that
		// fields left out of a patch keep their values.
		send(HttpMethod.PATCH, path, Map.of("code", "GBXL", "description", "XL"));
		assertEquals(List.of("XL", "60"), List.of(get(path + "/GBXL").get("description"), get(path + "/GBXL").get("width")));

		assertEquals(201, send(HttpMethod.POST, path + "/sizeTypes", Map.of("code", "GBST", "description", "Coats", "usageType", 1))
				.getStatusCode().value());
		send(HttpMethod.PATCH, path + "/sizeTypes", Map.of("code", "GBST", "description", "Lab coats"));
		assertEquals("Lab coats", get(path + "/sizeTypes/GBST").get("description"));
		// The large limit asks for the whole list in one page. The filter keeps only GBST, so the
		// patched description is checked in the list view as well.
		assertEquals(List.of("Lab coats"), page(path + "/sizeTypes?limit=10000").stream().filter(t -> "GBST".equals(t.get("code")))
				.map(t -> t.get("description")).toList());
		Map<String, Object> sizePerType = Map.of("sizeCode", "GBXL", "sizeTypeCode", "GBST");
		assertEquals(201, send(HttpMethod.POST, path + "/sizesPerType", sizePerType).getStatusCode().value());
		// The per-type list shows the size's description as patched above, XL, not the Extra large
		// it was created with.
		assertEquals(List.of(Map.of("sizeCode", "GBXL", "sizeDescription", "XL")), page(path + "/sizesPerType/GBST"));
		// The delete takes the same body as the post, naming the link by both codes.
		send(HttpMethod.DELETE, path + "/sizesPerType", sizePerType);
		assertEquals(List.of(), page(path + "/sizesPerType/GBST"));
	}

	/** Pages follow (TIMESTAMP, ID): a size changed earlier than one of a lower ID still comes. */
	@Test
	void sizePagesFollowTimestamps() {
		// The timestamps fall as the IDs rise. GBP0 gets ID 5531 and the latest time, while GBP2
		// gets 5533 and the earliest. Ordering by ID alone would put GBP0 first, but the expected
		// order is GBP2, GBP1, GBP0.
		String[] timestamps = { "2030-01-03 12:00:01", "2030-01-02 12:00:01", "2030-01-01 12:00:01" };
		for (int i = 0; i < timestamps.length; i++)
			jdbc().update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, TIMESTAMP) values (?, ?, TIMESTAMP '" + timestamps[i] + "')",
					5531 + i, "GBP" + i);
		List<Object> codes = new ArrayList<>();
		// Each request asks for one row. The walk starts from cursor 0 and a time before all three
		// rows, then carries the answer's cursor and lastTimestamp forward.
		Object cursor = 0;
		String since = "2029-12-31T00:00:00";
		do {
			Map<String, Object> page = get("/gateway/sizes?limit=1&cursor=" + cursor + "&sinceTimestamp=" + since);
			((List<Map<String, Object>>) page.get("resourceList")).forEach(size -> codes.add(size.get("code")));
			cursor = page.get("cursor");
			since = (String) page.get("lastTimestamp");
		} while (!Integer.valueOf(0).equals(cursor) && codes.size() < 5);
		assertEquals(List.of("GBP2", "GBP1", "GBP0"), codes);
	}

	@Test
	void finishingMethods() {
		String path = "/gateway/finishingMethods";
		// priceFactor is sent as the integer 2 and read back as 2.0, which is why the assertion
		// compares against a Double.
		assertEquals(201, send(HttpMethod.POST, path, Map.of("code", "GBFOLD", "description", "Folded", "active", true, "priceFactor", 2))
				.getStatusCode().value());
		// A second post of GBFOLD gets PRD028.
		assertEquals("PRD028", errorCode(HttpMethod.POST, path, Map.of("code", "GBFOLD", "description", "Folded")));
		send(HttpMethod.PATCH, path, Map.of("code", "GBFOLD", "description", "Folded twice"));
		Map<String, Object> method = get(path + "/GBFOLD");
		assertEquals(List.of("Folded twice", 2.0), List.of(method.get("description"), method.get("priceFactor")));
		assertEquals(List.of("Folded twice"), page(path + "?limit=10000").stream().filter(m -> "GBFOLD".equals(m.get("code")))
				.map(m -> m.get("description")).toList());
	}

	/** The tax group is looked up in the country of the session's plant (the seed's plant is in US). */
	@Test
	void turnoverGroups() {
		String path = "/gateway/turnoverGroups";
		jdbc().update("insert into SALESJOURNALGROUP (SALESJOURNALGROUP_ID, CODE, ACTIVE) values (5520, 'GBSJ', 'Y')");
		jdbc().update("insert into TAXGROUP (TAXGROUP_ID, CODE, ACTIVE, COUNTRY_ID) values (5520, 'GBVAT', 'Y', (select COUNTRY_ID from COUNTRY where CODE = 'US'))");
		// Without a sales journal group and a tax group the post fails with PRD009. With an
		// unknown tax group code it fails with PRD013. No group exists yet at either point.
		assertEquals("PRD009", errorCode(HttpMethod.POST, path, Map.of("code", "GBTG", "description", "Rent")));
		assertEquals("PRD013", errorCode(HttpMethod.POST, path, Map.of("code", "GBTG", "salesJournalGroupCode", "GBSJ", "taxGroupCode", "NONE")));
		assertEquals(201, send(HttpMethod.POST, path, Map.of("code", "GBTG", "description", "Rent", "salesJournalGroupCode", "GBSJ", "taxGroupCode",
				"GBVAT")).getStatusCode().value());
		// Repeating the code after the successful post gets PRD007.
		assertEquals("PRD007", errorCode(HttpMethod.POST, path, Map.of("code", "GBTG", "salesJournalGroupCode", "GBSJ", "taxGroupCode", "GBVAT")));
		// The patch leaves out taxGroupCode, and the read-back still shows GBVAT, so a field that
		// is not sent is kept.
		send(HttpMethod.PATCH, path, Map.of("code", "GBTG", "description", "Rental", "salesJournalGroupCode", "GBSJ"));
		Map<String, Object> group = get(path + "/GBTG");
		assertEquals(List.of("Rental", "GBSJ", "GBVAT"), List.of(group.get("description"), group.get("salesJournalGroupCode"), group.get("taxGroupCode")));
		assertEquals(List.of("Rental"), page(path + "?limit=10000").stream().filter(g -> "GBTG".equals(g.get("code"))).map(g -> g.get("description"))
				.toList());
	}
}
