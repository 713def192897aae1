/*
 * Calls the web-user app services through app(() -> ws()...) and checks their DTOs, error codes
 * and the rows they write. One test builds a web service session for a workstation and runs a
 * request as a nested session on top of the current one. The other test logs in with the serial
 * item tag app, reads items, synchronizes item dispenses and checks credentials. It then sends
 * requests by function name through the request helper, where the data is a JSON array of the
 * method's arguments.
 */
package obvatia.bl.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseTransactionDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The small web-user apps: the serial item tag app (login, item of a customer of the user), item
 * dispense (the dispensed items of the user's customers are taken over), the credentials check and
 * a web service request naming its function.
 */
class WebUserAppsTest extends MobileAppTestBase {

	/**
	 * ID of the web user the second test creates with webUser; its login name there is wu13800 and
	 * its password is tags13.
	 */
	private static final long WU = 13800;

	/**
	 * Builds a request from a function name and JSON data with a fixed message ID, and runs
	 * processWebServiceRequest inside app(...).
	 */
	private static WebServiceResponse request(String function, String data) throws Exception {
		WebServiceRequest request = new WebServiceRequest();
		request.setFunction(function);
		request.setData(data);
		request.setMessageID("m-13800");
		return app(() -> ws().processWebServiceRequest(request));
	}

	@Test
	void webServiceRequestRunsInTheSessionOfItsWorkstation() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, DESCRIPTION, PLANT_ID) values (13810, 'PD13810', 'Web', 1)");
		jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID) values (13810, 'WS13810', 1, 1, 13810)");
		// WS1 fails the consistency check, while WS13810 passes with its plant department and
		// business unit 1.
		assertFalse(app(() -> ws().checkWorkstationConsistency("WS1")));
		assertTrue(app(() -> ws().checkWorkstationConsistency("WS13810")));

		WebServiceRequest request = new WebServiceRequest();
		request.setFunction("checkCredentialsForAuthentication");
		request.setData("[\"nobody\", \"x\"]");
		WebServiceResponse response = app(() -> {
			// The new session takes its plant department (13810) and business unit (BU1, ID 1)
			// from the WORKSTATION row.
			Session session = ws().createAndLoadWebServiceSession(ServerSessionMgr.getCurrentSession(), "WS13810");
			assertEquals(13810, session.getCurrentPlantDepartmentID());
			assertEquals("BU1", session.getCurrentBusinessUnit().getCode());
			// The request runs while the workstation session is nested on the current one. The
			// finally block ends it even when the call throws, so the outer session is current
			// again afterwards.
			ServerSessionMgr.startNestedSession(session);
			try {
				return ws().processWebServiceRequest(request);
			} finally {
				ServerSessionMgr.endNestedSession();
			}
		});
		assertEquals("OK", response.getReturnCode());
		// The unknown user gives a return code of OK and the data "false": the call itself worked
		// and the check answered no.
		assertEquals("false", response.getData());
	}

	@Test
	void serialItemTagsItemDispenseAndWebServiceRequests() throws Exception {
		JdbcTemplate jdbc = jdbc();
		webUser(jdbc, WU, "tags13");
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (13801, 13801, 'Other', 'Y')");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (13800, 'SCRUBS', 'Y')");
		// SI13800 belongs to customer 13800 and SI13801 to customer 13801, 'Other'. Only the first
		// item can be read by this web user.
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID, WASHESTOTAL) values (13800, 'SI13800', 13800, 13800, 12)");
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID) values (13801, 'SI13801', 13800, 13801)");

		SIWebUserDTO login = app(() -> ws().loginWebUserSI(APP_VERSION, "wu13800", "tags13", "tag-13800"));
		assertEquals(WU, login.getWebUserID());
		// A wrong password returns a DTO carrying error code WU005 instead of throwing.
		assertEquals("WU005", app(() -> ws().loginWebUserSI(APP_VERSION, "wu13800", "wrong", "tag-13800")).getErrorCode());
		SIClientItemDTO item = app(() -> ws().retrieveClientItemSI("SI13800", WU, APP_VERSION, "tag-13800"));
		assertEquals("SCRUBS", item.getProductCode());
		assertEquals(12, item.getWashesTotal());
		// SI002 means the item exists but belongs to another customer, and SI001 means no item has
		// that code.
		assertEquals("SI002", app(() -> ws().retrieveClientItemSI("SI13801", WU, APP_VERSION, "tag-13800")).getErrorCode());
		assertEquals("SI001", app(() -> ws().retrieveClientItemSI("SI99", WU, APP_VERSION, "tag-13800")).getErrorCode());
		// only on the device the web user logged in on
		assertEquals("WU001", app(() -> ws().retrieveClientItemSI("SI13800", WU, APP_VERSION, "tag-other")).getErrorCode());

		ItemDispenseSyncronizeRequestDTO sync = new ItemDispenseSyncronizeRequestDTO();
		sync.setUserName("wu13800");
		sync.setPassword("tags13");
		sync.setDeviceUID("dispenser-13800");
		// One dispense per item code. Only SI13800 is counted as processed, and SI13801 comes back
		// as rejected.
		for (String idCode : List.of("SI13800", "SI13801")) {
			ItemDispenseTransactionDTO dispense = new ItemDispenseTransactionDTO();
			dispense.setIdCode(idCode);
			sync.getDispenses().add(dispense);
		}
		ItemDispenseWebUserDTO synced = app(() -> ws().synchronizeDataItemDispense(sync));
		assertEquals(1, synced.getNumberOfDispensesProcessed());
		assertEquals(List.of("SI13801"), synced.getRejectedIdCodes());
		// The dispense of SI13800 was recorded as a DELIVERYSCAN with scan station "ID".
		assertEquals("ID", jdbc.queryForObject("select SCANSTATION from DELIVERYSCAN where UNIQUEITEM_ID = 13800", String.class));

		assertTrue(app(() -> ws().checkCredentialsForAuthentication("wu13800", "tags13")));
		assertFalse(app(() -> ws().checkCredentialsForAuthentication("wu13800", "wrong")));

		// the item dispense logged the web user in on the dispenser
		WebServiceResponse response = request("retrieveClientItemSI", "[\"SI13800\", 13800, \"1.0\", \"dispenser-13800\"]");
		assertEquals("OK", response.getReturnCode());
		assertTrue(response.getData().contains("\"productCode\":\"SCRUBS\""), response.getData());
		// These failures are read with getCode, while the successful call above is checked with
		// getReturnCode. A function that is not known gives UNKNOWN_FUNCTION, and a JSON object
		// where an array is expected gives INVALID_DATA.
		assertEquals("UNKNOWN_FUNCTION", request("dropAllTables", "[]").getCode());
		assertEquals("INVALID_DATA", request("retrieveClientItemSI", "{}").getCode());
	}
}
