/*
 * Request to change a wearer's product or size. It carries the current and new product and size
 * codes side by side, the activation details for the change, per-item limits, work-order settings
 * and a list of modifications. Each field has only a getter and setter, so any rule on which
 * fields go together is applied by whatever reads the request.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class ProductSizeChangeRequestDTO extends GatewayRequestDTO {

	/**
	 * Primitive long, so an unset wearer or sequence number reads as 0 rather than null.
	 */
	private long wearerNumber;
	private long sequenceNumber;
	/**
	 * Old and new codes are kept as pairs; nothing here checks that a new code differs from the
	 * current one or that either is present.
	 */
	private String productCode;
	private String newProductCode;
	private String sizeCode;
	private String newSizeCode;

	private String finishingMethodCode;
	/**
	 * The activation date is a plain long; this class fixes no unit or epoch, and an unset value
	 * is 0.
	 */
	private long dateActive;
	private String emblemTemplate;

	private String specialGrade;
	private String seasonCode;
	private String remark;

	/**
	 * Integer wrappers, so null can stand for a limit that was not given, while 0 stays a real
	 * value.
	 */
	private Integer dispenseCredit;
	private Integer maxInventory;
	private Integer changesPerWeek;
	/**
	 * Work-order fields share the wo prefix; woDeliverFrom and woCustomerOwned are primitives, so
	 * they default to 0 and false when not sent.
	 */
	private String woReferenceNumber;
	private String woReasonCode;
	private int woDeliverFrom;
	private boolean woCustomerOwned;
	private String woRemark;

	/**
	 * Stored as the caller's list reference; it stays null unless set.
	 */
	private List<ModificationDTO> modifications;
	
	public long getWearerNumber() {
		return wearerNumber;
	}
	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
	public long getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getNewProductCode() {
		return newProductCode;
	}
	public void setNewProductCode(String newProductCode) {
		this.newProductCode = newProductCode;
	}
	public String getSizeCode() {
		return sizeCode;
	}
	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
	public String getNewSizeCode() {
		return newSizeCode;
	}
	public void setNewSizeCode(String newSizeCode) {
		this.newSizeCode = newSizeCode;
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
	public String getEmblemTemplate() {
		return emblemTemplate;
	}
	public void setEmblemTemplate(String emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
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
	public Integer getMaxInventory() {
		return maxInventory;
	}
	public void setMaxInventory(Integer maxInventory) {
		this.maxInventory = maxInventory;
	}
	public Integer getChangesPerWeek() {
		return changesPerWeek;
	}
	public void setChangesPerWeek(Integer changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}
	public List<ModificationDTO> getModifications() {
		return modifications;
	}
	public void setModifications(List<ModificationDTO> modifications) {
		this.modifications = modifications;
	}
	public String getSpecialGrade() {
		return specialGrade;
	}
	public void setSpecialGrade(String specialGrade) {
		this.specialGrade = specialGrade;
	}
	public String getWoReferenceNumber() {
		return woReferenceNumber;
	}
	public void setWoReferenceNumber(String woReferenceNumber) {
		this.woReferenceNumber = woReferenceNumber;
	}
	public String getWoReasonCode() {
		return woReasonCode;
	}
	public void setWoReasonCode(String woReasonCode) {
		this.woReasonCode = woReasonCode;
	}
	public int getWoDeliverFrom() {
		return woDeliverFrom;
	}
	public void setWoDeliverFrom(int woDeliverFrom) {
		this.woDeliverFrom = woDeliverFrom;
	}
	public boolean isWoCustomerOwned() {
		return woCustomerOwned;
	}
	public void setWoCustomerOwned(boolean woCustomerOwned) {
		this.woCustomerOwned = woCustomerOwned;
	}
	public String getWoRemark() {
		return woRemark;
	}
	public void setWoRemark(String woRemark) {
		this.woRemark = woRemark;
	}
	
}
