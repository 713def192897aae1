/*
 * Turns a stored-password type into an ABSEncryption check. Type 0 compares the given password
 * with the decrypted stored value, and type 1 hashes the given password again and compares that
 * text with the stored one. Both checks return false when either password is null, and hash also
 * makes the stored value for type 1.
 */
package obvatia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The password storage by its type: 0 stores the password encrypted with ABSCripto; 1 stores
 * Base64(PBKDF2WithHmacSHA256(password, salt = "user" + user ID, 65536 rounds, 256 bits)).
 */
public class ABSEncryptionFactory {

    public static final int ENCRYPTED = 0;
    public static final int HASHED = 1;
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 256;

    public ABSEncryption getABSEncryption(int passwordEncryption) {
        switch (passwordEncryption) {
            case ENCRYPTED:
                return (password, storedPassword, userID) -> password != null && storedPassword != null
                        && password.equals(ABSCripto.decryptPassword(storedPassword));
            case HASHED:
                // The user ID forms the salt, so it must be the ID used when the stored hash was
                // made; any other ID gives a different hash and so false.
                return (password, storedPassword, userID) -> password != null && storedPassword != null
                        && MessageDigest.isEqual(hash(password, userID).getBytes(StandardCharsets.UTF_8),
                                storedPassword.getBytes(StandardCharsets.UTF_8));
            default:
                // An unknown type fails when the check is requested, not later when it is used.
                throw new IllegalArgumentException("Unknown password encryption " + passwordEncryption);
        }
    }

    /**
     * The stored form of a password of type 1.
     */
    public static String hash(String password, long userID) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("user" + userID).getBytes(StandardCharsets.UTF_8),
                    ITERATIONS, KEY_BITS);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            // The 256-bit key is 32 bytes, which Base64 turns into 44 characters, padding
            // included.
            return Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The password could not be hashed", e);
        }
    }
}
