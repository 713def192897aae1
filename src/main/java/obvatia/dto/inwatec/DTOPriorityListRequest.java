/*
 * Carries the plant code and packing department code, both strings and null until set, that name
 * the packing department whose priority list is asked for; it is Serializable with
 * serialVersionUID 1.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;

public class DTOPriorityListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plantCode;
	private String packingDepartmentCode;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getPackingDepartmentCode() {
		return packingDepartmentCode;
	}

	public void setPackingDepartmentCode(String packingDepartmentCode) {
		this.packingDepartmentCode = packingDepartmentCode;
	}
}
