/*
 * Bundles one production queue resource with the customer container types to show for it and the
 * production customer it belongs to, so all three reach the display in one serializable object.
 * Each part is set and read separately and starts as null.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.CustomerContainerTypeResource;
import obvatia.rest.client.entities.ProductionCustomerResource;
import obvatia.rest.client.entities.ProductionQueueResource;

import java.io.Serializable;
import java.util.List;

/**
 * Represents the data needed to display the container types for the current 
 * ProductionQueueItem, together with its production customer.
 */

public class ProductionQueueCustomerDTO implements Serializable
{	
	private ProductionQueueResource productionQueue;
	private List<CustomerContainerTypeResource> customerContainerTypeList;
	
	private ProductionCustomerResource productionCustomer;


	//region Getter/Setter...

	public ProductionQueueResource getProductionQueue() {
		return productionQueue;
	}

	public void setProductionQueue(ProductionQueueResource productionQueue) {
		this.productionQueue = productionQueue;
	}

	public List<CustomerContainerTypeResource> getCustomerContainerTypeList() {
		return customerContainerTypeList;
	}

	/**
	 * The list is stored by reference, not copied, so later changes to the caller's list show
	 * through getCustomerContainerTypeList.
	 */
	public void setCustomerContainerTypeList(List<CustomerContainerTypeResource> customerContainerTypeList) {
		this.customerContainerTypeList = customerContainerTypeList;
	}

	public ProductionCustomerResource getProductionCustomer() {
		return productionCustomer;
	}

	public void setProductionCustomer(ProductionCustomerResource productionCustomer) {
		this.productionCustomer = productionCustomer;
	}

	//endregion

}
