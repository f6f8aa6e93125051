/*
 * Implements the client side of a binary socket protocol used by the sync server. The constructor
 * only gathers device details. sendRequest opens the socket and performs the handshake (session
 * UUID, connection type with schema version, device strings), selects the active database, sends
 * the message with typed parameters, and reads the recordset header with its column names. The
 * caller then repeats readRecord, and inside each row calls readColumnInfo and readColumnValue
 * once per column in that order, because each call consumes the next bytes of the stream. Reading
 * the footer closes the connection, and server error strings are raised as SyncException.
 */
package com.solroren.sw.SWSync.rest_sync;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.SWSync.DevUtil;
import com.solroren.sw.SWSync.rest_sync.data.Data;
import com.solroren.sw.SWSync.rest_sync.data.RestSyncRequestParams;
import com.solroren.sw.SWSync.rest_sync.enums.MSMessageStruct;
import com.solroren.sw.SWSync.rest_sync.enums.MSMessageType;
import com.solroren.sw.SWSync.rest_sync.enums.SupportedTypes;
import com.solroren.sw.SWSync.rest_sync.exception.SyncException;
import com.solroren.sw.SWSync.rest_sync.stream.Stream;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

public class RestSyncSender {

    /**
     * No network work happens here; the socket is opened later by sendRequest.
     */
    public RestSyncSender(String host, int port) throws IOException {
        mHost = host;
        mPort = port;
        initDeviceInfo();
    }

    private static String getSchemaVersion() {
        String versionMajor = SWEConfigUtil.instance().getConfig("sync-schema-version");
        String[] ver = Preferences.getObj().S_APP_VERSION.get().split("\\.");
        // versionMinor
        return versionMajor + "." + ((ver.length == 4) ? ver[3] : "0");
    }

    /**
     * If the package info lookup fails, the error is printed and mSWEversion keeps its empty
     * default, while the other fields are still filled from Build and the app context.
     */
    private void initDeviceInfo() {
        try {
            PackageInfo packageInfo = SalesWorksApplication.getContext().getPackageManager().getPackageInfo(
                    SalesWorksApplication.getContext().getPackageName(), 0);
            mSWEversion = "SWE version: " + packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mSerialNumber = DevUtil.GetDeviceId(0, SalesWorksApplication.getContext());
        mPDAName = Build.MANUFACTURER + " " + Build.MODEL;
        mSyncModuleVersion = Build.VERSION.RELEASE;
        mOSversion = "Android " + Build.VERSION.RELEASE;
        mProcessArchitecture = Build.CPU_ABI;
        mLocal = SalesWorksApplication.getContext().getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The server expects this exact sequence of writes and reads, so reordering any step breaks
     * the handshake. mConnectionIsClosed is cleared right after the socket exists, so that
     * closeConnection will close it from this point on.
     */
    private void initConnection() throws IOException {
        Socket socket = new Socket(mHost, mPort);
        socket.setTcpNoDelay(true);
        mConnectionIsClosed = false;
        socket.setSendBufferSize(mBufferSize);
        mStream = new Stream(socket);

        mStream.sendData(mSessionMobileId);

        final String message = CONNECTION_TYPE + SCHEMA_VERSION;

        // The connection string is sent as a length prefix followed by its bytes.
        mStream.write(message.length());
        mStream.write(message.getBytes(), 0, message.length());

        // Flushes before reading so that the server receives the handshake it must answer.
        mStream.flush();

        // A non-OK schema answer is followed by a string structure, which is read and discarded,
        // and the handshake then continues.
        short isSchemaOk = mStream.readShort();
        if (isSchemaOk != MSMessageType.MSMT_SchemaOk.getValue()) {
            mStream.readStringStruct(true);
        }

        mSessionServerId = mStream.readUUID();
        mTimeout = mStream.readInt();
        // The server-supplied value becomes the socket read timeout, so every later blocking read
        // fails with an IOException if the server stays silent that long.
        socket.setSoTimeout(mTimeout);

        mCurrentServerTimeSpan = mStream.readLong();
        mDeviceIdAlgVersion = mStream.readInt();
        mCompressionLVL = mStream.readInt();

        // compression is always turned off
        mCompressionLVL = 0;

        // The chosen level is sent back to the server and also applied to the local stream, so
        // both sides agree.
        mStream.sendData(mCompressionLVL);
        mStream.setCompressorLevel(mCompressionLVL);

        // The count of 7 must match the seven strings sent below; adding or removing a device
        // field means changing this number too.
        mStream.sendHeader(MSMessageStruct.MSMS_StringArray, MSMessageType.MSMT_DeviceId, (short) 7);

        mStream.sendData(mSerialNumber);
        mStream.sendData(mPDAName);
        mStream.sendData(mSyncModuleVersion);
        mStream.sendData(mSWEversion);
        mStream.sendData(mOSversion);
        mStream.sendData(mProcessArchitecture);
        mStream.sendData(mLocal);


    }

    private void connectServerDB(String bdName, String dbDevId) throws IOException {
        mStream.sendHeader(MSMessageStruct.MSMS_SelectDbReq, MSMessageType.MSMT_Null, (short) 0);// send select db stream struct;
        mStream.sendData(bdName);// send DBName;
        mStream.sendData(dbDevId);// send DBDevId;
    }

    /**
     * Writes the message id, then a short count, then each parameter as a short type code followed
     * by its value. A boolean is written as one byte, and a byte array is written as an int length
     * followed by its bytes. Any other type throws IllegalArgumentException partway through the
     * message, before the flush in sendRequest.
     */
    private void sendMessage(String idMessage, RestSyncRequestParams params) throws IOException {
        mStream.sendHeader(MSMessageStruct.MSMS_String, MSMessageType.MSMT_NOTIFICATION_MESSAGE, (short) 0);
        mStream.sendData(idMessage);

        // Null parameters are sent as a count of zero.
        if (params == null || params.getCount() < 0) {
            mStream.sendData((short) 0);
        } else {
            mStream.sendData((short) params.getCount());

            for (int i = 0; i < params.getCount(); i++) {
                Data d = params.getData(i);
                switch (d.mType) {
                    case INT:
                        mStream.sendData((short) d.mType.getValue());
                        mStream.sendData(((Integer) d.mValue).intValue());
                        break;
                    case LONG:
                    case DATE:
                        mStream.sendData((short) d.mType.getValue());
                        mStream.sendData(((Long) d.mValue).longValue());
                        break;
                    case STRING:
                        mStream.sendData((short) d.mType.getValue());
                        mStream.sendData((String) d.mValue);
                        break;
                    case BOOL:
                        mStream.sendData((short) d.mType.getValue());
                        int b = ((Boolean) d.mValue).booleanValue() ? 1 : 0;
                        mStream.write(b);
                        break;
                    case DOUBLE:
                        mStream.sendData((short) d.mType.getValue());
                        mStream.sendData(((Double) d.mValue).doubleValue());
                        break;
                    case BYTE_ARRAY:
                        mStream.sendData((short) d.mType.getValue());
                        byte[] array = (byte[]) d.mValue;
                        mStream.sendData(array.length);
                        mStream.write(array);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported type: " + Integer.toString(d.mType.getValue()));
                }
            }
        }
    }

    /**
     * The column count is read as an unsigned short (0 to 65535), followed by that many names.
     * These names back getColumnNameByIndex.
     */
    private void readRecordHeader() throws IOException {
        mStream.readShort(); // skipped value
        mColumnCount = TypeConverter.shortToInt(mStream.readShort());

        mColumnNames = new String[mColumnCount];
        for (int i = 0; i < mColumnCount; ++i) {
            mColumnNames[i] = mStream.readString();
        }
    }

    /**
     * On success the stream is left just before the first row. On a server error string this
     * throws SyncException with that text, and any other structure also throws, with the
     * connection still open.
     */
    public void sendRequest(RestSyncRequestParams requestParams) throws IOException {
        if (requestParams == null || requestParams.getMessage() == null || requestParams.getMessage().length() < 0) {
            throw new IllegalArgumentException("Message can't be empty");
        }

        initConnection();
        String dbName = DbDatabaseList.getActive().dbName;
        String dbDevId = DbList.getDbDevId(dbName);
        connectServerDB(dbName, dbDevId);

        sendMessage(requestParams.getMessage(), requestParams);

        // Flushes before waiting for the reply header.
        mStream.flush();

        MSMessageStruct type = mStream.readHeader();
        switch (type) {
            case MSMS_Recordset_Header:
                readRecordHeader();
                return; // Wait for reading record by record
            case MSMS_String:
                throw new SyncException(mStream.readStringStruct());
            default:
                throw new SyncException("Illegal stream structure from synchronization server");
        }
    }

    public void closeConnection() throws IOException {
        if (!mConnectionIsClosed) {
            mConnectionIsClosed = true;
            mStream.closeConnection();
        }
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public String getColumnNameByIndex(int index) {
        return mColumnNames[index];
    }

    /**
     * Clears the per-row column state, then reads a structure id and a short that is skipped. A
     * row must repeat the column count from the header. The footer closes the connection and makes
     * this return false, and a string structure is raised as the server's error. The method
     * returns true only when a row follows.
     */
    public boolean readRecord() throws IOException {
        mCurrentReadingType = null;
        mCurrentColumn = -1;

        short id = mStream.readShort();
        MSMessageStruct struct = MSMessageStruct.getFromShort(id);

        if (struct == null) {
            Log.e("BAD!", "id=" + id);
        }

        mStream.readShort(); // skipped value

        switch (struct) {
            case MSMS_Recordset_Row:
                short columnCount = mStream.readShort();
                if (columnCount != mColumnCount) {
                    throw new SyncException("Illegal record structure");
                }
                mIsReadingRecord = true;
                break;
            case MSMS_Recordset_Footer:
                mIsReadingRecord = false;
                closeConnection();
                break;
            case MSMS_String:
                mIsReadingRecord = false;
                throw new SyncException(mStream.readStringStruct());
            default:
                throw new SyncException("Illegal stream structure from synchronization server");
        }
        return mIsReadingRecord;
    }

    /**
     * Returns null when no row is open. STRING and BYTE_ARRAY carry their size in the stream as an
     * int, and a negative size is rejected. BYTE_ARRAY also has two shorts before the size and an
     * int after it, which are read and discarded. Every other type takes its fixed size from
     * SupportedTypes. The result is stored for the following readColumnValue.
     */
    public FieldInfo readColumnInfo() throws IOException {
        FieldInfo result = null;
        if (mIsReadingRecord && mCurrentColumn < mColumnCount) {
            SupportedTypes fieldType = SupportedTypes.getFromShort(mStream.readShort());

            if (fieldType == null) {
                throw new SyncException("Incoming value has unsupported type");
            }

            switch (fieldType) {
                case STRING:
                    mCurrentReadingType = new FieldInfo(fieldType, readFieldSize());
                    break;
                case BYTE_ARRAY:
                    mStream.readShort();
                    mStream.readShort();
                    mCurrentReadingType = new FieldInfo(fieldType, readFieldSize());
                    mStream.readInt();
                    break;
                default:
                    mCurrentReadingType = new FieldInfo(fieldType, fieldType.getTypeSize());
                    break;
            }
            result = mCurrentReadingType;
        }
        return result;
    }

    private int readFieldSize() throws IOException {
        int size = mStream.readInt();
        if (size < 0) {
            throw new SyncException("Illegal field size");
        }
        return size;
    }

    /**
     * This must follow readColumnInfo for the same column, since readRecord clears
     * mCurrentReadingType. The buffer must hold at least size bytes, and the value is written
     * starting at index 0.
     */
    public void readColumnValue(byte[] buffer) throws IOException {
        if (mCurrentReadingType == null) {
            throw new SyncException("No column to read");
        }

        mStream.read(buffer, 0, mCurrentReadingType.size);
    }

    public boolean connectionIsClosed() {
        return mConnectionIsClosed;
    }

    /**
     * Holds the wire type of one column value and its length in bytes.
     */
    public static class FieldInfo {
        public final SupportedTypes type;
        public final int size;

        FieldInfo(SupportedTypes type, int size) {
            this.type = type;
            this.size = size;
        }
    }

    private Stream mStream;
    private UUID mSessionServerId;
    private int mTimeout = 1;
    private long mCurrentServerTimeSpan = 0;
    private int mDeviceIdAlgVersion = 0;
    private int mCompressionLVL = 0;
    private int mBufferSize = 0xa000; // 40960
    /**
     * Starts as true, so closeConnection before initConnection leaves the unopened stream
     * untouched.
     */
    private boolean mConnectionIsClosed = true;

    private int mColumnCount = 0;
    private String[] mColumnNames;

    private boolean mIsReadingRecord = false;
    private FieldInfo mCurrentReadingType = null;
    /**
     * Reset to -1 by readRecord; this is what getCurrentColumn reports.
     */
    private int mCurrentColumn = -1;

    private String mHost;
    private int mPort;

    private String mSerialNumber = "";
    private String mPDAName = "";
    private String mSyncModuleVersion = "-";
    private String mSWEversion = "";
    private String mOSversion = "";
    private String mProcessArchitecture = "";
    private String mLocal = "";

    /**
     * A random id for each sender instance, and the first thing sent on a new connection.
     */
    private final UUID mSessionMobileId = UUID.randomUUID();

    /**
     * Computed once at class load, so a later change to the app version preference does not change
     * it.
     */
    private static final String SCHEMA_VERSION = getSchemaVersion();

    private static final String CONNECTION_TYPE = "SWEN_";
    public static final int DEFAULT_CONNECTION_PORT = 24986;

    /**
     * This and the following getters return values read during the handshake, so they hold their
     * defaults until sendRequest has run.
     */
    public UUID getServerIdSession() {
        return mSessionServerId;
    }

    public int getDeviceIdAlgVersion() {
        return mDeviceIdAlgVersion;
    }

    public long getServerCurrentTime() {
        return mCurrentServerTimeSpan;
    }

    public int getCurrentColumn() {
        return mCurrentColumn;
    }
}
