/*
 * When Spring Security rejects an unauthenticated call, commence builds an ApiErrorResponse with
 * status 401, its reason phrase, the exception message and the full request URL, and writes it as
 * a UTF-8 JSON body.
 */
package obvatia.spring.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * Answers a call to a protected path without a valid JWT with 401 and an ApiErrorResponse body.
 */
@Component
public class AuthenticationExceptionEntryPoint implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
                         AuthenticationException authException) throws IOException {
        ApiErrorResponse errorResponse = new ApiErrorResponse();
        errorResponse.setErrorStatus(HttpStatus.UNAUTHORIZED.value());
        errorResponse.setErrorType(HttpStatus.UNAUTHORIZED.getReasonPhrase());
        errorResponse.setErrorMessage(authException.getMessage());
        errorResponse.setPath(request.getRequestURL().toString());
        // Status, content type and encoding are set before getWriter is called, because the
        // writer's character encoding is fixed once the writer is obtained.
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(errorResponse.toJson());
    }
}
