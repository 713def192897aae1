package obvatia.bl.billing.bm6;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing method 6 factors of a contract product (ID = the contract product) per delivery
 * day.
 */
public class ContractProductBM6 extends PersistentObject {

	/**
	 * Starts as an empty list, so the getter is not null unless null is set.
	 * loadContractProductBM6 replaces the list.
	 */
	private List<DeliveryDayBM6> delDaysPerWeek = new ArrayList<>();

	public ContractProductBM6() {
		super();
	}

	public ContractProductBM6(long id) {
		super(id);
	}

	public List<DeliveryDayBM6> getDelDaysPerWeek() {
		return delDaysPerWeek;
	}

	public void setDelDaysPerWeek(List<DeliveryDayBM6> delDaysPerWeek) {
		this.delDaysPerWeek = delDaysPerWeek;
	}
}
