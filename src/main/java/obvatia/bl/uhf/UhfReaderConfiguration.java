package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A UHF reader as configured on a workstation: the address it is reached at.
 */
public class UhfReaderConfiguration extends PersistentObject {
	/**
	 * The address and port are sent to the concentrator for every workstation in use with this
	 * reader.
	 */
	private String ipAddress;
	private int portNumber;

	public UhfReaderConfiguration() {
	}

	public UhfReaderConfiguration(long id) {
		super(id);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
}
