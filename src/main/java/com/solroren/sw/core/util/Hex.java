/*
 * Converts a byte array to lowercase hex, two characters per byte with the high nibble first.
 */
package com.solroren.sw.core.util;

public class Hex {

    public static String toHexString(byte[] bytes)
    {
        StringBuilder str = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the unsigned shift keeps only the high nibble despite sign
                // extension, so byte -1 gives "ff".
                char[] buffer = new char[]{ Character.forDigit(((bytes[i] >>> 4) & 0x0F), 16),
                        Character.forDigit((bytes[i] & 0x0F), 16) };
                str.append(buffer);
            }
            return str.toString();
        }
        // Null or empty input returns null rather than an empty string.
        return null;
    }

    public static String toHexString(byte[] bytes, int len) {
        // Only the first len bytes are encoded; len 0 yields null.
        byte[] buffer = new byte[len];
        System.arraycopy(bytes, 0, buffer, 0, len);
        return toHexString(buffer);
    }

}
