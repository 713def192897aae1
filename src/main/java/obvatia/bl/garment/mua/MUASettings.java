/*
 * Plain holder for one setting definition: its ID, names, type, description, default value and
 * current value. It does not extend PersistentObject, so it keeps its own id field and
 * constructor.
 */
package obvatia.bl.garment.mua;

public class MUASettings {
	private long id;
	private String displayName;
	private String name;
	/**
	 * Type is a plain int code, with no values defined here.
	 */
	private int type;
	private String description;
	private String defaultValue;
	/**
	 * getValue does not fall back to defaultValue when value is null.
	 */
	private String value;

	public MUASettings() {
	}

	public MUASettings(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
