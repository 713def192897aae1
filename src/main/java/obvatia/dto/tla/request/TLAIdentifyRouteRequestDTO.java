package obvatia.dto.tla.request;

/**
 * The route scanned by the truck load assistant (route number) and the driving date (yyyyMMdd, 0
 * for today).
 */
public class TLAIdentifyRouteRequestDTO {

	private String barcode;
	/**
	 * Digits yyyyMMdd held as a long. 0 stands for today, which is also what an unset field reads.
	 */
	private long drivingDate;

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public long getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(long drivingDate) {
		this.drivingDate = drivingDate;
	}
}
