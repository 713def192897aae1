package obvatia.bl.invgen.cust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.invgen.InvoiceTestData;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The invoice run of a customer: started for a route control by the automated route documents of
 * the gateway, and by the desktop client through the bean in a server session; its invoices are then
 * settled by the automatic settlement.
 */
class CustomerInvoiceGeneratorTest extends ServerTestBase {

	/**
	 * Route control invoices through the gateway, then settled by process 161.
	 */
	@Test
	void routeControlInvoicesAreMadeThroughTheGateway() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// A garment product (2) billed by method 1.
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 81000, 2, 1);
		// A residual value of 20 on the driving date becomes the invoice's only line, of type 10.
		data.outOfCirculation(jdbc, 81001, InvoiceTestData.END, 20);
		// billed to another customer, its debtor; the route is settled automatically
		jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (81009, 81009, 'Debtor')");
		jdbc.update("update CUSTOMER set DEBTOR_ID = 81009 where CUSTOMER_ID = 81000");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, AUTOMATICSETTLEMENT) values (81000, 810, 1, 'Y')");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (81000, 81000, 1, ?)", InvoiceTestData.END);
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID) values (81000, 81000, 1, 81000)");
		// The driving date is given as yyyyMMdd and equals END.
		Map<String, Object> request = Map.of("plantCode", "P1", "routeNumber", 810, "drivingDate", 20260308, "webServiceLogID", 0);

		// settlement is off in the seed: no invoice generation for route controls
		ResponseEntity<Map> refused = call(HttpMethod.POST, "/gateway/automatedRouteDocuments/invoices", gateway(), request, Map.class);
		// With settlement off, the gateway answers 412 with RSC019 and starts nothing.
		assertEquals(412, refused.getStatusCode().value());
		assertEquals("RSC019", refused.getBody().get("errorCode"));

		try (AutoCloseable settlement = setting("SETTLEMENTACTIVE", 'B', "Y")) {
			ResponseEntity<Map> started = call(HttpMethod.POST, "/gateway/automatedRouteDocuments/invoices", gateway(), request, Map.class);
			assertEquals(200, started.getStatusCode().value(), String.valueOf(started.getBody()));
			assertEquals("OK", started.getBody().get("errorCode"));
			// The invoices are made after the answer. Poll every 200 ms for up to 60 s until
			// INVOICESGENSTATUS is 2.
			long end = System.currentTimeMillis() + 60_000;
			while (jdbc.queryForObject("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 81000", Integer.class) != 2
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
		}
		// Checked again after the loop, so a timeout fails here instead of passing silently.
		assertEquals(2, jdbc.queryForObject("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 81000", Integer.class));
		Map<String, Object> header = jdbc.queryForMap("select INVOICEHEADER_ID, STOP_ID, INVOICEDATE from INVOICEHEADER where ROUTECONTROL_ID = 81000");
		assertEquals(81000L, ((Number) header.get("STOP_ID")).longValue());
		List<Map<String, Object>> lines = jdbc.queryForList("select IL.AMOUNT, LT.TYPE from INVOICELINE IL join INVOICELINETYPE LT "
				+ "on LT.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID where IL.INVOICEHEADER_ID = ?", header.get("INVOICEHEADER_ID"));
		assertEquals(1, lines.size());
		assertEquals(10, ((Number) lines.get(0).get("TYPE")).intValue());
		assertEquals(20.0, ((Number) lines.get(0).get("AMOUNT")).doubleValue(), 0.001);
		assertEquals(header.get("INVOICEHEADER_ID"), jdbc.queryForObject("select INVOICEHEADER_ID from OUTOFCIRCULATIONHISTORY "
				+ "where OUTOFCIRCULATIONHISTORY_ID = 81001", Object.class));
		// the route control's invoices are made: a second start is a conflict
		try (AutoCloseable settlement = setting("SETTLEMENTACTIVE", 'B', "Y")) {
			// The second start, with settlement on again, must be refused with 409.
			assertEquals(409, call(HttpMethod.POST, "/gateway/automatedRouteDocuments/invoices", gateway(), request, Map.class).getStatusCode().value());
		}

		// the header: bill-to debtor, its number, the status of a made invoice, the totals of its line
		Object id = header.get("INVOICEHEADER_ID");
		// The invoice number equals the header's ID here. Casting to decimal(9, 2) prints 20 as
		// 20.00.
		assertEquals("81009/" + id + "/IN2/20.00/20.00/1", jdbc.queryForObject("select IH.BILLTOCUSTOMER_LINK_ID || '/' || IH.INVOICENUMBER || '/' "
				+ "|| S.STATUSTYPE || S.CODE || '/' || cast(IH.TOTALAMOUNT as decimal(9, 2)) || '/' || cast(IH.TOTALAMOUNTEXCLVAT as decimal(9, 2)) "
				+ "|| '/' || cast(IL.LINENUMBER as integer) from INVOICEHEADER IH join STATUS S on S.STATUS_ID = IH.STATUS_ID join INVOICELINE IL "
				+ "on IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID where IH.INVOICEHEADER_ID = ?", String.class, id));

		// the driver collected it in cash: the automatic settlement (161) applies the cash on the invoice's charge
		jdbc.update("update INVOICEHEADER set CASHCOLLECTED = 20, PAYTHISAMOUNT = 20 where INVOICEHEADER_ID = ?", id);
		// Transaction types C5 (credit) and D1 (debit), inserted only when their code is missing.
		for (String[] type : new String[][] { { "81001", "C5", "C" }, { "81002", "D1", "D" } }) {
			jdbc.update("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT) select ?, ?, ? from DUAL "
					+ "where not exists (select 1 from ARTRANSACTIONTYPE where CODE = ?)", Long.valueOf(type[0]), type[1], type[2], type[1]);
		}
		// The invoice's charge: a debit of 20 for debtor 81009 on the invoice.
		jdbc.update("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, INVOICEHEADER_ID) "
				+ "select 81000, 81009, 'D', ARTRANSACTIONTYPE_ID, 20, ? from ARTRANSACTIONTYPE where CODE = 'D1'", id);
		assertEquals(2, runProcess(161));
		assertEquals(3, jdbc.queryForObject("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 81000", Integer.class));
		// a credit of the debtor, applied on the invoice's charge
		assertEquals("81009/20.00/81000/20.00", jdbc.queryForObject("select S.BILLTOCUSTOMER_LINK_ID || '/' || cast(S.AMOUNT as decimal(9, 2)) || '/' "
				+ "|| CA.DEBITARTRANSACTION_ID || '/' || cast(CA.AMOUNT as decimal(9, 2)) from ARTRANSACTIONSHADOW S join CASHAPPLICATIONSHADOW CA "
				+ "on CA.CREDITARTRANSACTIONSHADOW_ID = S.ARTRANSACTIONSHADOW_ID where S.DELTOCUSTOMER_LINK_ID = 81000", String.class));
	}
}
