package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing method 6 factors of a product group (ID = the product group) in a plant per
 * delivery day.
 */
public class PlantPGSettingsBM6 extends PersistentObject {

	private long plantID;
	/**
	 * Starts as an empty list, so a new object never returns null here; the setter can still put
	 * null.
	 */
	private List<DeliveryDayBM6> delDaysPerWeek = new ArrayList<>();

	public PlantPGSettingsBM6() {
		super();
	}

	public PlantPGSettingsBM6(long id) {
		super(id);
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes change these settings.
	 */
	public List<DeliveryDayBM6> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(List<DeliveryDayBM6> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}
}
