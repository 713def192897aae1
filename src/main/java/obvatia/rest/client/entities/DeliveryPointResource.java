/*
 * Transfer object for a customer's delivery point: code, description and active flag next to the
 * inherited ID and audit columns; getGenericClass yields DeliveryPoint.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.DeliveryPoint;

/**
 * Delivery point of a customer.
 */
public class DeliveryPointResource extends PersistentResource<DeliveryPoint> {

	private String code;
	private String description;
	/**
	 * False until set, so an unfilled resource reads as inactive.
	 */
	private boolean active;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
