package obvatia.bl.customer;

/**
 * The wash price of a contract line (product list per customer); the price type is the type of
 * wash.
 */
public class CustomerWashPrice extends GenericPrice {

	/**
	 * The contract line this price is for. The amount and price type come from GenericPrice.
	 */
	private ProductListPerCustomer productListPerCustomer;

	public CustomerWashPrice() {
	}

	public CustomerWashPrice(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
