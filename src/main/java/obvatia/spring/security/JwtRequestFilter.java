/*
 * Runs once per request: it takes a token from the Authorization header or, failing that, from a
 * cookie, and parses it through JwtTokenUtil. When the token carries both a subject and an
 * application claim, an authenticated token for the subject goes into the security context. Tokens
 * that fail to parse are only logged at debug level, and the call is passed down the chain in
 * every case.
 */
package obvatia.spring.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates a call by its access token, sent as "Authorization: Bearer ..." or in the
 * authTokenValue cookie. A missing or invalid token leaves the call unauthenticated, so a protected
 * path is answered with 401 by the entry point.
 */
@Component
public class JwtRequestFilter extends OncePerRequestFilter {

    private static final String BEARER_PREFIX = "Bearer ";

    private static final String AUTH_TOKEN_COOKIE = "authTokenValue";

    private final JwtTokenUtil jwtTokenUtil;

    public JwtRequestFilter(JwtTokenUtil jwtTokenUtil) {
        this.jwtTokenUtil = jwtTokenUtil;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String token = getToken(request);
        // An authentication already in the context is kept, and the token is not parsed at all.
        if (token != null && SecurityContextHolder.getContext().getAuthentication() == null) {
            try {
                Claims claims = jwtTokenUtil.getAllClaimsFromToken(token);
                // The application claim separates access tokens from refresh tokens, which
                // JwtTokenUtil issues without it, so a refresh token does not authenticate a call
                // here.
                if (claims.getSubject() != null && claims.get(JwtTokenUtil.CLAIM_APPLICATION) != null) {
                    UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(
                            claims.getSubject(), null, Collections.emptyList());
                    authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                }
            } catch (JwtException | IllegalArgumentException e) {
                logger.debug("Rejected JWT for " + request.getRequestURI() + ": " + e.getMessage());
            }
        }
        filterChain.doFilter(request, response);
    }

    /** The error dispatch of an unhandled exception is authenticated too, so it answers its error, not 401. */
    @Override
    protected boolean shouldNotFilterErrorDispatch() {
        return false;
    }

    private static String getToken(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith(BEARER_PREFIX)) {
            // The header wins over the cookie; e.g. "Bearer abc " gives "abc".
            return header.substring(BEARER_PREFIX.length()).trim();
        }
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                // The first cookie with this name and a non-empty value is used.
                if (AUTH_TOKEN_COOKIE.equals(cookie.getName()) && cookie.getValue() != null && !cookie.getValue().isEmpty()) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
