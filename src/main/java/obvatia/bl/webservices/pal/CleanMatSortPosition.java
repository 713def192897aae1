package obvatia.bl.webservices.pal;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

/**
 * A position of the clean mat sort area of a plant department, known by the code on its label; it
 * holds one mat carry unit.
 */
public class CleanMatSortPosition extends PersistentObject {

	/**
	 * A position counts for the workstation only when this is its current plant department.
	 * scanPositionOrCarryUnit treats positions of other departments as unknown codes.
	 */
	private PlantDepartment plantDepartment;
	private String code;
	private String description;
	private int sequenceNumber;

	public CleanMatSortPosition() {
	}

	/**
	 * Only the ID is set. The other fields stay empty until the data layer loads them, as the
	 * service does right after.
	 */
	public CleanMatSortPosition(long id) {
		super(id);
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
