package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

/**
 * Base of the gateway answers: "OK" or the code of what went wrong.
 */
public class GatewayResponseDTO extends ABSRestReponseEntity {

	/**
	 * Protected, so subclasses may set it directly without the setter.
	 */
	protected String errorCode;

	/**
	 * Leaves errorCode null until set.
	 */
	public GatewayResponseDTO() {
	}

	public GatewayResponseDTO(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
