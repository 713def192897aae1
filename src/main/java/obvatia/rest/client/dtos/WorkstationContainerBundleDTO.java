/*
 * Pairs a workstation container ID with the container resource and unique bundle resource tied to
 * it, so they travel in one serializable object. The two references start as null and the ID as 0,
 * and each setter stores only its own field.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.ContainerResource;
import obvatia.rest.client.entities.scan.UniqueBundleResource;

import java.io.Serializable;

public class WorkstationContainerBundleDTO implements Serializable
{	
	
	private long workstationContainerID;
	private ContainerResource container;
	private UniqueBundleResource uniqueBundle;
	
	public long getWorkstationContainerID() {
		return workstationContainerID;
	}
	public void setWorkstationContainerID(long workstationContainerID) {
		this.workstationContainerID = workstationContainerID;
	}
	public ContainerResource getContainer() {
		return container;
	}
	public void setContainer(ContainerResource container) {
		this.container = container;
	}
	public UniqueBundleResource getUniqueBundle() {
		return uniqueBundle;
	}
	public void setUniqueBundle(UniqueBundleResource uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}		
	
}
