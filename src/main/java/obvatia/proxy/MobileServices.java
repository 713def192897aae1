package obvatia.proxy;

/**
 * Mobile services that open sessions without a device; the code is used as workstation code.
 */
public enum MobileServices {
    FIREBASE;

    public String getCode() {
        // The code is the constant's name, so renaming it changes the workstation code.
        return name();
    }
}
