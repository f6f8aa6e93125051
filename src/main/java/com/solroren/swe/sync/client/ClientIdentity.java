/*
 * Reads and writes a client's identity as a binary record: a CID marker, the database name, a user
 * GUID, an expiry stored as whole days since a fixed base date, then a length-prefixed salt and
 * signature. load checks the marker and loadBody parses the rest, while getData validates the
 * fields and writes them back in the same order. Lengths are written minus one, so getData accepts
 * salts of 1 to 256 bytes and signatures of 1 to 65536 bytes. The password comes from the
 * signature: its uppercase hex text is hashed with SHA-256, and the digest is hex-encoded again.
 */
package com.solroren.swe.sync.client;

import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ClientIdentity {
    private static final String BASE_START_DATE = "2015-04-29";

    private byte[] mSignature;  //signature
    private byte[] mSalt;       //salt
    private Calendar mValidTill;//valid till
    private UUID mId;           //user id
    private String mDbName;

    /**
     * Wraps the bytes in a BinaryReader; the record must start with the CID marker.
     */
    public static ClientIdentity load(byte[] data) throws IOException, SyncException {
        final ByteArrayInputStream in = new ByteArrayInputStream(data);
        final BinaryReader reader = new BinaryReader(in);

        return load(reader);
    }


    public static ClientIdentity load(final BinaryReader reader) throws IOException, SyncException {
        final String sig = reader.readString();
        if (!sig.equals("CID")) {
            throw new SyncException(ErrorCode.InvalidDataException, "wrong signature");
        }

        return loadBody(reader);
    }

    /**
     * Reads the fields that follow the marker, for callers that have already consumed it. The
     * expiry is the base date plus the stored day count, e.g. 30 gives the base date plus 30 days.
     */
    public static ClientIdentity loadBody(final BinaryReader reader) throws IOException, SyncException {
        final ClientIdentity rv = new ClientIdentity();

        rv.mDbName = reader.readString();
        if (rv.mDbName.length() == 0) {
            throw new SyncException(ErrorCode.InvalidDataException, "db name is empty");
        }

        rv.mId = reader.readGuid();

        rv.mValidTill = getBaseBeginDate();
        rv.mValidTill.add(Calendar.DAY_OF_MONTH, reader.readInt());

        // The stored byte is the salt length minus one, so 0 means a one-byte salt; a negative
        // value is rejected.
        int len = reader.readByte();
        if (len < 0) {
            throw new SyncException(ErrorCode.InvalidDataException, "Salt is empty");
        }

        ++len;
        rv.mSalt = reader.readBytes(len);

        // The signature length is likewise stored minus one, in a short.
        len = reader.readShort() + 1;
        rv.mSignature = reader.readBytes(len);

        return rv;
    }

    /**
     * Parses the base date as midnight in the default time zone; both reading and writing measure
     * the expiry from it.
     */
    private static Calendar getBaseBeginDate() {
        Calendar beginDate = null;
        final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            final Date dateObj = simpleFormat.parse(BASE_START_DATE);
            beginDate = Calendar.getInstance();
            beginDate.setTime(dateObj);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return beginDate;
    }

    public byte[] getData() throws IOException, SyncException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final BinaryWriter writer = new BinaryWriter(out);

        writer.writeString("CID");

        if (mDbName == null || mDbName.length() == 0) {
            throw new SyncException(ErrorCode.InvalidDataException, "db name is empty");
        }
        if (mDbName.length() > 255) {
            throw new SyncException(ErrorCode.InvalidDataException, "db name is to long");
        }
        writer.writeString(mDbName);
        writer.writeGuid(mId);

        //valid date
        long millis = mValidTill.getTimeInMillis() - getBaseBeginDate().getTimeInMillis();
        int days = (int) (millis / (1000 * 60 * 60 * 24));
        writer.writeInt(days);

        int len = mSalt.length;
        if (len > 256 || len < 1) {
            throw new SyncException(ErrorCode.InvalidDataException, "Invalid Salt length");
        }
        // Storing length minus one lets 256 fit in a byte: a 256-byte salt is written as (byte)
        // 255.
        --len;
        writer.writeByte((byte) len);
        writer.write(mSalt);

        len = mSignature.length;
        if (len > 65536 || len < 1) {
            throw new SyncException(ErrorCode.InvalidDataException, "Invalid Signature length");
        }
        --len;
        writer.writeShort((short) len);
        writer.write(mSignature);

        return out.toByteArray();
    }

    /**
     * Emits two hex digits per byte, high nibble first, then uppercases them; e.g. byte 0x0A
     * becomes 0A and -1 becomes FF.
     */
    static String bin2hex(byte[] bytes) {
        StringBuilder sbuf = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            sbuf.append(Integer.toHexString((b >> 4) & 0xF));
            sbuf.append(Integer.toHexString(b & 0xF));
        }

        return sbuf.toString().toUpperCase();
    }

    public String getUserId() {
        return mId.toString();
    }
    public byte[] getPassword() {
        return getStrPassword().getBytes();
    }

    /**
     * Hashes the hex text of the signature, not its raw bytes, and hex-encodes the 32-byte digest
     * into 64 uppercase characters. If SHA-256 is unavailable, the plain hex of the signature is
     * returned instead.
     */
    public String getStrPassword() {


        String result = bin2hex(mSignature);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("sha-256");
            md.update(result.getBytes());
            byte[] digest = md.digest();
            result = bin2hex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the plain hex of the signature without hashing, the same value getStrPassword falls
     * back to when SHA-256 is unavailable.
     */
    public String getStrPasswordOld() {
        return bin2hex(mSignature);
    }
}
