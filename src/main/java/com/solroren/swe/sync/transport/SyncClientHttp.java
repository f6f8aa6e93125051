package com.solroren.swe.sync.transport;

import android.content.Context;

import com.solroren.swe.sync.exceptions.AuthenticationException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncServerException;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * SyncClient over the current HTTP protocol (SyncServerSvc): connect logs in, tasks go through
 * tasks/create, setFile, getStatus, getFile and markAsSent.
 */
public class SyncClientHttp extends SyncClient {
    private SyncServerSvc mSvc;
    private long mSent;
    private long mLoaded;

    public SyncClientHttp(Context context, SyncParams syncParams) {
        super(context, syncParams);
        SLClient.init(context);
    }

    @Override
    public void connect() throws Exception {
        mSvc = new SyncServerSvc(mSyncParams.mServerParams.addr.toString(), null);
        if (!mSyncParams.mUsePasswordAuthentication)
            return;
        try {
            byte[] password = mSvc.login(mSyncParams.mAppVersion, mSyncParams.mSecurityProvider.getPassword(mSyncParams.mDbName));
            if (password != null)
                mSyncParams.mSecurityProvider.savePassword(mSyncParams.mDbName, password);
        } catch (AuthenticationException e) {
            cancel();
            throw createSyncException(ErrorCode.AuthenticationRequired, e);
        } catch (ConnectException | UnknownHostException | SocketTimeoutException e) {
            cancel();
            throw createSyncException(ErrorCode.ServerNotFound, e);
        }
    }

    @Override
    public void cancel() {
        mSvc = null;
    }

    @Override
    public void close() {
        cancel();
    }

    @Override
    public Version getServerVersion() {
        return mSvc.getServerVersion();
    }

    @Override
    public long getSent() {
        return mSent;
    }

    @Override
    public long getLoaded() {
        return mLoaded;
    }

    @Override
    public String[] getServerDbList() throws Exception {
        return mSvc.getDbList();
    }

    @Override
    public Version[] getAvailableVersions() throws Exception {
        return mSvc.installer.getVersions();
    }

    /**
     * @return the newest version on the server when it is newer than the app, otherwise null
     */
    @Override
    public Version updateCheck() throws Exception {
        Version[] versions = mSvc.installer.getVersions();
        return (versions.length > 0 && versions[0].compareTo(mSyncParams.mAppVersion) > 0) ? versions[0] : null;
    }

    /**
     * Loads the installer into installFile, resuming from its length; a file that ends longer than
     * the installer or fails the hash is deleted.
     */
    @Override
    public boolean installRequest(Version ver, File installFile, IProgressListener progress) throws Exception {
        SyncServerSvc.InstallerDesc desc = mSvc.installer.getInstallerDesc(ver);
        long offset = installFile.length();
        if (desc.size > offset) {
            try (InputStream in = mSvc.installer.getInstaller(ver, offset);
                 OutputStream out = new FileOutputStream(installFile, true)) {
                mLoaded += BinaryReader.copyStream(in, out, desc.size - offset, progress);
            }
        }
        if (installFile.length() < desc.size)
            return false;
        if (installFile.length() == desc.size && SyncServerSvc.checkFileHash(installFile, desc.hash))
            return true;
        installFile.delete();
        return false;
    }

    /**
     * @return true when the server answered with a result, now in responseFile
     */
    @Override
    public boolean startRPC(File responseFile, byte[] requestData) throws Exception {
        long size;
        try (InputStream in = mSvc.rpcExec(requestData);
             OutputStream out = new FileOutputStream(responseFile)) {
            mSent += requestData.length;
            size = BinaryReader.copyStream(in, out, Long.MAX_VALUE);
        }
        mLoaded += size;
        if (size == 0)
            responseFile.delete();
        return size > 0;
    }

    /**
     * Creates the task (taskNo 0) or asks for its status, uploads the request file while the server
     * is loading it, and loads the result when the server has it done. An upload the server
     * refuses goes to the worker's onError, and Loading is returned.
     */
    @Override
    public ServerTaskStatus createTask2(ServerTaskName className, TaskWorker worker, IProgressListener progress) throws Exception {
        File file = worker.getRequestFile();
        SyncServerSvc.TaskStatus tr;
        if (worker.getTaskNo() == 0) {
            String[] hash;
            try (InputStream in = new FileInputStream(file)) {
                hash = SyncServerSvc.calcHash(in);
            }
            tr = mSvc.tasks.create(className, worker.getSessNo(), worker.getHeaderData(), hash);
            worker.setTaskNo(tr.taskNo);
        } else
            tr = mSvc.tasks.getStatus(worker.getTaskNo());

        if (tr.status == ServerTaskStatus.Loading) {
            try (InputStream in = new FileInputStream(file)) {
                long offset = tr.dataSize;
                tr = mSvc.tasks.setFile(worker.getTaskNo(), offset, file.length(), in);
                mSent += file.length() - offset;
            } catch (SyncServerException e) {
                worker.onError(e);
                return ServerTaskStatus.Loading;
            }
        }
        if (tr.status == ServerTaskStatus.Done)
            return getTaskResult2(className, worker.getTaskNo(), worker.getResponseFile(), progress);
        return tr.status;
    }

    /**
     * Loads a done task's result into responseFile, resuming from its length, checks its length
     * and hash (skipped for a negative size; a wrong file is deleted) and marks the task as sent. Other statuses are
     * returned as they are.
     */
    @Override
    public ServerTaskStatus getTaskResult2(ServerTaskName className, long taskNo, File responseFile, IProgressListener progress) throws Exception {
        SyncServerSvc.TaskStatus tr = mSvc.tasks.getStatus(taskNo);
        if (tr.status != ServerTaskStatus.Done)
            return tr.status;
        long size = responseFile.length();
        if (tr.dataSize < 0 || size < tr.dataSize) {
            try (InputStream in = mSvc.tasks.getFile(taskNo, size);
                 OutputStream out = new FileOutputStream(responseFile, size > 0)) {
                mLoaded += BinaryReader.copyStream(in, out, tr.dataSize < 0 ? Long.MAX_VALUE : tr.dataSize - size, progress);
            }
        }
        if (tr.dataSize >= 0 && (responseFile.length() != tr.dataSize || !SyncServerSvc.checkFileHash(responseFile, tr.hash))) {
            // a partial file is kept to resume from
            if (responseFile.length() >= tr.dataSize)
                responseFile.delete();
            throw createSyncException(ErrorCode.FileDownload, null);
        }
        mSvc.tasks.markAsSent(taskNo);
        return ServerTaskStatus.Done;
    }

    /**
     * The HTTP connections are OkHttp's and keep no session here, so there are no certificates to
     * give.
     */
    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException("No TLS session is kept over HTTP");
    }

    @Override
    public LicenseCert getLicense() throws Exception {
        return mSvc.getLicense();
    }
}
