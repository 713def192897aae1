/*
 * Carries one product line for the packing note of a manual consignment note as plain fields with
 * getters and setters and no logic. Nothing is computed here, so whatever fills the object decides
 * every value. It is Serializable, and because there is no explicit constructor every field starts
 * at 0 or null.
 */
package obvatia.dto.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

/**
 * A product (ID) put on the packing note of a manual consignment note: size, finishing method,
 * quantities delivered (customer owned apart) and what the product and the customer's product list
 * say about packing sequence, put-up type and custom code and description.
 */
public class DTOProductForConsNote implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Upper-case field name, reached through getID and setID.
	 */
	private long ID;
	/**
	 * Stored by reference, not copied, so later changes to the SizeDefinition or FinishingMethod
	 * object show through this DTO.
	 */
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private int deliveredQty;
	/**
	 * Held apart from deliveredQty; neither quantity is derived from the other here.
	 */
	private int deliveredCogQty;
	private int productPackingSeq;
	/**
	 * The product's own put-up type and the product-list specific one below are kept side by side;
	 * choosing which one applies is left to the code that reads them.
	 */
	private int productPutUpType;
	private int plpcSpecificPutUpType;
	private String plpcCustomCode;
	private String plpcCustomDesc;

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		this.ID = id;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public int getProductPackingSeq() {
		return productPackingSeq;
	}

	public void setProductPackingSeq(int productPackingSeq) {
		this.productPackingSeq = productPackingSeq;
	}

	public int getProductPutUpType() {
		return productPutUpType;
	}

	public void setProductPutUpType(int productPutUpType) {
		this.productPutUpType = productPutUpType;
	}

	public int getPlpcSpecificPutUpType() {
		return plpcSpecificPutUpType;
	}

	public void setPlpcSpecificPutUpType(int plpcSpecificPutUpType) {
		this.plpcSpecificPutUpType = plpcSpecificPutUpType;
	}

	public String getPlpcCustomCode() {
		return plpcCustomCode;
	}

	public void setPlpcCustomCode(String plpcCustomCode) {
		this.plpcCustomCode = plpcCustomCode;
	}

	public String getPlpcCustomDesc() {
		return plpcCustomDesc;
	}

	public void setPlpcCustomDesc(String plpcCustomDesc) {
		this.plpcCustomDesc = plpcCustomDesc;
	}
}
