package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A cluster of application servers (APPSERVERCLUSTER) and its type.
 */
public class AppServerCluster extends PersistentObject {
	/**
	 * The cluster type as an int code; 0 until set.
	 */
	private int type;

	public AppServerCluster() {
	}

	public AppServerCluster(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
