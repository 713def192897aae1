/*
 * Exercises the wearer and locker endpoints over HTTP after fixture(), with extra reference rows
 * inserted directly through jdbc(). wearer() creates a wearer with one employment, with() copies a
 * body and adds fields, and employments() lists a wearer's employments. The tests chain posts and
 * patches on one wearer and check both the gateway's lists and the tables behind them. Each test
 * uses its own wearer number, from 5501 to 5505, and later steps rely on the state left by earlier
 * steps in the same method.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** /gateway/wearers: wearers, employments, inventories and work orders; /gateway/lockers. */
class WearerControllerTest extends GatewayTestBase {

	private static final String PATH = "/gateway/wearers";
	/**
	 * Today as a number in BASIC_ISO_DATE form, with year, month and day as eight digits, matching
	 * the numeric dates that the endpoints take and return.
	 */
	private static final long TODAY = Long.parseLong(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));

	/**
	 * Returns a new HashMap holding base plus name-value pairs taken two at a time from fields,
	 * where a pair overrides a key of base. base itself is left unchanged, which matters because
	 * it is often a Map.of result.
	 */
	private static Map<String, Object> with(Map<String, Object> base, Object... fields) {
		Map<String, Object> map = new HashMap<>(base);
		for (int i = 0; i < fields.length; i += 2) {
			map.put((String) fields[i], fields[i + 1]);
		}
		return map;
	}

	/**
	 * The post must answer 201, so using a wearer number twice in one run fails here.
	 */
	private void wearer(long number) {
		assertEquals(201, send(HttpMethod.POST, PATH, Map.of("customerNumber", CUSTOMER, "wearerNumber", number, "fullName", "Wearer " + number,
				"wearerEmployments", List.of(Map.of("departmentNumber", 10, "distributionPointNumber", 1)))).getStatusCode().value());
	}

	private List<Map<String, Object>> employments(long wearerNumber) {
		// customerNumber is the literal 5500 here while the bodies send CUSTOMER, so the list
		// finds the wearer only if the two agree.
		return page(PATH + "/wearerEmployments?customerNumber=5500&wearerNumber=" + wearerNumber);
	}

	@Test
	void wearersAndEmployments() {
		fixture();
		jdbc().update("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE, TIMESTAMP) values (5550, 'GBCOOK', SYSTIMESTAMP)");
		Map<String, Object> jane = Map.of("customerNumber", CUSTOMER, "wearerNumber", 5501, "fullName", "Jane Cook", "firstName", "Jane", "gender",
				"F", "dateActive", 20240101, "wearerEmployments", List.of(Map.of("departmentNumber", 10, "distributionPointNumber", 1,
						"wearerFunctionCode", "GBCOOK", "cardNumber", "C77", "dispenseCredit", 3)));
		assertEquals(201, send(HttpMethod.POST, PATH, jane).getStatusCode().value());
		// A second post of the same wearer gets ABS001.
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH, jane));
		send(HttpMethod.PATCH, PATH, Map.of("customerNumber", CUSTOMER, "wearerNumber", 5501, "remark", "night shift"));
		Map<String, Object> stored = page(PATH + "?customerNumber=5500&wearerNumber=5501").get(0);
		// searchName is the full name in capitals, and dateInactive, never sent, reads back as
		// 99991231. remark comes from the patch, which sent no other fields.
		assertEquals(List.of("Jane Cook", "JANE COOK", "Jane", "night shift", 20240101, 99991231), List.of(stored.get("fullName"),
				stored.get("searchName"), stored.get("firstName"), stored.get("remark"), stored.get("dateActive"), stored.get("dateInactive")));
		assertEquals(List.of("GBCOOK", "C77", 3), List.of(employments(5501).get(0).get("wearerFunctionCode"), employments(5501).get(0).get("cardNumber"),
				employments(5501).get(0).get("dispenseCredit")));

		// employments get the next free sequence number
		send(HttpMethod.POST, PATH, Map.of("customerNumber", CUSTOMER, "wearerNumber", 5502, "fullName", "Tom Porter"));
		Map<String, Object> employment = Map.of("customerNumber", CUSTOMER, "wearerNumber", 5502, "departmentNumber", 10, "distributionPointNumber", 1);
		assertEquals(201, send(HttpMethod.POST, PATH + "/wearerEmployments", employment).getStatusCode().value());
		send(HttpMethod.POST, PATH + "/wearerEmployments", employment);
		send(HttpMethod.PATCH, PATH + "/wearerEmployments", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5502, "sequenceNumber", 1, "cardNumber",
				"X1"));
		// The two identical posts for wearer 5502 got sequence numbers 1 and 2. The list order is
		// not relied on, so the numbers are sorted before comparing.
		assertEquals(List.of(1, 2), employments(5502).stream().map(e -> e.get("sequenceNumber")).sorted().toList());
		// Moving employment 2 to wearer 5501, which already has employment 1, makes it number 2
		// there. After employment 1 is then deleted, wearer 5502 has no employments left.
		send(HttpMethod.PATCH, PATH + "/moveWearerEmployment", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5502, "fromSequenceNumber", 2,
				"toWearerNumber", 5501));
		send(HttpMethod.DELETE, PATH + "/wearerEmployments", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5502, "sequenceNumber", 1));
		assertEquals(List.of(), employments(5502));
		assertEquals(List.of(1, 2), employments(5501).stream().map(e -> e.get("sequenceNumber")).sorted().toList());
	}

	/** Raising the maximum keeps the most recently flagged garment (automatic decrease flag, number 7). */
	@Test
	void inventories() {
		fixture();
		// MERGE by key writes the flag and automatic flag rows whether or not they already exist;
		// automatic flag 7 points at flag 7707.
		jdbc().update("merge into FLAG (FLAG_ID, CODE, FLAGTYPE) key (FLAG_ID) values (7707, 'F7707', 1)");
		jdbc().update("merge into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENTTYPE, FLAG_ID) key (AUTOMATICFLAG_ID) values (7, 7, 7707)");
		jdbc().update("insert into MODIFICATION (MODIFICATION_ID, CODE, TIMESTAMP) values (5550, 'GBHEM', SYSTIMESTAMP)");
		wearer(5503);
		Map<String, Object> inventory = Map.of("customerNumber", CUSTOMER, "wearerNumber", 5503, "sequenceNumber", 1, "productCode", "GBSHIRT",
				"sizeCode", "GBM", "finishingMethodCode", "GBF");
		assertEquals(201, send(HttpMethod.POST, PATH + "/wearerInventories", with(inventory, "dateActive", 20240101, "maxInventory", 3,
				"changesPerWeek", 2)).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH + "/wearerInventories", inventory));
		long id = jdbc().queryForObject("select WI.WEARERINVENTORY_ID from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = "
				+ "WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID where W.WEARERNUMBER = 5503", Long.class);
		// Two garments of this inventory carry flag 7707, and item 5550 is one day older than item
		// 5551.
		jdbc().update("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID, TIMESTAMP) values (5550, ?, 7707, SYSTIMESTAMP - 1)", id);
		jdbc().update("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID, TIMESTAMP) values (5551, ?, 7707, SYSTIMESTAMP)", id);

		// Raising the maximum from 3 to 4 takes the flag off item 5551, leaving 5550 as the only
		// flagged row.
		send(HttpMethod.PATCH, PATH + "/increaseWearerInventory", with(inventory, "quantity", 1));
		assertEquals(List.of(5550L), jdbc().queryForList("select NONUNIQUEITEM_ID from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and FLAG_ID = 7707",
				Long.class, id));
		// The maximum is 4 by now, so decreasing by 5 fails with ABS005. The next call decreases
		// by 4, which brings it to 0 and sets the end date sent.
		assertEquals("ABS005", errorCode(HttpMethod.PATCH, PATH + "/decreaseWearerInventory", with(inventory, "quantity", 5)));
		send(HttpMethod.PATCH, PATH + "/decreaseWearerInventory", with(inventory, "quantity", 4, "dateInactive", 20250101));
		String list = PATH + "/wearerInventories?customerNumber=5500&wearerNumber=5503";
		assertEquals(List.of(0, 20250101), List.of(page(list).get(0).get("maxInventory"), page(list).get(0).get("dateInactive")));
		// Reactivation sets dateInactive back to 99991231, which the activeOnly list shows.
		send(HttpMethod.PATCH, PATH + "/reactivateWearerInventory", inventory);
		assertEquals(99991231, page(list + "&activeOnly=true").get(0).get("dateInactive"));
		send(HttpMethod.PATCH, PATH + "/endDateChange", with(inventory, "dateInactive", 20300101));
		// The modification list names GBHEM, whose MODIFICATION_ID 5550 is the row inserted at the
		// start.
		send(HttpMethod.PATCH, PATH + "/modificationChange", with(inventory, "modifications", List.of(Map.of("modificationCode", "GBHEM"))));
		assertEquals(List.of(5550L), jdbc().queryForList("select MODIFICATION_ID from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ?",
				Long.class, id));
		// The end date change to 20300101, made before the modification change, is still in place
		// afterwards.
		assertEquals(20300101, page(list).get(0).get("dateInactive"));
	}

	@Test
	void workOrdersAndTheWearersEnd() {
		fixture();
		wearer(5504);
		Map<String, Object> inventory = Map.of("customerNumber", CUSTOMER, "wearerNumber", 5504, "sequenceNumber", 1, "productCode", "GBSHIRT",
				"sizeCode", "GBM", "finishingMethodCode", "GBF", "dateActive", 20240101, "maxInventory", 4);
		// maxInventory 4 is the quantity that the work order line is expected to order below.
		send(HttpMethod.POST, PATH + "/wearerInventories", inventory);
		Map<String, Object> workOrder = Map.of("customerNumber", CUSTOMER, "wearerNumber", 5504, "sequenceNumber", 1, "deliverFrom", 1, "remark",
				"new starter");
		assertEquals(201, send(HttpMethod.POST, PATH + "/wearerWorkOrder", workOrder).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, PATH + "/wearerWorkOrder", workOrder));
		// Reads the ordered quantity of customer 5500's work order lines, picked by the work
		// order's remark and the line's size link ID.
		String lines = "select L.QUANTITYORDERED from WORKORDERLINE L join WORKORDER WO on WO.WORKORDER_ID = L.WORKORDER_ID "
				+ "where WO.CUSTOMER_ID = 5500 and WO.REMARK = ? and L.SIZEDEFINITION_LINK_ID = ?";
		assertEquals(List.of(4), jdbc().queryForList(lines, Integer.class, "new starter", 5500));

		// a new size from today: the old line ends yesterday, the new one is delivered by a work order
		send(HttpMethod.PATCH, PATH + "/productSizeChange", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5504, "sequenceNumber", 1, "productCode",
				"GBSHIRT", "sizeCode", "GBM", "finishingMethodCode", "GBF", "newSizeCode", "GBL", "dateActive", TODAY, "woDeliverFrom", 1, "woRemark",
				"size change"));
		// The size-change work order is found by its own remark, and it too orders 4.
		assertEquals(List.of(4), jdbc().queryForList(lines, Integer.class, "size change", 5501));
		List<Map<String, Object>> inventories = page(PATH + "/wearerInventories?customerNumber=5500&wearerNumber=5504&activeOnly=true");
		// Only the new GBL line is still active after the change.
		assertEquals(List.of("GBL"), inventories.stream().map(i -> i.get("sizeCode")).toList());

		send(HttpMethod.PATCH, PATH + "/quitWearer", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5504, "dateInactive", TODAY,
				"cancelWorkOrders", true));
		// After the quit with cancelWorkOrders, both work orders share one status code, so the
		// distinct query returns a single value.
		String status = "select distinct S.CODE from WORKORDER WO join STATUS S on S.STATUS_ID = WO.STATUS_ID where WO.REMARK in ('new starter', 'size change')";
		assertEquals(List.of("40"), jdbc().queryForList(status, String.class));
		// dateInactive is widened to long before it is compared with TODAY.
		assertEquals(TODAY, ((Number) page(PATH + "?customerNumber=5500&wearerNumber=5504").get(0).get("dateInactive")).longValue());
		send(HttpMethod.PATCH, PATH + "/reactivateWearer", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5504));
		// After reactivation, the new end date is written to the wearer and to its active
		// inventory alike.
		send(HttpMethod.PATCH, PATH + "/changeWearerEndDate", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5504, "endDateChange", 20351231));
		assertEquals(20351231, page(PATH + "?customerNumber=5500&wearerNumber=5504").get(0).get("dateInactive"));
		assertEquals(20351231, page(PATH + "/wearerInventories?customerNumber=5500&wearerNumber=5504&activeOnly=true").get(0).get("dateInactive"));
	}

	@Test
	void lockers() {
		fixture();
		wearer(5505);
		// Bank and locker together name a locker of the customer, and repeating the post gets
		// ABS001.
		Map<String, Object> locker = Map.of("customerNumber", CUSTOMER, "bank", "B1", "locker", "12", "remark", "near the door");
		assertEquals(201, send(HttpMethod.POST, "/gateway/lockers", locker).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, "/gateway/lockers", locker));
		send(HttpMethod.PATCH, PATH + "/wearerEmployments", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5505, "sequenceNumber", 1, "bank", "B1",
				"locker", "12"));
		assertEquals(List.of("B1", "12"), List.of(employments(5505).get(0).get("bank"), employments(5505).get(0).get("locker")));
		// Inactivation is checked directly in the LOCKER table, where ACTIVE becomes N.
		assertEquals(200, send(HttpMethod.PATCH, "/gateway/lockers/inactivate", Map.of("customerNumber", CUSTOMER, "bank", "B1", "locker", "12"))
				.getStatusCode().value());
		assertEquals("N", jdbc().queryForObject("select ACTIVE from LOCKER where CUSTOMER_ID = 5500 and LOCKER = '12'", String.class));
		// an inactive locker is given to no one
		assertEquals("ABS002", errorCode(HttpMethod.PATCH, PATH + "/wearerEmployments", Map.of("customerNumber", CUSTOMER, "wearerNumber", 5505,
				"sequenceNumber", 1, "bank", "B1", "locker", "12")));
	}
}
