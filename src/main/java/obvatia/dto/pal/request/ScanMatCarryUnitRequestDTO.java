package obvatia.dto.pal.request;

/**
 * The scanned ID code of a mat carry unit.
 */
public class ScanMatCarryUnitRequestDTO extends PALBasicRequestDTO {

	/**
	 * The code as scanned, not the carry unit's numeric ID.
	 */
	private String idCode;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
