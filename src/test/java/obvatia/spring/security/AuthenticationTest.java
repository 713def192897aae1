/*
 * Exercises the authentication endpoints with plain HTTP and checks both the JSON body and the
 * Set-Cookie headers. Login sets six cookies; refresh is driven only by the cookies that
 * cookieHeader copies, issues a new refresh token and spends the old one; logout empties the
 * cookie and deletes the stored token. The last test checks the JWT guard with no token, a bearer
 * header, an auth cookie and a token with one altered signature character.
 */
package obvatia.spring.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import obvatia.ServerTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Login, token refresh and logout as a REST app does them, and the JWT guard of the other calls.
 */
class AuthenticationTest extends ServerTestBase {

	@Test
	void loginRefreshAndLogoutWorkWithTheCookies() {
		ResponseEntity<Map> login = rest.postForEntity("/authentication/authenticate",
				Map.of("username", ADMIN, "password", ADMIN_PASSWORD, "application", "GENERAL"), Map.class);
		assertEquals(HttpStatus.OK, login.getStatusCode());
		assertNotNull(login.getBody().get("authToken"));
		assertEquals(1, ((Number) ((Map) login.getBody().get("systemUser")).get("id")).intValue());
		// Names are sorted so the header order does not matter.
		Map<String, String> cookies = cookies(login);
		assertEquals(List.of("application", "authTokenExpires", "authTokenValue", "refreshTokenExpires", "refreshTokenValue", "systemUserName"),
				cookies.keySet().stream().sorted().collect(Collectors.toList()));
		// The auth token is answered both in the body and as a cookie.
		assertEquals(login.getBody().get("authToken"), cookies.get("authTokenValue"));
		String firstRefreshToken = cookies.get("refreshTokenValue");
		// The refresh token is stored by its value in REFRESHTOKEN.
		assertEquals(1, jdbc().queryForObject("select count(*) from REFRESHTOKEN where VALUE = ?", Integer.class, firstRefreshToken));

		ResponseEntity<String> refresh = call(HttpMethod.GET, "/authentication/refresh", cookieHeader(cookies), null, String.class);
		assertEquals(HttpStatus.OK, refresh.getStatusCode());
		Map<String, String> renewed = cookies(refresh);
		assertNotEquals(firstRefreshToken, renewed.get("refreshTokenValue"));
		assertNotNull(renewed.get("authTokenValue"));
		// the old refresh token is spent
		assertEquals(HttpStatus.NO_CONTENT, call(HttpMethod.GET, "/authentication/refresh", cookieHeader(cookies), null, String.class).getStatusCode());

		ResponseEntity<String> logout = call(HttpMethod.DELETE, "/authentication/logout", cookieHeader(renewed), null, String.class);
		assertEquals(HttpStatus.OK, logout.getStatusCode());
		// Logout answers the refresh cookie with an empty value; the stored row is gone.
		assertEquals("", cookies(logout).get("refreshTokenValue"));
		assertEquals(0, jdbc().queryForObject("select count(*) from REFRESHTOKEN where VALUE = ?", Integer.class, renewed.get("refreshTokenValue")));
		// A second logout with the same token also answers 204.
		assertEquals(HttpStatus.NO_CONTENT, call(HttpMethod.DELETE, "/authentication/logout", cookieHeader(renewed), null, String.class).getStatusCode());
	}

	@Test
	void aWrongPasswordOrAnUnknownApplicationAnswers401() {
		assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/authentication/authenticate",
				Map.of("username", ADMIN, "password", "wrong", "application", "GENERAL"), Map.class).getStatusCode());
		ResponseEntity<Map> unknownApp = rest.postForEntity("/authentication/authenticate",
				Map.of("username", ADMIN, "password", ADMIN_PASSWORD, "application", "NOAPP"), Map.class);
		assertEquals(HttpStatus.UNAUTHORIZED, unknownApp.getStatusCode());
		// An unknown application name is refused even with the right password and says why in
		// errorMessage.
		assertEquals("Invalid Application Name!", unknownApp.getBody().get("errorMessage"));
	}

	@Test
	void guardedCallsNeedTheJwtInTheHeaderOrTheCookie() {
		ResponseEntity<Map> without = rest.getForEntity("/gateway/sizes", Map.class);
		assertEquals(HttpStatus.UNAUTHORIZED, without.getStatusCode());
		// The 401 answer carries a JSON body with the status and the request path.
		assertEquals(401, without.getBody().get("errorStatus"));
		assertTrue(((String) without.getBody().get("path")).endsWith("/gateway/sizes"));

		assertEquals(HttpStatus.OK, call(HttpMethod.GET, "/gateway/sizes", gateway(), null, String.class).getStatusCode());
		HttpHeaders cookie = new HttpHeaders();
		// The JWT is also accepted as the authTokenValue cookie.
		cookie.add(HttpHeaders.COOKIE, "authTokenValue=" + login("GENERAL"));
		assertEquals(HttpStatus.OK, call(HttpMethod.GET, "/gateway/sizes", cookie, null, String.class).getStatusCode());
		HttpHeaders forged = new HttpHeaders();
		String token = login("GENERAL");
		// The signature is the part after the last dot of the token.
		int signature = token.lastIndexOf('.') + 1;
		// Swaps the signature's first character between A and B (A becomes B, anything else
		// becomes A), so it always changes, e.g. "h.p.Axy" becomes "h.p.Bxy", and the token no
		// longer verifies.
		forged.setBearerAuth(token.substring(0, signature) + (token.charAt(signature) == 'A' ? 'B' : 'A') + token.substring(signature + 1));
		assertEquals(HttpStatus.UNAUTHORIZED, call(HttpMethod.GET, "/gateway/sizes", forged, null, String.class).getStatusCode());
	}

	/** Name to value of the Set-Cookie headers of the answer. */
	private static Map<String, String> cookies(ResponseEntity<?> response) {
		// Keeps each Set-Cookie header up to its first ';' and splits at the first '=', so
		// "refreshTokenValue=; Path=/" gives an empty value; a missing header, a header without
		// ';' or a repeated name throws.
		return response.getHeaders().get(HttpHeaders.SET_COOKIE).stream().map(c -> c.substring(0, c.indexOf(';')))
				.collect(Collectors.toMap(c -> c.substring(0, c.indexOf('=')), c -> c.substring(c.indexOf('=') + 1)));
	}

	private static HttpHeaders cookieHeader(Map<String, String> cookies) {
		HttpHeaders headers = new HttpHeaders();
		// Sends only the refresh token, user name and application; the auth token is left out, so
		// refresh and logout depend on the refresh token alone.
		headers.add(HttpHeaders.COOKIE, "refreshTokenValue=" + cookies.get("refreshTokenValue") + "; systemUserName="
				+ cookies.get("systemUserName") + "; application=" + cookies.get("application"));
		return headers;
	}
}
