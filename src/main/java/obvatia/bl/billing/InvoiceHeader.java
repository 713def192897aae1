/*
 * Holds one invoice with its lines and the data around them. That data covers who is billed
 * (customer, debtor, currency, cost center), the business unit and frequency it is invoiced under,
 * and its dates and period. It also holds the route and stop it is tied to, the payment figures,
 * and the list of its InvoiceLine objects. An optional InvoiceHeaderUS carries the US tax state,
 * city and county. Every member is a plain getter or setter with no checks, so any rule between
 * fields, such as the order of the period dates or the totals of the lines, is kept by the code
 * that fills the header.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * An invoice (table INVOICEHEADER) with its lines.
 */
public class InvoiceHeader extends PersistentObject {

	/**
	 * Kept apart from the persistent ID given to the constructor; nothing here assigns or checks
	 * it.
	 */
	private long invoiceNumber;
	private Customer customer;
	private Debtor debtor;
	private Currency currency;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * Null until set; InvoiceFrequency offers isWeekly() and a static cut-off date calculation on
	 * its number, but this header does not call them itself.
	 */
	private InvoiceFrequency invoiceFrequency;
	private int invoiceType;
	private CostCenter costCenter;
	private Status status;
	private Date invoiceDate;
	private Date startDate;
	private Date endDate;
	private Date nextPeriodStartDate;
	private RouteControl routeControl;
	private Stop stop;
	private String formLayoutCode;
	private double cashCollected;
	private double payThisAmount;
	private String checkNumber;
	private double paymentDiscount;
	private int paymentDiscountDays;
	/**
	 * Starts as an empty ArrayList, so a new header returns an empty list rather than null;
	 * setInvoiceLines replaces the list object itself, and a null passed there is stored as is.
	 */
	private List<InvoiceLine> invoiceLines = new ArrayList<>();
	/**
	 * Null until set; a header without it has no tax state, city or county.
	 */
	private InvoiceHeaderUS invoiceHeaderUS;

	public InvoiceHeader() {
		super();
	}

	public InvoiceHeader(long id) {
		super(id);
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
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

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getNextPeriodStartDate() {
		return nextPeriodStartDate;
	}

	public void setNextPeriodStartDate(Date nextPeriodStartDate) {
		this.nextPeriodStartDate = nextPeriodStartDate;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getFormLayoutCode() {
		return formLayoutCode;
	}

	public void setFormLayoutCode(String formLayoutCode) {
		this.formLayoutCode = formLayoutCode;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public int getPaymentDiscountDays() {
		return paymentDiscountDays;
	}

	public void setPaymentDiscountDays(int paymentDiscountDays) {
		this.paymentDiscountDays = paymentDiscountDays;
	}

	/**
	 * Returns the field itself as a raw List, not a copy, so callers cast elements to InvoiceLine,
	 * and any add or remove they make changes this header's lines.
	 */
	@SuppressWarnings("rawtypes")
	public List getInvoiceLines() {
		return invoiceLines;
	}

	/**
	 * Keeps the caller's list object; the lines' own invoiceHeader references are not set here, so
	 * callers keep both sides matching.
	 */
	public void setInvoiceLines(List<InvoiceLine> invoiceLines) {
		this.invoiceLines = invoiceLines;
	}

	public InvoiceHeaderUS getInvoiceHeaderUS() {
		return invoiceHeaderUS;
	}

	public void setInvoiceHeaderUS(InvoiceHeaderUS invoiceHeaderUS) {
		this.invoiceHeaderUS = invoiceHeaderUS;
	}
}
