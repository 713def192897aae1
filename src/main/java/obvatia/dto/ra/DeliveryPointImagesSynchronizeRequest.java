/*
 * Upload from the route assistant that names the sender (mobile user, plant code, device code) and
 * carries the images it sends and the delivery point IDs it wants pictures for.
 */
package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of delivery points the route assistant sends, and the delivery points whose
 * pictures it wants.
 */
public class DeliveryPointImagesSynchronizeRequest {

	private String mobileUser;
	private String plantCode;
	private String mobileDeviceCode;
	/**
	 * Starts empty, like images, and the getters return the live lists. The IDs are boxed Long, so
	 * the list can hold null.
	 */
	private List<Long> deliveryPointIDs = new ArrayList<>();
	private List<RADeliveryPointImageDTO> images = new ArrayList<>();

	public String getMobileUser() {
		return mobileUser;
	}

	public void setMobileUser(String mobileUser) {
		this.mobileUser = mobileUser;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}

	public List<Long> getDeliveryPointIDs() {
		return deliveryPointIDs;
	}

	public void setDeliveryPointIDs(List<Long> deliveryPointIDs) {
		this.deliveryPointIDs = deliveryPointIDs;
	}

	public List<RADeliveryPointImageDTO> getImages() {
		return images;
	}

	public void setImages(List<RADeliveryPointImageDTO> images) {
		this.images = images;
	}
}
