package crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the app's stored text files (plist, id lists): encodeFile and decodeFile are
 * inverses for the same password.
 * <p>
 * Format: nonce (12 bytes) | AES-256-GCM ciphertext | tag (16 bytes), the AES key being SHA-256
 * of the password's UTF-8 bytes. Decoding with another password, or data not made by encodeFile,
 * throws an IOException.
 */
public class ContentCipher {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    public byte[] encodeFile(String password, byte[] fileData) throws IOException {
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(password), new GCMParameterSpec(TAG_LENGTH_BITS, nonce));
            byte[] encrypted = cipher.doFinal(fileData);
            byte[] result = new byte[NONCE_LENGTH + encrypted.length];
            System.arraycopy(nonce, 0, result, 0, NONCE_LENGTH);
            System.arraycopy(encrypted, 0, result, NONCE_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not encode the file", e);
        }
    }

    public byte[] decodeFile(String password, byte[] fileData) throws IOException {
        if (fileData == null || fileData.length < NONCE_LENGTH + TAG_LENGTH_BITS / 8) {
            throw new IOException("Not an encoded file");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(password), new GCMParameterSpec(TAG_LENGTH_BITS, fileData, 0, NONCE_LENGTH));
            return cipher.doFinal(fileData, NONCE_LENGTH, fileData.length - NONCE_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not decode the file", e);
        }
    }

    private static SecretKeySpec key(String password) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return new SecretKeySpec(digest.digest(password.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
