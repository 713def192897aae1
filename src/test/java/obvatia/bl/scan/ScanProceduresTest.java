/*
 * Runs the workstation scan procedures against the rows that ScanTestBase seeds, then checks their
 * effects by querying the tables directly with JdbcTemplate. Each test makes its own garments with
 * garment and links flags with automaticFlag. It runs the procedure inside inWorkstation so the
 * code sees a desktop session at WS7700 (or WS1), then asserts what was written to the item, flag,
 * scan, dispenser and inventory tables. The load helper builds the garment object the procedures
 * expect. circulating reads the inventory count that several tests compare before and after,
 * because the seed rows are shared and earlier tests may already have changed that count.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.List;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.garment.PDWearerEmployment;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The scan procedures the desktop client runs through their beans at a workstation: change of ID
 * code, replacement of a smart barcode, temporary assignment of a garment, the automatic
 * return-to-stock and replacement flags and the recalculation of the end date of full rent.
 */
class ScanProceduresTest extends ScanTestBase {

	/** The garment as the client holds it: loaded with its wearer employment (and dispenser). */
	private static UniqueItemNonPool load(long id) throws ServerArchipelException {
		// The item starts with only its ID and is filled in three passes: the base columns, then
		// the non-pool columns, then the wearer employment taken from the item once the non-pool
		// load has run.
		UniqueItemNonPool item = new UniqueItemNonPool(id);
		Main.getBean(PDUniqueItem.class).load(item);
		Main.getBean(PDUniqueItemNonPool.class).load(item);
		Main.getBean(PDWearerEmployment.class).load(item.getWearerEmployment());
		return item;
	}

	private int circulating() {
		return jdbc().queryForObject("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = ?", Integer.class, ID);
	}

	@Test
	void changingADuplicateIDCodeRenumbersTheOthersAndTellsTheDispenser() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Both garments start with the flag of automatic flag 43, and 7732 gets sequence number 2
		// as the second holder of D7731.
		automaticFlag(43, 43, 7743);
		garment(7731, "D7731");
		garment(7732, "D7731");
		jdbc.update("update UNIQUEITEM set IDCODESEQUENCENUMBER = 2 where UNIQUEITEM_ID = 7732");
		jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) select UNIQUEITEM_ID, 7743, SYSDATE from UNIQUEITEM "
				+ "where UNIQUEITEM_ID in (7731, 7732)");

		// The garment is passed as the client would hold it, and the call returns the code it
		// stored.
		String code = inWorkstation(() -> Main.getBean(ChangeIDCodeProcess.class).changeIDCodeForDuplicate(load(7732), "N7732", false));

		assertEquals("N7732", code);
		// Once 7732 has moved to N7732, no code is shared any more, so both garments end with
		// sequence number 1 and both lose their flag rows, including 7731, which kept its code.
		assertEquals(List.of("D7731 1", "N7732 1"), jdbc.queryForList("select PRIMARYID || ' ' || to_char(IDCODESEQUENCENUMBER) from UNIQUEITEM "
				+ "where UNIQUEITEM_ID in (7731, 7732) order by UNIQUEITEM_ID", String.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID in (7731, 7732)", Integer.class));
		// the old code leaves (scan 90, "D"), the new one arrives (scan 91, "A")
		assertEquals(List.of("D D7731 90", "A N7732 91"), jdbc.queryForList("select W.ACTION || ' ' || W.PRIMARYID || ' ' || to_char(S.TRANSACTIONTYPE_ID) "
				+ "from WEBSERVICETRANSACTION W join SCAN S on S.SCAN_ID = W.SCAN_ID and S.PRIMARYID = W.PRIMARYID "
				+ "where W.UNIQUEITEM_ID = 7732 order by W.WEBSERVICETRANSACTION_ID", String.class));
		// the wearer's dispenser learns the change: 22 with the old code, 20 with the new one
		assertEquals(List.of("22 D7731 GD7700 10", "20 N7732 GD7700 10"), jdbc.queryForList("select to_char(T.GDTRANSACTIONTYPE) || ' ' || T.PRIMARYID || ' ' "
				+ "|| T.GARMENTDISPENSERCODE || ' ' || S.CODE from GDTRANSACTION T join STATUS S on S.STATUS_ID = T.STATUS_ID "
				+ "where T.CUSTOMER_ID = ? order by T.GDTRANSACTION_ID", String.class, ID));
	}

	@Test
	void theIDCodeOfADuplicateWithoutBusinessUnitIsChanged() throws Exception {
		JdbcTemplate jdbc = jdbc();
		automaticFlag(43, 43, 7743);
		garment(7733, "D7733");
		garment(7734, "D7733");
		// an employment of its own without a dispenser, so that no dispenser transactions are written for customer 7700
		jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (7733, ?, 2, ?)", ID, ID);
		// Both garments move to employment 7733 and then lose their business unit, so the change
		// runs for duplicates whose BUSINESSUNIT_ID is null; only the returned and stored code are
		// asserted.
		jdbc.update("update UNIQUEITEMNONPOOL set WEAREREMPLOYMENT_ID = 7733 where UNIQUEITEM_ID in (7733, 7734)");
		jdbc.update("update UNIQUEITEM set BUSINESSUNIT_ID = null where UNIQUEITEM_ID in (7733, 7734)");

		assertEquals("N7734", inWorkstation(() -> Main.getBean(ChangeIDCodeProcess.class).changeIDCodeForDuplicate(load(7734), "N7734", false)));
		assertEquals("N7734", jdbc.queryForObject("select PRIMARYID from UNIQUEITEM where UNIQUEITEM_ID = 7734", String.class));
	}

	@Test
	void aSmartBarcodeBecomesAGarmentOfTheInventoryLineItNames() throws Exception {
		// Taken first so that the +1 below measures only this scan.
		int before = circulating();
		// customer 007700, route 001, inventory line 7700
		RouteReturnsPO returns = inWorkstation(() -> {
			ReplaceSmartBarcodeProcedures procedures = Main.getBean(ReplaceSmartBarcodeProcedures.class);
			RouteReturnsPO po = procedures.getAndValidateSmartBarcodeForScan("0077000017700");
			// The PO from the barcode check is prepared with -1 and a date;
			// processUniqueItemForScan then creates the garment from it.
			procedures.validateAndBuildUI(po, -1, Date.valueOf("2026-12-01"));
			return procedures.processUniqueItemForScan(po);
		});

		long id = returns.getUniqueItemNonPool().getID();
		String code = returns.getUniqueItemNonPool().getPrimaryID();
		// The generated code begins with BU1, the business unit of workstation WS7700.
		assertTrue(code.startsWith("BU1"));
		assertEquals("001", returns.getRouteNumberFromSmartBarcode());
		JdbcTemplate jdbc = jdbc();
		assertEquals(code + " 7700 7700", jdbc.queryForObject("select UI.PRIMARYID || ' ' || to_char(UINP.WEAREREMPLOYMENT_ID) || ' ' || to_char(UINP.WEARERINVENTORY_ID) "
				+ "from UNIQUEITEM UI join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID where UI.UNIQUEITEM_ID = ?", String.class, id));
		assertEquals(List.of(92), jdbc.queryForList("select TRANSACTIONTYPE_ID from SCAN where UNIQUEITEM_ID = ?", Integer.class, id));
		// REPLACESMARTBARCODEOPTION 0: the garment adds to the circulating inventory
		assertEquals(before + 1, circulating());
	}

	@Test
	void aSmartBarcodeIsRefusedWhenItCannotBeOne() {
		// The assertions compare the exact message texts, so rewording either message breaks this
		// test.
		ServerArchipelException noBarcode = assertThrows(ServerArchipelException.class,
				() -> inWorkstation(() -> Main.getBean(ReplaceSmartBarcodeProcedures.class).getAndValidateSmartBarcodeForScan("AB12")));
		assertEquals("This is no smart barcode: AB12", noBarcode.getMessage());
		// the new ID code must be printed: the seed's workstation WS1 has no label printer
		ServerArchipelException noPrinter = assertThrows(ServerArchipelException.class, () -> inWorkstation("WS1", () -> {
			ReplaceSmartBarcodeProcedures procedures = Main.getBean(ReplaceSmartBarcodeProcedures.class);
			// Here the date is null, and the refusal may come from either call in the lambda; only
			// the exception and its message are checked.
			RouteReturnsPO po = procedures.validateAndBuildUI(procedures.getAndValidateSmartBarcodeForScan("0077000017700"), -1, null);
			return procedures.processUniqueItemForScan(po);
		}));
		assertEquals("This workstation has no label printer for the new ID code.", noPrinter.getMessage());
	}

	@Test
	void aGarmentIsAssignedToAWearerForATimeUntilItComesBackSoiled() throws Exception {
		// Flag 7731 of automatic flag 31 is the flag the assignment is expected to attach, as the
		// UNIQUEITEMFLAG assertion below shows.
		automaticFlag(31, 31, 7731);
		garment(7751, "P7751");
		// This pins the run to an installation without the guaranteed minimum delivery module; the
		// rows asserted below hold for that setting.
		assertFalse(Main.getBean(SystemSettingsAndModulesMgr.class).hasModule(ABSModules.GUARANTEEDMINIMUMDELIVERY));

		int result = inWorkstation(() -> {
			// Only the ID is set on the scan info; the wearer comes from the employment 7700
			// passed in, and the third argument is null.
			UniqueItemScanInfo info = new UniqueItemScanInfo();
			info.setId(7751);
			return Main.getBean(TemporaryAssignPoolProcess.class).processTemporaryAssignPoolGarments(info, new WearerEmployment(ID), null);
		});

		assertEquals(1, result);
		JdbcTemplate jdbc = jdbc();
		assertEquals("3 7700 7700", jdbc.queryForObject("select to_char(ORIGIN) || ' ' || to_char(WEAREREMPLOYMENT_ID) || ' ' || to_char(DISTRIBUTIONPOINT_ID) from "
				+ "WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = 7751 and RETURNFROMWEARERDATE is null", String.class));
		assertEquals(List.of(7731), jdbc.queryForList("select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 7751", Integer.class));
		assertEquals("1 23", jdbc.queryForObject("select to_char(ST.STAYTYPE) || ' ' || to_char(ST.STAYNR) from UNIQUEITEM UI join STAY ST on ST.STAY_ID = UI.STAY_ID "
				+ "where UI.UNIQUEITEM_ID = 7751", String.class));
		// The scan row carries the employment and the code of the workstation the job ran at,
		// WS7700.
		assertEquals("71 7700 WS7700", jdbc.queryForObject("select to_char(TRANSACTIONTYPE_ID) || ' ' || to_char(WEAREREMPLOYMENT_ID) || ' ' || SCANSTATION from SCAN "
				+ "where UNIQUEITEM_ID = 7751", String.class));

		inWorkstation(() -> {
			// The soil scan leaves no open assignment, meaning no row for the garment with an
			// empty RETURNFROMWEARERDATE.
			Main.getBean(TemporaryAssignPoolProcess.class).updateTempAssignmentForSoilScan(7751);
			return null;
		});
		assertEquals(0, jdbc.queryForObject("select count(*) from WEARERTEMPASSIGNMENT where UNIQUEITEM_LINK_ID = 7751 and RETURNFROMWEARERDATE is null",
				Integer.class));
	}

	@Test
	void returnToStockFlagsTheGarmentAndLowersTheInventoryOnce() throws Exception {
		garment(7741, "R7741");
		// The log writes into a fresh temporary folder; the file name ReturnToStock_7741.log is
		// built from the first two constructor arguments, as the read at the end shows.
		Path folder = Files.createTempDirectory("scanlog");
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("ReturnToStock", "7741", -1, 1, folder.toString());
		ReturnToStockAndReplacementAutomaticFlagsAttacher attacher = Main.getBean(ReturnToStockAndReplacementAutomaticFlagsAttacher.class);
		WearerInventory inventory = new WearerInventory(ID);

		// without a flag for automatic flag 7 the return is refused (other tests may have set one up and cached it)
		jdbc().update("delete from AUTOMATICFLAG where AUTOMATICFLAG_ID = 7");
		((java.util.Map<?, ?>) ReflectionTestUtils.getField(Main.getBean(AppServerCache.class), "autoFlags")).remove(7);
		// With neither row nor cache entry for automatic flag 7, the attach must throw
		// ScanException.
		assertThrows(ScanException.class, () -> inWorkstation(() -> {
			attacher.attachAutomaticFlagReturnToStockDecreaseMaxInv(load(7741), inventory, log);
			return null;
		}));

		automaticFlag(7, 7, 7707);
		int before = circulating();
		// Two runs with a fresh load each time: the first sets flag 7707 and lowers the
		// circulating count; the second finds the flag already set and logs that. The net result
		// is therefore one flag row and a count lower by exactly one.
		for (int i = 0; i < 2; i++) {
			inWorkstation(() -> {
				attacher.attachAutomaticFlagReturnToStockDecreaseMaxInv(load(7741), inventory, log);
				return null;
			});
		}
		// The log file is read only after end has been called.
		log.end();
		assertEquals(List.of(7707), jdbc().queryForList("select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = 7741", Integer.class));
		assertEquals(before - 1, circulating());
		assertTrue(Files.readString(folder.resolve("ReturnToStock_7741.log")).contains("R7741: the flag was set already"));
	}

	@Test
	void aGarmentToReplaceIsFlaggedAndLinkedToTheReplacementWorkOrder() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Both automatic flags are needed: the garment ends up with flag 7720 (from 20) and flag
		// 7704 (from 4).
		automaticFlag(20, 20, 7720);
		automaticFlag(4, 4, 7704);
		garment(7742, "R7742");
		// Work order 7742 with one line for product and size 7700 is the replacement the garment
		// should be linked to, at order and line level.
		jdbc.update("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID, WEAREREMPLOYMENT_LINK_ID) values (7742, 7742, 1, ?, ?)",
				ID, ID);
		jdbc.update("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) "
				+ "values (7742, 7742, ?, ?, 1)", ID, ID);
		int before = circulating();

		inWorkstation(() -> {
			Main.getBean(ReturnToStockAndReplacementAutomaticFlagsAttacher.class).attachAutomaticReplacementFlag(load(7742), new WearerInventory(ID));
			return null;
		});

		// Flag 7704 starts on 9999-12-31 and flag 7720 starts today; the expected strings rely on
		// java.sql.Date printing YYYY-MM-DD, the same format the query uses in to_char.
		assertEquals(List.of("7704 " + Date.valueOf("9999-12-31"), "7720 " + new Date(System.currentTimeMillis())), jdbc.queryForList(
				"select to_char(FLAG_ID) || ' ' || to_char(STARTDATE, 'YYYY-MM-DD') from UNIQUEITEMFLAG where UNIQUEITEM_ID = 7742 order by FLAG_ID", String.class));
		assertEquals("7742 7742", jdbc.queryForObject("select to_char(UI.REPLACEMENTWORKORDER_ID) || ' ' || to_char(UINP.REPLACEMENTWORKORDERLINE_ID) from UNIQUEITEM UI "
				+ "join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID where UI.UNIQUEITEM_ID = 7742", String.class));
		assertEquals(before - 1, circulating());
	}

	@Test
	void theEndOfFullRentFollowsTheLastIssueByTheSchemeWeeks() throws Exception {
		JdbcTemplate jdbc = jdbc();
		garment(7761, "E7761");
		// The 52-week scheme reaches the garment through the customer's product list row for COAT,
		// L, HANG, which is active from 2026-01-01.
		jdbc.update("insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CODE, CALCULATIONWEEKS) values (7761, 'RV52', 52)");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE, RESIDUALVALUESCHEME_ID) values (7761, ?, ?, ?, ?, DATE '2026-01-01', DATE '9999-12-31', 7761)", ID, ID, ID, ID);

		inWorkstation(() -> {
			Main.getBean(RecalculateEndDateForRentProcedures.class).doRecalculate(null, ID, ID, "COAT", "COAT", "L", "L",
					Date.valueOf("2026-11-01"), Date.valueOf("2026-11-03"), false, 7761);
			return null;
		});

		// The garment's last issue date 2026-11-02 plus 52 weeks (364 days) gives 2027-11-01;
		// counting from the 2026-11-01 argument would give 2027-10-31 instead.
		assertEquals(Date.valueOf("2027-11-01"), jdbc.queryForObject("select ENDDATEFULLRENT from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 7761",
				Date.class));
	}
}
