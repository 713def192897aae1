/*
 * A stored UHF concentrator: the plant it belongs to, its code and description, whether it is
 * accessible from central, and the host name and HTTP port recorded for it. All fields are plain,
 * with no checks.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class UHFConcentrator extends PersistentObject {
	private Plant plant;
	private String code;
	private String description;
	private boolean accessibleFromCentral;
	/**
	 * UHFConcentratorMgr stores the host name and port a concentrator sends when it asks for its
	 * configuration, but only when the host name is non-empty.
	 */
	private String hostName;
	/**
	 * Zero until set; no port range is checked here.
	 */
	private int httpPortNumber;

	public UHFConcentrator() {
	}

	public UHFConcentrator(long id) {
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

	public boolean isAccessibleFromCentral() {
		return accessibleFromCentral;
	}

	public void setAccessibleFromCentral(boolean accessibleFromCentral) {
		this.accessibleFromCentral = accessibleFromCentral;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getHttpPortNumber() {
		return httpPortNumber;
	}

	public void setHttpPortNumber(int httpPortNumber) {
		this.httpPortNumber = httpPortNumber;
	}
}
