/*
 * Sets up a customer with one department, one distribution point, one product on that point's
 * count list and two carts, only one of which belongs to the distribution point. The test then
 * logs in, scans both carts and uploads a used count. Calls after the login pass the session UUID
 * it returns. The count must end as a DELIVERYVARIATIONS row for the distribution point, and the
 * test checks its amount, origin, customer and delivery date.
 */
package obvatia.bl.webservices.eca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import obvatia.bl.webservices.MobileAppTestBase;
import obvatia.dto.eca.ECACountDTO;
import obvatia.dto.eca.request.ECALoginRequestDTO;
import obvatia.dto.eca.request.ECAProcessCountsRequestDTO;
import obvatia.dto.eca.request.ECAScanContainerRequestDTO;
import obvatia.dto.eca.response.ECALoginResponseDTO;
import obvatia.dto.eca.response.ECAScanContainerResponseDTO;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The exchange cart assistant: the user logs in for a business unit, scans a cart of a
 * distribution point and counts what was used from it, which becomes a soil count to deliver.
 */
class ExchangeCartAssistantTest extends MobileAppTestBase {

	/**
	 * The app version is sent both at login and with the counts.
	 */
	private static final String VERSION = "100.0";

	@Test
	void usedQuantitiesOfTheCartBecomeASoilCount() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (13500, 13500, 'Nursing home', 'Y')");
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (13500, 13500, 1, 'Y')");
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) "
				+ "values (13500, 13500, 1, 'Ward 1', 'Y')");
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (13500, 'SHEET', 'Y')");
		// Puts the product on the distribution point's count list, which the cart scan returns as
		// its products.
		jdbc.update("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE) "
				+ "values (13500, 13500, 13500, 1)");
		jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID, DISTRIBUTIONPOINT_ID) values (13500, 'CART13500', 13500)");
		// A cart with no distribution point, scanned below to get ECA002.
		jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (13501, 'CART13501')");

		ECALoginRequestDTO credentials = new ECALoginRequestDTO();
		credentials.setUserName(ADMIN);
		credentials.setPassword(ADMIN_PASSWORD);
		credentials.setAppVersion(VERSION);
		credentials.setMobileDeviceInfo(device("eca-13500"));
		credentials.getMobileDeviceInfo().setBuCode("BU9");
		// Business unit code BU9 is refused with ERR_LOGIN_002; BU1 is accepted and echoed back in
		// the response.
		assertEquals("ERR_LOGIN_002", app(() -> ws().loginECAUserAndRetrieveData(credentials)).getErrorCode());
		credentials.getMobileDeviceInfo().setBuCode("BU1");
		ECALoginResponseDTO login = app(() -> ws().loginECAUserAndRetrieveData(credentials));
		assertEquals("BU1", login.getBusinessUnitCode());
		String session = login.getSessionUUID();

		ECAScanContainerRequestDTO scan = new ECAScanContainerRequestDTO();
		scan.setContainerIDCode("CART13501");
		assertEquals("ECA002", app(session, () -> ws().scanContainer(scan)).getErrorCode());
		scan.setContainerIDCode("CART13500");
		ECAScanContainerResponseDTO cart = app(session, () -> ws().scanContainer(scan));
		// The customer name is reached through the cart, its distribution point, the department
		// and the customer.
		assertEquals("Nursing home", cart.getCustomerName());
		assertEquals(List.of(13500L), cart.getProducts().stream().map(p -> p.getProductID()).toList());

		ECAProcessCountsRequestDTO counts = new ECAProcessCountsRequestDTO();
		counts.setAppVersion(VERSION);
		counts.setContainerIDCode("CART13500");
		// The date is given as a yyyymmdd number, and the stored DELIVERYDATE is the same day as
		// an SQL date.
		counts.setDeliveryDate(20261220);
		ECACountDTO used = new ECACountDTO();
		used.setProductID(13500);
		used.setQuantity(7);
		counts.setCounts(List.of(used));
		// One count goes in and one is processed; the used quantity 7 becomes AMOUNT 7 with ORIGIN
		// 1 for the cart's customer.
		assertEquals(1, app(session, () -> ws().processCounts(counts)).getNumberOfCountsProcessed());
		Map<String, Object> soilCount = jdbc.queryForMap("select * from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 13500");
		assertEquals(7, ((Number) soilCount.get("AMOUNT")).intValue());
		assertEquals(1, ((Number) soilCount.get("ORIGIN")).intValue());
		assertEquals(13500, ((Number) soilCount.get("CUSTOMER_ID")).longValue());
		assertEquals(Date.valueOf("2026-12-20"), soilCount.get("DELIVERYDATE"));
	}
}
