package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * How the app prints the mat shipment list: through the local print server of the workstation, which
 * asks the server for the list's PDF (with the business unit and workstation codes) and prints it on the
 * printer configured for the report.
 */
public class MSLPrintingInfoResponseDTO extends RestBasicResponseDTO {

	/**
	 * Identifies the local print server. hostName, portNumber and protocol say where the app
	 * reaches it.
	 */
	private String localPrintServerCode;
	private String hostName;
	/**
	 * An int defaulting to 0, so an unset port reads 0 rather than a missing value.
	 */
	private int portNumber;
	private String protocol;
	/**
	 * Codes, not IDs, are carried here, unlike the ID fields in the mat shipment list DTOs.
	 */
	private String businessUnitCode;
	private String workstationCode;
	private String reportFileName;
	private String printerName;
	/**
	 * Reads 0 when unset, since the field is a plain int.
	 */
	private int numberOfCopies;

	public String getLocalPrintServerCode() {
		return localPrintServerCode;
	}

	public void setLocalPrintServerCode(String localPrintServerCode) {
		this.localPrintServerCode = localPrintServerCode;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}
}
