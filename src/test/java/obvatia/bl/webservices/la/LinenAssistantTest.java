/*
 * Sets up a web user whose customer has one product on both the customer and distribution point
 * lists, two delivery days, one delivered note and one item. The test then logs in, checks each
 * download and uploads a count with an order, a scan, an occupancy level and a count sequence. No
 * call passes a session. Each upload is checked against the table row it writes, and the order is
 * read back through the internet order call. The same device object, with app code LA, is sent
 * with every upload.
 */
package obvatia.bl.webservices.la;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import obvatia.bl.webservices.MobileAppTestBase;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAInternetOrderRequestDTO;
import obvatia.dto.la.LAInternetOrderResponseDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.util.ABSDateUtils;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The linen assistant of the customer's linen room: the web user logs in, downloads what is
 * counted where, the delivery days, deliveries and items, and uploads counts with an order (read
 * back as the internet order), item scans, occupancy levels and count sequences.
 */
class LinenAssistantTest extends MobileAppTestBase {

	/**
	 * The web user id is also passed as the customer id of the downloads, order lookup and scans.
	 */
	private static final long WU = 13700;

	@Test
	void linenRoomCountsOrdersAndScans() throws Exception {
		JdbcTemplate jdbc = jdbc();
		webUser(jdbc, WU, "linen13");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (13700, 'PILLOW', 'Y')");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE) "
				+ "values (13700, 13700, 13700, DATE '2020-01-01', DATE '2999-12-31')");
		jdbc.update("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE) "
				+ "values (13700, 13700, 13700, 1)");
		// The customer delivers on days 2 and 4, and day 4 also has a DELIVERYDAY row for
		// department 13700; the replenishment schedule below returns only day 2.
		jdbc.update("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (13700, 2, 1)");
		jdbc.update("insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) values (13700, 4, 1)");
		jdbc.update("insert into DELIVERYDAY (DEPARTMENT_ID, DAY_ID) values (13700, 4)");
		// A note delivered two days ago, with status code 30 and 25 delivered on its line, which
		// the delivery download reports.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values "
				+ "(13700, 137000, (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '30'), 13700, 13700, ?)",
				Date.valueOf(LocalDate.now().minusDays(2)));
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (13700, 13700, 13700, 25)");
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID) values (13700, 'LA13700', 13700, 13700)");

		// The password is passed as plain text here, without ABSCripto; a wrong one gives WU005.
		assertEquals("WU005", app(() -> ws().loginWebUserAndRetrieveData(APP_VERSION, "wu13700", "wrong", "phone-13700")).getErrorCode());
		LAResponseDTO login = app(() -> ws().loginWebUserAndRetrieveData(APP_VERSION, "wu13700", "linen13", "phone-13700"));
		assertEquals("OK", login.getErrorCode());
		assertEquals(13700, login.getWebUser().getCustomers().get(0).getCustomerNumber());
		assertEquals(1, app(() -> ws().refreshCustomerDataLA(WU)).getWebUser().getCustomers().size());

		assertEquals("PILLOW", app(() -> ws().downloadCustomerProductDataLA(APP_VERSION, WU, WU)).getProducts().get(0).getProductCode());
		assertEquals("Surgery", app(() -> ws().downloadCustomerDepartmentDataLA(WU)).getDepartments().get(0).getDescription());
		assertEquals(13700, app(() -> ws().downloadCustomerPLPDDataLA(WU)).getProductListPerDistributionPoints().get(0).getProductID());
		assertEquals(List.of(2), app(() -> ws().downloadReplSchedDataLA(WU, WU)).getReplenishmentSchedule().stream().map(d -> d.getDayID()).toList());
		assertEquals(25, app(() -> ws().downloadDeliveryDataLA(WU)).getDeliveries().get(0).getDeliveredQty());
		assertEquals("LA13700", app(() -> ws().downloadUIDataLA(APP_VERSION, WU, WU, true)).getUniqueItems().get(0).getUniqueItems());

		DTOMobileDeviceInfo device = device("la-13700");
		device.setAppCode("LA");
		// Tomorrow, in ABSDateUtils' long form, used for both the count and the order lookup.
		long deliveryDate = ABSDateUtils.fromLocalDateToLong(LocalDate.now().plusDays(1));
		LACountTransactionDTO count = new LACountTransactionDTO();
		count.setDistributionPointID(13700);
		count.setProductID(13700);
		count.setCountedQty(4);
		count.setOrderQty(16);
		count.setDeliveryDate(deliveryDate);
		// One count of 4 counted and 16 ordered for distribution point 13700; the counted 4 lands
		// in LASTOCKCOUNT.
		assertEquals("OK", app(() -> ws().uploadCountTransactions(device, List.of(count), WU, true)).getErrorCode());
		assertEquals(4, jdbc.queryForObject("select COUNTEDQTY from LASTOCKCOUNT where DISTRIBUTIONPOINT_ID = 13700", Integer.class));
		LAInternetOrderRequestDTO order = new LAInternetOrderRequestDTO();
		order.setCustomerID(WU);
		order.setDistributionPointID(13700);
		order.setDeliveryDate(deliveryDate);
		// Reading the internet order back for the same distribution point and day returns the 16
		// ordered, with origin 3.
		LAInternetOrderResponseDTO ordered = app(() -> ws().customerRetrieveInternetOrderDataLA(order));
		assertEquals(16, ordered.getLines().get(0).getQuantity());
		assertEquals(3, ordered.getLines().get(0).getOrigin());

		LAScanTransactionDTO scan = new LAScanTransactionDTO();
		scan.setCustomerID(WU);
		scan.setIdCode("LA13700");
		scan.setScanTimestamp(System.currentTimeMillis());
		// The scan sets the item's LASTSCANDATE.
		assertEquals("OK", app(() -> ws().uploadScanTransactions(device, List.of(scan), "WS1")).getErrorCode());
		assertEquals(1, jdbc.queryForObject("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 13700 and LASTSCANDATE is not null", Integer.class));

		LAOccupancyLevelsTransactionDTO occupancy = new LAOccupancyLevelsTransactionDTO();
		occupancy.setDepartmentID(13700);
		occupancy.setOccupancy(85);
		// Occupancy 85 for department 13700 and the new count sequence 9 (replacing 1) are
		// uploaded by separate calls and checked together after both.
		assertEquals("OK", app(() -> ws().uploadOccupationLevelsTransactions(device, List.of(occupancy))).getErrorCode());
		LAProductSeqChangesTransactionDTO sequence = new LAProductSeqChangesTransactionDTO();
		sequence.setProductListPerDistributionPointID(13700);
		sequence.setCountSequence(9);
		assertEquals("OK", app(() -> ws().uploadProductSeqChangesTransactions(device, List.of(sequence))).getErrorCode());
		assertEquals(85, jdbc.queryForObject("select OCCUPANCY from DEPARTMENT where DEPARTMENT_ID = 13700", Integer.class));
		assertEquals(9, jdbc.queryForObject("select COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = 13700", Integer.class));
		// The uploads register device la-13700 for app LA.
		assertEquals("la-13700", jdbc.queryForObject("select UUID from APPPERMOBILEDEVICE where APPCODE = 'LA'", String.class));
	}
}
