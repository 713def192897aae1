package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * The open contacts to show on the route for the customers of the route controls.
 */
public class ContactDataSyncResponse {

	/**
	 * errorCode is null until set. contacts starts empty, so a failed call can still return an
	 * empty list.
	 */
	private String errorCode;
	private List<RAContactDTO> contacts = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<RAContactDTO> getContacts() {
		return contacts;
	}

	public void setContacts(List<RAContactDTO> contacts) {
		this.contacts = contacts;
	}
}
