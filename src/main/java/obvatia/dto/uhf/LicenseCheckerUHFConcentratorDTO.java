/*
 * Adds three licence figures to RestBasicResponseDTO, all set by the caller.
 */
package obvatia.dto.uhf;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * Whether the plant of a concentrator uses more UHF workstations than its licence allows.
 */
public class LicenseCheckerUHFConcentratorDTO extends RestBasicResponseDTO {

	/**
	 * Stored apart from the two counts, not derived from them: with 5 licences and 6 in use, it
	 * reads false unless setLicenseExceeded(true) is called.
	 */
	private boolean licenseExceeded;
	private int numberOfLicenses;
	private int numberInUse;

	public boolean isLicenseExceeded() {
		return licenseExceeded;
	}

	public void setLicenseExceeded(boolean licenseExceeded) {
		this.licenseExceeded = licenseExceeded;
	}

	public int getNumberOfLicenses() {
		return numberOfLicenses;
	}

	public void setNumberOfLicenses(int numberOfLicenses) {
		this.numberOfLicenses = numberOfLicenses;
	}

	public int getNumberInUse() {
		return numberInUse;
	}

	public void setNumberInUse(int numberInUse) {
		this.numberInUse = numberInUse;
	}
}
