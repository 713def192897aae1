package obvatia.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.session.AngularAppSession;
import obvatia.bl.session.ServerSessionMgr;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The web apps (WOF, PAL, MSL, RERE) as the browser calls them: JSON POSTs with the JWT of a login
 * through the app, each request naming the admin user, the business unit and the workstation the
 * app was configured with.
 */
public abstract class WebAppTestBase extends ServerTestBase {

	/**
	 * Headers are kept per application, so each app logs in once per test instance and reuses its
	 * JWT.
	 */
	private final Map<String, HttpHeaders> headers = new HashMap<>();

	/** The answer (HTTP 200) of the app's call with the session fields and the fields given (name, value, ...). */
	protected Map post(String application, String path, long businessUnitID, long workstationID, Object... fields) {
		// Map.of is immutable, so it is copied before the fields are added. Fields are put after
		// the session fields and override them by name. They must come in pairs, or fields[i + 1]
		// throws.
		Map<String, Object> body = new HashMap<>(Map.of("sysUserID", 1, "businessUnitID", businessUnitID, "workstationID", workstationID));
		for (int i = 0; i < fields.length; i += 2) {
			body.put((String) fields[i], fields[i + 1]);
		}
		HttpHeaders appHeaders = headers.computeIfAbsent(application, app -> {
			HttpHeaders h = new HttpHeaders();
			h.setBearerAuth(login(app));
			h.setContentType(MediaType.APPLICATION_JSON);
			return h;
		});
		ResponseEntity<Map> response = call(HttpMethod.POST, path, appHeaders, body, Map.class);
		// The path is the failure message.
		assertEquals(200, response.getStatusCode().value(), path);
		return response.getBody();
	}

	/**
	 * The app's login and configuration: a login without a configuration asks for it with the business
	 * units and workstations; the configuration opens the app's session for the browser, which a later
	 * login with it takes over; a wrong password answers GENERIC_ERROR. Returns the configuration's answer.
	 */
	protected Map loginAndConfigure(String application, String prefix, long businessUnitID, long workstationID) {
		// The uuid stands for the browser. Using the same one per application keeps the app to one
		// session.
		String uuid = "uuid-" + application;
		// Business unit and workstation 0: nothing is configured yet, so the answer asks for the
		// configuration.
		Map asked = post(application, prefix + "/login", 0, 0, "userName", ADMIN, "password", ADMIN_PASSWORD, "uuid", uuid);
		assertNull(asked.get("errorCode"));
		assertEquals(true, asked.get("requestedConfig"));
		assertEquals(1, ((List<Map>) asked.get("businessUnits")).stream().filter(bu -> "BU1".equals(bu.get("code"))).count());
		assertEquals(1, ((List<Map>) asked.get("workstations")).stream().filter(ws -> ((Number) ws.get("id")).longValue() == workstationID).count());

		// WOF saves under /saveConfig, the other apps under /saveConfiguration.
		Map configured = post(application, prefix + (prefix.equals("/wof") ? "/saveConfig" : "/saveConfiguration"), businessUnitID, workstationID,
				"uuid", uuid);
		assertNull(configured.get("errorCode"));
		assertEquals(false, configured.get("requestedConfig"));
		assertEquals(1, sessionsOf(uuid));

		// The session fields are 0 here, but the fields given override them with the configured
		// business unit and workstation.
		Map again = post(application, prefix + "/login", 0, 0, "userName", ADMIN, "password", ADMIN_PASSWORD, "uuid", uuid,
				"businessUnitID", businessUnitID, "workstationID", workstationID);
		assertEquals(false, again.get("requestedConfig"));
		assertEquals(((Number) configured.get("workstationID")).longValue(), ((Number) again.get("workstationID")).longValue());
		// There is still one session: the second login took over the first instead of opening
		// another.
		assertEquals(1, sessionsOf(uuid));

		// The wrong login sends no uuid.
		assertEquals("GENERIC_ERROR", post(application, prefix + "/login", 0, 0, "userName", ADMIN, "password", "wrong").get("errorCode"));
		return configured;
	}

	/**
	 * Counts the app sessions of one browser, holding the server's session list locked while
	 * streaming it.
	 */
	private static long sessionsOf(String uuid) {
		List<?> sessions = Main.getBean(ServerSessionMgr.class).getAllSessions();
		synchronized (sessions) {
			return sessions.stream().filter(s -> s instanceof AngularAppSession && uuid.equals(((AngularAppSession) s).getUuid())).count();
		}
	}
}
