/*
 * Sets up a web user with one product on the customer's list, three items and a locker. The test
 * checks the login error codes, the stored phone id and login time, four downloads, and an upload
 * of two scan transactions. No call here passes a session. The web user id 13600 also serves as
 * the customer id of the downloads and scans, matching the customer the items, locker and product
 * list point at.
 */
package obvatia.bl.webservices.ga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import obvatia.bl.webservices.MobileAppTestBase;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.GAScanTransactionDTO;
import obvatia.dto.ga.request.GAScanRequestDTO;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The garment assistant: the web user logs in with the password the app encrypts, downloads the
 * customer's products, items and lockers, and uploads the scans of on-site inventory and locker
 * feeding (comma-separated ID codes), which scan the items.
 */
class GarmentAssistantTest extends MobileAppTestBase {

	private static final long WU = 13600;

	/**
	 * Encrypts the plain password with ABSCripto before the call, and always sends phone id
	 * phone-13600.
	 */
	private static GAResponseDTO login(String userName, String password, String appVersion) throws Exception {
		return app(() -> ws().loginWebUserAndRetrieveDataGA(appVersion, userName, ABSCripto.encryptPassword(password), "phone-13600"));
	}

	/**
	 * Builds one scan transaction for customer WU, stamped with the current time; idCodes may hold
	 * several comma-separated codes.
	 */
	private static GAScanTransactionDTO scan(String idCodes, int transactionType) {
		GAScanTransactionDTO scan = new GAScanTransactionDTO();
		scan.setCustomerID(WU);
		scan.setIdCode(idCodes);
		scan.setScanTimestamp(System.currentTimeMillis());
		scan.setTransactionType(transactionType);
		return scan;
	}

	@Test
	void webUserLogsInDownloadsAndUploadsScans() throws Exception {
		JdbcTemplate jdbc = jdbc();
		webUser(jdbc, WU, "secret13");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (13600, 'JACKET', 'Y')");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE) "
				+ "values (13600, 13600, 13600, DATE '2020-01-01', DATE '2999-12-31')");
		for (int item = 1; item <= 3; item++) {
			jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID) values (?, ?, 13600, 13600)",
					13600 + item, "GA" + (13600 + item));
		}
		jdbc.update("insert into LOCKER (LOCKER_ID, CUSTOMER_ID, BANK, LOCKER, ACTIVE) values (13600, 13600, 'B1', 'L7', 'Y')");

		// App version 0.9 is refused with 998, an unknown user name with WU001, and a wrong
		// password with WU005.
		assertEquals("998", login("wu13600", "secret13", "0.9").getErrorCode());
		assertEquals("WU001", login("nobody", "secret13", APP_VERSION).getErrorCode());
		assertEquals("WU005", login("wu13600", "wrong", APP_VERSION).getErrorCode());
		GAResponseDTO login = login("wu13600", "secret13", APP_VERSION);
		assertEquals("OK", login.getErrorCode());
		assertEquals(List.of(13600L), login.getWebUser().getCustomers().stream().map(c -> c.getCustomerID()).toList());
		// A successful login stores the phone id and a last login time on the web user row.
		assertEquals("phone-13600", jdbc.queryForObject("select PHONEID from WEBUSER where WEBUSER_ID = 13600", String.class));
		assertNotNull(jdbc.queryForObject("select LASTLOGINTIMESTAMP from WEBUSER where WEBUSER_ID = 13600", java.sql.Timestamp.class));

		assertEquals("Hospital", app(() -> ws().refreshCustomerDataGA(WU)).getWebUser().getCustomers().get(0).getCustomerName());
		assertEquals("JACKET", app(() -> ws().downloadCustomerProductDataGA(APP_VERSION, WU, WU)).getProducts().get(0).getProductCode());
		// The three items arrive as one comma-separated string in a single entry.
		assertEquals("GA13601,GA13602,GA13603", app(() -> ws().downloadUIDataGA(APP_VERSION, WU, WU)).getUniqueItems().get(0).getUniqueItems());
		assertEquals("L7", app(() -> ws().downloadLockerDataGA(APP_VERSION, WU, WU)).getLockers().get(0).getLocker());

		GAScanRequestDTO request = new GAScanRequestDTO();
		// A type 1 transaction of two items dated yesterday at noon, then a type 6 transaction of
		// one item.
		GAScanTransactionDTO yesterday = scan("GA13601,GA13602", 1);
		yesterday.setScanTimestamp(Timestamp.valueOf(LocalDate.now().minusDays(1).atTime(12, 0)).getTime());
		request.setScanTransactions(List.of(yesterday, scan("GA13603", 6)));
		request.setRestMobileDeviceInfoDTO(device("ga-13600"));
		request.getRestMobileDeviceInfoDTO().setAppCode("GA");
		assertEquals("OK", app(() -> ws().uploadScanTransactionsGA(request, "WS1")).getErrorCode());
		// All three items, from both transactions, get a last scan date.
		assertEquals(3, jdbc.queryForObject("select count(*) from UNIQUEITEM where RELATEDCUSTOMER_ID = 13600 and LASTSCANDATE is not null", Integer.class));
		// each item keeps the time of its scan, not the time of the upload
		assertEquals(LocalDate.now().minusDays(1), jdbc.queryForObject("select LASTSCANDATE from UNIQUEITEM where PRIMARYID = 'GA13601'",
				Timestamp.class).toLocalDateTime().toLocalDate());
		// After the upload, no MULTIREADSCANBATCHCONTENTS rows exist for these codes.
		assertEquals(0, jdbc.queryForObject("select count(*) from MULTIREADSCANBATCHCONTENTS where IDCODE like 'GA136%'", Integer.class));
		// The upload registers device ga-13600 for app GA, with plant code P1.
		assertEquals("P1", jdbc.queryForObject("select PLANTCODE from APPPERMOBILEDEVICE where APPCODE = 'GA' and UUID = 'ga-13600'", String.class));
	}
}
