package obvatia.rest.client.entities;

import obvatia.bl.PersistentObject;

/**
 * Resource returned by a smart search; the type tells from which origin (recent, route, ...) it
 * was found.
 */
public abstract class SmartSearchPersistentResource<P extends PersistentObject> extends PersistentResource<P> {

	/**
	 * 0 marks a plain search result. Origins use the values of CustomerResource.SmartSearchOrigin.
	 */
	private int type;

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
