/*
 * Checks the product endpoints over HTTP after fixture(). Product groups and products are created,
 * then refused when repeated or when they point at an unknown group, then patched and read back
 * singly and from lists. The second test adds pack contents, sizes and finishing methods to one
 * pack product and removes them again, reading each step back through its list endpoint. Some
 * codes used here, such as GBG, GBSHIRT, GBM and GBF, are not inserted in this file.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** /gateway/products: products, their pack contents, sizes and finishing methods, product groups. */
class ProductControllerTest extends GatewayTestBase {

	private static final String PATH = "/gateway/products";

	@Test
	void productGroupsAndProducts() {
		fixture();
		// The turnover and tax group rows are written straight into the database so the group post
		// can refer to GBRENT and GBTAX.
		jdbc().update("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (5510, 'GBRENT', 'Y')");
		jdbc().update("insert into TAXGROUP (TAXGROUP_ID, CODE, ACTIVE) values (5510, 'GBTAX', 'Y')");
		assertEquals(201, send(HttpMethod.POST, PATH + "/productGroups", Map.of("code", "GBPG", "description", "Shirts", "rentTurnoverGroupCode",
				"GBRENT", "taxGroupCode", "GBTAX", "excludeCorrShortages", true)).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH + "/productGroups", Map.of("code", "GBPG")));
		// The same GBRENT row also serves as the wash turnover group, which is why the read-back
		// expects GBRENT twice.
		assertEquals(200, send(HttpMethod.PATCH, PATH + "/productGroups", Map.of("code", "GBPG", "washTurnoverGroupCode", "GBRENT"))
				.getStatusCode().value());
		// An unknown salesTurnoverGroupCode fails with PRD008. The fields checked below still hold
		// the values set before it.
		assertEquals("PRD008", errorCode(HttpMethod.PATCH, PATH + "/productGroups", Map.of("code", "GBPG", "salesTurnoverGroupCode", "NONE")));
		Map<String, Object> group = get(PATH + "/productGroups/GBPG");
		assertEquals(List.of("Shirts", "GBRENT", "GBRENT", "GBTAX", true),
				List.of(group.get("description"), group.get("rentTurnoverGroupCode"), group.get("washTurnoverGroupCode"), group.get("taxGroupCode"),
						group.get("excludeCorrShortages")));

		// The product carries its sizes and finishing methods in the same body. They are read back
		// later from /sizes/GBCOAT and /finishingMethods/GBCOAT, the latter with expirationDays 5.
		assertEquals(201, send(HttpMethod.POST, PATH, Map.of("code", "GBCOAT", "description", "Lab coat", "productGroupCode", "GBPG",
				"typeOfMerchandize", 1, "productSizeType", List.of(Map.of("code", "GBM")), "productFinMethodType",
				List.of(Map.of("code", "GBF", "expirationDays", 5)))).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH, Map.of("code", "GBCOAT", "productGroupCode", "GBPG")));
		// A new code with an unknown product group fails with PRD015, while the repeated code
		// above fails with ABS001.
		assertEquals("PRD015", errorCode(HttpMethod.POST, PATH, Map.of("code", "GBCAP", "productGroupCode", "NONE")));
		// The patch sends only shortDescription and active, and the read-back expects description
		// and productGroupCode unchanged.
		send(HttpMethod.PATCH, PATH, Map.of("code", "GBCOAT", "shortDescription", "Coat", "active", false));
		Map<String, Object> product = get(PATH + "/GBCOAT");
		assertEquals(List.of("Lab coat", "Coat", false, "GBPG"),
				List.of(product.get("description"), product.get("shortDescription"), product.get("active"), product.get("productGroupCode")));
		assertEquals("GBM", page(PATH + "/sizes/GBCOAT").get(0).get("code"));
		assertEquals(List.of("GBPG"), page(PATH + "?limit=10000").stream().filter(p -> "GBCOAT".equals(p.get("code"))).map(p -> p.get("productGroupCode"))
				.toList());
		assertEquals(List.of("Shirts"), page(PATH + "/productGroups?limit=10000").stream().filter(g -> "GBPG".equals(g.get("code")))
				.map(g -> g.get("description")).toList());
		assertEquals(5, page(PATH + "/finishingMethods/GBCOAT").get(0).get("expirationDays"));
	}

	@Test
	void packContentsSizesAndFinishingMethods() {
		fixture();
		// The answer is not checked, but the pack contents post below needs GBPACK to exist.
		send(HttpMethod.POST, PATH, Map.of("code", "GBPACK", "productGroupCode", "GBG", "packType", 1));
		// The same body creates the line, gets ABS001 when repeated and finally deletes the line.
		Map<String, Object> line = Map.of("productCode", "GBPACK", "contentsProductCode", "GBSHIRT", "contentsSizeCode", "GBM",
				"contentsFinMethodCode", "GBF", "quantity", 3);
		assertEquals(201, send(HttpMethod.POST, PATH + "/packContents", line).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH + "/packContents", line));
		// The patch names the line by its four codes and changes only quantity, from 3 to 4.
		send(HttpMethod.PATCH, PATH + "/packContents", Map.of("productCode", "GBPACK", "contentsProductCode", "GBSHIRT", "contentsSizeCode", "GBM",
				"contentsFinMethodCode", "GBF", "quantity", 4));
		assertEquals(4, page(PATH + "/packContents/GBPACK").get(0).get("quantity"));
		send(HttpMethod.DELETE, PATH + "/packContents", line);
		assertEquals(List.of(), page(PATH + "/packContents/GBPACK"));

		assertEquals(201, send(HttpMethod.POST, PATH + "/sizes", Map.of("productCode", "GBPACK", "code", "GBL", "packingAmount", 10))
				.getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH + "/sizes", Map.of("productCode", "GBPACK", "code", "GBL")));
		assertEquals(10, page(PATH + "/sizes/GBPACK").get(0).get("packingAmount"));
		// The delete names the size by sizeCode, whereas the post named it by code.
		send(HttpMethod.DELETE, PATH + "/sizes", Map.of("productCode", "GBPACK", "sizeCode", "GBL"));
		assertEquals(List.of(), page(PATH + "/sizes/GBPACK"));

		assertEquals(201, send(HttpMethod.POST, PATH + "/finishingMethods", Map.of("productCode", "GBPACK", "code", "GBF")).getStatusCode().value());
		assertEquals(1, page(PATH + "/finishingMethods/GBPACK").size());
		send(HttpMethod.DELETE, PATH + "/finishingMethods", Map.of("productCode", "GBPACK", "finishingMethodCode", "GBF"));
		// The call above already removed this finishing method, so deleting it again gets PRD113.
		assertEquals("PRD113", errorCode(HttpMethod.DELETE, PATH + "/finishingMethods", Map.of("productCode", "GBPACK", "finishingMethodCode", "GBF")));
	}
}
