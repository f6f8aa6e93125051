/*
 * Converts a license record to and from bytes: three strings, then an int length and that many
 * certificate bytes, written with BinaryWriter and read with BinaryReader. Both methods must keep
 * the same field order.
 */
package com.solroren.swe.sync.transport;

import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LicenseCert {
    public String name;
    public String mmuId;
    public String orgsId;
    public byte[] cert;

    public static LicenseCert fromByteArray(byte[] data) throws IOException {
        try(ByteArrayInputStream s = new ByteArrayInputStream(data)) {
            BinaryReader r = new BinaryReader(s);
            LicenseCert lc = new LicenseCert();
            lc.name = r.readString();
            lc.mmuId = r.readString();
            lc.orgsId = r.readString();
            int certSize = r.readInt();
            // Rejects a negative size or one larger than the whole input before allocating; for
            // example, 100 bytes of data with certSize 500 fails.
            if (certSize < 0 || certSize > data.length)
                throw new IOException("Invalid certificate size: " + certSize);
            lc.cert = r.readBytes(certSize);
            return lc;
        }
    }

    public byte[] toByteArray() throws IOException {
        try(ByteArrayOutputStream s = new ByteArrayOutputStream()) {
            BinaryWriter w = new BinaryWriter(s);
            w.writeString(name);
            w.writeString(mmuId);
            w.writeString(orgsId);
            // cert must be set, or reading its length throws NullPointerException.
            w.writeInt(cert.length);
            w.write(cert);
            w.flush();
            return s.toByteArray();
        }
    }
}
