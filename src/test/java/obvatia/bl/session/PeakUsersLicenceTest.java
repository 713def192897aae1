package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * The licensed users check of a new web app session (LicenseCummulative=YES): the login is counted
 * in this server's peak users row of today and in the day's totals. No licence ships, so the
 * licensed counts stay 0; the check itself only refuses a login when the row cannot be made ready.
 */
class PeakUsersLicenceTest extends ServerTestBase {

	@Autowired
	private AppServerConfig appServerConfig;

	@Test
	void aWebAppLoginIsCountedInThePeakUsers() throws Exception {
		// Read before the login, because today's row also counts the other logins of the day.
		String[] before = taskUsers();
		Map response = wofLogin();
		assertNull(response.get("errorCode"));
		assertEquals(1, ((Number) response.get("workstationID")).intValue());

		String[] after = taskUsers();
		// the admin's group is not single-task: the full-task users count goes up
		assertEquals(Integer.parseInt(before[2]) + 1, Integer.parseInt(after[2]));
		// The single-task count does not move.
		assertEquals(before[1], after[1]);
		// No licence ships, so both licensed counts stay 0.
		assertEquals("0", after[3]);
		assertEquals("0", after[4]);
		// The day's totals row has no application server. Its peak may never be below the current
		// count.
		int peakFull = jdbc().queryForObject("select PEAKFULLTASKUSERS from PEAKUSERS where LOGINDATE = trunc(sysdate) and APPLICATIONSERVER_ID is null",
				Integer.class);
		assertTrue(peakFull >= Integer.parseInt(after[2]));
	}

	@Test
	void aMissingPeakUsersRowIsStoredAgainAtTheNextLogin() throws Exception {
		// With this server's row of today gone, the next login must make it again, starting from
		// one user.
		jdbc().update("delete from PEAKUSERS where LOGINDATE = trunc(sysdate) and APPLICATIONSERVER_ID = ?", serverID());
		assertNull(wofLogin().get("errorCode"));
		String[] taskUsers = taskUsers();
		// The login that made the row is the only one counted.
		assertEquals("1", taskUsers[2]);
		assertEquals("0", taskUsers[3]);
	}

	private Map wofLogin() {
		// A new UUID for each login, so every call opens a session of its own.
		return call(HttpMethod.POST, "/wof/login", gateway(), Map.of("userName", ADMIN, "password", ADMIN_PASSWORD,
				"uuid", "peak-" + System.nanoTime(), "businessUnitID", 1, "workstationID", 1), Map.class).getBody();
	}

	private long serverID() {
		return jdbc().queryForObject("select APPLICATIONSERVER_ID from APPLICATIONSERVER where SERVERNAME = ? and SERVERPORT = ?", Long.class,
				appServerConfig.getHostNameUpperCase(), appServerConfig.getPortNumber());
	}

	/** TASKUSERS of this server's row of today: row ID, current single and full task users, licensed single and full. */
	private String[] taskUsers() throws Exception {
		Map<String, Object> row = jdbc().queryForMap("select PEAKUSERS_ID, TASKUSERS from PEAKUSERS where LOGINDATE = trunc(sysdate) and APPLICATIONSERVER_ID = ?",
				serverID());
		// TASKUSERS decrypts to fields joined by "-". The first field must equal the row ID, which
		// ties the value to its row.
		String[] taskUsers = ABSCripto.decryptPassword((String) row.get("TASKUSERS")).split("-");
		assertEquals(String.valueOf(row.get("PEAKUSERS_ID")), taskUsers[0]);
		return taskUsers;
	}
}
