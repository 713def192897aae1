/*
 * Holds one setting row: its name, plant, group, textual value with a type letter, defaults and
 * limits. SystemSettingMin turns it into the cached typed value by reading getTypeOfValue,
 * getValue, getName and isUseAsDefault.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * One system setting of a plant (table SYSTEMSETTING, key NAME + PLANT_ID). The value is kept as text;
 * typeOfValue tells how to read it: I, L, F, D, B, C or S.
 */
public class SystemSetting extends PersistentObject {
	private String name;
	private Plant plant;
	private SettingGroup group;
	/**
	 * Kept as text; SystemSettingMin trims it before converting I, L, F, D and B, treats only "Y"
	 * as true for B, parses D in the dd-MM-yyyy form, and takes the first character for C.
	 */
	private String value;
	/**
	 * Starts as the char zero, which matches none of the letters, so SystemSettingMin returns such
	 * a value as the plain string, as it does for S.
	 */
	private char typeOfValue;
	private String factoryDefault;
	private boolean defaultAllowed;
	private boolean useAsDefault;
	/**
	 * The limits are stored as doubles and are not applied to value by this class.
	 */
	private double minValue;
	private double maxValue;
	private String allowedChars;
	private String description;

	public SystemSetting() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public SettingGroup getGroup() {
		return group;
	}

	public void setGroup(SettingGroup group) {
		this.group = group;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public char getTypeOfValue() {
		return typeOfValue;
	}

	public void setTypeOfValue(char typeOfValue) {
		this.typeOfValue = typeOfValue;
	}

	public String getFactoryDefault() {
		return factoryDefault;
	}

	public void setFactoryDefault(String factoryDefault) {
		this.factoryDefault = factoryDefault;
	}

	public boolean isDefaultAllowed() {
		return defaultAllowed;
	}

	public void setDefaultAllowed(boolean defaultAllowed) {
		this.defaultAllowed = defaultAllowed;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public String getAllowedChars() {
		return allowedChars;
	}

	public void setAllowedChars(String allowedChars) {
		this.allowedChars = allowedChars;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
