/*
 * Wraps AESCryptor.crypt for strings and raw bytes, passing the current time in milliseconds as
 * its second argument. String decryption Base64-decodes the input first and reads the result as
 * UTF-8, while string encryption Base64-encodes the cipher bytes. Every method catches any
 * exception, prints it and returns null, so callers must check for null.
 */
package com.sytavik.applock.util;

import android.util.Base64;

import com.aes.AESCryptor;

/**
 * AES helpers; the last argument of AESCryptor.crypt is 1 to decrypt and 0 to encrypt.
 */
public class ByteDecoder {
    public static byte[] keyBytes = new byte[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '_'};

    public static String decryptString(String base64Text) {
        try {
            // A null or malformed input throws inside the try and ends as a null return.
            return new String(AESCryptor.crypt(Base64.decode(base64Text.getBytes(), Base64.DEFAULT), System.currentTimeMillis(), 1), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptString(String text) {
        try {
            // Plaintext bytes come from the platform default charset, and Base64.DEFAULT output
            // wraps lines and ends with a newline.
            return Base64.encodeToString(AESCryptor.crypt(text.getBytes(), System.currentTimeMillis(), 0), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts the bytes. Returns null on any failure.
     */
    public static byte[] decryptBytes(byte[] originBytes) {
        try {
            return AESCryptor.crypt(originBytes, System.currentTimeMillis(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts the bytes. Returns null on any failure.
     */
    public static byte[] encryptBytes(byte[] originBytes) {
        try {
            return AESCryptor.crypt(originBytes, System.currentTimeMillis(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
