/*
 * Holds one employment of a wearer as numeric keys (wearer, department, distribution point,
 * sequence) plus free text for delivery point, locker and bank, function and dispenser codes, a
 * card number and a dispense credit. Each setter stores its value with no check and no link
 * between fields.
 */
package obvatia.rest.gateway.dtos;

/**
 * An employment of a wearer: the distribution point (of a department) the wearer's garments go to, with locker, function and dispenser.
 */
public class WearerEmploymentDTO extends GatewayRequestDTO {

	/**
	 * Wearer, department and distribution point numbers are longs; an unset one reads 0, which
	 * cannot be told apart from a real zero.
	 */
	private long wearerNumber;
	private long departmentNumber;
	private long distributionPointNumber;
	/**
	 * Delivery point, locker and bank are free strings stored as given, null until set.
	 */
	private String deliveryPoint;
	private String locker;
	private String bank;
	/**
	 * An int, so it reads 0 when not set.
	 */
	private int sequenceNumber;
	private String wearerFunctionCode;
	private String garmentDispenserCode;
	private String cardNumber;
	/**
	 * An Integer, so the credit can be null, unlike the primitive numbers above;
	 * WearerInventoryDTO holds its own dispenseCredit field.
	 */
	private Integer dispenseCredit;

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(String deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getWearerFunctionCode() {
		return wearerFunctionCode;
	}

	public void setWearerFunctionCode(String wearerFunctionCode) {
		this.wearerFunctionCode = wearerFunctionCode;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public Integer getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(Integer dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}
}
