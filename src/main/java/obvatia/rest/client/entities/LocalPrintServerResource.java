/*
 * Carries code, host name, port and protocol of a local print server next to the ID and audit
 * columns of PersistentResource; getGenericClass yields LocalPrintServer.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.LocalPrintServer;

/**
 * Client-side transfer object for a local print server.
 */
public class LocalPrintServerResource extends PersistentResource<LocalPrintServer> {

	private String code;
	private String hostName;
	/**
	 * An int left at 0 until set; no range check is made.
	 */
	private int portNumber;
	private String protocol;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
