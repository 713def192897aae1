/*
 * Stock room settings of one product group in one plant. There is a default stock room and a flag
 * saying whether it is fixed, and a second pair of the same kind for specials, plus an active
 * flag. It can be built empty or with an ID. Every reference starts null and every flag starts
 * false until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;

public class PlantProductGroupSettings extends PersistentObject {

	private Plant plant;
	private ProductGroup productGroup;
	/**
	 * Holds the default stock room for normal items; specialsDefaultStockRoom plays the same role
	 * for specials.
	 */
	private StockRoom defaultStockRoom;
	/**
	 * Belongs with defaultStockRoom, just as specialsFixedStockRoom belongs with
	 * specialsDefaultStockRoom; the two pairs are set independently.
	 */
	private boolean fixedStockRoom;
	private StockRoom specialsDefaultStockRoom;
	private boolean specialsFixedStockRoom;
	/**
	 * Starts false, so a settings object built here is inactive until setActive(true).
	 */
	private boolean active;

	public PlantProductGroupSettings() {
	}

	public PlantProductGroupSettings(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public StockRoom getDefaultStockRoom() {
		return defaultStockRoom;
	}

	public void setDefaultStockRoom(StockRoom defaultStockRoom) {
		this.defaultStockRoom = defaultStockRoom;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public StockRoom getSpecialsDefaultStockRoom() {
		return specialsDefaultStockRoom;
	}

	public void setSpecialsDefaultStockRoom(StockRoom specialsDefaultStockRoom) {
		this.specialsDefaultStockRoom = specialsDefaultStockRoom;
	}

	public boolean isSpecialsFixedStockRoom() {
		return specialsFixedStockRoom;
	}

	public void setSpecialsFixedStockRoom(boolean specialsFixedStockRoom) {
		this.specialsFixedStockRoom = specialsFixedStockRoom;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
