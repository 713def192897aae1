package obvatia.rest.wof.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import obvatia.rest.WebAppTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The work-order fulfilment app (/wof): a workstation takes a work order of customer 12001 and issues
 * shirts on its lines (a new label, a generated code, a coded garment of the stock, a garment of the
 * receipt in stock for line 12012), then makes the delivery note of what it issued.
 */
class WOFControllerTest extends WebAppTestBase {

	/**
	 * Static, so the fixture rows are written once per class. Repeating the inserts would reuse
	 * the same primary keys.
	 */
	private static boolean written;

	@BeforeEach
	void fixture() {
		// The class lock keeps two tests from writing the fixture at the same time.
		synchronized (WOFControllerTest.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID) values (12001, 'WS12001', 'Issue 1', 1, 1)");
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID) values (12002, 'WS12002', 'Issue 2', 1, 1)");
			jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (12001, 1200100, 'Hotel 12001', 'Y')");
			jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, ACTIVE) values (12001, 'SHIRT12', 'Shirt', 'Y')");
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (12001, 'M12')");
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (12001, 1, 'WOF-G1', 12001, 12001)");
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID) values (12002, 1, 'WOF-G2', 12001, 12001)");
			// WOF-G3 is of product 1, not the shirt, so it cannot fill a shirt line.
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, PRODUCT_ID) values (12003, 1, 'WOF-G3', 1)");
			workOrder(12001, 0, new long[] { 12011, 3 }, new long[] { 12012, 1 });
			jdbc.update("insert into RECEIVEINSTOCKHISTORY (RECEIVEINSTOCKHISTORY_ID, WORKORDERLINE_ID, QUANTITYRECEIVED, QUANTITYISSUED) values (12001, 12012, 1, 0)");
			workOrder(12002, 0, new long[] { 12021, 1 });
			// Only 12003 has a wearer employment link.
			workOrder(12003, 12001, new long[] { 12031, 1 });
			written = true;
		}
	}

	/** Work order ID (number ID * 100) of customer 12001 for a wearer employment (0: none) with lines {ID, quantity} of the shirt. */
	private void workOrder(long id, long wearerEmploymentID, long[]... lines) {
		// The number is ID * 100, for example 12001 gives 1200100. A wearer employment of 0 is
		// stored as null.
		jdbc().update("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, CUSTOMER_ID, WEAREREMPLOYMENT_LINK_ID, NEEDEDDATE) "
				+ "values (?, ?, 1, 12001, ?, DATE '2030-01-15')", id, id * 100, wearerEmploymentID > 0 ? wearerEmploymentID : null);
		for (long[] line : lines) {
			jdbc().update("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) "
					+ "values (?, ?, 12001, 12001, ?)", line[0], id, line[1]);
		}
	}

	private Map post(long workstationID, String path, Object... fields) {
		return post("WOF", "/wof/" + path, 1, workstationID, fields);
	}

	private int count(String sql, Object... args) {
		return jdbc().queryForObject(sql, Integer.class, args);
	}

	@Test
	void loginAndConfiguration() {
		assertEquals("WS12001", loginAndConfigure("WOF", "/wof", 1, 12001).get("workstationCode"));
	}

	@Test
	void aWorkOrderIsIssuedFromStockAndFromItsReceiptAndDelivered() {
		Map workOrder = post(12001, "scanWorkOrder", "workOrderNumber", 1200100);
		assertNull(workOrder.get("errorCode"));
		assertEquals("Hotel 12001", workOrder.get("customerName"));
		List<Map> lines = (List<Map>) workOrder.get("lines");
		// Nothing has been issued yet, so the open quantities equal the ordered 3 and 1.
		assertEquals(List.of(3, 1), lines.stream().map(l -> l.get("quantityOpen")).toList());
		assertEquals(12001, lines.get(1).get("receiveInStockHistoryID"));

		// a new label with a secondary code, a generated code and a coded garment of the stock fill line 12011
		Map issued = post(12001, "issueGarment", "workOrderLineID", 12011, "idCode", "WOF-NEW1", "secondaryIdCode", "WOF-SEC1");
		// One issued garment leaves 2 of the 3 open.
		assertEquals(2, issued.get("quantityOpen"));
		assertEquals(1, count("select count(*) from SECONDARYUNIQUEITEM where SECONDARYID = 'WOF-SEC1' and UNIQUEITEM_ID = ?", issued.get("uniqueItemID")));
		Map generated = post(12001, "generateGarment", "workOrderLineID", 12011);
		// The generated code begins with the business unit code.
		assertTrue(((String) generated.get("idCode")).startsWith("BU1"));
		Map fromStock = post(12001, "processScannedItem", "workOrderLineID", 12011, "idCode", "WOF-G1");
		assertEquals(0, fromStock.get("quantityOpen"));
		assertEquals(false, fromStock.get("workOrderCompleted"));
		// the last garment comes from the receipt in stock and completes the work order
		Map fromReceipt = post(12001, "processScannedItem", "workOrderLineID", 12012, "idCode", "WOF-G2", "receiveInStockHistoryID", 12001);
		assertEquals(true, fromReceipt.get("workOrderCompleted"));
		// The receipt's issued quantity goes from 0 to 1.
		assertEquals(1, count("select QUANTITYISSUED from RECEIVEINSTOCKHISTORY where RECEIVEINSTOCKHISTORY_ID = 12001"));
		assertEquals(1, count("select count(*) from WORKORDER where WORKORDER_ID = 12001 and COMPLETIONDATE is not null"));
		// All four garments (new label, generated, WOF-G1, WOF-G2) get the customer and the work
		// order's needed date.
		assertEquals(4, count("select count(*) from UNIQUEITEM where RELATEDCUSTOMER_ID = 12001 and PLANNEDDELIVERYDATE = DATE '2030-01-15'"));
		// The garment issued from the receipt is marked as not delivered from stock.
		assertEquals(1, count("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 12002 and DELIVERYFROMSTOCK = 'N'"));

		// A secondary code already in use answers ERR_WOF_003. A free one is echoed back.
		assertEquals("ERR_WOF_003", post(12001, "doValidateSecondaryIdCode", "secondaryIdCode", "WOF-SEC1").get("errorCode"));
		assertEquals("WOF-FREE", post(12001, "doValidateSecondaryIdCode", "secondaryIdCode", "WOF-FREE").get("secondaryIdCode"));

		// the delivery note takes the four garments on one line; a second one has nothing to take
		Map note = post(12001, "generateDeliveryNote");
		assertNull(note.get("errorCode"));
		long packingNoteID = jdbc().queryForObject("select PACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ? and SALESNOTE_ID = 12001",
				Long.class, note.get("noteNumber"));
		// The four shirts share one product, so they make one note line of 4.
		assertEquals(4, count("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = 12001", packingNoteID));
		assertEquals(4, count("select count(*) from WORKORDERLINEISSUE where PACKINGNOTE_ID = ?", packingNoteID));
		// Every issue is already on a note, so a second note has nothing to take.
		assertEquals("ERR_WOF_002", post(12001, "generateDeliveryNote").get("errorCode"));

		assertEquals("OK", post(12001, "releaseWorkOrder").get("errorCode"));
		// Releasing removes the workstation's hold on the work order.
		assertEquals(0, count("select count(*) from ISSUEATWORKSTATION where WORKSTATION_ID = 12001"));
	}

	@Test
	void whatCannotBeIssuedAnswersAnErrorAndWritesNothing() {
		assertEquals("ERR_WOF_001", post(12002, "scanWorkOrder", "workOrderNumber", 99999999).get("errorCode"));
		// Workstation 12002 now holds work order 1200200.
		assertNull(post(12002, "scanWorkOrder", "workOrderNumber", 1200200).get("errorCode"));
		// another workstation cannot take it
		assertEquals("ERR_WOF_001", post(12001, "scanWorkOrder", "workOrderNumber", 1200200).get("errorCode"));
		// a garment of another product, a line of another work order, an ID code in use
		assertEquals("ERR_WOF_001", post(12002, "processScannedItem", "workOrderLineID", 12021, "idCode", "WOF-G3").get("errorCode"));
		assertEquals("ERR_WOF_001", post(12002, "issueGarment", "workOrderLineID", 12011, "idCode", "WOF-NEW9").get("errorCode"));
		assertEquals("ERR_WOF_001", post(12002, "issueGarment", "workOrderLineID", 12021, "idCode", "WOF-G3").get("errorCode"));
		assertEquals(0, count("select count(*) from WORKORDERLINEISSUE where WORKORDERLINE_ID in (12011, 12021) and UNIQUEITEM_ID in "
				+ "(select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID in ('WOF-G3', 'WOF-NEW9'))"));
		// AND binds tighter than OR. The count covers a created WOF-NEW9 or a WOF-G3 that was
		// given a customer.
		assertEquals(0, count("select count(*) from UNIQUEITEM where PRIMARYID = 'WOF-NEW9' or RELATEDCUSTOMER_ID is not null and PRIMARYID = 'WOF-G3'"));

		// A wearer's garment needs its label layouts, whose query (UNPIVOT, PDLabelLayout) H2 cannot run:
		// the issue fails before it writes anything.
		assertNull(post(12002, "scanWorkOrder", "workOrderNumber", 1200300).get("errorCode"));
		assertEquals("ERR_WOF_001", post(12002, "issueGarment", "workOrderLineID", 12031, "idCode", "WOF-WEARER").get("errorCode"));
		assertEquals(0, count("select count(*) from UNIQUEITEM where PRIMARYID = 'WOF-WEARER'"));
		// NVL counts a line never filled (null) as 0.
		assertEquals(0, count("select NVL(QUANTITYFILLED, 0) from WORKORDERLINE where WORKORDERLINE_ID = 12031"));
	}
}
