/*
 * Carries the key of one wearer inventory line and the modifications for it: the wearer number and
 * sequence number, the product, size and finishing method codes, and the list of modifications. It
 * adds these to what GatewayRequestDTO holds, as plain fields with getters and setters and no
 * checks.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

/**
 * The modifications a wearer inventory gets instead of its current ones.
 */
public class WearerInventoryModificationRequestDTO extends GatewayRequestDTO {

	/**
	 * Both numbers are primitives, so when they are never set they read 0, and an absent value
	 * cannot be told from 0.
	 */
	private long wearerNumber;
	private int sequenceNumber;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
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

	public List<ModificationDTO> getModifications() {
		return modifications;
	}

	/**
	 * Keeps the caller's list itself and not a copy, and the getter returns that same list, so
	 * changes made through either show in the request.
	 */
	public void setModifications(List<ModificationDTO> modifications) {
		this.modifications = modifications;
	}
}
