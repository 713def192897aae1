/*
 * Upload from the route assistant that names the sender (mobile user, plant code, device code) and
 * carries the route control IDs it covers and the contacts it sends.
 */
package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts the route assistant sends (new ones and completed ones) for its route controls.
 */
public class ContactDataSyncRequest {

	private String mobileUser;
	private String plantCode;
	private String mobileDeviceCode;
	/**
	 * Both lists start empty, so they are not null unless a setter passes null. The getters return
	 * the live lists, not copies, so callers can add to them in place.
	 */
	private List<Long> routeControlIDs = new ArrayList<>();
	private List<RAContactDTO> contacts = new ArrayList<>();

	public String getMobileUser() {
		return mobileUser;
	}

	public void setMobileUser(String mobileUser) {
		this.mobileUser = mobileUser;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}

	public List<Long> getRouteControlIDs() {
		return routeControlIDs;
	}

	public void setRouteControlIDs(List<Long> routeControlIDs) {
		this.routeControlIDs = routeControlIDs;
	}

	public List<RAContactDTO> getContacts() {
		return contacts;
	}

	public void setContacts(List<RAContactDTO> contacts) {
		this.contacts = contacts;
	}
}
