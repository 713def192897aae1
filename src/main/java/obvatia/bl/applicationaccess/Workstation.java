/*
 * Holds the configuration of one workstation: where it stands (plant, business unit and plant
 * department), how it prints (a local print server and a list of form print configurations), how
 * it scans and weighs, and which transaction types unattended scans use. Every member is a field
 * with a getter and a setter and no logic, so no value is checked, derived or kept in step with
 * another. Linked objects and the list are kept by reference, not copied, and stay null until set.
 * Ints start at 0 and booleans at false.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.uhf.HFReaderConfiguration;

import java.util.List;

public class Workstation extends PersistentObject {
	private String code;
	private String description;
	/**
	 * Plant, business unit and plant department are separate references; nothing here checks that
	 * the department belongs to the plant, or the plant to the business unit.
	 */
	private Plant plant;
	private BusinessUnit businessUnit;
	/**
	 * A plain string that is not parsed or validated here, so an unknown zone name is stored
	 * unchanged.
	 */
	private String timezone;
	private boolean touchScreenConnected;
	private PlantDepartment plantDepartment;
	private boolean confirmClosingClient;
	/**
	 * These delivery-note settings are ints, not booleans, so they can hold more than two states;
	 * the class gives no meaning to their values and accepts any int.
	 */
	private int delNoteHistoryConsult;
	private int delNoteAllPlantDepartments;
	private String reportServerCluster;
	private boolean allowScanContainers;
	private boolean delNoteRecordWeight;
	private int delNoteAllowAddProducts;
	private boolean printParkNote;
	private int delNotePrintAndProcessing;
	/**
	 * The print server is a single reference held apart from the form print configuration list,
	 * and changing one does not touch the other.
	 */
	private LocalPrintServer localPrintServer;
	/**
	 * Stored and returned as the same list object: anything added through the getter changes this
	 * workstation's configuration, and a null list is kept as null.
	 */
	private List<FormPrintConfiguration> formPrintConfigurations;
	/**
	 * The three moment fields are int codes defaulting to 0; printContainerSticker is a separate
	 * boolean, and setting a print moment does not switch it on.
	 */
	private int containerStickerPrintMoment;
	private boolean printContainerSticker;
	private int containerScanMoment;
	private int weightCaptureMoment;
	/**
	 * WorkstationExtraInfo is a Serializable holder of a PlantDepartmentMachine rather than a
	 * PersistentObject, so it carries no id of its own.
	 */
	private WorkstationExtraInfo workstationExtraInfo;
	private boolean keyboardScannerAttached;
	/**
	 * Two separate transaction types for unattended scanning, both null until set; this class
	 * picks neither over the other.
	 */
	private TransactionType unattendedScanTransactType;
	private TransactionType unattendedScanTransactTypeKnt;
	/**
	 * Null until set, and a workstation without an HF reader configuration keeps null here.
	 */
	private HFReaderConfiguration hfReaderConfiguration;

	/**
	 * Sets no field, so all links start null.
	 */
	public Workstation() {
	}

	/**
	 * Passes the id to PersistentObject; every other field keeps its default.
	 */
	public Workstation(long id) {
		super(id);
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

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public boolean isTouchScreenConnected() {
		return touchScreenConnected;
	}

	public void setTouchScreenConnected(boolean touchScreenConnected) {
		this.touchScreenConnected = touchScreenConnected;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public boolean isConfirmClosingClient() {
		return confirmClosingClient;
	}

	public void setConfirmClosingClient(boolean confirmClosingClient) {
		this.confirmClosingClient = confirmClosingClient;
	}

	public int getDelNoteHistoryConsult() {
		return delNoteHistoryConsult;
	}

	public void setDelNoteHistoryConsult(int delNoteHistoryConsult) {
		this.delNoteHistoryConsult = delNoteHistoryConsult;
	}

	public int getDelNoteAllPlantDepartments() {
		return delNoteAllPlantDepartments;
	}

	public void setDelNoteAllPlantDepartments(int delNoteAllPlantDepartments) {
		this.delNoteAllPlantDepartments = delNoteAllPlantDepartments;
	}

	public boolean isAllowScanContainers() {
		return allowScanContainers;
	}

	public void setAllowScanContainers(boolean allowScanContainers) {
		this.allowScanContainers = allowScanContainers;
	}

	public boolean isDelNoteRecordWeight() {
		return delNoteRecordWeight;
	}

	public void setDelNoteRecordWeight(boolean delNoteRecordWeight) {
		this.delNoteRecordWeight = delNoteRecordWeight;
	}

	public int getDelNoteAllowAddProducts() {
		return delNoteAllowAddProducts;
	}

	public void setDelNoteAllowAddProducts(int delNoteAllowAddProducts) {
		this.delNoteAllowAddProducts = delNoteAllowAddProducts;
	}

	public boolean isPrintParkNote() {
		return printParkNote;
	}

	public void setPrintParkNote(boolean printParkNote) {
		this.printParkNote = printParkNote;
	}

	public int getDelNotePrintAndProcessing() {
		return delNotePrintAndProcessing;
	}

	public void setDelNotePrintAndProcessing(int delNotePrintAndProcessing) {
		this.delNotePrintAndProcessing = delNotePrintAndProcessing;
	}

	public LocalPrintServer getLocalPrintServer() {
		return localPrintServer;
	}

	public void setLocalPrintServer(LocalPrintServer localPrintServer) {
		this.localPrintServer = localPrintServer;
	}

	public List<FormPrintConfiguration> getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	public void setFormPrintConfigurations(List<FormPrintConfiguration> formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

	public int getContainerStickerPrintMoment() {
		return containerStickerPrintMoment;
	}

	public void setContainerStickerPrintMoment(int containerStickerPrintMoment) {
		this.containerStickerPrintMoment = containerStickerPrintMoment;
	}

	public boolean isPrintContainerSticker() {
		return printContainerSticker;
	}

	public void setPrintContainerSticker(boolean printContainerSticker) {
		this.printContainerSticker = printContainerSticker;
	}

	public int getContainerScanMoment() {
		return containerScanMoment;
	}

	public void setContainerScanMoment(int containerScanMoment) {
		this.containerScanMoment = containerScanMoment;
	}

	public int getWeightCaptureMoment() {
		return weightCaptureMoment;
	}

	public void setWeightCaptureMoment(int weightCaptureMoment) {
		this.weightCaptureMoment = weightCaptureMoment;
	}

	public WorkstationExtraInfo getWorkstationExtraInfo() {
		return workstationExtraInfo;
	}

	public void setWorkstationExtraInfo(WorkstationExtraInfo workstationExtraInfo) {
		this.workstationExtraInfo = workstationExtraInfo;
	}

	public boolean isKeyboardScannerAttached() {
		return keyboardScannerAttached;
	}

	public void setKeyboardScannerAttached(boolean keyboardScannerAttached) {
		this.keyboardScannerAttached = keyboardScannerAttached;
	}

	public TransactionType getUnattendedScanTransactType() {
		return unattendedScanTransactType;
	}

	public void setUnattendedScanTransactType(TransactionType unattendedScanTransactType) {
		this.unattendedScanTransactType = unattendedScanTransactType;
	}

	public TransactionType getUnattendedScanTransactTypeKnt() {
		return unattendedScanTransactTypeKnt;
	}

	public void setUnattendedScanTransactTypeKnt(TransactionType unattendedScanTransactTypeKnt) {
		this.unattendedScanTransactTypeKnt = unattendedScanTransactTypeKnt;
	}

	public String getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(String reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public HFReaderConfiguration getHfReaderConfiguration() {
		return hfReaderConfiguration;
	}

	public void setHfReaderConfiguration(HFReaderConfiguration hfReaderConfiguration) {
		this.hfReaderConfiguration = hfReaderConfiguration;
	}
}
