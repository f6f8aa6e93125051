/*
 * C-style array helpers built on System.arraycopy and a fill loop. Each returns dest so calls can
 * be chained.
 */
package com.solroren.sw.SWE.print.cr.utils;

public class ArraysHelper {

    private ArraysHelper() {
    }

    public static byte[] memcpy(byte[] dest, byte[] src, int size) {
        System.arraycopy(src, 0, dest, 0, size);
        return dest;
    }

    /**
     * Copies size bytes from src, starting at srcPos, into dest from index 0.
     */
    public static byte[] memcpy(byte[] dest, byte[] src, int srcPos, int size) {
        return memcpy(dest, src, 0, srcPos, size);
    }

    public static byte[] memcpy(byte[] dest, byte[] src, int destPos, int srcPos, int size) {
        System.arraycopy(src, srcPos, dest, destPos, size);
        return dest;
    }

    /**
     * Fills dest[pos] through dest[pos+size-1]. A size of zero leaves dest unchanged.
     */
    public static byte[] memset(byte[] dest, int pos, byte data, int size) {
        for (int i = 0; i < size; i++) {
            dest[i + pos] = data;
        }
        return dest;
    }

}
