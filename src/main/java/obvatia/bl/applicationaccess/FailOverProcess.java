package obvatia.bl.applicationaccess;

/**
 * A plant process watched while it runs on this server, known by its PLANTPROCESS ID.
 */
public class FailOverProcess {
	/**
	 * The only field, and final, so equals and hashCode stay stable while the object is in a set
	 * or used as a map key.
	 */
	private final long plantProcessID;

	public FailOverProcess(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public long getPlantProcessID() {
		return plantProcessID;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also makes a null argument compare unequal.
		return obj instanceof FailOverProcess && ((FailOverProcess) obj).plantProcessID == plantProcessID;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(plantProcessID);
	}
}
