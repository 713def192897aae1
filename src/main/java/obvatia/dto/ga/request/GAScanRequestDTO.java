/*
 * Groups a list of scan transactions with one device info object into a single request body, used
 * only through plain getters and setters.
 */
package obvatia.dto.ga.request;

import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.ga.GAScanTransactionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The scans the garment assistant uploads, with what the app tells of itself.
 */
public class GAScanRequestDTO {

	/**
	 * Starts as an empty list, so the getter returns an empty list rather than null unless the
	 * setter is given null.
	 */
	private List<GAScanTransactionDTO> scanTransactions = new ArrayList<>();
	private DTOMobileDeviceInfo restMobileDeviceInfoDTO;

	public List<GAScanTransactionDTO> getScanTransactions() {
		return scanTransactions;
	}

	public void setScanTransactions(List<GAScanTransactionDTO> scanTransactions) {
		this.scanTransactions = scanTransactions;
	}

	public DTOMobileDeviceInfo getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(DTOMobileDeviceInfo restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}
}
