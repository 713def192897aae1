/*
 * Holds assorted per-customer options on a persistent record built only with an id. These include
 * charge flags, a delivery scan flag, a mobile template header, a clean-room customer type, a
 * sterilization period and a wearer inventory setting. Booleans default to false, the two ints to
 * 0, and the two references stay null until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.enhancedcleanroom.CleanroomCustomerType;
import obvatia.bl.mobile.MAATemplateHeader;

public class CustomerExtraInfo extends PersistentObject {

	private String storeNumber;
	private boolean myUniformAssistAllow;
	private boolean specialSizeCharge;
	private boolean merchandiseBuyoutCharge;
	/**
	 * Read through hasGuaranteedMinimumDelivery rather than an is-getter, so JavaBeans
	 * introspection, which looks for isX or getX, sees this property as write-only.
	 */
	private boolean guaranteedMinimumDelivery;
	private boolean chargeExchangeCharge;
	private boolean raOnSiteDeliveryScan;
	/**
	 * Null until set, so callers reading it must handle a missing template header.
	 */
	private MAATemplateHeader mobileTemplateHeader;
	private boolean salesNotePOMandatory;
	/**
	 * Null until set; no default type is chosen here.
	 */
	private CleanroomCustomerType cleanroomCustomerType;
	/**
	 * A plain int with no unit or bound checked here; it is 0 when unset.
	 */
	private int sterilizationExpirationPeriod;
	/**
	 * An int rather than a boolean, so it can hold more than two settings; no constants for its
	 * values appear here.
	 */
	private int wearerInventoryControl;

	public CustomerExtraInfo(long id) {
		super(id);
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber;
	}

	public boolean isMyUniformAssistAllow() {
		return myUniformAssistAllow;
	}

	public void setMyUniformAssistAllow(boolean myUniformAssistAllow) {
		this.myUniformAssistAllow = myUniformAssistAllow;
	}

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public void setGuaranteedMinimumDelivery(boolean guaranteedMinimumDelivery) {
		this.guaranteedMinimumDelivery = guaranteedMinimumDelivery;
	}

	public boolean isChargeExchangeCharge() {
		return chargeExchangeCharge;
	}

	public void setChargeExchangeCharge(boolean chargeExchangeCharge) {
		this.chargeExchangeCharge = chargeExchangeCharge;
	}

	public boolean isRaOnSiteDeliveryScan() {
		return raOnSiteDeliveryScan;
	}

	public void setRaOnSiteDeliveryScan(boolean raOnSiteDeliveryScan) {
		this.raOnSiteDeliveryScan = raOnSiteDeliveryScan;
	}

	public MAATemplateHeader getMobileTemplateHeader() {
		return mobileTemplateHeader;
	}

	public void setMobileTemplateHeader(MAATemplateHeader mobileTemplateHeader) {
		this.mobileTemplateHeader = mobileTemplateHeader;
	}

	public boolean isSalesNotePOMandatory() {
		return salesNotePOMandatory;
	}

	public void setSalesNotePOMandatory(boolean salesNotePOMandatory) {
		this.salesNotePOMandatory = salesNotePOMandatory;
	}

	public CleanroomCustomerType getCleanroomCustomerType() {
		return cleanroomCustomerType;
	}

	public void setCleanroomCustomerType(CleanroomCustomerType cleanroomCustomerType) {
		this.cleanroomCustomerType = cleanroomCustomerType;
	}

	public int getSterilizationExpirationPeriod() {
		return sterilizationExpirationPeriod;
	}

	public void setSterilizationExpirationPeriod(int sterilizationExpirationPeriod) {
		this.sterilizationExpirationPeriod = sterilizationExpirationPeriod;
	}

	public int getWearerInventoryControl() {
		return wearerInventoryControl;
	}

	public void setWearerInventoryControl(int wearerInventoryControl) {
		this.wearerInventoryControl = wearerInventoryControl;
	}

	/**
	 * Returns the guaranteedMinimumDelivery flag, false until setGuaranteedMinimumDelivery(true)
	 * is called.
	 */
	public boolean hasGuaranteedMinimumDelivery() {
		return guaranteedMinimumDelivery;
	}
}
