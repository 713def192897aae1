/*
 * Holds a workstation's configuration as plain properties: its code, description, business unit,
 * plant department, local print server and form print configurations, plus many boolean switches
 * and int settings for delivery notes, containers and weight capture. Every method only reads or
 * writes one field, so defaults come from Java: false for the switches, 0 for the int settings and
 * machine id, and null for strings, resources and the list. PackingNoteResource refers to it for
 * the workstation a note is in process at, and WorkstationContainerResource refers to it for a
 * container's workstation.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.Workstation;

import java.util.List;

/**
 * Typed through PersistentResource with Workstation from the application access business layer.
 */
public class WorkstationResource extends PersistentResource<Workstation> {

	/**
	 * Code and description are stored as given and are null until set, with no length or blank
	 * check.
	 */
	private String code;
	private String description;
	/**
	 * Boolean switches like this one default to false, so a workstation that was never configured
	 * reads as having none of them enabled.
	 */
	private boolean touchscreen;
	private BusinessUnitResource businessUnit;
	private PlantDepartmentResource plantDepartment;
	private boolean confirmClosingClient;
	/**
	 * These delivery note settings are int, not boolean, so they can carry more than two values;
	 * this class neither checks nor interprets them.
	 */
	private int delNoteHistoryConsult;
	private int delNoteAllPlantDepartments;
	private boolean allowScanContainers;
	private boolean delNoteRecordWeight;
	private boolean multiReadUHFDeviceAttached;
	private int delNoteAllowAddProducts;
	private boolean printParkNote;
	private int delNotePrintAndProcess;
	private LocalPrintServerResource localPrintServer;
	/**
	 * Null until setFormPrintConfigurationList is called. The setter keeps the caller's list
	 * itself, so later changes to that list are visible through the getter.
	 */
	private List<FormPrintConfigurationResource> formPrintConfigurationList;
	/**
	 * The three moment settings are raw int codes stored as given, and they read 0 when never set.
	 */
	private int containerStickerPrintMoment;
	private boolean printContainerSticker;
	private int weightCaptureMoment;
	private int containerScanMoment;
	/**
	 * A bare long id, not a nested resource, reading 0 until set; ProductionQueueResource carries
	 * a field of the same name.
	 */
	private long plantDepartmentMachineID;
	private boolean keyboardScannerAttached;

	public String getCode() {
		return this.code;
	}

	public void setCode(String pCode) {
		this.code = pCode;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	public boolean isTouchscreen() {
		return this.touchscreen;
	}

	public void setTouchscreen(boolean pTouchscreen) {
		this.touchscreen = pTouchscreen;
	}

	public BusinessUnitResource getBusinessUnit() {
		return this.businessUnit;
	}

	public void setBusinessUnit(BusinessUnitResource pBusinessUnit) {
		this.businessUnit = pBusinessUnit;
	}

	public PlantDepartmentResource getPlantDepartment() {
		return this.plantDepartment;
	}

	public void setPlantDepartment(PlantDepartmentResource pPlantDepartment) {
		this.plantDepartment = pPlantDepartment;
	}

	public boolean isConfirmClosingClient() {
		return this.confirmClosingClient;
	}

	public void setConfirmClosingClient(boolean pConfirmClosingClient) {
		this.confirmClosingClient = pConfirmClosingClient;
	}

	public int getDelNoteHistoryConsult() {
		return this.delNoteHistoryConsult;
	}

	public void setDelNoteHistoryConsult(int pDelNoteHistoryConsult) {
		this.delNoteHistoryConsult = pDelNoteHistoryConsult;
	}

	public int getDelNoteAllPlantDepartments() {
		return this.delNoteAllPlantDepartments;
	}

	public void setDelNoteAllPlantDepartments(int pDelNoteAllPlantDepartments) {
		this.delNoteAllPlantDepartments = pDelNoteAllPlantDepartments;
	}

	public boolean isAllowScanContainers() {
		return this.allowScanContainers;
	}

	public void setAllowScanContainers(boolean pAllowScanContainers) {
		this.allowScanContainers = pAllowScanContainers;
	}

	public boolean isDelNoteRecordWeight() {
		return this.delNoteRecordWeight;
	}

	public void setDelNoteRecordWeight(boolean pDelNoteRecordWeight) {
		this.delNoteRecordWeight = pDelNoteRecordWeight;
	}

	public boolean isMultiReadUHFDeviceAttached() {
		return this.multiReadUHFDeviceAttached;
	}

	public void setMultiReadUHFDeviceAttached(boolean pMultiReadUHFDeviceAttached) {
		this.multiReadUHFDeviceAttached = pMultiReadUHFDeviceAttached;
	}

	public int getDelNoteAllowAddProducts() {
		return this.delNoteAllowAddProducts;
	}

	public void setDelNoteAllowAddProducts(int pDelNoteAllowAddProducts) {
		this.delNoteAllowAddProducts = pDelNoteAllowAddProducts;
	}

	public boolean isPrintParkNote() {
		return this.printParkNote;
	}

	public void setPrintParkNote(boolean pPrintParkNote) {
		this.printParkNote = pPrintParkNote;
	}

	/**
	 * This getter sits apart from its setter, which follows the print-and-process accessors, but
	 * the pair still reads and writes the same field.
	 */
	public LocalPrintServerResource getLocalPrintServer() {
		return this.localPrintServer;
	}

	public int getDelNotePrintAndProcess() {
		return this.delNotePrintAndProcess;
	}

	public void setDelNotePrintAndProcess(int pDelNotePrintAndProcess) {
		this.delNotePrintAndProcess = pDelNotePrintAndProcess;
	}

	public void setLocalPrintServer(LocalPrintServerResource pLocalPrintServer) {
		this.localPrintServer = pLocalPrintServer;
	}

	public List<FormPrintConfigurationResource> getFormPrintConfigurationList() {
		return this.formPrintConfigurationList;
	}

	public void setFormPrintConfigurationList(List<FormPrintConfigurationResource> pFormPrintConfigurationList) {
		this.formPrintConfigurationList = pFormPrintConfigurationList;
	}

	public int getContainerStickerPrintMoment() {
		return this.containerStickerPrintMoment;
	}

	public void setContainerStickerPrintMoment(int pContainerStickerPrintMoment) {
		this.containerStickerPrintMoment = pContainerStickerPrintMoment;
	}

	public boolean isPrintContainerSticker() {
		return this.printContainerSticker;
	}

	public void setPrintContainerSticker(boolean pPrintContainerSticker) {
		this.printContainerSticker = pPrintContainerSticker;
	}

	public int getWeightCaptureMoment() {
		return this.weightCaptureMoment;
	}

	public void setWeightCaptureMoment(int pWeightCaptureMoment) {
		this.weightCaptureMoment = pWeightCaptureMoment;
	}

	public int getContainerScanMoment() {
		return this.containerScanMoment;
	}

	public void setContainerScanMoment(int pContainerScanMoment) {
		this.containerScanMoment = pContainerScanMoment;
	}

	public long getPlantDepartmentMachineID() {
		return this.plantDepartmentMachineID;
	}

	public void setPlantDepartmentMachineID(long pPlantDepartmentMachineID) {
		this.plantDepartmentMachineID = pPlantDepartmentMachineID;
	}

	public boolean isKeyboardScannerAttached() {
		return this.keyboardScannerAttached;
	}

	public void setKeyboardScannerAttached(boolean pKeyboardScannerAttached) {
		this.keyboardScannerAttached = pKeyboardScannerAttached;
	}

}
