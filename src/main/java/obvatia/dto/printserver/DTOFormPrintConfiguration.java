/*
 * Holds one form print configuration as flat fields with direct getters and setters, keeping a
 * name or description beside each ID so a print server can act on it without further lookups. Two
 * printer choices sit side by side, a plain printer and a printer per workstation, each with its
 * own ID and name; nothing in this class decides between them or checks that only one is set.
 */
package obvatia.dto.printserver;

/**
 * A form print configuration as a local print server or workstation prints it: the
 * workstation, the printer (or the workstation's own printer), the report and dialog, and the
 * number of copies. An ID of 0 means not set.
 */
public class DTOFormPrintConfiguration {
	/**
	 * Each long ID stays 0 when not set, and 0 is read as not set, so a real key of 0 cannot be
	 * expressed here.
	 */
	private long formPrintConfigurationID;
	private long workstationID;
	private String workstationCode;
	private String workstationDesc;
	private long printerID;
	private String printerName;
	private String printerDesc;
	/**
	 * Kept apart from printerID; for example, printerID 0 with this set to 7 names a workstation
	 * printer and no plain one.
	 */
	private long printerPerWorkstationID;
	private String printerPerWorkstationName;
	/**
	 * Nothing here checks that the report name matches the report ID.
	 */
	private long predefinedReportID;
	private String predefinedReportName;
	private String dialogCode;
	/**
	 * No bound is checked here, and if left unset it is 0, not 1.
	 */
	private int numberOfCopies;

	public long getFormPrintConfigurationID() {
		return formPrintConfigurationID;
	}

	public void setFormPrintConfigurationID(long formPrintConfigurationID) {
		this.formPrintConfigurationID = formPrintConfigurationID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public String getWorkstationDesc() {
		return workstationDesc;
	}

	public void setWorkstationDesc(String workstationDesc) {
		this.workstationDesc = workstationDesc;
	}

	public long getPrinterID() {
		return printerID;
	}

	public void setPrinterID(long printerID) {
		this.printerID = printerID;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPrinterDesc() {
		return printerDesc;
	}

	public void setPrinterDesc(String printerDesc) {
		this.printerDesc = printerDesc;
	}

	public long getPrinterPerWorkstationID() {
		return printerPerWorkstationID;
	}

	public void setPrinterPerWorkstationID(long printerPerWorkstationID) {
		this.printerPerWorkstationID = printerPerWorkstationID;
	}

	public String getPrinterPerWorkstationName() {
		return printerPerWorkstationName;
	}

	public void setPrinterPerWorkstationName(String printerPerWorkstationName) {
		this.printerPerWorkstationName = printerPerWorkstationName;
	}

	public long getPredefinedReportID() {
		return predefinedReportID;
	}

	public void setPredefinedReportID(long predefinedReportID) {
		this.predefinedReportID = predefinedReportID;
	}

	public String getPredefinedReportName() {
		return predefinedReportName;
	}

	public void setPredefinedReportName(String predefinedReportName) {
		this.predefinedReportName = predefinedReportName;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}
}
