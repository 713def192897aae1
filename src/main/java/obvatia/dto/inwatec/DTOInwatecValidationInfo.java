/*
 * Gathers, in one mutable object with plain getters and setters, what checking an Inwatec packing
 * request resolves: the IDs of plant, department, workstation and packing note, the note's status,
 * the weight and delivered stacks, the weighing category, the container and per-report flags. It
 * holds no logic, so nothing here validates the values it is given. Unlike the other Inwatec DTOs
 * it is not Serializable.
 */
package obvatia.dto.inwatec;

import obvatia.bl.delivery.Container;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the checks of an Inwatec packing request found: plant, department, workstation, packing note, container and print setup.
 */
public class DTOInwatecValidationInfo {

	/**
	 * IDs are primitive longs that start at 0, so an ID that was never set cannot be told apart
	 * from a stored 0.
	 */
	private long plantID;
	private long plantDepartmentID;
	private long workstationID;
	private long packingNoteID;
	private String packingNoteStatus;
	private int externalPackingStatus;
	private double grossWeight;
	/**
	 * Unlike the map below, this list has no initial value and stays null until setDeliveredStacks
	 * is called; deliveredStacksOK is a separate flag and is not derived from it.
	 */
	private List<DTODeliveredStack> deliveredStacks;
	private boolean deliveredStacksOK;
	private long weighingCategoryID;
	private Container container;
	private boolean existsDialog;
	/**
	 * Starts as an empty HashMap keyed by string; looking up a missing key returns null, which
	 * throws a NullPointerException if it is unboxed straight into a boolean.
	 */
	private Map<String, Boolean> checkPredefinedReportMap = new HashMap<>();

	/**
	 * Does nothing beyond the field initialisers, which leave zeros, false, nulls and the empty
	 * map.
	 */
	public DTOInwatecValidationInfo() {
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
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

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public String getPackingNoteStatus() {
		return packingNoteStatus;
	}

	public void setPackingNoteStatus(String packingNoteStatus) {
		this.packingNoteStatus = packingNoteStatus;
	}

	public int getExternalPackingStatus() {
		return externalPackingStatus;
	}

	public void setExternalPackingStatus(int externalPackingStatus) {
		this.externalPackingStatus = externalPackingStatus;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public List<DTODeliveredStack> getDeliveredStacks() {
		return deliveredStacks;
	}

	public void setDeliveredStacks(List<DTODeliveredStack> deliveredStacks) {
		this.deliveredStacks = deliveredStacks;
	}

	public boolean isDeliveredStacksOK() {
		return deliveredStacksOK;
	}

	public void setDeliveredStacksOK(boolean deliveredStacksOK) {
		this.deliveredStacksOK = deliveredStacksOK;
	}

	public long getWeighingCategoryID() {
		return weighingCategoryID;
	}

	public void setWeighingCategoryID(long weighingCategoryID) {
		this.weighingCategoryID = weighingCategoryID;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public boolean isExistsDialog() {
		return existsDialog;
	}

	public void setExistsDialog(boolean existsDialog) {
		this.existsDialog = existsDialog;
	}

	public Map<String, Boolean> getCheckPredefinedReportMap() {
		return checkPredefinedReportMap;
	}

	public void setCheckPredefinedReportMap(Map<String, Boolean> checkPredefinedReportMap) {
		this.checkPredefinedReportMap = checkPredefinedReportMap;
	}
}
