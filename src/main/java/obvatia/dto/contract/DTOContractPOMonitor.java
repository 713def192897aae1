/*
 * Carries one contract purchase order with its dates, value, invoiced amount, warning limits and
 * the percentages and weeks remaining that go with it. Every value comes in through a setter and
 * leaves through a getter. The class computes nothing, so percInvoicedAmount, percentageRemaining
 * and estimatedWeeksRemaining are not recomputed when value or invoicedAmount change.
 */
package obvatia.dto.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;

public class DTOContractPOMonitor extends PersistentObject {

	/**
	 * Nothing in this class rounds by this count; the double amounts keep whatever precision they
	 * were set with.
	 */
	private int invoiceAmountDecimals;
	/**
	 * A raw int with no constants or range check here, so any value that is set is kept.
	 */
	private int closeAction;
	/**
	 * java.sql.Date is mutable and the setters keep the reference given, so changing that Date
	 * object afterwards also changes what this object returns.
	 */
	private Date startDate;
	private String purchaseOrderNumber;
	private Date expirationDate;
	/**
	 * Amounts are doubles, so values such as 0.1 are stored inexactly and percentages built from
	 * them carry floating-point rounding.
	 */
	private double value;
	private double invoicedAmount;
	private double warnPercentage;
	private int warnDays;
	private BusinessUnit businessUnit;
	private double percInvoicedAmount;
	private double maxPercentage;
	private boolean singleCustomerPO;
	private String contractCode;
	private String contractDescription;
	private double percentageRemaining;
	private long estimatedWeeksRemaining;
	private boolean productPO;
	/**
	 * A String here, whereas the logo mat request holds its customer number as a long, so leading
	 * zeros survive but the two need converting before they can be compared.
	 */
	private String customerNumber;

	/**
	 * This is the only constructor, so every instance needs an id, which is passed on to
	 * PersistentObject.
	 */
	public DTOContractPOMonitor(long id) {
		super(id);
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public void setWarnPercentage(double warnPercentage) {
		this.warnPercentage = warnPercentage;
	}

	public void setWarnDays(int warnDays) {
		this.warnDays = warnDays;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setPercInvoicedAmount(double percInvoicedAmount) {
		this.percInvoicedAmount = percInvoicedAmount;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public void setContractDescription(String contractDescription) {
		this.contractDescription = contractDescription;
	}

	public void setPercentageRemaining(double percentageRemaining) {
		this.percentageRemaining = percentageRemaining;
	}

	public void setEstimatedWeeksRemaining(long estimatedWeeksRemaining) {
		this.estimatedWeeksRemaining = estimatedWeeksRemaining;
	}

	public void setProductPO(boolean productPO) {
		this.productPO = productPO;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public double getValue() {
		return value;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public double getWarnPercentage() {
		return warnPercentage;
	}

	public int getWarnDays() {
		return warnDays;
	}

	public double getPercInvoicedAmount() {
		return percInvoicedAmount;
	}

	public double getMaxPercentage() {
		return maxPercentage;
	}

	public boolean isSingleCustomerPO() {
		return singleCustomerPO;
	}

	public String getContractCode() {
		return contractCode;
	}

	public String getContractDescription() {
		return contractDescription;
	}

	public double getPercentageRemaining() {
		return percentageRemaining;
	}

	public long getEstimatedWeeksRemaining() {
		return estimatedWeeksRemaining;
	}

	public boolean isProductPO() {
		return productPO;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}
}
