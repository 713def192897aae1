package obvatia.bl.customer;

/**
 * The rent discount of a contract line (product list per customer) for its type of rent.
 */
public class CustomerRentDiscount extends GenericDiscount {

	/**
	 * Null until set.
	 */
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * A byte, while CustomerRentPrice holds typeOfRent as an int; a byte only holds values from
	 * -128 to 127.
	 */
	private byte typeOfRent;

	public CustomerRentDiscount() {
	}

	public CustomerRentDiscount(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public byte getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(byte typeOfRent) {
		this.typeOfRent = typeOfRent;
	}
}
