/*
 * Exercises the pallet endpoints as workstation 12101 of business unit 1, posting name and value
 * pairs through post. A fixture runs once per class and inserts the plant department, the
 * workstation, two sort positions and four mats: PAL-M1 and PAL-M2 with a related customer, PAL-M3
 * and PAL-M4 without. One test builds carry units by scanning labels, assigns, moves, removes and
 * merges mats, and checks the answer codes. The other inserts carry units directly and links them
 * to positions, then marks them ready for shipment. The mats() count and direct MATCARRYUNIT
 * queries confirm in the database what the answers report.
 */
package obvatia.rest.pal.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import obvatia.rest.WebAppTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The pallet app (/pal) at workstation 12101 of the clean mat sort (plant department 12101, positions
 * PAL-POS1 and PAL-POS2): customer mats PAL-M1 and PAL-M2, stock mat PAL-M3 go on carry units, which
 * stand on positions until they are ready for shipment.
 */
class PALControllerTest extends WebAppTestBase {

	/**
	 * Static and set under the class lock, so the fixture rows are inserted only once for the
	 * class.
	 */
	private static boolean written;

	@BeforeEach
	void fixture() {
		synchronized (PALControllerTest.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, DESCRIPTION, PLANT_ID) values (12101, 'CMS12101', 'Clean mat sort', 1)");
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID) "
					+ "values (12101, 'WS12101', 'Pallets', 1, 1, 12101)");
			jdbc.update("insert into CLEANMATSORTPOSITION (CLEANMATSORTPOSITION_ID, PLANTDEPARTMENT_ID, CODE, SEQUENCENUMBER) values (12101, 12101, 'PAL-POS1', 1)");
			jdbc.update("insert into CLEANMATSORTPOSITION (CLEANMATSORTPOSITION_ID, PLANTDEPARTMENT_ID, CODE, SEQUENCENUMBER) values (12102, 12101, 'PAL-POS2', 2)");
			// Mats with a related customer take carry unit usage 1 in the tests, while PAL-M3 and
			// PAL-M4 have none and are assigned with usage 2.
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, RELATEDCUSTOMER_ID) values (12101, 1, 'PAL-M1', 12101)");
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, RELATEDCUSTOMER_ID) values (12102, 1, 'PAL-M2', 12101)");
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (12103, 1, 'PAL-M3')");
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (12104, 1, 'PAL-M4')");
			written = true;
		}
	}

	private Map post(String path, Object... fields) {
		return post("PAL", "/pal/" + path, 1, 12101, fields);
	}

	/**
	 * Casting to Number accepts whichever integer type the JSON mapping yields before it is
	 * widened to long.
	 */
	private static long id(Map answer, String field) {
		return ((Number) answer.get(field)).longValue();
	}

	/**
	 * Counts content rows directly, so the check does not depend on any endpoint's own count.
	 */
	private int mats(long matCarryUnitID) {
		return jdbc().queryForObject("select count(*) from MATCARRYUNITCONTENT where MATCARRYUNIT_ID = ?", Integer.class, matCarryUnitID);
	}

	@Test
	void loginAndConfiguration() {
		// The workstation's plant department, 12101, is part of the configuration answer.
		assertEquals(12101, loginAndConfigure("PAL", "/pal", 1, 12101).get("plantDepartmentID"));
	}

	@Test
	void matsGoOnCarryUnitsMoveAndMerge() {
		// an unknown label is a new carry unit
		Map first = post("scanInfo", "idCode", "PAL-CU1");
		// The same scanInfo call returns the new carry unit's ID.
		assertEquals(true, first.get("newMatCarryUnit"));
		long cu1 = id(first, "matCarryUnitID");
		long cu2 = id(post("scanInfo", "idCode", "PAL-CU2"), "matCarryUnitID");

		Map assigned = post("scanMatForCarryUnit", "matCarryUnitID", cu1, "idCode", "PAL-M1");
		// Result 0 means the mat was assigned, and the first customer mat gives the carry unit
		// usage 1.
		assertEquals(0, assigned.get("result"));
		assertEquals(1, assigned.get("matUsage"));
		// Scanning the same mat again gives ERR_PAL_002, and an unknown code gives ERR_PAL_001.
		assertEquals("ERR_PAL_002", post("scanMatForCarryUnit", "matCarryUnitID", cu1, "idCode", "PAL-M1").get("errorCode"));
		assertEquals("ERR_PAL_001", post("scanMatForCarryUnit", "matCarryUnitID", cu1, "idCode", "PAL-NONE").get("errorCode"));
		// a stock mat on a carry unit of customer mats: the app asks, nothing is written
		assertEquals(2, post("scanMatForCarryUnit", "matCarryUnitID", cu1, "idCode", "PAL-M3").get("result"));
		// The count is still 1, so the stock mat was only asked about and not written.
		assertEquals(1, mats(cu1));
		// After that answer the app assigns PAL-M3 to PAL-CU2 directly, with usage 2.
		assertEquals(2, post("assignMatAndChangeUsage", "matCarryUnitID", cu2, "uniqueItemID", 12103, "matUsage", 2).get("matUsage"));

		// a mat of another carry unit: the app asks, then moves it
		Map onOther = post("scanMatForCarryUnit", "matCarryUnitID", cu2, "idCode", "PAL-M1");
		// Result 1 together with the other carry unit's code asks whether to move the mat.
		assertEquals(1, onOther.get("result"));
		assertEquals("PAL-CU1", onOther.get("otherMatCarryUnitIDCode"));
		Map moved = post("assignFromDifferentMatCarryUnit", "matCarryUnitID", cu2, "uniqueItemID", 12101);
		// PAL-CU2 now holds PAL-M3 and PAL-M1 (2), and PAL-CU1, which held only PAL-M1, is left
		// with 0.
		assertEquals(List.of(2, 0), List.of(moved.get("numberOfMats"), moved.get("previousNumberOfMats")));
		assertEquals("PAL-CU2", post("scanInfo", "idCode", "PAL-M1").get("matCarryUnitIDCode"));

		// Removing PAL-M3 leaves PAL-M1 alone (1), and removing it a second time gives
		// ERR_PAL_007.
		assertEquals(1, post("removeMatFromCurrentMatCarryUnit", "matCarryUnitID", cu2, "idCode", "PAL-M3").get("numberOfMats"));
		assertEquals("ERR_PAL_007", post("removeMatFromCurrentMatCarryUnit", "matCarryUnitID", cu2, "idCode", "PAL-M3").get("errorCode"));

		// merging: not with itself, not customer mats with stock mats
		post("scanMatForCarryUnit", "matCarryUnitID", cu1, "idCode", "PAL-M2");
		post("assignMatAndChangeUsage", "matCarryUnitID", cu2, "uniqueItemID", 12104, "matUsage", 2);
		// Merging a carry unit with itself gives ERR_PAL_004, and merging customer mats with stock
		// mats gives ERR_PAL_008.
		assertEquals("ERR_PAL_004", post("mergeMatCarryUnitCheckScannedCode", "matCarryUnitID", cu2, "idCode", "PAL-CU2").get("errorCode"));
		assertEquals("ERR_PAL_008", post("mergeMatCarryUnitCheckScannedCode", "matCarryUnitID", cu2, "idCode", "PAL-CU1").get("errorCode"));
		assertNull(post("removeAllMatsFromCarryUnit", "matCarryUnitID", cu2).get("errorCode"));
		assertEquals(0, mats(cu2));
		// Once PAL-CU2 is empty, the same scan is accepted and returns PAL-CU1's ID.
		assertEquals(cu1, id(post("mergeMatCarryUnitCheckScannedCode", "matCarryUnitID", cu2, "idCode", "PAL-CU1"), "scannedMatCarryUnitID"));
		// The merge moves PAL-CU1's one mat, PAL-M2, onto PAL-CU2 and leaves PAL-CU1 empty.
		assertEquals(1, post("mergeMatCarryUnit", "matCarryUnitID", cu2, "mergeMatCarryUnitID", cu1).get("numberOfMats"));
		assertEquals(0, mats(cu1));
		Map details = post("loadCarryUnitDetails", "idCode", "PAL-CU2");
		// PAL-CU2 ends with usage 1 and holds the customer mat PAL-M2.
		assertEquals(1, details.get("matUsage"));
		assertEquals("PAL-M2", ((List<Map>) details.get("mats")).get(0).get("idCode"));
	}

	@Test
	void carryUnitsStandOnPositionsUntilReadyForShipment() {
		JdbcTemplate jdbc = jdbc();
		// Both carry units start at status 0, with 12111 holding one content row and 12112 holding
		// none.
		jdbc.update("insert into MATCARRYUNIT (MATCARRYUNIT_ID, IDCODE, BUSINESSUNIT_ID, MATUSAGE, STATUS) values (12111, 'PAL-CU11', 1, 1, 0)");
		jdbc.update("insert into MATCARRYUNIT (MATCARRYUNIT_ID, IDCODE, BUSINESSUNIT_ID, MATUSAGE, STATUS) values (12112, 'PAL-CU12', 1, 0, 0)");
		jdbc.update("insert into MATCARRYUNITCONTENT (UNIQUEITEM_ID, MATCARRYUNIT_ID) values (12199, 12111)");

		Map position = post("scanPositionOrCarryUnit", "idCode", "PAL-POS1");
		// A position scan is reported as scanType 3.
		assertEquals(3, position.get("scanType"));
		// after a position a carry unit is expected
		assertEquals("ERR_PAL_005", post("scanPositionOrCarryUnit", "idCode", "PAL-POS2", "positionID", 12101).get("errorCode"));
		// A carry unit scanned after a position is accepted and its ID is returned.
		assertEquals(12111, post("scanPositionOrCarryUnit", "idCode", "PAL-CU11", "positionID", 12101).get("matCarryUnitID"));

		assertEquals("PAL-POS1", post("linkMatCarryUnitAndPosition", "matCarryUnitID", 12111, "positionID", 12101).get("positionCode"));
		post("linkMatCarryUnitAndPosition", "matCarryUnitID", 12112, "positionID", 12102);
		List<Map> positions = (List<Map>) post("loadCleanMatSortPositions").get("positions");
		// The positions are expected in order PAL-POS1 then PAL-POS2, each with the carry unit
		// just linked to it.
		assertEquals(List.of("PAL-CU11", "PAL-CU12"), positions.stream().map(p -> p.get("matCarryUnitIDCode")).toList());
		// Scanning a position reports the carry unit standing on it.
		assertEquals("PAL-CU11", post("scanInfo", "idCode", "PAL-POS1").get("matCarryUnitIDCode"));

		// The empty carry unit cannot be marked ready and gets ERR_PAL_006.
		assertEquals("ERR_PAL_006", post("markReadyForShipment", "matCarryUnitID", 12112).get("errorCode"));
		assertNull(post("markAllReadyForShipment").get("errorCode"));
		// the carry unit with mats is ready and leaves its position; the empty one stays
		assertEquals(Map.of("STATUS", 1, "POS", 0), jdbc.queryForMap(
				"select cast(STATUS as int) STATUS, cast(NVL(CLEANMATSORTPOSITION_ID, 0) as int) POS from MATCARRYUNIT where MATCARRYUNIT_ID = 12111"));
		assertEquals(12102, jdbc.queryForObject("select CLEANMATSORTPOSITION_ID from MATCARRYUNIT where MATCARRYUNIT_ID = 12112", Integer.class));
		// a carry unit on a shipment list takes no more mats
		jdbc.update("insert into MATCARRYUNIT (MATCARRYUNIT_ID, IDCODE, BUSINESSUNIT_ID, MATUSAGE, STATUS) values (12113, 'PAL-CU13', 1, 1, 2)");
		// A carry unit at status 2 rejects the mat with ERR_PAL_003, and the count of 0 shows
		// nothing was written.
		assertEquals("ERR_PAL_003", post("scanMatForCarryUnit", "matCarryUnitID", 12113, "idCode", "PAL-M4").get("errorCode"));
		assertEquals(0, mats(12113));
	}
}
