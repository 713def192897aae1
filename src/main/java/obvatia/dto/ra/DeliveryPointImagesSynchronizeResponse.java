/*
 * Carries an error code, which is null until set, and the images, an empty list by default.
 */
package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the delivery points asked for.
 */
public class DeliveryPointImagesSynchronizeResponse {

	private String errorCode;
	/**
	 * The getter returns this live list, so it can be filled in place.
	 */
	private List<RADeliveryPointImageDTO> images = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<RADeliveryPointImageDTO> getImages() {
		return images;
	}

	public void setImages(List<RADeliveryPointImageDTO> images) {
		this.images = images;
	}
}
