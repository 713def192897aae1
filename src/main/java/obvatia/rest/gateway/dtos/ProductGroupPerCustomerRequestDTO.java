/*
 * Wraps a list of per-customer product group entries as a serializable request body; the list
 * reference is stored and returned as given.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class ProductGroupPerCustomerRequestDTO implements Serializable
{
	/**
	 * Null until set; the setter keeps the caller's list, so later changes to that list show here.
	 */
	private List<ProductGroupPerCustomerTypeDTO> productGroupPerCustomer;

	public List<ProductGroupPerCustomerTypeDTO> getProductGroupPerCustomer() {
		return productGroupPerCustomer;
	}

	public void setProductGroupPerCustomer(List<ProductGroupPerCustomerTypeDTO> productGroupPerCustomer) {
		this.productGroupPerCustomer = productGroupPerCustomer;
	}
	
}
