package obvatia.dto.pa;

/**
 * The packing department (plant department) and workstation codes the packing assistant works
 * with; the answer adds their IDs. Error codes: "OK", "PA001" unknown plant department, "PA002"
 * unknown workstation or one of another plant department.
 */
public class PAPackingDepartmentListDTO {

	private String errorCode;
	/**
	 * The request carries these two codes, and the answer fills plantDepartmentID and
	 * workstationID from them.
	 */
	private String packingDepartmentCode;
	private String workstationCode;
	/**
	 * Primitive longs, so an ID not filled in reads 0 rather than null.
	 */
	private long plantDepartmentID;
	private long workstationID;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getPackingDepartmentCode() {
		return packingDepartmentCode;
	}

	public void setPackingDepartmentCode(String packingDepartmentCode) {
		this.packingDepartmentCode = packingDepartmentCode;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
