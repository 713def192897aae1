package obvatia.rest.gateway.dtos;

import jakarta.servlet.http.HttpServletRequest;

/**
 * What is logged of one call of an automated generator: the request, the body logged (request or
 * answer), its status and error code, the transaction type (REQUEST or RESPONSE) and the message ID.
 */
public class RestLoggerDTO {

	/**
	 * Holds the servlet request object itself, not a copy of its data; containers may reuse such
	 * objects once the request ends, so read it during the call.
	 */
	private HttpServletRequest servletRequest;

	/**
	 * Typed Object so that either the request or the answer body fits.
	 */
	private Object resultBody;

	private String errorCode;

	/**
	 * Primitive int, so it reads 0 when no status was set.
	 */
	private int httpStatus;

	/**
	 * REQUEST or RESPONSE as plain text; nothing in this class rejects other values.
	 */
	private String transactionType;

	private String messageId;

	public HttpServletRequest getServletRequest() {
		return servletRequest;
	}

	public void setServletRequest(HttpServletRequest servletRequest) {
		this.servletRequest = servletRequest;
	}

	public Object getResultBody() {
		return resultBody;
	}

	public void setResultBody(Object resultBody) {
		this.resultBody = resultBody;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
