package obvatia.bl.webservice;

/**
 * The answer to a WebServiceRequest: return code "OK" with the function's result as JSON in data,
 * or "NOK" with the error code (that of a WebServicesException, "UNKNOWN_FUNCTION", "INVALID_DATA"
 * or "-999") and its message.
 */
public class WebServiceResponse {

	private String function;
	private String messageID;
	/**
	 * "OK" or "NOK"; code and message matter only with "NOK", data only with "OK".
	 */
	private String returnCode;
	private String code;
	private String message;
	/**
	 * The function's result as JSON text, which the caller has to parse itself.
	 */
	private String data;

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
