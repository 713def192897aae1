/*
 * Checks how failing REST calls turn into HTTP statuses, error bodies and WEBSERVICELOG rows. It
 * also checks that a settings file turns on logging of successful gateway calls. Each check counts
 * matching log rows before and after a call, so rows left by other tests do not affect the result.
 * The second test writes config/application.properties and removes it in a finally block, so the
 * setting does not reach later tests.
 */
package obvatia.rest.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Exceptions of a call become their HTTP status with a RestErrorResponse and a web service log row;
 * with TRANSACTIONDEBUGGATEWAYWEBSERVICELOG=YES every gateway answer is logged as well.
 */
class RestErrorsAndRequestLogTest extends ServerTestBase {

	@Test
	void exceptionsAreMappedToTheirStatusAndLogged() {
		// RestValidationException: the Inwatec module is not licensed
		String countLogged = "select count(*) from WEBSERVICELOG where FUNCTION = '/gateway/inwatec/packingPriorityList' "
				+ "and RETURNCODE = '422' and TRANSACTIONTYPE = 'RESPONSE'";
		// Counting before the call makes the check relative: exactly one new 422 RESPONSE row must
		// appear for this path.
		int before = jdbc().queryForObject(countLogged, Integer.class);
		ResponseEntity<Map> validation = call(HttpMethod.GET, "/gateway/inwatec/packingPriorityList?plantCode=P1&packingDepartmentCode=D1",
				gateway(), null, Map.class);
		assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, validation.getStatusCode());
		// The error body names the request path that failed.
		assertEquals("/gateway/inwatec/packingPriorityList", validation.getBody().get("path"));
		assertEquals(before + 1, jdbc().queryForObject(countLogged, Integer.class));

		// a RestWebServicesException answers its own status and code
		ResponseEntity<Map> precondition = call(HttpMethod.POST, "/gateway/sizes", gateway(), Map.of("code", "MUCHTOOLONGCODE"), Map.class);
		// A code too long for sizes is answered with 412 and the exception's own code PRD132 in
		// the body.
		assertEquals(HttpStatus.PRECONDITION_FAILED, precondition.getStatusCode());
		assertEquals("PRD132", precondition.getBody().get("errorCode"));

		// any other exception is a 500
		ResponseEntity<Map> failure = call(HttpMethod.GET, "/client/menuItems?menuIDs=abc&userGroupID=1", client(), null, Map.class);
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, failure.getStatusCode());
		// The body's status field repeats the HTTP code.
		assertEquals(500, failure.getBody().get("status"));

		// an exception the handler does not map (a malformed session header) is a 500 too, not 401 on /error
		HttpHeaders malformed = client();
		// A session header that is not valid JSON. The expected 500 shows the failure is answered
		// directly, not turned into a 401 on the /error path.
		malformed.set("X-Abs-Session", "{not json");
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, call(HttpMethod.GET, "/client/customers/default", malformed, null, Map.class).getStatusCode());
	}

	@Test
	void gatewayCallsAreLoggedWhenTheSettingSaysSo() throws Exception {
		String countLogged = "select count(*) from WEBSERVICELOG where FUNCTION = '/gateway/sizes' and RETURNCODE = '200'";
		// One call is made before counting, so a row that a call logs without the setting is
		// already in the baseline.
		call(HttpMethod.GET, "/gateway/sizes", gateway(), null, String.class);
		int before = jdbc().queryForObject(countLogged, Integer.class);

		Path properties = Path.of("config", "application.properties");
		// Remembers whether the config folder existed before, so the finally block deletes the
		// folder only if this test created it.
		boolean newFolder = !Files.isDirectory(properties.getParent());
		Files.createDirectories(properties.getParent());
		Files.writeString(properties, "TRANSACTIONDEBUGGATEWAYWEBSERVICELOG=YES\n");
		try {
			assertEquals(HttpStatus.OK, call(HttpMethod.GET, "/gateway/sizes", gateway(), null, String.class).getStatusCode());
		} finally {
			// Deleting in finally removes the setting even when the assertion above fails.
			Files.delete(properties);
			if (newFolder) {
				Files.delete(properties.getParent());
			}
		}
		// The call made while the file was in place added exactly one 200 row, logged under the
		// application 'API Gateway'.
		assertEquals(before + 1, jdbc().queryForObject(countLogged, Integer.class));
		assertEquals("API Gateway", jdbc().queryForObject("select max(APPLICATION) from WEBSERVICELOG where FUNCTION = '/gateway/sizes'", String.class));

		call(HttpMethod.GET, "/gateway/sizes", gateway(), null, String.class);
		// With the file gone, the same call logs no 200 row, so the count stays at before + 1.
		assertEquals(before + 1, jdbc().queryForObject(countLogged, Integer.class));
	}
}
