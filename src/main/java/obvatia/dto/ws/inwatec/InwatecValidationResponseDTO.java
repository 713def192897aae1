package obvatia.dto.ws.inwatec;

import java.io.Serializable;
import obvatia.bl.webservices.rest.RestApiStatusCode;

/**
 * Why a request of the Inwatec packing line is refused: the status to answer and the message.
 */
public class InwatecValidationResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The status to answer with, separate from the text shown to the caller.
	 */
	private RestApiStatusCode code;
	private String errorMessage;

	/**
	 * Neither argument is checked for null.
	 */
	public InwatecValidationResponseDTO(RestApiStatusCode code, String errorMessage) {
		this.code = code;
		this.errorMessage = errorMessage;
	}

	public RestApiStatusCode getCode() {
		return code;
	}

	public void setCode(RestApiStatusCode code) {
		this.code = code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
