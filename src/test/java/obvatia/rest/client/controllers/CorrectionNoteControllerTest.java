/*
 * Walks one delivery note through the whole correction flow using the client REST endpoints. The
 * note gets one line and is processed. Then the correction validation for it is read, a correction
 * note naming its note number is created, the validation is read again, and the correction is
 * processed. The checks mix HTTP responses with SQL on PACKINGNOTE and PACKINGNOTELINE, and each
 * step relies on the state the step before it left.
 */
package obvatia.rest.client.controllers;

import java.util.List;
import java.util.Map;

import obvatia.rest.client.ClientTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Correcting a processed delivery note (/client/correctionNotes, /client/correctionNoteLines).
 */
class CorrectionNoteControllerTest extends ClientTestBase {

	@Test
	void correctionNoteIsCreatedValidatedAndProcessed() {
		long original = newNote();
		post("/client/packingNoteLines?packingNoteID=" + original, List.of(line(0, 10, 9)));
		Map note = note(original);
		// Processing posts the id, systemUserID, timestamp and lines exactly as just read, so the
		// update info it sends matches what is stored.
		post("/client/packingNotes/" + original + "/process",
				Map.of("id", original, "systemUserID", note.get("systemUserID"), "timestamp", note.get("timestamp"), "packingNoteLines", note.get("packingNoteLines")));
		// The number comes from the map read before processing. The correction refers to its note
		// by this number, not by its ID.
		long number = ((Number) note.get("noteNumber")).longValue();

		assertEquals("\"OK\"", text("/client/correctionNotes/" + original + "/validation"));
		List lines = getList("/client/correctionNoteLines?packingNoteID=" + original).getBody();
		assertEquals(1, lines.size());

		// The single correction line points at the product, size and finishing method by ID and
		// carries -1 in both amounts, one towel short.
		ResponseEntity<Map> created = post("/client/correctionNotes", Map.of("correctedNoteNumber", number, "pnRemark", "One towel short",
				"packingNoteLines", List.of(Map.of("product", Map.of("id", ID), "sizeDefinition", Map.of("id", ID), "finishingMethod", Map.of("id", ID),
						"deliveredAmount", -1, "correctedDelivery", -1))));
		assertEquals(HttpStatus.CREATED, created.getStatusCode());
		Map correction = created.getBody();
		long correctionID = ((Number) correction.get("id")).longValue();
		// The stored correction row records the note number it corrects.
		assertEquals(number, jdbc().queryForObject("select CORRECTEDNOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, correctionID));
		assertEquals("20", statusCode(correctionID));
		// Once a correction exists, the same validation call for the note returns this warning
		// instead of OK.
		assertEquals("\"WARNING_DELIVERY_NOTE_ALREADY_CORRECTED\"", text("/client/correctionNotes/" + original + "/validation"));

		// the answer carries the stored update info, so processing passes the timestamp check
		ResponseEntity<Map> processed = post("/client/correctionNotes/" + correctionID + "/process", correction);
		assertEquals(HttpStatus.OK, processed.getStatusCode());
		assertEquals("30", statusCode(correctionID));
		// After processing, the stored delivered amount is still the -1 sent at creation.
		assertEquals(-1, jdbc().queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = ?", Integer.class, correctionID));
	}
}
