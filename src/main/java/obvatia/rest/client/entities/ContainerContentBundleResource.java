/*
 * Links a creation timestamp to a UniqueBundleResource, typed for the business
 * ContainerContentBundle via PersistentResource. Both fields start empty: 0 and null.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.ContainerContentBundle;
import obvatia.rest.client.entities.scan.UniqueBundleResource;

public class ContainerContentBundleResource extends PersistentResource<ContainerContentBundle>{

    private long creationTimestamp;
	/**
	 * Returned and stored by reference, so callers share one nested resource object.
	 */
	private UniqueBundleResource uniqueBundle;

    public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public UniqueBundleResource getUniqueBundle() {
		return uniqueBundle;
	}

	public void setUniqueBundle(UniqueBundleResource uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}

}
