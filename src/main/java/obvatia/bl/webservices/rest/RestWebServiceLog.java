/*
 * Holds one logged message as plain properties with no checks: each setter stores its argument as
 * given, null included, and each getter hands back that same reference.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.PersistentObject;
import obvatia.bl.webservice.WebServiceProcess;

import java.sql.Timestamp;

/**
 * One logged web service message (table WEBSERVICELOG): a REQUEST or RESPONSE of a REST call.
 */
public class RestWebServiceLog extends PersistentObject {
	private Timestamp requestTimestamp;
	private String function;
	private String webUser;
	/**
	 * The builder itself is stored and returned, not copied, so text appended through the getter's
	 * result changes this log entry's data, and a builder passed to setData stays shared with the
	 * caller.
	 */
	private StringBuilder data;
	private String returnCode;
	private String code;
	private String application;
	private String messageID;
	/**
	 * The process this message belongs to, kept as an object reference, so a REQUEST and its
	 * RESPONSE can point at one process.
	 */
	private WebServiceProcess webServiceProcess;
	private String message;
	private String transactionType;

	public Timestamp getRequestTimestamp() {
		return requestTimestamp;
	}

	public void setRequestTimestamp(Timestamp requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getWebUser() {
		return webUser;
	}

	public void setWebUser(String webUser) {
		this.webUser = webUser;
	}

	/**
	 * Returns the live builder; call toString() on it to get a fixed snapshot of the text.
	 */
	public StringBuilder getData() {
		return data;
	}

	public void setData(StringBuilder data) {
		this.data = data;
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

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public WebServiceProcess getWebServiceProcess() {
		return webServiceProcess;
	}

	public void setWebServiceProcess(WebServiceProcess webServiceProcess) {
		this.webServiceProcess = webServiceProcess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
