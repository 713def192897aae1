package obvatia.newprintingengine;

/**
 * Stand-in for the report engine's invoice information of an exported report: which invoice
 * document it is and how the export file is named (the EMAILPDFPREFIX setting). The report-engine
 * stand-in writes it into the rendered file.
 */
public class ReportInvoiceInfo {

	private final long invoiceID;
	private final int documentType;
	private final long debtorNumber;
	private final int fileNamePrefix;
	private final long copyNumber;

	public ReportInvoiceInfo(long invoiceID, int documentType, long debtorNumber, int fileNamePrefix, long copyNumber) {
		this.invoiceID = invoiceID;
		this.documentType = documentType;
		this.debtorNumber = debtorNumber;
		this.fileNamePrefix = fileNamePrefix;
		this.copyNumber = copyNumber;
	}

	@Override
	public String toString() {
		return "invoice " + invoiceID + ", document type " + documentType + ", debtor " + debtorNumber + ", file name prefix "
				+ fileNamePrefix + ", copy " + copyNumber;
	}
}
