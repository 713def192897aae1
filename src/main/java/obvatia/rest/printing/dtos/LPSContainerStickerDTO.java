package obvatia.rest.printing.dtos;

/**
 * Print request for the sticker of a container.
 */
public class LPSContainerStickerDTO extends LPSBasicDTO {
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
