/*
 * Holds a price as a Double with the startDate from which it applies, and both may be null.
 */
package obvatia.rest.gateway.dtos;

public class FixedChargeDTO {

	private Double price;
	private Long startDate;

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
}
