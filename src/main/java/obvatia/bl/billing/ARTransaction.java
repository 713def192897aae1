/*
 * Holds one receivables transaction as fields, plus two pieces of logic: a check of whether today
 * is still inside the linked invoice's early payment term, and a shallow copy. Amounts, balance
 * and status are stored as given. The class derives no open amount from amount and
 * totalAppliedAmount.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.time.LocalDate;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

/**
 * An accounts-receivable transaction: an invoice or charge (debit "D") or a payment or credit (credit "C") of a customer.
 */
public class ARTransaction extends PersistentObject implements Cloneable {

	private BusinessUnit businessUnit;
	private BusinessUnit processBusinessUnit;
	private CustomerLink billToCustomerLinK;
	private CustomerLink delToCustomerLink;
	/**
	 * The transaction's own date, separate from the invoice date that the early payment check
	 * reads from invoiceHeader.
	 */
	private Date artransactionDate;
	private String debitCredit;
	private ARTransactionType aRTransactionType;
	private Currency currency;
	private double amount;
	/**
	 * Stored apart from amount; nothing here keeps it at or below amount or derives a remaining
	 * balance from the two.
	 */
	private double totalAppliedAmount;
	private double discount;
	private boolean discounted;
	private Route route;
	private String remitIdentification;
	private int paymenttype;
	/**
	 * The early payment check reads this header's invoice date and discount days, and a null
	 * header makes that check return false.
	 */
	private InvoiceHeader invoiceHeader;
	/**
	 * Held as its own long beside invoiceHeader, and setting one does not update the other.
	 */
	private long invoiceNumber;
	private String remark;
	private RemitBatch remitBatch;
	/**
	 * A boxed Double, so unlike the primitive amounts it can be null, and a new transaction starts
	 * with null here.
	 */
	private Double aRBalance;
	private int exportStatus;
	/**
	 * The other transaction is held as a long id rather than a reference, so makeCopy gives the
	 * copy the same number.
	 */
	private long originalArtransaction;
	private int origin;
	private boolean isOpen_YN;

	public ARTransaction() {
	}

	public ARTransaction(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public CustomerLink getBillToCustomerLinK() {
		return billToCustomerLinK;
	}

	public void setBillToCustomerLinK(CustomerLink billToCustomerLinK) {
		this.billToCustomerLinK = billToCustomerLinK;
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

	public ARTransactionType getARTransactionType() {
		return aRTransactionType;
	}

	public void setARTransactionType(ARTransactionType aRTransactionType) {
		this.aRTransactionType = aRTransactionType;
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

	public double getTotalAppliedAmount() {
		return totalAppliedAmount;
	}

	public void setTotalAppliedAmount(double totalAppliedAmount) {
		this.totalAppliedAmount = totalAppliedAmount;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public boolean isDiscounted() {
		return discounted;
	}

	public void setDiscounted(boolean discounted) {
		this.discounted = discounted;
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

	public int getPaymenttype() {
		return paymenttype;
	}

	public void setPaymenttype(int paymenttype) {
		this.paymenttype = paymenttype;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public RemitBatch getRemitBatch() {
		return remitBatch;
	}

	public void setRemitBatch(RemitBatch remitBatch) {
		this.remitBatch = remitBatch;
	}

	public void setARBalance(Double aRBalance) {
		this.aRBalance = aRBalance;
	}

	public int getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}

	public long getOriginalArtransaction() {
		return originalArtransaction;
	}

	public void setOriginalArtransaction(long originalArtransaction) {
		this.originalArtransaction = originalArtransaction;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public boolean isIsOpen_YN() {
		return isOpen_YN;
	}

	public void setIsOpen_YN(boolean isOpen_YN) {
		this.isOpen_YN = isOpen_YN;
	}

	/**
	 * Whether today lies within the early payment term of the invoice: no later than its invoice
	 * date plus the payment discount days.
	 */
	public boolean isInvoiceInEarlyPaymentTerm() {
		// Without an invoice or an invoice date there is no term to measure, so the result is
		// false instead of an exception.
		if (invoiceHeader == null || invoiceHeader.getInvoiceDate() == null) {
			return false;
		}
		// Converts the invoice date to LocalDate and adds the discount days: an invoice dated day
		// 1 with 10 discount days gives day 11 as the last day. With 0 days the last day is the
		// invoice date itself.
		LocalDate lastDay = invoiceHeader.getInvoiceDate().toLocalDate().plusDays(invoiceHeader.getPaymentDiscountDays());
		// Reads the system clock in the default time zone. The last day counts as inside the term,
		// so on day 11 the result is true and from day 12 it is false. An invoice dated in the
		// future also gives true.
		return !LocalDate.now().isAfter(lastDay);
	}

	/**
	 * A copy of the transaction with the same values (the linked objects are shared).
	 */
	public ARTransaction makeCopy() {
		// Editing a shared linked object through the copy is seen by the original, but assigning a
		// new object to a field of the copy is not.
		try {
			return (ARTransaction) clone();
		} catch (CloneNotSupportedException e) {
			// clone() declares the checked CloneNotSupportedException; this class implements
			// Cloneable, and the exception is rethrown unchecked so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
