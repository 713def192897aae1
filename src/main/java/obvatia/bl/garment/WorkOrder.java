/*
 * Holds a work order's header data: its number, reference and Status, the business units that
 * handle and invoice it, the processing StockRoom, the customer, wearer employment, distribution
 * point, department and route, five dates, a priority and a sales employee. It also holds a set of
 * boolean switches, delivery terms, a discount, transport costs, a theoretical weight and its list
 * of WorkOrderLine records. Each field has one getter and one setter that check nothing. No method
 * computes totals, dates or status.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

public class WorkOrder extends PersistentObject {
	/**
	 * A long kept apart from the id passed to the constructor; nothing here ties the two together
	 * or keeps the numbers unique.
	 */
	private long workOrderNumber;
	private String referenceNumber;
	/**
	 * Null until set; nothing here changes the status when completionDate or any other field
	 * changes.
	 */
	private Status status;
	/**
	 * businessUnit and invoiceBusinessUnit are independent references; the invoicing unit is not
	 * filled from the other one, so it stays null unless set.
	 */
	private BusinessUnit businessUnit;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * Null until set; fixedStockRoom is stored separately, and nothing here stops that flag from
	 * being true while this field is null.
	 */
	private StockRoom processingStockRoom;
	private Customer customer;
	private ReasonCode reasonCode;
	/**
	 * The order can point to a WearerEmployment and a DistributionPoint together or separately;
	 * neither is derived from the other.
	 */
	private WearerEmployment wearerEmployment;
	private DistributionPoint distributionPoint;
	private PlantDepartment plantDepartment;
	private Route route;
	/**
	 * Five java.sql.Date fields, all null until set. None is checked against another, so for
	 * example a completionDate earlier than entryDate is stored as given.
	 */
	private Date neededDate;
	private Date requestDate;
	private Date entryDate;
	private Date expectedCompleteDate;
	private Date completionDate;
	/**
	 * origin and deliverFrom are raw ints that start at zero, and no codes for them are defined
	 * here, so any value is accepted.
	 */
	private int origin;
	private int deliverFrom;
	private OrderPriority orderPriority;
	private Employee salesEmployee1;
	/**
	 * The creator is held as a bare long id rather than as an object reference like
	 * salesEmployee1; it is zero until set.
	 */
	private long creationUserID;
	/**
	 * Every boolean switch starts false. A new WorkOrder is therefore not customer owned, not an
	 * offer, not blocked for invoicing and has nothing printed until setters change that.
	 */
	private boolean customerOwned;
	private boolean billToCustomerRelated;
	private boolean directInvoice;
	private boolean allowPhasedDelivery;
	private boolean fixedStockRoom;
	private boolean blockedForInvoicing;
	private boolean offer;
	private boolean allowPartialInvoicing;
	private boolean pickListPrinted;
	private boolean emblemPickListPrinted;
	private boolean labelsPrinted;
	/**
	 * An int rather than a boolean like the printed flags beside it, so it can hold more than two
	 * states; it is zero until set.
	 */
	private int addedToItemPickingPool;
	private String remark;
	/**
	 * The accessors use the plural name deliveryTerms, but the field holds a single DeliveryTerm.
	 */
	private DeliveryTerm deliveryTerms;
	/**
	 * Stored as given and not applied anywhere in this class, together with transportCosts and
	 * theoreticalWeight, which are doubles with no unit or currency recorded here.
	 */
	private double discountPercentage;
	private double transportCosts;
	private double theoreticalWeight;
	/**
	 * Unlike the lists in Wearer and WearerEmployment, this one starts null, so
	 * getAllWorkOrderLines returns null until setAllWorkOrderLines is called. The setter keeps the
	 * given list itself, so later changes to that list show through here.
	 */
	private List<WorkOrderLine> allWorkOrderLines;

	public WorkOrder() {
	}

	public WorkOrder(long id) {
		super(id);
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public StockRoom getProcessingStockRoom() {
		return processingStockRoom;
	}

	public void setProcessingStockRoom(StockRoom processingStockRoom) {
		this.processingStockRoom = processingStockRoom;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Date getNeededDate() {
		return neededDate;
	}

	public void setNeededDate(Date neededDate) {
		this.neededDate = neededDate;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setExpectedCompleteDate(Date expectedCompleteDate) {
		this.expectedCompleteDate = expectedCompleteDate;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isBillToCustomerRelated() {
		return billToCustomerRelated;
	}

	public void setBillToCustomerRelated(boolean billToCustomerRelated) {
		this.billToCustomerRelated = billToCustomerRelated;
	}

	public boolean isDirectInvoice() {
		return directInvoice;
	}

	public void setDirectInvoice(boolean directInvoice) {
		this.directInvoice = directInvoice;
	}

	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public boolean isBlockedForInvoicing() {
		return blockedForInvoicing;
	}

	public void setBlockedForInvoicing(boolean blockedForInvoicing) {
		this.blockedForInvoicing = blockedForInvoicing;
	}

	public boolean isOffer() {
		return offer;
	}

	public void setOffer(boolean offer) {
		this.offer = offer;
	}

	public boolean isAllowPartialInvoicing() {
		return allowPartialInvoicing;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public boolean isPickListPrinted() {
		return pickListPrinted;
	}

	public void setPickListPrinted(boolean pickListPrinted) {
		this.pickListPrinted = pickListPrinted;
	}

	public boolean isEmblemPickListPrinted() {
		return emblemPickListPrinted;
	}

	public void setEmblemPickListPrinted(boolean emblemPickListPrinted) {
		this.emblemPickListPrinted = emblemPickListPrinted;
	}

	public boolean isLabelsPrinted() {
		return labelsPrinted;
	}

	public void setLabelsPrinted(boolean labelsPrinted) {
		this.labelsPrinted = labelsPrinted;
	}

	public int getAddedToItemPickingPool() {
		return addedToItemPickingPool;
	}

	public void setAddedToItemPickingPool(int addedToItemPickingPool) {
		this.addedToItemPickingPool = addedToItemPickingPool;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public DeliveryTerm getDeliveryTerms() {
		return deliveryTerms;
	}

	public void setDeliveryTerms(DeliveryTerm deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public double getTransportCosts() {
		return transportCosts;
	}

	public void setTransportCosts(double transportCosts) {
		this.transportCosts = transportCosts;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public List<WorkOrderLine> getAllWorkOrderLines() {
		return allWorkOrderLines;
	}

	public void setAllWorkOrderLines(List<WorkOrderLine> allWorkOrderLines) {
		this.allWorkOrderLines = allWorkOrderLines;
	}
}
