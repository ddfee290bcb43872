package com.miui.zeus.utils.crypto;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.io.IoUtils;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES util implementation
 *
 */
public final class AesUtils {
    private final static String TAG = "AesUtils";

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static KeyGenerator keyGenerator;
    private static Cipher cipher;

    static {
        // Failures are only logged; the static fields then stay null.
        try {
            keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            keyGenerator.init(128);
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            Logger.error(TAG, "init exception", e);
        }
    }

    private AesUtils(){}

    /**
     *
     * @return key
     */
    private static byte[] generateKey() {
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    /**
     * @param content Content to be encrypted
     * @param key Encryption Key
     * @return Encrypted byte []
     */
    private static byte[] encryptBytes(byte[] content, byte[] key) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);
        byte[] resultBytes = null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            resultBytes = cipher.doFinal(content);
        } catch (Exception e) {
            Logger.error(TAG, "Encrypt-1 exception", e);
        }

        return resultBytes;
    }

    /**
     * @param content  Content to be encrypted
     * @param password Encryption Key
     * @return resultBytes
     */
    private static byte[] encryptToBytes(String content, String password) {
        // The key is the password's raw bytes, so it must be 16, 24 or 32 bytes long for AES. Any
        // other length, a null password or null content fails inside the try and returns null.
        byte[] resultBytes = null;
        try {
            byte[] keyBytes = toKeyBytes(password);
            SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM);

            // A new Cipher for each call, so this path shares no state with the static cipher.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);// 创建密码器

            // Content is encoded as UTF-8 before encryption.
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化
            resultBytes = cipher.doFinal(byteContent);
        } catch (Exception e) {
            Logger.error(TAG, "Encrypt-2 exception", e);
        }
        return resultBytes;
    }

    /**
     *
     * @param content  Content to be decrypted
     * @param password Encryption Key
     * @return Decrypted byte []
     */
    private static byte[] decryptBytes(byte[] content, String password) {
        byte[] resultBytes = null;
        try {
            byte[] keyBytes = toKeyBytes(password);
            SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);// 创建密码器

            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
            // A wrong key, or input that is not whole 16-byte blocks, fails in doFinal and yields
            // null.
            resultBytes = cipher.doFinal(content);
        } catch (Exception e) {
            Logger.error(TAG, "Decrypt exception", e);
        }
        return resultBytes;
    }

    /**
     * @param key a basic token
     * @return the key bytes
     */
    private static byte[] toKeyBytes(String key) {
        // Uses the platform default charset, so encrypt and decrypt must run with the same one for
        // keys to match.
        return key != null ? key.getBytes() : null;
    }


    /**
     * Parses a hex string into bytes.
     */
    private static byte[] hexToBytes(String hexStr) {
        // Null or empty input gives null. With an odd length the last digit is ignored, e.g. "abc"
        // gives one byte 0xab. A non-hex digit throws NumberFormatException.
        if (hexStr == null || hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            // Two digits per byte, e.g. "1f" gives 1 * 16 + 15 = 31.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Encrypts the content and returns it hex encoded.
     */
    public static String encrypt(String content, String key)  {
        // With PKCS5 padding the ciphertext is always whole 16-byte blocks, e.g. a 5-byte string
        // gives 16 bytes, which is 32 hex characters.
        return IoUtils.toHex(encryptToBytes(content, key));
    }

    /**
     * Decrypts hex encoded content, or returns null when it can't be decrypted.
     */
    public static String decrypt(String encrypted, String key) {
        byte[] decryptData = null;

        try {
            // Only hex parsing errors reach this catch; decryptBytes handles its own errors.
            decryptData = decryptBytes(hexToBytes(encrypted), key);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "Decrypt exception", e);
        }
        return decryptData != null ? new String(decryptData) : null;
    }

}
