/*
 * Extends StandardDeliveryLineInfoDTO with a single boxed day number, which is null until set.
 */
package obvatia.rest.gateway.dtos;

public class StandardDeliveryLineInstructionTypeDTO  extends StandardDeliveryLineInfoDTO{
	
	private Integer dayNumber;

	public Integer getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(Integer dayNumber) {
		this.dayNumber = dayNumber;
	}

}
