package obvatia.dto.mua.response;

/**
 * Answer of a wearer app call: "OK" or the code of what went wrong, with its text.
 */
public class MUABasicResponseDTO {

	/**
	 * "OK" on success. Both fields stay null until set, so a fresh object carries neither.
	 */
	private String errorCode;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
