package obvatia.dto.wof.request;

/**
 * The scanned number of the work order the workstation starts issuing.
 */
public class WorkOrderRequestDTO extends WOFBasicRequestDTO {

	/**
	 * The scanned work order number, not the work order ID; 0 when not sent.
	 */
	private long workOrderNumber;

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}
}
