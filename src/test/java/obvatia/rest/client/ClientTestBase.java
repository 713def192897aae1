package obvatia.rest.client;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rows the workstation (/client) tests share, written once: customer 6600 (number 6600) with
 * department, delivery point and distribution point 6600, product 6600 (group, size, finishing
 * method, packing amount 5) on the distribution point's product list, container type and container
 * C6600 (at the distribution point, in the buffer zone) and workstation 6600, which packs for all
 * plant departments. Notes are delivered on DELIVERY (2026-12-13).
 */
public abstract class ClientTestBase extends ServerTestBase {

	/**
	 * Every fixture row uses this one ID (and number 6600), so any test can find its rows without
	 * a lookup.
	 */
	protected static final long ID = 6600;
	/** 2026-12-13 as the client sends dates (epoch milliseconds, UTC). */
	protected static final long DELIVERY = 1797120000000L;

	/**
	 * This is static, so the rows are written once per JVM for all subclasses. Writing them again
	 * would insert the same fixed IDs twice.
	 */
	private static boolean written;

	protected void fixture() {
		// Locking the class keeps two tests from both seeing written as false and inserting twice.
		synchronized (ClientTestBase.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID, CONSIGNMENTNOTELEVEL) "
					+ "values (?, ?, 'Hotel North', 'Y', 1, 1, 0)", ID, ID);
			jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (?, ?, 1, 'Kitchen', 'Y')", ID, ID);
			jdbc.update("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE) values (?, ?, 'D6600', 'Back door', 'Y')", ID, ID);
			jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, DELIVERYPOINT_ID, "
					+ "REMARKONPACKINGNOTE) values (?, ?, 1, 'Kitchen rack', 'Y', ?, 'Fold in three')", ID, ID, ID);
			jdbc.update("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, ISDEFAULT) values (?, 'CART6600', 'Y')", ID);
			jdbc.update("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (?, 'G6600', 1)", ID);
			jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PRODUCTGROUP_ID, ACTIVE, THEORETICALWEIGHT) values (?, 'TOWEL', 'Towel', ?, 'Y', 0.5)",
					ID, ID);
			jdbc.update("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, 'Bath towel')", ID);
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'M')", ID);
			jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, 'FOLD', 'Y')", ID);
			jdbc.update("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT) values (?, ?, 5)", ID, ID);
			// This row puts the product, in size M and finish FOLD, on the distribution point's
			// product list.
			jdbc.update("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, COUNTSEQUENCE) values (?, ?, ?, ?, ?, 1)", ID, ID, ID, ID, ID);
			jdbc.update("insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE, ACTIVE, DEFAULTTARAWEIGHT, MAXTHEORETICALWEIGHT) values (?, 'T6600', 'Y', 12.5, 200)", ID);
			// The container starts at stay number 30 of stay type 2, the buffer zone.
			jdbc.update("insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, TAREWEIGHT, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, STAY_ID) "
					+ "values (?, 'C6600', ?, 12.5, 1, ?, (select STAY_ID from STAY where STAYTYPE = 2 and STAYNR = 30))", ID, ID, ID);
			// DELNOTEALLPLANTDEPARTMENTS 1 lets the workstation pack for all plant departments.
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, DELNOTEALLPLANTDEPARTMENTS) "
					+ "values (?, 'WS6600', 'Packing table', 1, 1)", ID);
			// This is set only after every insert succeeded, so an exception leaves it false.
			written = true;
		}
	}

	/** Workstation headers of a call made at the given workstation. */
	protected HttpHeaders at(long workstationID) {
		HttpHeaders headers = gateway();
		// Starts from the gateway headers. The session is JSON, Base64-encoded, with user 1,
		// business unit 1, language 1 and plant department 0.
		String session = "{\"businessUnitID\":1,\"languageID\":1,\"workstationID\":" + workstationID + ",\"sysUserID\":1,\"plantDepartmentID\":0}";
		headers.set("X-Abs-Session", Base64.getEncoder().encodeToString(session.getBytes()));
		return headers;
	}

	protected ResponseEntity<Map> post(String path, Object body) {
		return call(HttpMethod.POST, path, client(), body, Map.class);
	}

	protected ResponseEntity<Map> get(String path) {
		return call(HttpMethod.GET, path, client(), null, Map.class);
	}

	protected String text(String path) {
		return call(HttpMethod.GET, path, client(), null, String.class).getBody();
	}

	protected ResponseEntity<List> getList(String path) {
		return call(HttpMethod.GET, path, client(), null, List.class);
	}

	/** A new manual delivery note (PN 10) for the fixture's distribution point; its ID. */
	protected long newNote() {
		// Makes sure the fixture rows exist before the note refers to them.
		fixture();
		ResponseEntity<Map> created = post("/client/packingNotes", Map.of("customerID", ID, "departmentID", ID, "distributionPointID", ID,
				"deliveryPointID", ID, "deliveryDate", DELIVERY));
		assertEquals(HttpStatus.CREATED, created.getStatusCode());
		return ((Number) created.getBody().get("id")).longValue();
	}

	/** A line of the fixture's product (to deliver, delivered; ID 0 for a new line). */
	protected static Map<String, Object> line(long id, int toBeDelivered, int delivered) {
		// Product, size and finishing method are sent as objects holding only their ID. Map.of
		// rejects nulls, so every value must be given.
		return Map.of("id", id, "product", Map.of("id", ID), "sizeDefinition", Map.of("id", ID), "finishingMethod", Map.of("id", ID),
				"toBeDeliveredAmount", toBeDelivered, "deliveredAmount", delivered);
	}

	/** The code of the note's status (PN). */
	protected String statusCode(long packingNoteID) {
		return jdbc().queryForObject("select S.CODE from PACKINGNOTE P join STATUS S on S.STATUS_ID = P.STATUS_ID where P.PACKINGNOTE_ID = ?",
				String.class, packingNoteID);
	}

	/** The note as the client reads it by number, with its containers. */
	protected Map note(long packingNoteID) {
		// The client reads notes by number, not by ID, so the number is looked up first.
		long number = jdbc().queryForObject("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, packingNoteID);
		return get("/client/packingNotes/number:" + number + "?loadContainers=true").getBody();
	}
}
