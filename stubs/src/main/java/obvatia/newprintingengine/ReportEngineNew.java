package obvatia.newprintingengine;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the report engine's report request (a .rpt report run on the report server). It
 * holds the report file name, its parameters and where the result goes; PrintingEngineManager
 * renders it.
 */
public class ReportEngineNew {

	private final String reportFileName;
	private final Map<String, String> parameters = new LinkedHashMap<>();
	private String printerName;
	private String fileNameForExport;
	private String pdfExportPath;
	private ReportInvoiceInfo invoiceInfo;
	private String reportURL;

	public ReportEngineNew(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	/**
	 * Sets a report parameter, named as in the report, e.g. "{?PARAM_REPORT_RUN_ID}".
	 */
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getFileNameForExport() {
		return fileNameForExport;
	}

	public void setFileNameForExport(String fileNameForExport) {
		this.fileNameForExport = fileNameForExport;
	}

	public String getPdfExportPath() {
		return pdfExportPath;
	}

	public void setPdfExportPath(String pdfExportPath) {
		this.pdfExportPath = pdfExportPath;
	}

	public ReportInvoiceInfo getInvoiceInfo() {
		return invoiceInfo;
	}

	public void setInvoiceInfo(ReportInvoiceInfo invoiceInfo) {
		this.invoiceInfo = invoiceInfo;
	}

	public String getReportURL() {
		return reportURL;
	}

	public void setReportURL(String reportURL) {
		this.reportURL = reportURL;
	}
}
