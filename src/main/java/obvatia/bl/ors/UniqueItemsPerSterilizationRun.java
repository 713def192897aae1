/*
 * Links one unique item to a sterilization run, together with a product, a size definition and a
 * finishing method, as a persistent object. Each field holds the reference passed to its setter
 * and stays null until then.
 */
package obvatia.bl.ors;

import obvatia.bl.scan.UniqueItem;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UniqueItemsPerSterilizationRun extends PersistentObject {
	/**
	 * The same SterilizationRun type that OrLabelsPerWorkstation holds, so records of both kinds
	 * can point at one run object.
	 */
	private SterilizationRun sterilizationRun;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Held as a reference only; this class neither loads nor checks the unique item.
	 */
	private UniqueItem uniqueItem;

	public UniqueItemsPerSterilizationRun() {
	}

	public UniqueItemsPerSterilizationRun(long id) {
		super(id);
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
