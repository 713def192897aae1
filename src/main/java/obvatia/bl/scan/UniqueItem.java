/*
 * Holds one unique item as a persistent object: its ID codes, business unit, product, size,
 * finishing method, customer, status, current and previous stay, scan and delivery dates, wash
 * count, lifetime fixed info and flags. Besides the getters and setters, makeScan copies the
 * item's present state into a new Scan. In that scan the business unit, customer, product and size
 * become new objects that carry only the ID, while stay, previous stay and status are passed on as
 * the same objects. SmartBarcodesProcedures fills such items, as UniqueItemNonPool, from a wearer
 * inventory line.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.UserSession;
import obvatia.util.ABSDateUtils;

/**
 * A garment or article known by its ID code; pool and non-pool items extend it.
 */
public class UniqueItem extends PersistentObject {
	private BusinessUnit businessUnit;
	private String primaryID;
	private String secondaryID;
	/**
	 * SmartBarcodesProcedures.fillUniqueItemNonPool sets this to 1 for an item made from a smart
	 * barcode.
	 */
	private int idCodeSequenceNumber;
	/**
	 * An int, not a boolean; fillUniqueItemNonPool stores 0 for a non-pool item, and this class
	 * puts no limit on the values.
	 */
	private int poolItem;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private Customer customer;
	private Status status;
	private Stay stay;
	/**
	 * Passed unchanged to the scan next to stay, so the scan shows both the current stay and the
	 * one before it.
	 */
	private Stay prevStay;
	private Timestamp stayChangeDate;
	private Timestamp lastScanDate;
	private Date plannedDeliveryDate;
	private boolean customerOwned;
	private boolean deliveryFromStock;
	private int washesTotal;
	/**
	 * May be null; makeScan then leaves the scan's issue date null instead of failing.
	 */
	private UniqueItemFixedInfo uniqueItemFixedInfo;
	/**
	 * Starts as an empty list so flags can be added without a null check; the getter returns this
	 * same list, so a change made through it changes the item, and the setter replaces the list
	 * itself.
	 */
	private List<UniqueItemFlag> allUniqueItemFlags = new ArrayList<>();

	public UniqueItem() {
	}

	public UniqueItem(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public int getIdCodeSequenceNumber() {
		return idCodeSequenceNumber;
	}

	public void setIdCodeSequenceNumber(int idCodeSequenceNumber) {
		this.idCodeSequenceNumber = idCodeSequenceNumber;
	}

	public int getPoolItem() {
		return poolItem;
	}

	public void setPoolItem(int poolItem) {
		this.poolItem = poolItem;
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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public Timestamp getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Timestamp stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public Timestamp getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(Timestamp lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isDeliveryFromStock() {
		return deliveryFromStock;
	}

	public void setDeliveryFromStock(boolean deliveryFromStock) {
		this.deliveryFromStock = deliveryFromStock;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}

	public UniqueItemFixedInfo getUniqueItemFixedInfo() {
		return uniqueItemFixedInfo;
	}

	public void setUniqueItemFixedInfo(UniqueItemFixedInfo uniqueItemFixedInfo) {
		this.uniqueItemFixedInfo = uniqueItemFixedInfo;
	}

	public List<UniqueItemFlag> getAllUniqueItemFlags() {
		return allUniqueItemFlags;
	}

	public void setAllUniqueItemFlags(List<UniqueItemFlag> allUniqueItemFlags) {
		this.allUniqueItemFlags = allUniqueItemFlags;
	}

	/**
	 * A scan record of this item as it is now, for the given transaction type, made at the
	 * session's workstation. Links are set only where the item holds the object.
	 */
	public Scan makeScan(UserSession userSession, long transactionTypeID) {
		// Read once so that year, week and day number all come from the same day.
		Date today = Date.valueOf(LocalDate.now());
		Scan scan = new Scan();
		// A missing business unit leaves the scan's unit null rather than throwing.
		scan.setBusinessUnit(businessUnit != null ? new BusinessUnit(businessUnit.getID()) : null);
		scan.setPrimaryID(primaryID);
		scan.setSecondaryID(secondaryID);
		// Uses the item's ID as it stands; for a UniqueItemNonPool built with its no-argument
		// constructor that ID is -1.
		scan.setUniqueItemLink(new UniqueItemLink(getID()));
		scan.setScanTimestamp(Timestamp.valueOf(LocalDateTime.now()));
		scan.setCustomerLink(customer != null ? new CustomerLink(customer.getID()) : null);
		scan.setProductLink(product != null ? new ProductLink(product.getID()) : null);
		scan.setSizeDefinitionLink(sizeDefinition != null ? new SizeDefinitionLink(sizeDefinition.getID()) : null);
		scan.setStay(stay);
		scan.setPrevStay(prevStay);
		// A null session gives the scan no station code.
		scan.setScanStation(userSession != null ? userSession.getWorkstationCode() : null);
		scan.setStatus(status);
		// The scan's issue date is the item's last issue date, not its first.
		scan.setIssueDate(uniqueItemFixedInfo != null ? uniqueItemFixedInfo.getLastIssueDate() : null);
		// Only the ID is set, so the scan's transaction type has no descriptions or legacy code.
		scan.setTransactionType(new TransactionType(transactionTypeID));
		scan.setCustomerOwned(customerOwned);
		// Year, week and day number are each worked out by ABSDateUtils from today's date, so
		// their numbering follows that class.
		scan.setYear(ABSDateUtils.getYearNumber(today));
		scan.setWeek(ABSDateUtils.getWeekNumber(today));
		scan.setDayNo(ABSDateUtils.getABSDayOfWeek(today));
		// A new scan always starts with 0 days late.
		scan.setDaysLate(0);
		return scan;
	}
}
