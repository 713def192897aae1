package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.invgen.InvoiceTestData;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The payments of a route control's invoices recorded for receivables (ProcessPaymentTransForArTransShadow)
 * as the complete settlement of the automatic settlement process (161) records them: the cash
 * collected becomes a credit AR transaction shadow applied on the invoice's charge, for the invoice
 * and for each apply-payment transaction of the driver. (A route whose apply-payment names a charge
 * that does not exist is tested with the automatic settlement.)
 */
class PaymentTransForArTransShadowTest extends ServerTestBase {

	@Test
	void collectedCashIsAppliedOnTheInvoiceChargeForTheInvoiceAndTheDriversApplyPayments() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData.customer(jdbc, 83000, 2, 1);
		// Each type is inserted only when its code is missing, so rows already holding C5 or D1
		// are reused instead of clashing on CODE.
		for (String[] type : new String[][] { { "83001", "C5", "C" }, { "83002", "D1", "D" } }) {
			jdbc.update("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT) select ?, ?, ? from DUAL "
					+ "where not exists (select 1 from ARTRANSACTIONTYPE where CODE = ?)", Long.valueOf(type[0]), type[1], type[2], type[1]);
		}
		routeWithInvoice(jdbc, 83000, 83000);
		// The invoice's own charge: a debit of 40 on invoice 83000, the same as its PAYTHISAMOUNT
		// of 40.
		jdbc.update("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, INVOICEHEADER_ID) "
				+ "select ?, 83000, 'D', ARTRANSACTIONTYPE_ID, ?, ? from ARTRANSACTIONTYPE where CODE = 'D1'", 83000, 40, 83000);
		// A charge of 25 on no invoice. The driver's apply-payment below names it by id through
		// NUMBERVALUE1.
		jdbc.update("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, DEBITCREDIT, ARTRANSACTIONTYPE_ID, AMOUNT, INVOICEHEADER_ID) "
				+ "select ?, 83000, 'D', ARTRANSACTIONTYPE_ID, ?, null from ARTRANSACTIONTYPE where CODE = 'D1'", 83001, 25);
		// the driver applied 10 of the payment on an older charge
		jdbc.update("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, CUSTOMER_LINK_ID, NUMBERVALUE1, "
				+ "DOUBLEVALUE1, APPROVALSTATUS) values (83000, 83000, 40, 83000, 83001, 10, 1)");

		assertEquals(2, runProcess(161));

		Map<String, Object> credit = jdbc.queryForMap("select S.ARTRANSACTIONSHADOW_ID, S.DEBITCREDIT, T.CODE, S.AMOUNT, S.BILLTOCUSTOMER_LINK_ID, "
				+ "S.ROUTE_ID, S.REMITIDENTIFICATION, S.PAYMENTTYPE from ARTRANSACTIONSHADOW S join ARTRANSACTIONTYPE T "
				+ "on T.ARTRANSACTIONTYPE_ID = S.ARTRANSACTIONTYPE_ID where S.DELTOCUSTOMER_LINK_ID = 83000");
		// The credit carries the whole 50 collected (40 paid on the invoice plus the 10 the driver
		// applied). The bill-to and route are both 83000 because the helper uses one id for both.
		// The remit identification is the invoice's check number.
		assertEquals("C/C5/50.0/83000/83000/CHK83000/1", credit.get("DEBITCREDIT") + "/" + credit.get("CODE") + "/"
				+ ((Number) credit.get("AMOUNT")).doubleValue() + "/" + ((Number) credit.get("BILLTOCUSTOMER_LINK_ID")).longValue() + "/"
				+ ((Number) credit.get("ROUTE_ID")).longValue() + "/" + credit.get("REMITIDENTIFICATION") + "/" + ((Number) credit.get("PAYMENTTYPE")).intValue());
		// both on the invoice's charge: the payment itself, and what the driver applied (its charge checked to exist)
		assertEquals("83000:40.0, 83000:10.0", String.join(", ", jdbc.queryForList("select cast(DEBITARTRANSACTION_ID as integer) || ':' || "
				+ "cast(AMOUNT as decimal(9, 1)) from CASHAPPLICATIONSHADOW where CREDITARTRANSACTIONSHADOW_ID = ? order by AMOUNT desc", String.class,
				credit.get("ARTRANSACTIONSHADOW_ID"))));
		assertEquals(3, jdbc.queryForObject("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 83000", Integer.class));
	}

	/** A route settled automatically, its control of 8 March and an invoice of the customer on it with 50 collected. */
	private static void routeWithInvoice(JdbcTemplate jdbc, long id, long customer) {
		// ROUTENUMBER is id / 10, so 83000 gives 8300. AUTOMATICSETTLEMENT 'Y' makes the route one
		// that is settled automatically.
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, AUTOMATICSETTLEMENT) values (?, ?, 1, 'Y')", id, id / 10);
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (?, ?, 1, DATE '2026-03-08')", id, id);
		// 50 collected against 40 to pay leaves the 10 the driver's apply-payment accounts for.
		// The check number becomes "CHK" plus the id.
		jdbc.update("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CURRENCY_ID, "
				+ "INVOICEBUSINESSUNIT_ID, INVOICETYPE, INVOICEDATE, ROUTECONTROL_ID, CASHCOLLECTED, PAYTHISAMOUNT, CHECKNUMBER) "
				+ "values (?, ?, ?, ?, ?, 1, 1, DATE '2026-03-08', ?, 50, 40, ?)", id, id, customer, customer, customer, id, "CHK" + id);
	}
}
