/*
 * Returns one carry unit with its mat list, next to the inherited response fields; the count is a
 * separate field and is not computed from the list.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A mat carry unit with its mats.
 */
public class ScanMatCarryUnitResponseDTO extends RestBasicResponseDTO {

	private long matCarryUnitID;
	private String idCode;
	private int matUsage;
	private int status;
	private long positionID;
	/**
	 * Nothing here keeps this equal to mats.size(); with three mats added to the list it stays 0
	 * until it is set to 3.
	 */
	private int numberOfMats;
	/**
	 * Starts empty rather than null; setMats stores the given reference, so passing null there
	 * replaces the empty list.
	 */
	private List<MatDTO> mats = new ArrayList<>();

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

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}

	public List<MatDTO> getMats() {
		return mats;
	}

	public void setMats(List<MatDTO> mats) {
		this.mats = mats;
	}
}
