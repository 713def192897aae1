package obvatia.dto;

/**
 * What a mobile app sends about itself: app code, installation uuid, plant, mobile device and business unit codes.
 */
public class DTOMobileDeviceInfo {

	/**
	 * Every field is null until set, and no setter checks the value it gets.
	 */
	private String appCode;
	/**
	 * The uuid belongs to the app installation and is kept apart from mobileDeviceCode below.
	 */
	private String uuid;
	private String plantCode;
	private String mobileDeviceCode;
	private String buCode;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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

	public String getBuCode() {
		return buCode;
	}

	public void setBuCode(String buCode) {
		this.buCode = buCode;
	}
}
