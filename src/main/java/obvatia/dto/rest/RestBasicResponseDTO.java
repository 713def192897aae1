package obvatia.dto.rest;

import obvatia.rest.dtos.ABSRestReponseEntity;

/**
 * Base of the answers of the REST interfaces of the devices and web apps: the error code of the
 * call.
 */
public class RestBasicResponseDTO extends ABSRestReponseEntity {

	/**
	 * errorCode is the only field added to ABSRestReponseEntity; it is null until set.
	 */
	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
