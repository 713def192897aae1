/*
 * Checks several gateway services over HTTP: customer special charges, card-portal payments on an
 * open invoice, PDF report export, lost-and-found scans and the start-my-day call on a route
 * control. Most tests call fixture() for customer 5500 and its products, then insert their own
 * rows with IDs from 5580 up, apart from the fixture's 5500 range. printReport and startMyDay need
 * no fixture. Each call is checked by the error code or status of the answer and, where it writes,
 * by reading tables or the exported files.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** Customer special charges, card portal payments, report printing, lost and found, start my day. */
class GatewayServicesTest extends GatewayTestBase {

	@Test
	void customerSpecialCharges() {
		fixture();
		String path = "/gateway/customerSpecialCharges";
		// GBFUEL is marked as a fixed amount (Y) and GBENV is not (N). The requests below must
		// match that choice.
		jdbc().update("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY) values (5580, 'GBFUEL', 'Y', 1)");
		jdbc().update("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY) values (5581, 'GBENV', 'N', 1)");
		// GBENV is not a fixed amount, so a fixedCharge for it is refused with CSC004. The same
		// charge is accepted below as a percentageCharge.
		assertEquals("CSC004", errorCode(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "specialChargeCode", "GBENV", "fixedCharge",
				Map.of("price", 5, "startDate", 20240101))));
		assertEquals(201, send(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "specialChargeCode", "GBFUEL", "fixedCharge", Map.of("price", 5.5,
				"startDate", 20240101))).getStatusCode().value());
		assertEquals(201, send(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "specialChargeCode", "GBENV", "percentageCharge", Map.of(
				"percentage", 2.5, "startDate", 20240101, "minimumAmount", 1, "maximumAmount", 10))).getStatusCode().value());
		// Posting GBFUEL again, now with no charge body at all, is refused with CSC007.
		assertEquals("CSC007", errorCode(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "specialChargeCode", "GBFUEL")));
		// This adds a second price with a later start date. The PATCH below finds that price by
		// its start date and changes it to 6.5.
		send(HttpMethod.POST, path + "/prices", Map.of("customerNumber", CUSTOMER, "specialChargeCode", "GBFUEL", "fixedCharge", Map.of("price", 6,
				"startDate", 20250101)));
		send(HttpMethod.PATCH, path + "/prices", Map.of("customerNumber", CUSTOMER, "specialChargeCode", "GBFUEL", "fixedCharge", Map.of("price", 6.5,
				"startDate", 20250101)));
		// the current price is the latest one that has started
		assertEquals(Map.of("price", 6.5, "startDate", 20250101), page(path + "?customerNumber=5500&specialChargeCode=GBFUEL").get(0).get("fixedCharge"));
		send(HttpMethod.DELETE, path + "/prices?customerNumber=5500&specialChargeCode=GBFUEL&startDate=20250101", null);
		// The second delete removes GBENV entirely. The last page then holds only GBFUEL, whose
		// current price falls back to the first one, 5.5.
		send(HttpMethod.DELETE, path + "?customerNumber=5500&specialChargeCode=GBENV", null);
		assertEquals(List.of(Map.of("price", 5.5, "startDate", 20240101)), page(path + "?customerNumber=5500").stream().map(c -> c.get("fixedCharge")).toList());
	}

	/** A card payment of 40 on invoice 55800 (100 open): a credit in a remit batch of payment type 8, applied to the invoice. */
	@Test
	void creditCardPortalPayment() {
		fixture();
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (5580, 'GBCUR', 2, 2)");
		// The not-exists guard inserts a transaction type only when no type with that number and
		// side exists yet: type 1 on the debit side and type 5 on the credit side.
		for (Object[] type : new Object[][] { { 5580, 1, "D" }, { 5581, 5, "C" } }) {
			jdbc.update("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, CODE, PREDEFINED) select ?, ?, ?, 'GB', 'Y' "
					+ "from DUAL where not exists (select 1 from ARTRANSACTIONTYPE where TYPENUMBER = ? and DEBITCREDIT = ?)", type[0], type[1], type[2],
					type[1], type[2]);
		}
		jdbc.update("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, CURRENCY_ID, "
				+ "INVOICEBUSINESSUNIT_ID, INVOICEDATE, TOTALAMOUNT) values (5580, 55800, ?, ?, 5580, 1, DATE '2024-02-01', 100)", CUSTOMER, CUSTOMER);
		// This is the open debit of the invoice: amount 100 with nothing applied yet. The payment
		// below must be applied to it.
		jdbc.update("insert into ARTRANSACTION (ARTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONDATE, DEBITCREDIT, "
				+ "ARTRANSACTIONTYPE_ID, CURRENCY_ID, AMOUNT, TOTALAPPLIEDAMOUNT, INVOICEHEADER_ID, INVOICENUMBER, ISOPEN_YN) values (5580, 1, ?, "
				+ "DATE '2024-02-01', 'D', (select ARTRANSACTIONTYPE_ID from ARTRANSACTIONTYPE where DEBITCREDIT = 'D' and TYPENUMBER = 1), 5580, 100, "
				+ "0, 5580, 55800, 'Y')", CUSTOMER);
		String path = "/gateway/creditCardPortals/creditCardPortal";
		// A paid amount of 0 is refused with CCP003.
		assertEquals("CCP003", errorCode(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "invoiceNumber", 55800, "paidAmount", 0)));
		// The payment time is passed as a single long of digits running from year to second.
		assertEquals(201, send(HttpMethod.POST, path, Map.of("customerNumber", CUSTOMER, "businessUnitCode", "BU1", "invoiceNumber", 55800,
				"paidAmount", 40, "paymentDateTime", 20240210103000L)).getStatusCode().value());
		assertEquals(40.0, jdbc.queryForObject("select TOTALAPPLIEDAMOUNT from ARTRANSACTION where ARTRANSACTION_ID = 5580", Double.class));
		// The query joins the new credit to its remit batch and to the cash application against
		// debit 5580.
		Map<String, Object> credit = jdbc.queryForMap("select A.AMOUNT, RB.PAYMENTTYPE, RB.TOTALAMOUNT, CA.AMOUNT APPLIED from ARTRANSACTION A "
				+ "join REMITBATCH RB on RB.REMITBATCH_ID = A.REMITBATCH_ID join CASHAPPLICATION CA on CA.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID "
				+ "where A.BILLTOCUSTOMER_LINK_ID = ? and A.DEBITCREDIT = 'C' and CA.DEBITARTRANSACTION_ID = 5580", CUSTOMER);
		// The four values are 40 credited, payment type 8, a batch total of 40 and 40 applied.
		// Each is converted from its JDBC Number before the compare.
		assertEquals(List.of(40.0, 8, 40.0, 40.0), List.of(((Number) credit.get("AMOUNT")).doubleValue(), ((Number) credit.get("PAYMENTTYPE")).intValue(),
				((Number) credit.get("TOTALAMOUNT")).doubleValue(), ((Number) credit.get("APPLIED")).doubleValue()));
		// The payment call leaves a Credit Card Portal folder under the log folder.
		assertTrue(new File(ABSFolders.getInstance().getLogFolder(), "Credit Card Portal").isDirectory());
	}

	/** The import error list exported as PDF through the report engine (its stand-in writes the file). */
	@Test
	void printReport() {
		// The report run 5580 carries the number 77, the string GBIMPORT and business unit BU1.
		jdbc().update("insert into REPORTPARAM (REPORTPARAM_ID, NUMBERVALUE, STRINGVALUE, STRINGVALUE1) values (5580, 77, 'GBIMPORT', 'BU1')");
		File folder = new File("target/test-data/gb-pdf");
		folder.mkdirs();
		Map<String, Object> request = Map.of("reportRunID", 5580, "reportName", "ImportDelNoteErrorList.rpt", "operation", 2, "languageCode", "EN",
				"pdfExportPath", folder.getAbsolutePath());
		// Without pdfExportPath, the export is refused with PRR007.
		assertEquals("PRR007", errorCode(HttpMethod.POST, "/gateway/printReport", Map.of("reportRunID", 5580, "reportName", "OrderForm.rpt",
				"operation", 2, "languageCode", "EN")));
		assertEquals("OK", errorCode(HttpMethod.POST, "/gateway/printReport", request));
		// The exported file is named from the run's string value plus _EF. A length above 0 shows
		// it holds content.
		assertTrue(new File(folder, "GBIMPORT_EF.pdf").length() > 0);
		// Report run 5589 has no REPORTPARAM row, and the call is refused with PRR009.
		assertEquals("PRR009", errorCode(HttpMethod.POST, "/gateway/printReport", Map.of("reportRunID", 5589, "reportName", "OrderForm.rpt",
				"operation", 2, "languageCode", "EN", "pdfExportPath", folder.getAbsolutePath())));
	}

	/**
	 * Delivery note 55820 exported as its delivery note, correction ticket and order form; the delivery note's report run says the
	 * plant is no point of sale (no POINTOFSALE licence).
	 */
	@Test
	void printDeliveryNoteCorrectionTicketAndOrderForm() {
		fixture();
		jdbc().update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, "
				+ "DELIVERYDATE) values (5582, 55820, ?, 5500, 5500, 1, DATE '2024-03-04')", CUSTOMER);
		jdbc().update("insert into REPORTPARAM (REPORTPARAM_ID, NUMBERVALUE, STRINGVALUE1) values (5582, 55820, 'BU1')");
		// Each pair gives a report and the file name it must produce. Only the order form adds
		// _OF.
		String[][] reports = { { "DeliveryNote.rpt", "DN_55820" }, { "CorrectionTicket.rpt", "DN_55820" }, { "OrderForm.rpt", "DN_55820_OF" } };
		for (String[] report : reports) {
			// Each report gets its own folder, so a file written by one report cannot pass the
			// check of another.
			File folder = new File("target/test-data/gb-" + report[0]);
			folder.mkdirs();
			assertEquals("OK", errorCode(HttpMethod.POST, "/gateway/printReport", Map.of("reportRunID", 5582, "reportName", report[0], "operation", 2,
					"languageCode", "EN", "pdfExportPath", folder.getAbsolutePath())), report[0]);
			assertTrue(new File(folder, report[1] + ".pdf").length() > 0, report[0]);
		}
		// Exactly one REPORTPARAM row for note 55820 has NUMBER2VALUE 1, and its STRINGVALUE1 is
		// N.
		assertEquals(List.of("N"), jdbc().queryForList("select STRINGVALUE1 from REPORTPARAM where NUMBERVALUE = 55820 and NUMBER2VALUE = 1", String.class));
	}

	/** Items carrying the plant's lost-and-found flag (setting LOSTANDFOUNDFLAG) since a date. */
	@Test
	void lostAndFoundScans() throws Exception {
		fixture();
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into FLAG (FLAG_ID, CODE, FLAGTYPE) values (5580, 'GBLOST', 1)");
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID) "
				+ "values (5580, 1, 'GB0001', 5500, 5500, ?)", CUSTOMER);
		// The flag's start date decides which query dates find the item.
		jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, REMARK) values (5580, 5580, DATE '2024-03-02', 'in the laundry chute')");
		String path = "/gateway/scans/lostAndFoundInfo?date=";
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
		// A query for today is refused with the message key msgDateInTheFutureORToday.
		assertEquals("msgDateInTheFutureORToday", errorCode(HttpMethod.GET, path + today, null));
		// A date before the flag's start returns 204 while the LOSTANDFOUNDFLAG setting is absent.
		assertEquals(204, send(HttpMethod.GET, path + "01032024", null).getStatusCode().value());
		// Closing the resource ends the setting when the try block ends, so later tests do not see
		// it.
		try (AutoCloseable flag = setting("LOSTANDFOUNDFLAG", 'S', "GBLOST")) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) get(path + "01032024").get("lostAndFoundItems");
			assertEquals(List.of(List.of("GB0001", "GBSHIRT", "GBM", 5500, 20240302, "in the laundry chute")), items.stream().map(i -> List.of(
					i.get("primaryID"), i.get("productCode"), i.get("sizeCode"), i.get("customerNumber"), i.get("flagStartDate"), i.get("remark"))).toList());
			// A query date after the flag's start date finds nothing, so only flags started on or
			// after the date are listed.
			assertEquals(204, send(HttpMethod.GET, path + "03032024", null).getStatusCode().value());
		}
	}

	/** A driver starts the day on route 55 of plant P1 (route control of 2024-03-06); not on a settled route. */
	@Test
	void startMyDay() {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (5580, 55, 1)");
		// Route 55 has an open control (settlement status 0) on the first day and a control with
		// status 2 on the next day.
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS, REVIEWED) values (5580, 5580, DATE '2024-03-06', 0, 'N')");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, SETTLEMENTSTATUS, REVIEWED) values (5581, 5580, DATE '2024-03-07', 2, 'N')");
		// The username has a leading space, and the timestamp is given as month, day, year and
		// then time. The driving date is appended by each call.
		String path = "/gateway/startMyDay/startMyDayInfo?plantCode=P1&routeNumber=55&username= driver1&timestamp=03062024 06:15:00&drivingDate=";
		assertEquals("OK", errorCode(HttpMethod.POST, path + "03062024", null));
		// The stored username comes back trimmed and upper-cased, and the timestamp is parsed into
		// the route control of the first day.
		assertEquals(Map.of("STARTMYDAYUSERNAME", "DRIVER1", "STARTMYDAYTIMESTAMP", java.sql.Timestamp.valueOf("2024-03-06 06:15:00")),
				jdbc.queryForMap("select STARTMYDAYUSERNAME, STARTMYDAYTIMESTAMP from ROUTECONTROL where ROUTECONTROL_ID = 5580"));
		// The next day's control has settlement status 2, so starting the day on it answers 409.
		assertEquals(409, send(HttpMethod.POST, path + "03072024", null).getStatusCode().value());
		// There is no route control on the third day, and the call answers 400.
		assertEquals(400, send(HttpMethod.POST, path + "03082024", null).getStatusCode().value());
	}
}
