/*
 * Drives billing processes 101, 106, 107 and 111 through the runner of ServerTestBase on
 * hand-built rows, then checks the tables they write. Each test uses ids taken from its process
 * number, such as 10101 for 101, runs the process, and often reads several columns back as one
 * joined string so a single assertion covers them. Settings are turned on with setting(...) in
 * try-with-resources, only for the runs that need them. The test expects 3 where its comment says
 * the process does not start and 2 for a run that goes through.
 */
package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The billing processes through the runner: billing method 6 recalculation (101), ERP import of
 * untaxed invoices (106), route-control generation (107) and the route status control (111).
 */
class BillingProcessesTest extends ServerTestBase {

	@Test
	void billingMethod6SpreadsTheWeeklyUsageOverTheDeliveryDays() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (10101, 10101, 'BM6', 1)");
		jdbc.update("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (10101, 10101, 1, 1)");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION) values (10101, 'BM6', 'Towel')");
		// DATEINACTIVE lies far ahead, so the line counts as active today.
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, BILLINGMETHOD) "
				+ "values (10101, 10101, 10101, SYSDATE - 30, DATE '2099-12-31', 6)");
		// A weekly usage of 10 is the quantity the recalculation must spread.
		jdbc.update("insert into PLPCBM6 (PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE) values (10101, 10)");
		jdbc.update("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, DATEINACTIVE) "
				+ "values (10101, 10101, SYSDATE - 30, DATE '2099-12-31')");
		// The three delivery days all start at amount 0, so every amount checked afterwards was
		// written by the process.
		for (int day : new int[] { 1, 3, 5 }) {
			jdbc.update("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (10101, ?, 0)", day);
		}

		assertEquals(2, runProcess(101));

		// 10 spread over three days is 3 each with 1 left over, and the extra unit sits on the
		// first day: 4,3,3.
		assertEquals("4,3,3", String.join(",", jdbc.queryForList("select AMOUNT from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = 10101 "
				+ "order by DAY_ID", String.class)));
	}

	@Test
	void untaxedErpInvoicesBecomeManualAndGoOnTheCustomersNextRoute() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (10601, 10601, 'ERP', 1)");
		jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (10601, 10601, 'ERP')");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (10601, 10601, 'ERP', 1)");
		// A route control two days ahead, with a stop for the customer, is where the invoice is
		// expected to land.
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE) "
				+ "values (10601, 10601, 1, trunc(SYSDATE) + 2, trunc(SYSDATE) + 2)");
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID) values (10601, 10601, 1, 10601)");
		jdbc.update("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICETYPE, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, "
				+ "INVOICEBUSINESSUNIT_ID, INVOICEDATE) values (10601, 10601, 5, 10601, 10601, 1, trunc(SYSDATE))");
		jdbc.update("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, CODE) values (10601, 1, 'ERP')");
		jdbc.update("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, AMOUNT) values (10601, 10601, 1, 10601, 12.5)");

		assertEquals(2, runProcess(106));

		// Checks in one assertion that the invoice type changed from 5 to 2 and got route control
		// and stop 10601, and that its total of 12.5 comes from its single line.
		assertEquals("2,10601,10601,12.5", jdbc.queryForObject("select INVOICETYPE || ',' || ROUTECONTROL_ID || ',' || STOP_ID || ',' "
				+ "|| TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = 10601", String.class));
	}

	@Test
	void routeControlsAreGeneratedForThePastWorkingDays() throws Exception {
		JdbcTemplate jdbc = jdbc();
		LocalDate lastWorkingDay = LocalDate.now().minusDays(1);
		// Walks back from yesterday past weekends: on a Monday, yesterday is Sunday, then
		// Saturday, so Friday is used.
		while (lastWorkingDay.getDayOfWeek() == DayOfWeek.SATURDAY || lastWorkingDay.getDayOfWeek() == DayOfWeek.SUNDAY) {
			lastWorkingDay = lastWorkingDay.minusDays(1);
		}
		// getValue gives the ISO weekday number, Monday 1 to Sunday 7, so the route drives on the
		// same weekday as lastWorkingDay.
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID) values (10701, 10701, 'Generated', 1, ?)",
				lastWorkingDay.getDayOfWeek().getValue());

		// AUTOGENERATEROUTECONTROL is not set: the process does not start
		assertEquals(3, runProcess(107));
		// The refused run must not create any route control.
		assertEquals(0, jdbc.queryForObject("select count(*) from ROUTECONTROL where ROUTE_ID = 10701", Integer.class));

		try (AutoCloseable days = setting("AUTOGENERATEROUTECONTROL", 'I', "1")) {
			assertEquals(2, runProcess(107));
			// The second run must not add another control, because queryForObject below throws if
			// it finds more than one row.
			assertEquals(2, runProcess(107));
		}
		// The single generated control is dated the last working day.
		assertEquals(Date.valueOf(lastWorkingDay), jdbc.queryForObject("select DRIVINGDATE from ROUTECONTROL where ROUTE_ID = 10701", Date.class));
	}

	@Test
	void routeStatusControlTakesTheStatusOfTheRouteControlsAroundToday() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID) values (11101, 11101, 'Status', 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS, SETTLEMENTSTATUS) "
				+ "values (11101, 11101, 1, trunc(SYSDATE), 2, 1)");

		assertEquals(2, runProcess(111));
		jdbc.update("update ROUTECONTROL set SETTLEMENTSTATUS = 3 where ROUTECONTROL_ID = 11101");
		// After the settlement status changes from 1 to 3, the second run must update the status
		// row. It is read back as 2,3, and queryForObject also shows that only one row exists.
		assertEquals(2, runProcess(111));

		assertEquals("2,3", jdbc.queryForObject("select PACKINGSTATUS || ',' || SETTLEMENTSTATUS from ROUTESTATUSCONTROL where ROUTECONTROL_ID = 11101",
				String.class));
	}
}
