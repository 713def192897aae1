/*
 * Describes one batch line by IDs: consumption point, product, size and finishing method, plus the
 * delivery date, with no quantity field.
 */
package obvatia.dto.ors;

import java.sql.Date;

/**
 * One product/size/finishing method of a cleanroom batch for a consumption point and delivery
 * date.
 */
public class DTOCleanroomBatchDetails {
	/**
	 * The IDs are primitive longs, so one that is never set reads 0, while deliveryDate stays
	 * null.
	 */
	private long consPointID;
	private Date deliveryDate;
	private long productID;
	private long sizeID;
	/**
	 * Together with product and size, this ID separates two lines of the same product and size
	 * that are finished differently.
	 */
	private long finishingMethodID;

	public long getConsPointID() {
		return consPointID;
	}

	public void setConsPointID(long consPointID) {
		this.consPointID = consPointID;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}
}
