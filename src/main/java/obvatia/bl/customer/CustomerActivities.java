/*
 * Links one customer to one activity together with the business units that process and invoice it,
 * an invoice frequency, a cut-off date and three invoicing flags. Each flag has a def companion
 * that only the three-flag constructor sets, always all true at once; the ID and empty
 * constructors leave them false. makeCopy builds a new object on the same ID and also carries over
 * the inherited system user ID and timestamp.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import java.sql.Date;

public class CustomerActivities extends PersistentObject {

	private Customer customer;
	private Activity activity;
	private BusinessUnit processBusinessUnit;
	private BusinessUnit invoiceBusinessUnit;
	private InvoiceFrequency invoiceFrequency;
	/**
	 * Held by reference as a mutable java.sql.Date; makeCopy passes this same object to the copy.
	 */
	private Date cutOffDate;
	private boolean finalInvoiceCreated;
	private boolean separateInvoice;
	private boolean includeNotActivityRelCharges;
	/**
	 * The def fields have getters but no setters; only the three-flag constructor writes them.
	 */
	private boolean defFinalInvCreate;
	private boolean defSeparateInv;
	private boolean defIncludeNotActiv;

	/**
	 * Leaves the three flags and their def companions false and the references null.
	 */
	public CustomerActivities() {
		super();
	}

	public CustomerActivities(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public boolean isFinalInvoiceCreated() {
		return finalInvoiceCreated;
	}

	public void setFinalInvoiceCreated(boolean finalInvoiceCreated) {
		this.finalInvoiceCreated = finalInvoiceCreated;
	}

	public boolean isSeparateInvoice() {
		return separateInvoice;
	}

	public void setSeparateInvoice(boolean separateInvoice) {
		this.separateInvoice = separateInvoice;
	}

	public boolean isIncludeNotActivityRelCharges() {
		return includeNotActivityRelCharges;
	}

	public void setIncludeNotActivityRelCharges(boolean includeNotActivityRelCharges) {
		this.includeNotActivityRelCharges = includeNotActivityRelCharges;
	}

	public boolean isDefFinalInvCreate() {
		return defFinalInvCreate;
	}

	public boolean isDefSeparateInv() {
		return defSeparateInv;
	}

	public boolean isDefIncludeNotActiv() {
		return defIncludeNotActiv;
	}

	/**
	 * The flags given here count as defined by the caller: an update copies them onto the stored
	 * row.
	 */
	public CustomerActivities(boolean finalInvoiceCreated, boolean separateInvoice, boolean includeNotActivityRelCharges) {
		// Uses the no-argument superclass constructor, so the ID is left to PersistentObject's
		// defaults rather than given here.
		super();
		this.finalInvoiceCreated = finalInvoiceCreated;
		this.separateInvoice = separateInvoice;
		this.includeNotActivityRelCharges = includeNotActivityRelCharges;
		// All three def flags become true together, even though the caller supplies only the flag
		// values; isDefFinalInvCreate, isDefSeparateInv and isDefIncludeNotActiv then return true.
		this.defFinalInvCreate = true;
		this.defSeparateInv = true;
		this.defIncludeNotActiv = true;
	}

	/**
	 * A copy with the same ID and keys (customer, activity, business units); the flags are not
	 * marked as defined.
	 */
	public CustomerActivities makeCopy() {
		// Built through the ID constructor, which is why the def fields of the copy keep their
		// default of false.
		CustomerActivities copy = new CustomerActivities(getID());
		// These setters pass the same object references, not duplicates, so changes made to the
		// Customer, Activity, business units or cut-off date through the copy also show in the
		// original.
		copy.setCustomer(customer);
		copy.setActivity(activity);
		copy.setProcessBusinessUnit(processBusinessUnit);
		copy.setInvoiceBusinessUnit(invoiceBusinessUnit);
		copy.setInvoiceFrequency(invoiceFrequency);
		copy.setCutOffDate(cutOffDate);
		copy.setFinalInvoiceCreated(finalInvoiceCreated);
		copy.setSeparateInvoice(separateInvoice);
		copy.setIncludeNotActivityRelCharges(includeNotActivityRelCharges);
		// System user ID and timestamp come from the inherited accessors; the setters above do not
		// cover them, so without these two lines the copy would keep the defaults set by the ID
		// constructor.
		copy.setSystemUserID(getSystemUserID());
		copy.setTimestamp(getTimestamp());
		return copy;
	}
}
