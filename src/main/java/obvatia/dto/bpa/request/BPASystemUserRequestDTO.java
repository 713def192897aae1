package obvatia.dto.bpa.request;

import obvatia.dto.DTOMobileDeviceInfo;

/**
 * Login of a user in the bulk packing assistant on a device (the business unit code of the device
 * info chooses the business unit).
 */
public class BPASystemUserRequestDTO {

	private String userName;
	/**
	 * The password is kept as a plain String for as long as this object lives.
	 */
	private String password;
	/**
	 * The app version is carried here because the device info holds only the app code.
	 */
	private String appVersion;
	private DTOMobileDeviceInfo mobileDeviceInfo;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public DTOMobileDeviceInfo getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(DTOMobileDeviceInfo mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}
}
