package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The wash price of a product, size and finishing method in a general price list from a start date.
 */
public class GeneralWashPrice extends GenericPrice {

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Product, size and finishing method are null on a new price, and nothing here requires them.
	 * The amount and start date come from GenericPrice.
	 */
	private FinishingMethod finishingMethod;

	public GeneralWashPrice() {
	}

	public GeneralWashPrice(long id) {
		super(id);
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
}
