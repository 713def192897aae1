/*
 * Holds one route payment as fields with getters and setters and no logic. It repeats a subset of
 * ARTransaction's fields, but here it neither links to one nor converts into one. Its accessor
 * names differ in spelling from ARTransaction's, for example getBillToCustomerLink against
 * getBillToCustomerLinK and getArtransactionType against getARTransactionType, which matters to
 * code that copies values between the two.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;

/**
 * A payment taken on a route, as an accounts-receivable credit waiting to be exported to the
 * receivables (ARTRANSACTIONSHADOW). paymentType: 0 cash, 1 check, 2 card.
 */
public class ARTransactionShadow extends PersistentObject {
	private BusinessUnit businessUnit;
	private CustomerLink billToCustomerLink;
	private CustomerLink delToCustomerLink;
	private Date artransactionDate;
	/**
	 * A free string that is not checked against the debit or credit code of artransactionType.
	 */
	private String debitCredit;
	private ARTransactionType artransactionType;
	private Currency currency;
	/**
	 * Stored as a double, and no sign convention is enforced.
	 */
	private double amount;
	private Route route;
	private String remitIdentification;
	/**
	 * An int with no range check, so the setter stores a value outside the codes in the class
	 * description unchanged.
	 */
	private int paymentType;
	/**
	 * Starts false for a new shadow and changes only through setExported.
	 */
	private boolean exported;

	public ARTransactionShadow() {
	}

	/**
	 * Passes the id to PersistentObject; every other field keeps its default.
	 */
	public ARTransactionShadow(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getBillToCustomerLink() {
		return billToCustomerLink;
	}

	public void setBillToCustomerLink(CustomerLink billToCustomerLink) {
		this.billToCustomerLink = billToCustomerLink;
	}

	public CustomerLink getDelToCustomerLink() {
		return delToCustomerLink;
	}

	public void setDelToCustomerLink(CustomerLink delToCustomerLink) {
		this.delToCustomerLink = delToCustomerLink;
	}

	public Date getArtransactionDate() {
		return artransactionDate;
	}

	public void setArtransactionDate(Date artransactionDate) {
		this.artransactionDate = artransactionDate;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public ARTransactionType getArtransactionType() {
		return artransactionType;
	}

	public void setArtransactionType(ARTransactionType artransactionType) {
		this.artransactionType = artransactionType;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}
}
