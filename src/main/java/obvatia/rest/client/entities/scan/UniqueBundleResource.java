/*
 * Carries the data of one unique bundle as a plain bean for the REST client layer, tied through
 * PersistentResource to the UniqueBundle business object. Related records such as product, size
 * definition, finishing method, status, stay, business unit and customer are held as nested
 * resource objects. Distribution point and machine are held only as long IDs. Every accessor reads
 * or writes its field directly, with no checks or conversion, so any translation to or from the
 * business object has to happen in the code that fills the bean.
 */
package obvatia.rest.client.entities.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleReasonCode;
import obvatia.rest.client.entities.BusinessUnitResource;
import obvatia.rest.client.entities.CustomerResource;
import obvatia.rest.client.entities.FinishingMethodResource;
import obvatia.rest.client.entities.PersistentResource;
import obvatia.rest.client.entities.ProductResource;
import obvatia.rest.client.entities.SizeDefinitionResource;
import obvatia.rest.client.entities.StatusResource;
import obvatia.rest.client.entities.StayResource;

/**
 * Unset primitive fields read back as 0 or false and unset reference fields as null, so a quantity
 * or ID of 0 looks the same as one that was never filled in.
 */
public class UniqueBundleResource extends PersistentResource<UniqueBundle> {
    private String primaryID;
    /**
     * Kept as a separate number next to the nested customer resource, and nothing in this class
     * keeps the two consistent.
     */
    private long internalCustomerNumber;
    private ProductResource product;
    private SizeDefinitionResource sizeDefinition;
    private FinishingMethodResource finishingMethod;
    private int quantity;
    /**
     * No check ties quantity to this limit: setQuantity accepts any int, including one above
     * maxQuantity.
     */
    private int maxQuantity;
    private boolean customerOwned;
    /**
     * Uses the business-layer reason code type directly rather than a resource wrapper, so the
     * same value is shared with the business side.
     */
    private UniqueBundleReasonCode reasonCode;
    private StatusResource status;
    private StayResource stay;
    private BusinessUnitResource businessUnit;
    private CustomerResource customer;
    private double productTheoreticalWeight;
    private boolean newItem;
    /**
     * Held as a bare ID, unlike the nested resources above, so a caller must resolve it to a
     * record if it needs more than the number.
     */
    private long distributionPointID;
    private long plantDepartmentMachineID;
    /**
     * Stored as a short rather than a boolean, so any value from -32768 to 32767 is accepted, and
     * no allowed set of values is enforced here.
     */
    private short bundleValidated;
    /**
     * Held as a plain long with no conversion in the getter or setter, so turning a date into this
     * number is up to whoever fills the bean.
     */
    private long outscanDate;
    private long deliveryNoteNumber;
    /**
     * Free-form text with no validation, and null until it is set.
     */
    private String contentsType;

    public String getPrimaryID() {
        return primaryID;
    }

    public void setPrimaryID(String primaryID) {
        this.primaryID = primaryID;
    }

    public long getInternalCustomerNumber() {
        return internalCustomerNumber;
    }

    public void setInternalCustomerNumber(long internalCustomerNumber) {
        this.internalCustomerNumber = internalCustomerNumber;
    }

    public ProductResource getProduct() {
        return product;
    }

    public void setProduct(ProductResource product) {
        this.product = product;
    }

    public SizeDefinitionResource getSizeDefinition() {
        return sizeDefinition;
    }

    public void setSizeDefinition(SizeDefinitionResource sizeDefinition) {
        this.sizeDefinition = sizeDefinition;
    }

    public FinishingMethodResource getFinishingMethod() {
        return finishingMethod;
    }

    public void setFinishingMethod(FinishingMethodResource finishingMethod) {
        this.finishingMethod = finishingMethod;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public boolean isCustomerOwned() {
        return customerOwned;
    }

    public void setCustomerOwned(boolean customerOwned) {
        this.customerOwned = customerOwned;
    }

    public UniqueBundleReasonCode getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(UniqueBundleReasonCode reasonCode) {
        this.reasonCode = reasonCode;
    }

    public StatusResource getStatus() {
        return status;
    }

    public void setStatus(StatusResource status) {
        this.status = status;
    }

    public StayResource getStay() {
        return stay;
    }

    public void setStay(StayResource stay) {
        this.stay = stay;
    }

    public BusinessUnitResource getBusinessUnit() {
        return businessUnit;
    }

    public void setBusinessUnit(BusinessUnitResource businessUnit) {
        this.businessUnit = businessUnit;
    }

    public CustomerResource getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerResource customer) {
        this.customer = customer;
    }

    public double getProductTheoreticalWeight() {
        return productTheoreticalWeight;
    }

    public void setProductTheoreticalWeight(double productTheoreticalWeight) {
        this.productTheoreticalWeight = productTheoreticalWeight;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public long getDistributionPointID() {
        return distributionPointID;
    }

    public void setDistributionPointID(long distributionPointID) {
        this.distributionPointID = distributionPointID;
    }

    public long getPlantDepartmentMachineID() {
        return plantDepartmentMachineID;
    }

    public void setPlantDepartmentMachineID(long plantDepartmentMachineID) {
        this.plantDepartmentMachineID = plantDepartmentMachineID;
    }

    public short getBundleValidated() {
        return bundleValidated;
    }

    public void setBundleValidated(short bundleValidated) {
        this.bundleValidated = bundleValidated;
    }

    public long getOutscanDate() {
        return outscanDate;
    }

    public void setOutscanDate(long outscanDate) {
        this.outscanDate = outscanDate;
    }

    public long getDeliveryNoteNumber() {
        return deliveryNoteNumber;
    }

    public void setDeliveryNoteNumber(long deliveryNoteNumber) {
        this.deliveryNoteNumber = deliveryNoteNumber;
    }

    public String getContentsType() {
        return contentsType;
    }

    public void setContentsType(String contentsType) {
        this.contentsType = contentsType;
    }
}
