/*
 * Static helpers that convert between Java values and the little-endian byte layouts used on the
 * sync wire. Integers, shorts, longs and doubles go through ByteBuffer set to LITTLE_ENDIAN. The
 * byteTo methods read from the start of the array and reject arrays shorter than the type. GUIDs
 * use a layout where the first 4-, 2- and 2-byte groups are byte-reversed and the last 8 bytes are
 * in order. uuidToCppByteArray writes a UUID big-endian and then swaps those groups.
 * cppByteArrayGuidToUUID applies the same swap, which is its own inverse, and rebuilds the UUID.
 */
package com.solroren.sw.SWSync.notification;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Convector [-> byte array] <= (-> type - value)
 */
public class TypeConvector {

    /**
     * Byte widths used to size buffers and to check input array lengths.
     */
    public static int BYTE_SIZE = 1;
    public static int WORD_SIZE = 2;
    public static int DWORD_SIZE = 4;
    public static int QWORD_SIZE = 8;
    public static int DOUBLE_SIZE = 8;
    public static int GUID_SIZE = 16;
    public static int BOOLEAN_SIZE = 1;
    
    /**
     * Example: UUID 00112233-4455-6677-8899-aabbccddeeff becomes bytes 33 22 11 00 55 44 77 66 88
     * 99 aa bb cc dd ee ff.
     */
    public static byte[] uuidToCppByteArray(UUID guid) {
        byte[] originalBytes = asByteArray(guid);
        return convertArray(originalBytes);
    }
    
    /** Convert from Cplus and C# to Java UUID types
     * @param guid
     *                  - Cplus array byte
     * @return
     *                  - Java UUID representation of Cplus_Guid
     */
    public static UUID cppByteArrayGuidToUUID(byte[] guid) {
        // Arrays longer than 16 bytes are accepted, and only the first 16 reach toUUID.
        if (guid.length < GUID_SIZE) {
            throw new IllegalArgumentException("Guid byte array must have " 
                    + Integer.toString(GUID_SIZE) + " elemetns");
        }
        byte[] convertedArray = convertArray(guid);
        return toUUID(convertedArray);
    }
    
    /**
     * The output has the input's length, with bytes 8 onward copied unchanged. The input needs at
     * least 8 bytes, which both callers guarantee.
     */
    private static byte[] convertArray(byte[] array) {
        // be ready what byte array may have more then needed items
        byte[] outArray = new byte[array.length];
        outArray[0] = array[3];
        outArray[1] = array[2];
        outArray[2] = array[1];
        outArray[3] = array[0];
        outArray[4] = array[5];
        outArray[5] = array[4];
        outArray[6] = array[7];
        outArray[7] = array[6];
        for (int i = 8; i < array.length; ++i) {
            outArray[i] = array[i];
        }
        return outArray;
    }
    
    private static byte[] asByteArray(UUID guid) {
        long msb = guid.getMostSignificantBits();
        long lsb = guid.getLeastSignificantBits();
        byte[] buffer = new byte[GUID_SIZE];
        int i;
        
        for (i = 0; i < 8; i++) {
            // The shift (7 - i) * 8 puts the most significant byte first: i=0 shifts by 56 and i=7
            // by 0.
            buffer[i] = (byte)(msb >>> (7 - i) * 8);
        }
        for (i = 8; i < 16; i++) {
            // For i of 8 or more the shift is negative, and Java uses only its low 6 bits for a
            // long. So i=8 gives -8, which acts as 56, and i=15 gives -64, which acts as 0. That
            // again writes the bytes most significant first.
            buffer[i] = (byte)(lsb >>> (7 - i) * 8);
        }
        return buffer;
    }

    private static UUID toUUID(byte[] byteArray) {
        long msb = 0;
        long lsb = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xff stops a negative byte from sign-extending over the bits already
            // shifted in.
            msb = (msb << 8) | (byteArray[i] & 0xff);
        }
        for (int i = 8; i < 16; i++) {
            lsb = (lsb << 8) | (byteArray[i] & 0xff);
        }
        return new UUID(msb, lsb);
    }

    public static short byteToShort(byte[] shortArray) {
        if (shortArray.length < WORD_SIZE) {
            throw new IllegalArgumentException("Short byte array must have " 
                    + Integer.toString(WORD_SIZE) + " bytes");
        }
        // Example: bytes {0x02, 0x01} give 0x0102. Only the first two bytes are read.
        return ByteBuffer.wrap(shortArray).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public static byte[] shortToByte(short shortValue) {
        // Example: 0x0102 becomes {0x02, 0x01}, the reverse of byteToShort.
        ByteBuffer buffer = ByteBuffer.allocate(WORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(shortValue);
        return buffer.order(ByteOrder.LITTLE_ENDIAN).array();
    }
    
    public static int byteToInt(byte[] intArray) {
        if (intArray.length < DWORD_SIZE) {
            throw new IllegalArgumentException("Int byte array must have " 
                    + Integer.toString(DWORD_SIZE) + " bytes");
        }
        return ByteBuffer.wrap(intArray).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static byte[] intToByte(int intValue) {
        ByteBuffer buffer = ByteBuffer.allocate(DWORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(intValue);
        return buffer.array();
    }

    public static byte[] doubleToByte(double intValue) {
        ByteBuffer buffer = ByteBuffer.allocate(DOUBLE_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putDouble(intValue);
        return buffer.array();
    }

    public static double byteToDouble(byte[] doubleArray) {
        if (doubleArray.length < DOUBLE_SIZE) {
            throw new IllegalArgumentException("Double byte array must have " 
                    + Integer.toString(DWORD_SIZE) + " bytes");
        }
        return ByteBuffer.wrap(doubleArray).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    public static long byteToLong(byte[] longArray) {
        if (longArray.length < QWORD_SIZE) {
            throw new IllegalArgumentException("Long byte array must have " 
                    + Integer.toString(DWORD_SIZE) + " bytes");
        }
        return ByteBuffer.wrap(longArray).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    public static byte[] longToByte(long longValue) {
        ByteBuffer buffer = ByteBuffer.allocate(QWORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(longValue);
        return buffer.order(ByteOrder.LITTLE_ENDIAN).array();
    }
    
    public static int shortToInt(short value) {
        // This widens as unsigned, so (short) -1 gives 65535 instead of -1.
        return 0xffff & value;
    }
  }
