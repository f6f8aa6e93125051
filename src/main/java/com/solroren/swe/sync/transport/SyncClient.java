/*
 * Defines the transport-independent base for talking to a sync server. A factory picks the HTTPS
 * or TCP implementation from the server URL's protocol. Subclasses implement connection, version
 * checks, RPC and the two-step server task calls, while the base supplies license confirmation and
 * localized exception construction. Configuration arrives through SyncParams and ServerParams,
 * which the base reads for the database name, app version, security provider and address used in
 * messages. License state is kept per client instance and checked before the license service is
 * asked again.
 */
package com.solroren.swe.sync.transport;

import android.content.Context;

import com.solroren.swe.sync.client.SecurityProvider;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.LicenseException;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.DeviceSpecs;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.Url;
import com.solroren.swe.sync.utils.Version;

import java.io.Closeable;
import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class SyncClient implements Closeable {
    public static final int DEFAULT_PORT = 50050;

    /**
     * Starts as DeviceSpecs.INSIDE_EMULATOR, so a client on an emulator counts as licensed without
     * any check.
     */
    private boolean mLicenseConfirmed = DeviceSpecs.INSIDE_EMULATOR;
    protected final Context mContext;
    protected final SyncParams mSyncParams;

    /**
     * Returns SyncClientHttp for HTTPS and SyncClientTCP for TCP; any other protocol leaves the
     * result null, so callers need to check it.
     */
    public static SyncClient getInstance(Context context, SyncParams params) {
        SyncClient client = null;

        switch (params.mServerParams.addr.getProtocol()) {
            case HTTPS:
                client = new SyncClientHttp(context, params);
                break;
            case TCP:
                client = new SyncClientTCP(context, params);
                break;
        }
        return client;
    }

    public SyncClient(Context context, SyncParams syncParams) {
        mContext = context;
        mSyncParams = syncParams;
    }

    public final String getDbName() {
        return mSyncParams.mDbName;
    }

    public final Url getServerAddr() {
        return mSyncParams.mServerParams.addr;
    }

    abstract public void connect() throws Exception;

    abstract public void cancel();

    abstract public Version getServerVersion();

    abstract public long getSent();

    abstract public long getLoaded();

    abstract public String[] getServerDbList() throws Exception;

    abstract public Version[] getAvailableVersions() throws Exception;

    abstract public Version updateCheck() throws Exception;

    abstract public boolean installRequest(Version ver, File downloadDir, IProgressListener progres) throws Exception;

    abstract public boolean startRPC(File responceFile, byte[] requestData) throws Exception;


    /**
     * @param className server task name
     * @param worker    task worker providing request data
     * @param progres   progress
     * @return server task status which claimed by the server
     * @throws Exception
     */
    abstract public ServerTaskStatus createTask2(ServerTaskName className, TaskWorker worker, IProgressListener progres) throws Exception;

    /**
     * @param className    server task name
     * @param taskNo       task number
     * @param responseFile file receiving data from transport
     * @param progres      progress
     * @return server task status which claimed by the server
     * @throws Exception
     */
    abstract public ServerTaskStatus getTaskResult2(ServerTaskName className, long taskNo, File responseFile, IProgressListener progres) throws Exception;

    abstract public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException;

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isLicenseConfirmed() {
        return mLicenseConfirmed;
    }

    /**
     * Does nothing once confirmed. Otherwise it asks the subclass for a license certificate,
     * treating any failure there as no certificate (null), and lets SLClient.checkLicense decide.
     * Results are ordered by id: anything below LastDay throws a LicenseException, while LastDay
     * and higher mark the client confirmed, so later calls return at once.
     */
    public void confirmLicense(boolean tryCollectingLicenses) throws Exception {
        if (isLicenseConfirmed()) {
            return;// license already confirmed
        }

        LicenseCert cert;
        try {
            cert = getLicense();
        } catch (Exception e) {
            e.printStackTrace();
            cert = null;
        }
        SLClient.Result rc = SLClient.checkLicense(mSyncParams.mDbName, mSyncParams.mAppVersion, mSyncParams.mSecurityProvider, cert, tryCollectingLicenses);
        if (rc.getId() < SLClient.Result.LastDay.getId()) {
            throw createLicenseException(rc, null);
        }
        mLicenseConfirmed = true;
    }

    public abstract LicenseCert getLicense() throws Exception;

    /**
     * Builds the message from the code's string resource, filling placeholders from the params or
     * from args. NotImplementedSyncTask, InvalidDataException, Other and LicenseException need
     * args[0], and UnexpectedMessageType needs args[0] and args[1]; too few args throw
     * ArrayIndexOutOfBoundsException. Codes not listed get a null description.
     */
    public SyncException createSyncException(ErrorCode code, Throwable cause, String... args) {
        String descr = null;

        switch (code) {
            case FileTooLong:
                descr = mContext.getString(code.descId, mSyncParams.mDbName);
                break;
            case SchemaNotFound:
                // SchemaNotFound is the only case that puts both the database name and the app
                // version into its message.
                descr = mContext.getString(code.descId, mSyncParams.mDbName, mSyncParams.mAppVersion);
                break;
            case ServerError:
            case ServerNotFound:
            case AuthenticationRequired:
            case RPCNoResponce:
            case TooManyFiles:
            case FileDownload:
                descr = mContext.getString(code.descId);
                break;
            case FirstSyncMainDbExists:
                descr = mContext.getString(code.descId, mSyncParams.mDbName);
                break;
            case NotAuthorizedToDb:
                descr = mContext.getString(code.descId, mSyncParams.mDbName);
                break;
            case NotImplementedSyncTask:
                descr = mContext.getString(code.descId, args[0]);
                break;
            case UnexpectedMessageType:
                descr = mContext.getString(code.descId, args[0], args[1]);
                break;
            case CertificateError:
                descr = mContext.getString(code.descId, mSyncParams.mServerParams.addr);
                break;
            case InvalidDataException:
                descr = mContext.getString(code.descId, args[0]);
                break;
            case Other:
                descr = mContext.getString(code.descId, args[0]);
                break;
            case LicenseException:
                descr = mContext.getString(code.descId, args[0]);
                break;
            case NotError:
                descr = "Not error";
                break;
        }

        return new SyncException(code, descr, cause);
    }

    public LicenseException createLicenseException(SLClient.Result rc, Throwable cause) {
        return new LicenseException(rc, mContext, cause);
    }

    /**
     * Uses the same CertificateError text as createSyncException, keeping the original platform
     * exception and the offending certificate alongside the server address.
     */
    public CertificateException createCertificateException(java.security.cert.CertificateException certException, X509Certificate cert) {
        String msg = mContext.getString(ErrorCode.CertificateError.descId, mSyncParams.mServerParams.addr);
        return new CertificateException(msg, certException, cert, getServerAddr());
    }

    /**
     * Callback object handed to createTask2: its getters describe the session, task and files,
     * setTaskNo accepts a task number, and onError may itself throw.
     */
    public static interface TaskWorker {
        public int getSessNo();

        public long getTaskNo();

        public void setTaskNo(long taskNo);

        public File getRequestFile();

        public File getResponseFile();

        public byte[] getHeaderData();

        public void onError(Exception e) throws Exception;
    }

    /**
     * Plain holder with public, mutable fields; SyncClient keeps the reference it is given, so
     * changing fields later affects an existing client.
     */
    public static class SyncParams {
        public Version mAppVersion;
        public SecurityProvider mSecurityProvider;
        public ServerParams mServerParams;
        public String mDbName;
        public boolean mUsePasswordAuthentication;

        public SyncParams(ServerParams serverParams, SecurityProvider securityProvider, String dbName, Version appVersion) {
            // Password authentication defaults to true.
            this(serverParams, securityProvider, dbName, appVersion, true);
        }

        public SyncParams(ServerParams serverParams, SecurityProvider securityProvider, String dbName, Version appVersion,
                          boolean usePasswordAuthentication) {
            mServerParams = serverParams;
            mSecurityProvider = securityProvider;
            mDbName = dbName;
            mUsePasswordAuthentication = usePasswordAuthentication;
            mAppVersion = appVersion;
        }
    }

    public static class ServerParams {
        /**
         * 20 * 1000 = 20000, used when no timeout is given.
         */
        private static final int defaultTimeout = 20 * 1000;
        public Url addr;
        public int timeout;

        public ServerParams(Url addr) {
            this(addr, defaultTimeout);
        }

        public ServerParams(Url addr, int timeout) {
            this.addr = addr;
            this.timeout = timeout;
        }
    }
}
