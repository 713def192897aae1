/*
 * Encrypts a string for the mobile apps. Each call draws a fresh 16-byte IV, derives the AES key
 * anew from the password and salt properties read from the Spring Environment through Main,
 * encrypts the UTF-8 bytes and returns the IV and cipher text together as Base64. A reader takes
 * the first 16 bytes as the IV and the rest as cipher text.
 */
package obvatia.util;

import obvatia.bl.Main;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.core.env.Environment;

/**
 * Encryption of values handed to the mobile apps, which share the password and salt: AES-256 in
 * CBC mode with PKCS5 padding and a random IV, the key derived with PBKDF2WithHmacSHA256 (65536
 * rounds) from the application properties MobileEncryptionPassword and MobileEncryptionSalt. The
 * result is Base64(IV + cipher text).
 */
public final class ABSAES256MobileEncryption {

    public static final String PASSWORD_PROPERTY = "MobileEncryptionPassword";
    public static final String SALT_PROPERTY = "MobileEncryptionSalt";
    /**
     * Both ends must use the same iteration count, key length, password and salt, or the derived
     * keys differ.
     */
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 256;
    /**
     * The AES block size; CBC needs an IV of exactly one block.
     */
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ABSAES256MobileEncryption() {
    }

    public static String encrypt(String text) throws NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        // PKCS5 padding fills up to the next multiple of 16 bytes, so e.g. a 5-byte text gives 16
        // bytes of cipher text and a 16-byte text gives 32; with the IV, 32 or 48 bytes are
        // Base64-encoded.
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv)
                .put(encrypted).array());
    }

    private static SecretKeySpec key() throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        Environment environment = Main.getBean(Environment.class);
        // When no Environment is returned, both values stay null and the check below throws
        // InvalidKeyException.
        String password = environment == null ? null : environment.getProperty(PASSWORD_PROPERTY);
        String salt = environment == null ? null : environment.getProperty(SALT_PROPERTY);
        if (password == null || password.isEmpty() || salt == null || salt.isEmpty()) {
            throw new InvalidKeyException("The application properties " + PASSWORD_PROPERTY + " and " + SALT_PROPERTY
                    + " are not set");
        }
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
        // The key is derived on every call, running 65536 HMAC rounds each time.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
