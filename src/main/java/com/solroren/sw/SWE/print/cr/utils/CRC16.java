/*
 * Computes a 16-bit CRC over the first bufferSize bytes, starting from 0 and folding in one byte
 * at a time.
 */
package com.solroren.sw.SWE.print.cr.utils;

public class CRC16 {

    private CRC16() {
    }

    public static int crc16(byte[] buffer, int bufferSize) {
        int crc = 0;
        int pos = 0;
        while (bufferSize-- != 0)
            crc = update_crc16(buffer[pos++], crc);
        return crc;
    }

    public static int update_crc16(byte b, int crc) {
        crc = (b & 255) ^ crc;
        int tmp = ((crc << 4) ^ crc) & 255;
        // The result stays within 16 bits whenever the incoming crc does.
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4));
    }
}
