/*
 * Wraps each request in a CachedBodyHttpServletRequest before passing it down the chain, so later
 * filters and handlers can read the body more than once.
 */
package obvatia.rest.logging;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Passes the request on as a CachedBodyHttpServletRequest (see FilterConfig for the paths).
 */
public class CachedBodyHttpServletRequestFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// The body is read here, before the chain runs, so an IOException while reading stops the
		// request at this point.
		filterChain.doFilter(new CachedBodyHttpServletRequest(request), response);
	}
}
