/*
 * Tests packing at a workstation through the client REST endpoints. The steps are the lock and its
 * release, adding lines and delivered amounts, weighed containers, parking, processing with its
 * timestamp check, packing onto a consignment note, and cancelling. Each test makes its own note
 * and checks the outcome two ways: through the HTTP answer, and through SQL on PACKINGNOTE,
 * PACKINGNOTELINE and PACKINGNOTECONTAINER. Three private helpers read the lock holder, the
 * delivered total and the update info a client would send back.
 */
package obvatia.rest.client.controllers;

import java.util.List;
import java.util.Map;

import obvatia.rest.client.ClientTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Packing a delivery note at a workstation (/client/packingNotes, /client/packingNoteLines,
 * /client/packingNoteContainers), with the optimistic lock (409) and the refusal of notes that are
 * done or held by another workstation.
 */
class PackingNoteControllerTest extends ClientTestBase {

	/**
	 * A null INPROCESSATWORKSTATION_ID, meaning no lock, is returned as 0 so tests can compare
	 * against a plain number.
	 */
	private long inProcessAt(long packingNoteID) {
		Long ws = jdbc().queryForObject("select INPROCESSATWORKSTATION_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, packingNoteID);
		return ws == null ? 0 : ws;
	}

	/**
	 * Sums over every line of the note. Callers use it only after a line was added, since an empty
	 * note gives SQL null.
	 */
	private int delivered(long packingNoteID) {
		return jdbc().queryForObject("select sum(DELIVEREDAMOUNT) from PACKINGNOTELINE where PACKINGNOTE_ID = ?", Integer.class, packingNoteID);
	}

	/** The note's current update info, as the client holds it. */
	private Map<String, Object> current(long packingNoteID) {
		// Builds fresh update info from the stored note on each call, so a map taken before a
		// change carries an outdated timestamp. Map.of rejects null values, so the note must have
		// a systemUserID, a timestamp and lines.
		Map note = note(packingNoteID);
		return Map.of("id", packingNoteID, "systemUserID", note.get("systemUserID"), "timestamp", note.get("timestamp"),
				"customer", Map.of("id", ID), "packingNoteLines", note.get("packingNoteLines"));
	}

	@Test
	void manualNoteIsCreatedAndReadByNumber() {
		long id = newNote();
		Map note = note(id);
		assertEquals("10", ((Map) note.get("status")).get("code"));
		assertEquals("Hotel North", ((Map) note.get("customer")).get("name"));
		assertEquals("Fold in three", note.get("pnRemark"));
		assertEquals(DELIVERY, ((Number) note.get("deliveryDate")).longValue());
	}

	@Test
	void noteIsLockedToTheWorkstationAndRefusedElsewhere() {
		long id = newNote();
		// Locking as workstation ID returns that workstation, WS6600, and stores its ID on the
		// note.
		ResponseEntity<Map> locked = call(HttpMethod.POST, "/client/packingNotes/" + id + "/lock", at(ID), null, Map.class);
		assertEquals("WS6600", locked.getBody().get("code"));
		assertEquals(ID, inProcessAt(id));

		// The plain post does not come as workstation ID, so the held lock makes the server answer
		// 500 with a message naming WS6600.
		ResponseEntity<Map> refused = post("/client/packingNotes/" + id + "/lock", null);
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, refused.getStatusCode());
		assertTrue(((String) refused.getBody().get("message")).contains("is being processed at workstation WS6600 Packing table"));
		// Adding a line from that caller is refused in the same way, and no line row is written.
		ResponseEntity<Map> lineRefused = post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 4, 0)));
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, lineRefused.getStatusCode());
		assertEquals(0, jdbc().queryForObject("select count(*) from PACKINGNOTELINE where PACKINGNOTE_ID = ?", Integer.class, id));

		// Only the holder unlocks, and afterwards no workstation is stored.
		assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/client/packingNotes/" + id + "/unlock", at(ID), null, Map.class).getStatusCode());
		assertEquals(0, inProcessAt(id));
	}

	@Test
	void linesAreAddedAndDeliveredAmountsPutTheNoteInProgress() {
		long id = newNote();
		Map note = post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 10, 0))).getBody();
		Map added = (Map) ((List) note.get("packingNoteLines")).get(0);
		assertEquals("Bath towel", ((Map) added.get("product")).get("description"));
		assertEquals("10", statusCode(id));

		long lineID = ((Number) added.get("id")).longValue();
		// Changing the delivered amount of the existing line from 0 to 7 moves the status from 10
		// to 20.
		Map updated = post("/client/packingNoteLines/updateDeliveredAmount?packingNoteID=" + id, List.of(line(lineID, 10, 7))).getBody();
		assertEquals(7, delivered(id));
		assertEquals("20", statusCode(id));
		// The answer carries the timestamp now stored, which a client can send back on its next
		// checked call.
		assertEquals(note(id).get("timestamp"), updated.get("timestamp"));
		// Updating the amount did not add a line.
		assertEquals(1, getList("/client/packingNoteLines?packingNoteID=" + id).getBody().size());
	}

	@Test
	void weighedContainersAreAddedChangedAndRemoved() {
		long id = newNote();
		// The same weighing is posted twice and gives two containers numbered in order, so the
		// second has sequence number 2.
		Map weighing = Map.of("containerType", Map.of("id", ID), "grossWeight", 40.25, "tareWeight", 12.5, "weightDecimals", 2);
		post("/client/packingNoteContainers?packingNoteID=" + id, weighing);
		Map note = post("/client/packingNoteContainers?packingNoteID=" + id, weighing).getBody();
		List containers = (List) note.get("packingNoteContainers");
		assertEquals(2, containers.size());
		assertEquals(2, ((Number) ((Map) containers.get(1)).get("sequenceNumber")).intValue());

		long first = ((Number) ((Map) containers.get(0)).get("id")).longValue();
		// The PATCH sends the whole container and raises the gross weight from 40.25 to 45.5. The
		// exact double comparison holds because 45.5 is exactly representable.
		call(HttpMethod.PATCH, "/client/packingNoteContainers/" + first, client(),
				Map.of("id", first, "sequenceNumber", 1, "containerType", Map.of("id", ID), "grossWeight", 45.5, "tareWeight", 12.5), Map.class);
		assertEquals(45.5, jdbc().queryForObject("select GROSSWEIGHT from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ?", Double.class, first));

		// The DELETE answer is the note with one container left.
		Map after = call(HttpMethod.DELETE, "/client/packingNoteContainers/" + first, client(), null, Map.class).getBody();
		assertEquals(1, ((List) after.get("packingNoteContainers")).size());
	}

	@Test
	void parkedNoteKeepsItsQuantitiesAndIsReleased() {
		long id = newNote();
		Map note = post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 10, 0))).getBody();
		long lineID = ((Number) ((Map) ((List) note.get("packingNoteLines")).get(0)).get("id")).longValue();
		// The note is locked first, so parking can release it.
		post("/client/packingNotes/" + id + "/lock", null);

		// Parking sends the update info from the line answer with the delivered amount set to 6.
		Map<String, Object> parked = Map.of("id", id, "systemUserID", note.get("systemUserID"), "timestamp", note.get("timestamp"),
				"packingNoteLines", List.of(line(lineID, 10, 6)));
		assertEquals(HttpStatus.OK, post("/client/packingNotes/" + id + "/park", parked).getStatusCode());
		assertEquals(6, delivered(id));
		assertEquals("20", statusCode(id));
		assertEquals(0, inProcessAt(id));
	}

	@Test
	void processingChecksTheTimestampThenProcesses() {
		long id = newNote();
		Map stale = current(id);
		post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 10, 10)));

		// The stale map holds the timestamp from before the line was added, so processing answers
		// 409 and the status stays 20.
		ResponseEntity<Map> conflict = post("/client/packingNotes/" + id + "/process", stale);
		assertEquals(HttpStatus.CONFLICT, conflict.getStatusCode());
		assertTrue(((String) conflict.getBody().get("message")).startsWith("The record was changed by admin"));
		assertEquals("20", statusCode(id));

		ResponseEntity<Map> processed = post("/client/packingNotes/" + id + "/process", current(id));
		assertEquals(HttpStatus.OK, processed.getStatusCode());
		// The answer reports the delivery day as a weekday name followed by dd-MM-yyyy.
		assertEquals("Sunday 13-12-2026", processed.getBody().get("deliveryDay"));
		assertEquals("30", statusCode(id));

		// a processed note is refused by every checked call
		ResponseEntity<Map> refused = post("/client/packingNotes/" + id + "/lock", null);
		assertEquals("The packing note is already processed or cancelled.", refused.getBody().get("message"));
		// Note ID 0 gets a different message from a processed note.
		assertEquals("The packing note is not valid.", post("/client/packingNotes/0/unlock", null).getBody().get("message"));
	}

	@Test
	void packedNoteIsProcessedAndPutOnAConsignmentNote() {
		long id = newNote();
		// The shared customer is raised to consignment note level 1, so packing creates a
		// consignment note. The finally block puts it back to 0 even when an assertion fails.
		jdbc().update("update CUSTOMER set CONSIGNMENTNOTELEVEL = 1 where CUSTOMER_ID = ?", ID);
		try {
			ResponseEntity<Map> packed = post("/client/packingNotes/" + id + "/pack", current(id));
			assertEquals(HttpStatus.OK, packed.getStatusCode());
			assertEquals("30", statusCode(id));
			long consignmentNoteNumber = ((Number) packed.getBody().get("consignmentNoteNumber")).longValue();
			// The number in the answer matches the consignment note the stored packing note points
			// to.
			assertEquals(consignmentNoteNumber, jdbc().queryForObject("select CN.CONSIGNMENTNOTENUMBER from PACKINGNOTE P "
					+ "join CONSIGNMENTNOTE CN on CN.CONSIGNMENTNOTE_ID = P.CONSIGNMENTNOTE_ID where P.PACKINGNOTE_ID = ?", Long.class, id));
		} finally {
			jdbc().update("update CUSTOMER set CONSIGNMENTNOTELEVEL = 0 where CUSTOMER_ID = ?", ID);
		}
	}

	@Test
	void cancelledNoteIsCancelled() {
		long id = newNote();
		// Cancelling needs no body. It sets status 40 and leaves no workstation on the note.
		assertEquals(HttpStatus.OK, post("/client/packingNotes/" + id + "/cancel", null).getStatusCode());
		assertEquals("40", statusCode(id));
		assertNull(note(id).get("inProcessAtWorkstation"));
	}
}
