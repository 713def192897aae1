/*
 * Runs the automatic settlement processes through runProcess on routes and route controls of
 * yesterday. Each test seeds them over plain JDBC with its own fixed IDs and then reads
 * ROUTECONTROL's settlement columns back. toInts turns numeric columns into Integer so rows
 * compare equal to Map.of literals. The tests cover a pending route transaction that 161 skips and
 * 177 approves, and a failing payment that blocks settlement until it is removed.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.stream.Collectors;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The automatic settlement (161, and 177 for the previous week) of yesterday's route controls of
 * routes settled automatically. Each test leaves its route controls settled.
 */
class AutomaticSettlementTest extends ServerTestBase {

	/** A route settled automatically and its route control of yesterday. */
	private void routeControlOfYesterday(JdbcTemplate jdbc, long id) {
		// The route ID and route number are both the given id, which keeps each test's route apart
		// from the others.
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, AUTOMATICSETTLEMENT) values (?, ?, 'Auto', 1, 'Y')", id, id);
		// trunc drops the time, so both driving dates are the start of yesterday.
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) "
				+ "values (?, ?, 1, trunc(SYSDATE) - 1, trunc(SYSDATE) - 1)", id, id);
	}

	private Map<String, Object> settlement(JdbcTemplate jdbc, long id) {
		// nvl reads an unset SETTLEMENTSTATUS as 0. C and T are returned as stored.
		return jdbc.queryForMap("select nvl(SETTLEMENTSTATUS, 0) S, COMPLETESETTLEMENTSTATUS C, COMPLETESETTLEMENTTYPE T from ROUTECONTROL "
				+ "where ROUTECONTROL_ID = ?", id);
	}

	@Test
	void process161SkipsRoutesWithPendingTransactionsThat177Approves() throws Exception {
		JdbcTemplate jdbc = jdbc();
		routeControlOfYesterday(jdbc, 16101);
		routeControlOfYesterday(jdbc, 16102);
		// The pending transaction (approval status 0) belongs only to route control 16101.
		jdbc.update("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, APPROVALSTATUS) values (16101, 16101, 1, 0)");

		// 161 ends with run status 2. It leaves 16101 at 0 and settles 16102 to S 3, C 2, T 3.
		assertEquals(2, runProcess(161));
		assertEquals(0, ((Number) settlement(jdbc, 16101).get("S")).intValue());
		assertEquals(Map.of("S", 3, "C", 2, "T", 3), toInts(settlement(jdbc, 16102)));

		// 177 settles the skipped 16101 the same way and sets the transaction's approval status to
		// 1 with a fixed remark.
		assertEquals(2, runProcess(177));
		assertEquals(Map.of("S", 3, "C", 2, "T", 3), toInts(settlement(jdbc, 16101)));
		assertEquals(Map.of("APPROVALSTATUS", 1, "APPROVALREMARK", "Approved by the automatic settlement of the previous week"),
				toInts(jdbc.queryForMap("select APPROVALSTATUS, APPROVALREMARK from ROUTETRANSACTION where ROUTETRANSACTION_ID = 16101")));
	}

	@Test
	void aFailingRouteIsMarkedAndTheCashOfASettledRouteBecomesACredit() throws Exception {
		JdbcTemplate jdbc = jdbc();
		routeControlOfYesterday(jdbc, 16103);
		jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (16103, 16103, 'Cash customer')");
		// Yesterday's invoice on this route control records 20 as cash collected, paid and total.
		jdbc.update("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, "
				+ "INVOICEDATE, ROUTECONTROL_ID, CASHCOLLECTED, PAYTHISAMOUNT, TOTALAMOUNT) values (16103, 16103, 16103, 16103, 1, trunc(SYSDATE) - 1, 16103, 20, 20, 20)");
		// The insert happens only when no C5 type exists yet, so a seeded row or an earlier run's
		// row is reused instead of duplicated.
		jdbc.update("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT) select 16103, 'C5', 'C' from DUAL "
				+ "where not exists (select 1 from ARTRANSACTIONTYPE where CODE = 'C5')");
		// the driver applied a payment to a charge that does not exist
		jdbc.update("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, ROUTETRANSACTIONTYPE_ID, CUSTOMER_LINK_ID, NUMBERVALUE1, "
				+ "DOUBLEVALUE1, APPROVALSTATUS) values (16103, 16103, 40, 16103, 999999, 5, 1)");

		// With the bad payment present, the run status is 6 rather than 2. The route gets S 5, C
		// 1, T 3 and no AR shadow row.
		assertEquals(6, runProcess(161));
		assertEquals(Map.of("S", 5, "C", 1, "T", 3), toInts(settlement(jdbc, 16103)));
		assertEquals(0, jdbc.queryForObject("select count(*) from ARTRANSACTIONSHADOW where ROUTE_ID = 16103", Integer.class));

		// Once the payment row is deleted, a second run settles the route. The 20 of cash becomes
		// one credit shadow row remitted as "Settlement".
		jdbc.update("delete from ROUTETRANSACTION where ROUTETRANSACTION_ID = 16103");
		assertEquals(2, runProcess(161));
		assertEquals(Map.of("S", 3, "C", 2, "T", 3), toInts(settlement(jdbc, 16103)));
		assertEquals(Map.of("D", "C", "A", 20, "R", "Settlement"), toInts(jdbc.queryForMap("select DEBITCREDIT D, AMOUNT A, REMITIDENTIFICATION R "
				+ "from ARTRANSACTIONSHADOW where ROUTE_ID = 16103")));
	}

	/**
	 * Collectors.toMap throws on a null value, so a row with a null column fails here instead of
	 * comparing.
	 */
	private static Map<String, Object> toInts(Map<String, Object> row) {
		return row.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
				e -> e.getValue() instanceof Number ? (Object) ((Number) e.getValue()).intValue() : e.getValue()));
	}
}
