package obvatia.rest.printing.dtos;

/**
 * Print request for the content list of a buffer container.
 */
public class LPSBufferContainerContentDTO extends LPSBasicDTO {
	/**
	 * A primitive: an unset container ID arrives as 0.
	 */
	private long containerID;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}
}
