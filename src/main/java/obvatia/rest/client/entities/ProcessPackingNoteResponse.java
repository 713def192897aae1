/*
 * Holds three values returned to a caller: a delivery day string, a route string and a consignment
 * note number, exposed through plain accessors. No serialVersionUID is declared, so Java derives
 * it from the class shape, and adding or renaming fields changes it.
 */
package obvatia.rest.client.entities;

import java.io.Serializable;

public class ProcessPackingNoteResponse implements Serializable {
	
	private String deliveryDay;
	private String route;
	private long consignmentNoteNumber;
	
	public String getDeliveryDay() {
		return this.deliveryDay;
	}
	
	public void setDeliveryDay(String pDeliveryDay) {
		this.deliveryDay = pDeliveryDay;
	}
	
	public String getRoute() {
		return this.route;
	}
	
	public void setRoute(String pRoute) {
		this.route = pRoute;
	}

	public long getConsignmentNoteNumber() {
		return this.consignmentNoteNumber;
	}

	public void setConsignmentNoteNumber(long pConsignmentNoteNumber) {
		this.consignmentNoteNumber = pConsignmentNoteNumber;
	}

}
