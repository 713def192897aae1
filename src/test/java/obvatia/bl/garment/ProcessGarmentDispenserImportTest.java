package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The import of the garment dispenser files through the runner (process 131): each customer's files
 * in &lt;IMPDIRGARMENTDISPENSER&gt;/&lt;customer number&gt; are read by the importer of the
 * customer's dispenser interface, become scans of the garments and move to Done (Error when lines
 * were rejected).
 */
class ProcessGarmentDispenserImportTest extends ServerTestBase {

	/**
	 * A fixed folder under the working directory, shared by all runs, so result files of earlier
	 * runs stay there.
	 */
	private static final Path FOLDER = Path.of("data", "import", "garmentdispenser");

	@Test
	void kannegiesserAndUnimatCheckInFilesBecomeScans() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// customer 7721: Kannegiesser (interface 2), customer 7722: Unimat check-in (interface 4)
		for (long id : new long[] { 7721, 7722 }) {
			jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Dispensers', 1)", id, id);
			jdbc.update("insert into CUSTOMERGARMENTDISPENSER (CUSTOMERGARMENTDISPENSER_ID, CUSTOMER_ID, PLANT_ID, INTERFACEI, ENHANCED, ACTIVE) "
					+ "values (?, ?, 1, ?, 'N', 'Y')", id, id, id == 7721 ? 2 : 4);
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, RELATEDCUSTOMER_ID) values (?, 1, ?, ?)", id, "K" + id, id);
		}
		// Removes the Done and Error files of earlier runs, so the counts of exactly one file
		// below hold.
		for (String[] old : new String[][] { { "Error", "IMPORTKR_7721_" }, { "Done", "checkin_7722_" } }) {
			for (File file : files(old[0], old[1]))
				Files.delete(file.toPath());
		}
		// The importer reads each customer's files from a folder named after the customer number.
		Files.createDirectories(FOLDER.resolve("7721"));
		Files.createDirectories(FOLDER.resolve("7722"));
		// event;ID code;wearer;moment - the third line names no garment of the customer
		Files.writeString(FOLDER.resolve("7721/IMPORTKR.dat"), "1;K7721;5;20261201080000\r\n2;K7721;5;20261201170000\r\n1;K7722;5;20261201080000\r\n");
		// ID code;wearer;moment - garments returned
		Files.writeString(FOLDER.resolve("7722/checkin.txt"), "K7722;5;20261201170000\n");

		assertEquals(6, runProcess(131));

		// Event 1 of the first line gives type 93 and event 2 gives 94. The third line's garment
		// K7722 belongs to customer 7722, so it is rejected and the file goes to Error.
		assertEquals(List.of("93 2026-12-01 08:00:00", "94 2026-12-01 17:00:00"), scans(7721));
		// The check-in line gives one scan of type 94 at its moment.
		assertEquals(List.of("94 2026-12-01 17:00:00"), scans(7722));
		assertFalse(Files.exists(FOLDER.resolve("7721/IMPORTKR.dat")));
		assertFalse(Files.exists(FOLDER.resolve("7722/checkin.txt")));
		assertEquals(1, files("Error", "IMPORTKR_7721_").length);
		assertEquals(1, files("Done", "checkin_7722_").length);
	}

	/**
	 * Each scan as "type timestamp", in time order.
	 */
	private List<String> scans(long uniqueItemID) {
		return jdbc().queryForList("select to_char(TRANSACTIONTYPE_ID) || ' ' || to_char(SCANTIMESTAMP, 'YYYY-MM-DD HH24:MI:SS') from SCAN "
				+ "where UNIQUEITEM_ID = ? order by SCANTIMESTAMP", String.class, uniqueItemID);
	}

	/**
	 * listFiles gives null for a missing folder; an empty array keeps the callers' length checks
	 * simple.
	 */
	private static File[] files(String folder, String prefix) {
		File[] files = FOLDER.resolve(folder).toFile().listFiles((dir, name) -> name.startsWith(prefix));
		return files != null ? files : new File[0];
	}
}
