/*
 * Wraps a list of RentalQtyAdjustmentDTO entries as the body of one request; the getter returns
 * the stored list object itself, which is null until set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class RentalQtyAdjustmentRequestDTO implements Serializable{
	
	private List<RentalQtyAdjustmentDTO> rentalQtyAdjustment;

	public List<RentalQtyAdjustmentDTO> getRentalQtyAdjustment() {
		return rentalQtyAdjustment;
	}

	public void setRentalQtyAdjustment(List<RentalQtyAdjustmentDTO> rentalQtyAdjustment) {
		this.rentalQtyAdjustment = rentalQtyAdjustment;
	}
	
	
}
