/*
 * Returns a plant district link with the district description added to the inherited
 * PlantDistrictDTO fields.
 */
package obvatia.rest.gateway.dtos;

/**
 * The PlantDistrict response DTO
 * 
 *
 */
public class PlantDistrictReponseDTO extends PlantDistrictDTO {

	private String districtDescription;

	public String getDistrictDescription() {
		return districtDescription;
	}

	public void setDistrictDescription(String districtDescription) {
		this.districtDescription = districtDescription;
	}

}
