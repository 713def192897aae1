/*
 * Holds a truck's code, description and StockRoomLocation reference, with plain accessors that
 * neither check nor copy values.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomLocation;

/**
 * A truck (TRUCK) with the stockroom location of what it carries as reload stock.
 */
public class Truck extends PersistentObject {
	/**
	 * Free text; nothing here enforces a unique code, a format or a length.
	 */
	private String code;
	private String description;
	private StockRoomLocation stockRoomLocation;

	public Truck() {
	}

	public Truck(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
