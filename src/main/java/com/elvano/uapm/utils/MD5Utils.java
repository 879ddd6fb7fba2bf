/*
 * Hashes text with MD5 and spells the 16 digest bytes as hex.
 */
package com.elvano.uapm.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * @return 32 lowercase hex digits of the MD5 of text's UTF-8 bytes; null counts as ""
     */
    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and formats a negative byte as unsigned, so 0x0a gives
                // "0a" and (byte) 0xf0 gives "f0".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
