package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.ContainerResource;
import obvatia.rest.client.entities.CustomerResource;

import java.io.Serializable;

/**
 * Serializable pair holding a container resource and a customer resource under the name
 * customerInExpeditionZone. Both fields stay null until set.
 */
public class ContainerValidationInfoDTO implements Serializable {
	private ContainerResource container;
	private CustomerResource customerInExpeditionZone;

	public ContainerResource getContainer() {
		return container;
	}

	public void setContainer(ContainerResource container) {
		this.container = container;
	}

	public CustomerResource getCustomerInExpeditionZone() {
		return customerInExpeditionZone;
	}

	public void setCustomerInExpeditionZone(CustomerResource customerInExpeditionZone) {
		this.customerInExpeditionZone = customerInExpeditionZone;
	}
}
