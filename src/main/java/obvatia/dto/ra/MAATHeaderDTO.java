package obvatia.dto.ra;

/**
 * A template header as listed in MobileDeviceDataDTO.templateHeaders: its numeric ID, code and
 * description, with no logic.
 */
public class MAATHeaderDTO {
	/**
	 * A primitive long, so it reads 0 when never set.
	 */
	private long maaTemplateHeaderID;
	private String code;
	private String description;

	public long getMaaTemplateHeaderID() {
		return maaTemplateHeaderID;
	}

	public void setMaaTemplateHeaderID(long maaTemplateHeaderID) {
		this.maaTemplateHeaderID = maaTemplateHeaderID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
