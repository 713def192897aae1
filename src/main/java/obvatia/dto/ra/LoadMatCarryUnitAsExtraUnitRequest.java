/*
 * Request from the route assistant that names the sender (mobile user, plant code, device code),
 * the route control to load onto and the mat carry unit's ID code.
 */
package obvatia.dto.ra;

/**
 * A mat carry unit the driver loads as an extra unit on the route control.
 */
public class LoadMatCarryUnitAsExtraUnitRequest {

	private String mobileUser;
	private String plantCode;
	private String mobileDeviceCode;
	/**
	 * A primitive, so an unset value reads as 0 rather than null.
	 */
	private long routeControlID;
	/**
	 * A code string, not a numeric ID like routeControlID.
	 */
	private String matCarryUnitIDCode;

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

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getMatCarryUnitIDCode() {
		return matCarryUnitIDCode;
	}

	public void setMatCarryUnitIDCode(String matCarryUnitIDCode) {
		this.matCarryUnitIDCode = matCarryUnitIDCode;
	}
}
