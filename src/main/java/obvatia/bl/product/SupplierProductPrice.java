package obvatia.bl.product;

import obvatia.bl.customer.GenericPrice;

/**
 * A purchase price of a supplier product from its start date on.
 */
public class SupplierProductPrice extends GenericPrice {

	private SupplierProduct supplierProduct;

	public SupplierProductPrice(long id) {
		super(id);
	}

	/**
	 * Goes through the inherited setPrice rather than a field of its own, so the price is stored
	 * as GenericPrice stores it.
	 */
	public SupplierProductPrice(long id, double price) {
		super(id);
		setPrice(price);
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}
}
