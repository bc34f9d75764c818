/*
 * Hashes text with MD5 over its UTF-8 bytes and spells the 16-byte digest as 32 lower-case hex
 * digits, so the same text always gives the same name.
 */
package com.sytavik.applock.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; used to name theme files and folders.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff widens a negative byte to 0..255, so -1 becomes 255 and prints
                // "ff"; %02x pads small values, so 10 prints "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to happen
            // in practice.
            throw new IllegalStateException(e);
        }
    }
}
