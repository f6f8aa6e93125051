package com.solroren.sw.SWSync.rest_sync.stream;

import android.util.Log;

import com.solroren.sw.SWSync.rest_sync.TypeConverter;
import com.solroren.sw.SWSync.rest_sync.enums.MSMessageStruct;
import com.solroren.sw.SWSync.rest_sync.enums.MSMessageType;
import com.solroren.sw.SWSync.rest_sync.exception.SyncException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * This class is performed as main interface for socket
 * communication with server
 * <p/>
 * Before operation with stream start, local socket must be created
 * and connection must be established
 * <p/>
 * <p/>
 * All received data can be zipped.
 * Using zip incoming method after setting {@link #setCompressorLevel(int)}
 * greater than 0
 */
public class Stream {

    private Socket mSocket;
    private InputStream mInStream;
    private OutputStream mOutStream;

    private Deflater mCompressor;
    private DeflaterOutputStream mOutCompressorStream;
    private Inflater mDecompressor;
    private InflaterInputStream mInputDecompressorStream;

    /*
     * Buffers for data:
     */
    private byte[] mShortBuffer;
    private byte[] mIntBuffer;
    private byte[] mGuidBuffer;
    private byte[] mLongBuffer;

    /**
     * Starts with no compression, and the compressed wrappers do not exist until
     * setCompressorLevel receives a nonzero level.
     */
    private int mCompressorLevel = Deflater.NO_COMPRESSION;

    private static final int STRING_CHUNK_SIZE = 8192;

    /**
     * Library is attended to send / receive data using stream.
     * It does not perform socket creation.
     *
     * @param socket Socket, which is used for all communications.
     * @throws IOException
     */
    public Stream(Socket socket) throws IOException {
        mSocket = socket;
        mOutStream = mSocket.getOutputStream();
        mInStream = mSocket.getInputStream();
        mOutStream.flush();
    }

    /**
     * Closes connection and streams destroy
     *
     * @throws IOException
     */
    public void closeConnection() throws IOException {
        // Both directions are shut down before close. The streams are then dropped, so any later
        // read or write fails with a NullPointerException.
        mSocket.shutdownInput();
        mSocket.shutdownOutput();
        mSocket.close();
        mInStream = null;
        mOutStream = null;
        mOutCompressorStream = null;
        mCompressor = null;
        mDecompressor = null;
    }

    /**
     * Set compression level.
     * If provided 0 as a parameter, compression will be turned off.
     * <p/>
     *
     * @param level Compression level
     */
    public void setCompressorLevel(int level) {
        mCompressorLevel = level;
        // The wrappers are created only once, on the first nonzero level. Setting 0 afterwards
        // does not remove them, so traffic stays in deflate format at level 0.
        if (mCompressorLevel != Deflater.NO_COMPRESSION && mOutCompressorStream == null) {
            mCompressor = new Deflater(mCompressorLevel, false);
            mOutCompressorStream = new DeflaterOutputStream(mOutStream, mCompressor, true);
            // Both directions switch to the zlib format (nowrap false) at the same moment, so the
            // peer must switch at the same point in the exchange.
            mDecompressor = new Inflater(false);
            mInputDecompressorStream = new InflaterInputStream(mInStream, mDecompressor);
        }
        // Later calls only retune the existing deflater.
        if (mCompressor != null) {
            mCompressor.setLevel(mCompressorLevel);
        }
    }

    /**
     * Returns current compressor level
     */
    public int getCompressorLevel() {
        return mCompressorLevel;
    }

    /**
     * Writes an integer to the byte stream.
     * The 8 low-order bits are used, other data is ignored
     *
     * @param value
     * @throws IOException
     */
    public void write(int value) throws IOException {
        // For example, 0x1FF is sent as 0xFF.
        write(new byte[]{(byte) value}, 0, 1);
    }

    /**
     * Writes array of bytes and sends them using stream.
     * All of them considered as RAW data
     *
     * @param arr Array of bytes, that will be sent
     * @throws IOException
     */
    public void write(byte[] arr) throws IOException {
        write(arr, 0, arr.length);
    }

    /**
     * Writes array of bytes and sends them using stream.
     * Start position and length must be specified
     *
     * @param arr    Array of bytes, that will be sent
     * @param start  position in the buffer of the data to be read.
     * @param length length of bytes args.
     * @throws IOException
     */
    public void write(byte[] arr, int start, int length) throws IOException {
        if (mOutCompressorStream == null) {
            mOutStream.write(arr, start, length);
        } else {
            // Once compression is on, every write goes through the deflater, which buffers its
            // output.
            mOutCompressorStream.write(arr, start, length);
        }
    }

    /**
     * This is a blocking method. Reads bytes from the stream
     *
     * @param arr
     * @throws IOException
     */
    public void read(byte[] arr) throws IOException {
        read(arr, 0, arr.length);
    }

    /**
     * This is a blocking method. Reads bytes from the stream.
     * Without compression, length bytes must be put into array, nevertheless of effectiveness
     *
     * @param arr
     * @param from   position in the buffer of the data to be read.
     * @param length value of bytes that must be read
     * @throws IOException
     */
    public void read(byte[] arr, int from, int length) throws IOException {
        if (mInputDecompressorStream == null) {
            int bytesCount = 0;
            int curBytesRead = 0;
            // InputStream.read may return fewer bytes than requested, so the loop repeats until
            // length bytes are in place starting at from.
            do {
                curBytesRead = mInStream.read(arr, from + bytesCount, (length - bytesCount));
                if (curBytesRead < 0) {
                    throw new EOFException("End of stream");
                }
                // Only positive counts are added, so a return of 0 leaves the count unchanged.
                if (curBytesRead > 0) {
                    bytesCount += curBytesRead;
                }
                if (bytesCount < length) {
                    try {
                        // Waits 50 ms between attempts, and only while the buffer is still short.
                        // An interrupt is printed and the wait continues.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (bytesCount < length);
        } else {
            int total = 0;
            while (total < length) {
                int n = mInputDecompressorStream.read(arr, from + total, length - total);
                if (n < 0) {
                    throw new EOFException("End of stream");
                }
                total += n;
            }
        }
    }

    public void sendHeader(MSMessageStruct valueType, MSMessageType messageType, short size)
            throws IOException {
        // The wire order is struct code, then message type, each as 16 bits.
        sendData((short) valueType.getValue());
        sendData((short) messageType.getValue());
        // The size field is written only when positive, so the reader must know from the struct
        // type whether to expect it.
        if (size > 0) {
            sendData(size);
        }
    }

    /**
     * Flushes stream, no matter of compression
     *
     * @throws IOException
     */
    public void flush() throws IOException {
        if (mOutCompressorStream == null) {
            mOutStream.flush();
        } else {
            mOutCompressorStream.flush();
        }
    }

    /**
     * Send String data over stream
     *
     * @param data
     * @throws IOException
     */
    public void sendData(String data) throws IOException {
        // The string is sent as a 4-byte int length prefix followed by the bytes from getBytes(),
        // which uses the platform default charset.
        byte[] bytes = data.getBytes();
        write(TypeConverter.intToByte(bytes.length));
        write(bytes, 0, bytes.length);
    }

    /**
     * Send short data over stream
     *
     * @param data
     * @throws IOException
     */
    public void sendData(short data) throws IOException {
        write(TypeConverter.shortToByte(data));
    }

    /**
     * Send integer data over stream
     *
     * @param data
     * @throws IOException
     */
    public void sendData(int data) throws IOException {
        write(TypeConverter.intToByte(data));
    }

    /**
     * Send double data over stream
     *
     * @param data
     * @throws IOException
     */
    public void sendData(double data) throws IOException {
        write(TypeConverter.doubleToByte(data));
    }

    /**
     * Send long data over stream
     *
     * @param data
     * @throws IOException
     */
    public void sendData(long data) throws IOException {
        write(TypeConverter.longToByte(data));
    }

    /**
     * Send UUID data over stream
     *
     * @param data
     * @throws IOException
     */
    public void sendData(UUID data) throws IOException {
        write(TypeConverter.uuidToCppByteArray(data));
    }

    /**
     * Reads 16 bits from the stream and converts them into short
     *
     * @return short value
     * @throws IOException
     */
    public short readShort() throws IOException {
        // Buffers are allocated on first use and reused, so concurrent reads on one Stream would
        // overwrite each other's bytes.
        if (mShortBuffer == null) {
            mShortBuffer = new byte[TypeConverter.WORD_SIZE];
        }
        read(mShortBuffer);
        return TypeConverter.byteToShort(mShortBuffer);
    }

    /**
     * Reads 32 bits from the stream and converts them into int value
     *
     * @return int value
     * @throws IOException
     */
    public int readInt() throws IOException {
        if (mIntBuffer == null) {
            mIntBuffer = new byte[TypeConverter.DWORD_SIZE];
        }
        read(mIntBuffer);
        return TypeConverter.byteToInt(mIntBuffer);
    }

    /**
     * Reads 64 bits from the stream and converts them into long value
     *
     * @return long value
     * @throws IOException
     */
    public long readLong() throws IOException {
        if (mLongBuffer == null) {
            mLongBuffer = new byte[TypeConverter.QWORD_SIZE];
        }
        read(mLongBuffer);
        return TypeConverter.byteToLong(mLongBuffer);
    }

    /**
     * Reads GUID bytes from the stream and converts them into UUID
     *
     * @return UUID
     * @throws IOException
     */
    public UUID readUUID() throws IOException {
        if (mGuidBuffer == null) {
            mGuidBuffer = new byte[TypeConverter.GUID_SIZE];
        }
        read(mGuidBuffer);
        return TypeConverter.cppByteArrayGuidToUUID(mGuidBuffer);
    }

    /**
     * Reads string structure from stream.
     * Used only for bi-directional messages, when necessary to define current
     * message level.
     * <p/>
     * If readHeader == false then MSMessageStruct is ignored.
     * Error and fatal messages are thrown as {@link SyncException}.
     *
     * @param readHeader
     * @return string from stream
     * @throws IOException
     */
    public String readStringStruct(boolean readHeader) throws IOException {
        if (readHeader) {
            // With a header, only MSMS_String is accepted, and an unknown code (null) fails here
            // too.
            MSMessageStruct type = MSMessageStruct.getFromShort(readShort());
            if (type != MSMessageStruct.MSMS_String) {
                throw new SyncException("Illegal stream header");
            }
        }
        // Without a header, the level is the first value read. An unknown level throws before the
        // text is read, which leaves the text in the stream.
        MSMessageType type = MSMessageType.getFromShort(readShort());
        if (type == null) {
            throw new SyncException("Illegal synchronization message level");
        }

        // The text is read before dispatch, so it is consumed even when an exception follows.
        String str = readString();
        // Known types outside these cases, such as MSMT_Null, return the text without logging.
        switch (type) {
            case MSMT_Debug:
            case MSMT_DebugDetailed:
                Log.d("Notification", str);
                break;
            case MSMT_Information:
            case MSMT_Detailed:
            case MSMT_Notice:
                Log.i("Notification", str);
                break;
            case MSMT_Warning:
                Log.w("Notification", str);
                break;
            case MSMT_Error:
                Log.e("Notification", str);
                // falls through: errors are thrown as well
            case MSMT_Fatal:
                // Both errors and fatals throw, carrying the server text as the message.
                throw new SyncException(str);
        }
        return str;
    }

    /**
     * Reads string structure from stream.
     * Used only for bi-directional messages, when necessary to define current
     * message level.
     * <p/>
     * Method above is equal to this if you set false to readHeader
     *
     * @return string
     * @throws IOException
     */
    public String readStringStruct() throws IOException {
        return readStringStruct(false);
    }

    /**
     * Reads string from stream.
     *
     * @return string
     * @throws IOException
     */
    public String readString() throws IOException {
        // The length is a signed 32-bit prefix. Negative values are rejected, and zero yields an
        // empty string.
        int textSize = readInt();
        if (textSize < 0) {
            throw new SyncException("Illegal string size");
        }
        // Reads in chunks of at most 8192 bytes so a large length does not allocate one big buffer
        // up front. For example, 20000 bytes arrive as 8192, 8192 and 3616.
        int chunkSize = Math.min(textSize, STRING_CHUNK_SIZE);
        ByteArrayOutputStream byteStr = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = textSize;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            read(chunk, 0, count);
            byteStr.write(chunk, 0, count);
            remaining -= count;
        }

        // Decoded with the platform default charset.
        return new String(byteStr.toByteArray());
    }

    /**
     * Reads header structure from input stream
     *
     * @return MSMessageStruct type of stream
     * @throws IOException
     */
    public MSMessageStruct readHeader() throws IOException {
        MSMessageStruct type = MSMessageStruct.getFromShort(readShort());
        // Unlike MSMessageStruct.getFromShort, this never returns null, and unknown codes throw
        // instead.
        if (type == null) {
            throw new SyncException("Illegal synchronization stucture type");
        }
        return type;
    }
}
