/*
 * Request naming the wearer to reactivate by number; when unset, the primitive number reads as 0.
 */
package obvatia.rest.gateway.dtos;

public class ReactivateWearerDTO extends GatewayRequestDTO{
	private long wearerNumber;
	
	public long getWearerNumber() {
		return wearerNumber;
	}
	
	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}
	
}
