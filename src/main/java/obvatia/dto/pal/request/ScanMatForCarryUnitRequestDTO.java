package obvatia.dto.pal.request;

/**
 * The ID code of a mat scanned for the current mat carry unit.
 */
public class ScanMatForCarryUnitRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;
	/**
	 * The mat comes by scanned code, while the carry unit is already known by its ID.
	 */
	private String idCode;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
