/*
 * Holds one line of a work order as a persistent child object. It links the parent order, the
 * product with its size, finishing method and requested grade, the ordered quantity, the price
 * data, and the emblems and modifications of the line. Every accessor reads or replaces a field as
 * is, with no checks or derived values, so any rule on these values has to be kept by the code
 * that fills and saves the line.
 */
package obvatia.bl.garment;

import java.util.List;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class WorkOrderLine extends PersistentObject implements IPOChild {
	/**
	 * setWorkOrder only stores this reference and does not add the line to anything on the order
	 * side.
	 */
	private WorkOrder workOrder;
	private ReasonCode reasonCode;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private QualityGrade requestedGrade;
	private boolean codeUniquely;
	/**
	 * Quantity, price and discount take any value, zero or negative included, because the setters
	 * store them unchecked.
	 */
	private int quantityOrdered;
	private double salesPrice;
	/**
	 * Price origin and manual price change are plain int codes, and this class gives them no
	 * meaning or range.
	 */
	private int salesPriceOrigin;
	private int manualPriceChange;
	private double discount;
	private String instructions;
	private EmblemTemplate emblemTemplate;
	private Employee salesEmployee1;
	/**
	 * Both child lists have no initial value, so they are null until a setter supplies one. The
	 * getters return the stored list itself, so changes made through it change this line.
	 */
	private List<WorkOrderLineEmblem> allEmblems;
	private List<WorkOrderLineModification> allWorkOrderLineModification;
	/**
	 * Left uninitialised, so a new line holds the char zero value, while the emblem and
	 * modification classes start theirs as a space.
	 */
	private char dbFlag;

	public WorkOrderLine() {
	}

	public WorkOrderLine(long id) {
		// Passes the given ID to PersistentObject; all other fields keep their default values.
		super(id);
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public int getSalesPriceOrigin() {
		return salesPriceOrigin;
	}

	public void setSalesPriceOrigin(int salesPriceOrigin) {
		this.salesPriceOrigin = salesPriceOrigin;
	}

	public int getManualPriceChange() {
		return manualPriceChange;
	}

	public void setManualPriceChange(int manualPriceChange) {
		this.manualPriceChange = manualPriceChange;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public List<WorkOrderLineEmblem> getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(List<WorkOrderLineEmblem> allEmblems) {
		this.allEmblems = allEmblems;
	}

	public List<WorkOrderLineModification> getAllWorkOrderLineModification() {
		return allWorkOrderLineModification;
	}

	public void setAllWorkOrderLineModification(List<WorkOrderLineModification> allWorkOrderLineModification) {
		this.allWorkOrderLineModification = allWorkOrderLineModification;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
