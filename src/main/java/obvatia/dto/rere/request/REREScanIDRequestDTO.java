package obvatia.dto.rere.request;

/**
 * The scanned ID code of a residential item.
 */
public class REREScanIDRequestDTO extends REREBasicRequestDTO {

	/**
	 * idCode is the scanned text and is null until set.
	 */
	private String idCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
