/*
 * One carry unit line on a shipment list, as given with the list in the receive-data and
 * list-detail answers.
 */
package obvatia.dto.msl.reponse;

/**
 * A mat carry unit on a mat shipment list.
 */
public class MslMatCarryUnitDTO {

	private long matCarryUnitID;
	/**
	 * idCode is the code that scan requests send, while matCarryUnitID is the key the carry-unit
	 * contents request sends.
	 */
	private String idCode;
	private int numberOfMats;
	private boolean received;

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

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}
}
