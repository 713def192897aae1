/*
 * Runs three clean-up processes through runProcess on rows seeded over plain JDBC with
 * test-specific IDs, then checks what remains. Process 102 handles lost-item flags against
 * LOSTITEMSHISTORY. Process 108 deletes old ABSLOG rows and old process-job logs together with
 * their parts. Process 109 removes cost center data of old invoices and marks those invoices. Each
 * process is expected to end with run status 2.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The clean-up processes through the runner: lost-item flags (102), logs (108) and the cost
 * center data of old invoices (109).
 */
class CleanUpProcessesTest extends ServerTestBase {

	@Test
	void lostItemsFlagsAreRemovedAndOldReportsClosed() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Both items get flag 7 from now. Only their history rows differ.
		for (long item : new long[] { 10201, 10202 }) {
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (?, 1, ?)", item, "LOST" + item);
			jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (?, 7, SYSDATE)", item);
		}
		// 10201 was found again (status 1): its flag goes; 10202 is still missing after ten days
		jdbc.update("insert into LOSTITEMSHISTORY (LOSTITEMSHISTORY_ID, UNIQUEITEM_ID, FLAG_ID, REPORTTIMESTAMP, STATUS) "
				+ "values (SEQ_LOSTITEMSHISTORY.NEXTVAL, 10201, 7, SYSTIMESTAMP - 3, 1)");
		// Date arithmetic here is in days: 10202 was reported ten days ago and is still at status
		// 0, while 10201 was reported three days ago with status 1.
		jdbc.update("insert into LOSTITEMSHISTORY (LOSTITEMSHISTORY_ID, UNIQUEITEM_ID, FLAG_ID, REPORTTIMESTAMP, STATUS) "
				+ "values (SEQ_LOSTITEMSHISTORY.NEXTVAL, 10202, 7, SYSTIMESTAMP - 10, 0)");

		assertEquals(2, runProcess(102));

		// The flag of the item with history status 1 is removed.
		assertEquals(0, jdbc.queryForObject("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 10201", Integer.class));
		assertEquals(1, jdbc.queryForObject("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 10202", Integer.class));
		// The flag of the item still at status 0 stays, and its history status moves from 0 to 2.
		assertEquals(2, jdbc.queryForObject("select STATUS from LOSTITEMSHISTORY where UNIQUEITEM_ID = 10202", Integer.class));
	}

	@Test
	void logsOlderThanTheSettingsAreDeleted() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// The two logs are 100 and 10 days old. The asserts hold only if the seeded retention
		// settings fall between those ages.
		jdbc.update("insert into ABSLOG (ABSLOG_ID, PLANT_ID, MESSAGE, TIMESTAMP) values (10801, 1, 'old', SYSTIMESTAMP - 100)");
		jdbc.update("insert into ABSLOG (ABSLOG_ID, PLANT_ID, MESSAGE, TIMESTAMP) values (10802, 1, 'new', SYSTIMESTAMP - 10)");
		jdbc.update("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, TIMESTAMP) values (10801, 1, SYSTIMESTAMP - 100)");
		// This part belongs to the old job, so deleting the job must also remove the part.
		jdbc.update("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, LOGTEXT, TIMESTAMP) "
				+ "values (10801, 10801, 'old run', SYSTIMESTAMP - 100)");
		jdbc.update("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, TIMESTAMP) values (10802, 1, SYSTIMESTAMP - 10)");

		assertEquals(2, runProcess(108));

		assertEquals("new", String.join(",", jdbc.queryForList("select MESSAGE from ABSLOG where ABSLOG_ID in (10801, 10802)", String.class)));
		// queryForObject fails if both jobs remain, so this also proves 10801 is gone.
		assertEquals(10802L, jdbc.queryForObject("select ABSLOGPROCESSJOB_ID from ABSLOGPROCESSJOB where ABSLOGPROCESSJOB_ID in (10801, 10802)",
				Long.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOB_ID = 10801", Integer.class));
	}

	@Test
	void costCenterDataOfInvoicesOlderThanAYearIsRemoved() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// This invoice is 400 days old and the one below is 30 days old. Both start with cost
		// center data status 1.
		jdbc.update("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, INVOICEDATE, COSTCENTERHISTINVDATASTATUS) "
				+ "values (10901, 10901, 1, SYSDATE - 400, 1)");
		jdbc.update("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, INVOICEDATE, COSTCENTERHISTINVDATASTATUS) "
				+ "values (10902, 10902, 1, SYSDATE - 30, 1)");
		jdbc.update("insert into COSTCENTERHISTINVDATA (INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (10901, 1, 5)");
		jdbc.update("insert into COSTCENTERHISTINVDATA (INVOICEHEADER_ID, COSTCENTER_ID, AMOUNT) values (10902, 1, 5)");

		assertEquals(2, runProcess(109));

		// Only the newer invoice's data must remain, because queryForObject fails on two rows.
		assertEquals(10902L, jdbc.queryForObject("select INVOICEHEADER_ID from COSTCENTERHISTINVDATA where INVOICEHEADER_ID in (10901, 10902)",
				Long.class));
		// The cleaned invoice's status moves from 1 to 2.
		assertEquals(2, jdbc.queryForObject("select COSTCENTERHISTINVDATASTATUS from INVOICEHEADER where INVOICEHEADER_ID = 10901", Integer.class));
		// The process's work table must be empty after the run.
		assertEquals(0, jdbc.queryForObject("select count(*) from TMPCLEANUPHISTINVDATA", Integer.class));
	}
}
