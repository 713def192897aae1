package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The budget protection price of a product and size for one budget protection component (1 garment
 * maintenance .. 6 garment emblem) in a general price list.
 */
public class GeneralBgProtectionPrice extends GenericPrice {

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * The budget protection component, 1 to 6 per the class comment. The field accepts any int and
	 * starts at 0, which names no component.
	 */
	private int priceComponent;

	public GeneralBgProtectionPrice() {
	}

	public GeneralBgProtectionPrice(long id) {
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

	public int getPriceComponent() {
		return priceComponent;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
	}
}
