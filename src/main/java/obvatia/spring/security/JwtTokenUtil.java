package obvatia.spring.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.UUID;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Issues and reads the signed JWTs of the REST interface. The signing secret (at least 32 bytes) and
 * the lifetime of an access token are the properties jwt.secret and jwt.token.validity (seconds).
 */
@Component
public class JwtTokenUtil {

    public static final String CLAIM_APPLICATION = "application";

    private final String secret;

    private final long tokenValidity;

    private final SecretKey key;

    public JwtTokenUtil(@Value("${jwt.secret}") String secret, @Value("${jwt.token.validity}") long tokenValidity) {
        this.secret = secret;
        this.tokenValidity = tokenValidity;
        // hmacShaKeyFor rejects a key under 32 bytes, so a short jwt.secret stops the bean from
        // being created. Bytes count in UTF-8, not in characters.
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An access token for the user and application of the request.
     */
    public String generateToken(AuthenticationRequest authenticationRequest) {
        Date now = new Date();
        return Jwts.builder()
                .subject(authenticationRequest.getUsername())
                .claim(CLAIM_APPLICATION, authenticationRequest.getApplication())
                .issuedAt(now)
                .expiration(new Date(now.getTime() + tokenValidity * 1000))
                .signWith(key)
                .compact();
    }

    /**
     * A refresh token value for the system user; it carries no application, so it is never taken as
     * an access token.
     */
    public String generateRefreshToken(long systemUserID, Instant expiration) {
        return Jwts.builder()
                .subject(String.valueOf(systemUserID))
                .id(UUID.randomUUID().toString())
                .issuedAt(new Date())
                .expiration(Date.from(expiration))
                .signWith(key)
                .compact();
    }

    public Date getExpirationDateFromToken(String token) {
        return getAllClaimsFromToken(token).getExpiration();
    }

    /**
     * The claims of a token signed with our secret and not expired; otherwise a JwtException.
     */
    public Claims getAllClaimsFromToken(String token) {
        // The parser throws IllegalArgumentException for a null or empty token, which is why
        // callers catch it alongside JwtException.
        return Jwts.parser().verifyWith(key).build().parseSignedClaims(token).getPayload();
    }

    public String getSecret() {
        return secret;
    }
}
