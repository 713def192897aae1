package obvatia.rest.gateway.dtos;

/**
 * Three status codes returned together. As primitives, each reads 0 until it is set.
 */
public class RouteDocumentGeneratorGetStatusResponseDTO extends GatewayResponseDTO{
	
	/**
	 * Carried as a plain int; the meaning of each value is not defined in this class.
	 */
	private int invoiceGenerationStatus;
	private int putUpDocStatus;
	private int pdaStatus;
	/**
	 * @return the invoiceGenerationStatus
	 */
	public int getInvoiceGenerationStatus() {
		return invoiceGenerationStatus;
	}
	/**
	 * @param invoiceGenerationStatus the invoiceGenerationStatus to set
	 */
	public void setInvoiceGenerationStatus(int invoiceGenerationStatus) {
		this.invoiceGenerationStatus = invoiceGenerationStatus;
	}
	/**
	 * @return the putUpDocStatus
	 */
	public int getPutUpDocStatus() {
		return putUpDocStatus;
	}
	/**
	 * @param putUpDocStatus the putUpDocStatus to set
	 */
	public void setPutUpDocStatus(int putUpDocStatus) {
		this.putUpDocStatus = putUpDocStatus;
	}
	/**
	 * @return the pdaStatus
	 */
	public int getPdaStatus() {
		return pdaStatus;
	}
	/**
	 * @param pdaStatus the pdaStatus to set
	 */
	public void setPdaStatus(int pdaStatus) {
		this.pdaStatus = pdaStatus;
	}
	
	

}
