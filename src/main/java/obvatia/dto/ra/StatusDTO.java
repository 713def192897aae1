/*
 * A status record as downloaded: an int ID, plus its type, code and description as strings.
 */
package obvatia.dto.ra;

public class StatusDTO {
	/**
	 * An int, unlike the long IDs of the other records.
	 */
	private int id;
	private String statusType;
	private String statusCode;
	private String statusDescription;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
}
