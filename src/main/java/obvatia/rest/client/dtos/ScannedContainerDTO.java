/*
 * Records one scanned container: its ID, the distribution point and production queue entry linked
 * to it, and whether it counts as a new item, each a plain field with a getter and setter.
 */
package obvatia.rest.client.dtos;

import java.io.Serializable;

public class ScannedContainerDTO implements Serializable
{
	
    private long containerID;
	private long distributionPointID;
	private long productionQueueID;
	/**
	 * This flag stays false until setNewItem(true) is called.
	 */
	private boolean newItem;
	
	
	public long getContainerID() {
		return containerID;
	}
	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}
	public long getDistributionPointID() {
		return distributionPointID;
	}
	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}
	public long getProductionQueueID() {
		return productionQueueID;
	}
	public void setProductionQueueID(long productionQueueID) {
		this.productionQueueID = productionQueueID;
	}
	public boolean isNewItem() {
		return newItem;
	}
	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}
	
	
	
	
}
