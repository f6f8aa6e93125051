/*
 * Encodes the messages the client sends and decodes the ones it receives. Outgoing messages are
 * static writeTo methods that write the id, then the fields in a fixed order. Incoming ones
 * implement IMessage: id() names the MessageType each reader handles, and readFrom consumes only
 * that message's fields. It returns an Error whose code stays null when nothing failed.
 * DataFileZip joins a Deflater or Inflater with ChunkOutput or ChunkInput, so a file streams
 * through in pieces instead of being held whole in memory.
 */
package com.solroren.swe.sync.transport;

import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.transport.enums.MessageType;
import com.solroren.swe.sync.transport.enums.RequestType;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Messages of the legacy TCP sync protocol (SyncClientTCP over TransportStream). A message is its
 * MessageType id (int16 LE) and then its fields in BinaryWriter encoding: strings with a LEB128
 * length, byte arrays and lists with an int32 count. Files travel as int64 offset, int64 file
 * length, then the raw DEFLATE of the bytes from offset, cut into chunks (int32 size, bytes) and
 * ended by a chunk of size 0.
 */
public final class Msg {
    private Msg() {
    }

    /** A message read from the server; readFrom reads the fields after the id. */
    public interface IMessage {
        /**
         * The MessageType this reader decodes. Error.getUnexpectedMessage describes a mismatch
         * between such an expected type and the one received.
         */
        MessageType id();

        /** @return an Error whose non-null code is a failure the server reported inside the message */
        Error readFrom(BinaryReader br) throws IOException;
    }

    /**
     * Every outgoing message starts with this int16 id, before any field.
     */
    private static void writeId(BinaryWriter bw, MessageType type) throws IOException {
        bw.writeShort(type.id);
    }

    /**
     * Null and empty arrays are written alike, as a count of 0 with no bytes, so a reader cannot
     * tell them apart.
     */
    private static void writeBytes(BinaryWriter bw, byte[] data) throws IOException {
        bw.writeInt(data == null ? 0 : data.length);
        if (data != null)
            bw.write(data);
    }

    /**
     * Reads an int32 count, then that many strings. A count of 0 gives an empty array, and a
     * negative count makes the array allocation throw NegativeArraySizeException.
     */
    private static String[] readStrings(BinaryReader br) throws IOException {
        String[] res = new String[br.readInt()];
        for (int i = 0; i < res.length; i++)
            res[i] = br.readString();
        return res;
    }

    /** Code 0 (NotError) reads as a null code: such errors are skipped by the client. */
    public static class Error implements IMessage {
        public static final MessageType ID = MessageType.Error;
        /**
         * Null means no failure; the other readers return an Error with this left null.
         */
        public ErrorCode code;
        public String message;

        /**
         * Built locally rather than read from the stream. The text uses the two types' toString
         * forms.
         */
        public static Error getUnexpectedMessage(MessageType received, MessageType expected) {
            Error err = new Error();
            err.code = ErrorCode.UnexpectedMessageType;
            err.message = "Unexpected message type " + received + ", expected " + expected;
            return err;
        }

        @Override
        public MessageType id() {
            return ID;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            int c = br.readInt();
            // ErrorCode ids equal their ordinals, so a wire value indexes values() directly. With
            // the 17 codes, 3 gives AuthenticationRequired and 16 gives LicenseException, while 17
            // or any negative value falls back to Other.
            code = c == 0 ? null : (c > 0 && c < ErrorCode.values().length) ? ErrorCode.values()[c] : ErrorCode.Other;
            // The message string follows the code even when the code is 0.
            message = br.readString();
            return this;
        }
    }

    public static class NewRequest {
        public static void writeTo(BinaryWriter bw, RequestType type) throws IOException {
            writeId(bw, MessageType.NewRequest);
            // The request type id follows the message id, both as int16.
            bw.writeShort(type.id);
        }
    }

    public static class Close {
        public static void writeTo(BinaryWriter bw) throws IOException {
            // Close carries no fields, only the id.
            writeId(bw, MessageType.Close);
        }
    }

    public static class Done implements IMessage {
        public static void writeTo(BinaryWriter bw) throws IOException {
            writeId(bw, MessageType.Done);
        }

        @Override
        public MessageType id() {
            return MessageType.Done;
        }

        @Override
        public Error readFrom(BinaryReader br) {
            // Done has no fields, so nothing is read and a no-failure Error is returned.
            return new Error();
        }
    }

    public static class ByteArray {
        public static void writeTo(BinaryWriter bw, byte[] data) throws IOException {
            writeId(bw, MessageType.ByteArray);
            // An int32 length, then the bytes; null goes out as length 0.
            writeBytes(bw, data);
        }
    }

    /** The version the client runs (request) or the one the server offers (reply). */
    public static class InstallVersion implements IMessage {
        public Version mVersion;

        public static void writeTo(BinaryWriter bw, Version version) throws IOException {
            writeId(bw, MessageType.InstallVersion);
            bw.writeString(version.toString());
        }

        @Override
        public MessageType id() {
            return MessageType.InstallVersion;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            // The version travels in its string form and is parsed here by the Version
            // constructor.
            mVersion = new Version(br.readString());
            return new Error();
        }
    }

    /** Asks for the installer of a version from the length the local file already has. */
    public static class InstallVersion2 {
        public static void writeTo(BinaryWriter bw, Version version, File installFile) throws IOException {
            writeId(bw, MessageType.InstallVersion2);
            bw.writeString(version.toString());
            // The local length is the resume point. File.length is 0 for a file that does not
            // exist yet, so a missing file sends 0.
            bw.writeLong(installFile.length());
        }
    }

    public static class CreateTask2 {
        public static void writeTo(BinaryWriter bw, ServerTaskName taskName, long taskNo, int sessNo, byte[] headerData) throws IOException {
            writeId(bw, MessageType.CreateTask2);
            bw.writeInt(taskName.id);
            bw.writeLong(taskNo);
            bw.writeInt(sessNo);
            // A null header is sent the same as an empty one.
            writeBytes(bw, headerData);
        }
    }

    /** value: the new task number for a new task, otherwise the offset the upload resumes from. */
    public static class CreateTaskResp implements IMessage {
        public com.solroren.swe.sync.transport.enums.ServerTaskStatus taskStatus;
        public long value;

        @Override
        public MessageType id() {
            return MessageType.CreateTaskResp;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            // The status arrives as an int32 and is mapped by ServerTaskStatus.fromId.
            taskStatus = com.solroren.swe.sync.transport.enums.ServerTaskStatus.fromId(br.readInt());
            value = br.readLong();
            return new Error();
        }
    }

    public static class CreateTaskResp2 implements IMessage {
        public com.solroren.swe.sync.transport.enums.ServerTaskStatus taskStatus;

        @Override
        public MessageType id() {
            return MessageType.CreateTaskResp2;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            taskStatus = com.solroren.swe.sync.transport.enums.ServerTaskStatus.fromId(br.readInt());
            return new Error();
        }
    }

    /** fileLength: what the client already holds of the result, so the server sends the rest. */
    public static class GetTaskResult2 {
        public static void writeTo(BinaryWriter bw, ServerTaskName taskName, long taskNo, long fileLength) throws IOException {
            writeId(bw, MessageType.GetTaskResult2);
            bw.writeInt(taskName.id);
            bw.writeLong(taskNo);
            bw.writeLong(fileLength);
        }
    }

    /** The status of a task whose result is not ready. */
    public static class ServerTaskStatus implements IMessage {
        public com.solroren.swe.sync.transport.enums.ServerTaskStatus mStatus;

        @Override
        public MessageType id() {
            return MessageType.TaskStatus;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            mStatus = com.solroren.swe.sync.transport.enums.ServerTaskStatus.fromId(br.readInt());
            return new Error();
        }
    }

    /** Milliseconds the client waits before it reads the RPC result. */
    public static class TaskWaitTimeout implements IMessage {
        public long mTimeout;

        @Override
        public MessageType id() {
            return MessageType.TaskWaitTimeout;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            // The timeout is an int32 on the wire, widened into the long field.
            mTimeout = br.readInt();
            return new Error();
        }
    }

    public static class DeviceData implements IMessage {
        public String mData;

        @Override
        public MessageType id() {
            return MessageType.DeviceData;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            mData = br.readString();
            return new Error();
        }
    }

    public static class DbList implements IMessage {
        public String[] mDbList;

        @Override
        public MessageType id() {
            return MessageType.DbList;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            mDbList = readStrings(br);
            return new Error();
        }
    }

    public static class AvailableVersions implements IMessage {
        public Version[] availableVersions;

        @Override
        public MessageType id() {
            return MessageType.AvailableVersions;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            // Each string is parsed into a Version, keeping the order of the list.
            String[] list = readStrings(br);
            availableVersions = new Version[list.length];
            for (int i = 0; i < list.length; i++)
                availableVersions[i] = new Version(list[i]);
            return new Error();
        }
    }

    /** The licence certificate in LicenseCert's byte layout; an empty array means none. */
    public static class License implements IMessage {
        public LicenseCert lic;

        @Override
        public MessageType id() {
            return MessageType.License;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            // The int32 size comes first. Only a positive size reads that many bytes; 0 or a
            // negative size leaves lic null and reads nothing more.
            int size = br.readInt();
            lic = size > 0 ? LicenseCert.fromByteArray(br.readBytes(size)) : null;
            return new Error();
        }
    }

    /** A file; read, it is written into the file from the offset the server names. */
    public static class DataFileZip implements IMessage {
        /**
         * Destination of a received file. It is opened read-write and written from the offset
         * named in the message.
         */
        private final File mFile;
        private final IProgressListener mProgress;

        public DataFileZip(File file, IProgressListener progress) {
            mFile = file;
            mProgress = progress;
        }

        /**
         * The header carries the start offset and the full length, and only the bytes from the
         * offset on are compressed. For a 10000-byte file and offset 4000 it writes 4000, then
         * 10000, then the deflated form of 6000 bytes.
         */
        public static void writeTo(BinaryWriter bw, File file, long offset, IProgressListener progress) throws IOException {
            long size = file.length();
            writeId(bw, MessageType.DataFileZip);
            bw.writeLong(offset);
            bw.writeLong(size);
            // nowrap true writes raw DEFLATE with no zlib header or checksum, matching the
            // Inflater(true) in readFrom.
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new DeflaterOutputStream(new ChunkOutput(bw), deflater, 8192)) {
                in.skip(offset);
                // Copies size minus offset bytes and reports progress to the listener.
                BinaryReader.copyStream(in, out, size - offset, progress);
            } finally {
                // DeflaterOutputStream.close does not end a Deflater that was passed in, so its
                // native memory is freed here, also when the copy throws.
                deflater.end();
            }
        }

        @Override
        public MessageType id() {
            return MessageType.DataFileZip;
        }

        @Override
        public Error readFrom(BinaryReader br) throws IOException {
            long offset = br.readLong();
            long size = br.readLong();
            ChunkInput chunks = new ChunkInput(br);
            Inflater inflater = new Inflater(true);
            try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw")) {
                // Cutting the file to offset drops any bytes past the resume point. A local file
                // of 6000 bytes with offset 4000 is cut to 4000, and the 6000 inflated bytes that
                // follow bring it to the full 10000.
                raf.setLength(offset);
                raf.seek(offset);
                // Exactly size minus offset inflated bytes are copied. The channel stream writes
                // at the position set by seek, because the channel shares the file pointer.
                BinaryReader.copyStream(new InflaterInputStream(chunks, inflater, 8192), Channels.newOutputStream(raf.getChannel()), size - offset, mProgress);
            } finally {
                // Ended here because InflaterInputStream does not end an Inflater that was passed
                // in.
                inflater.end();
            }
            // the rest up to the end chunk keeps the stream aligned
            byte[] skip = new byte[8192];
            while (chunks.read(skip, 0, skip.length) > 0) ;
            return new Error();
        }
    }

    /** The installer file, sent like DataFileZip. */
    public static class InstallFile2 extends DataFileZip {
        public InstallFile2(File installFile, IProgressListener progress) {
            super(installFile, progress);
        }

        /**
         * Read and written exactly like DataFileZip. Only the expected type differs, and it is
         * InstallFile rather than InstallFile2.
         */
        @Override
        public MessageType id() {
            return MessageType.InstallFile;
        }
    }

    /**
     * Frames what the DeflaterOutputStream writes: each write call becomes one int32 size followed
     * by those bytes. Chunk sizes therefore follow the deflater's 8192-byte buffer, at most.
     */
    private static class ChunkOutput extends OutputStream {
        private final BinaryWriter mBw;

        ChunkOutput(BinaryWriter bw) {
            mBw = bw;
        }

        @Override
        public void write(int b) throws IOException {
            // A single byte goes out as a chunk of size 1.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Empty writes are dropped because a size-0 chunk is the end marker; sending one would
            // end the stream for the reader early.
            if (len > 0) {
                mBw.writeInt(len);
                mBw.write(b, off, len);
            }
        }

        /** Writes the end chunk; the connection stays open. */
        @Override
        public void close() throws IOException {
            mBw.writeInt(0);
        }
    }

    private static class ChunkInput extends InputStream {
        private final BinaryReader mBr;
        /**
         * Bytes still unread in the current chunk. At 0, the next read first takes a new size.
         */
        private int mLeft;
        /**
         * Set once the size-0 chunk is read. Every later read then returns -1 without touching the
         * reader, which stops the draining loop in readFrom at the end marker.
         */
        private boolean mEnd;

        ChunkInput(BinaryReader br) {
            mBr = br;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            // Masking with 0xFF turns the signed byte into 0 to 255, so a 0xFF byte is not
            // mistaken for -1, which means end of stream.
            return read(b, 0, 1) > 0 ? b[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // A zero-length request returns 0 without reading a chunk size, as InputStream
            // requires.
            if (len == 0)
                return 0;
            // A new chunk size is read only when the current chunk is used up.
            if (mLeft == 0 && !mEnd) {
                mLeft = mBr.readInt();
                mEnd = mLeft == 0;
            }
            if (mEnd)
                return -1;
            // readBytes takes the end index, not a count
            int n = mBr.readBytes(b, off, off + Math.min(len, mLeft));
            // A negative count is treated as the connection ending inside a chunk.
            if (n < 0)
                throw new IOException("End of stream");
            mLeft -= n;
            return n;
        }
    }
}
