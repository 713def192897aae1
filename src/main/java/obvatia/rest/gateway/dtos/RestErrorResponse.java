/*
 * Builds the error body once, in the constructor, from the thrown exception, the called path and
 * the chosen HTTP status; afterwards only the message can be changed.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.exception.RestWebServicesException;

import org.springframework.http.HttpStatus;

/**
 * Body of a REST error answer: the HTTP status, the error code, its text and the path called.
 */
public class RestErrorResponse extends ABSRestReponseEntity {

	private int status;

	private String error;

	private String errorCode;

	private String message;

	private String path;

	/**
	 * Takes the number and reason phrase from the status, so HttpStatus.NOT_FOUND gives status 404
	 * and error "Not Found"; a null exception or status throws NullPointerException here.
	 */
	public RestErrorResponse(RestWebServicesException exception, String path, HttpStatus httpStatus) {
		this.status = httpStatus.value();
		this.error = httpStatus.getReasonPhrase();
		this.errorCode = exception.getErrorCode();
		this.message = exception.getErrorMessage();
		this.path = path;
	}

	public int getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPath() {
		return path;
	}
}
