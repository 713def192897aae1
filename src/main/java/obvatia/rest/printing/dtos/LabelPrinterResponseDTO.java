/*
 * Extends the generic printer response with three label values: the file content as a string, the
 * label printer path and a file name.
 */
package obvatia.rest.printing.dtos;

public class LabelPrinterResponseDTO extends PrinterResponseDTO {

	private String fileContentString;
	private String labelPrinterPath;
	private String fileName;
	
	public LabelPrinterResponseDTO() {
		super();
	}
	
	public String getFileContentString() {
		return fileContentString;
	}

	public void setFileContentString(String fileContentString) {
		this.fileContentString = fileContentString;
	}

	public String getLabelPrinterPath() {
		return labelPrinterPath;
	}

	public void setLabelPrinterPath(String labelPrinterPath) {
		this.labelPrinterPath = labelPrinterPath;
	}

	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		// Prints only the fields added in this class, not the inherited ones, and writes out the
		// whole file content string.
		return "LabelPrinterResponseDTO [fileContentString=" + fileContentString + ", labelPrinterPath=" + labelPrinterPath + ", fileName=" + fileName + "]";
	}

}
