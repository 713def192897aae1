/*
 * Checks what the application start leaves in the shared context. The first test covers the web
 * endpoint, the seed rows, plant 1's cached MAILPORT, this server's APPLICATIONSERVER and
 * PEAKUSERS rows, and two scheduler threads. The second runs the refresh-token cleaner directly
 * and checks that only the expired token goes.
 */
package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import obvatia.ServerTestBase;
import obvatia.bl.applicationaccess.TaskRefreshTokenCleaner;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServerConfig;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the start leaves behind: schema and seed in a new database, the system settings of each
 * plant cached, this server registered with today's peak users row, and the periodic tasks running.
 */
class ServerStartTest extends ServerTestBase {

	/**
	 * Both are injected from the Spring context that all test classes share.
	 */
	@Autowired
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	@Autowired
	private AppServerConfig appServerConfig;

	@Test
	void theStartPreparesDatabaseSettingsServerAndTasks() throws Exception {
		// The endpoint's exact body must match, so changing its wording breaks this test.
		assertEquals("Server's exposed rest is working!", rest.getForObject("/monitoring/webServerStatus", String.class));
		assertEquals(1, jdbc().queryForObject("select count(*) from SYSTEMUSER where USERNAME = 'admin' and ACTIVE = 'Y'", Integer.class));
		assertEquals("P1", jdbc().queryForObject("select P.CODE from BUSINESSUNIT B, PLANT P where B.PLANT_ID = P.PLANT_ID and B.CODE = 'BU1'", String.class));

		// the settings of plant P1 are in the cache
		assertEquals(25, systemSettingsAndModulesMgr.getSystemSettingsList(new Plant(1)).get("MAILPORT").getValue());

		// this server is registered and stamped alive, and its peak users row of today holds the
		// licensed task user counts: none
		Map<String, Object> server = jdbc().queryForMap("select APPLICATIONSERVER_ID, TIMESTAMP from APPLICATIONSERVER where SERVERNAME = ? and SERVERPORT = ?",
				appServerConfig.getHostNameUpperCase(), appServerConfig.getPortNumber());
		// The alive stamp must be under 360,000 ms old. Because the context is shared, this holds
		// late in a long test run only if the server keeps refreshing the stamp.
		assertTrue(((Timestamp) server.get("TIMESTAMP")).after(new Timestamp(System.currentTimeMillis() - 6 * 60 * 1000)));
		Map<String, Object> peakUsers = jdbc().queryForMap("select PEAKUSERS_ID, TASKUSERS from PEAKUSERS where LOGINDATE = trunc(sysdate) and APPLICATIONSERVER_ID = ?",
				server.get("APPLICATIONSERVER_ID"));
		// TASKUSERS is stored encrypted. Decrypted, it is a dash-separated list: field 0 must
		// equal the row's own PEAKUSERS_ID, and fields 3 and 4 must be "0". Fields 1 and 2 are not
		// checked.
		String[] taskUsers = ABSCripto.decryptPassword((String) peakUsers.get("TASKUSERS")).split("-");
		assertEquals(String.valueOf(peakUsers.get("PEAKUSERS_ID")), taskUsers[0]);
		assertEquals("0", taskUsers[3]);
		assertEquals("0", taskUsers[4]);

		// Only live threads are kept, and names must match exactly, so renaming an executor's
		// threads fails here. The name set is printed on failure.
		Set<String> threads = Thread.getAllStackTraces().keySet().stream().filter(Thread::isAlive).map(Thread::getName).collect(Collectors.toSet());
		assertTrue(threads.contains("ServerMgrScheduler-1"), threads.toString());
		assertTrue(threads.contains("ScheduledProcessRunner-1"), threads.toString());
	}

	@Test
	void thePeriodicTokenCleanerDropsExpiredRefreshTokens() {
		long now = System.currentTimeMillis();
		// EXPIRYTIME holds epoch milliseconds. This token expired ten minutes ago, and the next
		// stays valid for an hour.
		jdbc().update("insert into REFRESHTOKEN (VALUE, APPLICATION, EXPIRYTIME, OWNERSYSTEMUSER_ID) values ('expired-token', 'GENERAL', ?, 1)", now - 600_000);
		jdbc().update("insert into REFRESHTOKEN (VALUE, APPLICATION, EXPIRYTIME, OWNERSYSTEMUSER_ID) values ('valid-token', 'GENERAL', ?, 1)", now + 3_600_000);

		// Runs the task on the test thread, so the asserts need not wait for the scheduler.
		new TaskRefreshTokenCleaner().run();

		assertEquals(0, jdbc().queryForObject("select count(*) from REFRESHTOKEN where VALUE = 'expired-token'", Integer.class));
		// The valid token stays in the shared database after this test.
		assertEquals(1, jdbc().queryForObject("select count(*) from REFRESHTOKEN where VALUE = 'valid-token'", Integer.class));
	}
}
