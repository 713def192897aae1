/*
 * Persistent value of one setting for one customer, pairing a settings ID and a customer ID with
 * the value as text; all three fields are stored as given.
 */
package obvatia.bl.garment.mua;

import obvatia.bl.PersistentObject;

public class MUACustomerSettings extends PersistentObject {
	private long muaSettingsId;
	private long customerId;
	/**
	 * Kept as a string whatever the setting's type; no conversion happens here.
	 */
	private String settingValue;

	public MUACustomerSettings() {
	}

	public MUACustomerSettings(long id) {
		super(id);
	}

	public long getMuaSettingsId() {
		return muaSettingsId;
	}

	public void setMuaSettingsId(long muaSettingsId) {
		this.muaSettingsId = muaSettingsId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}
}
