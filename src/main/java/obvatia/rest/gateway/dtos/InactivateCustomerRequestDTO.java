/*
 * Carries the inputs of a customer inactivation request on top of the GatewayRequestDTO fields: an
 * inactive date, a lost reason code, a competitor code, two switches and a flag start date. The
 * class has plain getters and setters and no logic.
 */
package obvatia.rest.gateway.dtos;

/**
 * the inactivate customer request DTO 
 */
public class InactivateCustomerRequestDTO extends GatewayRequestDTO {
	
	private Long dateInactive;
	private String lostReasonCode;
	private String competitorCode;
	private boolean inactivateWearers;
	private boolean flagItems;
	private Long flagStartDate;
	public Long getDateInactive() {
		return dateInactive;
	}
	public void setDateInactive(Long dateInactive) {
		this.dateInactive = dateInactive;
	}
	public String getLostReasonCode() {
		return lostReasonCode;
	}
	public void setLostReasonCode(String lostReasonCode) {
		this.lostReasonCode = lostReasonCode;
	}
	public String getCompetitorCode() {
		return competitorCode;
	}
	public void setCompetitorCode(String competitorCode) {
		this.competitorCode = competitorCode;
	}
	public boolean isInactivateWearers() {
		return inactivateWearers;
	}
	/**
	 * The Boolean argument is unboxed into the primitive field, so passing null throws
	 * NullPointerException; setFlagItems behaves the same way.
	 */
	public void setInactivateWearers(Boolean inactivateWearers) {
		this.inactivateWearers = inactivateWearers;
	}
	public boolean isFlagItems() {
		return flagItems;
	}
	public void setFlagItems(Boolean  flagItems) {
		this.flagItems = flagItems;
	}
	public Long getFlagStartDate() {
		return flagStartDate;
	}
	public void setFlagStartDate(Long flagStartDate) {
		this.flagStartDate = flagStartDate;
	}
	
	
	

}
