/*
 * Persistent row that holds only the name of a printer on a workstation, with no reference back to
 * the workstation itself.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A printer of a workstation (PRINTERPERWORKSTATION).
 */
public class PrinterPerWorkstation extends PersistentObject {
	private String printerName;

	public PrinterPerWorkstation() {
	}

	public PrinterPerWorkstation(long id) {
		super(id);
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
}
