package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the config protocol: the server sends URL values encrypted with a secret the app
 * and server share, as hex text.
 * <p>
 * Format: hex( nonce (12 bytes) | AES-256-GCM ciphertext | tag (16 bytes) ), the AES key being
 * SHA-256 of the secret's UTF-8 bytes. A value made with another secret or in another format
 * fails the tag check and throws.
 */
public class EncryptDecrypt {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private SecretKeySpec mSecretKey;

    public EncryptDecrypt() {
    }

    public void SetSecretKey(String secretKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            mSecretKey = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts a hex value made as the class comment says.
     *
     * @throws Exception when no key is set, the text is not hex, or the value does not decrypt
     *                   with the key
     */
    public byte[] decrypt(String hexData) throws Exception {
        if (mSecretKey == null) {
            throw new IllegalStateException("No secret key set");
        }
        byte[] data = hexToBytes(hexData);
        if (data.length < NONCE_LENGTH + TAG_LENGTH_BITS / 8) {
            throw new IllegalArgumentException("Encrypted value too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mSecretKey, new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, NONCE_LENGTH));
        return cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Not a hex value");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex value");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
