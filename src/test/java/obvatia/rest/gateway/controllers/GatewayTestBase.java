package obvatia.rest.gateway.controllers;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rows the gateway master-data, price, contact and wearer tests share, written once: customer
 * 5500 (number 5500, active, country US) with department 10 and its distribution point 1; product
 * GBSHIRT (type of merchandise 1, group GBG) with sizes GBM and GBL and finishing method GBF, and
 * products GBEMB (emblem, type 4) and GBINS (insured, type 2) in size GBM and finishing method GBF.
 */
public abstract class GatewayTestBase extends ServerTestBase {

	protected static final long CUSTOMER = 5500;

	/**
	 * Static and set under the class lock, so the rows are written only once, however many tests
	 * call fixture().
	 */
	private static boolean written;

	private HttpHeaders headers;

	/**
	 * Tests that use the shared rows call this first; later calls return at once.
	 */
	protected void fixture() {
		synchronized (GatewayTestBase.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			// DATEINACTIVE 9999-12-31 keeps the customer active at any test date.
			jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, ACTIVE, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID, "
					+ "DATEACTIVE, DATEINACTIVE, COUNTRY_ID) values (?, ?, 'Acme Hospital', 'ACME', 'Y', 1, 1, DATE '2020-01-01', DATE '9999-12-31', "
					+ "(select COUNTRY_ID from COUNTRY where CODE = 'US'))", CUSTOMER, CUSTOMER);
			// The link has the customer's id and number; invoices and AR rows refer to it.
			jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, 'Acme Hospital')", CUSTOMER, CUSTOMER);
			jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (5500, ?, 10, 'Y')", CUSTOMER);
			jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (5500, 5500, 1, 'Y')");
			jdbc.update("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE) values (5500, 'GBG', 'Y')");
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (5500, 'GBM')");
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (5501, 'GBL')");
			jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (5500, 'GBF', 'Y')");
			// Product id, code and type of merchandise.
			String[][] products = { { "5500", "GBSHIRT", "1" }, { "5501", "GBEMB", "4" }, { "5502", "GBINS", "2" } };
			for (String[] product : products) {
				jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, 5500, ?, 'Y')",
						Long.valueOf(product[0]), product[1], Integer.valueOf(product[2]));
				// Every product gets size GBM and finishing method GBF.
				jdbc.update("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (?, 5500, 'Y')", Long.valueOf(product[0]));
				jdbc.update("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (?, 5500)", Long.valueOf(product[0]));
			}
			// Only GBSHIRT also gets size GBL.
			jdbc.update("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (5500, 5501, 'Y')");
			// Set last, so an insert that throws leaves it false.
			written = true;
		}
	}

	/** A call of the API gateway (the admin user's JWT) with a JSON body, or none. */
	@SuppressWarnings("rawtypes")
	protected ResponseEntity<Map> send(HttpMethod method, String path, Object body) {
		// Built on first use and kept for the rest of the test instance.
		if (headers == null)
			headers = gateway();
		return call(method, path, headers, body, Map.class);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> get(String path) {
		return send(HttpMethod.GET, path, null).getBody();
	}

	/** The records of a page the GET of the path answers. */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> page(String path) {
		return (List<Map<String, Object>>) get(path).get("resourceList");
	}

	/** The error code of the answer to the call. */
	protected String errorCode(HttpMethod method, String path, Object body) {
		return (String) send(method, path, body).getBody().get("errorCode");
	}
}
