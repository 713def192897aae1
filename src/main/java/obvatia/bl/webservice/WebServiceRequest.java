package obvatia.bl.webservice;

/**
 * A call of a web service function of the assistant apps by name: the function is a method of
 * IWebservicesMgr, the data the JSON array of its arguments. The message ID and application
 * identify the call for the app.
 */
public class WebServiceRequest {

	/**
	 * The name of an IWebservicesMgr method. Overloads are told apart only by their number of
	 * arguments.
	 */
	private String function;
	/**
	 * A JSON array, such as [12, "A"] for two arguments; null or blank means none.
	 */
	private String data;
	private String messageID;
	private String application;

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}
}
