/*
 * Writes little-endian integers, 7-bit varints, length-prefixed strings and GUIDs to a wrapped
 * OutputStream in the layouts BinaryReader reads back. Each instance write method adds exactly the
 * bytes it emits to total, which getTotal exposes. flush, close and the static writeAllBytes leave
 * total unchanged.
 */
package com.solroren.swe.sync.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class BinaryWriter {
    private OutputStream mOs;
    private long total;

    public BinaryWriter(OutputStream os) {
        mOs = os;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Emits 7 bits per byte, lowest group first, setting 0x80 while bits remain. The unsigned
     * shift makes negative values end after five bytes. For example, 300 writes 0xAC then 0x02,
     * and 0 writes a single 0x00.
     */
    public void writeLebUInt(int value) throws IOException {
        do {
            byte b = (byte) (value & 0x7F);
            value = (value >>> 7);
            if (value != 0)
                b = (byte) (b | 0x80);
            mOs.write(b);
            total += 1;
        } while (value != 0);
    }

    public void writeLong(long value) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(value);
        byte[] bytes = buffer.order(ByteOrder.LITTLE_ENDIAN).array();
        // write() already adds the bytes to total
        write(bytes);
    }

    public void writeInt(int value) throws IOException {
        byte[] bytes = new byte[4];
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(value);
        mOs.write(bytes);
        total += 4;
    }

    public void writeShort(short value) throws IOException {
        byte[] bytes = new byte[2];
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(value);
        mOs.write(bytes);
        total += 2;
    }

    /**
     * No byte order is set, so ByteBuffer's default big-endian layout is used, unlike the
     * little-endian integer writers.
     */
    public void writeDouble(double value) throws IOException {
        byte[] bytes = new byte[8];
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.putDouble(value);
        mOs.write(bytes);
        total += 8;
    }


    public void writeByte(byte value) throws IOException {
        mOs.write(value);
        total += 1;
    }

    /**
     * Null and empty strings both produce a single zero byte, the varint for length 0, which
     * BinaryReader.readString reads back as an empty string. Other strings get their
     * default-charset byte length as a varint, then the bytes.
     */
    public void writeString(String value) throws IOException {
        byte[] bytes = value == null ? null : value.getBytes();
        int size = bytes == null ? 0 : bytes.length;
        if (size > 0) {
            writeLebUInt(size);
            mOs.write(bytes);
            total += bytes.length;
        } else {
            mOs.write(0);
            total += 1;
        }
    }

    public void writeGuid(UUID value) throws IOException {
        write(TypeConvector.guidToWindowsByteArray(value));
    }

    /**
     * Reads until end of file, one byte per read and write call.
     */
    public void copy(FileInputStream input) throws IOException {
        while (true) {
            int b = input.read();
            if (b == -1)
                break;
            mOs.write(b);
            total += 1;
        }
    }

    public void write(byte[] bytes) throws IOException {
        mOs.write(bytes);
        total += bytes.length;
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        mOs.write(bytes, offset, length);
        total += length;
    }

    public void flush() throws IOException {
        mOs.flush();
    }

    public void close() throws IOException {
        mOs.close();
    }

    /**
     * Creates or truncates the file even when data is null or empty, leaving it zero-length in
     * that case.
     */
    public static void writeAllBytes(File file, byte[] data) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (data != null && data.length > 0)
                out.write(data);
        } finally {
            if (out != null)
                out.close();
        }
    }
}
