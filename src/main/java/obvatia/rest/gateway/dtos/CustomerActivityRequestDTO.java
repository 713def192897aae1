/*
 * A gateway request carrying a list of CustomerActivityDTO entries, stored and returned by
 * reference with no copying, checking or null handling.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class CustomerActivityRequestDTO extends GatewayRequestDTO {
	
	private List<CustomerActivityDTO> customerActivities;

	public List<CustomerActivityDTO> getCustomerActivities() {
		return customerActivities;
	}

	public void setCustomerActivities(List<CustomerActivityDTO> customerActivities) {
		this.customerActivities = customerActivities;
	}
	
}
