/*
 * Drives the general price list endpoints. Each test first calls fixture(), inserts the reference
 * rows it needs through jdbc(), and creates price lists by POST. It then creates, patches and
 * reads back lines under those lists. priceList() and line() build the request bodies; line()
 * returns a mutable map because the tests later change a price in place and send the same map
 * again. The second test links a price list to the test customer, patches its priority, lists it
 * and deletes it twice to get the missing-row code.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** General price lists with their eight kinds of lines; the price lists of a customer. */
class PriceListControllersTest extends GatewayTestBase {

	private static final String PATH = "/gateway/generalPriceLists";

	/**
	 * Creates a price list whose description is its own code, in the GBUSD currency that the first
	 * test inserts. The answer is not checked, so a failure shows up only in later assertions.
	 */
	private void priceList(String code, int priceType) {
		send(HttpMethod.POST, PATH, Map.of("priceListCode", code, "priceType", priceType, "description", code, "currencyCode", "GBUSD"));
	}

	/**
	 * Builds a line body from the three fixed fields plus name-value pairs taken two at a time
	 * from fields, where a later pair replaces an earlier key. An odd count of extra values throws
	 * ArrayIndexOutOfBoundsException, and a non-string name throws ClassCastException.
	 */
	private static Map<String, Object> line(String priceList, double price, long startDate, Object... fields) {
		// Copied into a HashMap because a Map.of result cannot be changed, and the tests put a new
		// price into these maps before patching.
		Map<String, Object> line = new HashMap<>(Map.of("priceListCode", priceList, "price", price, "startDate", startDate));
		for (int i = 0; i < fields.length; i += 2) {
			line.put((String) fields[i], fields[i + 1]);
		}
		return line;
	}

	@Test
	void generalPriceListsAndTheirLines() {
		fixture();
		jdbc().update("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (5530, 'GBUSD', 2, 2)");
		jdbc().update("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE) values (5530, 'GBWC', 'Y')");
		jdbc().update("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE) values (5530, 'GBRT', 'Y')");
		// Price type 8 is refused with GPL014. The loop below leaves 8 out and creates GB1 to GB7
		// and GB9.
		assertEquals("GPL014", errorCode(HttpMethod.POST, PATH, Map.of("priceListCode", "GB8", "priceType", 8, "description", "x", "currencyCode", "GBUSD")));
		for (int type : new int[] { 1, 2, 3, 4, 5, 6, 7, 9 }) {
			priceList("GB" + type, type);
		}
		// GB1 exists by now, so a second post of it gets GPL016.
		assertEquals("GPL016", errorCode(HttpMethod.POST, PATH, Map.of("priceListCode", "GB1", "priceType", 1, "description", "x", "currencyCode", "GBUSD")));
		send(HttpMethod.PATCH, PATH, Map.of("priceListCode", "GB1", "priceType", 1, "description", "Wash prices"));
		assertEquals(List.of("Wash prices", "GBUSD"), List.of(get(PATH + "/GB1").get("description"), get(PATH + "/GB1").get("currencyCode")));
		assertEquals(List.of("Wash prices"), page(PATH + "?priceType=1&limit=10000").stream().filter(l -> "GB1".equals(l.get("priceListCode")))
				.map(l -> l.get("description")).toList());
		// Asking for priceType=2 must not return GB1, which is of type 1.
		assertEquals(List.of(), page(PATH + "?priceType=2&limit=10000").stream().filter(l -> "GB1".equals(l.get("priceListCode"))).toList());

		String shirt = "GBSHIRT";
		Map<String, Object> wash = line("GB1", 1.5, 20240101, "productCode", shirt, "sizeDefinitionCode", "GBM", "finishingMethodCode", "GBF",
				"washPriceType", 1);
		assertEquals(201, send(HttpMethod.POST, PATH + "/generalWashPrices", wash).getStatusCode().value());
		// Posting the same product, size, finishing method, wash type and start date again gets
		// GPL039. The next body differs only in start date and price and is accepted, which gives
		// GB1 two lines.
		assertEquals("GPL039", errorCode(HttpMethod.POST, PATH + "/generalWashPrices", wash));
		Map<String, Object> newWash = line("GB1", 1.75, 20250101, "productCode", shirt, "sizeDefinitionCode", "GBM", "finishingMethodCode", "GBF",
				"washPriceType", 1);
		send(HttpMethod.POST, PATH + "/generalWashPrices", newWash);
		assertEquals(2, page(PATH + "/generalWashPrices?gplCode=GB1").size());
		// newWash is a HashMap built by line(), so its price can be changed here before the patch.
		newWash.put("price", 1.8);
		assertEquals("OK", errorCode(HttpMethod.PATCH, PATH + "/generalWashPrices", newWash));
		// the active price is the latest one that has started
		assertEquals(List.of(1.8), page(PATH + "/generalWashPrices?gplCode=GB1&onlyActive=true").stream().map(p -> p.get("price")).toList());

		// Each row pairs the word that is spliced into the endpoint path with a body for the price
		// list of the matching type. For example, Rent becomes
		// /gateway/generalPriceLists/generalRentPrices and uses GB2.
		Object[][] lines = { { "Rent", line("GB2", 2.5, 20240101, "productCode", shirt, "sizeDefinitionCode", "GBM", "finishingMethodCode", "GBF",
				"rentPriceType", 1) },
				{ "Replacement", line("GB3", 20, 20240101, "productCode", shirt, "sizeDefinitionCode", "GBM") },
				{ "Sales", line("GB4", 25, 20240101, "productCode", shirt, "sizeDefinitionCode", "GBM") },
				{ "Weight", line("GB5", 0.5, 20240101, "weighingCategoryCode", "GBWC") },
				{ "Repair", line("GB6", 3, 20240101, "repairTypeCode", "GBRT", "pricePerMinute", 0.2) },
				{ "Emblem", line("GB7", 1, 20240101, "productCode", "GBEMB", "sizeDefinitionCode", "GBM") },
				{ "Insurance", line("GB9", 0.3, 20240101, "productCode", "GBINS", "sizeDefinitionCode", "GBM", "finishingMethodCode", "GBF") } };
		for (Object[] kind : lines) {
			String path = PATH + "/general" + kind[0] + "Prices";
			@SuppressWarnings("unchecked")
			Map<String, Object> request = (Map<String, Object>) kind[1];
			assertEquals(201, send(HttpMethod.POST, path, request).getStatusCode().value(), path);
			// The same body, now with price 9.0, is patched, and the active list of that price
			// list must show 9.0 in its first row. The path is passed as the assertion message, so
			// a failure names the kind of line.
			request.put("price", 9.0);
			assertEquals(200, send(HttpMethod.PATCH, path, request).getStatusCode().value(), path);
			assertEquals(9.0, page(path + "?onlyActive=true&gplCode=" + request.get("priceListCode")).get(0).get("price"), path);
		}
		// emblem prices are for emblems only
		assertEquals("PRD270", errorCode(HttpMethod.POST, PATH + "/generalEmblemPrices", line("GB7", 1, 20240101, "productCode", shirt,
				"sizeDefinitionCode", "GBM")));
		// an emblem (type of merchandise 4) has no default type of rent
		assertEquals("GPL041", errorCode(HttpMethod.POST, PATH + "/generalRentPrices", line("GB2", 1, 20240101, "productCode", "GBEMB",
				"sizeDefinitionCode", "GBM", "finishingMethodCode", "GBF")));
	}

	@Test
	void priceListsPerCustomer() {
		fixture();
		String path = "/gateway/priceListsPerCustomer";
		jdbc().update("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (5531, 'GBEUR', 2, 2)");
		send(HttpMethod.POST, PATH, Map.of("priceListCode", "GBPLC", "priceType", 3, "description", "Replacement", "currencyCode", "GBEUR"));
		// The link is keyed by customer, price type and price list, and a second post of it gets
		// ABS001.
		Map<String, Object> link = Map.of("customerNumber", CUSTOMER, "priceType", 3, "priceListCode", "GBPLC", "dateActive", 20240101);
		assertEquals(201, send(HttpMethod.POST, path, link).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, path, link));
		send(HttpMethod.PATCH, path, Map.of("customerNumber", CUSTOMER, "priceType", 3, "priceListCode", "GBPLC", "priority", 5));
		// The expected row and the query use the literal 5500 where the bodies send CUSTOMER, so
		// they match only if CUSTOMER is 5500. dateInactive was never sent and reads back as
		// 99991231.
		assertEquals(List.of(Map.of("customerNumber", 5500, "priceType", 3, "priceListCode", "GBPLC", "priority", 5, "dateActive", 20240101,
				"dateInactive", 99991231)), page(path + "?customerNumber=5500&priceType=3"));
		assertEquals(200, send(HttpMethod.DELETE, path + "?customerNumber=5500&priceType=3&priceListCode=GBPLC", null).getStatusCode().value());
		// The first delete removed the row, so the second one gets ABS002.
		assertEquals("ABS002", errorCode(HttpMethod.DELETE, path + "?customerNumber=5500&priceType=3&priceListCode=GBPLC", null));
	}
}
