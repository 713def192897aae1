/*
 * Describes one sort position together with the carry unit on it, flattened into a single object:
 * the unit's ID, code, usage and mat count sit beside the position's own fields, so a list of
 * positions needs no second lookup for each unit.
 */
package obvatia.dto.pal.response;

/**
 * A position of the clean mat sort with the carry unit on it (ID 0 when it is free).
 */
public class CleanMatSortPositionDTO {

	private long positionID;
	private String code;
	private String description;
	/**
	 * When this is 0, the unit fields below describe no unit, so a reader should test it before
	 * using them.
	 */
	private long matCarryUnitID;
	private String matCarryUnitIDCode;
	private int matUsage;
	private int numberOfMats;

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public String getMatCarryUnitIDCode() {
		return matCarryUnitIDCode;
	}

	public void setMatCarryUnitIDCode(String matCarryUnitIDCode) {
		this.matCarryUnitIDCode = matCarryUnitIDCode;
	}

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
