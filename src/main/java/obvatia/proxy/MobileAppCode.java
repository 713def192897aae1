package obvatia.proxy;

/**
 * The mobile apps that log on to the server; the code is the name the app sends.
 */
public enum MobileAppCode {
    RA, PA, BPA, TLA, ECA, GA, LA, SI;

    public String getCode() {
        // The code is the constant's name, so renaming a constant changes what apps send.
        return name();
    }
}
