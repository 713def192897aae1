/*
 * Models a packing note as a flat bean: its number, status, customer, plant department, dates,
 * permission flags, business units, workstation, and the lists of lines and containers that belong
 * to it. Each method only gets or sets one field. The list setters store the caller's list
 * reference, and the getters return that same reference, so edits made through either side show up
 * in both.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.PackingNote;

import java.util.List;

/**
 * Typed through PersistentResource with PackingNote from the delivery business layer.
 */
public class PackingNoteResource extends PersistentResource<PackingNote> {

	private long noteNumber;
	private StatusResource status;
	/**
	 * Dates are plain long values passed through untouched, with no conversion or time zone
	 * handling here, so producer and reader must agree on the unit.
	 */
	private long productionDate;
	private long deliveryDate;
	private CustomerResource customer;
	private String pnRemark;
	/**
	 * Both flags default to false, so a note whose flags were never set reads as not allowed to be
	 * processed, printed or parked.
	 */
	private boolean allowedToBeProcessedOrPrinted;
	private boolean allowedToBeParked;
	/**
	 * action and origin are raw int codes with no range check, and they read 0 when unset.
	 */
	private int action;
	private PlantDepartmentResource plantDepartment;
	/**
	 * Business units, the parking employee and the distribution point are referenced only by long
	 * id, not by a nested resource, and they read 0 until set.
	 */
	private long processBusinessUnitID;
	private long invoiceBusinessUnitID;
	private int origin;
	/**
	 * Stays null unless a setter assigns it.
	 */
	private WorkstationResource inProcessAtWorkstation;
	private String transportArticleDescription;
	private long parkedByEmployeeID;
	private long distributionPointID;
	/**
	 * Both lists start as null, not empty, so iterating them before setPackingNoteLines or
	 * setPackingNoteContainers is called throws NullPointerException.
	 */
	private List<PackingNoteLineResource> packingNoteLines;
	private List<PackingNoteContainerResource> packingNoteContainers;
	/**
	 * Reads 0 unless a value was set.
	 */
	private long correctedNoteNumber;
	
	
	public long getNoteNumber() {
		return this.noteNumber;
	}
	
	public void setNoteNumber(long pNoteNumber) {
		this.noteNumber = pNoteNumber;
	}
	
	public StatusResource getStatus() {
		return this.status;
	}
	
	public void setStatus(StatusResource pStatus) {
		this.status = pStatus;
	}
	
	public long getProductionDate() {
		return this.productionDate;
	}
	
	public void setProductionDate(long pProductionDate) {
		this.productionDate = pProductionDate;
	}
	
	public long getDeliveryDate() {
		return this.deliveryDate;
	}
	
	public void setDeliveryDate(long pDeliveryDate) {
		this.deliveryDate = pDeliveryDate;
	}
	
	public CustomerResource getCustomer() {
		return this.customer;
	}
	
	public void setCustomer(CustomerResource pCustomer) {
		this.customer = pCustomer;
	}
	
	public String getPnRemark() {
		return this.pnRemark;
	}
	
	public void setPnRemark(String pPnRemark) {
		this.pnRemark = pPnRemark;
	}
	
	public boolean isAllowedToBeProcessedOrPrinted() {
		return this.allowedToBeProcessedOrPrinted;
	}
	
	public void setAllowedToBeProcessedOrPrinted(boolean pAllowedToBeProcessedOrPrinted) {
		this.allowedToBeProcessedOrPrinted = pAllowedToBeProcessedOrPrinted;
	}
	
	public int getAction() {
		return this.action;
	}
	
	public void setAction(int pAction) {
		this.action = pAction;
	}
	
	public PlantDepartmentResource getPlantDepartment() {
		return this.plantDepartment;
	}
	
	public void setPlantDepartment(PlantDepartmentResource pPlantDepartment) {
		this.plantDepartment = pPlantDepartment;
	}
	
	public boolean isAllowedToBeParked() {
		return this.allowedToBeParked;
	}
	
	public void setAllowedToBeParked(boolean pAllowedToBeParked) {
		this.allowedToBeParked = pAllowedToBeParked;
	}
	
	public long getProcessBusinessUnitID() {
		return this.processBusinessUnitID;
	}
	
	public void setProcessBusinessUnitID(long pProcessBusinessUnitID) {
		this.processBusinessUnitID = pProcessBusinessUnitID;
	}

	public int getOrigin() {
		return this.origin;
	}
	
	public void setOrigin(int pOrigin) {
		this.origin = pOrigin;
	}

	public WorkstationResource getInProcessAtWorkstation() {
		return this.inProcessAtWorkstation;
	}

	public void setInProcessAtWorkstation(WorkstationResource pInProcessAtWorkstation) {
		this.inProcessAtWorkstation = pInProcessAtWorkstation;
	}

	public long getParkedByEmployeeID() {
		return this.parkedByEmployeeID;
	}

	public void setParkedByEmployeeID(long pParkedByEmployeeID) {
		this.parkedByEmployeeID = pParkedByEmployeeID;
	}

	public String getTransportArticleDescription() {
		return this.transportArticleDescription;
	}

	public void setTransportArticleDescription(String pTransportArticleDescription) {
		this.transportArticleDescription = pTransportArticleDescription;
	}

	public List<PackingNoteLineResource> getPackingNoteLines() {
		return this.packingNoteLines;
	}

	/**
	 * Stores the given list itself, without a copy, and passing null returns the lines to the
	 * unset state.
	 */
	public void setPackingNoteLines(List<PackingNoteLineResource> pPackingNoteLines) {
		this.packingNoteLines = pPackingNoteLines;
	}

	public List<PackingNoteContainerResource> getPackingNoteContainers() {
		return this.packingNoteContainers;
	}

	public void setPackingNoteContainers(List<PackingNoteContainerResource> pPackingNoteContainers) {
		this.packingNoteContainers = pPackingNoteContainers;
	}

	public long getDistributionPointID() {
		return this.distributionPointID;
	}

	public void setDistributionPointID(long pDistributionPointID) {
		this.distributionPointID = pDistributionPointID;
	}

	public long getInvoiceBusinessUnitID() {
		return this.invoiceBusinessUnitID;
	}

	public void setInvoiceBusinessUnitID(long pInvoiceBusinessUnitID) {
		this.invoiceBusinessUnitID = pInvoiceBusinessUnitID;
	}

	public long getCorrectedNoteNumber() {
		return this.correctedNoteNumber;
	}

	public void setCorrectedNoteNumber(long pCorrectedNoteNumber) {
		this.correctedNoteNumber = pCorrectedNoteNumber;
	}

}
