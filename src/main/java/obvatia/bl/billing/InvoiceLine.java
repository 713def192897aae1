/*
 * Holds one line of an invoice with a reference back to its InvoiceHeader. Its own values are the
 * line number, type and parent type, code and remark, price, billed and delivered quantities,
 * amount, tax and turnover groups, and processing business unit. Alongside these it carries lists
 * of cost center report lines, cost center invoice lines, cost report extra info and
 * per-business-unit activities, plus a map of amounts keyed by string and an optional
 * InvoiceLineExtraInfo. InvoiceLineProduct and InvoiceLineVarious extend it with product and
 * non-product detail. No member computes anything: the amount is stored as given, not derived from
 * price and quantity.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A line of an invoice (table INVOICELINE).
 */
public class InvoiceLine extends PersistentObject implements IPOChild {

	/**
	 * Set separately from the header's own list; setting it here does not add this line to the
	 * header's invoice lines.
	 */
	private InvoiceHeader invoiceHeader;
	private int lineNumber;
	private InvoiceLineType invoiceLineType;
	/**
	 * Uses the same InvoiceLineType class as invoiceLineType and is null until set.
	 */
	private InvoiceLineType parentInvoiceLineType;
	/**
	 * Held as a plain long number, not as an InvoiceLineSubType object.
	 */
	private long invoiceLineSubType;
	private String code;
	private String remark;
	private double price;
	private double billedQty;
	private double deliveredQty;
	private double amount;
	private TaxGroup taxGroup;
	private TurnoverGroup turnoverGroup;
	private boolean generated;
	private BusinessUnit processingBusinessUnit;
	/**
	 * Unlike the lists below, this map is not initialized, so its getter returns null until a map
	 * is set.
	 */
	private Map<String, Double> amountPerCustomerTurnoverGroupAndBU;
	/**
	 * These four lists start empty, so a new line never returns null from their getters; the
	 * setters replace the list objects with whatever is passed, null included.
	 */
	private List<CostCenterReport> allCostCenterReportLines = new ArrayList<>();
	private List<CostCenterInvoiceLine> allCostCenterInvoiceLines = new ArrayList<>();
	/**
	 * Declared as ArrayList, not List, so its setter only takes an ArrayList; each
	 * CostReportExtraInfo holds its own invoiceLine reference, which is not set from here.
	 */
	private ArrayList<CostReportExtraInfo> allCostReportExtraInfoLines = new ArrayList<>();
	private List<InvoiceLineActivity> allInvoiceLineActivities = new ArrayList<>();
	/**
	 * Starts as a single space until set; nothing in this class reads it.
	 */
	private char dbFlag = ' ';
	private InvoiceLineExtraInfo invoiceLineExtraInfo;

	public InvoiceLine() {
		super();
	}

	public InvoiceLine(long id) {
		super(id);
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public InvoiceLineType getParentInvoiceLineType() {
		return parentInvoiceLineType;
	}

	public void setParentInvoiceLineType(InvoiceLineType parentInvoiceLineType) {
		this.parentInvoiceLineType = parentInvoiceLineType;
	}

	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(double billedQty) {
		this.billedQty = billedQty;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public Map<String, Double> getAmountPerCustomerTurnoverGroupAndBU() {
		return amountPerCustomerTurnoverGroupAndBU;
	}

	public void setAmountPerCustomerTurnoverGroupAndBU(Map<String, Double> amountPerCustomerTurnoverGroupAndBU) {
		this.amountPerCustomerTurnoverGroupAndBU = amountPerCustomerTurnoverGroupAndBU;
	}

	public List<CostCenterReport> getAllCostCenterReportLines() {
		return allCostCenterReportLines;
	}

	public void setAllCostCenterReportLines(List<CostCenterReport> allCostCenterReportLines) {
		this.allCostCenterReportLines = allCostCenterReportLines;
	}

	public List<CostCenterInvoiceLine> getAllCostCenterInvoiceLines() {
		return allCostCenterInvoiceLines;
	}

	public void setAllCostCenterInvoiceLines(List<CostCenterInvoiceLine> allCostCenterInvoiceLines) {
		this.allCostCenterInvoiceLines = allCostCenterInvoiceLines;
	}

	public ArrayList<CostReportExtraInfo> getAllCostReportExtraInfoLines() {
		return allCostReportExtraInfoLines;
	}

	public void setAllCostReportExtraInfoLines(ArrayList<CostReportExtraInfo> allCostReportExtraInfoLines) {
		this.allCostReportExtraInfoLines = allCostReportExtraInfoLines;
	}

	public List<InvoiceLineActivity> getAllInvoiceLineActivities() {
		return allInvoiceLineActivities;
	}

	public void setAllInvoiceLineActivities(List<InvoiceLineActivity> allInvoiceLineActivities) {
		this.allInvoiceLineActivities = allInvoiceLineActivities;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InvoiceLineExtraInfo getInvoiceLineExtraInfo() {
		return invoiceLineExtraInfo;
	}

	public void setInvoiceLineExtraInfo(InvoiceLineExtraInfo invoiceLineExtraInfo) {
		this.invoiceLineExtraInfo = invoiceLineExtraInfo;
	}
}
