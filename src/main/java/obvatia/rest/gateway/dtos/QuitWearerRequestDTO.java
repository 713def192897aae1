/*
 * Request to make a wearer inactive from a given date, with options to release the locker and
 * cancel work orders.
 */
package obvatia.rest.gateway.dtos;

public class QuitWearerRequestDTO extends GatewayRequestDTO {

	private long wearerNumber;
	private long dateInactive;
	/**
	 * Boolean wrappers that start null; the is-getters return Boolean, so callers must handle null
	 * before unboxing.
	 */
	private Boolean releaseLocker;
	private Boolean cancelWorkOrders;
	
	public long getWearerNumber() {
		return wearerNumber;
	}
	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
	public long getDateInactive() {
		return dateInactive;
	}
	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
	}
	public Boolean isReleaseLocker() {
		return releaseLocker;
	}
	public void setReleaseLocker(Boolean releaseLocker) {
		this.releaseLocker = releaseLocker;
	}
	public Boolean isCancelWorkOrders() {
		return cancelWorkOrders;
	}
	public void setCancelWorkOrders(Boolean cancelWorkOrder) {
		this.cancelWorkOrders = cancelWorkOrder;
	}
	
}
