package obvatia.dto.pal.request;

/**
 * A scanned ID code: a mat, a mat carry unit (a new one when the code is unknown) or a position.
 */
public class ScanInfoRequestDTO extends PALBasicRequestDTO {

	/**
	 * Only the code is sent; its kind follows from the code itself.
	 */
	private String idCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
