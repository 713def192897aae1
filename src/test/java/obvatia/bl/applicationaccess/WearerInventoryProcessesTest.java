/*
 * Runs scheduled processes 104, 105 and 110 through the runner of ServerTestBase and checks the
 * rows they leave behind. Two helpers build the data. One makes a customer with a wearer, an
 * employment, a product list line and a wearer inventory, all keyed by one id. The other makes the
 * WIC rag reason with its reason code and automatic flag. The settings a process needs are turned
 * on with setting(...) in try-with-resources, so they are closed again inside the test. The tests
 * expect 3 where their comments say the process does not start or fails, and 2 where it runs
 * through.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The wearer inventory processes through the runner: control enforce (104) and rag (105), and the
 * inventory movement history (110).
 */
class WearerInventoryProcessesTest extends ServerTestBase {

	/** A customer of business unit BU1 with one wearer, one product list line and its wearer inventory (max 5). */
	private void customerWithWearerInventory(JdbcTemplate jdbc, long id) {
		// The one id also serves as product and size definition id, so a caller passes a single
		// number for the whole set.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'WIC', 1)", id, id);
		jdbc.update("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (?, ?, 1, 1)", id, id);
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
				+ "values (?, ?, ?, ?, 1, SYSDATE - 30)", id, id, id, id);
		jdbc.update("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME) values (?, ?, 'Wearer')", id, id);
		jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (?, ?, 1)", id, id);
		// A maximum of 5 is what the enforce test expects to stay unchanged and what the movement
		// test expects as its first history entry.
		jdbc.update("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, MAXINVENTORY, CIRCINVENTORY) values (?, ?, ?, ?, 1, SYSDATE - 30, 5, 5)", id, id, id, id);
	}

	/** Rag reason WIC (reason code WIC) and flag 10401 as the wearer inventory control flag (automatic flag 44). */
	private void wicRagReasonAndFlag(JdbcTemplate jdbc) {
		// A merge on the key lets both the enforce and the rag tests call this helper without a
		// duplicate-key error if the rows already exist.
		jdbc.update("merge into REASONCODE (REASONCODE_ID, CODE) key (REASONCODE_ID) values (10401, 'WIC')");
		jdbc.update("merge into RAGREASON (RAGREASON_ID, CODE, REASONCODE_ID) key (RAGREASON_ID) values (10401, 'WIC', 10401)");
		jdbc.update("merge into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID) key (AUTOMATICFLAG_ID) values (44, 10401)");
	}

	@Test
	void enforceChecksItsSettingsAndStopsAtTheOracleCallOnH2() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerWithWearerInventory(jdbc, 10401);
		wicRagReasonAndFlag(jdbc);

		// without the rag reason setting the process does not start
		assertEquals(3, runProcess(104));
		// The maximum is still 5, so the refused run changed nothing.
		assertEquals(5, jdbc.queryForObject("select MAXINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 10401", Integer.class));

		// with it the process calls PACK_WIC as "{call ? := ...}" (PDContractProductWIC), which H2 cannot run: it fails there
		try (AutoCloseable reason = setting("REASONCODEFORWICRAG", 'S', "WIC")) {
			// Still 3, but this time because the Oracle-only call fails, not because a setting is
			// missing.
			assertEquals(3, runProcess(104));
		}
		// The failed call leaves the maximum at 5.
		assertEquals(5, jdbc.queryForObject("select MAXINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 10401", Integer.class));
	}

	@Test
	void ragRagsItemsCarryingTheControlFlagLongerThanTheSettingsDays() throws Exception {
		JdbcTemplate jdbc = jdbc();
		wicRagReasonAndFlag(jdbc);
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (10501, 1, 'WIC10501')");
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (10502, 1, 'WIC10502')");
		// One flag is 20 days old and the other 2 days old, so a 14-day limit falls between them.
		jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (10501, 10401, SYSDATE - 20)");
		jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (10502, 10401, SYSDATE - 2)");

		try (AutoCloseable reason = setting("REASONCODEFORWICRAG", 'S', "WIC")) {
			// the days setting is 0: the process does not start
			assertEquals(3, runProcess(105));
			try (AutoCloseable days = setting("DAYSAFTERWICFLAGTORAG", 'I', "14")) {
				// With 14 days, item 10501 (20 > 14) is ragged and item 10502 (2 < 14) is not.
				assertEquals(2, runProcess(105));
			}
		}
		assertEquals(10401L, jdbc.queryForObject("select RAGREASON_ID from RAGGEDITEM where UNIQUEITEM_ID = 10501", Long.class));
		// Ragging item 10501 also removes its control flag.
		assertEquals(0, jdbc.queryForObject("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 10501", Integer.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from RAGGEDITEM where UNIQUEITEM_ID = 10502", Integer.class));
	}

	@Test
	void movementRecordsAChangedInventoryOnce() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerWithWearerInventory(jdbc, 11001);

		assertEquals(2, runProcess(110));
		// A second run with nothing changed must add no movement row; the final list shows this.
		assertEquals(2, runProcess(110));
		jdbc.update("update WEARERINVENTORY set MAXINVENTORY = 7 where WEARERINVENTORY_ID = 11001");
		// Raising MAXINVENTORY from 5 to 7 makes the next run record a second movement, so the
		// history reads 5,7.
		assertEquals(2, runProcess(110));

		assertEquals("5,7", String.join(",", jdbc.queryForList("select MAXINVENTORY from WEARERINVENTORYMOVEMENT where WEARERINVENTORY_ID = 11001 "
				+ "order by WEARERINVENTORYMOVEMENT_ID", String.class)));
	}
}
