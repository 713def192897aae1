/*
 * Tests process 120 of the runner, which reads route-run files from the folder in the IMPDIRPDS
 * setting. Each test first inserts the rows a file refers to, then writes tab-separated files into
 * a new temp folder and runs the process while that setting points at the folder. Afterwards it
 * checks the Done and Error subfolders and reads the updated rows back with JDBC. The tests show
 * that a file whose route control is missing, or whose stop cannot be updated, goes to Error, and
 * that a badly named file does not stop the files after it.
 */
package obvatia.bl.delivery;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The import of the route-run (PDS) files, process 120 of the runner: the route control gets the
 * mileage, the stop its times and the signed bitmap, the note line what was delivered and the
 * distribution point its soil counts; the file and its bitmap go to Done. A file of a route control
 * that doesn't exist, or whose stops cannot be updated, goes to Error.
 */
class PDSImportTest extends ServerTestBase {

	/**
	 * Covers the full path of one good file: mileage, stop times, signature, delivered amount and
	 * soil count. A second file, for a route control that does not exist, must land in Error in
	 * the same run.
	 */
	@Test
	void routeRunFileIsImportedAndMovedToDone() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Every row uses the ID 8200, so the lines of the file below can point at the customer,
		// product, route control, stop and packing note by these numbers.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, SIGNATUREREQUIRED) values (8200, 8200, 'Clinic', 'Y', 'Y')");
		jdbc.update("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (8200, 8200, 'DP82', 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE, DELIVERYPOINT_ID) values (8200, 1, 'Y', 8200)");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE) values (8200, 'SHEET82', 1, 'Y')");
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8200, 'L')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (8200, 'F82', 'Y')");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE, DELAYEDEVENEXCHANGE) values (8200, 8200, 8200, 8200, 8200, DATE '2020-01-01', DATE '2099-12-31', 0)");
		jdbc.update("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID) values (8200, 82, 'Driver', 1)");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (8200, 82, 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, DRIVER_ID) values (8200, 8200, 1, DATE '2026-12-15', 8200)");
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID) values (8200, 8200, 1, 8200, 8200)");
		// Note number 82001 is repeated in each RC line of the file and at the start of the
		// bitmap's name; that is how those lines and the bitmap reach this note.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID, ROUTECONTROL_ID, STOP_ID, "
				+ "PROCESSBUSINESSUNIT_ID, DELIVERYDATE, STOPNUMBER) values (8200, 82001, 8200, 8200, 8200, 8200, 8200, 1, DATE '2026-12-15', 1)");
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) "
				+ "values (8200, 8200, 8200, 8200, 8200, 10)");

		Path folder = Files.createTempDirectory("pds");
		// The number before the '-' in the file name is the route control ID, 8200. The last two
		// fields of TRIP are read back below as STARTMILEAGE 1000 and ENDMILEAGE 1100.
		Files.writeString(folder.resolve("0000008200-261215101500"), "TRIP\t8200\t82\t20261215\t1000\t1100\n"
				+ "RCHDR\t82001\t8200\t1\t\t\t083000\t084500\t\t51.5\t4.4\tJ. Smith\n"
				+ "RCPOS\t82001\t0000008200\tSHEET82\t8\t5\t\t\t\n"
				+ "RCUNP\t82001\t1\tSHEET82\t2\t3\t\t\n", StandardCharsets.UTF_8);
		// The bitmap's bytes must come back unchanged as STOPSIGNATURE.SIGNATURE of the stop of
		// note 82001.
		byte[] bitmap = "BM signature".getBytes(StandardCharsets.US_ASCII);
		Files.write(folder.resolve("82001-00000000000000001.bmp"), bitmap);
		// Route control 8299 has no row, so this file is expected in Error.
		Files.writeString(folder.resolve("0000008299-261215101500"), "TRIP\t8299\t82\t20261215\t1\t2\n");

		// The setting is changed only inside this block, because the AutoCloseable it returns is
		// closed when the block ends.
		try (AutoCloseable dir = setting("IMPDIRPDS", 'S', folder.toString())) {
			assertEquals(2, runProcess(120));
		}

		// Moved files get ".ABS" added to their names, but the bitmap keeps its own name.
		assertTrue(Files.exists(folder.resolve("Done/0000008200-261215101500.ABS")));
		assertTrue(Files.exists(folder.resolve("Done/82001-00000000000000001.bmp")));
		assertTrue(Files.exists(folder.resolve("Error/0000008299-261215101500.ABS")));

		Map<String, Object> routeControl = jdbc.queryForMap("select STARTMILEAGE, ENDMILEAGE, POCKETPCSTATUS, to_char(RETURNDATE, 'YYYY-MM-DD') RD "
				+ "from ROUTECONTROL where ROUTECONTROL_ID = 8200");
		assertEquals(1000, ((Number) routeControl.get("STARTMILEAGE")).intValue());
		assertEquals(1100, ((Number) routeControl.get("ENDMILEAGE")).intValue());
		assertEquals(2, ((Number) routeControl.get("POCKETPCSTATUS")).intValue());
		// The driving date was 2026-12-15, and the expected return date is the day after it.
		assertEquals("2026-12-16", routeControl.get("RD"));
		// RCHDR's times 083000 and 084500 become ARRIVALTIME 08:30 and VISITMINUTES 15, because
		// 08:45 minus 08:30 is 15 minutes.
		assertEquals("08:30-15", jdbc.queryForObject("select to_char(ARRIVALTIME, 'HH24:MI') || '-' || VISITMINUTES from STOP where STOP_ID = 8200",
				String.class));
		Map<String, Object> signature = jdbc.queryForMap("select PERSONIDENTIFICATION, SIGNATURE from STOPSIGNATURE where STOP_ID = 8200");
		assertEquals("J. Smith", signature.get("PERSONIDENTIFICATION"));
		assertArrayEquals(bitmap, (byte[]) signature.get("SIGNATURE"));
		// RCPOS sets what was delivered (8), RCUNP adds its quantity (2)
		assertEquals(10, jdbc.queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 8200", Integer.class));
		// picked up 5 (RCPOS) and 3 left (RCUNP) on the soil count of the distribution point
		assertEquals("8/3", jdbc.queryForObject("select SCL.COUNTKEYPAD || '/' || SCL.COUNTED from SOILCOUNTLINE SCL join SOILCOUNT SC "
				+ "on SC.SOILCOUNT_ID = SCL.SOILCOUNT_ID where SC.DISTRIBUTIONPOINT_ID = 8200 and SCL.PRODUCT_ID = 8200", String.class));

		// The import writes its log to the "processes" folder under the log folder, in files whose
		// names start with ImportPDS_.
		File[] logs = new File(ABSFolders.getInstance().getLogFolder(), "processes").listFiles((d, name) -> name.startsWith("ImportPDS_"));
		assertTrue(logs != null && logs.length > 0);
		boolean imported = false;
		// One matching log is enough, since other runs of the import may leave logs in the same
		// folder.
		for (File log : logs) {
			imported |= Files.readString(log.toPath()).contains("Lines imported: 3");
		}
		assertTrue(imported);
	}

	/**
	 * Two files that share the same number: the one with '#' in its name fails and the other is
	 * still imported.
	 */
	@Test
	void fileNameThatIsNoRouteNumberDoesNotStopTheImport() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (8210, 821, 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (8210, 8210, 1, DATE '2026-12-15')");
		Path folder = Files.createTempDirectory("pds");
		// sorts before the route control's file and has no number before the '-'
		Files.writeString(folder.resolve("000000821#-261215101500"), "TRIP\t8210\t0\t20261215\t1\t2\n");
		Files.writeString(folder.resolve("0000008210-261215101500"), "TRIP\t8210\t0\t20261215\t500\t600\n", StandardCharsets.UTF_8);

		try (AutoCloseable dir = setting("IMPDIRPDS", 'S', folder.toString())) {
			runProcess(120);
		}

		// The good file is in Done and its ENDMILEAGE of 600 was saved, so the bad name before it
		// did not end the run.
		assertTrue(Files.exists(folder.resolve("Done/0000008210-261215101500.ABS")));
		assertEquals(600, jdbc.queryForObject("select ENDMILEAGE from ROUTECONTROL where ROUTECONTROL_ID = 8210", Integer.class));
	}

	@Test
	void fileWhoseStopMinutesCannotBeUpdatedGoesToError() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (8220, 822, 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (8220, 8220, 1, DATE '2026-12-15')");
		jdbc.update("insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, ARRIVALTIME) values (8220, 8220, 1, TIMESTAMP '1970-01-01 09:00:00')");
		Path folder = Files.createTempDirectory("pds");
		Files.writeString(folder.resolve("0000008220-261215101500"), "TRIP\t8220\t0\t20261215\t500\t600\n");

		// another user's change of the stop, not yet saved, holds it while the file is imported
		try (Connection other = Main.getBean(DataSource.class).getConnection(); AutoCloseable dir = setting("IMPDIRPDS", 'S', folder.toString())) {
			// This update on a second connection is not committed, so the stop row stays locked
			// for the whole of process 120. That lock is what stops the import from updating the
			// stop's minutes.
			other.createStatement().executeUpdate("update STOP set TRAVELMINUTES = 1 where STOP_ID = 8220");
			runProcess(120);
			// Rolling back releases the lock and undoes TRAVELMINUTES = 1, so the stop is left as
			// it was inserted.
			other.rollback();
		}

		assertTrue(Files.exists(folder.resolve("Error/0000008220-261215101500.ABS")));
	}
}
