/*
 * Drives server-side customer jobs the way the desktop client calls them, then checks the outcome
 * with direct SQL against the test database. Each test seeds its own rows through a JdbcTemplate,
 * with ids in a block of its own, and calls a bean either through clientCall or through
 * clientStore, which runs the call inside a server session. Results are read back as formatted
 * strings or id lists, so one list comparison checks both the number of rows and their content.
 * Settings hold only inside try blocks, through the AutoCloseable that setting returns.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestBase;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomerProcessing;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.PDCustomerSortingDefinition;
import obvatia.dto.customer.DTOCustomerSortingDefinitionInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ProxyCallbackProgressListener;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Customer processing the desktop client runs through its beans in a server session: renewal of
 * standard delivery lines, copy of product lists to a customer range, cost centre special charges,
 * the customer sorting definition and the wearer inventory control group update.
 */
class CustomerProcessingTest extends ServerTestBase {

	/** A store the client makes through a manager: in the server session, committed when it ends. */
	private static void clientStore(ClientCall job) throws Exception {
		// Runs the job inside callInServerSession. Any exception is rewrapped as a
		// ServerArchipelException that keeps its message and cause, so a failing store still fails
		// the test. The callback's result is unused, so it returns null.
		Main.getBean(ServerSessionMgr.class).callInServerSession(app -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new obvatia.exceptions.ServerArchipelException(e.getMessage(), e);
			}
			return null;
		});
	}

	private static void product(JdbcTemplate jdbc, long id, Long productGroupID) {
		// Product, size definition and finishing method share one id, so one number fills all
		// three references of a product list line. Each code is the id with a prefix: id 9211
		// gives product code PC9211, which is the code range the renewal tests pass. The product
		// is always active, and its group may be null.
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (?, 'PC' || ?, 'Y', ?, 2)", id, id, productGroupID);
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'S' || ?)", id, id);
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, 'F' || ?, 'Y')", id, id);
	}

	private static void customer(JdbcTemplate jdbc, long id) {
		// The customer number equals the id and the name is built from it, e.g. "Customer 9211".
		// Every customer is active and points at business unit 1.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, DEFAULTBUSINESSUNIT_ID) "
				+ "values (?, ?, 'Customer ' || ?, 'Y', DATE '2026-01-01', 1)", id, id, id);
	}

	@Test
	void standardDeliveryLinesAreRenewedOnlyWhenDuplicatesAreAllowed() throws Exception {
		JdbcTemplate jdbc = jdbc();
		product(jdbc, 9211, null);
		customer(jdbc, 9211);
		// The chain of customer, department, distribution point, product list line, standard
		// delivery and its line reuses 9211 throughout, so each foreign key is the same number.
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (9211, 9211, 1, 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (9211, 9211, 4, 'Y')");
		jdbc.update("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID) values (9211, 9211, 9211, 9211, 9211)");
		jdbc.update("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (9211, 9211, 1)");
		jdbc.update("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY) values (9211, 'W9211', 1)");
		// The line is flagged for renewal and ends 30 days after it starts; the renewal is
		// expected to keep that span.
		jdbc.update("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DELIVERYSCHEME_ID, "
				+ "DATEACTIVE, DATEINACTIVE, RENEWAL) values (9211, 9211, 9211, 9211, DATE '2026-01-01', DATE '2026-01-31', 'Y')");
		// The job takes its range as epoch milliseconds, and this range covers the whole year
		// around the line.
		long from = Date.valueOf("2026-01-01").getTime();
		long to = Date.valueOf("2026-12-31").getTime();
		// Each line becomes "start/end" in start order, so an expected list pins both the number
		// of lines and their exact spans.
		String lines = "select to_char(DATEACTIVE, 'YYYY-MM-DD') || '/' || to_char(DATEINACTIVE, 'YYYY-MM-DD') from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = 9211 order by DATEACTIVE";

		// ALLOWDUPLICATECPL is not set (seed): nothing is renewed
		CallbackObject notAllowed = new CallbackObject("CPLRenewal");
		// The last argument false asks for a real run. It still renews nothing because the
		// duplicate setting is missing, and the refusal arrives only as a progress message, since
		// clientCall does not throw.
		clientCall(() -> Main.getBean(CPLRenewal.class).processRenewal(new ProxyCallbackProgressListener(notAllowed), from, to, 9211, 9211,
				"PC9211", "PC9211", -1, "", "", false));
		assertTrue(notAllowed.getMessages().stream().anyMatch(m -> m.contains("ALLOWDUPLICATECPL")), notAllowed.getMessages().toString());
		// The table is untouched after the refused run.
		assertEquals(List.of("2026-01-01/2026-01-31"), jdbc.queryForList(lines, String.class));

		// The setting holds only for this block; the final assertion runs after the block has
		// closed it.
		try (AutoCloseable allowed = setting("ALLOWDUPLICATECPL", 'B', "Y")) {
			CallbackObject testRun = new CallbackObject("CPLRenewal");
			// With true as the last argument, the job reports what it would do. The messages count
			// one renewed row while the table still holds only the original line.
			clientCall(() -> Main.getBean(CPLRenewal.class).processRenewal(new ProxyCallbackProgressListener(testRun), from, to, 9211, 9211,
					"PC9211", "PC9211", -1, "", "", true));
			assertTrue(testRun.getMessages().stream().anyMatch(m -> m.contains("Rows renewed 1")), testRun.getMessages().toString());
			assertEquals(1, jdbc.queryForList(lines, String.class).size());

			// A listener without a CallbackObject is enough here, because only the table is
			// checked afterwards; false makes this run write the renewal.
			clientCall(() -> Main.getBean(CPLRenewal.class).processRenewal(new ProxyCallbackProgressListener(), from, to, 9211, 9211,
					"PC9211", "PC9211", -1, "", "", false));
		}
		// the renewed line follows the old one for as long
		assertEquals(List.of("2026-01-01/2026-01-31", "2026-02-01/2026-03-03"), jdbc.queryForList(lines, String.class));
	}

	@Test
	void standardDeliveryLineWithoutDeliverySchemeIsRenewedOnce() throws Exception {
		JdbcTemplate jdbc = jdbc();
		product(jdbc, 9212, null);
		customer(jdbc, 9212);
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (9212, 9212, 1, 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (9212, 9212, 4, 'Y')");
		jdbc.update("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID) values (9212, 9212, 9212, 9212, 9212)");
		jdbc.update("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER) values (9212, 9212, 1)");
		// no delivery scheme
		jdbc.update("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, "
				+ "DATEACTIVE, DATEINACTIVE, RENEWAL) values (9212, 9212, 9212, DATE '2026-01-01', DATE '2026-01-31', 'Y')");
		// Same range as the previous test; only the missing delivery scheme differs.
		long from = Date.valueOf("2026-01-01").getTime();
		long to = Date.valueOf("2026-12-31").getTime();

		// a second run finds the renewed line and leaves it
		try (AutoCloseable allowed = setting("ALLOWDUPLICATECPL", 'B', "Y")) {
			// Both runs are identical. The first adds the follow-up line, and the second must see
			// it and add nothing, so a result of exactly two lines proves the second run skipped
			// it.
			for (int run = 0; run < 2; run++) {
				clientCall(() -> Main.getBean(CPLRenewal.class).processRenewal(new ProxyCallbackProgressListener(), from, to, 9212, 9212,
						"PC9212", "PC9212", -1, "", "", false));
			}
		}
		// The renewed line starts the day after the old end and again spans 30 days, the same
		// result as for a line with a scheme.
		assertEquals(List.of("2026-01-01/2026-01-31", "2026-02-01/2026-03-03"), jdbc.queryForList("select to_char(DATEACTIVE, 'YYYY-MM-DD') || '/' || "
				+ "to_char(DATEINACTIVE, 'YYYY-MM-DD') from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = 9212 order by DATEACTIVE", String.class));
	}

	@Test
	void productListIsCopiedToCustomersWithAnActiveProductGroup() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Active product group 9221 holds the product. Customer 9221 is the source of the copy,
		// and 9222 to 9223 is the target range.
		jdbc.update("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE) values (9221, 'PG9221', 'Y')");
		product(jdbc, 9221, 9221L);
		for (long id = 9221; id <= 9223; id++) {
			customer(jdbc, id);
		}
		// The source line starts a year before the date the copy is expected to get.
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE) values (9221, 9221, 9221, 9221, 9221, DATE '2025-01-01')");
		// Only 9222 links the group as active. 9223 links it as inactive and must get no copy.
		jdbc.update("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUP_ID, CUSTOMER_ID, ACTIVE) values (9221, 9222, 'Y')");
		jdbc.update("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUP_ID, CUSTOMER_ID, ACTIVE) values (9221, 9223, 'N')");
		// Excludes the source customer, so only copies are listed.
		String copies = "select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = 9221 and CUSTOMER_ID <> 9221";
		Path log = Files.createTempFile("copyplpc", ".log");

		// Runs a test run, then a final run, on the same data. The test run must leave no rows, so
		// that the final run still finds 9222 without a copy.
		for (boolean canCommit : new boolean[] { false, true }) {
			// FileWriter truncates the log on each pass, so each check reads only that run's text.
			try (FileWriter writer = new FileWriter(log.toFile())) {
				// The writer receives the run's log. 9221 is the source customer, 9222 and 9223
				// bound the target range, and the last flag decides whether the copy is stored.
				clientCall(() -> Main.getBean(ProductListPerCustomerAdditional.class).copyProductListPerCustomer(new ProxyCallbackProgressListener(),
						writer, 9221, 0, true, true, null, null, false, true, false, false, false, 9222, 9223, false, 0, false, 0, false, 0,
						2, false, canCommit));
			}
			String text = Files.readString(log);
			assertTrue(text.contains(canCommit ? "FINAL RUN" : "TEST RUN"), text);
			// Both runs report one copy, but only the final run leaves a row for 9222.
			assertTrue(text.contains("copied: 1"), text);
			assertEquals(canCommit ? List.of(9222L) : List.of(), jdbc.queryForList(copies, Long.class));
		}
		// The copy gets its own start date, not the source line's.
		assertEquals(Date.valueOf("2026-01-01"), jdbc.queryForObject("select DATEACTIVE from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 9222", Date.class));
	}

	private static CostCenterSpecialCharge costCenterSpecialCharge(long id, char dbFlag, long specialChargeID) {
		// Builds a charge as the client sends it: id 0 for a new row, or the stored id for an
		// existing one. The change flag is written by field name through ReflectionTestUtils,
		// which works whatever the field's access.
		CostCenterSpecialCharge charge = new CostCenterSpecialCharge(id);
		// the client sends the flag with the object
		ReflectionTestUtils.setField(charge, "dbFlag", dbFlag);
		charge.setSpecialCharge(new SpecialCharge(specialChargeID));
		return charge;
	}

	@Test
	void costCenterSpecialChargesAreAddedAndRemoved() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customer(jdbc, 9231);
		jdbc.update("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (9231, 9231, 'CC9231')");
		jdbc.update("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9231, 'SC9231')");
		jdbc.update("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9232, 'SC9232')");
		CostCenterSpecialChargeProcessor processor = Main.getBean(CostCenterSpecialChargeProcessor.class);

		// Collects each returned list, because the lambda cannot assign a local variable.
		List<ArrayList<?>> stored = new ArrayList<>();
		// Both new charges, flagged 'I' with id 0, are stored and both come back.
		clientStore(() -> stored.add(processor.storeAllCostCenterSpecialCharges(9231, 9231, new ArrayList<>(List.of(
				costCenterSpecialCharge(0, 'I', 9231), costCenterSpecialCharge(0, 'I', 9232))))));
		assertEquals(2, stored.get(0).size());
		// Reads the generated id of the first charge so the delete can address it.
		long first = jdbc.queryForObject("select COSTCENTERSPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where SPECIALCHARGE_ID = 9231", Long.class);

		// The first entry deletes the stored 9231 charge by its id. The second, with a blank flag
		// and id 0, causes no insert, so 9231 does not come back.
		clientStore(() -> stored.add(processor.storeAllCostCenterSpecialCharges(9231, 9231, new ArrayList<>(List.of(
				costCenterSpecialCharge(first, 'D', 9231), costCenterSpecialCharge(0, ' ', 9231))))));
		assertEquals(1, stored.get(1).size());
		// Only the untouched 9232 charge remains for the cost centre.
		assertEquals(List.of(9232L), jdbc.queryForList("select SPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = 9231", Long.class));
	}

	@Test
	void sortingDefinitionIsKeptApartOnlyWithTheCustomModule() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customer(jdbc, 9241);
		// The info object carries only the customer id and the two stack change flags.
		DTOCustomerSortingDefinitionInfo info = new DTOCustomerSortingDefinitionInfo();
		info.setCustomerID(9241);
		info.setAltSortingStackChange(true);
		info.setStackChangePerPiece(false);

		// Without the custom module, the flags land on the CUSTOMER row itself.
		clientStore(() -> Main.getBean(CustomerSortingDefinitionProcessing.class).storeCustomerInfoForSortingDefinition(info));
		assertEquals("Y/N", jdbc.queryForObject("select ALTSORTINGSTACKCHANGE || '/' || STACKCHANGEPERPIECE from CUSTOMER where CUSTOMER_ID = 9241", String.class));
		// Confirms the seed lacks the module, which is why no separate sorting definition row is
		// written.
		assertFalse(Main.getBean(SystemSettingsAndModulesMgr.class).hasModule(ABSModules.KLHCUSTOM));
		assertEquals(0, jdbc.queryForObject("select count(*) from CUSTOMERSORTINGDEFINITION where CUSTOMER_ID = 9241", Integer.class));

		// what the module guards: the sorting definition of its own, stored twice (created, then updated)
		for (boolean perPiece : new boolean[] { false, true }) {
			// Stored twice for the same customer: the first pass inserts and the second updates,
			// so the per-piece flag ends as true.
			CustomerSortingDefinition definition = new CustomerSortingDefinition(9241);
			definition.setAltSortingStackChange(true);
			definition.setStackChangePerPiece(perPiece);
			clientStore(() -> Main.getBean(PDCustomerSortingDefinition.class).createOrStoreCustomerSortingDefinition(definition));
		}
		// queryForObject throws when more than one row matches, so this also proves the second
		// store added no row.
		assertEquals("Y/Y", jdbc.queryForObject("select ALTSORTINGSTACKCHANGE || '/' || STACKCHANGEPERPIECE from CUSTOMERSORTINGDEFINITION "
				+ "where CUSTOMER_ID = 9241", String.class));
	}

	@Test
	void wearerInventoryGroupUpdateChecksItsSettingsAndStopsAtTheOracleCallOnH2() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Both calls below pass WIC9251 as their first argument, and that is the dialog code the
		// log query selects on.
		WearerInventoryControlProcessing processing = Main.getBean(WearerInventoryControlProcessing.class);
		// Job log parts are found through the dialog code of their job.
		String log = "select P.LOGTEXT from ABSLOGPROCESSJOBPART P join ABSLOGPROCESSJOB J on J.ABSLOGPROCESSJOB_ID = P.ABSLOGPROCESSJOB_ID "
				+ "where J.DIALOGCODE = 'WIC9251'";
		// LOGDESTINATION is held for both calls, and the log is read only after the blocks close.
		try (AutoCloseable destination = setting("LOGDESTINATION", 'I', "0")) {
			// REASONCODEFORWICRAG is not set: the update does not start
			Exception notSet = assertThrows(ServerArchipelException.class,
					() -> clientCall(() -> processing.updateWearerInventoryGroupForCompliancy("WIC9251", 9251, List.of("9251"))));
			// The error names the missing setting and no job log exists, so the check happens
			// before the job starts logging.
			assertTrue(notSet.getMessage().contains("REASONCODEFORWICRAG"), notSet.getMessage());
			assertEquals(List.of(), jdbc.queryForList(log, String.class));

			// A reason code, a RAG reason pointing at it, and an automatic flag row. The merge
			// writes row 44 whether or not the seed already has it.
			jdbc.update("insert into REASONCODE (REASONCODE_ID, CODE) values (9251, 'WIC9251')");
			jdbc.update("insert into RAGREASON (RAGREASON_ID, CODE, REASONCODE_ID) values (9251, 'WIC9251', 9251)");
			jdbc.update("merge into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID) key (AUTOMATICFLAG_ID) values (44, 10401)");
			try (AutoCloseable reason = setting("REASONCODEFORWICRAG", 'S', "WIC9251")) {
				// the contract to product list step is "{call ? := PACK_WIC...}" (PDContractProductWIC), which H2 cannot run
				assertThrows(ServerArchipelException.class,
						() -> clientCall(() -> processing.updateWearerInventoryGroupForCompliancy("WIC9251", 9251, List.of("9251"))));
			}
		}
		// Exactly one log part exists for the dialog even though the call threw, and it names the
		// step that could not run.
		String text = jdbc.queryForObject(log, String.class);
		assertTrue(text.contains("Error: Error calling enforceWICCompliancyCPToPLPC"), text);
	}

	@Test
	void wearerInventoriesAboveTheControlMaximumOfTheirProductListLineAreLowered() throws Exception {
		// the group update's second step (PACK_WIC.enforceWICCompliancyPLPCToWI), which H2 reaches only on its own
		JdbcTemplate jdbc = jdbc();
		// Product line for customer 9252, whose extra info sets a control maximum of 3.
		product(jdbc, 9252, null);
		customer(jdbc, 9252);
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE) values (9252, 9252, 9252, 9252, 9252, DATE '2026-01-01')");
		jdbc.update("insert into PLPCEXTRAINFO (PRODUCTLISTPERCUSTOMER_ID, CONTROLMAXINVENTORY) values (9252, 3)");
		// A wearer with one employment holds the same product, size and finishing method, with a
		// maximum and circulating inventory of 5 each, above the control maximum.
		jdbc.update("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9252, 9252, 1)");
		jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (9252, 9252, 1)");
		jdbc.update("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "MAXINVENTORY, CIRCINVENTORY) values (9252, 9252, 9252, 9252, 9252, 5, 5)");

		List<Integer> changed = new ArrayList<>();
		// The returned count is collected from the lambda. The customer id is passed between
		// commas, and the other arguments are 0, -1 and -1.
		clientStore(() -> changed.add(Main.getBean(WearerInventoryControlProcessing.class).enforceWICCompliancyPLPCToWI(0, -1, -1, ",9252,")));

		// One inventory changed: 5 exceeds 3, so the maximum drops to 3 and the old value 5 is
		// kept in OLD_MAXINVENTORY.
		assertEquals(List.of(1), changed);
		assertEquals("3/5", jdbc.queryForObject("select MAXINVENTORY || '/' || OLD_MAXINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 9252",
				String.class));
	}

	@Test
	void containerRentAndChargesFollowTheDeliveries() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Customer, distribution point, container type, and one container 9261 of that type.
		customer(jdbc, 9261);
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (9261, 9261, 1, 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (9261, 9261, 1, 'Y')");
		jdbc.update("insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE, ACTIVE) values (9261, 'CT9261', 'Y')");
		jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID) values (9261, 'K9261', 9261)");
		// the customer is visited again on 5 March
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (9261, 9261, 1)");
		// The stop links the customer to a route control three days after the first delivery and
		// before the second.
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (9261, 9261, 1, DATE '2026-03-05')");
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID) values (9261, 9261, 9261)");
		ContainerBillPerCustomerProcessing processing = Main.getBean(ContainerBillPerCustomerProcessing.class);
		// A container bill for the customer's distribution point and container type, starting
		// before both deliveries.
		ContainerBillPerCustomer bill = new ContainerBillPerCustomer();
		bill.setCustomer(new Customer(9261));
		bill.setDistributionPointID(9261);
		bill.setContainerType(new ContainerType(9261));
		bill.setStartDate(Date.valueOf("2026-01-01"));
		clientStore(() -> processing.createContainerBillPerCustomer(bill, false));

		Container container = new Container(9261);
		container.setContainerType(new ContainerType(9261));
		PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
		packingNoteContainer.setContainer(container);
		// Only the first entry carries a container; the assertions look at container 9261 alone.
		List<PackingNoteContainer> delivered = new ArrayList<>(List.of(packingNoteContainer, new PackingNoteContainer()));
		// Two deliveries a week apart, each storing rent and then charge in one session.
		for (String day : new String[] { "2026-03-02", "2026-03-09" }) {
			clientStore(() -> {
				processing.createOrUpdateContainerRentAtDelivery(9261, Date.valueOf(day), delivered);
				processing.createOrUpdateContainerChargeAtDelivery(9261, Date.valueOf(day), delivered);
			});
		}

		// each delivery starts a rent and a delivery charge; the next one ends the rent and charges the return
		assertEquals(List.of("2026-03-02/2026-03-05", "2026-03-09/"), jdbc.queryForList("select to_char(DELIVERYDATE, 'YYYY-MM-DD') || '/' || "
				+ "to_char(RETURNDATE, 'YYYY-MM-DD') from CONTAINERRENT where CONTAINER_ID = 9261 order by DELIVERYDATE", String.class));
		// Charges come in creation order: a type 1 row for the first delivery, a type 2 row dated
		// at the stop visit, and a type 1 row for the second delivery. The second rent stays open
		// because no later visit exists.
		assertEquals(List.of("1 2026-03-02", "2 2026-03-05", "1 2026-03-09"), jdbc.queryForList("select TYPE || ' ' || to_char(CHARGECREATEDDATE, 'YYYY-MM-DD') "
				+ "from CONTAINERCHARGE where CONTAINER_ID = 9261 order by CONTAINERCHARGE_ID", String.class));
	}
}
