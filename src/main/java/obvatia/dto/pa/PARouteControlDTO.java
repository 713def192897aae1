/*
 * Holds one route control as plain mutable fields with direct getters and setters; the packed
 * count is stored beside the total count rather than derived from it, so both must be filled
 * before a progress figure means anything.
 */
package obvatia.dto.pa;

/**
 * A route control of a delivery date with how many of its packing notes are packed.
 */
public class PARouteControlDTO {

	private long routeControlID;
	private int routeNumber;
	private String routeDescription;
	/**
	 * Kept as a long and never parsed here, so its format is whatever the filler uses.
	 */
	private long drivingDate;
	/**
	 * For example, 12 notes with 5 packed leaves 7 to pack; this class computes no such
	 * difference.
	 */
	private int numberOfNotes;
	private int numberOfNotesPacked;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public long getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(long drivingDate) {
		this.drivingDate = drivingDate;
	}

	public int getNumberOfNotes() {
		return numberOfNotes;
	}

	public void setNumberOfNotes(int numberOfNotes) {
		this.numberOfNotes = numberOfNotes;
	}

	public int getNumberOfNotesPacked() {
		return numberOfNotesPacked;
	}

	public void setNumberOfNotesPacked(int numberOfNotesPacked) {
		this.numberOfNotesPacked = numberOfNotesPacked;
	}
}
