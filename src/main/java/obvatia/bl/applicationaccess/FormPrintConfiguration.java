/*
 * Persistent child row (IPOChild) that ties a workstation to a predefined report. It stores the
 * preview flag, the copy count, a network printer reference and a workstation printer reference.
 * It holds data only, and nothing here chooses between the two printers.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Which report a workstation prints for a dialog, on which printer and how (table FORMPRINTCONFIGURATION).
 */
public class FormPrintConfiguration extends PersistentObject implements IPOChild {

	private Workstation workstation;
	private PredefinedReport predefinedReportSettings;
	private boolean preview;
	/**
	 * Both this and localPrinter can be set at once; this class does not enforce that only one of
	 * them is used.
	 */
	private Printer printer;
	private PrinterPerWorkstation localPrinter;
	/**
	 * 0 until set, and no range is enforced here, so zero or negative counts are accepted.
	 */
	private int numberOfCopies;
	/**
	 * Starts as a blank space rather than the char default of zero, so a new object carries ' '
	 * until setDbFlag changes it. The meaning of the other values is decided by the code that
	 * reads the flag.
	 */
	private char dbFlag = ' ';

	public FormPrintConfiguration() {
		super();
	}

	public FormPrintConfiguration(long id) {
		super(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public PredefinedReport getPredefinedReportSettings() {
		return predefinedReportSettings;
	}

	public void setPredefinedReportSettings(PredefinedReport predefinedReportSettings) {
		this.predefinedReportSettings = predefinedReportSettings;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public Printer getPrinter() {
		return printer;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public PrinterPerWorkstation getLocalPrinter() {
		return localPrinter;
	}

	public void setLocalPrinter(PrinterPerWorkstation localPrinter) {
		this.localPrinter = localPrinter;
	}

	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
