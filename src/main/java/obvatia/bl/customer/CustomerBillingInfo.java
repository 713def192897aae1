/*
 * Holds a customer's billing settings as one persistent object. These cover who pays (another
 * customer plus an int type), two extra name lines, the invoice address and payment terms, finance
 * charge settings, statement layout and start date, and a sending setting. All members are plain
 * accessors with no validation or derived values, so callers must keep related fields consistent
 * with one another.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.FormLayout;
import java.sql.Date;

public class CustomerBillingInfo extends PersistentObject {

	/**
	 * Null until set; nothing here requires it or checks it against any other field.
	 */
	private Customer payByCustomer;
	/**
	 * An int code with no named constants or range check here; 0 when unset.
	 */
	private int payByCustomerType;
	private String extraname1;
	private String extraname2;
	private Address invoiceAddress;
	private PaymentTerms paymentTerms;
	private int financeChargePutOn;
	/**
	 * Stored as given, so zero or negative day counts are not rejected here.
	 */
	private int financeChargeDays;
	/**
	 * False until set, as for any boolean field.
	 */
	private boolean fullPaymentOnDelivery;
	private FormLayout statementLayout;
	/**
	 * A java.sql.Date, which by JDBC convention carries only the date and no time of day.
	 */
	private Date statementHandlingStartDate;
	/**
	 * An int rather than a boolean, so it can hold more than two settings; no constants for its
	 * values appear here.
	 */
	private int sendStatement;

	/**
	 * Leaves every field at its default (null, 0 or false) and the id to PersistentObject's no-arg
	 * constructor.
	 */
	public CustomerBillingInfo() {
		super();
	}

	public CustomerBillingInfo(long id) {
		super(id);
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public int getPayByCustomerType() {
		return payByCustomerType;
	}

	public void setPayByCustomerType(int payByCustomerType) {
		this.payByCustomerType = payByCustomerType;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public int getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(int financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public boolean isFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	public FormLayout getStatementLayout() {
		return statementLayout;
	}

	public void setStatementLayout(FormLayout statementLayout) {
		this.statementLayout = statementLayout;
	}

	public Date getStatementHandlingStartDate() {
		return statementHandlingStartDate;
	}

	public void setStatementHandlingStartDate(Date statementHandlingStartDate) {
		this.statementHandlingStartDate = statementHandlingStartDate;
	}

	public int getSendStatement() {
		return sendStatement;
	}

	public void setSendStatement(int sendStatement) {
		this.sendStatement = sendStatement;
	}
}
