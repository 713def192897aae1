/*
 * Drives ReassignContacts inside a server session against two users and three contacts seeded over
 * JDBC. The test run reports through a CallbackObject and must leave all contacts unchanged. The
 * commit run must move only contact 50001. The newest ReassignContacts_ log in the processes
 * folder must name the source user and that contact.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSFolders;
import obvatia.util.ProxyCallbackProgressListener;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reassigning contacts (desktop client: ReassignContacts in a server session): a test run only
 * lists them, the definitive run moves the open contacts of the chosen priorities from one user to
 * another; both write their log under the log folder.
 */
class ReassignContactsTest extends ServerTestBase {

	@Test
	void openContactsOfTheChosenPrioritiesMoveToTheOtherUser() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// The usernames are unique to this test because contacts refer to users by username.
		jdbc.update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, ACTIVE, LANGUAGE_ID) values (50001, 'leaving50001', 'Leaving', 'Y', 1)");
		jdbc.update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, ACTIVE, LANGUAGE_ID) values (50002, 'taking50002', 'Taking', 'Y', 1)");
		// call number, status, priority: open medium, closed medium, open high
		for (int[] contact : new int[][] { { 50001, 2, 2 }, { 50002, 6, 2 }, { 50003, 2, 3 } }) {
			// The call number doubles as CONTACT_ID. All three contacts start out followed up by
			// leaving50001.
			jdbc.update("insert into CONTACT (CONTACT_ID, CALLNUMBER, TITLE, STATUS, PRIORITY, BUSINESSUNIT_ID, FOLLOWUPBYUSERNAME) "
					+ "values (?, ?, 'Reassign', ?, ?, 1, 'leaving50001')", contact[0], contact[0], contact[1], contact[2]);
		}
		ReassignContacts reassignContacts = Main.getBean(ReassignContacts.class);
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);

		CallbackObject testRun = new CallbackObject("ReassignContacts");
		// The lambda cannot throw checked exceptions, so they are wrapped in AssertionError and
		// fail the test.
		serverSessionMgr.runInServerSession(session -> {
			try {
				// The CallbackObject collects the listener's messages so the test can read them
				// afterwards.
				reassignContacts.reassignContacts(new ProxyCallbackProgressListener(testRun), 50001, 50002, 0, 0, true, true, true, false, true, true, false);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The expected message ends with the call number and the title, as " 50001 Reassign".
		assertTrue(testRun.getMessages().stream().anyMatch(m -> m.endsWith(" 50001 Reassign")), testRun.getMessages().toString());
		// After the test run, all three contacts still belong to the leaving user.
		assertEquals(3, jdbc.queryForObject("select count(*) from CONTACT where FOLLOWUPBYUSERNAME = 'leaving50001'", Integer.class));

		serverSessionMgr.runInServerSession(session -> {
			try {
				// Only 50001 (status 2, priority 2) moves. 50002 (status 6) and 50003 (priority 3)
				// stay with the leaving user.
				reassignContacts.reassignContactsWithCommit(new ProxyCallbackProgressListener(), 50001, 50002, 0, 0, true, true, true, false, true, true);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("50001:taking50002,50002:leaving50001,50003:leaving50001", String.join(",", jdbc.queryForList(
				"select CALLNUMBER || ':' || FOLLOWUPBYUSERNAME from CONTACT where CALLNUMBER between 50001 and 50003 order by CALLNUMBER", String.class)));

		// The log folder is shared across tests, so the newest matching file by modification time
		// is taken as the commit run's log.
		File[] logs = new File(ABSFolders.getInstance().getLogFolder(), "processes").listFiles((dir, name) -> name.startsWith("ReassignContacts_"));
		File latest = Arrays.stream(logs).max(Comparator.comparingLong(File::lastModified)).get();
		List<String> lines = Files.readAllLines(latest.toPath());
		// Whole lines must match exactly, including the header line and the contact line.
		assertTrue(lines.contains("From system user: leaving50001") && lines.contains("50001 Reassign"), lines.toString());
	}
}
