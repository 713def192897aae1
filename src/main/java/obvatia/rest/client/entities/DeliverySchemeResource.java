/*
 * Defines a delivery scheme: a code, a default flag, a frequency and a week offset, typed for the
 * business DeliveryScheme via PersistentResource. Numbers start at 0, the flag at false.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.DeliveryScheme;

public class DeliverySchemeResource extends PersistentResource<DeliveryScheme>{

    private String deliverySchemeCode;

    /**
     * The accessors are isDefault and setDefault, so the bean property they form is named default,
     * not isDefault.
     */
    private boolean isDefault;

    /**
     * frequency and offsetWeek are plain ints with no range check; for example, an offsetWeek of 5
     * with a frequency of 2 is stored as given.
     */
    private int frequency;

    private int offsetWeek;

    public String getDeliverySchemeCode(){
        return this.deliverySchemeCode;
    }

    public void setDeliverySchemeCode(String deliverySchemeCode){
        this.deliverySchemeCode = deliverySchemeCode;
    }

    public boolean isDefault(){
        return this.isDefault;
    }

    public void setDefault(boolean isDefault){
        this.isDefault = isDefault;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency(int frequency){
        this.frequency = frequency;
    }

    public int getOffsetWeek() {
        return this.offsetWeek;
    }

    public void setOffsetWeek(int offsetWeek){
        this.offsetWeek = offsetWeek;
    }

}
