/*
 * Links an employee number to a plant code and a district code as a serializable bean; the Long
 * employee number stays null when unset. PlantDistrictReponseDTO extends this class with a
 * district description.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * The PlantDistrict DTO
 * 
 *
 */
public class PlantDistrictDTO implements Serializable {

	private Long employeeNumber;

	private String plantCode;

	private String districtCode;

	public Long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(Long employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

}
