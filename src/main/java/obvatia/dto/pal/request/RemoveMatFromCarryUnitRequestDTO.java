package obvatia.dto.pal.request;

/**
 * The ID code of the mat to take off the current mat carry unit.
 */
public class RemoveMatFromCarryUnitRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;
	/**
	 * The mat is named by scanned code, not by uniqueItemID as in the assign requests.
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
