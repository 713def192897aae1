/*
 * Holds a stock room's code and name as plain strings; neither is checked for null, blank or
 * duplicate values.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockRoom extends PersistentObject {
	private String code;
	private String name;

	public StockRoom() {
	}

	public StockRoom(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
