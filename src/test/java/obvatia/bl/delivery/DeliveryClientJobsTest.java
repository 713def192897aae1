/*
 * Runs delivery jobs in a workstation session and checks their effects in the database, the log
 * folder or the export folder. atWorkstation opens a nested session for workstation WS1 inside a
 * server session. Each test seeds a customer with one packing note through customerWithNote, on
 * top of the shared rows from products. The note's line has 12 pieces to deliver and 10 delivered,
 * and the expected numbers derive from those.
 */
package obvatia.bl.delivery;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.plant.PDPlant;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.util.ABSFolders;
import obvatia.util.ProxyCallbackProgressListener;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Delivery jobs the desktop client runs through their beans at a workstation: the truck reload
 * recalculation, the export of delivery notes to CSV and the manual consignment note.
 */
class DeliveryClientJobsTest extends ServerTestBase {

	/**
	 * Lets a job return a value and throw checked exceptions.
	 */
	private interface Job<R> {
		R run() throws Exception;
	}

	/** Runs the job as the desktop client at workstation WS1 (business unit BU1) does. */
	private static <R> R atWorkstation(Job<R> job) throws Exception {
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
		return serverSessionMgr.callInServerSession(app -> {
			// A dummy session on the first plant carries the workstation, looked up by its
			// resource name WS1.
			Session session = serverSessionMgr.createDummySession(Main.getBean(PDPlant.class).getFirstPlant());
			session.setWorkstation(Main.getBean(PDWorkstation.class).getWorkstationForResource("WS1"));
			// The nested session starts before the job and ends in finally, so a failing job does
			// not leave it active for the next call.
			ServerSessionMgr.startNestedSession(session);
			try {
				return job.run();
			} catch (Exception e) {
				// Exceptions are rewrapped with their message and cause.
				throw new obvatia.exceptions.ServerArchipelException(e.getMessage(), e);
			} finally {
				ServerSessionMgr.endNestedSession();
			}
		});
	}

	private static void customerWithNote(JdbcTemplate jdbc, long id, String exportDelNoteInfo) {
		// The customer id is reused for its department (number 3), delivery point, cost centre and
		// distribution point (number 7). The packing note is numbered id times ten, so 8310 gives
		// note 83100. The flag decides whether the customer wants delivery note export.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, EXPORTDELNOTEINFO) values (?, ?, 'Hotel', 'Y', ?)", id, id, exportDelNoteInfo);
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (?, ?, 3, 'Y')", id, id);
		jdbc.update("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, ACTIVE) values (?, ?, 'DP' || ?, 'Y')", id, id, id);
		jdbc.update("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (?, ?, 'CC' || ?)", id, id, id);
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE, DELIVERYPOINT_ID, COSTCENTER_ID) "
				+ "values (?, ?, 7, 'Y', ?, ?)", id, id, id, id);
		// The note's status is looked up by type PN and code 30 rather than by a fixed id.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DEPARTMENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID, "
				+ "PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE, STOPNUMBER) values (?, ?, "
				+ "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '30'), ?, ?, ?, ?, 8300, 8300, 1, 1, DATE '2026-12-16', 2)",
				id, id * 10, id, id, id, id);
		// One line of product 8300, with 12 to be delivered and 10 delivered.
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (?, ?, 8300, 8300, 8300, 12, 10)", id, id);
	}

	private static void products(JdbcTemplate jdbc) {
		// Several tests call this with the fixed id 8300, so it returns early once the product
		// exists.
		if (jdbc.queryForObject("select count(*) from PRODUCT where PRODUCT_ID = 8300", Integer.class) > 0)
			return;
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (8300, 'APRON83', 'Y')");
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8300, 'S')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (8300, 'F83', 'Y')");
		jdbc.update("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, DESCRIPTION, PLANT_ID) values (8300, 'PD83', 'Flatwork', 1)");
		jdbc.update("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE) values (8300, 'CART83')");
	}

	@Test
	void truckReloadIsRecalculatedForTheRouteControls() throws Exception {
		JdbcTemplate jdbc = jdbc();
		products(jdbc);
		customerWithNote(jdbc, 8301, "N");
		// The truck has a stockroom location. Route control 8300 uses the truck and holds the
		// note, while 8302 has neither.
		jdbc.update("insert into STOCKROOM (STOCKROOM_ID, CODE) values (8300, 'SR83')");
		jdbc.update("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONROW, LOCATION) values (8300, 8300, 'R', 'T83')");
		jdbc.update("insert into TRUCK (TRUCK_ID, CODE, STOCKROOMLOCATION_ID) values (8300, 'T83', 8300)");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (8300, 83, 1)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, TRUCK_ID) values (8300, 8300, 1, DATE '2026-12-16', 8300)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (8302, 8300, 1, DATE '2026-12-17')");
		jdbc.update("update PACKINGNOTE set ROUTECONTROL_ID = 8300 where PACKINGNOTE_ID = 8301");

		atWorkstation(() -> {
			// Both route control ids are passed in one list.
			Main.getBean(RecalculateTruckLoad.class).recalculateTruckLoad(new ProxyCallbackProgressListener(), new ArrayList<>(List.of(8300L, 8302L)));
			return null;
		});

		// no reload stock of the truck yet: it takes what was to be delivered but wasn't (12 - 10)
		Map<String, Object> reload = jdbc.queryForMap("select * from TRUCKRELOAD where TRUCK_ID = 8300 and PRODUCT_ID = 8300 and SIZEDEFINITION_ID = 8300");
		assertEquals(2, ((Number) reload.get("VIRTUALQTYINTRUCK")).intValue());
		// The variation is -2, the negative of the virtual quantity.
		assertEquals(-2, ((Number) reload.get("VARIATIONQTYINTRUCK")).intValue());
		assertEquals("Y", jdbc.queryForObject("select TRUCKRELOADCALCULATED from ROUTECONTROL where ROUTECONTROL_ID = 8300", String.class));
		// Route control 8302 stays unmarked.
		assertEquals("N", jdbc.queryForObject("select TRUCKRELOADCALCULATED from ROUTECONTROL where ROUTECONTROL_ID = 8302", String.class));
		// The job writes at least one log file into its own folder under the log folder.
		File[] logs = new File(ABSFolders.getInstance().getLogFolder(), "RECALCULATETRUCKRELOAD").listFiles();
		assertTrue(logs != null && logs.length > 0);
	}

	@Test
	void routeControlWithoutNotesIsNotMarkedAsRecalculated() throws Exception {
		JdbcTemplate jdbc = jdbc();
		products(jdbc);
		customerWithNote(jdbc, 8330, "N");
		jdbc.update("insert into STOCKROOM (STOCKROOM_ID, CODE) values (8330, 'SR833')");
		jdbc.update("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONROW, LOCATION) values (8330, 8330, 'R', 'T833')");
		jdbc.update("insert into TRUCK (TRUCK_ID, CODE, STOCKROOMLOCATION_ID) values (8330, 'T833', 8330)");
		jdbc.update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (8330, 833, 1)");
		// Unlike the previous test, both route controls have the truck, but only 8330 gets the
		// note.
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, TRUCK_ID) values (8330, 8330, 1, DATE '2026-12-16', 8330)");
		jdbc.update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, TRUCK_ID) values (8331, 8330, 1, DATE '2026-12-17', 8330)");
		jdbc.update("update PACKINGNOTE set ROUTECONTROL_ID = 8330 where PACKINGNOTE_ID = 8330");

		atWorkstation(() -> {
			Main.getBean(RecalculateTruckLoad.class).recalculateTruckLoad(new ProxyCallbackProgressListener(), new ArrayList<>(List.of(8330L, 8331L)));
			return null;
		});

		// 8331 has the truck but no note: nothing was recalculated for it
		assertEquals("Y", jdbc.queryForObject("select TRUCKRELOADCALCULATED from ROUTECONTROL where ROUTECONTROL_ID = 8330", String.class));
		assertEquals("N", jdbc.queryForObject("select TRUCKRELOADCALCULATED from ROUTECONTROL where ROUTECONTROL_ID = 8331", String.class));
	}

	@Test
	void deliveryNotesAreExportedToCSVForCustomersThatWantIt() throws Exception {
		JdbcTemplate jdbc = jdbc();
		products(jdbc);
		// Customer 8310 wants the export and 8311 does not, so only one file is expected.
		customerWithNote(jdbc, 8310, "Y");
		customerWithNote(jdbc, 8311, "N");
		Path folder = Files.createTempDirectory("delnotes");

		// The export folder setting points at a fresh temp directory, so the folder holds only
		// this run's files.
		try (AutoCloseable dir = setting("EXPDIRDELNOTEINFO", 'S', folder.toString())) {
			atWorkstation(() -> {
				ExportDeliveryNoteToCSV export = Main.getBean(ExportDeliveryNoteToCSV.class);
				// initialize takes the packing note ids, which equal the customer ids here.
				export.initialize(List.of(8310L, 8311L), new ProxyCallbackProgressListener());
				export.startExport();
				return null;
			});
		}

		File[] files = folder.toFile().listFiles();
		assertEquals(1, files.length);
		// The file name starts with the note number 83100 and the workstation's business unit BU1,
		// followed by two six-digit groups.
		assertTrue(files[0].getName().matches("83100_BU1_\\d{6}_\\d{6}\\.CSV"), files[0].getName());
		String line = Files.readString(files[0].toPath(), StandardCharsets.UTF_8);
		// Fields are quoted and comma-separated: the note number first, then the customer number,
		// department 3, distribution point 7, and the delivery point and cost centre codes, with
		// the product code after them.
		assertTrue(line.startsWith("\"83100\","), line);
		assertTrue(line.contains("\"8310\",\"3\",\"7\",\"DP8310\",\"CC8310\""), line);
		assertTrue(line.contains("\"APRON83\""), line);
		// Lines end with CR LF.
		assertTrue(line.endsWith("\r\n"));
	}

	@Test
	void manualConsignmentNoteGetsItsPackingNote() throws Exception {
		JdbcTemplate jdbc = jdbc();
		products(jdbc);
		customerWithNote(jdbc, 8320, "N");

		long consignmentNoteID = atWorkstation(() -> {
			ConsignmentNoteProcessing processing = Main.getBean(ConsignmentNoteProcessing.class);
			ConsignmentNote note = new ConsignmentNote();
			note.setCustomer(new Customer(8320));
			note.setDeliveryDate(Date.valueOf("2026-12-18"));
			// The note starts with status code 10 of type CN.
			note.setStatus(new Status(jdbc.queryForObject("select STATUS_ID from STATUS where STATUSTYPE = 'CN' and CODE = '10'", Long.class)));
			note = processing.createAndGetConsignmentNote(note);
			DistributionPoint distributionPoint = new DistributionPoint(8320);
			// loadInfo fills the distribution point before it is passed to the packing note
			// creation.
			Main.getBean(PDDistributionPoint.class).loadInfo(distributionPoint);
			DTOProductForConsNote product = new DTOProductForConsNote();
			product.setID(8300);
			product.setSizeDefinition(new SizeDefinition(8300));
			product.setFinishingMethod(new FinishingMethod(8300));
			// 8 delivered, plus 2 as cog quantity.
			product.setDeliveredQty(8);
			product.setDeliveredCogQty(2);
			processing.addPackingNoteForConsignmentNote(note, null, distributionPoint, 8320, List.of(product));
			// Checked inside the session, right after the packing note is added.
			assertEquals(1, processing.getPackingNotesLinkedToConsignmentNote(note.getID()).size());
			return note.getID();
		});

		// Adding a packing note moves the consignment note to status code 20.
		assertEquals("20", jdbc.queryForObject("select S.CODE from CONSIGNMENTNOTE CN join STATUS S on S.STATUS_ID = CN.STATUS_ID "
				+ "where CN.CONSIGNMENTNOTE_ID = ?", String.class, consignmentNoteID));
		Map<String, Object> line = jdbc.queryForMap("select PNL.DELIVEREDAMOUNT, PNL.DELIVEREDCOGQTY, PN.DISTRIBUTIONPOINT_ID from PACKINGNOTELINE PNL "
				+ "join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID where PN.CONSIGNMENTNOTE_ID = ?", consignmentNoteID);
		// The delivered amount is 10, the sum of 8 and 2, and the cog part is also stored on its
		// own.
		assertEquals(10, ((Number) line.get("DELIVEREDAMOUNT")).intValue());
		assertEquals(2, ((Number) line.get("DELIVEREDCOGQTY")).intValue());
		// The packing note takes the distribution point passed in.
		assertEquals(8320, ((Number) line.get("DISTRIBUTIONPOINT_ID")).intValue());
	}
}
