package obvatia.bl.webservices.wof;

/**
 * The error codes the work-order fulfilment app gets on its answers.
 */
public enum WOFErrorCodes {

	CODE_OK("OK"),
	CODE_GENERIC_ERROR("GENERIC_ERROR"),
	CODE_ERROR_ISSUE("ERR_WOF_001"),
	CODE_ERROR_GENERATE_DELIVERYNOTE("ERR_WOF_002"),
	CODE_ERROR_VALIDATE_SECONDARY_ID_CODE("ERR_WOF_003");

	/**
	 * getErrorCode gives this string, so the app gets the code string, not the constant name.
	 */
	private final String errorCode;

	WOFErrorCodes(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
