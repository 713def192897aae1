package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * How many packing notes and containers of a route control are not loaded on the truck yet.
 */
public class NumberOfNotesAndContainersDTO implements Serializable {

	/**
	 * Fixed so serialized copies stay compatible while the fields stay the same. Both counts are 0
	 * until set.
	 */
	private static final long serialVersionUID = 1L;

	private int numberOfNotes;
	private int numberOfContainers;

	public int getNumberOfNotes() {
		return numberOfNotes;
	}

	public void setNumberOfNotes(int numberOfNotes) {
		this.numberOfNotes = numberOfNotes;
	}

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}
}
