/*
 * Hashes a string with MD5 and writes the digest as hex.
 */
package org.dorvevia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringTool {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so each of the 16 bytes
            // gives two digits, 32 in all.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
