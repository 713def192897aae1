package obvatia.dto.bpa.request;

/**
 * A stock location (hive) of mats scanned, or a mat to take out of its stock location.
 */
public class BPAScanHiveLocationRequestDTO {

	/**
	 * This class serves both the location scan and the take-out, so either field may be left null.
	 */
	private String locationCode;
	private String idCode;

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
