/*
 * Maps a plant, product and size definition to a transport article with a maximum cart quantity.
 * The plant, product, size and article have getters only, so in this class maxCartQty is the one
 * value that can be changed after construction.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.Plant;

public class PlantProductSizeTranspArticle extends PersistentObject {

	private Plant plant;
	private Product product;
	private SizeDefinition sizeDefinition;
	private TransportArticle transportArticle;
	private int maxCartQty;

	public PlantProductSizeTranspArticle(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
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
