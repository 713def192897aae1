/*
 * Wraps a list of DeliveryStopTypeDTO entries as one request body; the list is stored and returned
 * by reference and is null until set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class StandardDeliveryLineDeliveryStopRequestDTO  implements Serializable{
	
	private List<DeliveryStopTypeDTO> deliveryStop;

	public List<DeliveryStopTypeDTO> getDeliveryStop() {
		return deliveryStop;
	}

	public void setDeliveryStop(List<DeliveryStopTypeDTO> deliveryStop) {
		this.deliveryStop = deliveryStop;
	}

	
	

}
