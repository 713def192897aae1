/*
 * Exercises the gateway's billing endpoints for test world 44: price approval, the
 * full-payment-on-delivery flag, purchase orders and sales notes. Shared rows come from world(N)
 * and department(N) of the base class and are written once under a class lock. Each test then
 * inserts its own rows with ids from 44001 up, sends requests through send, errorCode, page and
 * get, and checks both the returned codes and the stored rows.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** Price approval, full payment on delivery, purchase orders and sales notes of customer 44001. */
class BillingControllersTest extends LogisticsTestBase {

	/**
	 * World number of this class. CUSTOMER is what customer(N) yields, and the tests also reuse it
	 * as the id of related rows such as the product, size definition and stockroom.
	 */
	private static final int N = 44;
	private static final long CUSTOMER = customer(N);
	/**
	 * Guards the one-time writing of the shared rows across the tests of this class.
	 */
	private static boolean written;

	@BeforeEach
	void rows() {
		synchronized (BillingControllersTest.class) {
			if (!written) {
				world(N);
				department(N);
				// Links user group 1 to business unit 1 only if that pair is missing, so running
				// it again adds no second row.
				jdbc().update("insert into BUSINESSUNITSPERUSERGROUP (USERGROUP_ID, BUSINESSUNIT_ID) select 1, 1 from DUAL "
						+ "where not exists (select 1 from BUSINESSUNITSPERUSERGROUP where USERGROUP_ID = 1 and BUSINESSUNIT_ID = 1)");
				written = true;
			}
		}
	}

	/** A price shown at 13:48:19 is approved: it starts today, unless another price of its line already does. */
	@Test
	void priceApproval() {
		JdbcTemplate jdbc = jdbc();
		for (long id = 44001; id <= 44002; id++) {
			jdbc.update("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE, TIMESTAMP) "
					+ "values (?, 44001, 1, 0.5, DATE '2026-01-01', TIMESTAMP '2026-03-06 13:48:19.123')", id);
		}
		String path = "/gateway/priceApproval/approvePrice?tableName=CUSTOMERWASHPRICE&recordID=";
		// The timestamp parameter is MMddyyyy HH:mm:ss, so 03062026 is 6 March 2026. The time
		// 13:48:18 does not match the row, which gives 409, while 13:48:19 matches despite the
		// .123 fraction.
		assertEquals(409, send(HttpMethod.PATCH, path + "44001&timestamp=03062026 13:48:18", null).getStatusCode().value());
		// Record 44009 does not exist, and the answer is 400.
		assertEquals(400, send(HttpMethod.PATCH, path + "44009&timestamp=03062026 13:48:19", null).getStatusCode().value());
		assertEquals("OK", errorCode(HttpMethod.PATCH, path + "44001&timestamp=03062026 13:48:19", null));
		// Approving price 44001 moved its start date from 2026-01-01 to today.
		assertEquals(Date.valueOf(LocalDate.now()), jdbc.queryForObject("select STARTDATE from CUSTOMERWASHPRICE where CUSTOMERWASHPRICE_ID = 44001",
				Date.class));
		// Price 44002 would also start today on the line where 44001 now does, so its approval is
		// refused with this message.
		assertEquals("Could not set price start date due to conflicting dates!", errorCode(HttpMethod.PATCH, path + "44002&timestamp=03062026 13:48:19",
				null));
	}

	@Test
	void fullPaymentOnDelivery() {
		String path = "/gateway/fullPaymentsOnDelivery";
		// Without the fullPaymentOnDelivery field the request is refused with FPD002. Sent as
		// true, the flag is stored as 'Y'.
		assertEquals("FPD002", errorCode(HttpMethod.PATCH, path, Map.of("debtorNumber", CUSTOMER)));
		assertEquals("OK", errorCode(HttpMethod.PATCH, path, Map.of("debtorNumber", CUSTOMER, "fullPaymentOnDelivery", true)));
		assertEquals("Y", jdbc().queryForObject("select FULLPAYMENTONDELIVERY from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?", String.class, CUSTOMER));
	}

	/** Purchase order 44001 (sent to supplier 440) is read with its line and confirmed: the line's ordered quantity is confirmed. */
	@Test
	void purchaseOrders() {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (44001, 440, 'Weaver')");
		// The header takes the STATUS_ID of status type PO code 20 through a subquery, and its
		// stockroom id is CUSTOMER.
		jdbc.update("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, STATUS_ID, BUSINESSUNIT_ID, "
				+ "SUPPLIER_ID, STOCKROOM_ID, ORDERDATE, REQUESTEDDATE, TIMESTAMP) values (44001, 44001, 1, (select STATUS_ID from STATUS where STATUSTYPE = 'PO' "
				+ "and CODE = '20'), 1, 44001, ?, DATE '2026-02-01', DATE '2026-03-01', SYSTIMESTAMP)", CUSTOMER);
		// The line orders 50 with 5 cancelled, and its product and size link ids reuse CUSTOMER.
		jdbc.update("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
				+ "QUANTITYORDERED, QUANTITYCANCELLED, PURCHASEPRICE, TIMESTAMP) values (44001, 44001, ?, ?, 50, 5, 3.5, SYSTIMESTAMP)", CUSTOMER, CUSTOMER);
		Map<String, Object> order = page("/gateway/purchaseOrders?supplierNumber=440").get(0);
		// The requested date 2026-03-01 comes back as the number 20260301, and the stockroom comes
		// back by its code SR44.
		assertEquals(List.of(44001, "SR44", 20260301), List.of(order.get("purchaseOrderNumber"), order.get("stockroomCode"), order.get("requestedDate")));
		assertEquals("Weaver", get("/gateway/purchaseOrders/44001?businessUnitCode=BU1").get("supplierName"));
		assertEquals(List.of("P44", 50), page("/gateway/purchaseOrders/purchaseOrderLines/44001?businessUnitCode=BU1").stream()
				.map(line -> List.of(line.get("productCode"), line.get("quantityOrdered"))).findFirst().orElseThrow());

		Map<String, Object> confirm = Map.of("businessUnitCode", "BU1", "purchaseOrderNumber", 44001, "remark", "ok");
		// Confirming moves the header from status code 20 to 25 and confirms 45 on the line, that
		// is 50 ordered less 5 cancelled.
		assertEquals("OK", errorCode(HttpMethod.PATCH, "/gateway/purchaseOrders/confirm", confirm));
		assertEquals("25", jdbc.queryForObject("select S.CODE from PURCHASEORDERHEADER H join STATUS S on S.STATUS_ID = H.STATUS_ID "
				+ "where H.PURCHASEORDERHEADER_ID = 44001", String.class));
		assertEquals(45, jdbc.queryForObject("select QUANTITYCONFIRMED from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = 44001", Integer.class));
		// Confirming the same order a second time is refused with PUR002.
		assertEquals("PUR002", errorCode(HttpMethod.PATCH, "/gateway/purchaseOrders/confirm", confirm));
	}

	@Test
	void salesNote() {
		JdbcTemplate jdbc = jdbc();
		// SR44B belongs to business unit 1 but, unlike stockroom CUSTOMER, is not entered as
		// servicing it. A sales note naming SR44B is refused with SAL023.
		jdbc.update("insert into STOCKROOM (STOCKROOM_ID, CODE, BUSINESSUNIT_ID) values (44002, 'SR44B', 1)");
		jdbc.update("insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (?, 1, 1)", CUSTOMER);
		jdbc.update("insert into REASONCODE (REASONCODE_ID, CODE, REASONTYPE) values (44001, 'SALE44', 9)");
		jdbc.update("insert into ORDERPRIORITY (ORDERPRIORITY_ID, CODE, ORDERTYPE, DEFAULTPRIORITY, ACTIVE) values (44001, 'N44', 0, 'N', 'Y')");
		// Dates are sent as yyyyMMdd numbers, with today used for both the order date and the
		// delivery date.
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		// A mutable copy, so stockroomCode can be replaced for the second attempt.
		Map<String, Object> note = new java.util.HashMap<>(Map.of("customerNumber", CUSTOMER, "stockroomCode", "SR44B", "departmentNumber", 1,
				"consumptionPointNumber", 1, "creationBusinessUnitCode", "BU1", "reasonCode", "SALE44", "priorityCode", "N44", "orderDate",
				Long.valueOf(today), "requestedDeliveryDate", Long.valueOf(today), "workOrderLines", List.of(Map.of("productCode", "P44", "sizeCode",
						"S44", "finishingMethodCode", "F44", "codeUniquely", "N", "quantity", 3, "salesPrice", 4.5))));
		assertEquals("SAL023", errorCode(HttpMethod.POST, "/gateway/salesNotes", note));
		note.put("stockroomCode", "SR44");
		Map<String, Object> added = send(HttpMethod.POST, "/gateway/salesNotes", note).getBody();
		assertEquals("OK", added.get("errorCode"));
		Map<String, Object> workOrder = jdbc.queryForMap("select W.WORKORDERNUMBER, W.PROCESSINGSTOCKROOM_ID, L.QUANTITYORDERED, L.SALESPRICE "
				+ "from WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID where W.CUSTOMER_ID = ?", CUSTOMER);
		// The work order carries the sales note number that was returned and the processing
		// stockroom CUSTOMER, and its line keeps quantity 3 and price 4.5.
		assertEquals(List.of(((Number) added.get("salesNoteNumber")).longValue(), CUSTOMER, 3L, 4.5), List.of(((Number) workOrder.get("WORKORDERNUMBER"))
				.longValue(), ((Number) workOrder.get("PROCESSINGSTOCKROOM_ID")).longValue(), ((Number) workOrder.get("QUANTITYORDERED")).longValue(),
				((Number) workOrder.get("SALESPRICE")).doubleValue()));
	}
}
