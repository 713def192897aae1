/*
 * Returns one cost center by adding three separate parts to GatewayResponseDTO: main, general and
 * contact info. Each part is held by reference and is null until set, so a response may carry any
 * subset of them.
 */
package obvatia.rest.gateway.dtos;

public class CostCenterInfoResponseDTO extends GatewayResponseDTO {

	private CostCenterMainInfo		mainInfo;

	private CostCenterGeneralInfo	generalInfo;

	private CostCenterContactInfo	contactInfo;

	public CostCenterMainInfo getMainInfo() {
		return mainInfo;
	}

	public void setMainInfo(CostCenterMainInfo mainInfo) {
		this.mainInfo = mainInfo;
	}

	public CostCenterGeneralInfo getGeneralInfo() {
		return generalInfo;
	}

	public void setGeneralInfo(CostCenterGeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}

	public CostCenterContactInfo getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(CostCenterContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

}
