/*
 * Hashing and decryption helpers: a lower-case hex MD5 of a string, and DES decryption with a key
 * built from a string's UTF-8 bytes.
 */
package com.torbeRel.adapt.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Encrypt {
    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String encryptToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x prints exactly
                // two digits: byte -1 gives "ff" and byte 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this wraps a checked exception callers would
            // otherwise have to handle.
            throw new IllegalStateException(e);
        }
    }

    /**
     * DES with the key made from the string's bytes (its first 8 are used).
     */
    public static byte[] desDecrypt(byte[] data, String key) throws Exception {
        // DESKeySpec throws InvalidKeyException when the key has fewer than 8 UTF-8 bytes.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        // doFinal throws when the data's length or padding does not fit the cipher.
        return cipher.doFinal(data);
    }
}
