/*
 * Checks the refresh-token cleaner, the debug export and import of system settings, and
 * TaskSystemSetting reloading plant 1's settings from the database. Every test changes shared
 * state: server config, the settings cache and SYSTEMSETTING rows. The finally blocks restore that
 * state so later test classes on the same context see the seeded values.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.ServerConfig;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.server.ISystemSettingsAndModulesMgr;
import obvatia.util.PropertiesChecked;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The tasks the start schedules (refresh-token clean-up, system settings load per plant) and the
 * debug export and import of the system settings.
 */
class SystemSettingsAndTasksTest extends ServerTestBase {

	@Test
	void theCleanerDropsRefreshTokensExpiredMoreThanFiveMinutesAgo() {
		JdbcTemplate jdbc = jdbc();
		long now = System.currentTimeMillis();
		// The tokens expired 600,000 ms ago and 60,000 ms ago, and one is valid for 600,000 ms
		// more. The cleaner keeps the one expired for only a minute.
		jdbc.update("insert into REFRESHTOKEN (VALUE, APPLICATION, EXPIRYTIME, OWNERSYSTEMUSER_ID) values ('expired-60001', 'GENERAL', ?, 1)", now - 600_000);
		jdbc.update("insert into REFRESHTOKEN (VALUE, APPLICATION, EXPIRYTIME, OWNERSYSTEMUSER_ID) values ('expired-60002', 'GENERAL', ?, 1)", now - 60_000);
		jdbc.update("insert into REFRESHTOKEN (VALUE, APPLICATION, EXPIRYTIME, OWNERSYSTEMUSER_ID) values ('valid-60003', 'GENERAL', ?, 1)", now + 600_000);

		new TaskRefreshTokenCleaner().run();

		// In LIKE, "_" matches one character, so only these three tokens are read, in VALUE order.
		assertEquals(List.of("expired-60002", "valid-60003"), jdbc.queryForList("select VALUE from REFRESHTOKEN where VALUE like '%-6000_' order by VALUE",
				String.class));
	}

	@Test
	void settingsExportedForDebugAreImportedAtStartAndTheLoadTaskReadsTheDatabaseAgain() throws Exception {
		ISystemSettingsAndModulesMgr settings = Main.getBean(ISystemSettingsAndModulesMgr.class);
		ServerMgr serverMgr = Main.getBean(ServerMgr.class);
		Plant plantP1 = new Plant(1);
		plantP1.setCode("P1");

		// The first returned path is expected to be plant P1's export.
		List<String> files = settings.exportSystemSettings("DebugSystemSettings");
		Path export = Path.of(files.get(0));
		try {
			// The file name is the prefix, "_", the plant code and ".csv", inside the debug
			// settings folder.
			assertEquals(new File(serverMgr.getPathForDebugSystemSettings(), "DebugSystemSettings_P1.csv").getPath(), export.toString());
			// The file is read as ISO-8859-1. Each line is semicolon-separated: name, type, value,
			// a flag and a trailing empty field.
			List<String> lines = Files.readAllLines(export, StandardCharsets.ISO_8859_1);
			assertTrue(lines.contains("MAILPORT;I;25;Y;") && lines.contains("SMTPSERVERNAME;S;localhost;Y;")
					&& lines.contains("EMAILVIASECURESMTPS;B;false;Y;"), lines.toString());

			// a developer changes the port in the export and starts the server importing it
			Files.writeString(export, Files.readString(export, StandardCharsets.ISO_8859_1).replace("MAILPORT;I;25;", "MAILPORT;I;2525;"),
					StandardCharsets.ISO_8859_1);
			Properties properties = new Properties();
			properties.setProperty(ServerConfig.IMPORT_SYSTEM_SETTINGS_FOR_DEBUG, "YES");
			// Loads a config holding only the import flag, which is what makes
			// buildDebugSystemSettingsList read the export.
			ServerConfig.load(new PropertiesChecked(properties));
			settings.buildDebugSystemSettingsList();
			// The edited value 2525 replaces the seeded 25 in the settings the server holds.
			assertEquals(2525, settings.getIntSettingValue(plantP1, "MAILPORT"));
			assertEquals("localhost", settings.getStringSettingValue(plantP1, "SMTPSERVERNAME"));
		} finally {
			Files.deleteIfExists(export);
			// Reloads the real properties so other tests do not run with the debug import switched
			// on.
			ServerConfig.load(serverMgr.getRefreshedPropertiesFile());
		}

		// the load task of the start brings the plant's settings from the database back
		jdbc().update("update SYSTEMSETTING set VALUE = 'mail.laundry.test' where NAME = 'SMTPSERVERNAME' and PLANT_ID = 1");
		try {
			CountDownLatch latch = new CountDownLatch(1);
			// The task runs on its own thread. The assert waits up to a minute for the latch to
			// reach zero.
			new Thread(new TaskSystemSetting(List.of(plantP1), new ConcurrentHashMap<>(), latch)).start();
			assertTrue(latch.await(1, TimeUnit.MINUTES));
			// MAILPORT is back to 25 from the database, replacing the debug value, and the changed
			// SMTP host is picked up.
			assertEquals(25, settings.getIntSettingValue(plantP1, "MAILPORT"));
			assertEquals("mail.laundry.test", settings.getStringSettingValue(plantP1, "SMTPSERVERNAME"));
		} finally {
			// Restores the database value, then reruns the task on the test thread so the cache
			// matches the seed again.
			jdbc().update("update SYSTEMSETTING set VALUE = 'localhost' where NAME = 'SMTPSERVERNAME' and PLANT_ID = 1");
			CountDownLatch latch = new CountDownLatch(1);
			new TaskSystemSetting(List.of(plantP1), new ConcurrentHashMap<>(), latch).run();
		}
	}
}
