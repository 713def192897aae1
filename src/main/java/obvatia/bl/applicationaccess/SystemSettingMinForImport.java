package obvatia.bl.applicationaccess;

/**
 * A setting read from a debug settings file, whose value is already converted.
 */
public class SystemSettingMinForImport extends SystemSettingMin {

	public void setValue(Object value) {
		// Stored without conversion, so the caller must pass the Java type that the setting's
		// letter names.
		this.value = value;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.usedAsDefault = useAsDefault;
	}
}
