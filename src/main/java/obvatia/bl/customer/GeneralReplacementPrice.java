/*
 * Holds a replacement price of a general price list, keyed by product and size only; price,
 * priority, type, start date and list come from GenericPrice.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class GeneralReplacementPrice extends GenericPrice {

	/**
	 * Both are null until set.
	 */
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralReplacementPrice() {
		super();
	}

	public GeneralReplacementPrice(long id) {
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
