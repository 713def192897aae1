/*
 * Holds a contract's code, description, end date and three integer settings on top of the
 * persistent ID it inherits. It can only be built with an ID, since it has no no-argument
 * constructor. Its fields start null or 0 until set.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import java.sql.Date;

public class Contract extends PersistentObject {

	private String code;
	private String description;
	/**
	 * A java.sql.Date, so it holds a date without a time of day.
	 */
	private Date endDate;
	/**
	 * An int, unlike the long ID of the contract itself.
	 */
	private int nameLabelLayoutID;
	private int wearerInventoryControl;
	private int purchaseOrderType;

	public Contract(long id) {
		super(id);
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

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getNameLabelLayoutID() {
		return nameLabelLayoutID;
	}

	public void setNameLabelLayoutID(int nameLabelLayoutID) {
		this.nameLabelLayoutID = nameLabelLayoutID;
	}

	public int getWearerInventoryControl() {
		return wearerInventoryControl;
	}

	public void setWearerInventoryControl(int wearerInventoryControl) {
		this.wearerInventoryControl = wearerInventoryControl;
	}

	public int getPurchaseOrderType() {
		return purchaseOrderType;
	}

	public void setPurchaseOrderType(int purchaseOrderType) {
		this.purchaseOrderType = purchaseOrderType;
	}
}
