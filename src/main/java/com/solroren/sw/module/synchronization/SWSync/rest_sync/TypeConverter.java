package com.solroren.sw.module.synchronization.SWSync.rest_sync;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class TypeConverter {

    public static int QWORD_SIZE = 8;
    public static int DOUBLE_SIZE = QWORD_SIZE;
    public static int DWORD_SIZE = 4;
    public static int WORD_SIZE = 2;
    public static int BOOLEAN_SIZE = 1;
    public static int GUID_SIZE = 16;
    public static int BYTE_SIZE = 1;

    /**
     * Java stores a UUID in big-endian order. The C++ GUID layout reverses the 4-byte, 2-byte and
     * 2-byte groups. For example, 00112233-4455-6677-... becomes 33 22 11 00 55 44 77 66, and the
     * last 8 bytes stay as they are.
     */
    public static byte[] uuidToCppByteArray(UUID value) {
        return convertArray(asByteArray(value));
    }

    public static UUID cppByteArrayGuidToUUID(byte[] array) {
        //already in cpp format
        if (array.length < GUID_SIZE)
            throw new IllegalArgumentException("Guid byte array must have 16 elemetns");
        // The swap undoes itself, so the same routine converts in both directions. Arrays longer
        // than 16 bytes are accepted, but only the first 16 are read.
        return toUUID(convertArray(array));
    }

    /**
     * transfers  an array to another format
     *
     * @param source the array we got in input source format
     */
    private static byte[] convertArray(byte[] source) {
        // The source needs at least 8 bytes, or the index access throws.
        byte[] result = new byte[source.length];
        //array for conversion in cpp format
        result[0] = source[3];
        result[1] = source[2];
        result[2] = source[1];
        result[3] = source[0];
        result[4] = source[5];
        result[5] = source[4];
        result[6] = source[7];
        result[7] = source[6];
        for (int i = 8; i < source.length; ++i) {
            result[i] = source[i];
        }

        return result;
    }

    private static byte[] asByteArray(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[GUID_SIZE];

        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (msb >>> 8 * (7 - i));
        }
        for (int i = 8; i < 16; i++) {
            // The shift counts here are negative, from -8 to -64. Java uses only their low six
            // bits, so they act as 56 down to 0 and put the lsb bytes in big-endian order.
            buffer[i] = (byte) (lsb >>> 8 * (7 - i));
        }

        return buffer;
    }


    private static UUID toUUID(byte[] buffer) {
        long msb = 0;
        long lsb = 0;
        for (int i = 0; i < 8; i++)
            msb = (msb << 8) | (buffer[i] & 0xff);
        for (int i = 8; i < 16; i++)
            lsb = (lsb << 8) | (buffer[i] & 0xff);
        return new UUID(msb, lsb);
    }




    /**
     * convert byte to short
     *
     * @param array byte array (must be equl 2 bytes
     */
    public static short byteToShort(byte[] array) {
        // Longer arrays pass this check, and only the first two bytes are read.
        if (array.length < WORD_SIZE)
            throw new IllegalArgumentException("Short byte array must have 2 bytes");

        // Little-endian: {0x01, 0x00} gives 1.
        return ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * converts short to byte
     *
     * @param value value for converting
     */
    public static byte[] shortToByte(short value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(WORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort(value);

        return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).array();
    }

    /**
     * convert byte to int
     *
     * @param array byte array (must be equl 4 bytes
     */
    public static int byteToInt(byte[] array) {
        if (array.length < DWORD_SIZE)
            throw new IllegalArgumentException("Int byte array must have 4 bytes");

        return ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
    /**
     * convert Int to byte
     *
     * @param value value to convert to byte
     */
    public static byte[] intToByte(int value) {
        ByteBuffer buff = ByteBuffer.allocate(DWORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buff.putInt(value);
        return buff.array();
    }

    /**
     * convert Double to byte
     *
     * @param value value to convert to byte
     */
    public static byte[] doubleToByte(double value) {
        ByteBuffer buff = ByteBuffer.allocate(DOUBLE_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buff.putDouble(value);
        return buff.array();
    }

    /**
     * convert byte to double
     *
     * @param array byte array (must be equl 8 bytes
     */
    public static double byteToDouble(byte[] array) {
        if (array.length < DOUBLE_SIZE)
            throw new IllegalArgumentException("Double byte array must have 4 bytes");
        return ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getDouble();

    }





    /**
     * convert byte to long
     *
     * @param array byte array (must be equl 8 bytes
     */
    public static long byteToLong(byte[] array) {
        if (array.length < QWORD_SIZE)
            throw new IllegalArgumentException("Long byte array must have 4 bytes");
        return ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * convert Long to byte
     *
     * @param value value to convert to byte
     */
    public static byte[] longToByte(long value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(QWORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putLong(value);
        return byteBuffer.order(ByteOrder.LITTLE_ENDIAN).array();
    }

    /**
     * converts short to Int
     *
     * @param value value to convert to Int
     */
    public static int shortToInt(short value) {
        // Reads the short as unsigned: (short) -1 gives 65535.
        return value & 0xffff;
    }



}
