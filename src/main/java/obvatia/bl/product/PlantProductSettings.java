package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Settings of a product for one plant (PLANTPRODUCTSETTINGS), such as its put-up type there (0:
 * the product's own).
 */
public class PlantProductSettings extends PersistentObject {
	/**
	 * 0, the product's own put-up type, until it is set.
	 */
	private int putUpType;

	public PlantProductSettings(long id) {
		super(id);
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}
}
