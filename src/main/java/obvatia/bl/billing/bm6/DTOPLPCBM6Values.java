package obvatia.bl.billing.bm6;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The billing method 6 values of a contract line as stored: weekly usage, inventory maintenance
 * percentage, the number of delivery days of its standard deliveries and the factors per
 * delivery day that apply to it.
 */
public class DTOPLPCBM6Values implements Serializable {

	private long plpcID;
	/**
	 * 0 when no current factors were found.
	 */
	private int weeklyUsage;
	/**
	 * A Double, so it stays null when no factors were found, where weeklyUsage reads 0.
	 */
	private Double inventoryMaintPerc;
	/**
	 * Counted as of today, or as of an earlier end date after
	 * refreshDeliveryDaysNoFromDBIfEndDateModified.
	 */
	private int deliveryDaysNo;
	/**
	 * Empty, not null, when no level has factors or the line has no product.
	 */
	private List<DeliveryDayBM6> delDaysPerWeek = new ArrayList<>();

	public long getPlpcID() {
		return plpcID;
	}

	public void setPlpcID(long plpcID) {
		this.plpcID = plpcID;
	}

	public int getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(int weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}

	public Double getInventoryMaintPerc() {
		return inventoryMaintPerc;
	}

	public void setInventoryMaintPerc(Double inventoryMaintPerc) {
		this.inventoryMaintPerc = inventoryMaintPerc;
	}

	public int getDeliveryDaysNo() {
		return deliveryDaysNo;
	}

	public void setDeliveryDaysNo(int deliveryDaysNo) {
		this.deliveryDaysNo = deliveryDaysNo;
	}

	public List<DeliveryDayBM6> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(List<DeliveryDayBM6> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}
}
