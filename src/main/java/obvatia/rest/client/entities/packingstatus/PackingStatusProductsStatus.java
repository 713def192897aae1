/*
 * Four product categories for packing status, each holding a fixed integer status from 1 to 4 that
 * is stored apart from declaration order.
 */
package obvatia.rest.client.entities.packingstatus;

public enum PackingStatusProductsStatus {

    PRODUCTS_TO_PACK(1),
    PRODUCTS_FOR_PARKED_NOTES(2),
    PRODUCTS_SHORTED(3),
    PRODUCTS_AVAILABLE_FROM_STACK_CHECK(4);

    private int status;

    PackingStatusProductsStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
