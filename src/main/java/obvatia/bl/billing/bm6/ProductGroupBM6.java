package obvatia.bl.billing.bm6;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;

/**
 * The billing method 6 factors of a product group (ID = the product group) per delivery day.
 */
public class ProductGroupBM6 extends PersistentObject {

	/**
	 * Starts empty; the getter returns this list itself and the setter replaces it, null included.
	 */
	private List<DeliveryDayBM6> delDaysPerWeek = new ArrayList<>();

	public ProductGroupBM6() {
		super();
	}

	/**
	 * The ID is the product group's ID.
	 */
	public ProductGroupBM6(long productGroupID) {
		super(productGroupID);
	}

	public List<DeliveryDayBM6> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(List<DeliveryDayBM6> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}
}
