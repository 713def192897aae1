package obvatia.dto.pa;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery dates (yyyyMMdd) from today on with packing notes still to pack.
 */
public class PADeliveryDaysDTO {

	private String errorCode;
	/**
	 * Each entry is a yyyyMMdd number, year*10000 + month*100 + day. The list starts empty, not
	 * null.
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
