/*
 * Describes a survey type by code and description, with an active flag and a frequency.
 */
package obvatia.rest.gateway.dtos;

public class SurveyTypeTypeDTO {

	private String code;
	private String description;
	/**
	 * Boolean, so active can be null besides true or false.
	 */
	private Boolean active;
	/**
	 * A short, so the frequency ranges from -32768 to 32767 and reads 0 when not set.
	 */
	private short frequency;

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

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public short getFrequency() {
		return frequency;
	}

	public void setFrequency(short frequency) {
		this.frequency = frequency;
	}
}
