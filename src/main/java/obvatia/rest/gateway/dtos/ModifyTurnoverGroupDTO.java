/*
 * Plain bean with a code, description, active flag, legacy code and sales journal group code. It
 * does not validate any of them.
 */
package obvatia.rest.gateway.dtos;

public class ModifyTurnoverGroupDTO {

	private String code;
	private String description;
	/**
	 * Boxed Boolean, so active may be null as well as true or false. A null here is a different
	 * state from an explicit false.
	 */
	private Boolean active;
	private String legacyCode;
	private String salesJournalGroupCode;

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

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public String getSalesJournalGroupCode() {
		return salesJournalGroupCode;
	}

	public void setSalesJournalGroupCode(String salesJournalGroupCode) {
		this.salesJournalGroupCode = salesJournalGroupCode;
	}
}
