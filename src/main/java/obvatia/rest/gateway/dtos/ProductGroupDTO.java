/*
 * Describes one product group as flat nullable data: identifying codes, an active flag, nine
 * separately held turnover group codes and two exclusion flags. Each field is read and written
 * unchanged through its own accessor pair; nothing is validated, and no setter touches another
 * field, so they may be set in any order.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

/**
 * Extends ABSRestReponseEntity, as ProductDTO does, and declares no constructor of its own.
 */
public class ProductGroupDTO extends ABSRestReponseEntity
{
	
	private String code; 
	private String description; 
	/**
	 * Boolean wrapper: null, true and false are three distinct states, and unboxing null throws a
	 * NullPointerException.
	 */
	private Boolean active; 
	private String activityCode; 
	private String taxGroupCode; 
	/**
	 * Nine turnover group codes follow, one String per field; none is checked against the others,
	 * so two may hold the same code.
	 */
	private String rentTurnoverGroupCode; 
	private String washTurnoverGroupCode; 
	private String replacementTurnoverGroupCode; 
	private String salesTurnoverGroupCode; 
	private String lossTurnoverGroupCode; 
	private String advanceTurnoverGroupCode; 
	private String correctionsTurnoverGroupCode; 
	/**
	 * The COG part of the name stays in capitals in the accessors getWashCOGTurnoverGroupCode and
	 * setWashCOGTurnoverGroupCode.
	 */
	private String washCOGTurnoverGroupCode; 
	private String rentNotReturnedTurnoverGroupCode; 
	/**
	 * The two exclusion flags are independent Booleans; setting one leaves the other as it was.
	 */
	private Boolean excludeCorrShortages; 
	private Boolean excludeCorrOrderDeliveries; 
	/**
	 * legacyCode is held alongside code with no mapping between them in this class.
	 */
	private String legacyCode;
	
	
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
	/**
	 * Uses get, not is, because the JavaBeans is prefix applies to primitive boolean, not the
	 * Boolean wrapper.
	 */
	public Boolean getActive() {
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	public String getActivityCode() {
		return activityCode;
	}
	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}
	public String getTaxGroupCode() {
		return taxGroupCode;
	}
	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}
	public String getRentTurnoverGroupCode() {
		return rentTurnoverGroupCode;
	}
	public void setRentTurnoverGroupCode(String rentTurnoverGroupCode) {
		this.rentTurnoverGroupCode = rentTurnoverGroupCode;
	}
	public String getWashTurnoverGroupCode() {
		return washTurnoverGroupCode;
	}
	public void setWashTurnoverGroupCode(String washTurnoverGroupCode) {
		this.washTurnoverGroupCode = washTurnoverGroupCode;
	}
	public String getReplacementTurnoverGroupCode() {
		return replacementTurnoverGroupCode;
	}
	public void setReplacementTurnoverGroupCode(String replacementTurnoverGroupCode) {
		this.replacementTurnoverGroupCode = replacementTurnoverGroupCode;
	}
	public String getSalesTurnoverGroupCode() {
		return salesTurnoverGroupCode;
	}
	public void setSalesTurnoverGroupCode(String salesTurnoverGroupCode) {
		this.salesTurnoverGroupCode = salesTurnoverGroupCode;
	}
	public String getLossTurnoverGroupCode() {
		return lossTurnoverGroupCode;
	}
	public void setLossTurnoverGroupCode(String lossTurnoverGroupCode) {
		this.lossTurnoverGroupCode = lossTurnoverGroupCode;
	}
	public String getAdvanceTurnoverGroupCode() {
		return advanceTurnoverGroupCode;
	}
	public void setAdvanceTurnoverGroupCode(String advanceTurnoverGroupCode) {
		this.advanceTurnoverGroupCode = advanceTurnoverGroupCode;
	}
	public String getCorrectionsTurnoverGroupCode() {
		return correctionsTurnoverGroupCode;
	}
	public void setCorrectionsTurnoverGroupCode(String correctionsTurnoverGroupCode) {
		this.correctionsTurnoverGroupCode = correctionsTurnoverGroupCode;
	}
	public String getWashCOGTurnoverGroupCode() {
		return washCOGTurnoverGroupCode;
	}
	public void setWashCOGTurnoverGroupCode(String washCOGTurnoverGroupCode) {
		this.washCOGTurnoverGroupCode = washCOGTurnoverGroupCode;
	}
	public String getRentNotReturnedTurnoverGroupCode() {
		return rentNotReturnedTurnoverGroupCode;
	}
	public void setRentNotReturnedTurnoverGroupCode(String rentNotReturnedTurnoverGroupCode) {
		this.rentNotReturnedTurnoverGroupCode = rentNotReturnedTurnoverGroupCode;
	}
	/**
	 * Returns null when the flag was never set, which callers must not read as false.
	 */
	public Boolean getExcludeCorrShortages() {
		return excludeCorrShortages;
	}
	public void setExcludeCorrShortages(Boolean excludeCorrShortages) {
		this.excludeCorrShortages = excludeCorrShortages;
	}
	public Boolean getExcludeCorrOrderDeliveries() {
		return excludeCorrOrderDeliveries;
	}
	public void setExcludeCorrOrderDeliveries(Boolean excludeCorrOrderDeliveries) {
		this.excludeCorrOrderDeliveries = excludeCorrOrderDeliveries;
	}
	public String getLegacyCode() {
		return legacyCode;
	}
	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}
	
	
	
}
