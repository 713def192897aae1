package obvatia.bl.webservices.rest;

/**
 * Status of a REST answer as the business code reports it; ABSRestUtils maps it to the HTTP status.
 */
public enum RestApiStatusCode {
	OK,
	CREATED,
	NO_CONTENT,
	NOT_MODIFIED,
	BAD_REQUEST,
	UNAUTHORIZED,
	FORBIDDEN,
	/**
	 * Stock calls answer an unknown code with this; the Inwatec checks answer it with BAD_REQUEST.
	 */
	NOT_FOUND,
	CONFLICT,
	INTERNAL_SERVER_ERROR,
	NOT_IMPLEMENTED,
	SERVICE_UNAVAILABLE
}
