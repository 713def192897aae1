/*
 * Tests customer 43's contract lines (productListsPerCustomer) and the distribution point
 * endpoints against rows that are shared across the class. Before each test, the rows method
 * writes the world, the department, the codes NEW43, WEEK43 and ADJ43 and the P43 contract line,
 * but it does so only once, under a class lock. After that, each test adds its own products,
 * season types or points on top. The long test works on one product at distribution point 1 and
 * goes through the product list entry, a standard delivery line, its instructions, an on-site
 * count, rental adjustments and delivery stops. For each of these it posts, patches, reads back
 * and checks that fields left out of a patch keep their values. The helpers contractLine, product,
 * adjustment and stop build the request bodies.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * /gateway/productListsPerCustomer and /gateway/distributionPoints of customer 43001: the contract line of product P43, distribution
 * points, standard deliveries and their lines and instructions, the product list per distribution point, on-site inventory, rental
 * quantity adjustments and temporary delivery stops.
 */
class DistributionPointControllerTest extends LogisticsTestBase {

	/**
	 * N is passed to the base helpers world, department, productAtDistributionPoint and
	 * productQuery, and to customer for CUSTOMER.
	 */
	private static final int N = 43;
	private static final long CUSTOMER = customer(N);
	private static final String PATH = "/gateway/distributionPoints";
	/**
	 * Static because JUnit makes a new instance for each test method by default; the flag keeps
	 * the shared rows from being written twice.
	 */
	private static boolean written;

	@BeforeEach
	void rows() {
		// The check and the set happen under the same class lock, so when tests run in parallel
		// only one thread writes the rows.
		synchronized (DistributionPointControllerTest.class) {
			if (!written) {
				world(N);
				department(N);
				// NEW43 is the gainReasonCode of every contract line, WEEK43 the delivery scheme
				// of the standard delivery line, and ADJ43 the reason code of the rental
				// adjustments.
				jdbc().update("insert into GAINLOSTREASON (GAINLOSTREASON_ID, CODE, LOSTREASON) values (43001, 'NEW43', 'N')");
				jdbc().update("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (43001, 'WEEK43', 1)");
				jdbc().update("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (?, 43001, 1)", CUSTOMER);
				jdbc().update("insert into REASONCODE (REASONCODE_ID, CODE, LINENREASON) values (43001, 'ADJ43', 'Y')");
				// The P43 line is posted with billing method 1, which contractLines later reads
				// back.
				assertEquals(201, send(HttpMethod.POST, "/gateway/productListsPerCustomer", contractLine(Map.of("dateActive", 20260101, "billingMethod", 1)))
						.getStatusCode().value());
				// Set only after every insert and the POST have succeeded.
				written = true;
			}
		}
	}

	/**
	 * Starts from the P43 fields and lets values overwrite any of them; for example, productCode
	 * P43G replaces P43. A HashMap is used because Map.of gives an immutable map that putAll could
	 * not change.
	 */
	private static Map<String, Object> contractLine(Map<String, Object> values) {
		Map<String, Object> line = new HashMap<>(Map.of("customerNumber", CUSTOMER, "productCode", "P43", "sizeDefinitionCode", "S43",
				"finishingMethodCode", "F43", "gainReasonCode", "NEW43"));
		line.putAll(values);
		return line;
	}

	@Test
	void contractLines() {
		String path = "/gateway/productListsPerCustomer";
		// A second P43 line with billing method 3 and a later active date is refused with PLC018.
		assertEquals("PLC018", errorCode(HttpMethod.POST, path, contractLine(Map.of("sizeDefinitionCode", "S43", "dateActive", 20300101,
				"billingMethod", 3))));
		// The patch finds the setup line by its fields and active date and adds customCode and
		// location; billingMethod is not sent and is still read back as 1.
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, contractLine(Map.of("dateActive", 20260101, "customCode", "BATH", "location", "SH3"))));
		// Each page entry wraps its line under productListPerCustomer.
		Map<?, ?> line = page(path + "?customerNumber=" + CUSTOMER).stream().map(entry -> (Map<?, ?>) entry.get("productListPerCustomer"))
				.filter(entry -> "P43".equals(entry.get("productCode"))).findFirst().orElseThrow();
		assertEquals(List.of("P43", 1, "BATH", "SH3"), List.of(line.get("productCode"), line.get("billingMethod"), line.get("customCode"),
				line.get("location")));
	}

	/** A garment line of a season type is a seasonal rental of it; a season type that does not exist is refused. */
	@Test
	void contractLineOfASeasonType() {
		// The group, size and finishing ids reuse the CUSTOMER number, as the product helper does.
		jdbc().update("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (43002, 'P43G', ?, 1, 'Y')", CUSTOMER);
		jdbc().update("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (43002, ?, 'Y')", CUSTOMER);
		jdbc().update("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (43002, ?)", CUSTOMER);
		jdbc().update("insert into SEASONTYPE (SEASONTYPE_ID, CODE) values (43001, 'SUMMER')");
		String path = "/gateway/productListsPerCustomer";
		// WINTER has no SEASONTYPE row, so the line is refused with ABS002.
		assertEquals("ABS002", errorCode(HttpMethod.POST, path, contractLine(Map.of("productCode", "P43G", "dateActive", 20260101,
				"billingMethod", 1, "seasonTypeCode", "WINTER"))));
		assertEquals(201, send(HttpMethod.POST, path, contractLine(Map.of("productCode", "P43G", "dateActive", 20260101, "billingMethod", 1,
				"seasonTypeCode", "SUMMER"))).getStatusCode().value());
		// The casts to bigint make queryForMap return Long values, so they compare equal to the
		// 43001L and 1L in the expected map.
		assertEquals(Map.of("SEASONTYPE_ID", 43001L, "SEASONALRENT", 1L), jdbc().queryForMap("select cast(SEASONTYPE_ID as bigint) SEASONTYPE_ID, "
				+ "cast(SEASONALRENT as bigint) SEASONALRENT from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 43002"));
	}

	/** A garment line of a season type keeps the seasonal rental 2 an update asks for. */
	@Test
	void seasonalRentalTwoOnUpdate() {
		product(43003, "P43W", 2);
		jdbc().update("insert into SEASONTYPE (SEASONTYPE_ID, CODE) values (43003, 'AUTUMN')");
		String path = "/gateway/productListsPerCustomer";
		assertEquals(201, send(HttpMethod.POST, path, contractLine(Map.of("productCode", "P43W", "dateActive", 20260101, "billingMethod", 1,
				"seasonTypeCode", "AUTUMN"))).getStatusCode().value());
		// The patch sends only seasonalRent 2, and the stored SEASONALRENT is 2 afterwards.
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, contractLine(Map.of("productCode", "P43W", "dateActive", 20260101, "seasonalRent", 2))));
		assertEquals(2, jdbc().queryForObject("select SEASONALRENT from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 43003", Integer.class));
	}

	/** A line that had ended is active again when an update moves its end date past today: its returned quantity starts again at 0. */
	@Test
	void endedLineReactivatedOnUpdate() {
		product(43004, "P43R", 0);
		String path = "/gateway/productListsPerCustomer";
		assertEquals(201, send(HttpMethod.POST, path, contractLine(Map.of("productCode", "P43R", "dateActive", 20260101, "billingMethod", 1)))
				.getStatusCode().value());
		// Ends the line directly in the table and records 4 returned pieces, so the patch below
		// has something to reset.
		jdbc().update("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = DATE '2026-01-31', QUANTITYRETURNED = 4 where PRODUCT_ID = 43004");
		// The new inactive date lies far past today, so the line counts as active again and its
		// returned quantity is read back as 0.
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, contractLine(Map.of("productCode", "P43R", "dateActive", 20260101,
				"dateInactive", 20991231))));
		assertEquals(0, jdbc().queryForObject("select QUANTITYRETURNED from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 43004", Integer.class));
	}

	/** Product id with the type of merchandise, in the customer's product group, size S43 and finishing method F43. */
	private void product(long id, String code, int type) {
		jdbc().update("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, ?, ?, 'Y')", id, code, CUSTOMER, type);
		jdbc().update("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (?, ?, 'Y')", id, CUSTOMER);
		jdbc().update("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (?, ?)", id, CUSTOMER);
	}

	@Test
	void distributionPointsAndStandardDeliveries() {
		Map<String, Object> point = Map.of("customerNumber", CUSTOMER, "departmentNumber", 1, "distributionPointNumber", 1, "description", "Rack",
				"costCenterCode", "CC43");
		// CUS093 on the add, while the patch below on the same key succeeds, so point 1 of
		// department 1 is already there from the setup rows.
		assertEquals("CUS093", errorCode(HttpMethod.POST, PATH, point));
		assertEquals("OK", errorCode(HttpMethod.PATCH, PATH, Map.of("customerNumber", CUSTOMER, "departmentNumber", 1, "distributionPointNumber", 1,
				"description", "Kitchen rack", "remarkOnPackingNote", "Fold")));
		Map<String, Object> read = page(PATH + "?customerNumber=" + CUSTOMER).get(0);
		// DP43 was not sent by this test; it is the delivery point already stored for that point.
		assertEquals(List.of("Kitchen rack", "DP43", "Fold"), List.of(read.get("distributionPointDescription"), read.get("deliveryPointCode"),
				read.get("remarkOnPackingNote")));
		Map<String, Object> where = Map.of("customerNumber", CUSTOMER, "departmentNumber", 1, "distributionPointNumber", 1);
		// Standard deliveries are keyed by the consumptionPointDelivery map of customer,
		// department and point numbers.
		assertEquals("OK", errorCode(HttpMethod.PATCH, PATH + "/standardDeliveries", Map.of("standardDelivery", List.of(Map.of(
				"consumptionPointDelivery", where, "numberOfTransportArticles", 2, "cleanReturn", true)))));
		Map<String, Object> delivery = page(PATH + "/standardDeliveries/" + CUSTOMER).get(0);
		assertEquals(List.of(2, true), List.of(delivery.get("numberOfTransportArticles"), delivery.get("cleanReturn")));
	}

	/** An update naming a cost center the customer does not have is refused (CUS101), as an add is. */
	@Test
	void unknownCostCenterOnUpdate() {
		assertEquals("CUS101", errorCode(HttpMethod.PATCH, PATH, Map.of("customerNumber", CUSTOMER, "departmentNumber", 1, "distributionPointNumber", 1,
				"costCenterCode", "NONE")));
	}

	/** Without showOnlyActive only active distribution points are listed: its default is true. */
	@Test
	void inactiveDistributionPointNotListedByDefault() {
		// Writes point 9 as inactive straight into the table, taking DEPARTMENT_ID from the
		// customer's department 1.
		jdbc().update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, PACKREMARKENDDATE, "
				+ "DELIVERREMARKENDDATE, TIMESTAMP) select 43009, DEPARTMENT_ID, 9, 'Old rack', 'N', DATE '9999-12-31', DATE '9999-12-31', "
				+ "TIMESTAMP '2999-01-01 00:00:00' from DEPARTMENT where CUSTOMER_ID = ? and DEPARTMENTNUMBER = 1", CUSTOMER);
		// no point: the answer holds only the OK entry, without description
		assertNull(page(PATH + "?customerNumber=" + CUSTOMER + "&distributionPointNumber=9").get(0).get("distributionPointDescription"));
	}

	/**
	 * The towels at the distribution point: their product list entry, standard delivery line with amounts and instructions, on-site
	 * inventory counts, rental quantity adjustments and a temporary delivery stop.
	 */
	@Test
	void productListStandardDeliveryLinesAndAdjustments() {
		// Both come from the base class for N: key names the product at the distribution point,
		// and query is the same key as URL parameters.
		Map<String, Object> key = productAtDistributionPoint(N);
		String query = productQuery(N);
		assertEquals(201, send(HttpMethod.POST, PATH + "/productListPerDistributionPoints", Map.of("productListPerDistributionPoint",
				List.of(Map.of("uniqueProductListPerDistributionPoint", key, "normStockAmount", List.of(Map.of("dayNumber", 1, "amount", 20))))))
				.getStatusCode().value());
		Map<String, Object> entry = page(PATH + "/productListPerDistributionPoints?customerNumber=" + CUSTOMER
				+ "&departmentNumber=1&distributionPointNumber=1").get(0);
		assertEquals(List.of(Map.of("dayNumber", 1, "amount", 20)), entry.get("normStockAmount"));

		// The line key adds scheme WEEK43 and an active date to the product key; the line, its
		// instructions and its delivery stops are all found by it.
		Map<String, Object> lineKey = Map.of("uniqueProductListPerDistributionPoint", key, "deliverySchemeCode", "WEEK43", "dateActive", 20260105);
		// Copied into a HashMap so that location and amounts can be added now and amounts taken
		// out before the patch.
		Map<String, Object> line = new HashMap<>(lineKey);
		line.put("location", "Shelf A");
		line.put("standardDeliveryAmount", List.of(Map.of("dayNumber", 1, "amount", 12)));
		assertEquals(201, send(HttpMethod.POST, PATH + "/standardDeliveryLines", Map.of("standardDeliveryLine", List.of(line))).getStatusCode().value());
		Map<String, Object> instruction = new HashMap<>(lineKey);
		instruction.put("dayNumber", 1);
		instruction.put("instructions", List.of(Map.of("itemNumber", 1, "quantity", 6, "instructions", "Top shelf")));
		assertEquals(201, send(HttpMethod.POST, PATH + "/standardDeliveryLineInstructions", Map.of("standardDeliveryLineInstruction",
				List.of(instruction))).getStatusCode().value());
		String lineQuery = query + "&deliverySchemeCode=WEEK43&dateActive=20260105";
		Map<String, Object> readLine = page(PATH + "/standardDeliveryLines?" + lineQuery).get(0);
		assertEquals("Shelf A", readLine.get("location"));
		assertEquals(List.of(Map.of("itemNumber", 1, "quantity", 6, "instructions", "Top shelf")),
				page(PATH + "/standardDeliveryLineInstructions?" + lineQuery + "&dayNumber=1").get(0).get("instructions"));
		// changed: the norm stock, the line's location (its amounts stay) and the instructions of the day
		assertEquals("OK", errorCode(HttpMethod.PATCH, PATH + "/productListPerDistributionPoints", Map.of("productListPerDistributionPoint",
				List.of(Map.of("uniqueProductListPerDistributionPoint", key, "normStockAmount", List.of(Map.of("dayNumber", 1, "amount", 25)))))));
		// The amounts are left out of the patch body, and the read below still finds amount 12.
		line.remove("standardDeliveryAmount");
		line.put("location", "Shelf B");
		assertEquals("OK", errorCode(HttpMethod.PATCH, PATH + "/standardDeliveryLines", Map.of("standardDeliveryLine", List.of(line))));
		// an inactive date before the active date is refused on change as on add
		assertEquals("ABS004", errorCode(HttpMethod.PATCH, PATH + "/standardDeliveryLines", Map.of("standardDeliveryLine", List.of(Map.of(
				"uniqueProductListPerDistributionPoint", key, "deliverySchemeCode", "WEEK43", "dateActive", 20260105, "dateInactive", 20260104)))));
		// Replaces item 1 of day 1: quantity 6 becomes 8 with a new text.
		instruction.put("instructions", List.of(Map.of("itemNumber", 1, "quantity", 8, "instructions", "Middle shelf")));
		assertEquals("OK", errorCode(HttpMethod.PATCH, PATH + "/standardDeliveryLineInstructions", Map.of("standardDeliveryLineInstruction",
				List.of(instruction))));
		assertEquals(List.of(Map.of("dayNumber", 1, "amount", 25)), page(PATH + "/productListPerDistributionPoints?customerNumber=" + CUSTOMER
				+ "&departmentNumber=1&distributionPointNumber=1").get(0).get("normStockAmount"));
		readLine = page(PATH + "/standardDeliveryLines?" + lineQuery).get(0);
		assertEquals(List.of("Shelf B", 12), List.of(readLine.get("location"), ((List<Map<?, ?>>) readLine.get("standardDeliveryAmount")).get(0)
				.get("amount")));
		assertEquals(List.of(Map.of("itemNumber", 1, "quantity", 8, "instructions", "Middle shelf")),
				page(PATH + "/standardDeliveryLineInstructions?" + lineQuery + "&dayNumber=1").get(0).get("instructions"));

		String osia = PATH + "/onSiteInventoryAdjustments";
		assertEquals(201, send(HttpMethod.POST, osia, Map.of("onSiteInventoryAdjustment", List.of(Map.of("uniqueProductListPerDistributionPoint", key,
				"inventoryDate", 20260110, "quantity", 30, "reference", "COUNT1")))).getStatusCode().value());
		assertEquals("OK", errorCode(HttpMethod.PATCH, osia, Map.of("onSiteInventoryAdjustment", List.of(Map.of("uniqueProductListPerDistributionPoint",
				key, "inventoryDate", 20260110, "quantity", 28, "reference", "COUNT1")))));
		// After the count is patched from 30 to 28, both quantity and onSiteInventory read 28.
		assertEquals(List.of(28, 28), List.of(page(osia + "?" + query).get(0).get("quantity"), page(osia + "?" + query).get(0).get("onSiteInventory")));

		String rqa = PATH + "/rentalQtyAdjustments";
		// A negative quantity of -2 is refused with CPL018.
		assertEquals("CPL018", errorCode(HttpMethod.POST, rqa, adjustment(key, -2)));
		assertEquals(201, send(HttpMethod.POST, rqa, adjustment(key, 5)).getStatusCode().value());
		assertEquals("OK", errorCode(HttpMethod.PATCH, rqa, adjustment(key, 3)));
		Map<String, Object> adjusted = page(rqa + "?" + query).get(0);
		// circInventory reads 3, the patched quantity, and not the added 5 plus 3.
		assertEquals(List.of("ADJ43", 3, 3), List.of(adjusted.get("reasonCode"), adjusted.get("quantity"), adjusted.get("circInventory")));

		String stops = PATH + "/standardDeliveryLineDeliveryStops";
		assertEquals(201, send(HttpMethod.POST, stops, stop(lineKey, false)).getStatusCode().value());
		// A second identical stop is refused with ABS001.
		assertEquals("ABS001", errorCode(HttpMethod.POST, stops, stop(lineKey, false)));
		assertEquals("OK", errorCode(HttpMethod.PATCH, stops, stop(lineKey, true)));
		assertEquals(List.of(20270301, 20270310, true), page(stops + "?" + query).stream().map(s -> List.of(s.get("startDate"), s.get("endDate"),
				s.get("stopRentForDate"))).findFirst().orElseThrow());
		// Deleting needs only the same stop body, and the list is empty afterwards.
		assertEquals("OK", errorCode(HttpMethod.DELETE, stops, stop(lineKey, false)));
		assertEquals(List.of(), page(stops + "?" + query));
	}

	/**
	 * One ADJ43 adjustment with a fixed date and remark for the given key; only the quantity
	 * varies.
	 */
	private static Map<String, Object> adjustment(Map<String, Object> key, int quantity) {
		return Map.of("rentalQtyAdjustment", List.of(Map.of("uniqueProductListPerDistributionPoint", key, "reasonCode", "ADJ43", "adjustmentDate",
				20260112, "quantity", quantity, "remark", "Extra")));
	}

	/**
	 * One stop over a fixed period on the given line; stopRent is sent as stopRentForDate.
	 */
	private static Map<String, Object> stop(Map<String, Object> lineKey, boolean stopRent) {
		return Map.of("deliveryStop", List.of(Map.of("standardDeliveryLine", lineKey, "startDate", 20270301, "endDate", 20270310, "stopRentForDate",
				stopRent)));
	}
}
