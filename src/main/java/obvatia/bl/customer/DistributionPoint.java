/*
 * Holds one distribution point's data as a plain persistent object: links to its department, cost
 * center, delivery point and budget protection, plus its numbers, remarks and flags. Every field
 * is set and read through its own accessor with no checks, so null references and zero numbers are
 * kept as given. The only derived value is the DistributionPointLink that
 * makeDistributionPointLink builds from the inherited ID.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.sql.Date;

public class DistributionPoint extends PersistentObject {

	private Department department;
	private CostCenter costCenter;
	private DeliveryPoint deliveryPoint;
	private String description;
	/**
	 * The numeric point number is a long, so it is 0 on a new object until set, while the legacy
	 * number below is a String and stays null until set.
	 */
	private long distributionPointNumber;
	private String legacyDistributionPointNumber;
	/**
	 * Kept as a raw long, not a Customer reference, so nothing here ties it to a loaded customer
	 * object.
	 */
	private long internalCustomerNo;
	private String remarkOnPackingNote;
	private String remarkOnDeliveryNote;
	/**
	 * Both end dates are java.sql.Date values and are null until set. Nothing in this class
	 * compares them with the remarks or clears a remark once its date has passed.
	 */
	private Date packRemarkEndDate;
	private Date deliverRemarkEndDate;
	private String driverInstruction;
	private String proofOfVisitBarcode;
	/**
	 * The three flags are primitives, so a new point starts inactive, not direct load and with
	 * printUBSticker false until set.
	 */
	private boolean active;
	private boolean directLoad;
	private boolean printUBSticker;
	private CustomerBudgetProtection distribPointBgProtection;

	public DistributionPoint() {
		super();
	}

	public DistributionPoint(long id) {
		super(id);
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getLegacyDistributionPointNumber() {
		return legacyDistributionPointNumber;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public long getInternalCustomerNo() {
		return internalCustomerNo;
	}

	public void setInternalCustomerNo(long internalCustomerNo) {
		this.internalCustomerNo = internalCustomerNo;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	public String getRemarkOnDeliveryNote() {
		return remarkOnDeliveryNote;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public Date getPackRemarkEndDate() {
		return packRemarkEndDate;
	}

	public void setPackRemarkEndDate(Date packRemarkEndDate) {
		this.packRemarkEndDate = packRemarkEndDate;
	}

	public Date getDeliverRemarkEndDate() {
		return deliverRemarkEndDate;
	}

	public void setDeliverRemarkEndDate(Date deliverRemarkEndDate) {
		this.deliverRemarkEndDate = deliverRemarkEndDate;
	}

	public String getDriverInstruction() {
		return driverInstruction;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}

	public String getProofOfVisitBarcode() {
		return proofOfVisitBarcode;
	}

	public void setProofOfVisitBarcode(String proofOfVisitBarcode) {
		this.proofOfVisitBarcode = proofOfVisitBarcode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDirectLoad() {
		return directLoad;
	}

	public void setDirectLoad(boolean directLoad) {
		this.directLoad = directLoad;
	}

	public boolean isPrintUBSticker() {
		return printUBSticker;
	}

	public void setPrintUBSticker(boolean printUBSticker) {
		this.printUBSticker = printUBSticker;
	}

	public CustomerBudgetProtection getDistribPointBgProtection() {
		return distribPointBgProtection;
	}

	public void setDistribPointBgProtection(CustomerBudgetProtection distribPointBgProtection) {
		this.distribPointBgProtection = distribPointBgProtection;
	}

	/**
	 * Makes a new link that carries only the ID from getID(); no other field is copied. Each call
	 * returns a fresh link, and an unsaved point gives a link with whatever ID it holds.
	 */
	public DistributionPointLink makeDistributionPointLink() {
		return new DistributionPointLink(getID());
	}
}
