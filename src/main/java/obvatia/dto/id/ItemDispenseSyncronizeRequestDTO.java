package obvatia.dto.id;

import java.util.ArrayList;
import java.util.List;

/**
 * What the item dispense app sends when it synchronizes: its web user's credentials, the device
 * and the items dispensed since the last time.
 */
public class ItemDispenseSyncronizeRequestDTO {

	private String userName;
	/**
	 * Credentials travel with every synchronization, as the request carries no session. The answer
	 * reports a wrong password as "WU005".
	 */
	private String password;
	private String appVersion;
	private String deviceUID;
	/**
	 * Starts empty, so a request with nothing dispensed still reads as an empty list unless the
	 * JSON sends null.
	 */
	private List<ItemDispenseTransactionDTO> dispenses = new ArrayList<>();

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

	public String getDeviceUID() {
		return deviceUID;
	}

	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}

	public List<ItemDispenseTransactionDTO> getDispenses() {
		return dispenses;
	}

	public void setDispenses(List<ItemDispenseTransactionDTO> dispenses) {
		this.dispenses = dispenses;
	}
}
