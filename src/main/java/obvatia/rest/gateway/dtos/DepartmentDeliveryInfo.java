/*
 * Serializable weekly delivery schedule made of seven boolean flags, one for each day from Monday
 * to Sunday. Each flag is read through an is-prefixed getter and written through a setter.
 * DepartmentInfoResponseDTO carries it as deliveryInfo. The flags are primitives, so a newly built
 * instance reports false for every day until a setter runs.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class DepartmentDeliveryInfo implements Serializable {

    /**
     * Primitive booleans default to false, so a day that was never set cannot be told apart from a
     * day that was set to false.
     */
    private boolean deliveryMonday;
    private boolean deliveryTuesday;
    private boolean deliveryWednesday;
    private boolean deliveryThursday;
    private boolean deliveryFriday;
    private boolean deliverySaturday;
    private boolean deliverySunday;

    /**
     * The is prefix follows the JavaBeans convention for boolean getters, so bean-style
     * serializers expose this as a property named deliveryMonday.
     */
    public boolean isDeliveryMonday() {
        return deliveryMonday;
    }

    public void setDeliveryMonday(boolean deliveryMonday) {
        this.deliveryMonday = deliveryMonday;
    }

    public boolean isDeliveryTuesday() {
        return deliveryTuesday;
    }

    public void setDeliveryTuesday(boolean deliveryTuesday) {
        this.deliveryTuesday = deliveryTuesday;
    }

    public boolean isDeliveryWednesday() {
        return deliveryWednesday;
    }

    public void setDeliveryWednesday(boolean deliveryWednesday) {
        this.deliveryWednesday = deliveryWednesday;
    }

    public boolean isDeliveryThursday() {
        return deliveryThursday;
    }

    public void setDeliveryThursday(boolean deliveryThursday) {
        this.deliveryThursday = deliveryThursday;
    }

    public boolean isDeliveryFriday() {
        return deliveryFriday;
    }

    public void setDeliveryFriday(boolean deliveryFriday) {
        this.deliveryFriday = deliveryFriday;
    }

    public boolean isDeliverySaturday() {
        return deliverySaturday;
    }

    public void setDeliverySaturday(boolean deliverySaturday) {
        this.deliverySaturday = deliverySaturday;
    }

    public boolean isDeliverySunday() {
        return deliverySunday;
    }

    public void setDeliverySunday(boolean deliverySunday) {
        this.deliverySunday = deliverySunday;
    }
}
