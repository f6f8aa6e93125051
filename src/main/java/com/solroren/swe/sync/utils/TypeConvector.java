package com.solroren.swe.sync.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * GUIDs in Windows byte order: the first three groups little-endian, the last 8 bytes as they are.
 */
public class TypeConvector {
    public static final int GUID_SIZE = 16;

    private static byte[] swap(byte[] b) {
        return new byte[]{b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]};
    }

    public static UUID windowsGuidByteArrayToUUID(byte[] guid) {
        ByteBuffer bb = ByteBuffer.wrap(swap(guid));
        return new UUID(bb.getLong(), bb.getLong());
    }

    public static byte[] guidToWindowsByteArray(UUID guid) {
        return swap(ByteBuffer.allocate(GUID_SIZE).putLong(guid.getMostSignificantBits()).putLong(guid.getLeastSignificantBits()).array());
    }
}
