/*
 * Reads little-endian integers, 7-bit varints, length-prefixed strings and GUIDs from a wrapped
 * InputStream, counting consumed bytes in loaded, which getTotal exposes. The fixed-size readers
 * all go through readBytes(int), which fills its array via readBytes(byte[],int,int) and throws on
 * a short read. readString reads a varint length, then that many bytes. Static helpers copy a
 * bounded number of bytes between streams, optionally reporting percent progress and stopping on
 * cancellation.
 */
package com.solroren.swe.sync.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

public class BinaryReader {
    private InputStream is;
    private long loaded;

    public BinaryReader(InputStream is) {
        this.is = is;
    }

    public long getTotal() {
        return loaded;
    }


    /**
     * Each byte carries 7 value bits, lowest group first, and bit 0x80 means another byte follows.
     * For example, 0xAC 0x02 gives 0x2C | (0x02 << 7) = 300.
     */
    public int readLebUInt() throws IOException {
        int result = 0;
        int i = readByteRequired();
        result |= (i & 0x7F);
        if ((i & 0x80) != 0) {
            i = readByteRequired();
            result |= (i & 0x7F) << 7;
            if ((i & 0x80) != 0) {
                i = readByteRequired();
                result |= (i & 0x7F) << 14;
                if ((i & 0x80) != 0) {
                    i = readByteRequired();
                    result |= (i & 0x7F) << 21;
                    if ((i & 0x80) != 0) {
                        i = readByteRequired();
                        result |= (i & 0x7F) << 28;
                        // A continuation bit on the fifth byte would need more than 35 bits, so
                        // the input is rejected.
                        if ((i & 0x80) != 0) {
                            throw new IOException("too long");
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 at end of stream instead of throwing, and counts only bytes actually read.
     */
    public int readByte() throws IOException {
        int r = is.read();
        if (r >= 0)
            loaded += 1;
        return r;
    }

    private int readByteRequired() throws IOException {
        int r = is.read();
        if (r >= 0)
            loaded += 1;
        else
            throw new IOException("End of stream");
        return r;
    }

    /**
     * Here len is the end position in dest, not a count: each read asks for len - offset bytes,
     * and the loop stops once offset reaches len. A negative read is retried up to two more times
     * after a zero-length sleep, and any successful read restores that budget.
     */
    public int readBytes(byte[] dest, int offset, int len) throws IOException {
        int actualLen = 0;
        int retryCount = 2;
        while (true) {
            int read = is.read(dest, offset, len - offset);
            if (read < 0) {
                try {
                    Thread.sleep(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                --retryCount;
                if (retryCount >= 0)
                    continue;
                else
                    break;
            } else {
                retryCount = 2;
                offset += read;
                actualLen += read;
                if (offset >= len)
                    break;
            }
        }
        loaded += actualLen;
        // When no bytes arrived, for example at end of stream after three attempts, the result is
        // -1 rather than 0.
        return actualLen == 0 ? -1 : actualLen;
    }

    /**
     * Grows the buffer instead of allocating len up front. It starts at min(len, 8192) and then
     * doubles, capped at len. For example, len 20000 fills 8192, grows to 16384, then to 20000. A
     * len of 0 returns an empty array without reading.
     */
    public byte[] readBytes(int len) throws IOException {
        if (len < 0)
            throw new IOException("Invalid length: " + len);
        byte[] result = new byte[Math.min(len, 8192)];
        int filled = 0;
        while (true) {
            // Any shortfall, including the -1 from an exhausted stream, is below the remaining
            // count and becomes an end-of-stream error.
            if (result.length > filled)
                if (readBytes(result, filled, result.length) < result.length - filled)
                    throw new IOException("End of stream");
            filled = result.length;
            if (filled >= len)
                break;
            result = Arrays.copyOf(result, (int) Math.min((long) len, (long) filled * 2));
        }
        return result;
    }

    /**
     * Masks the signed value to 32 unsigned bits, so bytes FF FF FF FF give 4294967295 instead of
     * -1.
     */
    public long readUInt() throws IOException {
        return (long) readInt() & 0xFFFFFFFFL;
    }

    public int readInt() throws IOException {
        byte[] bytes = readBytes(4);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.getInt();
    }

    public long readLong() throws IOException {
        byte[] bytes = readBytes(8);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf = buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.getLong();
    }

    public short readShort() throws IOException {
        byte[] bytes = readBytes(2);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.getShort();
    }

    /**
     * Decodes with the platform default charset, the same one BinaryWriter.writeString encodes
     * with. A zero length gives an empty string.
     */
    public String readString() throws IOException {
        int len = readLebUInt();
        return new String(readBytes(len));
    }

    public UUID readGuid() throws IOException {
        byte[] bytes = readBytes(TypeConvector.GUID_SIZE);
        return TypeConvector.windowsGuidByteArrayToUUID(bytes);
    }

    public void close() throws IOException {
        is.close();
    }

    /**
     * Stops after length bytes, or as soon as a read returns 0 or -1, so the result can be below
     * length when the source ends early. read starts at 1 only so the loop is entered.
     */
    public static long copyStream(InputStream is, OutputStream os, long length) throws IOException {
        long total = 0;
        long read = 1;
        byte[] buf = new byte[8192];
        while (total < length && read > 0) {
            read = is.read(buf, 0, (int) Math.min(length - total, buf.length));
            if (read > 0) {
                os.write(buf, 0, (int) read);
                total += read;
            }
        }
        return total;
    }

    /**
     * With length 0 the loop body never runs, and the single report is 0 / 0.0, which is NaN.
     */
    public static long copyStream(InputStream is, OutputStream os, long length, IProgressListener progressListener) throws IOException {
        long total = 0;
        long read = 1;
        byte[] buf = new byte[8192];
        ProgressTree progress = new ProgressTree(progressListener);
        while (total < length && read > 0 && !progress.isCanceled()) {
            read = is.read(buf, 0, (int) Math.min(length - total, buf.length));
            if (read > 0) {
                os.write(buf, 0, (int) read);
                total += read;
            }
            progress.setProgress(total * 100.0 / length);
        }
        // This repeat report is the only one sent when the loop body never ran, for example when
        // progress starts out canceled.
        progress.setProgress(total * 100.0 / length);
        return total;
    }


    /**
     * Sizes the array from file.length() and issues a single read call. The stream is closed in
     * finally even if the read throws.
     */
    public static byte[] readAllBytes(File file) throws IOException {
        int length = (int) file.length();
        byte[] array = new byte[length];
        if (length > 0) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                in.read(array);
            } finally {
                if (in != null)
                    in.close();
            }
        }
        return array;
    }

    /**
     * Copies straight from the wrapped stream without touching loaded, so these bytes are not
     * counted by getTotal.
     */
    public long readStream(OutputStream os, long length, IProgressListener progressListener) throws IOException {
        if (progressListener != null)
            return copyStream(is, os, length, progressListener);
        else
            return copyStream(is, os, length);
    }
}
