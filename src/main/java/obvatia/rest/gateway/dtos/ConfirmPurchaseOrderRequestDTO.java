/*
 * Serializable request to confirm a purchase order. It gives a business unit code, a purchase
 * order number, a confirmation date and a free-text remark.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ConfirmPurchaseOrderRequestDTO implements Serializable {

    private String businessUnitCode;
    /**
     * Boxed as well, so a missing order number reads as null rather than 0.
     */
    private Long purchaseOrderNumber;
    /**
     * Boxed Long, so the confirmation date may be null; no conversion or check happens in this
     * class.
     */
    private Long confirmationDate;
    private String remark;

    public String getBusinessUnitCode() {
        return businessUnitCode;
    }

    public void setBusinessUnitCode(String businessUnitCode) {
        this.businessUnitCode = businessUnitCode;
    }

    public Long getConfirmationDate() {
        return confirmationDate;
    }

    public void setConfirmationDate(Long confirmationDate) {
        this.confirmationDate = confirmationDate;
    }

    public Long getPurchaseOrderNumber() {
        return purchaseOrderNumber;
    }

    public void setPurchaseOrderNumber(Long purchaseOrderNumber) {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
