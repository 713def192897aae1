package obvatia.rest.client.entities.packingstatus;

/**
 * Level of a packing status view. The code is the int value that goes with each constant.
 */
public enum PackingStatusLevel {

    DELIVERY_DATE(1),
    ROUTE(2),
    CUSTOMER(3);

    /**
     * Every constant gets its code from the constructor and no setter exists, so the code never
     * changes after load.
     */
    private int code;

    PackingStatusLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
