package obvatia.util;

/**
 * A way of storing a user's password, able to check a given password against the stored value.
 */
public interface ABSEncryption {

    /**
     * True when the plain password matches the stored one of the user.
     */
    boolean verify(String password, String storedPassword, long userID);
}
