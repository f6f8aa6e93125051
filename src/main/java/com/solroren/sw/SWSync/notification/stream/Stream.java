package com.solroren.sw.SWSync.notification.stream;

import android.util.Log;

import com.solroren.sw.SWSync.notification.TypeConvector;
import com.solroren.sw.SWSync.notification.enums.MSMessageStruct;
import com.solroren.sw.SWSync.notification.enums.MSMessageType;
import com.solroren.sw.SWSync.notification.exception.SyncException;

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
 * Clasa destinata pentru a lucra cu stream-urile de date.<br>
 * Ea stocheaza culegerea de date in format cortej, si in obiect conexiunea bazei de date.<br>
 * Pachetele se da dupa convertizari pentru a lucra cu stream-urile<br>
 * 
 */
public class Stream{
	private int mCompressorLevel = 0;
	private Socket mSocket;

	// Stream where c++ data could be read 
	private InputStream mInStream;
	private OutputStream mOutStream;

	private DeflaterOutputStream mOutCompressorStream;
	private InflaterInputStream mInputDecompressorStream;
	private Deflater mCompressor;
	private Inflater mDecompressor;

	private byte[] mShortBuffer;
	private byte[] mIntBuffer;
	private byte[] mLongBuffer;
	private byte[] mGuidBuffer;


	/**
	 * Creates a stream attached to the given socket.
	 *
	 * @param socket - socket
	 * @throws java.io.IOException - IOException
	 */
	public Stream(Socket socket) throws IOException {
		mSocket = socket;
		mOutStream = mSocket.getOutputStream();
		mInStream = mSocket.getInputStream();
		mOutStream.flush();
	}

	/**
	 * Closes the connection.
	 *
	 * @throws IOException
     */
	public void closeConnection() throws IOException {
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
	 * Set compression level. If level equal to zero, compression is disabled.
	 * @param compressorLevel - compression level. 0 - compression disabled.
	 */
	public void setCompressorLevel(int compressorLevel){
		mCompressorLevel = compressorLevel;

		if( (mCompressorLevel != 0) && (mOutCompressorStream == null) )
		{
			mCompressor = new Deflater(mCompressorLevel, false);
			mOutCompressorStream = new DeflaterOutputStream(mOutStream, mCompressor, true);
			mDecompressor = new Inflater(false);
			mInputDecompressorStream = new InflaterInputStream(mInStream, mDecompressor);
		}
		if( mCompressor != null )
		{
			mCompressor.setLevel(mCompressorLevel);
		}
	}

	/**
	 * Get current compression level.
	 * @return mCompressionLevel compression level. 0 - compression disabled.
	 */
	public int getCompressorLevel() {
		return mCompressorLevel;
	}

	/**
	 * Write single byte to stream.
	 *
	 * @param b - byte of data.
	 * @throws IOException - IOException
	 */
	public void write(int b) throws IOException{
		byte[] byteArray = new byte[1];
		byteArray[0] = (byte)b;
		write(byteArray, 0, 1);
	}

	/**
	 * Write a byte array to stream.
	 *
	 * @param b - byte array of data.
	 * @throws IOException - IOException
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Write byte array, skipping the first off values and writing len bytes from queue, starting off.
	 *
	 * @param b - byte array of data.
	 * @param off - start offset in the data.
	 * @param len - number of bytes to write.
	 * @throws IOException - IOException
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		if(mOutCompressorStream == null) mOutStream.write(b, off, len);
		else mOutCompressorStream.write(b, off, len);
	}

	/**
	 * Read the bytes from the stream.
	 *
	 * @param b - byte array of data.
	 * @throws IOException
     */
	public void read(byte[] b) throws IOException {
		this.read(b, 0, b.length);
	}

	/**
	 * Read len bytes from the stream, starting off.
	 *
	 * @param b - byte array of data.
	 * @param off - start reading
	 * @param len - length in bytes to read
	 * @throws IOException
     */
	public void read(byte[] b, int off, int len) throws IOException {
		while(len > 0) {
			int n = (mInputDecompressorStream == null) ? mInStream.read(b, off, len) : mInputDecompressorStream.read(b, off, len);
			if(n < 0) throw new EOFException();
			off += n;
			len -= n;
		}
	}

	/**
	 * Stream header
	 *
	 * @param msMessageStruct - struct type
	 * @param msMessageType - message type
	 * @param tail - header tail
	 * @throws IOException
     */
	public void sendHeader(MSMessageStruct msMessageStruct, MSMessageType msMessageType, short tail) throws IOException{
		sendData((short) (msMessageStruct.getValue()));
		sendData((short) msMessageType.getValue());

		if( tail > 0 )
			sendData(tail);
	}

	/**
	 * Write data into the stream
	 *
	 * @throws IOException
     */
	public void flush() throws IOException {
		if(mOutCompressorStream != null) mOutCompressorStream.flush();
		else mOutStream.flush();
	}

	/**
	 * Send data to the stream
	 *
	 * @param data - data
	 * @throws IOException
     */
	public void sendData(String data) throws IOException{
		byte[] bytes = data.getBytes();
		write(TypeConvector.intToByte(bytes.length));
		write(bytes, 0, bytes.length);
	}

	/**
	 * Send data to the stream
	 *
	 * @param data - data
	 * @throws IOException
     */
	public void sendData(short data) throws IOException{
		write(TypeConvector.shortToByte(data));
	}

	/**
	 * Send data to the stream
	 *
	 * @param data - data
	 * @throws IOException
     */
	public void sendData(int data) throws IOException{
		write(TypeConvector.intToByte(data));
	}

	/**
	 * Send data to the stream
	 *
	 * @param data - data
	 * @throws IOException
     */
	public void sendData(double data) throws IOException{
		write(TypeConvector.doubleToByte(data));
	}

	/**
	 * Send data to the stream
	 *
	 * @param data - data
	 * @throws IOException
     */
	public void sendData(long data) throws IOException{
		write(TypeConvector.longToByte(data));
	}

	/**
	 * Send data to the stream
	 *
	 * @param data - data
	 * @throws IOException
     */
	public void sendData(UUID data) throws IOException{
		write(TypeConvector.uuidToCppByteArray(data));
	}

	/**
	 * Returns the next short value from stream
	 *
	 * @return short data
	 * @throws IOException
     */
	public short readShort() throws IOException{
		if(mShortBuffer == null) mShortBuffer = new byte[TypeConvector.WORD_SIZE];
		read(mShortBuffer);
		return TypeConvector.byteToShort(mShortBuffer);
	}

	/**
	 * Returns the next int value from stream
	 *
	 * @return int data
	 * @throws IOException
     */
	public int readInt() throws IOException{
		if(mIntBuffer == null) mIntBuffer = new byte[TypeConvector.DWORD_SIZE];
		read(mIntBuffer);
		return TypeConvector.byteToInt(mIntBuffer);
	}

	/**
	 * Returns the next long value from stream
	 *
	 * @return long data
	 * @throws IOException
     */
	public long readLong() throws IOException{
		if(mLongBuffer == null) mLongBuffer = new byte[TypeConvector.QWORD_SIZE];
		read(mLongBuffer);
		return TypeConvector.byteToLong(mLongBuffer);
	}

	/**
	 * Returns next UUID value from stream
	 * @return UUID value
	 * @throws IOException
	 */
	public UUID readUUID() throws IOException{
		if(mGuidBuffer == null) mGuidBuffer = new byte[TypeConvector.GUID_SIZE];
		read(mGuidBuffer);
		return TypeConvector.cppByteArrayGuidToUUID(mGuidBuffer);
	}

	/**
	 * Returns next string from stream. Fatal and error messages are thrown as SyncException.
	 * @param readHeader - read and check the block header first
	 * @return String value
	 * @throws IOException
     */
	public String readStringStruct(boolean readHeader) throws IOException {
		if(readHeader){
			// Check block type
			MSMessageStruct msStruct = MSMessageStruct.getFromShort(readShort());

			if (msStruct != MSMessageStruct.MSMS_String)
				throw new SyncException("Illegal stream header");
		}

		MSMessageType messageType = MSMessageType.getFromShort(readShort());

		if( messageType == null )
			// Error handler - illegal stream.
			throw new SyncException("Illegal synchronization message level");

		String messageStr = readString();

		switch(messageType){
			case MSMT_Fatal:
				throw new SyncException(messageStr);
			case MSMT_Error:
				Log.e("Notification", messageStr);
				throw new SyncException(messageStr);
			case MSMT_Warning:
				Log.w("Notification", messageStr);
				break;
			case MSMT_Notice:
			case MSMT_Information:
			case MSMT_Detailed:
				Log.i("Notification", messageStr);
				break;
			case MSMT_Debug:
			case MSMT_DebugDetailed:
				Log.d("Notification", messageStr);
				break;
			default:
				break;
		}

		return messageStr;
	}

	/**
	 * Returns 1 string from the stream
	 * @return string from stream
	 * @throws IOException
     */
	public String readStringStruct() throws IOException {
		return this.readStringStruct(false);
	}

	/**
	 * Returns next string from stream
	 * @return string from stream
	 * @throws IOException
     */
	public String readString() throws IOException{
		int textSize = readInt();
		if (textSize < 0)
			throw new SyncException("Illegal string length");
		byte[] byteStr = new byte[textSize];
		read(byteStr);
		return new String(byteStr);
	}

	/**
	 * Return next stream message type
	 *
	 * @return MSMessageStruct - stream message type
	 * @throws IOException -
     */
	public MSMessageStruct readHeader() throws IOException{
		MSMessageStruct msStruct = MSMessageStruct.getFromShort(readShort());

		if(msStruct == null)
			throw new SyncException("Illegal synchronization stucture type");

		return msStruct;

	}
}
