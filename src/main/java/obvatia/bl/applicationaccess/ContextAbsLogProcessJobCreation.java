package obvatia.bl.applicationaccess;

/**
 * What a new process log job is created for: a dialog of the client (by its code) or a web service
 * call (by the ID of its WEBSERVICELOG row).
 */
public class ContextAbsLogProcessJobCreation {
	private String dialogCode;
	/**
	 * -1 means no web service log row; the dialog constructor leaves it so, and the other
	 * constructor leaves dialogCode null.
	 */
	private long webServiceLogID = -1;

	public ContextAbsLogProcessJobCreation(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public ContextAbsLogProcessJobCreation(long webServiceLogID) {
		this.webServiceLogID = webServiceLogID;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public long getWebServiceLogID() {
		return webServiceLogID;
	}
}
