package obvatia.bl.customer;

import java.io.Serializable;

/**
 * The group of one contract line (product list per customer) whose size replacement method is
 * decided by its billing method 6 factors; with skipUpdateSRCMethod the method is kept as set.
 */
public class MyDummyGroup implements Serializable {

	/**
	 * A fixed version number, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set only in the constructor, with no setter. It is null if the caller passes null.
	 */
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Starts false, so the method is updated unless this is set.
	 */
	private boolean skipUpdateSRCMethod;

	public MyDummyGroup(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public boolean isSkipUpdateSRCMethod() {
		return skipUpdateSRCMethod;
	}

	public void setSkipUpdateSRCMethod(boolean skipUpdateSRCMethod) {
		this.skipUpdateSRCMethod = skipUpdateSRCMethod;
	}
}
