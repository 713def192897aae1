/*
 * Ties a customer to a delivery scheme on a given day, with an active flag and a list of delivery
 * weeks. The scheme appears both as a nested resource and as a bare ID, and the setters keep the
 * two apart.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.CustomerDeliveryScheme;

import java.util.List;

public class CustomerDeliverySchemeResource extends PersistentResource<CustomerDeliveryScheme> {

    /**
     * Setting this object leaves deliverySchemeID unchanged, and the reverse also holds, so the
     * two can disagree.
     */
    private DeliverySchemeResource deliveryScheme;

    private long customerID;

    /**
     * A byte, so the setter needs a cast from int and only values -128 to 127 fit.
     */
    private byte day;

    private boolean active;

    /**
     * Held by reference; the list may be null until set, and its numbers are not checked.
     */
    private List<Integer> deliveryWeeks;

    private long deliverySchemeID;

    public long getDeliverySchemeID(){
        return deliverySchemeID;
    }

    public void setDeliverySchemeID(long deliverySchemeID){
        this.deliverySchemeID = deliverySchemeID;
    }

    public long getCustomerID() {
        return this.customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public byte getDay() {
        return this.day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<Integer> getDeliveryWeeks() {
        return this.deliveryWeeks;
    }

    public void setDeliveryWeeks(List<Integer> deliveryWeeks){
        this.deliveryWeeks = deliveryWeeks;
    }

    public DeliverySchemeResource getDeliveryScheme(){
        return this.deliveryScheme;
    }

    public void setDeliveryScheme(DeliverySchemeResource deliverySchemeResource){
        this.deliveryScheme = deliverySchemeResource;
    }
}
