/*
 * Checks a REST request's session header and binds a matching server-side session before the
 * handler runs. preHandle reads the header as Base64-encoded or plain JSON into a RestSessionDTO
 * and requires its user to match the authenticated principal. createSession then swaps the DTO's
 * references for objects from restAppServerCache and pushes the session onto ServerSessionMgr's
 * current session object. afterCompletion removes that object when the request ends, so the two
 * calls work as a pair.
 */
package obvatia.spring.interceptor;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.RestAppServerCache;
import obvatia.bl.session.RestSessionDTO;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.rest.exception.RestUnauthorizedException;
import obvatia.spring.security.ApiErrorResponse;
import obvatia.util.Holder;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Base64;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class SessionHeaderInterceptor implements HandlerInterceptor {

	/**
	 * Lookup source, by ID, for the user profiles, business units, languages and workstations
	 * placed into the session.
	 */
	private RestAppServerCache restAppServerCache;

	public static final String ABS_SESSION_HEADER = "X-Abs-Session";

	/**
	 * Error text used only by addErrorToResponse.
	 */
	public static final String MISSING_SESSION_HEADER = "ABS Session Header is missing!";

	public static final String APPLICATION_JSON = "application/json";

	public static final String UTF8 = "UTF-8";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		String value = request.getHeader(ABS_SESSION_HEADER);
		// A missing header and an empty one are both rejected as unauthorized before any decoding.
		if (value == null || "".equals(value)) {
			throw new RestUnauthorizedException("ABS011");
		}

		ObjectMapper objectMapper = new ObjectMapper();
		RestSessionDTO restSessionDTO;
		// Base64 decoding is tried first; if decoding or parsing fails, the raw header is parsed
		// as JSON, and a failure there propagates out of preHandle.
		try {
			byte[] decode = Base64.getDecoder().decode(value);
			restSessionDTO = objectMapper.readValue(decode, RestSessionDTO.class);
		} catch (Exception e) {
			// not sure if value was given by rest client as base64, try
			// original value
			restSessionDTO = objectMapper.readValue(value, RestSessionDTO.class);
		}

		// the header's user must be the one the access token authenticated
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		SysUserProfile sessionUser = restAppServerCache.getSysUserProfile(restSessionDTO.getSysUserID());
		// The session user is resolved through the cache by the DTO's user ID; an unknown ID or a
		// differing name rejects the request, so a header cannot claim another user's session.
		if (authentication == null || sessionUser == null || !authentication.getName().equals(sessionUser.getName())) {
			throw new RestUnauthorizedException("ABS011");
		}
		createSession(restSessionDTO);
		return true;
	}

	private void createSession(RestSessionDTO restSessionDTO) {
		Session session = restSessionDTO.toSession();
		// The cached user profile is set before the language lookup because the language fallback
		// reads the profile's language.
		try {
			BusinessUnit businessUnit = getBusinessUnitFromCache(session);
			session.updateBusinessUnit(businessUnit);

			SysUserProfile sysUserProfile = getSysUserFromCache(session);
			session.setSysUserProfile(sysUserProfile);

			Language language = getSessionLanguageFromCache(session);
			session.updateCurrentLanguage(language);
			session.setCurrentLanguageForMenu(language);

			Workstation workstation = getWorkstationFromCache(session);
			session.setWorkstation(workstation);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
		ServerSessionMgr.getCurrentSessionObject().get().push(new Holder<>(session));

	}

	private Language getSessionLanguageFromCache(Session session) {
		Language language = session.getCurrentLanguage();
		// An ID of zero or below, or an ID not in the cache, falls back to the user's profile
		// language; for example, ID 0 gives the profile's language.
		if (language != null && language.getID() > 0) {
			Language languageFromCache = restAppServerCache.getLanguage(language.getID());
			if (languageFromCache != null) {
				return languageFromCache;
			}
		}

		SysUserProfile sysUserProfile = session.getSysUserProfile();
		return sysUserProfile.getLanguage();
	}

	private Workstation getWorkstationFromCache(Session session) {
		return restAppServerCache.getWorkstation(session.getWorkstation().getID());
	}

	private SysUserProfile getSysUserFromCache(Session session) {
		return restAppServerCache.getSysUserProfile(session.getSysUserProfile().getID());
	}

	private BusinessUnit getBusinessUnitFromCache(Session session) {
		return restAppServerCache.getBusinessUnit(session.getCurrentBusinessUnit().getID());
	}

	/**
	 * Writes a 400 JSON body with the missing-header message and the request URL as its path.
	 */
	private void addErrorToResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ApiErrorResponse errorResponse = new ApiErrorResponse();
		errorResponse.setErrorStatus(HttpStatus.BAD_REQUEST.value());
		errorResponse.setErrorType(HttpStatus.BAD_REQUEST.getReasonPhrase());
		errorResponse.setErrorMessage(MISSING_SESSION_HEADER);
		errorResponse.setPath(request.getRequestURL().toString());
		response.setContentType(APPLICATION_JSON);
		response.setCharacterEncoding(UTF8);
		response.getWriter().write(errorResponse.toJson());
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		// Clears the session pushed in preHandle once the request has completed.
		ServerSessionMgr.getCurrentSessionObject().remove();
	}

}
