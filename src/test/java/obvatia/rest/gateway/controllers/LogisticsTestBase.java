package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rows of the customer, logistics and billing tests of the gateway, one set per test class n (IDs
 * n * 1000 + 1): customer n001 (market segment, mail, visit and delivery point addresses, delivered on
 * Monday and Thursday, activity An processed and invoiced by BU1) with delivery point DPn; product Pn
 * of group PGn (activity An) in size Sn and finishing method Fn; stockroom SRn.
 */
public abstract class LogisticsTestBase extends GatewayTestBase {

	/** The customer number (and ID) of the rows of test class n. */
	protected static long customer(int n) {
		// For n = 45 this gives 45001; the long factor keeps the product in long arithmetic, and
		// every row of class n uses this one ID.
		return n * 1000L + 1;
	}

	/**
	 * Writes the rows described on the class, all keyed by customer(n), so two classes with
	 * different n never share an ID or code.
	 */
	protected void world(int n) {
		JdbcTemplate jdbc = jdbc();
		long id = customer(n);
		// Addresses id, id + 1 and id + 2 become the mail, visit and delivery point addresses
		// below, named Street 0 to Street 2.
		for (long address = id; address < id + 3; address++) {
			jdbc.update("insert into ADDRESS (ADDRESS_ID, STREET, HOUSENUMBER, ZIPCODE, CITY, LATITUDE, LONGITUDE, TIMESTAMP) "
					+ "values (?, ?, 7, '1000', 'Springfield', 51.5, 4.25, SYSTIMESTAMP)", address, "Street " + (address - id));
		}
		jdbc.update("insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE) values (?, ?)", id, "MS" + n);
		// Mail address is id and visit address id + 1; the market segment uses the same ID as the
		// customer.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, DATEACTIVE, DATEINACTIVE, DEFAULTBUSINESSUNIT_ID, "
				+ "DEFAULTINVOICEBUSINESSUNIT_ID, MAILADDRESS_ID, VISITADDRESS_ID, LANGUAGE_ID, MARKETSEGMENT_ID, TIMESTAMP) values (?, ?, ?, ?, 'Y', "
				+ "DATE '2020-01-01', DATE '9999-12-31', 1, 1, ?, ?, 1, ?, SYSTIMESTAMP)", id, id, "Hotel " + n, "HOTEL" + n, id, id + 1, id);
		jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?)", id, id, "Hotel " + n);
		// Days 1 and 4 are the Monday and Thursday deliveries of the class comment.
		for (int day : new int[] { 1, 4 }) {
			jdbc.update("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (?, ?, 0)", id, day);
		}
		// The delivery point takes the third address, id + 2.
		jdbc.update("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE, ADDRESS_ID, TIMESTAMP) "
				+ "values (?, ?, ?, 'Back door', 'Y', ?, SYSTIMESTAMP)", id, id, "DP" + n, id + 2);
		jdbc.update("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (?, ?, 'Y')", id, "A" + n);
		// Business unit 1 both carries and invoices activity An.
		jdbc.update("insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, BUSINESSUNIT_ID, ACTIVITY_ID, INVOICEDBYBUSINESSUNIT_ID) "
				+ "values (?, 1, ?, 1)", id, id);
		jdbc.update("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, "
				+ "CUTOFFDATE, TIMESTAMP) values (?, ?, ?, 1, 1, DATE '2025-12-31', SYSTIMESTAMP)", id, id, id);
		jdbc.update("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID, ACTIVE) values (?, ?, ?, 'Y')", id, "PG" + n, id);
		jdbc.update("insert into PRODUCTGROUP_DESC (PRODUCTGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, 'Towels')", id);
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, ?, 0, 'Y')", id, "P" + n, id);
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", id, "S" + n);
		jdbc.update("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (?, ?, 'Y')", id, id);
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, ?, 'Y')", id, "F" + n);
		jdbc.update("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (?, ?)", id, id);
		jdbc.update("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, BUSINESSUNIT_ID) values (?, ?, 'Stock', 1)", id, "SR" + n);
	}

	/** Cost center CCn, department 1 and its distribution point 1 (at DPn) of the customer, added through the gateway. */
	protected void department(int n) {
		long customer = customer(n);
		// Cost center first: the department and the distribution point refer to it by its code
		// CCn.
		assertEquals(201, send(HttpMethod.POST, "/gateway/costCenters", Map.of("customerNumber", customer, "code", "CC" + n, "description", "Kitchen",
				"poNumber", "PO-" + n)).getStatusCode().value());
		assertEquals(201, send(HttpMethod.POST, "/gateway/departments", Map.of("customerNumber", customer, "departmentNumber", 1, "description", "Kitchen",
				"costCenterCode", "CC" + n)).getStatusCode().value());
		// The delivery point code DPn only resolves after world(n) has run for the same n.
		assertEquals(201, send(HttpMethod.POST, "/gateway/distributionPoints", Map.of("customerNumber", customer, "departmentNumber", 1,
				"distributionPointNumber", 1, "description", "Rack", "costCenterCode", "CC" + n, "deliveryPointCode", "DP" + n)).getStatusCode().value());
	}

	/** The key of the product list entry of product Pn at distribution point 1 of department 1. */
	protected static Map<String, Object> productAtDistributionPoint(int n) {
		return Map.of("customerNumber", customer(n), "departmentNumber", 1, "distributionPointNumber", 1, "productCode", "P" + n, "sizeDefinitionCode",
				"S" + n, "finishingMethodCode", "F" + n);
	}

	/** The same key as query parameters. */
	protected static String productQuery(int n) {
		// Must carry the same values as productAtDistributionPoint(n), or the two forms name
		// different entries.
		return "customerNumber=" + customer(n) + "&departmentNumber=1&distributionPointNumber=1&productCode=P" + n + "&sizeDefinitionCode=S" + n
				+ "&finishingMethodCode=F" + n;
	}
}
