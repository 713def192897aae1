/*
 * Plain persistent record of an application server: its name, port and key, read and written
 * through getters and setters, with the ID handed to PersistentObject when it is known.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * An application server (table APPLICATIONSERVER), known by its upper-case host name and port.
 */
public class ApplicationServer extends PersistentObject {
	private String serverName;
	private int serverPort;
	private String serverKey;

	public ApplicationServer() {
	}

	/**
	 * Use this constructor for an existing row; the no-argument constructor leaves the ID as
	 * PersistentObject sets it.
	 */
	public ApplicationServer(long id) {
		super(id);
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

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}
}
