/*
 * Calls IBillingMethod6Mgr inside server sessions from ServerSessionMgr and checks the results
 * against rows built by bm6Line. The first test stores delivery-day factors for a product group
 * and reads them back as a product's defaults. It then asks for a recalculation with a weekly
 * usage of 10, checks the returned usage and the spread of delivery amounts, and finally checks
 * the history. The second test links two lines to one contract, gives only one of them a weekly
 * usage, and checks compliance per customer, the filter for billing method 6 customers, and the
 * status of one line.
 */
package obvatia.bl.billing.bm6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.billing.BM6WeeklyUsageManagement;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.invgen.InvoiceTestData;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Billing method 6 as the desktop client uses it (IBillingMethod6Mgr in a server session): it keeps
 * the factors per delivery day and recalculates the standard deliveries of a contract line from its
 * weekly usage, kept in the line's history; it tells which billing method 6 lines of a contract are
 * compliant. (The scheduled recalculation, process 101, is tested with the billing processes.)
 */
class BillingMethod6Test extends ServerTestBase {

	@Test
	void factorsAreKeptAndAWeeklyUsageIsSpreadOverTheDeliveryDays() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Days 1, 3 and 5 give the recalculation three delivery days to spread over.
		bm6Line(jdbc, 84000, new int[] { 1, 3, 5 });
		IBillingMethod6Mgr mgr = Main.getBean(IBillingMethod6Mgr.class);
		ServerSessionMgr sessions = Main.getBean(ServerSessionMgr.class);

		ProductGroupBM6 group = new ProductGroupBM6(84000);
		// Each DeliveryDayBM6 holds a day, a circulation inventory multiplier and a load percent,
		// in the order the assertion below reads them.
		group.setDelDaysPerWeek(List.of(new DeliveryDayBM6(1, 1.5, 40.0), new DeliveryDayBM6(4, 1.2, 60.0)));
		sessions.runInServerSession(access -> mgr.createOrStoreProductGroupBM6(group, true));
		// The group and the product are both 84000, so the factors stored for the group come back
		// as the product's defaults.
		ProductBM6 product = sessions.callInServerSession(access -> mgr.loadDefaultFactorsForProductBM6(new ProductBM6(84000), 84000));
		assertEquals("1:1.5:40.0, 4:1.2:60.0", String.join(", ", product.getDelDaysPerWeek().stream()
				.map(d -> d.getDay() + ":" + d.getCircInventoryMultiplier() + ":" + d.getLoadPercentPerDay()).toList()));
		boolean set = sessions.callInServerSession(access -> mgr.isProductGroupSetForBM6(84000));
		assertTrue(set);

		// A usage of 10 over days 1, 3 and 5 gives 4, 3, 3, the same split process 101 produces.
		BM6WeeklyUsageManagement usage = sessions.callInServerSession(access -> mgr.callRecalculationAndGetPlpcBM6Info(84000, 84000, 10));
		assertEquals(10, usage.getWeeklyUsage());
		assertEquals("4, 3, 3", amounts(jdbc, 84000));

		sessions.runInServerSession(access -> mgr.recalculateBM6(84000));
		List<PLPCBM6History> history = sessions.callInServerSession(access -> mgr.retrieveBM6History(84000));
		// After both calls the history holds one entry, with the usage of 10 set earlier.
		assertEquals(1, history.size());
		assertEquals(10, history.get(0).getWeeklyUsage());
	}

	@Test
	void aContractsBillingMethod6LinesAreCompliantWithAWeeklyUsageAndAnActiveStandardDelivery() throws Exception {
		JdbcTemplate jdbc = jdbc();
		bm6Line(jdbc, 84100, new int[] { 2 });
		bm6Line(jdbc, 84200, new int[] { 2 });
		jdbc.update("update PLPCBM6 set WEEKLYUSAGE = 5 where PRODUCTLISTPERCUSTOMER_ID = 84100");
		jdbc.update("insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID) values (84100, 84100)");
		// Both lines hang under contract product 84100, which belongs to contract 84100.
		jdbc.update("insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (84100, 84100), (84100, 84200)");
		IBillingMethod6Mgr mgr = Main.getBean(IBillingMethod6Mgr.class);
		ServerSessionMgr sessions = Main.getBean(ServerSessionMgr.class);

		List<DTOCustomerContractCompliancy> customers = sessions.callInServerSession(access -> mgr.getCustomerContractProductBillingMethod6Compliancy(84100));
		// Each entry reads customer:lines:non-compliant:compliant. 84100 has usage 5, so no line
		// fails; 84200 has usage 0, so its one line fails.
		assertEquals("84100:1:0:true, 84200:1:1:false", String.join(", ", customers.stream()
				.map(c -> c.getCustomerID() + ":" + c.getBm6Lines() + ":" + c.getNotCompliantLines() + ":" + c.isCompliant()).toList()));
		// Customer 1 has no billing method 6 line on this contract, so only 84200 comes back.
		List<Long> bm6Customers = sessions.callInServerSession(access -> mgr.getOnlyBM6Customers(List.of(84200L, 1L), 84100));
		assertEquals(List.of(84200L), bm6Customers);
		List<DTOProductCompliancyStatus> lines = sessions.callInServerSession(access -> mgr.getProductBM6CompliancyStatus(84100, 84200));
		assertEquals(1, lines.size());
		assertFalse(lines.get(0).isWeeklyUsageSet());
		assertTrue(lines.get(0).isStandardDeliveryActive());
		assertFalse(lines.get(0).isCompliant());
	}

	/**
	 * A customer with a billing method 6 contract line without weekly usage yet and a standard
	 * delivery line active now delivering (nothing yet) on the days.
	 */
	private static void bm6Line(JdbcTemplate jdbc, long id, int[] days) {
		InvoiceTestData.customer(jdbc, id, 1, 6);
		// A weekly usage of 0 is how bm6Line leaves the usage not yet set.
		jdbc.update("insert into PLPCBM6 (PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE) values (?, 0)", id);
		// The active range spans today, so the standard delivery line counts as active.
		jdbc.update("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, DATEINACTIVE) "
				+ "values (?, ?, DATE '2025-01-01', DATE '2099-12-31')", id, id);
		for (int day : days) {
			jdbc.update("insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (?, ?, 0)", id, day);
		}
	}

	private static String amounts(JdbcTemplate jdbc, long line) {
		// The cast makes the amounts compare as whole numbers such as 4, 3, 3, whatever form the
		// column stores them in.
		return String.join(", ", jdbc.queryForList("select cast(AMOUNT as integer) from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? "
				+ "order by DAY_ID", String.class, line));
	}
}
