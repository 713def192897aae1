/*
 * Holds the header of a packing (delivery) note: who and where it goes to, its dates, routing,
 * billing totals, and its lines and containers. Each setter only stores its own field, so nothing
 * here keeps related fields in step, such as year, week and day number against the dates.
 * PackingNoteHelper reads the status to decide whether the note may be processed, printed or
 * parked. PackingNoteProcessor builds one from an ID, processes it, and then reads its
 * distribution point, delivery date, note number and lines.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

public class PackingNote extends PersistentObject {
	/**
	 * PackingNoteProcessor writes this as text into the reference of each on-site inventory
	 * adjustment it makes for the note.
	 */
	private long noteNumber;
	/**
	 * A byte, so only values from -128 to 127 fit, and a cast from a larger number wraps silently.
	 */
	private byte sequenceNumber;
	private String referenceNumber;
	private long correctedNoteNumber;
	private long consignmentNoteID;
	private long consignmentNoteNr;
	private long bulkPackingNoteNumber;
	/**
	 * PackingNoteHelper treats null, or an ID of 0 or less, as open. Otherwise it compares this ID
	 * with the cached PN status IDs of codes 30 (processed) and 40 (cancelled).
	 */
	private Status status;
	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private Department department;
	/**
	 * When this is null on the processed note, PackingNoteProcessor records no on-site inventory
	 * for it.
	 */
	private DistributionPoint distributionPoint;
	private ReasonCode freeOfChargeReason;
	private Date productionDate;
	/**
	 * Becomes the inventory date of the on-site inventory adjustments made when the note is
	 * processed; if it is null, those adjustments get a null date.
	 */
	private Date deliveryDate;
	private Date originalDate;
	private Date endDateForUse;
	private Date returnDateLoan;
	private int year;
	private int week;
	private int dayNumber;
	private PlantDepartment plantDepartment;
	private TransportArticle transportArticle;
	private BusinessUnit processBU;
	private BusinessUnit invoiceBU;
	private BusinessUnit internalProcessingBU;
	private Route route;
	private RouteControl routeControl;
	private Stop stop;
	/**
	 * Kept apart from the Stop in stop, so setting one does not change the other.
	 */
	private int stopNumber;
	private int occupancy;
	private boolean straightEvenReturn;
	private boolean cleanReturn;
	private boolean showOnInvoiceAppendix;
	private boolean pickListPrinted;
	/**
	 * A plain int, separate from the Status object in status; PackingNoteHelper reads only status.
	 */
	private int invoiceStatus;
	private int numberOfColli;
	/**
	 * Just a stored flag; nothing here recalculates or clears it when a line price or amount
	 * changes.
	 */
	private boolean pricesCalculated;
	private double totalAmountExcludingVat;
	/**
	 * Stored as given; nothing here sums the line amounts into it or relates it to the amount
	 * excluding VAT.
	 */
	private double totalAmount;
	private int origin;
	private String remark;
	private String pnRemark;
	private Employee employee;
	/**
	 * PackingNoteHelper.isAllowedToBeParked gives true only while the status is neither 30 nor 40,
	 * or is unknown; this class sets no parking state itself.
	 */
	private Employee parkedByEmployee;
	private Workstation inProcessAtWorkStation;
	private WorkOrder salesNote;
	/**
	 * Null means no lines were given. PackingNoteProcessor.process sets this from its argument and
	 * tells DeliveryService.processDeliveryNote whether it was non-null.
	 */
	private List<PackingNoteLine> allPackingNoteLines;
	/**
	 * Each container points back to its note only through PackingNoteContainer.packingNoteID, so
	 * this list and those IDs are not kept in step here.
	 */
	private List<PackingNoteContainer> allPNContainers;

	/**
	 * Leaves every field at its default: null references, 0 numbers and false flags.
	 */
	public PackingNote() {
	}

	/**
	 * PackingNoteProcessor builds the note to process this way from just its ID and lines; what it
	 * reads afterwards is the note that processDeliveryNote returns.
	 */
	public PackingNote(long id) {
		super(id);
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public long getCorrectedNoteNumber() {
		return correctedNoteNumber;
	}

	public void setCorrectedNoteNumber(long correctedNoteNumber) {
		this.correctedNoteNumber = correctedNoteNumber;
	}

	public long getConsignmentNoteID() {
		return consignmentNoteID;
	}

	public void setConsignmentNoteID(long consignmentNoteID) {
		this.consignmentNoteID = consignmentNoteID;
	}

	public long getConsignmentNoteNr() {
		return consignmentNoteNr;
	}

	public void setConsignmentNoteNr(long consignmentNoteNr) {
		this.consignmentNoteNr = consignmentNoteNr;
	}

	public long getBulkPackingNoteNumber() {
		return bulkPackingNoteNumber;
	}

	public void setBulkPackingNoteNumber(long bulkPackingNoteNumber) {
		this.bulkPackingNoteNumber = bulkPackingNoteNumber;
	}

	/**
	 * May return null, so callers that go on to getID, as PackingNoteHelper does, check for null
	 * first.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public ReasonCode getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Date getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(Date originalDate) {
		this.originalDate = originalDate;
	}

	public Date getEndDateForUse() {
		return endDateForUse;
	}

	public void setEndDateForUse(Date endDateForUse) {
		this.endDateForUse = endDateForUse;
	}

	public Date getReturnDateLoan() {
		return returnDateLoan;
	}

	public void setReturnDateLoan(Date returnDateLoan) {
		this.returnDateLoan = returnDateLoan;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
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

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(int occupancy) {
		this.occupancy = occupancy;
	}

	public boolean isStraightEvenReturn() {
		return straightEvenReturn;
	}

	public void setStraightEvenReturn(boolean straightEvenReturn) {
		this.straightEvenReturn = straightEvenReturn;
	}

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public boolean isShowOnInvoiceAppendix() {
		return showOnInvoiceAppendix;
	}

	public void setShowOnInvoiceAppendix(boolean showOnInvoiceAppendix) {
		this.showOnInvoiceAppendix = showOnInvoiceAppendix;
	}

	public boolean isPickListPrinted() {
		return pickListPrinted;
	}

	public void setPickListPrinted(boolean pickListPrinted) {
		this.pickListPrinted = pickListPrinted;
	}

	public int getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(int invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public int getNumberOfColli() {
		return numberOfColli;
	}

	public void setNumberOfColli(int numberOfColli) {
		this.numberOfColli = numberOfColli;
	}

	public boolean isPricesCalculated() {
		return pricesCalculated;
	}

	public void setPricesCalculated(boolean pricesCalculated) {
		this.pricesCalculated = pricesCalculated;
	}

	public double getTotalAmountExcludingVat() {
		return totalAmountExcludingVat;
	}

	public void setTotalAmountExcludingVat(double totalAmountExcludingVat) {
		this.totalAmountExcludingVat = totalAmountExcludingVat;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPnRemark() {
		return pnRemark;
	}

	public void setPnRemark(String pnRemark) {
		this.pnRemark = pnRemark;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Employee getParkedByEmployee() {
		return parkedByEmployee;
	}

	public void setParkedByEmployee(Employee parkedByEmployee) {
		this.parkedByEmployee = parkedByEmployee;
	}

	public Workstation getInProcessAtWorkStation() {
		return inProcessAtWorkStation;
	}

	public void setInProcessAtWorkStation(Workstation inProcessAtWorkStation) {
		this.inProcessAtWorkStation = inProcessAtWorkStation;
	}

	public WorkOrder getSalesNote() {
		return salesNote;
	}

	public void setSalesNote(WorkOrder salesNote) {
		this.salesNote = salesNote;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing through it changes the
	 * note's lines; null when none were set.
	 */
	public List<PackingNoteLine> getAllPackingNoteLines() {
		return allPackingNoteLines;
	}

	public void setAllPackingNoteLines(List<PackingNoteLine> allPackingNoteLines) {
		this.allPackingNoteLines = allPackingNoteLines;
	}

	/**
	 * Like the line list, this returns the stored reference or null, with no copy.
	 */
	public List<PackingNoteContainer> getAllPNContainers() {
		return allPNContainers;
	}

	public void setAllPNContainers(List<PackingNoteContainer> allPNContainers) {
		this.allPNContainers = allPNContainers;
	}
}
