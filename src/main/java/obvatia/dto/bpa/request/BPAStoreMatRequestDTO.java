/*
 * Plain bean pairing a stock location code with a mat's id code; both start null and neither
 * setter checks its value.
 */
package obvatia.dto.bpa.request;

/**
 * A mat put into a stock location (hive).
 */
public class BPAStoreMatRequestDTO {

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
