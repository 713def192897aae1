/*
 * Holds a stay as a type number, a sequence number and a description on top of
 * PersistentObjectDesc, with getters and setters that check nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class Stay extends PersistentObjectDesc {
	/**
	 * Stored as a short, so any value must fit between -32768 and 32767.
	 */
	private short stayType;
	private int stayNr;
	private String description;

	public Stay() {
	}

	public Stay(long id) {
		super(id);
	}

	public short getStayType() {
		return stayType;
	}

	public void setStayType(short stayType) {
		this.stayType = stayType;
	}

	public int getStayNr() {
		return stayNr;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
