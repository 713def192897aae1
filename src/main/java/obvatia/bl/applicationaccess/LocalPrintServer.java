/*
 * Persistent row for a print server of a plant, reached by hostname, port and protocol. It holds
 * data only.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A local print server of a plant, table LOCALPRINTSERVER.
 */
public class LocalPrintServer extends PersistentObject {

	private Plant plant;
	/**
	 * Code and description are free strings; nothing here checks uniqueness or format.
	 */
	private String code;
	private String description;
	/**
	 * Hostname, websrvPort and protocol are kept as separate fields; no address or URL is
	 * assembled from them in this class.
	 */
	private String hostname;
	/**
	 * 0 until set; the port range is not checked.
	 */
	private int websrvPort;
	private String protocol;

	public LocalPrintServer() {
		super();
	}

	public LocalPrintServer(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getWebsrvPort() {
		return websrvPort;
	}

	public void setWebsrvPort(int websrvPort) {
		this.websrvPort = websrvPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
