package obvatia.dto.pal.request;

/**
 * A scanned ID code of a position or mat carry unit; after a carry unit (matCarryUnitID) a position is expected,
 * after a position (positionID) a carry unit.
 */
public class ScanPositionRequestDTO extends PALBasicRequestDTO {

	private String idCode;
	/**
	 * Only one of these two is set at a time, the unit or the position scanned first. The other
	 * reads 0.
	 */
	private long matCarryUnitID;
	private long positionID;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}
}
