/*
 * Runs scanning jobs against rows it inserts around ID: bundles made by the bundle helper, a
 * garment, a route, counts and packing notes. Batch procedures, clean-count processing and the
 * Lavantex sticker printer are called through their beans inside inWorkstation, so each call runs
 * in a workstation context, while the rejected-bundle split goes over HTTP as a client. Outcomes
 * are read back with queries that join several columns into one string, so each assert compares a
 * single value such as "20 4/20 out", or from the sticker files in the P1 print jobs folder.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.PDLanguage;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The bundle and delivery jobs of scanning: the multi-read batch procedures, clean-count
 * deliveries and the Lavantex bundle stickers through their beans at a workstation, and the
 * processing of a validated (rejected) bundle through /client/uniqueBundles.
 */
class BundleAndDeliveryJobsTest extends ScanTestBase {

	/** A bundle of 10 coats at the distribution point, rejected for repair (BN 12). */
	private void bundle(long id, String primaryID) {
		// Every link column except the business unit takes ID, the status is looked up as bundle
		// status 12 and the quantity is 10, and the fixed timestamp is what the sticker tests
		// expect back as date and time.
		jdbc().update("insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, CREATIONDATE, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, STATUS_ID, "
				+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, PRIMARYID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, 1, SYSDATE, ?, ?, "
				+ "(select STATUS_ID from STATUS where STATUSTYPE = 'BN' and CODE = '12'), ?, ?, ?, ?, 10, 1, TIMESTAMP '2026-12-01 14:05:00')",
				id, ID, ID, ID, ID, ID, primaryID);
	}

	private String bundleState(String primaryID) {
		// Builds "status stay-type/stay-number out-or-dash", where the last part is out when
		// OUTSCANDATE is set; the inner join on STAY means a bundle without a stay returns no row
		// and queryForObject throws.
		return jdbc().queryForObject("select S.CODE || ' ' || to_char(ST.STAYTYPE) || '/' || to_char(ST.STAYNR) || ' ' || nvl2(UB.OUTSCANDATE, 'out', '-') from UNIQUEBUNDLE UB "
				+ "join STATUS S on S.STATUS_ID = UB.STATUS_ID join STAY ST on ST.STAY_ID = UB.STAY_ID where UB.PRIMARYID = ?", String.class, primaryID);
	}

	@Test
	void theBundlesReadInABatchGoOutAndComeBack() throws Exception {
		JdbcTemplate jdbc = jdbc();
		bundle(7771, "B7771");
		garment(7772, "T7772");
		jdbc.update("insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID) values (7771, 1, ?)", ID);
		// The batch holds three reads in sub-batch 1: the bundle once and the garment twice.
		for (String code : new String[] { "B7771", "T7772", "T7772" })
			jdbc.update("insert into MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCH_ID, SUBBATCHNUMBER, IDCODE, TIMESTAMP) values (7771, 1, ?, SYSTIMESTAMP)",
					code);
		// The route, a route control driven the day after today and a stop for the customer are
		// there for the screen-16 procedure below, which puts that route into the parameters.
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (7771, 71, 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (7771, 7771, 1, SYSDATE + 1)");
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID) values (7771, 7771, 1, ?, ?)", ID, ID);
		MultiReadScanBatchProcessing processing = Main.getBean(MultiReadScanBatchProcessing.class);

		// The stack check is given stack size 3 and returns 2, and it stores 3 and result 1 on the
		// batch row, as the next assert reads.
		assertEquals(2L, (long) inWorkstation(() -> processing.doStackCheckProcessing(7771, 3, 1)));
		assertEquals("3 1", jdbc.queryForObject("select to_char(STACKSIZE) || ' ' || to_char(STACKCHECKRESULT) from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = 7771",
				String.class));
		// Each complete-bundle step returns 1 for the one bundle in the batch; outscan brings it
		// to status 20, stay 4/20 with the out date set, and the receive scan brings it to status
		// 10, stay 4/10 with the out date cleared.
		assertEquals(1, (int) inWorkstation(() -> processing.doCompleteBundleOutscan(7771)));
		assertEquals("20 4/20 out", bundleState("B7771"));
		assertEquals(1, (int) inWorkstation(() -> processing.doCompleteBundleReceiveScan(7771)));
		assertEquals("10 4/10 -", bundleState("B7771"));
		assertEquals(1, (int) inWorkstation(() -> processing.doUpPhaseProcessing(7771)));

		// screen 16 with a batch number: the route of the consumption point's next route control joins the parameters
		Map<String, String> params = new HashMap<>(Map.of("BATCHNUMBER", "77", "CONSUMPTIONPOINT_ID", String.valueOf(ID)));
		// The parameters sit in a HashMap copy because Map.of is immutable and the procedure
		// writes ROUTE_ID back into it, as the next assert reads.
		assertEquals(1, (int) inWorkstation(() -> processing.doMultiReadProcedure(16, 7771, 1, 0, params)));
		assertEquals("7771", params.get("ROUTE_ID"));
		// A set LASTSCANDATE on the garment shows the screen-16 run handled the garment read in
		// the batch.
		assertEquals(1, jdbc.queryForObject("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 7772 and LASTSCANDATE is not null", Integer.class));
	}

	@Test
	void cleanCountsOfADayAddUp() throws Exception {
		// The day is passed as the epoch milliseconds of the JDBC date.
		long day = Date.valueOf("2026-12-14").getTime();
		CleanCountDelivery count = new CleanCountDelivery();
		count.setDistributionPoint(new DistributionPoint(ID));
		count.setProduct(new Product(ID));
		count.setSizeDefinition(new SizeDefinition(ID));
		count.setFinishingMethod(new FinishingMethod(ID));
		count.setDelivered(4);
		count.setDeliveredCOG(1);
		CleanCountDeliveryProcessing processing = Main.getBean(CleanCountDeliveryProcessing.class);

		inWorkstation(() -> processing.updateCleanCountDeliveries(day, List.of(count), false));
		long id = jdbc().queryForObject("select CLEANCOUNTDELIVERY_ID from CLEANCOUNTDELIVERY where DISTRIBUTIONPOINT_ID = ?", Long.class, ID);
		// The second save carries the row id read back after the first, so it applies to the same
		// row.
		count.setID(id);
		count.setDelivered(2);
		count.setDeliveredCOG(0);
		inWorkstation(() -> processing.updateCleanCountDeliveries(day, List.of(count), false));

		// The second save adds to the first instead of replacing it: quantity 4 + 2 = 6 and COG 1
		// + 0 = 1.
		assertEquals("6 1 2026-12-14", jdbc().queryForObject("select to_char(QUANTITY) || ' ' || to_char(QUANTITYCOG) || ' ' || to_char(DELIVERYDATE, 'YYYY-MM-DD') "
				+ "from CLEANCOUNTDELIVERY where DISTRIBUTIONPOINT_ID = ?", String.class, ID));

		// a pool item scanned out for the distribution point is shown in the clean-count table
		jdbc().update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PLANNEDDELIVERYDATE) "
				+ "values (7790, 'P7790', 1, ?, ?, ?, DATE '2026-12-14')", ID, ID, ID);
		// Linking the pool item to the distribution point is what puts it in the clean-count table
		// as a scanned-out pool entry.
		jdbc().update("insert into UNIQUEITEMPOOL (UNIQUEITEM_ID, DISTRIBUTIONPOINT_ID) values (7790, ?)", ID);
		List<CleanCountDelivery> table = inWorkstation(() -> processing.getAllRecordsForCleanCountTable(false, ID, day, 1, 0, 0, 0));
		// The table has a single entry, with quantity 1 and one pool item scanned out.
		assertEquals(List.of("1 1"), table.stream().map(c -> c.getQuantity() + " " + c.getScanOutPool()).toList());
	}

	@Test
	void theSoilCountsOfAProcessingBusinessUnitAreListedForCleanCounting() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID) values (7795, 7795, 'Care home', 'Y', 1, 1)");
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (7795, 7795, 1, 'Hall', 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (7795, 7795, 1, 'Hall locker', 'Y')");
		jdbc.update("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (7795, 7795, 1, 1)");
		// An unprocessed delivery variation of 5 for business unit 1 on the counted day is the
		// soil to be listed.
		jdbc.update("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DELIVERYDATE, AMOUNT, ORIGIN, PROCESSED, PROCESSBUSINESSUNIT_ID) values (7795, 7795, 7795, ?, ?, ?, DATE '2026-12-14', 5, 1, 'N', 1)", ID, ID, ID);
		CleanCountDeliveryProcessing processing = Main.getBean(CleanCountDeliveryProcessing.class);

		// the counts of the soil processed by business unit BU1
		List<CleanCountDelivery> counts = inWorkstation(() -> processing.getAllDeliveryVariationsAndCleanCounts(7795, Date.valueOf("2026-12-14").getTime(), 1, 0, 0, 0));
		// Exactly one entry comes back, for product code COAT with a soil count of 5.
		assertEquals(1, counts.size());
		assertEquals("COAT 5", counts.get(0).getProduct().getCode() + " " + counts.get(0).getSoilCount());
	}

	@Test
	void theOpenCleanCountNextToOneOnANoteInProgressIsUpdatedNotDoubled() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID) values (7785, 7785, 'Hotel', 'Y', 1, 1)");
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (7785, 7785, 1, 'Rooms', 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) values (7785, 7785, 1, 'Linen room', 'Y')");
		// a count already on a delivery note in progress (higher ID), an open count, and a standard delivery of the product
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, ORIGIN, STATUS_ID) values (7786, 7786, 7785, 7785, "
				+ "DATE '2026-12-14', 2, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '20'))");
		// Count 7786 of 2 pieces sits on the note in status 20 and count 7785 of 3 pieces has no
		// note.
		jdbc.update("insert into CLEANCOUNTDELIVERY (CLEANCOUNTDELIVERY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PACKINGNOTE_ID, "
				+ "QUANTITY, QUANTITYCOG, DELIVERYDATE) values (7786, 7785, ?, ?, ?, 7786, 2, 0, DATE '2026-12-14'), (7785, 7785, ?, ?, ?, null, 3, 0, DATE '2026-12-14')",
				ID, ID, ID, ID, ID, ID);
		// The product line is active across the day, clean-counted and not coded uniquely, and the
		// standard delivery line ties it to the distribution point.
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
				+ "DATEINACTIVE, CLEANCOUNT, CODEUNIQUELY) values (7785, 7785, ?, ?, ?, DATE '2026-01-01', DATE '9999-12-31', 'Y', 'N')", ID, ID, ID);
		jdbc.update("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (7785, 7785)");
		jdbc.update("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID) values (7785, 7785, 7785)");
		long day = Date.valueOf("2026-12-14").getTime();
		CleanCountDeliveryProcessing processing = Main.getBean(CleanCountDeliveryProcessing.class);

		List<CleanCountDelivery> counts = inWorkstation(() -> processing.getAllDeliveryVariationsAndCleanCounts(7785, day, 0, 0, 0, 0));
		// The listing gives one entry under the open count's id 7785 with quantity 5, the 2 on the
		// note plus the 3 open.
		assertEquals(List.of("7785 5"), counts.stream().map(c -> c.getID() + " " + c.getQuantity()).toList());

		// saving the entry adds to the open count instead of creating a second one
		counts.get(0).setDelivered(4);
		inWorkstation(() -> processing.updateCleanCountDeliveries(day, counts, false));
		// The open row goes from 3 to 7 by adding the 4 entered, and it stays the only row without
		// a packing note.
		assertEquals(List.of("7785 7"), jdbc.queryForList("select to_char(CLEANCOUNTDELIVERY_ID) || ' ' || to_char(QUANTITY) from CLEANCOUNTDELIVERY "
				+ "where DISTRIBUTIONPOINT_ID = 7785 and PACKINGNOTE_ID is null", String.class));
	}

	@Test
	void bundleStickersAreWrittenForTheLabelPrinter() throws Exception {
		bundle(7781, "B7781");
		bundle(7782, "B77820000");
		// the stickers carry the Italian description too
		long italian = inWorkstation(() -> {
			Language language = new Language();
			language.setCode("IT_IT");
			language.setDescription("Italiano");
			// PDLanguage.create returns the new language's id, which becomes the LANGUAGE_ID of
			// the product description.
			return Main.getBean(PDLanguage.class).create(language);
		});
		jdbc().update("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (?, ?, 'Camice')", ID, italian);
		File folder = new File(ABSFolders.getInstance().getPrintJobsFolder("P1"));
		// The one-second margin lets a file written during the test pass the lastModified filter
		// despite coarse file times.
		long start = System.currentTimeMillis() - 1000;

		inWorkstation(() -> {
			// The list mixes two bundles with NONE, which matches no bundle, and is passed as a
			// mutable ArrayList.
			Main.getBean(PrintBundleStickersLavantex.class).printStickers(null, new ArrayList<>(List.of("B7781", "B77820000", "NONE")), 1);
			return null;
		});

		// Only sticker files modified since the test began are counted, so files left by earlier
		// runs are ignored.
		File[] files = folder.listFiles((dir, name) -> name.startsWith("BundleSticker") && name.endsWith(".TXT") && new File(dir, name).lastModified() >= start);
		assertEquals(1, files.length);
		// Lines are read as ISO-8859-1, and in the expected lines the bundle code is zero-padded
		// to eight characters while the date and time come from the bundle's fixed timestamp.
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.ISO_8859_1);
		// the 9-character ID code does not fit: one sticker only
		assertEquals(List.of("FR\"LAVA5\"", "?", "COAT", "Lab coat", "000B7781", "10", "01/12-2026", "14:05", "adm", "", "Camice", "HANG", "P1"), lines);
	}

	@Test
	void aStaleTemporaryStickerFileIsNotPrintedAgain() throws Exception {
		bundle(7783, "B7783");
		File folder = new File(ABSFolders.getInstance().getPrintJobsFolder("P1"));
		folder.mkdirs();
		// A leftover temporary file with the output file's base name and a .~~~ extension is
		// planted before printing.
		Files.writeString(new File(folder, "BundleSticker_WS7700.~~~").toPath(), "STALE\r\n", StandardCharsets.ISO_8859_1);

		inWorkstation(() -> {
			Main.getBean(PrintBundleStickersLavantex.class).printStickers(null, new ArrayList<>(List.of("B7783")), 1);
			return null;
		});

		// The header and bundle-code lines of the output show fresh sticker content was written,
		// not the STALE text.
		List<String> lines = Files.readAllLines(new File(folder, "BundleSticker_WS7700.TXT").toPath(), StandardCharsets.ISO_8859_1);
		assertEquals(List.of("FR\"LAVA5\"", "000B7783"), List.of(lines.get(0), lines.get(4)));
	}

	@Test
	void aRejectedBundleIsSplitIntoTheValidatedPartAndTheRest() {
		bundle(7791, "B7791");
		// The body asks to validate 4 of the bundle's 10 pieces, and the nested maps carry only
		// ids for the linked entities.
		Map<String, Object> body = Map.of("id", 7791, "primaryID", "B7791", "quantity", 4, "product", Map.of("id", ID),
				"sizeDefinition", Map.of("id", ID), "finishingMethod", Map.of("id", ID), "businessUnit", Map.of("id", 1), "customer", Map.of("id", ID));
		assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/client/uniqueBundles/7791/processValidated", client(), body, String.class).getStatusCode());

		JdbcTemplate jdbc = jdbc();
		// The validated bundle records 4 rejected out of the original 10, with original rejection
		// status 12.
		assertEquals("4 10 12", jdbc.queryForObject("select to_char(VB.QTYREJECTED) || ' ' || to_char(VB.ORIGINALBUNDLEQTY) || ' ' || S.CODE from VALIDATEDBUNDLE VB "
				+ "join STATUS S on S.STATUS_ID = VB.ORIGINALREJECTIONSTATUS_ID where VB.PRIMARYID = 'B7791'", String.class));
		// the 6 kept in circulation are replenished (origin 2)
		assertEquals("2 6", jdbc.queryForObject("select to_char(ORIGIN) || ' ' || to_char(QUANTITY) from PRODREPLENISHADJUSTMENT where BUNDLEPRIMARYID = 'B7791'", String.class));
		// The unique bundle's quantity becomes 4 and its BUNDLEVALIDATED flag is set to 1.
		assertEquals("4 1", jdbc.queryForObject("select to_char(QUANTITY) || ' ' || to_char(BUNDLEVALIDATED) from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = 7791", String.class));
	}
}
