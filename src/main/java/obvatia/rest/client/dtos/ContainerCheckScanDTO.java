/*
 * Serializable result of a container check scan: the container resource, an expected delivery date
 * held as a long, an empty-container flag and two description strings for display. It holds plain
 * fields with getters and setters and no logic.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.ContainerResource;

import java.io.Serializable;

public class ContainerCheckScanDTO implements Serializable {
	private ContainerResource container;
	/**
	 * A primitive long, so an unset date reads as 0.
	 */
	private long expectedDeliveryDate;
	/**
	 * Set on its own and not derived from the container field.
	 */
	private boolean emptyContainer;
	private String departmentDescription;
	private String distributionPointDescription;

	public ContainerResource getContainer() {
		return container;
	}

	public void setContainer(ContainerResource container) {
		this.container = container;
	}

	public long getExpectedDeliveryDate() {
		return expectedDeliveryDate;
	}

	public void setExpectedDeliveryDate(long expectedDeliveryDate) {
		this.expectedDeliveryDate = expectedDeliveryDate;
	}

	public boolean isEmptyContainer() {
		return emptyContainer;
	}

	public void setEmptyContainer(boolean emptyContainer) {
		this.emptyContainer = emptyContainer;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}
}
