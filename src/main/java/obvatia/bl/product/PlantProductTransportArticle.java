/*
 * Same as the size-specific mapping but without a size: plant and product to a transport article
 * with a maximum cart quantity. Only maxCartQty has a setter.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.Plant;

public class PlantProductTransportArticle extends PersistentObject {

	private Plant plant;
	private Product product;
	private TransportArticle transportArticle;
	private int maxCartQty;

	public PlantProductTransportArticle(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public Product getProduct() {
		return product;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public int getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(int maxCartQty) {
		this.maxCartQty = maxCartQty;
	}
}
