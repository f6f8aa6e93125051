/*
 * Client side of the sync-server notification exchange over one TCP socket wrapped in Stream. The
 * constructor only gathers device details. sendNotification opens the socket and runs the
 * handshake, then selects the active database, writes the message with its typed parameters, and
 * reads the reply header, which must be a recordset header listing the column names. After that,
 * callers repeat readRecord, then readColumn and readColumnValue for each column, in that order.
 * readRecord closes the connection when the footer arrives, and mConnectionIsClosed makes a second
 * closeConnection a no-op. The handshake values the server sent are exposed through getters.
 */
package com.solroren.sw.SWSync.notification;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.SWSync.DevUtil;
import com.solroren.sw.SWSync.notification.data.Data;
import com.solroren.sw.SWSync.notification.data.NotificationMessage;
import com.solroren.sw.SWSync.notification.enums.MSMessageStruct;
import com.solroren.sw.SWSync.notification.enums.MSMessageType;
import com.solroren.sw.SWSync.notification.enums.SupportedTypes;
import com.solroren.sw.SWSync.notification.exception.SyncException;
import com.solroren.sw.SWSync.notification.stream.Stream;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationSender {
    
    public static final int DEFAULT_CONNECTION_PORT = 24986;
    private static final String TYPE_CONNECTION = "SWEN_";
    /**
     * This is computed once, when the class loads, from the stored app version. Example: "3.1.25"
     * gives major "3" and minor ".25" (a dot, one non-dot character, then a final digit), so the
     * result is "3.25". "3.1.2" has no minor match and gives "3".
     */
    private static final String SCHEMA_VERSION = getSchemaVersion();
    
    /**
     * A new random id is made for each sender instance and is the first thing written on the
     * connection.
     */
    private final UUID mSessionMobileId = UUID.randomUUID();
    private UUID mSessionServerId;
    /**
     * These defaults are replaced by values the server sends during initConnection.
     */
    private int mTimeout = 1;
    private long mCurrentServerTimeSpan = 0;
    private int mDeviceIdAlgVersion = 0;
    private int mCompressionLVL = 0;
    private int mBufferSize = 1024 * 40;
    /**
     * This starts true, so closeConnection does nothing until initConnection has opened a socket.
     */
    private boolean mConnectionIsClosed = true;
    private Stream mStream;
    private int mColumnCount = 0;
    private String[] mColumnNames;
    /** [Method({@link NotificationSender#readRecord()})] define some values
     * @value true - need read column
     * @value false - no column
     */
    private boolean mIsReadingRecord = false;
    private String mHost;
    private int mPort;
    /**
     * Per-record read state. readRecord resets it, and readColumn sets the current type.
     */
    private SupportedTypes mCurrentReadingType = null;
    private int mCurrentColumn = -1;
    /**
     * initDeviceInfo fills these in, and initConnection sends all seven in the device-id block.
     * mSWEversion stays empty if the package lookup throws.
     */
    private String mSerialNumber = "";
    private String mPDAName = "";
    private String mSyncModuleVersion = "-";
    private String mSWEversion = "";
    private String mOSversion = "";
    private String mProcessArchitecture = "";
    private String mLocal = "";
    
    
    public NotificationSender(String host, int port) throws IOException {
        mHost = host;
        mPort = port;
        initDeviceInfo();
    }

    private static String getSchemaVersion() {
        String appVersion = Preferences.getObj().S_APP_VERSION.get();
        Pattern regexMajorVersion = Pattern.compile("^\\d*");
        Pattern regexMinorVersion = Pattern.compile("\\.[^.]\\d$");
        String major = "";
        String minor = "";
        
        Matcher matcher = regexMajorVersion.matcher(appVersion);
        if (matcher.find()) {
            major = matcher.group(0);
        }
        matcher = regexMinorVersion.matcher(appVersion);
        if (matcher.find()) {
            minor = matcher.group(0);
        }
        return major + minor;
    }
    
    /**
     * Only the package-version lookup is guarded. Both mSyncModuleVersion and mOSversion come from
     * the OS release string.
     */
    private void initDeviceInfo() {
        try {
            PackageInfo packageInfo = SalesWorksApplication.getContext().getPackageManager()
                    .getPackageInfo(SalesWorksApplication.getContext().getPackageName(), 0);
            mSWEversion = "SWE version: " + packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mSerialNumber = DevUtil.GetDeviceId(0, SalesWorksApplication.getContext());
        mPDAName = Build.MANUFACTURER + " " + Build.MODEL;
        mSyncModuleVersion = Build.VERSION.RELEASE;
        mOSversion = "Android " + Build.VERSION.RELEASE;
        mProcessArchitecture = Build.CPU_ABI;
        mLocal = SalesWorksApplication.getContext().getResources().
                getConfiguration().locale.getLanguage();
    }
    
    /**
     * The steps follow the server's order. Send the mobile session id, then the length-prefixed
     * "SWEN_" plus schema string, then read a status short; any non-OK status makes it read one
     * string struct and carry on. Then read the server session id, the timeout, the server time,
     * the algorithm version and the compression level. Finally send level 0 back, apply it to the
     * stream, and send the device block.
     */
    private void initConnection() throws IOException {
        Socket socket = new Socket(mHost, mPort);
        socket.setTcpNoDelay(true);
        mConnectionIsClosed = false;
        socket.setSendBufferSize(mBufferSize);
        mStream = new Stream(socket);
        mStream.sendData(mSessionMobileId);
        String message = TYPE_CONNECTION + SCHEMA_VERSION;
        mStream.write(message.length());
        mStream.write(message.getBytes(), 0, message.length());
        mStream.flush();
        short isSchemaOk = mStream.readShort();
        if (isSchemaOk != MSMessageType.MSMT_SchemaOk.getValue()) {
            mStream.readStringStruct(true);
        }
        mSessionServerId = mStream.readUUID();
        mTimeout = mStream.readInt();
        // The timeout from the server becomes the socket read timeout for every later read on this
        // connection.
        socket.setSoTimeout(mTimeout);
        mCurrentServerTimeSpan = mStream.readLong();
        mDeviceIdAlgVersion = mStream.readInt();
        mCompressionLVL = mStream.readInt();
        mCompressionLVL = 0;
        mStream.sendData(mCompressionLVL); 
        mStream.setCompressorLevel(mCompressionLVL);
        // The count 7 must equal the number of strings sent right after, so adding or removing a
        // device field means changing it.
        mStream.sendHeader(MSMessageStruct.MSMS_StringArray, MSMessageType.MSMT_DeviceId, (short)7);
        mStream.sendData(mSerialNumber);
        mStream.sendData(mPDAName);
        mStream.sendData(mSyncModuleVersion);
        mStream.sendData(mSWEversion);
        mStream.sendData(mOSversion);
        mStream.sendData(mProcessArchitecture);
        mStream.sendData(mLocal);
    }
    
    /**
     * No reply is read here. The server's answer is read once, after the message, in
     * sendNotification.
     */
    private void connectServerDB(String bdName) throws IOException {
        mStream.sendHeader(MSMessageStruct.MSMS_String, MSMessageType.MSMT_DDbRequest_Select, (short)0);
        mStream.sendData(bdName);
    }
    
    /**
     * Parameters are written as a short count, then for each item a short type code followed by
     * its value. BOOL is a single write of 0 or 1, BYTE_ARRAY is an int length then the raw bytes,
     * and DATE and LONG both go as a long. An unsupported type throws after the header and the
     * earlier items have already been written.
     */
    private void sendMessage(String idMessage, NotificationMessage params) throws IOException {
        mStream.sendHeader(MSMessageStruct.MSMS_String, 
                MSMessageType.MSMT_NOTIFICATION_MESSAGE, (short)0);
        mStream.sendData(idMessage);
        if ((params != null) && (params.getCoutn() >= 0)) {
            mStream.sendData((short)params.getCoutn());
            for (int i = 0; i < params.getCoutn(); i++) {
                Data d = params.getData(i);
                switch (d.mType) {
                case BOOL:
                    mStream.sendData((short) d.mType.getValue());
                    // The casts unbox mValue, so it must hold the boxed type that matches mType,
                    // or a ClassCastException is thrown.
                    int value = (((boolean) d.mValue) == true) ? 1 : 0;
                    mStream.write(value);
                    break;
                case BYTE_ARRAY:
                    mStream.sendData((short) d.mType.getValue());
                    byte[] array = (byte[]) d.mValue;
                    mStream.sendData(array.length);
                    mStream.write(array);
                    break;
                case DATE:
                case LONG:
                    mStream.sendData((short) d.mType.getValue());
                    mStream.sendData((long) d.mValue);
                    break;
                case DOUBLE:
                    mStream.sendData((short) d.mType.getValue());
                    mStream.sendData((double) d.mValue);
                    break;
                case INT:
                    mStream.sendData((short) d.mType.getValue());
                    mStream.sendData((int) d.mValue);
                    break;
                case STRING:
                    mStream.sendData((short) d.mType.getValue());
                    mStream.sendData((String) d.mValue);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type: " + Integer.toString(d.mType.getValue()));
                }
            }
        } else {
            mStream.sendData((short)0);
        }
    }
    
    private void readRecordHeader() throws IOException {
        short version = mStream.readShort();
        // The column count is read as an unsigned short, so 0xFFFF gives 65535 rather than -1.
        // That many names follow.
        mColumnCount = TypeConvector.shortToInt(mStream.readShort());
        mColumnNames = new String[mColumnCount];
        for (int i = 0; i < mColumnCount; i++) {
            mColumnNames[i] = mStream.readString();
        }
    }
    
    /**
     * A null notification or null message throws before any socket is opened. On success, the
     * column names are loaded and the caller can start calling readRecord.
     */
    public void sendNotification(NotificationMessage notificationParams) throws IOException {
        
        if ((notificationParams == null) 
                || (notificationParams.getMessage() == null) 
                || (notificationParams.getMessage().length() < 0)) {
            throw new IllegalArgumentException("Message can't be empty");
        }
        initConnection();
        connectServerDB(DbDatabaseList.getActive().dbName);
        sendMessage(notificationParams.getMessage(), notificationParams);
        mStream.flush();
        MSMessageStruct type = mStream.readHeader();
        switch (type) {
        case MSMS_String:
            // A string reply is the server's error text and is raised as a SyncException.
            throw new SyncException(mStream.readStringStruct());
        case MSMS_Recordset_Header:
            readRecordHeader();
            break;
        default:
            throw new SyncException("Illegal stream structure from synchronization server");
        }
    }

    /** Closes the connection; {@link NotificationSender#readRecord()} closes it itself
     *  when the recordset footer is read.
     * @throws IOException
     */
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
     * Each call clears the column state, then reads a structure short and a version short. A row
     * must carry the same column count as the header and returns true. The footer closes the
     * connection and returns false. A string struct is thrown as the server's error.
     */
    public boolean readRecord() throws IOException {
        mCurrentReadingType = null;
        mCurrentColumn = -1;
        MSMessageStruct struct = MSMessageStruct.getFromShort(mStream.readShort());
        short version = mStream.readShort();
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
     * This returns null outside a record. STRING and BYTE_ARRAY read their length from the stream
     * and store it on the enum constant, so getTypeSize for those types reflects the most recent
     * column of that type. Other types keep their fixed size.
     */
    public SupportedTypes readColumn() throws IOException {
        if (mIsReadingRecord && (mCurrentColumn < mColumnCount)) {
                    mCurrentReadingType = SupportedTypes.getFromShort(mStream.readShort());
                    if (mCurrentReadingType == null) {
                        throw new SyncException("Incoming value has not supported type");
                    }
                    int strSize;
                    switch (mCurrentReadingType) {
                    case STRING:
                        strSize = readValueSize();
                        mCurrentReadingType.setTypeSize(strSize);
                        break;
                    case BYTE_ARRAY:
                        // The byte-array prefix carries two shorts before the length and an int
                        // after it. They are read to keep the stream aligned, but their values are
                        // not used.
                        short re = mStream.readShort();
                        short byteSize = mStream.readShort();
                        strSize = readValueSize();
                        mCurrentReadingType.setTypeSize(strSize);
                        int bufferSize = mStream.readInt();
                        break;
                    default:
                        break;
                    }
                    return mCurrentReadingType;
        } else {
            return null;
        }
    }
    
    private int readValueSize() throws IOException {
        int size = mStream.readInt();
        // A negative size is rejected; zero is allowed and means an empty value.
        if (size < 0) {
            throw new SyncException("Illegal value size");
        }
        return size;
    }

    /**
     * This reads the current type's size in bytes into the start of buffer, so buffer must be at
     * least that long. It must follow readColumn for the same column.
     */
    public void readColumnValue(byte[] buffer) throws IOException {
        if (mCurrentReadingType != null) {
            mStream.read(buffer, 0, mCurrentReadingType.getTypeSize());
        } else {
            throw new SyncException("No column to read");
        }
    }

    public boolean connectionIsClosed() {
        return mConnectionIsClosed;
    }

    public int getCurrentColumn() {
        return mCurrentColumn;
    }
    
    /**
     * These values are captured during the handshake and stay null or zero until sendNotification
     * has connected.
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
}
