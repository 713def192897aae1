package obvatia.bl.applicationaccess;

/**
 * A group of system settings (table SETTINGGROUP), identified by its name; a password may protect it.
 */
public class SettingGroup {
	private String groupName;
	private String password;

	/**
	 * The name has no setter, so it is fixed at construction. The password stays null until set.
	 */
	public SettingGroup(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
