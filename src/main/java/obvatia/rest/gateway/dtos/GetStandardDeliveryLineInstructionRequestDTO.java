package obvatia.rest.gateway.dtos;

/**
 * As GetStandardDeliveryLineRequestDTO, for the instructions of one day of the line.
 */
public class GetStandardDeliveryLineInstructionRequestDTO extends GetStandardDeliveryLineRequestDTO {

	/**
	 * A primitive, so a request without a day number carries 0.
	 */
	private int dayNumber;

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}
}
