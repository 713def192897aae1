/*
 * Checks one pass of the plant process runner. Two PLANTPROCESS rows for process 999 are seeded,
 * both due an hour ago: one active with an interval, one inactive. The test then calls
 * runDueProcesses and waits on every returned Future before reading PLANTPROCESS and
 * PLANTPROCESSHISTORY back over JDBC.
 */
package obvatia.loadbalancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The scheduled-process runner: a due plant process is taken, run, recorded and rescheduled.
 */
class PlantBranchBalancerTest extends ServerTestBase {

	@Autowired
	private PlantBranchBalancer plantBranchBalancer;

	@Test
	void aProcessWithoutEntryFailsAndIsRescheduledByItsInterval() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Process 999 is the process both plant processes point to. A run of it is expected to end
		// with status 3 in both the plant process and its history row.
		jdbc.update("insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME) values (999, 'Unknown', 'Unknown')");
		// A NEXTRUN in the past makes the row due. RUNINTERVAL 60 is what moves NEXTRUN past the
		// current time after the run.
		jdbc.update("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, ACTIVE, NEXTRUN, RUNINTERVAL, STATUS, SYSTEMUSER_ID) "
				+ "values (99901, 1, 999, 'Y', SYSTIMESTAMP - INTERVAL '1' HOUR, 60, 0, 1)");
		jdbc.update("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, ACTIVE, NEXTRUN, STATUS, SYSTEMUSER_ID) "
				+ "values (99902, 1, 999, 'N', SYSTIMESTAMP - INTERVAL '1' HOUR, 0, 1)");

		for (Future<?> run : plantBranchBalancer.runDueProcesses()) {
			// Waiting on each future ensures the rows are written before they are queried. A run
			// taking longer than a minute fails the test with a TimeoutException.
			run.get(1, TimeUnit.MINUTES);
		}

		Map<String, Object> plantProcess = jdbc.queryForMap("select STATUS, NEXTRUN, LASTRUN, PROCESSEDBYAPPSRV from PLANTPROCESS where PLANTPROCESS_ID = 99901");
		assertEquals(3, ((Number) plantProcess.get("STATUS")).intValue());
		// Only checks that NEXTRUN now lies in the future, not its exact value.
		assertTrue(((Timestamp) plantProcess.get("NEXTRUN")).after(new Timestamp(System.currentTimeMillis())));
		assertNotNull(plantProcess.get("LASTRUN"));
		// PROCESSEDBYAPPSRV is expected to be empty again after the run, while the history row
		// keeps the name of the app server that ran it.
		assertEquals(null, plantProcess.get("PROCESSEDBYAPPSRV"));
		Map<String, Object> history = jdbc.queryForMap("select STATUS, ENDTIMESTAMP, APPSERVER from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 99901");
		assertEquals(3, ((Number) history.get("STATUS")).intValue());
		assertNotNull(history.get("ENDTIMESTAMP"));
		assertEquals(plantBranchBalancer.getAppServerName(), history.get("APPSERVER"));
		// an inactive plant process is not run
		assertEquals(0, jdbc.queryForObject("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 99902", Integer.class));
	}
}
