/*
 * Drives two server flows over HTTP and checks what they leave in the database. items seeds one
 * customer, distribution point, product, size and finishing method, all with ID 8500. It returns
 * early once product 8500 exists, so both tests can call it in either order. note adds a delivery
 * note in status PN 20 with one line whose standard, to-be-delivered and delivered amounts all
 * equal the given quantity. The cancel test also calls the OR-label updater itself inside a nested
 * server session, and the bundle test counts replenish adjustments before and after posting
 * bundles through bundle.
 */
package obvatia.bl.delivery;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.plant.PDPlant;
import obvatia.server.SystemSettingsAndModulesMgr;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * What cancelling a delivery note does to its lines (/client/packingNotes/{id}/cancel): the bulk
 * note it belongs to loses them, an invoiced line refuses the cancel, and the OR labels of the
 * workstation (ORS module) drop what the lines delivered. And the production replenish adjustment a
 * rejected bundle gets when it is made (/client/uniqueBundles).
 */
class DeliveryNoteLinesAndReplenishmentTest extends ServerTestBase {

	/**
	 * Spliced into the insert as a subquery, so the note gets the status ID of PN code 20 from the
	 * seed rather than a fixed number.
	 */
	private static final String PN20 = "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '20')";

	private static void items(JdbcTemplate jdbc) {
		// Without this guard a second call would insert rows with the same IDs again.
		if (jdbc.queryForObject("select count(*) from PRODUCT where PRODUCT_ID = 8500", Integer.class) > 0)
			return;
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (8500, 8500, 'Spa', 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (8500, 1, 'Y')");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (8500, 'ROBE85', 'Y')");
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8500, 'XL')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (8500, 'F85', 'Y')");
	}

	/**
	 * The note number is the ID times ten (8500 gives 85000), and the line reuses the note's ID; a
	 * null bulk note number or invoice header leaves that column empty.
	 */
	private static void note(JdbcTemplate jdbc, long id, Long bulkNoteNumber, int quantity, Long invoiceHeaderID) {
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, BULKPACKINGNOTENUMBER, PROCESSBUSINESSUNIT_ID) "
				+ "values (?, ?, " + PN20 + ", 8500, ?, 1)", id, id * 10, bulkNoteNumber);
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, STANDARDAMOUNT, "
				+ "TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, INVOICEHEADER_ID) values (?, ?, 8500, 8500, 8500, ?, ?, ?, ?)", id, id, quantity, quantity, quantity,
				invoiceHeaderID);
	}

	@Test
	void cancelledNoteLeavesItsBulkNoteAndAnInvoicedOneStays() throws Exception {
		JdbcTemplate jdbc = jdbc();
		items(jdbc);
		// Note 8500 has number 85000, which note 8501 names as its bulk note, so 8500 acts as the
		// bulk note; 8502 is bound to invoice header 8502.
		note(jdbc, 8500, null, 10, null);
		note(jdbc, 8501, 85000L, 4, null);
		note(jdbc, 8502, null, 3, 8502L);

		assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/client/packingNotes/8501/cancel", client(), null, String.class).getStatusCode());
		assertEquals("40", jdbc.queryForObject("select S.CODE from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID where PN.PACKINGNOTE_ID = 8501",
				String.class));
		// The bulk note's line loses the cancelled line's 4 from each amount: 10 - 4 = 6.
		assertEquals("6/6/6", jdbc.queryForObject("select STANDARDAMOUNT || '/' || TOBEDELIVEREDAMOUNT || '/' || DELIVEREDAMOUNT from PACKINGNOTELINE "
				+ "where PACKINGNOTELINE_ID = 8500", String.class));

		// Any non-OK answer passes here, and the note must still read 20.
		ResponseEntity<Map> refused = call(HttpMethod.POST, "/client/packingNotes/8502/cancel", client(), null, Map.class);
		assertNotEquals(HttpStatus.OK, refused.getStatusCode());
		assertEquals("20", jdbc.queryForObject("select S.CODE from PACKINGNOTE PN join STATUS S on S.STATUS_ID = PN.STATUS_ID where PN.PACKINGNOTE_ID = 8502",
				String.class));

		// the OR labels are kept in step only with the ORS module, which no licence gives here
		assertFalse(Main.getBean(SystemSettingsAndModulesMgr.class).hasModule(ABSModules.ORS));
		// Ten labels on workstation 1 for the same product, size and finishing method as the line
		// built below.
		jdbc.update("insert into ORLABELSPERWORKSTATION (WORKSTATION_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, STERILIZATIONRUN_ID) "
				+ "values (1, 8500, 8500, 8500, 10, 0)");
		// A line built in memory with ID 8501 and 4 delivered, matching the cancelled note's line,
		// is handed to the updater directly.
		PackingNoteLine line = new PackingNoteLine(8501);
		line.setProduct(new Product(8500));
		line.setSizeDefinition(new SizeDefinition(8500));
		line.setFinishingMethod(new FinishingMethod(8500));
		line.setDeliveredAmount(4);
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
		serverSessionMgr.runInServerSession(app -> {
			// The updater runs under a dummy session on the first plant with workstation WS1; the
			// check below expects the labels of workstation 1 to change.
			Session session = serverSessionMgr.createDummySession(Main.getBean(PDPlant.class).getFirstPlant());
			session.setWorkstation(Main.getBean(PDWorkstation.class).getWorkstationForResource("WS1"));
			ServerSessionMgr.startNestedSession(session);
			// The nested session is ended in finally, so a failing update does not leave it open.
			try {
				Main.getBean(ORLabelsPerWorkstationQuantityUpdater.class).tryUpdateQuantityForPNLines(List.of(line));
			} finally {
				ServerSessionMgr.endNestedSession();
			}
		});
		// 10 labels minus the 4 delivered leaves 6.
		assertEquals(6, jdbc.queryForObject("select QUANTITY from ORLABELSPERWORKSTATION where WORKSTATION_ID = 1 and PRODUCT_ID = 8500", Integer.class));
	}

	@Test
	void rejectedBundleGetsANegativeReplenishAdjustment() {
		JdbcTemplate jdbc = jdbc();
		items(jdbc);
		// Status IDs are looked up by type and code, so the test relies on no fixed status ID.
		long rejected = jdbc.queryForObject("select STATUS_ID from STATUS where STATUSTYPE = 'BN' and CODE = '14'", Long.class);
		long fresh = jdbc.queryForObject("select STATUS_ID from STATUS where STATUSTYPE = 'BN' and CODE = '10'", Long.class);
		String adjustments = "select count(*) from PRODREPLENISHADJUSTMENT where PRODUCT_LINK_ID = 8500";
		// A baseline count, since adjustments of product 8500 may already exist; only the
		// difference is checked.
		int before = jdbc.queryForObject(adjustments, Integer.class);

		Map created = bundle(fresh);
		// A bundle in status BN 10 adds no adjustment.
		assertEquals(before, jdbc.queryForObject(adjustments, Integer.class));
		created = bundle(rejected);
		// The adjustment is found by the new bundle's primaryID from the response; its quantity is
		// the bundle's 12 negated, with customer and distribution point 8500 from the posted body.
		Map<String, Object> adjustment = jdbc.queryForMap("select * from PRODREPLENISHADJUSTMENT where BUNDLEPRIMARYID = ?", created.get("primaryID"));
		assertEquals(-12, ((Number) adjustment.get("QUANTITY")).intValue());
		assertEquals(1, ((Number) adjustment.get("ORIGIN")).intValue());
		assertEquals(8500, ((Number) adjustment.get("RELATEDCUSTOMER_ID")).intValue());
		assertEquals(8500, ((Number) adjustment.get("DISTRIBUTIONPOINT_LINK_ID")).intValue());
	}

	/**
	 * Linked entities are named by nested maps of the form {id: ...}; the OK check shows the
	 * response body on failure, and the body is returned for its primaryID.
	 */
	private Map bundle(long statusID) {
		Map<String, Object> bundle = Map.of("product", Map.of("id", 8500), "sizeDefinition", Map.of("id", 8500), "finishingMethod", Map.of("id", 8500),
				"quantity", 12, "maxQuantity", 12, "distributionPointID", 8500, "customer", Map.of("id", 8500), "status", Map.of("id", statusID));
		ResponseEntity<Map> created = call(HttpMethod.POST, "/client/uniqueBundles", client(), bundle, Map.class);
		assertEquals(HttpStatus.OK, created.getStatusCode(), String.valueOf(created.getBody()));
		return created.getBody();
	}
}
