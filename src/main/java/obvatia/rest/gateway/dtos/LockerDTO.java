/*
 * Identifies one locker by bank and locker code, together with its delivery point code and a
 * free-text remark, on top of the GatewayRequestDTO fields. InactivateLockerRequestDTO is built on
 * this class.
 */
package obvatia.rest.gateway.dtos;

public class LockerDTO extends GatewayRequestDTO {
	
	private String bank;
	private String locker;
	private String deliveryPointCode;
	private String remark;
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getLocker() {
		return locker;
	}
	public void setLocker(String locker) {
		this.locker = locker;
	}
	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}
	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	

}
