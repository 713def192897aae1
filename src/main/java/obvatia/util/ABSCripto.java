/*
 * Encrypts and decrypts stored secrets with AES-GCM, keyed by hashing a property read from the
 * Spring Environment through Main on each call. encryptPassword puts a random 12-byte IV ahead of
 * the cipher text and Base64-encodes both; decryptPassword reverses this, so the two must share IV
 * length, tag length and key property. A null input returns null from both.
 */
package obvatia.util;

import obvatia.bl.Main;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.core.env.Environment;

/**
 * Reversible encryption of passwords and other stored secrets: AES-256 in GCM mode with a random
 * IV, the result Base64(IV + cipher text). The key is the SHA-256 of the application property
 * PasswordEncryptionKey.
 */
public final class ABSCripto {

    public static final String KEY_PROPERTY = "PasswordEncryptionKey";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A new random IV on each call keeps IVs from repeating under the one key, which GCM requires.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ABSCripto() {
    }

    public static String encryptPassword(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            // GCM appends the 16-byte tag, so a 5-byte text becomes 21 bytes, and 33 bytes with
            // the IV before Base64.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
                    .put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The text could not be encrypted", e);
        }
    }

    public static String decryptPassword(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(encryptedText);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes of the decoded data; the rest, tag included,
            // goes to doFinal.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("The text is not encrypted with this server's key", e);
        }
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        Environment environment = Main.getBean(Environment.class);
        String key = environment == null ? null : environment.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("The application property " + KEY_PROPERTY + " is not set");
        }
        // SHA-256 yields 32 bytes from a property of any length, so the cipher runs as AES-256.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
