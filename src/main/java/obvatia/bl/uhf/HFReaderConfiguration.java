/*
 * Stored settings of one HF reader tied to a workstation: the reader's id, a user name and
 * password, and a sensor flag. All fields are plain, with getters and setters and no checks.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

public class HFReaderConfiguration extends PersistentObject {
	private Workstation workstation;
	private String readerId;
	private String username;
	private String password;
	private boolean sensor;

	/**
	 * The no-argument constructor leaves every reference null and the sensor flag false. The id
	 * constructor passes the id on to PersistentObject.
	 */
	public HFReaderConfiguration() {
	}

	public HFReaderConfiguration(long id) {
		super(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getReaderId() {
		return readerId;
	}

	public void setReaderId(String readerId) {
		this.readerId = readerId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSensor() {
		return sensor;
	}

	public void setSensor(boolean sensor) {
		this.sensor = sensor;
	}
}
