package obvatia.bl.product;

import obvatia.bl.customer.GenericPrice;

/**
 * The purchase price of a supplier product when at least the minimum quantity is ordered, from its
 * start date on.
 */
public class SupplierProdVolumeDiscountPrice extends GenericPrice {

	private SupplierProduct supplierProduct;
	/**
	 * Starts at 0 when unset. By the rule in the class comment, the price then applies to any
	 * quantity.
	 */
	private long minimumQuantity;

	public SupplierProdVolumeDiscountPrice(long id) {
		super(id);
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}

	public long getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(long minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}
}
