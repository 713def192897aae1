/*
 * Exercises the repair registration endpoints through one post helper that calls /rere/ paths as
 * app RERE with the same two IDs 1 as the login test. A fixture writes customers, items, repair
 * types and flags once for all tests of the class; the tests share these rows and add their own
 * repairs. Answers are checked through their JSON fields and by reading the rows they write. Item
 * IDs equal their customer IDs, so 12301 names both RERE-R1 and its owner.
 */
package obvatia.rest.rere.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import obvatia.rest.WebAppTestBase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The repair registration app (/rere) at workstation 1: residential item RERE-R1 (of residential
 * customer 12301, flagged RERE-STAIN) is scanned, its flags confirmed and changed, its repairs
 * registered and its label printed; the residential charges monitor prices and approves the
 * completed repairs of residential customer 12303. RERE-R2's customer is not residential.
 */
class RepairRegistrationControllerTest extends WebAppTestBase {

	/**
	 * Static so it outlives the per-test instances; it is set only after the last insert.
	 */
	private static boolean written;

	@BeforeEach
	void fixture() {
		// The class lock makes the check and the inserts one step, so two tests running at once
		// cannot both see false and insert twice.
		synchronized (RepairRegistrationControllerTest.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			for (long customer = 12301; customer <= 12303; customer++) {
				// Customer number is ID times 10 (12301 gives 123010); the item gets the
				// customer's ID and primary ID "RERE-R" plus ID minus 12300, so 12302 gives
				// RERE-R2.
				jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (?, ?, ?, 'Y')", customer, customer * 10, "Resident " + customer);
				jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, RELATEDCUSTOMER_ID) values (?, 1, ?, ?)",
						customer, "RERE-R" + (customer - 12300), customer);
				// Customer 12302 gets no residential settings row, which is why scanning RERE-R2
				// answers ERR_RERE_001 below.
				if (customer != 12302) {
					jdbc.update("insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID) values (?)", customer);
				}
			}
			// Usage 0 and 2 decide which list shows each type: asked with usage 1 only RT1231
			// comes back, asked with 0 both do.
			jdbc.update("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, DESCRIPTION, ACTIVE, USAGE) values (12301, 'RT1231', 'Button', 'Y', 0)");
			jdbc.update("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, DESCRIPTION, ACTIVE, USAGE) values (12302, 'RT1232', 'Zipper', 'Y', 2)");
			jdbc.update("insert into FLAG (FLAG_ID, CODE) values (12301, 'RERE-STAIN')");
			jdbc.update("insert into FLAG (FLAG_ID, CODE) values (12302, 'RERE-TEAR')");
			jdbc.update("insert into FLAG_DESC (FLAG_ID, LANGUAGE_ID, DESCRIPTION) values (12301, 1, 'Stain')");
			jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (12301, 12301, DATE '2030-01-01')");
			written = true;
		}
	}

	/**
	 * Fields are name-value pairs in order, e.g. "usage", 1.
	 */
	private Map post(String path, Object... fields) {
		return post("RERE", "/rere/" + path, 1, 1, fields);
	}

	private static List<Object> codes(Object list, String field) {
		// Keeps only this test's codes (RERE or RT123 prefix) so seeded rows do not disturb the
		// comparisons; [{code RT1231}, {code X}] gives [RT1231].
		return ((List<Map>) list).stream().map(m -> m.get(field)).filter(c -> String.valueOf(c).matches("(RERE|RT123).*")).toList();
	}

	/**
	 * Also used for single non-count values such as a FLAG_ID; a query returning more than one row
	 * fails in queryForObject.
	 */
	private int count(String sql, Object... args) {
		return jdbc().queryForObject(sql, Integer.class, args);
	}

	@Test
	void loginAndConfiguration() {
		assertEquals("WS1", loginAndConfigure("RERE", "/rere", 1, 1).get("workstationCode"));
	}

	@Test
	void aResidentialItemIsScannedFlaggedRepairedAndLabelled() throws Exception {
		assertEquals(List.of("RT1231"), codes(post("getAllRepairTypes", "usage", 1).get("repairTypes"), "code"));
		assertEquals(List.of("RT1231", "RT1232"), codes(post("getAllRepairTypes", "usage", 0).get("repairTypes"), "code"));

		Map scanned = post("scanResidentialID", "idCode", "RERE-R1");
		assertEquals("Resident 12301", scanned.get("customerName"));
		assertEquals(List.of("RERE-STAIN"), codes(scanned.get("flags"), "code"));
		assertEquals("ERR_RERE_001", post("scanResidentialID", "idCode", "RERE-R2").get("errorCode"));
		// Maps flag code to its linked mark for the RERE flags; a repeated code would make toMap
		// throw.
		Map<Object, Object> flags = ((List<Map>) post("getAllFlags", "uniqueItemID", 12301).get("flags")).stream()
				.filter(f -> String.valueOf(f.get("code")).startsWith("RERE")).collect(Collectors.toMap(f -> f.get("code"), f -> f.get("linked")));
		assertEquals(Map.of("RERE-STAIN", true, "RERE-TEAR", false), flags);

		// the confirmed flag comes off; the item then gets exactly the flags given
		Map processed = post("processResidentialScan", "uniqueItemID", 12301, "confirmedFlagIDs", List.of(12301));
		// After the stain flag is confirmed no RERE flag is left on the item.
		assertEquals(List.of(), codes(processed.get("flags"), "code"));
		assertEquals(1, count("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 12301 and LASTSCANDATE is not null"));
		assertNull(post("updateResidentialItemFlags", "uniqueItemID", 12301, "flagIDs", List.of(12302)).get("errorCode"));
		// Returns the FLAG_ID itself, and queryForObject accepts only one row, so this also proves
		// that 12302 is the item's only flag.
		assertEquals(12302, count("select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 12301"));

		// all repairs are checked before one is written
		assertEquals("GENERIC_ERROR", post("createResidentialRepairs", "uniqueItemID", 12301, "repairs", List.of(
				Map.of("repairTypeID", 12301, "quantity", 1), Map.of("repairTypeID", 12302, "quantity", 0))).get("errorCode"));
		// The first repair of the rejected call was valid, yet nothing was written because the
		// second had quantity 0.
		assertEquals(0, count("select count(*) from RESIDENTIALREPAIR where UNIQUEITEM_ID = 12301"));
		assertNull(post("createResidentialRepairs", "uniqueItemID", 12301, "repairs", List.of(
				Map.of("repairTypeID", 12301, "quantity", 2, "completed", true), Map.of("repairTypeID", 12302, "quantity", 1))).get("errorCode"));
		// Only the completed button repair matches: customer taken from the item, today's date
		// without time, quantity 2.
		assertEquals(1, count("select count(*) from RESIDENTIALREPAIR where UNIQUEITEM_ID = 12301 and CUSTOMER_ID = 12301 and COMPLETED = 'Y' "
				+ "and REPAIRDATE = TRUNC(SYSDATE) and QUANTITY = 2"));
		// The open repair is the zipper one, sent without completed.
		assertEquals(1, post("processResidentialScan", "uniqueItemID", 12301).get("openRepairs"));
		// Item 12302 belongs to the non-residential customer, so its repairs are refused.
		assertEquals("GENERIC_ERROR", post("createResidentialRepairs", "uniqueItemID", 12302, "repairs",
				List.of(Map.of("repairTypeID", 12301, "quantity", 1))).get("errorCode"));

		// the label goes to the printer asked for (the report engine stand-in writes the print job)
		assertEquals("GENERIC_ERROR", post("printResidentialItemLabel", "uniqueItemID", 12301).get("errorCode"));
		File printer = new File("data/printjobs/RERE-LBL");
		// Counts files already in the printer folder so earlier runs' jobs do not upset the check.
		int before = printer.exists() ? printer.listFiles().length : 0;
		assertNull(post("printResidentialItemLabel", "uniqueItemID", 12301, "printerName", "RERE-LBL").get("errorCode"));
		File[] jobs = printer.listFiles();
		assertEquals(before + 1, jobs.length);
		// Sorting by modification time puts the job this call wrote last.
		Arrays.sort(jobs, Comparator.comparing(File::lastModified));
		try (PDDocument pdf = PDDocument.load(jobs[jobs.length - 1])) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("ResidentialItemLabel.rpt"));
		}
	}

	@Test
	void theChargesMonitorPricesAndApprovesCompletedRepairs() {
		JdbcTemplate jdbc = jdbc();
		// Repair 12301 is completed and dated; 12302 is not completed, so only 12301 waits for
		// approval.
		jdbc.update("insert into RESIDENTIALREPAIR (RESIDENTIALREPAIR_ID, UNIQUEITEM_ID, CUSTOMER_ID, REPAIRTYPE_ID, QUANTITY, COMPLETED, REPAIRDATE) "
				+ "values (12301, 12303, 12303, 12301, 1, 'Y', DATE '2030-01-02')");
		jdbc.update("insert into RESIDENTIALREPAIR (RESIDENTIALREPAIR_ID, UNIQUEITEM_ID, CUSTOMER_ID, REPAIRTYPE_ID, QUANTITY, COMPLETED) "
				+ "values (12302, 12303, 12303, 12302, 1, 'N')");

		List<Map> customers = (List<Map>) post("getResidentialChargesMonitorCustomers").get("customers");
		assertEquals(1, customers.stream().filter(c -> ((Number) c.get("customerID")).longValue() == 12303).findFirst().orElseThrow()
				.get("repairsToApprove"));
		assertEquals(List.of(12301), ((List<Map>) post("getResidentialChargesMonitorRepairs", "customerID", 12303).get("repairs")).stream()
				.map(r -> r.get("residentialRepairID")).toList());

		// A repair that is not completed cannot be priced or approved.
		assertEquals("GENERIC_ERROR", post("updateRepairForRCM", "residentialRepairID", 12302, "price", 3.5, "approved", true).get("errorCode"));
		assertNull(post("updateRepairForRCM", "residentialRepairID", 12301, "price", 3.5, "charge", true, "approved", true).get("errorCode"));
		// The cast makes PRICE come back as the double 3.5 so the map compares equal.
		assertEquals(Map.of("PRICE", 3.5, "APPROVED", "Y"), jdbc.queryForMap(
				"select cast(PRICE as double) PRICE, APPROVED from RESIDENTIALREPAIR where RESIDENTIALREPAIR_ID = 12301"));
		// Approved repairs leave the default list and show again only with includeApproved.
		assertEquals(List.of(), post("getResidentialChargesMonitorRepairs", "customerID", 12303).get("repairs"));
		assertEquals(1, ((List) post("getResidentialChargesMonitorRepairs", "customerID", 12303, "includeApproved", true).get("repairs")).size());
		// an approved repair cannot be changed at the item any more
		assertEquals("GENERIC_ERROR", post("createResidentialRepairs", "uniqueItemID", 12303, "repairs",
				List.of(Map.of("residentialRepairID", 12301, "repairTypeID", 12301, "quantity", 3))).get("errorCode"));
	}
}
