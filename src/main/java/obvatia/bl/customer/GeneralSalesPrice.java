package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The sales price of a product and size in a general price list from a start date.
 */
public class GeneralSalesPrice extends GenericPrice {

	/**
	 * Product and size are null on a new price. The amount, priority and start date come from
	 * GenericPrice.
	 */
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralSalesPrice() {
	}

	public GeneralSalesPrice(long id) {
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
}
