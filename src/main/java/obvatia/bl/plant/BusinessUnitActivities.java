/*
 * A persistent record that pairs an activity with the business unit that processes it and the
 * business unit that invoices it.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

/**
 * An activity a business unit processes, and the business unit that invoices it.
 */
public class BusinessUnitActivities extends PersistentObject {

	private BusinessUnit businessUnit;
	private Activity activity;
	/**
	 * This may name a different business unit from businessUnit or the same one; nothing in this
	 * class requires either.
	 */
	private BusinessUnit invoicedbyBussinesUnit;

	public BusinessUnitActivities() {
	}

	public BusinessUnitActivities(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public BusinessUnit getInvoicedbyBussinesUnit() {
		return invoicedbyBussinesUnit;
	}

	public void setInvoicedbyBussinesUnit(BusinessUnit invoicedbyBussinesUnit) {
		this.invoicedbyBussinesUnit = invoicedbyBussinesUnit;
	}
}
