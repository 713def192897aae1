package obvatia.bl.customer;

/**
 * The wash discount of a contract line (product list per customer).
 */
public class CustomerWashDiscount extends GenericDiscount {

	/**
	 * The contract line the discount belongs to. The discount values come from GenericDiscount.
	 */
	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashDiscount() {
	}

	public CustomerWashDiscount(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
