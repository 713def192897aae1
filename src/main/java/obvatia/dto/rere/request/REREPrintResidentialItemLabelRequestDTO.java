package obvatia.dto.rere.request;

/**
 * Prints the label of the residential item on the printer given, or else on the one the workstation's
 * print configuration names for the label.
 */
public class REREPrintResidentialItemLabelRequestDTO extends REREBasicRequestDTO {

	private long uniqueItemID;
	/**
	 * printerName is null when not given; the printer then comes from the workstation's print
	 * configuration for the label.
	 */
	private String printerName;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
}
