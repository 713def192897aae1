package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing method 6 factors of a product (ID = the product) per delivery day.
 */
public class ProductBM6 extends PersistentObject {

	/**
	 * Starts empty; the getter returns this list itself and the setter replaces it, null included.
	 */
	private List<DeliveryDayBM6> delDaysPerWeek = new ArrayList<>();

	public ProductBM6() {
		super();
	}

	public ProductBM6(long id) {
		super(id);
	}

	public List<DeliveryDayBM6> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(List<DeliveryDayBM6> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}
}
