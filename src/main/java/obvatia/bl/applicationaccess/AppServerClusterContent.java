/*
 * Holds one server entry of a cluster: the owning cluster object, the server's name and port, and
 * its status. All of these are set and read through plain setters with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * An application server in a cluster (APPSERVERCLUSTERCONTENT) and its actual status there.
 */
public class AppServerClusterContent extends PersistentObject {
	/**
	 * A reference to the cluster object itself, so the getter hands back the same instance the
	 * setter stored.
	 */
	private AppServerCluster appServerCluster;
	private String serverName;
	/**
	 * An int with no range check: 0 until set, and values outside the port range are stored as
	 * given.
	 */
	private int serverPort;
	private int actualStatus;

	public AppServerClusterContent() {
	}

	public AppServerClusterContent(long id) {
		super(id);
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(int actualStatus) {
		this.actualStatus = actualStatus;
	}
}
