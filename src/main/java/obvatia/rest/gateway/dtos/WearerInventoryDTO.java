/*
 * Describes one inventory line of a wearer, keyed by wearer number, sequence number, product, size
 * and finishing method codes. With the keys come active and inactive dates, emblem template,
 * special grade, inventory counts, weekly changes, season, remark, dispense credit and a list of
 * modifications. The same five keys appear in ReactivateWearerInventoryDTO and
 * WearerInventoryEndDateRequestDTO. Key numbers and dates are primitives that read 0 when unset,
 * while the counts are Integers that can be null.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

/**
 * The inventory of a product, size and finishing method of a wearer employment.
 */
public class WearerInventoryDTO extends GatewayRequestDTO {

	/**
	 * The five key fields; wearer and sequence numbers are primitives, so unset ones read 0, and
	 * the three codes are null until set.
	 */
	private long wearerNumber;
	private int sequenceNumber;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	/**
	 * Dates as primitive longs; an unset one reads 0, and nothing here checks that the inactive
	 * date comes after the active one.
	 */
	private long dateActive;
	private long dateInactive;
	private String emblemTemplate;
	private String specialGrade;
	/**
	 * maxInventory, circInventory and changesPerWeek are Integers, null when not given; no check
	 * ties circInventory to maxInventory.
	 */
	private Integer maxInventory;
	private Integer circInventory;
	private Integer changesPerWeek;
	private String seasonCode;
	private String remark;
	/**
	 * An Integer, held for this inventory line apart from the dispense credit of
	 * WearerEmploymentDTO.
	 */
	private Integer dispenseCredit;
	/**
	 * The list reference is stored and returned as given and is null until set.
	 */
	private List<ModificationDTO> modifications;

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public long getDateActive() {
		return dateActive;
	}

	public void setDateActive(long dateActive) {
		this.dateActive = dateActive;
	}

	public long getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
	}

	public String getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(String emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public String getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(String specialGrade) {
		this.specialGrade = specialGrade;
	}

	public Integer getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(Integer maxInventory) {
		this.maxInventory = maxInventory;
	}

	public Integer getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(Integer circInventory) {
		this.circInventory = circInventory;
	}

	public Integer getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(Integer changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public String getSeasonCode() {
		return seasonCode;
	}

	public void setSeasonCode(String seasonCode) {
		this.seasonCode = seasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(Integer dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public List<ModificationDTO> getModifications() {
		return modifications;
	}

	public void setModifications(List<ModificationDTO> modifications) {
		this.modifications = modifications;
	}
}
