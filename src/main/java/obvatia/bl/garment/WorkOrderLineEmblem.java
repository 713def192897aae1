/*
 * Persistent child of a work order line for one emblem, linked back to that line and optionally to
 * the template line it came from. Accessors store and return fields unchanged, except the int
 * overload of setPlacement, which builds a Placement from an ID. dbFlag starts as a space.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * An emblem to attach to the garments of a work order line: from the line's emblem template or an
 * emblem product of its own, with its placement, lettering, quantities and sales price.
 */
public class WorkOrderLineEmblem extends PersistentObject implements IPOChild {

	/**
	 * setWorkOrderLine only stores the reference and does not add this emblem to the line's emblem
	 * list.
	 */
	private WorkOrderLine workOrderLine;
	private EmblemTemplateLine emblemTemplateLine;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Attachment method is kept as a plain int code with no range check.
	 */
	private int attachmentBy;
	/**
	 * Requested and issued counts are stored separately, and nothing here compares them.
	 */
	private int qtyRequested;
	private int qtyIssued;
	private Placement placement;
	/**
	 * The three lettering lines are kept whatever this flag says, because the setters never clear
	 * them when embroideryLettering is false.
	 */
	private boolean embroideryLettering;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private double salesPrice;
	/**
	 * A new emblem starts with a blank flag rather than the char zero value.
	 */
	private char dbFlag = ' ';

	public WorkOrderLineEmblem() {
	}

	public WorkOrderLineEmblem(long id) {
		super(id);
	}

	/**
	 * Sets the placement by its ID (as an emblem template line holds it).
	 */
	public void setPlacement(int placementID) {
		// An ID of zero or below gives null, meaning no placement; for example 3 yields new
		// Placement(3) and 0 clears the field. Each call creates a fresh object, so two emblems
		// set to the same ID do not share one instance.
		this.placement = placementID > 0 ? new Placement(placementID) : null;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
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

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public int getQtyRequested() {
		return qtyRequested;
	}

	public void setQtyRequested(int qtyRequested) {
		this.qtyRequested = qtyRequested;
	}

	public int getQtyIssued() {
		return qtyIssued;
	}

	public void setQtyIssued(int qtyIssued) {
		this.qtyIssued = qtyIssued;
	}

	public Placement getPlacement() {
		return placement;
	}

	/**
	 * This overload stores the given Placement as is, null included.
	 */
	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
