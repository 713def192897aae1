/*
 * Tests the /gateway/customers endpoints against test world 41: reading customers, addresses and
 * delivery points, master accounts, inactivation, product groups per customer, billing comments
 * and activities. The shared rows come from world(N), written once under a class lock, and tests
 * that change data insert or update their own rows first. The activities test adds an activity
 * directly through PDCustomerActivities inside a server session, then reads both activities back
 * over REST.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDCustomerActivities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** /gateway/customers: customers, addresses, delivery points, inactivation, product groups, billing comments, activities. */
class CustomerControllerTest extends LogisticsTestBase {

	/**
	 * World number of this class. CUSTOMER is what customer(N) yields and also serves as the id of
	 * related rows.
	 */
	private static final int N = 41;
	private static final long CUSTOMER = customer(N);
	/**
	 * Guards the one-time call of world(N) across the tests of this class.
	 */
	private static boolean written;

	@BeforeEach
	void rows() {
		synchronized (CustomerControllerTest.class) {
			if (!written) {
				world(N);
				written = true;
			}
		}
	}

	@Test
	void customersAddressesAndDeliveryPointsAreRead() {
		assertEquals("Hotel 41", ((Map<?, ?>) get("/gateway/customers/number:" + CUSTOMER).get("mainInfo")).get("name"));
		// The list covers all customers, so limit=10000 and a filter on customerNumber are used to
		// find this one.
		Map<String, Object> addresses = page("/gateway/customers/addresses?limit=10000").stream()
				.filter(a -> ((Number) a.get("customerNumber")).longValue() == CUSTOMER).findFirst().orElseThrow();
		// The world rows give the mail address Street 0, the visit address Street 1 and the
		// delivery point's address Street 2.
		assertEquals("Street 0", ((Map<?, ?>) addresses.get("mailAddress")).get("street"));
		assertEquals("Street 1", ((Map<?, ?>) addresses.get("visitAddress")).get("street"));
		Map<String, Object> deliveryPoint = page("/gateway/customers/number:" + CUSTOMER + "/deliveryPoints").get(0);
		assertEquals("DP41", deliveryPoint.get("deliveryPointCode"));
		assertEquals("Street 2", ((Map<?, ?>) deliveryPoint.get("deliveryAddress")).get("street"));
	}

	/** Customers changed since a time, all or those of a master account. */
	@Test
	void changedCustomersAndMasterAccounts() {
		// Exactly one customer named Hotel 41 must appear among all customers.
		assertEquals(1, page("/gateway/customers?limit=10000").stream().filter(c -> "Hotel 41".equals(((Map<?, ?>) c.get("mainInfo")).get("name")))
				.count());
		// Before the update the customer is no master account, so the list is empty.
		assertEquals(List.of(), page("/gateway/customers?masterAccountNumber=" + CUSTOMER));
		// Makes the customer its own master account, so it is listed as a member, with its own
		// number as masterAccountNumber.
		jdbc().update("update CUSTOMER set MASTERACCOUNT = 1, MASTERACCOUNT_ID = CUSTOMER_ID where CUSTOMER_ID = ?", CUSTOMER);
		Map<String, Object> member = page("/gateway/customers?masterAccountNumber=" + CUSTOMER + "&fields=masterAccInfo").get(0);
		assertEquals(List.of(CUSTOMER, CUSTOMER), List.of(((Number) ((Map<?, ?>) member.get("mainInfo")).get("customerNumber")).longValue(),
				((Number) ((Map<?, ?>) member.get("masterAccInfo")).get("masterAccountNumber")).longValue()));
	}

	@Test
	void customerIsInactivated() {
		String path = "/gateway/customers/inactivateCustomer";
		// The unknown lost reason NONE gives ABS002. After PRICE41 is inserted as a lost reason
		// ('Y'), the same request succeeds.
		assertEquals("ABS002", errorCode(HttpMethod.PATCH, path, Map.of("customerNumber", CUSTOMER, "dateInactive", 20991201, "lostReasonCode", "NONE")));
		jdbc().update("insert into GAINLOSTREASON (GAINLOSTREASON_ID, CODE, LOSTREASON) values (41001, 'PRICE41', 'Y')");
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("customerNumber", CUSTOMER, "dateInactive", 20991201, "lostReasonCode", "PRICE41")));
		// The date 20991201 is stored as 2099-12-01.
		assertEquals(Date.valueOf("2099-12-01"), jdbc().queryForObject("select DATEINACTIVE from CUSTOMER where CUSTOMER_ID = ?", Date.class, CUSTOMER));
	}

	@Test
	void productGroupsPerCustomer() {
		String path = "/gateway/customers/productGroupsPerCustomer";
		// Group PG41 with default stockroom SR41, marked as fixed.
		Map<String, Object> group = Map.of("customerNumber", CUSTOMER, "productGroupCode", "PG41", "customCode", "T", "defaultStockroomDefined", true,
				"stockroomCode", "SR41", "fixedStockroom", true);
		// Creating the group is answered with 201, and posting the same group again gives ABS001.
		assertEquals(201, send(HttpMethod.POST, path, Map.of("productGroupPerCustomer", List.of(group))).getStatusCode().value());
		assertEquals("ABS001", errorCode(HttpMethod.POST, path, Map.of("productGroupPerCustomer", List.of(group))));
		assertEquals("SR41", page(path + "/" + CUSTOMER).get(0).get("stockroomCode"));
		// The update sends only active and customDescription, yet defaultStockroomDefined reads
		// back false afterwards, although it was created true.
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("productGroupPerCustomer", List.of(Map.of("customerNumber", CUSTOMER,
				"productGroupCode", "PG41", "active", false, "customDescription", "Bath")))));
		Map<String, Object> changed = page(path + "/" + CUSTOMER).get(0);
		assertEquals(List.of(false, "Bath", false), List.of(changed.get("active"), changed.get("customDescription"), changed.get("defaultStockroomDefined")));
	}

	@Test
	void billingComments() {
		String path = "/gateway/customers/customerBillingComments";
		// A six-line description is refused with CBC004, while a one-line description is created.
		assertEquals("CBC004", errorCode(HttpMethod.POST, path, comment(20260101, null, "1\n2\n3\n4\n5\n6")));
		assertEquals(201, send(HttpMethod.POST, path, comment(20260101, null, "Deliver at the back door")).getStatusCode().value());
		// An end date of 20251231, before the start 20260101, gives NBD002. An end of 20261231 is
		// accepted together with a new description.
		assertEquals("NBD002", errorCode(HttpMethod.PATCH, path, comment(null, 20251231L, null)));
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, comment(null, 20261231L, "Ring twice")));
		Map<String, Object> read = page(path + "?customerNumber=" + CUSTOMER).get(0);
		// Dates come back as yyyyMMdd integers.
		assertEquals(List.of(20260101, 20261231, "Ring twice"), List.of(read.get("startDate"), read.get("endDate"), read.get("description")));
	}

	/**
	 * Builds a request for one billing comment of CUSTOMER with type 1. A null argument leaves its
	 * field out, which is why a HashMap is used: Map.of rejects null values.
	 */
	private static Map<String, Object> comment(Integer startDate, Long endDate, String description) {
		Map<String, Object> comment = new java.util.HashMap<>(Map.of("type", 1));
		if (startDate != null)
			comment.put("startDate", startDate);
		if (endDate != null)
			comment.put("endDate", endDate);
		if (description != null)
			comment.put("description", description);
		return Map.of("customerBillingComments", List.of(Map.of("customerNumber", CUSTOMER, "billingComment", comment)));
	}

	/** Adding activities needs the REST_CUSTOMER licence (ABS008); what it guards, the customer's activity, is made behind it. */
	@Test
	void customerActivities() throws Exception {
		String path = "/gateway/customers/customerActivities";
		Map<String, Object> request = Map.of("customerNumber", CUSTOMER, "customerActivities", List.of(Map.of("activityCode", "A41")));
		// Without the licence, both adding (POST) and changing (PATCH) answer ABS008.
		assertEquals("ABS008", errorCode(HttpMethod.POST, path, request));
		assertEquals("ABS008", errorCode(HttpMethod.PATCH, path, request));

		// Activity B41 gets id 41002, while A41 comes from the world rows.
		jdbc().update("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (41002, 'B41', 'Y')");
		PDCustomerActivities pdCustomerActivities = Main.getBean(PDCustomerActivities.class);
		Main.getBean(ServerSessionMgr.class).runInServerSession(app -> {
			// A41 is already processed in plant 1 by BU1 (PLC005), B41 is not
			assertEquals(1L, pdCustomerActivities.getProcessBUForCustomerActivityPlant(CUSTOMER, CUSTOMER, 1));
			assertEquals(-1L, pdCustomerActivities.getProcessBUForCustomerActivityPlant(CUSTOMER, 41002, 1));
			CustomerActivities activity = new CustomerActivities(false, false, true);
			activity.setCustomer(new Customer(CUSTOMER));
			activity.setActivity(new Activity(41002));
			activity.setProcessBusinessUnit(new BusinessUnit(1));
			activity.setInvoiceBusinessUnit(new BusinessUnit(1));
			// The cut-off date 2026-01-31 comes back over REST as 20260131.
			activity.setCutOffDate(Date.valueOf(LocalDate.of(2026, 1, 31)));
			pdCustomerActivities.create(activity);
		});
		// Sorting by activity code puts A41 before B41, whatever order the page returns.
		List<Map<String, Object>> activities = page(path + "/" + CUSTOMER).stream()
				.sorted(java.util.Comparator.comparing(a -> (String) a.get("activityCode"))).toList();
		assertEquals(List.of("A41", "B41"), activities.stream().map(a -> a.get("activityCode")).toList());
		// A41's cut-off 20251231 comes from the world rows and B41's from the value set above.
		// Only B41 includes charges not related to the activity.
		assertEquals(List.of(20251231, 20260131), activities.stream().map(a -> a.get("cutOffDate")).toList());
		assertEquals(List.of(false, true), activities.stream().map(a -> a.get("includeNotActivityRelCharges")).toList());
	}
}
