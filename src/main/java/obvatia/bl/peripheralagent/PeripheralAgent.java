/*
 * A persistent peripheral agent of a plant, holding a code, a description and the host name, port
 * number and connection timeout it is reached at. Nothing here opens a connection or checks these
 * values.
 */
package obvatia.bl.peripheralagent;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PeripheralAgent extends PersistentObject {
	private Plant plant;
	private String code;
	private String description;
	private String hostName;
	/**
	 * Stored as given, with no range check, and 0 until set.
	 */
	private int portNumber;
	/**
	 * This class does not fix the unit; the value is 0 until set.
	 */
	private int connectionTimeout;

	public PeripheralAgent() {
	}

	public PeripheralAgent(long id) {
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

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
