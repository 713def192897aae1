package obvatia.dto.ra;

/**
 * A picture of a delivery point (Base64 of the image file) taken with the route assistant; deleted
 * removes it.
 */
public class RADeliveryPointImageDTO {

	private long deliveryPointImageID;
	private long deliveryPointID;
	/**
	 * The whole file as a Base64 string, about 4 characters per 3 bytes: a 300 000-byte picture
	 * becomes 400 000 characters.
	 */
	private String image;
	private String remark;
	/**
	 * Defaults to false, so an image is removed only when the flag is set.
	 */
	private boolean deleted;

	public long getDeliveryPointImageID() {
		return deliveryPointImageID;
	}

	public void setDeliveryPointImageID(long deliveryPointImageID) {
		this.deliveryPointImageID = deliveryPointImageID;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
