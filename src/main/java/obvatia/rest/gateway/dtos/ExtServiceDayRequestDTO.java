/*
 * Request object extending GatewayRequestDTO that bounds a query by fromDate and toDate and adds a
 * language code and a delivery point code.
 */
package obvatia.rest.gateway.dtos;

/**
 * Selection of the extra service days of a customer between two dates (yyyyMMdd).
 */
public class ExtServiceDayRequestDTO extends GatewayRequestDTO {

	/**
	 * Primitive longs, so a bound that is not sent reads as 0 rather than null.
	 */
	private long fromDate;
	private long toDate;
	private String languageCode;
	private String deliveryPointCode;

	public long getFromDate() {
		return fromDate;
	}

	public void setFromDate(long fromDate) {
		this.fromDate = fromDate;
	}

	public long getToDate() {
		return toDate;
	}

	public void setToDate(long toDate) {
		this.toDate = toDate;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}
}
