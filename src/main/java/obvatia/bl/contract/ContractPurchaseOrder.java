/*
 * Models a purchase order on a contract: its number, start and expiration dates, value and
 * invoiced amount, warning thresholds by percentage and days, a close action and a maximum
 * percentage, and the business unit it belongs to. It holds lists of order lines, invoice line
 * types and per-customer DTOs, plus flags for single-customer use, invoice line types per PO and
 * replacing the PO number. The list setters store the caller's list objects themselves, so a
 * caller that keeps and edits a list also edits this order.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;

import java.sql.Date;
import java.util.ArrayList;

public class ContractPurchaseOrder extends PersistentObject {

	private Contract contract;
	private String purchaseOrderNumber;
	private Date startDate;
	private Date expirationDate;
	/**
	 * value and invoicedAmount are stored independently; this class never compares them with
	 * warnPercentage or maxPercentage, nor warnDays with expirationDate.
	 */
	private double value;
	private double invoicedAmount;
	private double warnPercentage;
	private int warnDays;
	private int closeAction;
	private double maxPercentage;
	private boolean invoiceLineTypesPerPo;
	private BusinessUnit businessUnit;
	private boolean singleCustomerPO;
	private long estimatedWeeksRemaining;
	/**
	 * A raw ArrayList, so the element type is not checked at compile time and readers must cast
	 * what they take out.
	 */
	private ArrayList contractPOInvoiceLineTypes;
	/**
	 * Null until setContractPurchaseOrderLines is called; each line keeps its own
	 * contractPurchaseOrder field, so putting a line in this list does not set that back
	 * reference.
	 */
	private ArrayList<ContractPurchaseOrderLine> contractPurchaseOrderLines;
	private boolean replacePONumber;
	/**
	 * Like replacePONumber, it has a getter but no setter, so this class never changes either
	 * value.
	 */
	private long oldContractPurchaseOrderID;
	/**
	 * Holds DTO objects from obvatia.dto.contract rather than business objects; null until set.
	 */
	private ArrayList<DTOContractPurchaseOrderCustomer> contractPOCustomers;

	public ContractPurchaseOrder(long id) {
		super(id);
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public double getWarnPercentage() {
		return warnPercentage;
	}

	public void setWarnPercentage(double warnPercentage) {
		this.warnPercentage = warnPercentage;
	}

	public int getWarnDays() {
		return warnDays;
	}

	public void setWarnDays(int warnDays) {
		this.warnDays = warnDays;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public double getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public boolean isInvoiceLineTypesPerPo() {
		return invoiceLineTypesPerPo;
	}

	public void setInvoiceLineTypesPerPo(boolean invoiceLineTypesPerPo) {
		this.invoiceLineTypesPerPo = invoiceLineTypesPerPo;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isSingleCustomerPO() {
		return singleCustomerPO;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public void setEstimatedWeeksRemaining(long estimatedWeeksRemaining) {
		this.estimatedWeeksRemaining = estimatedWeeksRemaining;
	}

	public ArrayList getContractPOInvoiceLineTypes() {
		return contractPOInvoiceLineTypes;
	}

	public ArrayList<ContractPurchaseOrderLine> getContractPurchaseOrderLines() {
		return contractPurchaseOrderLines;
	}

	public boolean isReplacePONumber() {
		return replacePONumber;
	}

	public long getOldContractPurchaseOrderID() {
		return oldContractPurchaseOrderID;
	}

	public ArrayList<DTOContractPurchaseOrderCustomer> getContractPOCustomers() {
		return contractPOCustomers;
	}

	public void setContractPOCustomers(ArrayList<DTOContractPurchaseOrderCustomer> contractPOCustomers) {
		this.contractPOCustomers = contractPOCustomers;
	}

	public void setContractPOInvoiceLineTypes(ArrayList contractPOInvoiceLineTypes) {
		this.contractPOInvoiceLineTypes = contractPOInvoiceLineTypes;
	}

	public void setContractPurchaseOrderLines(ArrayList<ContractPurchaseOrderLine> contractPurchaseOrderLines) {
		this.contractPurchaseOrderLines = contractPurchaseOrderLines;
	}
}
