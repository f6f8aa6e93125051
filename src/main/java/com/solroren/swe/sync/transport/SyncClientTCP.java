/*
 * Runs the client side of the sync protocol over a TLS stream. `connect` opens a `TransportStream`
 * whose certificate checks go through a `QueueSyncTrustManager`, sends the app version and a
 * credential, and reads back the server version and a status word. Each request method then writes
 * a `NewRequest` header and its request message, flushes, and reads replies through `readId` and
 * `readMessage`, which drop Error messages that have no code and turn coded ones into
 * `SyncException`. All methods share `mSsl`, so requests only work after `connect` and before
 * `cancel` or `close` set it back to null.
 */
package com.solroren.swe.sync.transport;

import android.content.Context;
import android.util.Log;

import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.client.QueueSyncTrustManager;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.transport.enums.MessageType;
import com.solroren.swe.sync.transport.enums.RequestType;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.transport.enums.ServerTaskStatus;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.SLClient;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;

/**
 * организует все взаимодействие с удаленным сервером по полному протоколу
 */
public class SyncClientTCP extends SyncClient {
    private static final String LOG_TAG = SyncClientTCP.class.getSimpleName();
    /**
     * Kept after `connect` so that, on a handshake failure, the error the trust manager recorded
     * can be rethrown instead of the generic SSL exception.
     */
    private QueueSyncTrustManager mTrustManager;
    /**
     * Null before `connect` and after `cancel` or `close`; every request method and the byte
     * counters dereference it.
     */
    private TransportStream mSsl;
    /**
     * Filled during `connect` from the first string the server sends back, and null until then.
     */
    private Version serverVersion;

    public SyncClientTCP(Context context, SyncParams syncClientArgs) {
        super(context, syncClientArgs);
        SLClient.init(context);
    }

    @Override
    public long getSent() {
        // Delegates to the stream, so it is only valid while a connection is open; `getLoaded`
        // below works the same way.
        return mSsl.getSent();
    }

    @Override
    public long getLoaded() {
        return mSsl.getLoaded();
    }

    @Override
    public void connect() throws Exception {
        try {
            // A new trust manager is made on each `connect` and handed to the stream, so
            // certificate verification during the handshake runs through it.
            mTrustManager = new QueueSyncTrustManager(this, mSyncParams.mSecurityProvider);
            mSsl = new TransportStream(new TrustManager[]{mTrustManager});

            // Ports outside 1..65534 fall back to `DEFAULT_PORT`. For example, 0 or -1 is
            // replaced, and so is 65535 because the test uses >=.
            int port = mSyncParams.mServerParams.addr.getPort();
            if( port <= 0 || port >= 65535 )
                port = DEFAULT_PORT;

            mSsl.init(mSyncParams.mServerParams.addr.getHost(), port, mSyncParams.mServerParams.timeout);
            // The handshake order is fixed: app version first, then the credential, then the
            // server version and a status string are read back.
            mSsl.getWriter().writeString(mSyncParams.mAppVersion.toString());
            if (mSyncParams.mUsePasswordAuthentication) {
                String dbName = mSyncParams.mDbName;
                // The password is written as raw bytes with `write`, not as a length-prefixed
                // string.
                mSsl.getWriter().write(mSyncParams.mSecurityProvider.getPassword(dbName));
                mSsl.getWriter().flush();
                serverVersion = new Version(mSsl.getReader().readString());
                String msg = mSsl.getReader().readString();
                // "CID" means the server issued a new password. Its body is read from the stream
                // and saved for this database, and only then is the real status string read.
                if (msg.equals("CID")) {
                    Log.d(LOG_TAG, "New password received");
                    byte[] password = ClientIdentity.loadBody(mSsl.getReader()).getData();
                    mSyncParams.mSecurityProvider.savePassword(dbName, password);
                    msg = mSsl.getReader().readString();
                }
                // Status words are case-sensitive. "Ready" means success, "ready" means more
                // authentication is needed and throws `AuthenticationRequired`, and any other
                // value throws `UnexpectedMessageType` with the received and expected words.
                if (msg.equals("Ready")) {
                    Log.d(LOG_TAG, "Authentication OK");
                } else if (msg.equals("ready")){
                    Log.d(LOG_TAG, "Additional authentication required");
                    throw createSyncException(ErrorCode.AuthenticationRequired, null);
                } else{
                    throw createSyncException(ErrorCode.UnexpectedMessageType, null, msg, "Ready");
                }
            } else {
                // Without password mode an empty string is sent where the password would go; the
                // status string after the version is read but not checked.
                mSsl.getWriter().writeString("");
                mSsl.getWriter().flush();
                serverVersion = new Version(mSsl.getReader().readString());
                mSsl.getReader().readString();
            }
        } catch (SSLHandshakeException e) {
            // Every failure path calls `cancel` first, so `mSsl` is null afterwards and a later
            // `close` sends nothing.
            cancel();
            if (mTrustManager.getError() != null)
                throw mTrustManager.getError();
            throw createSyncException(ErrorCode.Other, e, e.getMessage());
        } catch (SocketException | SocketTimeoutException e) {
            cancel();
            // Socket errors and timeouts are reported as `ServerNotFound` rather than passed
            // through.
            throw createSyncException(ErrorCode.ServerNotFound, e);
        }
        catch (Exception e) {
            cancel();
            throw e;
        }
    }

    /**
     * Return the chain of certificates used by the server during the SSL session.
     *
     * @return Certificate []
     * @throws SSLPeerUnverifiedException
     */
    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return mSsl.getServerCertificates();
    }

    @Override
    public Version getServerVersion(){
        // Null if `connect` has not yet read the version.
        return serverVersion;
    }


    /**
     * установить новую версию программы
     * @param version версия программы
     * @param installFile путь к загруженному файлу обновления
     * @return true
     * @throws Exception код ошибки: ErrorCode
     */
    @Override
    public boolean installRequest(Version version, File installFile, IProgressListener progressListener) throws Exception {
        Msg.NewRequest.writeTo(mSsl.getWriter(), RequestType.InstallRequest2);
        Msg.InstallVersion2.writeTo(mSsl.getWriter(), version, installFile);
        mSsl.getWriter().flush();
        // The server answers either `InstallFile`, which streams the update into `installFile`
        // with progress, or `Done`, meaning there is nothing to install, in which case the local
        // file is deleted.
        MessageType mt = readId();
        if(mt == MessageType.InstallFile) {
            readMessage(mt, new Msg.InstallFile2(installFile, progressListener));
        } else if( mt == MessageType.Done ) {
            readMessage(mt, new Msg.Done());
            installFile.delete();
        }
        return true;
    }

    /**
     * Получить информацию об устройстве у синхронизационного сервера
     * @return информаци об устройстве
     * @throws Exception что-то пошло не так
     */
    public String requestDeviceData() throws Exception{
        Msg.NewRequest.writeTo(mSsl.getWriter(),RequestType.GetDeviceData);
        mSsl.getWriter().flush();
        Msg.DeviceData deviceData = readMessage(new Msg.DeviceData());
        return deviceData.mData;
    }

    @Override
    public String [] getServerDbList() throws Exception{
        Msg.NewRequest.writeTo(mSsl.getWriter(),RequestType.GetAvailableDbList);
        mSsl.getWriter().flush();
        Msg.DbList dbList = readMessage(new Msg.DbList());

        return dbList.mDbList;
    }


    /**
     * Запросить у сервера информацию о правах на работу с программой
     * @return информация о правах на работу с программой
     * @throws Exception внутреняя ошибка приложения
     */
    @Override
    public LicenseCert getLicense() throws Exception{
        BinaryWriter bw = mSsl.getWriter();
        Msg.NewRequest.writeTo(bw, RequestType.LicenseRequest);
        bw.flush();
        Msg.License req = readMessage(new Msg.License());
        return req.lic;
    }

    @Override
    public ServerTaskStatus createTask2(ServerTaskName taskName, TaskWorker taskWorker, IProgressListener progressListener) throws Exception {
        ServerTaskStatus res;
        // A task number of 0 means a new task; the server then assigns the number in the
        // `CreateTaskResp` value.
        long taskNo = taskWorker.getTaskNo();
        Msg.NewRequest.writeTo(mSsl.getWriter(), RequestType.CreateTask2);
        Msg.CreateTask2.writeTo(mSsl.getWriter(), taskName, taskNo, taskWorker.getSessNo(), taskWorker.getHeaderData());
        mSsl.getWriter().flush();

        Msg.CreateTaskResp createTaskResp = readMessage(new Msg.CreateTaskResp());
        res = createTaskResp.taskStatus;
        if( res == ServerTaskStatus.Loading ) {
            // For a new task the value is stored on the worker as its task number, and 0 is passed
            // to `DataFileZip.writeTo`. For a known task the value is passed on unchanged.
            if( taskNo == 0 ) {
                taskWorker.setTaskNo(createTaskResp.value);
                createTaskResp.value = 0;
            }
            Msg.DataFileZip.writeTo(mSsl.getWriter(), taskWorker.getRequestFile(), createTaskResp.value, progressListener);
            mSsl.getWriter().flush();

            // After the upload the server answers with either an Error or CreateTaskResp2. An
            // Error is handed to the task worker instead of being thrown, and the method then
            // returns Loading. Errors without a code are skipped, as readId does.
            Msg.Error error = new Msg.Error();
            MessageType mt = MessageType.fromId(mSsl.getReader().readShort());
            while (mt == Msg.Error.ID && error.readFrom(mSsl.getReader()).code == null)
                mt = MessageType.fromId(mSsl.getReader().readShort());
            // Any non-Error type reaches `readMessage`, which throws unless it is
            // `CreateTaskResp2`; a `Done` status also pulls the result file.
            if (mt != Msg.Error.ID) {
                Msg.CreateTaskResp2 resp = readMessage(mt, new Msg.CreateTaskResp2());
                res = resp.taskStatus;
                if (res == ServerTaskStatus.Done)
                    readTaskResult(taskWorker);
            } else {
                taskWorker.onError(new Exception(error.message));
            }
        } else if( res == ServerTaskStatus.Done )
            readTaskResult(taskWorker);
        return res;
    }

    private void readTaskResult(TaskWorker taskWorker) throws IOException, SyncException {
        // The result zip goes into the worker's response file without progress reporting. The
        // `Done` that follows acknowledges receipt to the server.
        readMessage(new Msg.DataFileZip(taskWorker.getResponseFile(), null));
        Msg.Done.writeTo(mSsl.getWriter());
        mSsl.getWriter().flush();
    }

    @Override
    public ServerTaskStatus getTaskResult2(ServerTaskName taskName, long taskNo, File fileRecvData, IProgressListener pl) throws Exception {
        ServerTaskStatus res = ServerTaskStatus.Undefined;
        Msg.NewRequest.writeTo(mSsl.getWriter(), RequestType.GetTaskResult);
        // The third value is the current length of `fileRecvData`, which `File.length` gives as 0
        // when the file does not exist.
        Msg.GetTaskResult2.writeTo(mSsl.getWriter(), taskName, taskNo, fileRecvData.length());
        mSsl.getWriter().flush();

        MessageType mt = readId();
        // `TaskStatus` means the result is not ready and its status is returned. Any other type
        // must be `DataFileZip`, otherwise `readMessage` throws. After the file arrives, `Done` is
        // sent back and `Done` is returned.
        if (mt == MessageType.TaskStatus) {
            Msg.ServerTaskStatus taskStatus = readMessage(mt, new Msg.ServerTaskStatus());
            res = taskStatus.mStatus;
        } else {
            readMessage(mt, new Msg.DataFileZip(fileRecvData, pl));
            Msg.Done.writeTo(mSsl.getWriter());
            mSsl.getWriter().flush();
            res = ServerTaskStatus.Done;
        }
        return res;
    }

    /**
     * выполнить RPC функцию на сервере
     * @param readTo Zip File куда писать полученный результат
     * @return true - результат загружен
     * @throws GeneralSecurityException ошибка криптования
     * @throws IOException ошибка обмена данными
     */
    @Override
    public boolean startRPC(File readTo, byte [] rpcCall) throws IOException, GeneralSecurityException, SyncException {
        // Checked before anything is written, so a bad argument leaves the stream between requests
        // rather than mid-request.
        if( readTo == null ) throw new SyncException(ErrorCode.InvalidDataException, "parameter readTo can't be null");
        Msg.NewRequest.writeTo(mSsl.getWriter(),RequestType.RPC);
        Msg.ByteArray.writeTo(mSsl.getWriter(), rpcCall);
        mSsl.getWriter().flush();

        // The server first sends how long to wait. `Thread.sleep` treats it as milliseconds, and
        // an interrupt just ends the wait early.
        Msg.TaskWaitTimeout req = readMessage(new Msg.TaskWaitTimeout());
        waitTimeout(req.mTimeout);

        boolean resultFileExists = false;
        // The result file is optional: either `DataFileZip` followed by `Done`, or `Done` alone.
        // The return value tells the caller which case occurred.
        MessageType mt = readId();
        if(mt == MessageType.DataFileZip){
            readMessage(mt, new Msg.DataFileZip(readTo, null));
            mt = readId();
            resultFileExists = true;
        }
        readMessage(mt,new Msg.Done());
        Msg.Done.writeTo(mSsl.getWriter());
        mSsl.getWriter().flush();
        return resultFileExists;
    }

    @Override
    public Version updateCheck() throws Exception {
        Msg.NewRequest.writeTo(mSsl.getWriter(), RequestType.UpdateCheck);
        Msg.InstallVersion.writeTo(mSsl.getWriter(), mSyncParams.mAppVersion);
        mSsl.getWriter().flush();
        Version serverVersion = null;
        // `InstallVersion` is sent only when the server has a version to offer. If `Done` comes
        // alone, the method returns null.
        MessageType mt = readId();
        if(mt == MessageType.InstallVersion) {
            Msg.InstallVersion sv = readMessage(mt, new Msg.InstallVersion());
            serverVersion = sv.mVersion;
            mt = readId();
        }
        readMessage(mt, new Msg.Done());
        return serverVersion;
    }

    @Override
    public Version[] getAvailableVersions() throws Exception {
        Msg.NewRequest.writeTo(mSsl.getWriter(), RequestType.GetAvailableVersions);
        mSsl.getWriter().flush();
        return readMessage(new Msg.AvailableVersions()).availableVersions;
    }

    @Override
    public void cancel(){
        // Closes without sending `Close` and swallows any error, because it runs on failure paths
        // where the stream may already be broken.
        try {
            if (mSsl != null) {
                mSsl.close();
                mSsl = null;
            }
        }
        catch (Exception ignore){
        }
    }

    //после окончания работы с объектом синхронизации обязательно вызвать close
    @Override
    public void close() throws IOException {
        if( mSsl != null ) {
            // The `Close` message goes out before the socket is closed, so the server sees an
            // orderly end. Once `mSsl` is null, repeated calls do nothing.
            Msg.Close.writeTo(mSsl.getWriter());
            mSsl.getWriter().flush();
            mSsl.close();
            mSsl = null;
        }
    }

    private void waitTimeout(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // получение типа следующего сообщения; сообщения об ошибке без кода пропускаются
    private MessageType readId() throws IOException, SyncException {
        Msg.Error err = new Msg.Error();
        BinaryReader br = mSsl.getReader();
        short ID;
        // Reads type ids until one is not Error, or until an Error carries a code. For example,
        // Error(no code), Error(no code), `DataFileZip` returns `DataFileZip`, while Error(no
        // code), Error(code) throws.
        do {
            ID =  br.readShort();
            if (MessageType.fromId(ID) == Msg.Error.ID) {//for read error message
                err.readFrom(br);
            } else {
                break;
            }
        } while (err.code == null);

        if (err.code != null) {
            throw fail(err);
        }

        return MessageType.fromId(ID);
    }

    //читает очередное сообщение
    private <T extends Msg.IMessage> T readMessage(T message) throws IOException, SyncException {
        return readMessage(readId(), message);
    }

    //читает очередное сообщение
    private <T extends Msg.IMessage> T readMessage(MessageType messageType, T message) throws IOException, SyncException {
        Msg.Error err = new Msg.Error();
        BinaryReader br = mSsl.getReader();
        // Unlike `readId`, this loop reads and drops every Error it meets, including coded ones,
        // until another type id arrives.
        while (messageType == Msg.Error.ID) { //for read error message
            err.readFrom(br);
            messageType =  MessageType.fromId(br.readShort());
        }

        MessageType compareMessageType = message.id();
        // A type that differs from the expected message's `id()` becomes a `SyncException` built
        // from an unexpected-message Error.
        if (messageType != compareMessageType) {
            throw fail(Msg.Error.getUnexpectedMessage(messageType, compareMessageType));
        }
        // The message parses its own body and returns an Error; a non-null code means the body
        // reported a failure.
        err = message.readFrom(br);
        if (err.code != null){
            throw fail(err);
        }
        return message;
    }

    private SyncException fail(Msg.Error err) {
        // `err.code` is dereferenced here, so callers must pass an Error whose code is set, as the
        // checks in `readId` and `readMessage` do.
        Log.e(LOG_TAG, " + err.code: " + err.code.toString() + " err.message: " + err.message);
        return new SyncException(err.code, err.message);
    }
}
