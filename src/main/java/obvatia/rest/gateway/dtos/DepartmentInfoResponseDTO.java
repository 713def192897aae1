/*
 * Response that groups a department's data into three nested Serializable blocks: main info,
 * general info and delivery info. Each block starts null and is set separately, so a getter
 * returns null for any block whose setter was never called.
 */
package obvatia.rest.gateway.dtos;

public class DepartmentInfoResponseDTO extends GatewayResponseDTO
{
	private DepartmentMainInfo mainInfo;

    private DepartmentGeneralInfo generalInfo;

    private DepartmentDeliveryInfo deliveryInfo;

    public DepartmentMainInfo getMainInfo() {
        return mainInfo;
    }

    public void setMainInfo(DepartmentMainInfo mainInfo) {
        this.mainInfo = mainInfo;
    }

    public DepartmentGeneralInfo getGeneralInfo() {
        return generalInfo;
    }

    public void setGeneralInfo(DepartmentGeneralInfo generalInfo) {
        this.generalInfo = generalInfo;
    }

    public DepartmentDeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DepartmentDeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }
}
