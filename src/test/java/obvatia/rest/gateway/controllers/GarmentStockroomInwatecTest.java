/*
 * Exercises the gateway's garment flag, stockroom quantity, configuration and packing-line
 * endpoints against the row set written by world(46). rows() writes that set once, and each test
 * then adds only its own rows, all keyed by ID. Tests check both the HTTP answer and the table
 * rows the call left behind. The packing-line test also calls the services directly inside a
 * server session to reach the logic behind the licence refusal.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.webservices.rest.inwatec.InwatecProcessing;
import obvatia.bl.webservices.rest.inwatec.InwatecValidator;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dto.inwatec.DTOPriorityListResponse;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** Garment flags, stockroom quantities, the gateway configuration and the Inwatec packing line, with the rows of test class 46. */
class GarmentStockroomInwatecTest extends LogisticsTestBase {

	/**
	 * N selects this class's ID range: customer(46) = 46 * 1000 + 1 = 46001.
	 */
	private static final int N = 46;
	/**
	 * The same ID keys every extra row the tests insert (flag, item, grade, location, department,
	 * workstation and packing note). Each of these sits in its own table.
	 */
	private static final long ID = customer(N);
	/**
	 * JUnit creates a new instance for each test, so the guard must be static. Without it, every
	 * test would write the same IDs again.
	 */
	private static boolean written;

	@BeforeEach
	void rows() {
		// The class lock stops two tests running at once from both seeing written as false.
		synchronized (GarmentStockroomInwatecTest.class) {
			if (!written) {
				world(N);
				written = true;
			}
		}
	}

	@Test
	void garmentsAreFlaggedAndUnflagged() {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into FLAG (FLAG_ID, CODE) values (?, 'REPAIR46')", ID);
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID) values (?, 1, 'G46')", ID);
		List<Map<String, Object>> garment = List.of(Map.of("businessUnitCode", "BU1", "uniqueItemIDCode", "G46"));
		assertEquals("OK", errorCode(HttpMethod.PATCH, "/gateway/garments/flag", Map.of("uniqueItems", garment, "flagCode", "REPAIR46", "startDate",
				20260301, "freeText", "torn")));
		// Flagging the same garment again without an action is refused with ABS001.
		assertEquals("ABS001", errorCode(HttpMethod.PATCH, "/gateway/garments/flag", Map.of("uniqueItems", garment, "flagCode", "REPAIR46")));
		// With action UPDATE, the existing flag is changed instead of being refused.
		assertEquals("OK", errorCode(HttpMethod.PATCH, "/gateway/garments/flag", Map.of("uniqueItems", garment, "flagCode", "REPAIR46", "action",
				"UPDATE", "startDate", 20260302, "freeText", "sleeve torn")));
		// The flattened row values show that the update replaced both the start date and the
		// remark on one row.
		assertEquals(List.of("2026-03-02", "sleeve torn"), jdbc.queryForList("select to_char(STARTDATE, 'YYYY-MM-DD'), REMARK from UNIQUEITEMFLAG "
				+ "where UNIQUEITEM_ID = ?", ID).stream().flatMap(row -> row.values().stream()).toList());
		assertEquals("OK", errorCode(HttpMethod.PATCH, "/gateway/garments/unflag", Map.of("uniqueItems", garment, "flagCode", "REPAIR46")));
		assertEquals(0, jdbc.queryForObject("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = ?", Integer.class, ID));
	}

	@Test
	void stockroomQuantities() {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (?, 'NEW46')", ID);
		jdbc.update("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, AREA, LOCATIONROW, LOCATION) values (?, ?, 'A', 'R1', 'L1')", ID, ID);
		// A mutable copy is made because the later puts change the row and then the quantity in
		// the same request.
		Map<String, Object> quantity = new java.util.HashMap<>(Map.of("stockroomCode", "SR46", "stockroomArea", "A", "stockroomRow", "R1",
				"stockroomLocation", "L1", "productCode", "P46", "sizeCode", "S46", "qualityGradeCode", "NEW46", "quantity", 25));
		assertEquals(200, send(HttpMethod.PUT, "/gateway/stockrooms/stockroomQty", quantity).getStatusCode().value());
		assertEquals(200, send(HttpMethod.PUT, "/gateway/stockrooms/minimumStockQty", Map.of("stockroomCode", "SR46", "productCode", "P46", "sizeCode",
				"S46", "minimumStockQuantityNew", 10)).getStatusCode().value());
		// The join runs from the stock definition through the reservation per grade to the
		// quantity. The one row gives the minimum (10) and then the quantity (25). JDBC numeric
		// types are turned into int before comparing.
		assertEquals(List.of(10, 25), jdbc.queryForList("select D.MINIMUMSTOCKQUANTITY, Q.QTYNONUNIQUE from STOCKDEFINITIONPERITEM D "
				+ "join STOCKRESERVATIONPERGRADE G on G.STOCKDEFINITIONPERITEM_ID = D.STOCKDEFINITIONPERITEM_ID join STOCKQUANTITY Q "
				+ "on Q.STOCKRESERVATIONPERGRADE_ID = G.STOCKRESERVATIONPERGRADE_ID where D.STOCKROOM_ID = ?", ID).stream()
				.flatMap(row -> row.values().stream()).map(value -> ((Number) value).intValue()).toList());
		quantity.put("stockroomRow", "R9");
		// Row R9 matches no location of SR46, so the answer is 404.
		assertEquals(404, send(HttpMethod.PUT, "/gateway/stockrooms/stockroomQty", quantity).getStatusCode().value());
		quantity.put("quantity", -1);
		// The negative quantity gives 400, even though the row is still the unknown R9.
		assertEquals(400, send(HttpMethod.PUT, "/gateway/stockrooms/stockroomQty", quantity).getStatusCode().value());
	}

	/** The gateway reads the JWT secret without logging in, AES-256 encrypted with the key both sides derive from the shared settings. */
	@Test
	void configurationGivesTheEncryptedJwtSecret() throws Exception {
		// rest is used without the gateway JWT headers, which shows the configuration call needs
		// no login.
		String secret = (String) rest.getForObject("/gateway/configuration", Map.class).get("secret");
		// The decoded bytes hold a 16-byte IV followed by the ciphertext. For example, 48 bytes
		// give an IV of 16 and a ciphertext of 32.
		byte[] data = Base64.getDecoder().decode(secret);
		Environment environment = Main.getBean(Environment.class);
		// The key is derived with PBKDF2 from the shared password and UTF-8 salt, using 65536
		// iterations and a length of 256 bits. The answer can only be read if both sides use these
		// same values.
		PBEKeySpec spec = new PBEKeySpec(environment.getProperty("MobileEncryptionPassword").toCharArray(),
				environment.getProperty("MobileEncryptionSalt").getBytes(StandardCharsets.UTF_8), 65536, 256);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES"),
				new IvParameterSpec(Arrays.copyOf(data, 16)));
		// Decryption starts after the IV, so offset 16 and length data.length - 16 cover exactly
		// the ciphertext.
		assertEquals(environment.getProperty("jwt.secret"), new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8));
	}

	/**
	 * The Inwatec packing line: invalid requests are refused (400), a plant without the Inwatec clean packing licence is refused (422);
	 * behind that check the packing note of the station and department is found, listed by priority and gets its external status.
	 */
	@Test
	void inwatecIsRefusedWithoutLicenceAndWorksBehindTheCheck() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, CODE, PLANT_ID) values (?, 'PACK46', 1)", ID);
		jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (?, 'WS46', 1, 1)", ID);
		// The packing note gets STATUSTYPE PN code 10 through a subquery, and its note number
		// equals ID.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, PLANTDEPARTMENT_ID, DELIVERYDATE, STATUS_ID) values (?, ?, ?, ?, "
				+ "DATE '2026-03-09', (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '10'))", ID, ID, ID, ID);
		// A mutable map is used because packingNoteNumber is replaced after the first call.
		Map<String, Object> status = new java.util.HashMap<>(Map.of("stationNumber", "WS46", "plantCode", "P1", "packingDepartmentCode", "PACK46",
				"packingNoteNumber", "x46", "packingStatus", "2", "grossWeight", "12.5"));
		// The note number x46 is not numeric, so the request is refused before any lookup.
		assertEquals(400, send(HttpMethod.POST, "/gateway/inwatec/processPackingStatus", status).getStatusCode().value());
		status.put("packingNoteNumber", String.valueOf(ID));
		// Once the note number is numeric, the request passes validation and stops at the licence
		// check.
		assertEquals(422, send(HttpMethod.POST, "/gateway/inwatec/processPackingStatus", status).getStatusCode().value());
		assertEquals(422, send(HttpMethod.GET, "/gateway/inwatec/packingPriorityList?plantCode=P1&packingDepartmentCode=PACK46", null).getStatusCode()
				.value());

		// Calling the validator, processing and packing-note beans directly skips the controller
		// and its licence check. They are called inside a server session.
		InwatecValidator validator = Main.getBean(InwatecValidator.class);
		// callInServerSession returns the lambda's result, and the assertions inside it run within
		// that session.
		DTOPriorityListResponse priorities = Main.getBean(ServerSessionMgr.class).callInServerSession(app -> {
			DTOInwatecValidationInfo info = validator.createDTOInwatecValidationInfo("P1", "PACK46");
			assertEquals(ID, validator.getWorkstationID("WS46", info, ID, "P1"));
			assertEquals(ID, validator.getPackingNoteID(ID, info));
			// This sets external status 2, which is checked afterwards by reading PACKINGNOTE
			// through JDBC.
			Main.getBean(InwatecProcessing.class).updatePackingNoteExternalStatus(ID, 2);
			return Main.getBean(PDPackingNote.class).getPackingPriorityList(info.getPlantDepartmentID(), 1);
		});
		// The first list entry carries priority 1, the note number ID, and the customer name
		// written by world(46).
		assertEquals(List.of(1, ID, "Hotel 46"), priorities.getPriorityList().stream().map(item -> List.<Object> of(item.getPriority(),
				item.getDeliveryNoteNumber(), item.getCustomerName())).findFirst().orElseThrow());
		assertEquals(2, jdbc.queryForObject("select EXTERNALSTATUS from PACKINGNOTE where PACKINGNOTE_ID = ?", Integer.class, ID));
	}
}
