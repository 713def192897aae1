/*
 * Tests the gateway endpoints for a customer's logistics in world 42: cost centers, departments,
 * delivery points with their service-day calendars and delivered product groups, and non business
 * days. world(N) and department(N) write the shared rows once under a class lock. Tests add their
 * own rows, either by insert or through POST calls, then check the answers and the stored values.
 * They use different department numbers (2, 3, 9) and different date ranges (January and March
 * 2027), so their rows do not overlap.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Cost centers, departments, delivery points and their service days, non business days of customer 42001. */
class CustomerLogisticsControllersTest extends LogisticsTestBase {

	/**
	 * World number of this class. CUSTOMER is what customer(N) yields and is also reused as the id
	 * of related rows.
	 */
	private static final int N = 42;
	private static final long CUSTOMER = customer(N);
	private static boolean written;

	@BeforeEach
	void rows() {
		synchronized (CustomerLogisticsControllersTest.class) {
			if (!written) {
				world(N);
				department(N);
				written = true;
			}
		}
	}

	@Test
	void costCenters() {
		String path = "/gateway/costCenters";
		// CC42 already exists, since the update below changes it, so adding it again gives CUS102.
		// A new code without a description gives COS002.
		assertEquals("CUS102", errorCode(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "code", "CC42", "description", "Twice")));
		assertEquals("COS002", errorCode(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "code", "CC42B")));
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("customerNumber", CUSTOMER, "code", "CC42", "description", "Kitchen and bar")));
		// fields=generalInfo asks for the general section next to mainInfo, and the test expects
		// PO-42 as its poNumber.
		Map<String, Object> costCenter = page(path + "?customerNumber=" + CUSTOMER + "&fields=generalInfo").get(0);
		assertEquals("Kitchen and bar", ((Map<?, ?>) costCenter.get("mainInfo")).get("costCenterDescription"));
		assertEquals("PO-42", ((Map<?, ?>) costCenter.get("generalInfo")).get("poNumber"));
	}

	/** A department gets the customer's delivery days it asks for; a day sent as false is dropped on update. */
	@Test
	void departments() {
		String path = "/gateway/departments";
		// Department 2 asking for Tuesday is refused with CUS106. The same department asking for
		// Monday and Thursday is created.
		assertEquals("CUS106", errorCode(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "departmentNumber", 2, "description", "Bar",
				"costCenterCode", "CC42", "deliveryTuesday", true)));
		assertEquals(201, send(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "departmentNumber", 2, "description", "Bar", "costCenterCode",
				"CC42", "deliveryMonday", true, "deliveryThursday", true)).getStatusCode().value());
		// The update sends Monday as false and leaves Thursday out, so Monday reads back false and
		// Thursday stays true.
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("customerNumber", CUSTOMER, "departmentNumber", 2, "description", "Bar and lounge",
				"costCenterCode", "CC42", "currentOccupancy", 40, "deliveryMonday", false)));
		Map<String, Object> department = page(path + "?customerNumber=" + CUSTOMER + "&departmentNumber=2&fields=generalInfo,deliveryInfo").get(0);
		assertEquals("Bar and lounge", ((Map<?, ?>) department.get("mainInfo")).get("description"));
		assertEquals(40, ((Map<?, ?>) department.get("generalInfo")).get("currentOccupancy"));
		Map<?, ?> days = (Map<?, ?>) department.get("deliveryInfo");
		assertEquals(List.of(false, true), List.of(days.get("deliveryMonday"), days.get("deliveryThursday")));
	}

	/** Without showOnlyActive only active departments are listed: its default is true. */
	@Test
	void inactiveDepartmentNotListedByDefault() {
		jdbc().update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE, TIMESTAMP) values (42009, ?, 9, 'N', "
				+ "TIMESTAMP '2999-01-01 00:00:00')", CUSTOMER);
		// no department: the answer holds only the OK entry, without main info
		assertNull(page("/gateway/departments?customerNumber=" + CUSTOMER + "&departmentNumber=9").get(0).get("mainInfo"));
	}

	/** A bulk-delivery customer's new department keeps the exclusion from bulk deliveries it is added with. */
	@Test
	void departmentAddedExcludedFromBulkDelivery() {
		// The customer is switched to bulk delivery before department 3 is added, and department 3
		// then stores EXCLUDEFROMBULKDELIVERY 'Y'.
		jdbc().update("update CUSTOMER set BULKDELIVERY = 'Y' where CUSTOMER_ID = ?", CUSTOMER);
		assertEquals(201, send(HttpMethod.POST, "/gateway/departments", Map.of("customerNumber", CUSTOMER, "departmentNumber", 3, "description", "Spa",
				"costCenterCode", "CC42", "excludeFromBulkDelivery", true)).getStatusCode().value());
		assertEquals("Y", jdbc().queryForObject("select EXCLUDEFROMBULKDELIVERY from DEPARTMENT where CUSTOMER_ID = ? and DEPARTMENTNUMBER = 3",
				String.class, CUSTOMER));
	}

	@Test
	void deliveryPointsAndServiceDays() {
		// All delivery points are listed, so limit=10000 is used to keep DP42 within the page.
		assertTrue(page("/gateway/deliveryPoints?limit=10000").stream().anyMatch(d -> "DP42".equals(d.get("deliveryPointCode"))));

		// January 2027 of the towels at distribution point 1: Mondays and Thursdays are delivery days without a route stop (6), the
		// closed Thursday the 7th a delivery day that is no business day (2)
		jdbc().update("insert into GAINLOSTREASON (GAINLOSTREASON_ID, CODE, LOSTREASON) values (42001, 'NEW42', 'N')");
		// Puts product P42 on the customer's product list from 2026-01-01, with gain reason NEW42,
		// which is not a lost reason ('N').
		assertEquals(201, send(HttpMethod.POST, "/gateway/productListsPerCustomer", Map.of("customerNumber", CUSTOMER, "productCode", "P42",
				"sizeDefinitionCode", "S42", "finishingMethodCode", "F42", "dateActive", 20260101, "billingMethod", 1, "gainReasonCode", "NEW42"))
				.getStatusCode().value());
		// Places that product at the distribution point that productAtDistributionPoint(N)
		// describes, which is the same one productQuery(N) selects below.
		assertEquals(201, send(HttpMethod.POST, "/gateway/distributionPoints/productListPerDistributionPoints", Map.of("productListPerDistributionPoint",
				List.of(Map.of("uniqueProductListPerDistributionPoint", productAtDistributionPoint(N))))).getStatusCode().value());
		// Closes Thursday 7 January 2027, which turns that delivery day into status 2.
		assertEquals(201, send(HttpMethod.POST, "/gateway/nonBusinessDays", Map.of("nonBusinessDays", List.of(Map.of("customerNumber", CUSTOMER,
				"startDate", 20270107, "endDate", 20270107)))).getStatusCode().value());
		Map<String, Object> year = page("/gateway/deliveryPoints/customerServiceDays?" + productQuery(N) + "&yearNumber=2027&showPlannedForPast=Y").get(0);
		Map<?, ?> january = ((List<Map<?, ?>>) year.get("months")).get(0);
		// In 2027, 1 January is a Friday, so the first Mondays and Thursdays are the 4th, 7th,
		// 11th and 14th. Only the closed 7th has status 2.
		assertEquals(List.of("4:6", "7:2", "11:6", "14:6"), ((List<Map<?, ?>>) january.get("monthDays")).stream().limit(4)
				.map(day -> day.get("dayOfMonth") + ":" + day.get("visitStatus")).toList());
		// Monday 31 December 2029 lies in ISO week 1 of 2030: the last week of the list, not a day of the first one
		List<Map<?, ?>> weeks = (List<Map<?, ?>>) page("/gateway/deliveryPoints/customerServiceDays?" + productQuery(N)
				+ "&yearNumber=2029&showPlannedForPast=Y").get(0).get("weeks");
		// In 2029, 1 January is a Monday, so week 1 holds the Monday 1st and the Thursday 4th.
		// Monday 31 December falls in week 1 of 2030 and is the only day of the last week.
		assertEquals(List.of("1:[1, 4]", "1:[31]"), List.of(weeks.get(0), weeks.get(weeks.size() - 1)).stream().map(week -> week.get("weekNumber")
				+ ":" + ((List<Map<?, ?>>) week.get("weekDays")).stream().map(day -> day.get("dayOfMonth")).toList()).toList());

		// the product groups delivered at the delivery point in a period
		jdbc().update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, DELIVERYDATE) values (42001, 42001, ?, ?, "
				+ "DATE '2026-05-04')", CUSTOMER, CUSTOMER);
		// A packing note delivered on 2026-05-04 at delivery point CUSTOMER, with one line for
		// product CUSTOMER.
		jdbc().update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID) values (42001, 42001, ?)", CUSTOMER);
		// A period starting on 2026-05-05 misses the delivery of 4 May, so the list is empty. The
		// period 1 to 31 May includes it.
		assertEquals(List.of(), page("/gateway/deliveryPoints/extServiceDays?customerNumber=" + CUSTOMER + "&fromDate=20260505&toDate=20261231"));
		Map<String, Object> delivered = page("/gateway/deliveryPoints/extServiceDays?customerNumber=" + CUSTOMER + "&fromDate=20260501&toDate=20260531")
				.get(0);
		// The delivered product is reported by its product group PG42, Towels, at DP42.
		assertEquals(List.of("DP42", "PG42", "Towels"), List.of(((Map<?, ?>) delivered.get("deliveryPoint")).get("code"),
				((Map<?, ?>) delivered.get("productGroup")).get("code"), ((Map<?, ?>) delivered.get("productGroup")).get("description")));
	}

	@Test
	void nonBusinessDays() {
		String path = "/gateway/nonBusinessDays";
		String query = path + "?customerNumber=" + CUSTOMER + "&startDate=20270301&endDate=20270331";
		// An end date before the start date gives NBD002, and a one-day range with close status
		// Open gives NBD003.
		assertEquals("NBD002", errorCode(HttpMethod.POST, path, days(20270306, 20270305, null)));
		assertEquals("NBD003", errorCode(HttpMethod.POST, path, days(20270305, 20270305, "Open")));
		// Adds 5 and 6 March 2027, then changes the 6th's close status and deletes the 5th, which
		// leaves one day in March.
		assertEquals(201, send(HttpMethod.POST, path, days(20270305, 20270306, null)).getStatusCode().value());
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, days(20270306, 20270306, "Closed for Delivery")));
		assertEquals("OK", errorCode(HttpMethod.DELETE, path, days(20270305, 20270305, null)));
		List<Map<String, Object>> left = page(query);
		assertEquals(List.of(20270306, "Closed for Delivery"), List.of(left.get(0).get("date"), left.get(0).get("closeStatus")));
		assertEquals(1, left.size());
	}

	/**
	 * Builds a request for one non business day range of CUSTOMER. A null closeStatus is left out,
	 * which the HashMap allows where Map.of would not.
	 */
	private static Map<String, Object> days(int startDate, int endDate, String closeStatus) {
		Map<String, Object> day = new java.util.HashMap<>(Map.of("customerNumber", CUSTOMER, "startDate", startDate, "endDate", endDate));
		if (closeStatus != null)
			day.put("closeStatus", closeStatus);
		return Map.of("nonBusinessDays", List.of(day));
	}
}
