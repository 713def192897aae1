/*
 * Tests that a call to /client endpoints takes its user, plant and workstation from the session in
 * the X-Abs-Session header. With the client() headers, the dialog use log row gets id 1 for each
 * of the three. With the gateway() headers, or with a header that names user 901, the call answers
 * 401 and writes no row.
 */
package obvatia.spring.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A workstation call runs in the session its X-Abs-Session header names; without the header it is
 * refused.
 */
class SessionHeaderTest extends ServerTestBase {

	@Test
	void aClientCallRunsInTheSessionOfItsHeader() {
		// client() supplies the headers that carry the session.
		ResponseEntity<String> response = call(HttpMethod.POST, "/client/menuItems/createDialogUseLog?dialogCode=SESSIONTEST", client(), null, String.class);
		assertEquals(HttpStatus.OK, response.getStatusCode());
		// user, plant and workstation of the header's session (the server session has no workstation)
		Map<String, Object> row = jdbc().queryForMap("select SYSTEMUSER_ID, PLANT_ID, WORKSTATION_ID from DIALOGUSELOG where DIALOGCODE = 'SESSIONTEST'");
		assertEquals(1, ((Number) row.get("SYSTEMUSER_ID")).intValue());
		assertEquals(1, ((Number) row.get("PLANT_ID")).intValue());
		assertEquals(1, ((Number) row.get("WORKSTATION_ID")).intValue());
	}

	@Test
	void aClientCallWithoutTheHeaderAnswers401() {
		// gateway() headers lack X-Abs-Session, so the call is refused.
		ResponseEntity<Map> response = call(HttpMethod.POST, "/client/menuItems/createDialogUseLog?dialogCode=NOSESSION", gateway(), null, Map.class);
		assertEquals(HttpStatus.UNAUTHORIZED, response.getStatusCode());
		// RestUnauthorizedException("ABS011") becomes a RestErrorResponse of the status
		assertEquals("401", response.getBody().get("errorCode"));
		assertEquals("/client/menuItems/createDialogUseLog", response.getBody().get("path"));
		assertEquals(0, jdbc().queryForObject("select count(*) from DIALOGUSELOG where DIALOGCODE = 'NOSESSION'", Integer.class));
	}

	@Test
	void aClientCallWithTheSessionOfAnotherUserAnswers401() {
		jdbc().update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, ACTIVE, LANGUAGE_ID) values (901, 'other', 'Y', 1)");
		HttpHeaders headers = gateway();
		// User 901 exists and is active, yet a session naming it is still refused and logs
		// nothing.
		headers.set("X-Abs-Session", "{\"businessUnitID\":1,\"languageID\":1,\"workstationID\":1,\"sysUserID\":901,\"plantDepartmentID\":0}");
		ResponseEntity<Map> response = call(HttpMethod.POST, "/client/menuItems/createDialogUseLog?dialogCode=OTHERUSER", headers, null, Map.class);
		assertEquals(HttpStatus.UNAUTHORIZED, response.getStatusCode());
		assertEquals(0, jdbc().queryForObject("select count(*) from DIALOGUSELOG where DIALOGCODE = 'OTHERUSER'", Integer.class));
	}
}
