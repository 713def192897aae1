package obvatia.dto.bpa.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery days (yyyyMMdd) with mats still to pack in the plant of the session.
 */
public class BPADeliveryDaysResponseDTO {

	private String errorCode;
	/**
	 * The days are boxed Longs in yyyyMMdd form, and the list starts empty, not null.
	 */
	private List<Long> deliveryDays = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<Long> getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(List<Long> deliveryDays) {
		this.deliveryDays = deliveryDays;
	}
}
