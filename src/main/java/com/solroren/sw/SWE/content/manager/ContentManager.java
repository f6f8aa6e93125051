/*
 * Runs a single background loop that moves files between local storage and an HTTP content
 * service, serving one queued upload or download per pass and recording results in the content
 * database. Callers must construct the manager, call initManager to create the queues, helper,
 * notifications and credentials, then call startManager, and clear the pause flag after adding
 * work, because the loop pauses itself whenever both queues are empty. Uploads always go before
 * downloads. Both directions resume from a byte offset and compare MD5 hashes. Every request
 * shares one authorization state: Basic credentials until the server returns a SessionId header,
 * then that id.
 */
package com.solroren.sw.SWE.content.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.manager.db.DbContentManager;
import com.solroren.sw.SWE.content.manager.notification.ContentDownloadFinish;
import com.solroren.sw.SWE.content.manager.notification.ContentDownloadProgress;
import com.solroren.sw.SWE.content.manager.notification.ContentUploadFinish;
import com.solroren.sw.SWE.content.manager.notification.ContentUploadProgress;
import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.SWE.utils.HashUtil;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import ra.dbengine.interfaces.DbDisconnectingListener;
import ra.dbengine.interfaces.DbEngine;

/**
 * The progress type is ContentFile because publishProgress is used only to hand a finished
 * download to onProgressUpdate on the UI thread for database updates, not to report byte counts.
 */
public class ContentManager extends AsyncTask<Void, ContentFile, Void> {
    private static final Logger LOG = org.apache.log4j.Logger.getLogger(ContentManager.class);
    /**
     * Levels are ordered so LOG can filter with a single comparison against CURRENT_LOG_LEVEL.
     */
    private static final int TRACE = 0;
    private static final int DEBUG = 1;
    private static final int WARN = 2;
    private static final int ERROR = 3;

    //===========Broadcast actions===========================
    private static final String ACTION_CONTENT_FILE_DOWNLOADED = "com.solroren.sw.SWE.content.manage.ContentManager.ACTION_CONTENT_FILE_DOWNLOADED";
    private static final String ACTION_CONTENT_FILE_UPLOADED = "com.solroren.sw.SWE.content.manage.ContentManager.ACTION_CONTENT_FILE_UPLOADED ";
    private static final String ACTION_CONTENT_FLAG_FILE_ID = "com.solroren.sw.SWE.content.manage.ContentManager.ACTION_CONTENT_FLAG_FILE_ID ";
    private static final String ACTION_CONTENT_FLAG_FILE_LOCAL_PATH = "com.solroren.sw.SWE.content.manage.ContentManager.ACTION_CONTENT_FLAG_FILE_LOCAL_PATH ";
    private static final String ACTION_CONTENT_FLAG_FILE_IS_CONTENT = "com.solroren.sw.SWE.content.manage.ContentManager.ACTION_CONTENT_FLAG_FILE_IS_CONTENT ";

    /**
     * With the threshold at DEBUG, every LOG(TRACE, ...) call is dropped and only DEBUG, WARN and
     * ERROR messages reach log4j.
     */
    private static final int CURRENT_LOG_LEVEL = DEBUG;
    /**
     * Used both as the read buffer size for downloads and as the chunk size for chunked upload
     * streaming.
     */
    private static final int BUFFER_SIZE = 8192;

    private static final String ENTITY_TYPE_ID = "ENTITY_TYPE_ID";
    /**
     * JSON body for the GetContentData request that asks the server what it already holds for a
     * file.
     */
    private static final String CONTENT_DATA_PARAMS = "{\"fileName\": \"%s\", \"fileHash\":\"%s\"}";
    /**
     * JSON body for GetContent; the seek offset is sent as a quoted string, e.g. {"fileName":
     * "a.pdf", "seek":"1024"}.
     */
    private static final String POST_PARAMS = "{\"fileName\": \"%s\", \"seek\":\"%s\"}";
    /**
     * Prefixed to the file name in download requests for files that have no contentId.
     */
    private static final String SHAREPOINT_FOLDER = "FileManagerContent/";

    /**
     * Appended to the configured service URL in the constructor to form the three endpoint URLs.
     */
    private static final String METHOD_GET_CONTENT = "/GetContent";
    private static final String METHOD_GET_CONTENT_DATA = "/GetContentData";
    private static final String METHOD_UPLOAD_CONTENT = "/UploadChunkedContent";

    private Context mContext;
    private SecurityManager2 mSecurityManager2;

    /**
     * Loop guard for doInBackground; set before the task starts and cleared by stopManager.
     */
    private AtomicBoolean mThreadRunning = new AtomicBoolean(false);
    /**
     * While true, the main loop and an active download's read loop both sleep in 100 ms steps
     * instead of working.
     */
    private AtomicBoolean mPause = new AtomicBoolean(false);

    private ContentDownloadProgress mContentDownloadNotification;
    private ContentUploadProgress mContentUploadNotification;

    private ContentFileHelper mContentFileHelper;

    private BlockingQueue<ContentFile> mUploadTaskQueue;
    private BlockingQueue<ContentFile> mDownloadTaskQueue;

    private String mServiceGetContent;
    private String mServiceGetContentData;
    private String mServiceUploadContent;

    /**
     * Base64 of "userId:password"; stays null when no password was found, in which case no auth
     * header is sent and checkSession does nothing.
     */
    private String _auth_string_base64;
    /**
     * Session id captured from a 200 reply; while non-null it replaces the Basic header, and a 401
     * reply clears it.
     */
    private String _auth_sessionId;
    private String mServiceUrl;

    /**
     * Set once by the database engine's disconnect callback; nothing in this class resets it, so
     * after a disconnect all later database updates are skipped and doDownload no longer starts
     * downloads.
     */
    private Object mDbDisconnectLock = new Object();
    private boolean mDbDisconnected;

    private DbDisconnectingListener mDbDisconnectingListener = new DbDisconnectingListener() {
        @Override
        public void onDbDisconnecting() {
            synchronized (mDbDisconnectLock) {
                LOG(DEBUG, "[onDbDisconnecting]");
                mDbDisconnected = true;
            }
        }
    };

    /**
     * Registers for disconnect events only if an engine already exists, then builds each endpoint
     * as the trimmed service URL followed by its method path, such as the URL followed by
     * /GetContent.
     */
    public ContentManager(Context context) {
        mContext = context;
        DbEngine dbEngine = DbEngineProvider.getDbEngineWithoutConnect();
        if(dbEngine != null)
            dbEngine.registerDbDisconnectingListener(mDbDisconnectingListener);
        mSecurityManager2 = new SecurityManager2(mContext, new DbList(mContext).getActive());
        mServiceUrl = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
        mServiceGetContent = mServiceUrl + METHOD_GET_CONTENT;
        mServiceGetContentData = mServiceUrl + METHOD_GET_CONTENT_DATA;
        mServiceUploadContent = mServiceUrl + METHOD_UPLOAD_CONTENT;
        LOG(DEBUG, "service url: " + mServiceUrl);
    }

    /**
     * Creates the queues, so it must run before addDownload, addUpload or startManager. The
     * password comes from the stored identity when the security manager has one, otherwise from
     * the database credential; with neither, no authorization is set up.
     */
    public void initManager() {
        mDownloadTaskQueue = new LinkedBlockingQueue<>();
        mUploadTaskQueue = new LinkedBlockingQueue<>();

        mContentFileHelper = new ContentFileHelper(mContext);

        mContentDownloadNotification = new ContentDownloadProgress();
        mContentUploadNotification = new ContentUploadProgress();

        // Index 0 is the user id and index 1 the password, as used below.
        String[] userCredential = DbContentManager.getUserCredentials();
        byte[] pass = null;
        byte[] smPass = mSecurityManager2.getPassword();
        if (smPass != null) {
            ByteArrayInputStream is = new ByteArrayInputStream(smPass);
            try {
                // The stored password bytes are a serialized client identity; if parsing fails,
                // pass stays null and no authorization is set up.
                ClientIdentity ci = ClientIdentity.load(new BinaryReader(is));
                pass = ci.getPassword();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SyncException e) {
                e.printStackTrace();
            }
        } else if (userCredential[1] != null) {
            // Plain credential string converted with the platform default charset.
            pass = userCredential[1].getBytes();
        }
        if (pass != null)
            initAuthorization(userCredential[0], pass);
    }

    /**
     * The running flag is set before execution so the loop condition in doInBackground holds on
     * its first check.
     */
    public void startManager() {
        mThreadRunning.set(true);
        executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Clearing the flag ends both the main loop and the read loop's pause wait; cancel(true) also
     * makes isCancelled checks end an active transfer.
     */
    public void stopManager() {
        LOG(TRACE, "[stopManager]");
        mThreadRunning.set(false);
        cancel(true);
        setPauseWork(false);
    }

    /**
     * Pausing also cancels the download notification; unpausing only clears the flag, which the
     * sleeping loops notice within 100 ms.
     */
    public void setPauseWork(boolean pause) {
        LOG(TRACE,"[setPauseWork] " + pause);
        mPause.set(pause);
        if (pause)
            mContentDownloadNotification.cancel();
    }

    /**
     * No duplicate check is made, so the same file can be queued and downloaded more than once.
     */
    public void addDownload(ContentFile contentFileInfo) {
            try {
                mDownloadTaskQueue.add(contentFileInfo);
            } catch (NullPointerException e) {
                LOG(ERROR, "interrupted while waiting: " + e.getMessage());
            }
    }

    public void addUpload(ContentFile contentFileInfo) {
            try {
                mUploadTaskQueue.add(contentFileInfo);
        } catch (NullPointerException e) {
            LOG(ERROR, "interrupted while waiting: " + e.getMessage());
        }
    }

    /**
     * Runs on the UI thread after a download passes its hash check. Files with a contentId are
     * marked ready with state 2 in the content table; the others are marked through the FM
     * variants. Updates are skipped once the database is disconnected.
     */
    @Override
    protected void onProgressUpdate(ContentFile... values) {
        ContentFile contentInfo = values[0];

        if (DbEngineProvider.isConnected() && !mDbDisconnected) {
            if (!TextUtils.isEmpty(contentInfo.contentId)) {
                DbContentManager.updateReadyToUse(contentInfo.fileId, true);
                DbContentManager.updateState(contentInfo.fileId, 2);
            } else {
                DbContentManager.updateReadyToUseFM(contentInfo.fileId, true);
                DbContentManager.updateStateFM(contentInfo.fileId, 2);
            }
            DbContentManager.updateContentInfo();
        }
    }

    /**
     * Per-batch tallies, reset each time the matching queue is found empty after the finish
     * notification has been shown.
     */
    private volatile int mDownloadSuccessCount;
    private volatile int mDownloadFailCount;
    private volatile int mUploadSuccessCount;
    private volatile int mUploadFailCount;

    /**
     * Each pass handles at most one upload and then continues, so downloads run only once the
     * upload queue is empty. When both queues are empty the loop sets the pause flag and waits
     * until someone clears it.
     */
    @Override
    protected Void doInBackground(Void... params) {
        LOG(TRACE, "[doInBackground] Enter main thread");
        mDownloadSuccessCount = 0;
        mDownloadFailCount = 0;
        while (mThreadRunning.get()) {
            while (mPause.get() && mThreadRunning.get()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }

            // continue returns to the while condition, which ends the loop when running was
            // cleared.
            if (!mThreadRunning.get() || isCancelled())
                continue;

            //UPLOAD
            LOG(TRACE, "[doInBackground] upload content");
            if (mUploadTaskQueue.size() != 0) {
                mContentUploadNotification.show(R.string.notification_content_preparing);
                ContentFile contentFileInfo = mUploadTaskQueue.poll();
                if (upload(contentFileInfo)) {
                    mUploadSuccessCount++;
                    DbContentManager.setContentUploadSuccess(contentFileInfo.fileId);
                } else {
                    mUploadFailCount++;
                }
                continue;
            } else {
                LOG(DEBUG, "[doInBackground] upload Queue empty");
                // Pause only if downloads are also empty; otherwise the pass falls through to the
                // download branch.
                if (mDownloadTaskQueue.size() == 0) {
                    setPauseWork(true);
                }
                // Reached on every pass that finds no upload, so the content info is refreshed
                // even before any download.
                DbContentManager.updateContentInfo();
                mContentUploadNotification.cancel();
                if (mUploadSuccessCount > 0 || mUploadFailCount > 0)
                    ContentUploadFinish.show(mUploadSuccessCount, mUploadFailCount);
                LOG(DEBUG, "[UPLOAD] success: " + mUploadSuccessCount + "; failed: " + mUploadFailCount);
                mUploadSuccessCount = 0;
                mUploadFailCount = 0;

            }

            if (!mThreadRunning.get()  || isCancelled())
                continue;

            //DOWNLOAD
            LOG(TRACE, "[doInBackground] download content");
            // With an empty queue, poll below returns null and the pass ends, after which the loop
            // waits on the pause flag just set.
            if (mDownloadTaskQueue.size() == 0) {
                LOG(DEBUG, "[doInBackground] download Queue empty");
                setPauseWork(true);
                DbContentManager.updateContentInfo();
                mContentDownloadNotification.cancel();
                if (mDownloadSuccessCount > 0 || mDownloadFailCount > 0)
                    ContentDownloadFinish.show(mDownloadSuccessCount, mDownloadFailCount);
                mDownloadSuccessCount = 0;
                mDownloadFailCount = 0;
            }

            ContentFile contentFileInfo = mDownloadTaskQueue.poll();
            if (contentFileInfo != null) {
                mContentDownloadNotification.show(R.string.notification_content_preparing);

                // Resume offset: the size of the local file already written when the record has a
                // local path, otherwise 0 for a fresh download.
                long seek = 0;
                if (contentFileInfo.localPath != null) {
                    seek = mContentFileHelper.getFileLength(contentFileInfo.fileUniqueName);

                }
                // Items without a unique name are dropped without being counted as either success
                // or failure.
                if (!TextUtils.isEmpty(contentFileInfo.fileUniqueName)) {
                    LOG(DEBUG, "[doInBackground] seek = " + seek + "; '" + contentFileInfo.fileUniqueName + "'");
                    if (download(contentFileInfo, seek))
                        mDownloadSuccessCount++;
                    else
                        mDownloadFailCount++;
                }
            }
        }
        // Clears both notifications once the loop ends through stopManager.
        mContentDownloadNotification.cancel();
        mContentUploadNotification.cancel();
        LOG(TRACE, "[doInBackground] Exit main thread");
        return null;
    }

    /**
     * Receivers learn the file id, the local path and whether the file has a contentId.
     */
    private void sendBroadcastFileDownloaded(ContentFile contentFile) {
        Intent intent = new Intent(ACTION_CONTENT_FILE_DOWNLOADED);
        intent.putExtra(ACTION_CONTENT_FLAG_FILE_ID, contentFile.fileId);
        intent.putExtra(ACTION_CONTENT_FLAG_FILE_LOCAL_PATH, contentFile.localPath);
        intent.putExtra(ACTION_CONTENT_FLAG_FILE_IS_CONTENT, !TextUtils.isEmpty(contentFile.contentId));
        mContext.sendBroadcast(intent);
    }

    private void sendBroadcastFileUploaded(ContentFile contentFile) {
        Intent intent = new Intent(ACTION_CONTENT_FILE_UPLOADED);
        intent.putExtra(ACTION_CONTENT_FLAG_FILE_ID, contentFile.fileId);
        intent.putExtra(ACTION_CONTENT_FLAG_FILE_LOCAL_PATH, contentFile.localPath);
        intent.putExtra(ACTION_CONTENT_FLAG_FILE_IS_CONTENT, !TextUtils.isEmpty(contentFile.contentId));
        mContext.sendBroadcast(intent);
    }

    //####################################################################################################
    //############################ DOWNLOAD ##############################################################
    //########################## METHODS ####################################################################
    //####################################################################################################
    private boolean download(ContentFile contentFile, long seek) {
        // Posts the file name and resume offset to GetContent, then streams the reply into the
        // local file. Files without contentId get the folder prefix, so unique name a.pdf with
        // seek 1024 posts {"fileName": "FileManagerContent/a.pdf", "seek":"1024"}. Any IOException
        // or missing MD5 support yields false.
        boolean result = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mServiceGetContent);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Requests an uncompressed body so the reported content length counts the bytes
            // actually read from the stream.
            conn.setRequestProperty("Accept-Encoding","identity");
            authorization(conn);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            String fileName;
            if (TextUtils.isEmpty(contentFile.contentId)) {
                fileName =  SHAREPOINT_FOLDER + contentFile.fileUniqueName;
            }
            else{
                fileName = contentFile.fileUniqueName;
            }
            String postData = String.format(POST_PARAMS, fileName, String.valueOf(seek));
            LOG(TRACE, "[download] post: " + postData);
            out.print(postData);
            out.close();

            // Reading the code sends the request; checkSession then stores or clears the session
            // id before the body is used.
            int responseCode = conn.getResponseCode();
            // Every reply is checked, so a 401 clears the session id.
            checkSession(conn);
            if (responseCode == HttpURLConnection.HTTP_OK && !isCancelled()) {
                // The listener constructor can throw NoSuchAlgorithmException, caught below as a
                // failed download.
                ContentDownloadListener listener = new ContentDownloadListener(contentFile);
                result = doDownload(conn.getInputStream(), conn.getContentType(), conn.getContentLength(), seek, listener);
            } else
                LOG(ERROR, "Response code code: " + responseCode);
        } catch (IOException | NoSuchAlgorithmException e) {
            LOG(ERROR, e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Validation runs before any write, only for a resumed request (offset above 0, length 0 or
     * more) with a content type. A positive length streams the body; a length of 0 or less writes
     * nothing and returns the validation result. The listener's finish gets the final say.
     */
    private boolean doDownload(InputStream stream, String contentType, int contentLength, long offset, IContentDownloadListener listener) throws IllegalStateException, IOException {
        boolean result = false;
        LOG(DEBUG, "[doDownload] length: " + contentLength + "; offset: " + offset);
        boolean validateResult = false;
        if (((contentLength == 0 && offset > 0) || (contentLength > 0 && offset > 0)) && !TextUtils.isEmpty(contentType))
            validateResult = listener.validateFile(contentType, offset);
        if (stream != null && !isCancelled() && !mDbDisconnected) {
            if (contentLength > 0) {
                // The total passed is the whole file, so for offset 3000 and length 7000 progress
                // runs against 10000 and starts at 30 percent.
                listener.start(contentType, contentLength + offset);

                int readBytes = 0;
                int totalRead = 0;
                long progress = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                if (0 != offset) {
                    progress += offset;
                    listener.updateProgress(progress);
                }
                while (!isCancelled() && readBytes != -1) {
                    int length;
                    // Each read is capped at the bytes still expected from the content length,
                    // using full buffers until the last partial one.
                    if (contentLength - totalRead > BUFFER_SIZE)
                        length = BUFFER_SIZE;
                    else
                        length = contentLength - totalRead;
                    readBytes = stream.read(buffer, 0, length);
                    if (readBytes != -1) {
                        // Pausing between reads keeps the connection open instead of abandoning
                        // the transfer.
                        while(mPause.get() && mThreadRunning.get()){
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        totalRead += readBytes;
                        progress += readBytes;
                        listener.write(buffer, readBytes);
                        listener.updateProgress(progress);
                    }
                }
                // A read loop ended by cancellation leaves result false, so finish neither
                // verifies nor publishes.
                if (!isCancelled())
                    result = true;
            }
            else {
                result = validateResult;
            }
            result = listener.finish(result, validateResult);
        } else {
            // Taken when there is no stream, the task was cancelled or the database disconnected;
            // result stays false.
            listener.onCanceled();
        }
        if (stream != null)
            stream.close();
        if (isCancelled())
            LOG(TRACE, "[doDownload] canceled");
        LOG(DEBUG, "[doDownload] finished: " + result);


        return result;
    }

    /**
     * Writes downloaded bytes to the local file and feeds the same bytes to an MD5 digest, so the
     * file can be checked against the expected hash once the stream ends.
     */
    private class ContentDownloadListener implements IContentDownloadListener {

        private ContentFile mContentInfo;
        private BufferedOutputStream mOutputStream;

        private MessageDigest mDigest;
        /**
         * Bytes per notification step and the last step shown.
         */
        private long progressCountSize;
        private int progressCount;

        public ContentDownloadListener(ContentFile contentInfo) throws NoSuchAlgorithmException {
            mContentInfo = contentInfo;
            mDigest = MessageDigest.getInstance("MD5");
        }

        @Override
        public void start(String contentType, long contentLength) {
            LOG(DEBUG, "[listener] start downloading. " + mContentInfo.fileId + "; " + mContentInfo.fileUniqueName);
            // Divides the total into at most 100 steps: 10000 bytes gives 100 bytes per step,
            // while 50 bytes gives 1 byte per step, so the count then tops out at 50.
            progressCountSize = contentLength / ((contentLength > 100) ? 100 : contentLength);
            progressCount = 0;
            mOutputStream = new BufferedOutputStream(mContentFileHelper.getFileOutputStream(mContentInfo.fileUniqueName));

            // Marks the record as state 2 and stores its local path before any bytes arrive, in
            // the content or FM table depending on contentId.
            if (DbEngineProvider.isConnected() && !mDbDisconnected) {
                String contentFileID = mContentInfo.fileId;
                if (!TextUtils.isEmpty(mContentInfo.contentId)) {
                    DbContentManager.updateState(contentFileID, 2);
                    DbContentManager.updateLocalPath(contentFileID, mContentFileHelper.getFilePath(mContentInfo.fileUniqueName), contentType);
                } else {
                    DbContentManager.updateStateFM(contentFileID, 2);
                    DbContentManager.updateLocalPathFM(contentFileID, mContentFileHelper.getFilePath(mContentInfo.fileUniqueName));

                }
            }
            mContentDownloadNotification.update(mContentInfo.fileName, progressCount);
        }

        @Override
        public boolean finish(boolean successful, boolean validation) {
            boolean result = successful;
            LOG(DEBUG, "[listener] finish download file '" + mContentInfo.fileUniqueName + "'; successful: " + successful);
            if (mOutputStream != null)
                try {
                    mOutputStream.flush();
                    mOutputStream.close();
                    mOutputStream = null;
                } catch (IOException e) {
                    LOG(ERROR, "error onFinish: " + e.getMessage());
                }
            if (successful) {
                // digest() also resets the digest, so it yields the hash only once per download.
                String hash = HashUtil.checksumToString(mDigest.digest());
                if (TextUtils.isEmpty(mContentInfo.hash) || hash.equalsIgnoreCase(mContentInfo.hash) || validation) {
                    publishProgress(mContentInfo);
                    sendBroadcastFileDownloaded(mContentInfo);
                } else {
                    LOG(WARN, "[listener] hash wrong. " + hash + "  shoud be " + mContentInfo.hash);
                    new File(mContentFileHelper.getFilePath(mContentInfo.fileUniqueName)).delete();
                    result = false;
                }
            }
            return result;
        }

        @Override
        public void write(byte[] buffer, int length) throws IOException {
            mOutputStream.write(buffer, 0, length);
            mDigest.update(buffer, 0, length);
        }

        @Override
        public void updateProgress(long progress) {
            if (mThreadRunning.get() && !isCancelled()) {
                int count = (int) (progress / progressCountSize);
                if (progressCount < count) {
                    progressCount = count;
                    mContentDownloadNotification.update(mContentInfo.fileName, progressCount);
                }
            }
            else
                mContentDownloadNotification.cancel();
        }

        @Override
        public void onCanceled() {
            LOG(TRACE, "[listener] canceled download file '" + mContentInfo.fileName + "'");
            mContentDownloadNotification.cancel();
        }

        @Override
        public boolean validateFile(String contentType, long offset) {
            LOG(DEBUG, "[listener] validateFile: " + mContentInfo.fileUniqueName);
            boolean result = false;

            if (mContentFileHelper.exists(mContentInfo.fileUniqueName)) {
                String contentFileID = mContentInfo.fileId;
                String localPath = mContentFileHelper.getFilePath(mContentInfo.fileUniqueName);
                // check full hash
                if (HashUtil.getMD5Hash(localPath).equalsIgnoreCase(mContentInfo.hash)) {
                    LOG(TRACE, "[listener] validateFile. update db record");
                    if (!TextUtils.isEmpty(mContentInfo.contentId)) {
                        DbContentManager.updateLocalPath(contentFileID, localPath, contentType);
                    } else {
                        DbContentManager.updateLocalPathFM(contentFileID, localPath);
                    }
                    result = true;
                } else if (offset > 0 && mContentFileHelper.getFileLength(mContentInfo.fileUniqueName) > 0) {
                    // for interrupted download
                    LOG(DEBUG, "[listener] update MD5 digest");
                    MessageDigest md = HashUtil.getIntermediateMD5hash(mContentFileHelper.getFilePath(mContentInfo.fileUniqueName));
                    if (md != null)
                        mDigest = md;
                    else {
                        LOG(ERROR, "[listener] validateFile. something wrong");
                        new File(localPath).delete();
                    }

                } else {
                    LOG(DEBUG, "[listener] validateFile. hash wrong. file delete");
                    new File(localPath).delete();
                }

            }
            return result;
        }


    }

    /**
     * Expected order: optional validateFile, then start, repeated write and updateProgress, then
     * finish; or onCanceled alone when the download does not begin.
     */
    public interface IContentDownloadListener {
        void start(String contentType, long contentLength);

        boolean finish(boolean successful, boolean validation);

        void write(byte[] buffer, int length) throws IOException;

        void updateProgress(long progress);

        void onCanceled();

        boolean validateFile(String contentType, long offset);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////           UPLOAD          /////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private boolean upload(ContentFile contentFile) {
        // Asks the server what it holds for this file. An empty local file fails without sending
        // anything. A server hash equal to the local one counts as already uploaded; otherwise the
        // file is sent, resuming where the server's copy ends.
        LOG(DEBUG, "[upload] " + contentFile.fileUniqueName);
        mContentUploadNotification.update(contentFile.fileName, 0);
        boolean result = false;
        // When the request fails the reply keeps a null hash and length 0, so the comparison below
        // is false and a full upload is attempted.
        ResponseFileInfo responseFileInfo = getUploadInfo(contentFile);
        LOG(TRACE, "response: " + responseFileInfo.toString());
        if (mContentFileHelper.getFileLength(contentFile.fileUniqueName) != 0) {
            if (!contentFile.hash.equalsIgnoreCase(responseFileInfo.hash))
                result = doUpload(contentFile, responseFileInfo);
            else {
                LOG(TRACE, "[upload] file already uploaded");
                result = true;
            }
        }
        if (isCancelled())
            mContentUploadNotification.cancel();
        if (result)
            LOG(DEBUG, "[upload] success '" + contentFile.fileUniqueName + "'");
        else
            LOG(WARN, "[upload] failed '" + contentFile.fileUniqueName + "'");
        return result;
    }

    /**
     * Sends the file as a chunked octet stream with name, length and hash in headers. If the
     * server holds 0 < n < length bytes, the first n bytes are skipped: local 10000 and server
     * 4000 sends the last 6000 with fileOffset 4000, progress starting at 40 percent.
     */
    private boolean doUpload(ContentFile contentFile, ResponseFileInfo responseFileInfo) {
        boolean result = false;
        HttpURLConnection conn = null;
        DataOutputStream dataOutputStream;
        String contentName = contentFile.fileUniqueName;
        FileInputStream fis = null;
        try {
            int length = (int) mContentFileHelper.getFileLength(contentName);
            URL url = new URL(mServiceUploadContent);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            // Headers must all be set before getOutputStream below, which is why fileOffset is
            // added inside the resume branch before the stream is opened.
            conn.setRequestProperty("fileName", URLEncoder.encode(contentName, "UTF-8"));
            conn.setRequestProperty("fileLength", String.valueOf(length));
            conn.setRequestProperty("fileHash", contentFile.hash);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setChunkedStreamingMode(BUFFER_SIZE);
            authorization(conn);

            fis = mContentFileHelper.getFileInputStream(contentName);
            // upload calls this only for a file of nonzero length, so the divisor is at least 1.
            int progressCountSize = length / ((length > 100) ? 100 : length);
            int progress = 0;
            if (fis != null) {
                if (responseFileInfo.length != 0 && responseFileInfo.length < length) {
                    fis.skip(responseFileInfo.length);
                    conn.setRequestProperty("fileOffset", String.valueOf(responseFileInfo.length));
                    progress = responseFileInfo.length;
                }
                dataOutputStream = new DataOutputStream(conn.getOutputStream());
                int bytesRead;
                byte[] buff = new byte[8192];
                while (!isCancelled() && (bytesRead = fis.read(buff)) > 0) {
                    dataOutputStream.write(buff, 0, bytesRead);
                    progress += bytesRead;
                    int progressCount = progress / progressCountSize;
                    mContentUploadNotification.update(contentFile.fileName, progressCount);
                }

                fis.close();
                dataOutputStream.flush();
                dataOutputStream.close();

                // The response code is read only after the body is fully written and closed; the
                // broadcast is sent before the session state is updated.
                conn.connect();
                result = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
                if (result)
                    sendBroadcastFileUploaded(contentFile);
                checkSession(conn);

                LOG(DEBUG, "[doUpload] Response code: " + conn.getResponseCode());
            }
        } catch (IOException e) {
            LOG(ERROR, e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();

            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG(ERROR, e.getMessage());
                }
        }

        return result;
    }

    /**
     * Server's stored hash and byte length for a file; fields keep null and 0 when the query
     * fails.
     */
    private static class ResponseFileInfo {
        String hash;
        int length;

        @Override
        public String toString() {
            return "[" + hash + "; " + length + "]";
        }
    }

    /**
     * Posts the file name and local hash to GetContentData and parses fileHash and fileLength from
     * the JSON reply. Here the session is checked only on a 200, so a 401 from this call does not
     * clear the session id.
     */
    private ResponseFileInfo getUploadInfo(ContentFile contentFile) {
        HttpURLConnection conn = null;
        ResponseFileInfo result = new ResponseFileInfo();
        try {
            URL url = new URL(mServiceGetContentData);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            authorization(conn);

            PrintWriter out = new PrintWriter(conn.getOutputStream());
            String postData = String.format(CONTENT_DATA_PARAMS, contentFile.fileUniqueName, contentFile.hash);
            LOG(TRACE, "request: " + postData);
            out.print(postData);
            out.close();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                checkSession(conn);
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();
                LOG(TRACE, response.toString());
                JSONObject reader = new JSONObject(response.toString());
                result.hash = reader.getString("fileHash");
                result.length = reader.getInt("fileLength");
            }
        } catch (IOException | JSONException e) {
            LOG(ERROR, e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return result;
    }

    /**
     * Binds the active database name at construction so getPassword needs no argument.
     */
    private class SecurityManager2 extends com.solroren.sw.general.queue_sync.sync.SecurityManager {
        private String mDbName;

        public SecurityManager2(Context context, String dbName) {
            super(context, true);
            mDbName = dbName;
        }

        public byte[] getPassword() {
            return super.getPassword(mDbName);
        }
    }

    /**
     * TRACE and DEBUG both go to log4j debug; messages below CURRENT_LOG_LEVEL are dropped before
     * the switch.
     */
    private void LOG(int level, String message) {
        if(level >= CURRENT_LOG_LEVEL) {
            switch (level) {
                case TRACE:
                    LOG.debug(message);
                    break;
                case DEBUG:
                    LOG.debug(message);
                    break;
                case WARN:
                    LOG.warn(message);
                    break;
                case ERROR:
                    LOG.error(message);
                    break;
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////////CONNECTION////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void initAuthorization(String userId, byte[] signature) {
        // Builds the bytes userId ":" password in one array sized to fit, e.g. a 2-byte id and
        // 2-byte password give 5 bytes, then encodes them as Base64 without line breaks for the
        // Basic header.
        byte[] userIdBytes = userId.getBytes();
        byte[] auth = new byte[userIdBytes.length + signature.length + 1];
        int seek = 0;
        System.arraycopy(userIdBytes, 0, auth, seek, userIdBytes.length);
        seek += userIdBytes.length;
        System.arraycopy(":".getBytes(), 0, auth, seek, 1);
        seek++;
        System.arraycopy(signature, 0, auth, seek, signature.length);
        _auth_string_base64 = Base64.encodeToString(auth, Base64.NO_WRAP);
    }

    /**
     * Adds nothing without credentials; otherwise Basic credentials until a session id is held,
     * then only the SessionId header.
     */
    private void authorization(HttpURLConnection conn) {
        if (_auth_string_base64 != null) {
            if (_auth_sessionId == null){
                LOG(TRACE, "authorization");
                conn.setRequestProperty("Authorization", "Basic " + _auth_string_base64);
            }
            else {
                LOG(TRACE, "sessionid");
                conn.setRequestProperty("SessionId", _auth_sessionId);
            }
        }
    }

    /**
     * Returns 1 after a 401, which clears the session so the next request sends Basic credentials
     * again; 0 after a 200, keeping the first SessionId header seen (null if absent); -1 for other
     * codes or with no credentials. Callers ignore the value.
     */
    private int checkSession(HttpURLConnection conn) throws IOException {
        int result = -1;
        if (_auth_string_base64 != null) {
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    LOG(TRACE, "Unauthorized");
                    _auth_sessionId = null;
                    result = 1;
                    break;
                case HttpURLConnection.HTTP_OK:
                    if (_auth_sessionId == null) {
                        _auth_sessionId = conn.getHeaderField("SessionId");
                        LOG(TRACE, "sessionId received");
                    }
                    result = 0;
                    break;
            }
        }
        return result;
    }
}
