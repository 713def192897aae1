/*
 * Calls the server's public endpoints through the test rest client without logging in. It first
 * checks the monitoring texts, then the swagger-config list of API groups, then each group's
 * OpenAPI document read as nested maps. The paths helper fetches one group's document and returns
 * its "paths" map, keyed by URL path with the HTTP methods beneath.
 */
package obvatia.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import obvatia.ServerTestBase;
import obvatia.bl.session.AppServerConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The public monitoring calls and the API documentation with the groups of SwaggerConfig.
 */
class MonitoringAndApiDocsTest extends ServerTestBase {

	@Autowired
	private AppServerConfig appServerConfig;

	@Test
	void monitoringAnswersWithoutLogin() {
		assertEquals("Server's exposed rest is working!", rest.getForObject("/monitoring/webServerStatus", String.class));
		// The expected text is built from the autowired AppServerConfig, so the check holds on
		// whatever host runs the tests.
		assertEquals("AppServer hostname is: " + appServerConfig.getHostName(), rest.getForObject("/monitoring/serverStatus", String.class));
		// the company short name of the seed's DATABASESETTINGS
		assertEquals("Database code is: OBV", rest.getForObject("/monitoring/dbConnectionStatus", String.class));
		ResponseEntity<Map> version = rest.getForEntity("/monitoring/version", Map.class);
		assertEquals(HttpStatus.OK, version.getStatusCode());
		// Only the shape of the version is checked: three dot-separated numbers followed by
		// anything.
		assertTrue(((String) version.getBody().get("version")).matches("\\d+\\.\\d+\\.\\d+.*"));
	}

	@Test
	void apiDocsHaveTheSwaggerConfigGroups() {
		Map<String, Object> config = rest.getForObject("/v3/api-docs/swagger-config", Map.class);
		// The group names are sorted before they are compared, so the order of "urls" in the
		// config does not matter.
		List<String> groups = ((List<Map<String, String>>) config.get("urls")).stream().map(u -> u.get("name")).sorted().collect(Collectors.toList());
		assertEquals(List.of("API Gateway", "Auth", "Client", "Printing", "Test"), groups);

		assertTrue(paths("Test").keySet().contains("/monitoring/version"));
		assertTrue(paths("Auth").keySet().contains("/authentication/authenticate"));
		// client calls document the required session header
		Map<String, Object> clientCall = (Map<String, Object>) ((Map<String, Object>) paths("Client").get("/client/systemSettings")).get("get");
		assertTrue(((List<Map<String, Object>>) clientCall.get("parameters")).stream()
				.anyMatch(p -> "X-Abs-Session".equals(p.get("name")) && "header".equals(p.get("in")) && Boolean.TRUE.equals(p.get("required"))));
		// gateway paths are documented without their "/gateway" prefix
		Map<String, Object> gatewayPaths = paths("API Gateway");
		assertTrue(gatewayPaths.containsKey("/sizes"));
		assertFalse(gatewayPaths.keySet().stream().anyMatch(p -> p.startsWith("/gateway")));
		// The bearerAuth scheme sits under components/securitySchemes of the Test group's
		// document.
		assertTrue(((Map<String, Object>) ((Map<String, Object>) rest.getForObject("/v3/api-docs/Test", Map.class).get("components"))
				.get("securitySchemes")).containsKey("bearerAuth"));

		assertEquals(HttpStatus.OK, rest.getForEntity("/swagger-ui/index.html", String.class).getStatusCode());
	}

	private Map<String, Object> paths(String group) {
		// {group} is a URI template variable, so a name with a space such as "API Gateway" is
		// encoded in the request path.
		return (Map<String, Object>) rest.getForObject("/v3/api-docs/{group}", Map.class, group).get("paths");
	}
}
