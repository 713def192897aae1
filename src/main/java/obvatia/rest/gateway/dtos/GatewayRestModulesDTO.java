package obvatia.rest.gateway.dtos;

import java.util.Map;

/**
 * The licensed modules per plant (plant code to module code and value), for the API gateway.
 */
public class GatewayRestModulesDTO {

	/**
	 * The getter returns this map itself, not a copy; null until set.
	 */
	private Map<String, Map<String, String>> licenseModuleValuesPerPlant;

	public Map<String, Map<String, String>> getLicenseModuleValuesPerPlant() {
		return licenseModuleValuesPerPlant;
	}

	public void setLicenseModuleValuesPerPlant(Map<String, Map<String, String>> licenseModuleValuesPerPlant) {
		this.licenseModuleValuesPerPlant = licenseModuleValuesPerPlant;
	}
}
