/*
 * Mutable bean typed to SystemSetting that holds a setting as a name and a text value. The value's
 * type is kept beside it, so a reader knows how to interpret the text.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.SystemSetting;

/**
 * System setting name and value with the type of the value.
 */
public class SystemSettingResource extends PersistentResource<SystemSetting> {

	private String name;
	private String value;
	/**
	 * A char that holds the zero character until set, while the value itself is always stored as a
	 * String whatever this type says.
	 */
	private char typeOfValue;
	/**
	 * A primitive flag, so it reads false until set.
	 */
	private boolean useAsDefault;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public char getTypeOfValue() {
		return this.typeOfValue;
	}

	public void setTypeOfValue(char typeOfValue) {
		this.typeOfValue = typeOfValue;
	}

	public boolean isUseAsDefault() {
		return this.useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

}
