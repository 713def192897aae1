/*
 * Carries the data of one price-update entry: what it applied to, through the chain, customer,
 * product and the other references; the old and new price, index code and lock date; and the user,
 * workstation, plant and times of the run. Every member is a plain field behind a setter, most
 * also behind a getter, and nothing is computed or validated. The values read back are exactly
 * what the writing code put in.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;

import java.sql.Date;
import java.sql.Timestamp;

public class PriceUpdateHistory extends PersistentObject {

	/**
	 * Each reference from here to repairType is set on its own, and nothing requires any of them.
	 * An entry may therefore name only a chain, only a customer, or any mix.
	 */
	private AbsLogProcessJobPart absLogProcessJobPart;
	private Chain chain;
	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private SpecialCharge specialCharge;
	private WeighingCategory weighingCategory;
	private RepairType repairType;
	/**
	 * The three numbers are independent fields. Percentage is not derived from oldPrice and
	 * newPrice, and newPrice is not computed from the percentage.
	 */
	private double oldPrice;
	private double newPrice;
	private double percentage;
	/**
	 * Coded integers whose meaning lives outside this class; any int is accepted.
	 */
	private int adjustmentType;
	private int runType;
	private Date startDatePriceUpdate;
	/**
	 * The index code and lock date each come as an old/new pair describing the state before and
	 * after the change. The class does not check that the two values of a pair differ.
	 */
	private String oldPriceIndexCode;
	private String newPriceIndexCode;
	private Date oldLockDate;
	private Date newLockDate;
	/**
	 * Stored on its own; nothing here relates it to startDatePriceUpdate.
	 */
	private Date undoPriceUpdateForDate;
	/**
	 * Systemuser, workstation and plant give the context of the run. Any of them may be null,
	 * since the setters take any value.
	 */
	private SysUserProfile systemuser;
	private Workstation workstation;
	/**
	 * The duration string is kept separately and is not derived from startTime and endTime.
	 */
	private Timestamp startTime;
	private Timestamp endTime;
	private String duration;
	private Plant plant;
	private String processName;

	/**
	 * With no explicit call, Java runs PersistentObject's no-argument constructor implicitly.
	 */
	public PriceUpdateHistory() {
	}

	public PriceUpdateHistory(long id) {
		super(id);
	}

	/**
	 * The key is set first through super(id), then the cached flag through PersistentObject's
	 * setCached, so the flag is applied after the base constructor has finished.
	 */
	public PriceUpdateHistory(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	public AbsLogProcessJobPart getAbsLogProcessJobPart() {
		return absLogProcessJobPart;
	}

	public void setAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
		this.absLogProcessJobPart = absLogProcessJobPart;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public double getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}

	public double getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public int getAdjustmentType() {
		return adjustmentType;
	}

	public void setAdjustmentType(int adjustmentType) {
		this.adjustmentType = adjustmentType;
	}

	public int getRunType() {
		return runType;
	}

	public void setRunType(int runType) {
		this.runType = runType;
	}

	public Date getStartDatePriceUpdate() {
		return startDatePriceUpdate;
	}

	public void setStartDatePriceUpdate(Date startDatePriceUpdate) {
		this.startDatePriceUpdate = startDatePriceUpdate;
	}

	public String getOldPriceIndexCode() {
		return oldPriceIndexCode;
	}

	public void setOldPriceIndexCode(String oldPriceIndexCode) {
		this.oldPriceIndexCode = oldPriceIndexCode;
	}

	public String getNewPriceIndexCode() {
		return newPriceIndexCode;
	}

	public void setNewPriceIndexCode(String newPriceIndexCode) {
		this.newPriceIndexCode = newPriceIndexCode;
	}

	public Date getOldLockDate() {
		return oldLockDate;
	}

	public void setOldLockDate(Date oldLockDate) {
		this.oldLockDate = oldLockDate;
	}

	public Date getNewLockDate() {
		return newLockDate;
	}

	public void setNewLockDate(Date newLockDate) {
		this.newLockDate = newLockDate;
	}

	public Date getUndoPriceUpdateForDate() {
		return undoPriceUpdateForDate;
	}

	public void setUndoPriceUpdateForDate(Date undoPriceUpdateForDate) {
		this.undoPriceUpdateForDate = undoPriceUpdateForDate;
	}

	public SysUserProfile getSystemuser() {
		return systemuser;
	}

	public void setSystemuser(SysUserProfile systemuser) {
		this.systemuser = systemuser;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
