/*
 * Handles login, refresh and logout by combining Spring Security's AuthenticationManager, a JWT
 * utility and server-side refresh tokens reached through ServerSessionMgr, and returns the outcome
 * as cookies. authenticate checks the application name and the credentials, issues a JWT, loads
 * the user's details and creates a refresh token. refresh swaps a refresh token for a renewed one
 * plus a new JWT, logout removes the refresh token, and authenticateMUA checks wearer credentials
 * before running authenticate as the system user. Every successful path ends in buildHeaders, and
 * server session failures become a bare 500.
 */
package obvatia.spring.security;

import obvatia.bl.applicationaccess.SystemUserDTO;
import obvatia.bl.session.RefreshToken;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dto.mua.response.WearerCredentialsDTO;
import obvatia.exceptions.ServerArchipelException;

import java.time.Instant;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpCookie;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseCookie;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationService {

    private static final Logger logger = LogManager.getLogger();

    private ServerSessionMgr serverSessionMgr;
    private AuthenticationManager authenticationManager;
    private JwtTokenUtil jwtTokenUtil;

    public AuthenticationService(AuthenticationManager authenticationManager,
                                 JwtTokenUtil jwtTokenUtil) {
        this.authenticationManager = authenticationManager;
        this.jwtTokenUtil = jwtTokenUtil;
    }

    /**
     * Cookie lifetimes come from the token expiries: max age is the remaining time in whole
     * seconds, so an auth token expiring 3,600,500 ms from now gives 3600. A null expiry or
     * refresh token gives millis 0 and max age 0, which is how logout makes the browser drop every
     * cookie. The user name and application cookies live as long as the refresh token, because
     * refresh reads them back together with it.
     */
    private static HttpHeaders buildHeaders(
        String authTokenValue,
        Date authTokenExpires,
        RefreshToken refreshToken,
        String systemUserName,
        String application
    ) {
        HttpHeaders headers = new HttpHeaders();

        long authTokenExpiresMillis = authTokenExpires != null ? authTokenExpires.getTime() : 0;
        long refreshTokenExpiresMillis = refreshToken != null ? refreshToken.getExpiryTime() : 0;
        long maxAgeAuthToken = authTokenExpiresMillis > 0 ? (authTokenExpiresMillis - Instant.now().toEpochMilli()) / 1000 : 0;
        long maxAgeRefreshToken = refreshTokenExpiresMillis > 0 ? (refreshTokenExpiresMillis - Instant.now().toEpochMilli()) / 1000 : 0;

        // Build cookies.
        HttpCookie authTokenCookie = buildCookie("authTokenValue", authTokenValue, maxAgeAuthToken, "/", true);
        // Only the two token values are HttpOnly; the expiry, user name and application cookies
        // stay readable by page scripts. The refresh token cookie is sent only to /authentication
        // paths.
        HttpCookie authTokenExpiresCookie = buildCookie("authTokenExpires", "" + authTokenExpiresMillis, maxAgeAuthToken, "/", false);
        HttpCookie refreshTokenCookie = buildCookie("refreshTokenValue", refreshToken != null ? refreshToken.getValue() : null, maxAgeRefreshToken, "/authentication", true);
        HttpCookie refreshTokenExpiresCookie = buildCookie("refreshTokenExpires", "" + refreshTokenExpiresMillis, maxAgeRefreshToken, "/", false);
        HttpCookie systemUserNameCookie = buildCookie("systemUserName", systemUserName, maxAgeRefreshToken, "/", false);
        HttpCookie applicationCookie = buildCookie("application", application, maxAgeRefreshToken, "/", false);

        // Add as set cookies in headers.
        headers.add(HttpHeaders.SET_COOKIE, authTokenCookie.toString());
        headers.add(HttpHeaders.SET_COOKIE, authTokenExpiresCookie.toString());
        headers.add(HttpHeaders.SET_COOKIE, refreshTokenCookie.toString());
        headers.add(HttpHeaders.SET_COOKIE, refreshTokenExpiresCookie.toString());
        headers.add(HttpHeaders.SET_COOKIE, systemUserNameCookie.toString());
        headers.add(HttpHeaders.SET_COOKIE, applicationCookie.toString());
        return headers;
    }

    /**
     * SameSite=Strict stops the browser from sending these cookies on cross-site requests.
     */
    private static HttpCookie buildCookie(String name, String value, long maxAge, String path, boolean httpOnly) {
        ResponseCookie.ResponseCookieBuilder cookieBuilder = ResponseCookie.from(name, value)
            .path(path)
            .httpOnly(httpOnly)
            .sameSite("Strict")
            .maxAge(maxAge);
        return cookieBuilder.build();
    }

    /**
     * Cookies are cleared on both 200 (token removed) and 204 (removeRefreshToken returned false);
     * a server session error returns 500 and leaves them untouched.
     */
    public ResponseEntity<Object> logout(String refreshTokenValue) {
        boolean success;
        try {
            success = serverSessionMgr.callInServerSession(
                mgr -> mgr.removeRefreshToken(refreshTokenValue));
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            return ResponseEntity.internalServerError().build();
        }

        HttpHeaders headers = buildHeaders(null, null, null, null, null);
        if (!success) {
            return ResponseEntity.noContent().headers(headers).build();
        }

        return ResponseEntity.ok().headers(headers).build();
    }

    public ResponseEntity<Object> authenticate(AuthenticationRequest authenticationRequest) {
        // A request without an application is treated as GENERAL.
        if (authenticationRequest.getApplication() == null) {
            authenticationRequest.setApplication("GENERAL");
        }
        try {
            // This will throw an exception if the app is not valid.
            ServerAuthorizedAppEnum.valueOf(authenticationRequest.getApplication());
        } catch (IllegalArgumentException e) {
            LoginResponseDTO errorResponse = new LoginResponseDTO();
            errorResponse.setErrorMessage("Invalid Application Name!");
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(errorResponse);
        }
        String userName = authenticationRequest.getUsername();
        // Bad credentials make this throw; nothing here catches it, so no token or cookie is
        // produced.
        authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(
                userName,
                authenticationRequest.getPassword()
        ));
        final String authToken = jwtTokenUtil.generateToken(authenticationRequest);
        LoginResponseDTO response = new LoginResponseDTO(authToken);

        RefreshToken refreshToken;
        try {
            // The system user must be loaded first, because the refresh token is created for its
            // id, which is read back from the response.
            response.setSystemUser(serverSessionMgr.callInServerSession(
                mgr -> mgr.getRestAppsLoginDetails(userName)));
            refreshToken = serverSessionMgr.callInServerSession(
                mgr -> mgr
                    .createRefreshToken(response.getSystemUser().getId(), authenticationRequest.getApplication()));
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            return ResponseEntity.internalServerError().build();
        }

        Date authTokenExpires = jwtTokenUtil.getExpirationDateFromToken(authToken);
        HttpHeaders headers = buildHeaders(
            authToken,
            authTokenExpires,
            refreshToken,
            userName,
            authenticationRequest.getApplication()
        );

        // The body carries the JWT and the system user; the cookies carry both tokens and their
        // expiries.
        return ResponseEntity.ok().headers(headers).body(response);
    }

    public ResponseEntity<Object> refresh(String refreshTokenValue,
                                                 String systemUserName,
                                                 String application) {
        RefreshToken refreshToken;
        try {
            refreshToken = serverSessionMgr.callInServerSession(
                mgr -> mgr.renewRefreshToken(refreshTokenValue, systemUserName, application));
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            return ResponseEntity.internalServerError().build();
        }

        // When renewRefreshToken returns null, the answer is 204 with no new cookies.
        if (refreshToken == null) {
            return ResponseEntity.noContent().build();
        }

        // This is a throwaway authentication request object which is used only for creating the JWT token.
        AuthenticationRequest dummyAuthRequest = new AuthenticationRequest();
        dummyAuthRequest.setUsername(systemUserName);
        dummyAuthRequest.setApplication(refreshToken.getApplication());

        // The new JWT uses the application stored on the refresh token, while the cookies below
        // echo the application argument taken from the request cookie.
        final String authToken = jwtTokenUtil.generateToken(dummyAuthRequest);

        Date authTokenExpires = jwtTokenUtil.getExpirationDateFromToken(authToken);
        HttpHeaders headers = buildHeaders(
            authToken,
            authTokenExpires,
            refreshToken,
            systemUserName,
            application
        );

        return ResponseEntity.ok().headers(headers).build();
    }

    public ResponseEntity<Object> authenticateMUA(AuthenticationRequest authenticationRequest) {
        SystemUserDTO sysUserRes = null;
        try {
            WearerCredentialsDTO wearerCredentials = serverSessionMgr.callInServerSession(
                    mgr -> mgr.getWearerCredentialsForMUA(authenticationRequest.getUsername()));

            // Plain string comparison with the stored wearer password. A mismatch throws
            // ProviderNotFoundException, which the catch below does not handle, so it propagates
            // out of this method.
            if (!authenticationRequest.getPassword().equals(wearerCredentials.getPassword())) {
                throw new ProviderNotFoundException("Invalid wearer credentials");
            }

            sysUserRes = serverSessionMgr.callInServerSession(
                    mgr -> mgr.getRestLoginDetailsForMUA(authenticationRequest.getUsername()));

            // The request now carries the system user's name and password, so authenticate checks
            // and issues tokens for that user, not the wearer name.
            authenticationRequest.setUsername(sysUserRes.getUserName());
            authenticationRequest.setPassword(sysUserRes.getPassword());

        } catch (ServerArchipelException e) {
            logger.warn("", e);
            return ResponseEntity.internalServerError().build();
        }

        return authenticate(authenticationRequest);
    }

}
