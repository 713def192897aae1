package obvatia.rest.gateway.dtos;

/**
 * One contract line (product list per customer entry) of a customer, in the form it is added or
 * changed with (see ProductListPerCustomerRestService.completePlpc).
 */
public class ProductListPerCustomerResponseDTO extends GatewayResponseDTO {

	/**
	 * The answer holds the request type itself, so a change to ProductListPerCustomerRequestDTO
	 * changes this response's shape too.
	 */
	private ProductListPerCustomerRequestDTO productListPerCustomer;

	public ProductListPerCustomerRequestDTO getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomerRequestDTO productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}
}
