/*
 * Mutable bean typed to Stay that holds a short type, an int number and a description, each set
 * and read as given.
 */
package obvatia.rest.client.entities;

import obvatia.bl.garment.Stay;

/**
 * Stay (location type and number) of a garment or bundle.
 */
public class StayResource extends PersistentResource<Stay> {

	/**
	 * A short, so only values from -32768 to 32767 fit, and a type that was never set reads as 0.
	 */
	private short type;
	private int number;
	private String description;

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
