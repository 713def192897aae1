/*
 * Places a product sort group at a plant with a sequence number for ordering; plain state with no
 * logic.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class ProductSortGroupPerPlant extends PersistentObject {
	private ProductSortGroup productSortGroup;
	private Plant plant;
	private int sequenceNumber;

	public ProductSortGroupPerPlant() {
	}

	public ProductSortGroupPerPlant(long id) {
		super(id);
	}

	/**
	 * The product sort group (whose ID this takes) at the plant.
	 */
	public ProductSortGroupPerPlant(long productSortGroupID, long plantID) {
		// The group's ID becomes this object's own ID and productSortGroup stays null; for example
		// (7, 3) gives ID 7, a Plant with ID 3 and a null productSortGroup.
		super(productSortGroupID);
		this.plant = new Plant(plantID);
	}

	public ProductSortGroup getProductSortGroup() {
		return productSortGroup;
	}

	public void setProductSortGroup(ProductSortGroup productSortGroup) {
		this.productSortGroup = productSortGroup;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
