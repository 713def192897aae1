package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with a number counted for it (for example a customer and its number of distinct wearers).
 */
public class DTONumber implements Serializable {
	/**
	 * Change this when the fields change incompatibly, because Java serialization checks it.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long number;

	/**
	 * There are no setters, so both values are fixed once built.
	 */
	public DTONumber(long id, long number) {
		this.id = id;
		this.number = number;
	}

	public long getId() {
		return id;
	}

	public long getNumber() {
		return number;
	}
}
