package obvatia.bl.billing.bm6;

import java.io.Serializable;

/**
 * The billing method 6 factors of one delivery day of the week (1 = Monday ... 7 = Sunday): the
 * circulating inventory multiplier and the share of the weekly load delivered that day.
 */
public class DeliveryDayBM6 implements Serializable {

	private int day;
	/**
	 * Both factors are Doubles and may be null; callers must check before unboxing.
	 */
	private Double circInventoryMultiplier;
	private Double loadPercentPerDay;

	/**
	 * Leaves day at 0, outside 1 to 7, until setDay is called.
	 */
	public DeliveryDayBM6() {
	}

	public DeliveryDayBM6(int day, Double circInventoryMultiplier, Double loadPercentPerDay) {
		// day is not checked against 1 to 7.
		this.day = day;
		this.circInventoryMultiplier = circInventoryMultiplier;
		this.loadPercentPerDay = loadPercentPerDay;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public Double getCircInventoryMultiplier() {
		return circInventoryMultiplier;
	}

	public void setCircInventoryMultiplier(Double circInventoryMultiplier) {
		this.circInventoryMultiplier = circInventoryMultiplier;
	}

	public Double getLoadPercentPerDay() {
		return loadPercentPerDay;
	}

	public void setLoadPercentPerDay(Double loadPercentPerDay) {
		this.loadPercentPerDay = loadPercentPerDay;
	}
}
