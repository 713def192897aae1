package obvatia.dto.eca.request;

import obvatia.dto.eca.ECACountDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * What was used from the cart exchanged at the customer, to deliver again on the delivery date (in
 * the app's date format).
 */
public class ECAProcessCountsRequestDTO {

	private String appVersion;
	private String containerIDCode;
	/**
	 * A long in the app's date format, not a java.sql.Date.
	 */
	private long deliveryDate;
	/**
	 * Starts empty rather than null. setCounts replaces the list object itself.
	 */
	private List<ECACountDTO> counts = new ArrayList<>();

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public List<ECACountDTO> getCounts() {
		return counts;
	}

	public void setCounts(List<ECACountDTO> counts) {
		this.counts = counts;
	}
}
