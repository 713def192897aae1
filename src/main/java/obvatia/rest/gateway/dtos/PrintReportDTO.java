/*
 * Holds the settings for one report run, such as run id, report name, operation code, language,
 * printer and PDF export path, as nullable fields with plain accessors and no validation.
 */
package obvatia.rest.gateway.dtos;

/**
 * Unlike the entity DTOs beside it, this class extends nothing and has only the implicit
 * no-argument constructor.
 */
public class PrintReportDTO 
{
	
	private Long reportRunID; 
	private String reportName; 
	/**
	 * operation is a bare Integer; the class defines no allowed values.
	 */
	private Integer operation; 
	private String languageCode; 
	private String printerName; 
	private String pdfExportPath;
	
	
	public Long getReportRunID() {
		return reportRunID;
	}
	public void setReportRunID(Long reportRunID) {
		this.reportRunID = reportRunID;
	}
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public Integer getOperation() {
		return operation;
	}
	public void setOperation(Integer operation) {
		this.operation = operation;
	}
	public String getLanguageCode() {
		return languageCode;
	}
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	public String getPrinterName() {
		return printerName;
	}
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
	public String getPdfExportPath() {
		return pdfExportPath;
	}
	public void setPdfExportPath(String pdfExportPath) {
		this.pdfExportPath = pdfExportPath;
	}
	
	
	
	

}
