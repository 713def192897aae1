/*
 * A serializable request wrapping a list of CustomerBillingCommentTypeDTO entries. Each entry
 * extends GatewayRequestDTO, but this wrapper itself does not.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class CustomerBillingCommentRequestDTO implements Serializable {

	private List<CustomerBillingCommentTypeDTO>	customerBillingComments;

	public List<CustomerBillingCommentTypeDTO> getCustomerBillingComments() {
		return customerBillingComments;
	}

	public void setCustomerBillingComments(List<CustomerBillingCommentTypeDTO> customerBillingComments) {
		this.customerBillingComments = customerBillingComments;
	}

}
