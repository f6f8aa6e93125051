/*
 * Runs a resumable background sync of content files between device storage and a content web
 * service, with one persisted task per active database. startTask checks preferences and storage,
 * then after a delay clears the Glide caches, reconciles the database with files on disk through
 * validateContent, and queues a ContentTask only when rows remain to upload or download. onExecute
 * uploads first and then downloads, resuming each file from the byte count already present on the
 * other side and checking MD5 hashes before marking rows complete. The volatile cancel and pause
 * flags stop both the per-file loops and the streaming callbacks, and onExecute then either saves
 * the task for another run or removes it.
 */
package com.solroren.sw.module.content.content_task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.content.ContentDao;
import com.solroren.dbProviders.mainDb.content.ContentManagerModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.ContentConnectionProperty;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.content.manager.MediaImageFile;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.sw.module.content.manager.notification.ContentDownloadFileMissing;
import com.solroren.sw.module.content.manager.notification.ContentDownloadProgress;
import com.solroren.sw.module.content.manager.notification.ContentProgressNotification;
import com.solroren.sw.module.content.manager.notification.ContentUploadProgress;
import com.solroren.sw.module.content.photo_report.ImageRecognitionContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.services.ContentManagerTrackerEx;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.swe.sync.exceptions.HttpException;
import com.solroren.swe.sync.transport.ContentSvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ContentTask extends Task {
    private static final String TAG = ContentTask.class.getCanonicalName();

    /**
     * Used both as this task's id in the constructor and by stopTask, so cancelling by this id and
     * a category matches the task that startTask queued for that category.
     */
    public static final String TASK_ID = "FEB32DD8-37EF-4427-9A50-132BFA1E6987";
    public static final String METHOD_GET_CONTENT = "/GetContent";
    public static final String METHOD_UPLOAD_CONTENT = "/UploadChunkedContent";

    public static final String BROADCAST_ACTION_TASK_COMPLETE = "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE";
    public static final String BROADCAST_ACTION_TASK_LOAD_PROGRESS = "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS";
    public static final String PARAM_CONTENT = "contentFile";
    public static final String PARAM_PROGRESS = "fileLoadProgress";
    public static final String PARAM_CURRENT_LOADING_FILE_ID = "currentLoadingFileId";
    /**
     * Prefixed to the server path of rows with an empty contentId, which are the file-manager
     * items; for example, unique name a.pdf is requested as FileManagerContent/a.pdf.
     */
    private static final String SHARE_POINT_FOLDER = "FileManagerContent/";

    private ContentFileHelper mContentFileHelper;

    /**
     * Set by onPause and onCancel and polled by the file loops and transfer callbacks; volatile so
     * that a change becomes visible to the thread running onExecute without locking.
     */
    private volatile boolean mInPause = false;
    private volatile boolean mIsCanceled = false;

    /**
     * Count of server-missing files found by this instance. It rises on each 404 in the download
     * methods and is shown once more as a total at the end of downloadFiles.
     */
    private int missingFiles;
    private ContentManagerTrackerEx.State trackerState;
    /**
     * Static so that the ContentSvc state carries over from one task instance and run to the next;
     * onExecute reads it to build the service and writes it back afterwards.
     */
    private static ContentSvc.State serviceState;
    private boolean isContentActivityAvailable;
    /**
     * Earliest epoch time in milliseconds at which updateTaskLoadProgress may broadcast again. The
     * initial 2000 is far below any current clock value, so the first progress call always
     * broadcasts.
     */
    private long mPrevTimeUpdate = 2000;


    /**
     * Used by CREATOR. Only the Task base state is read back, so a restored task starts with its
     * pause and cancel flags and its counters at their defaults.
     */
    private ContentTask(Parcel parcel) {
        super(parcel);
    }

    private ContentTask(String taskId, String category, int priority) {
        super(taskId, category, priority);
    }

    public ContentTask(String category) {
        this(TASK_ID, category, 0);
    }

    /**
     * Starts with no delay; the two-argument form does the work.
     */
    public static boolean startTask(final Context context) {
        return startTask(context, 0);
    }

    /**
     * Returns whether the start conditions held, not whether a task was queued: the queueing
     * decision happens later on the executor thread and is skipped when nothing is pending.
     * Returns false with no side effects when content loading is switched off or no active
     * database name can be read.
     */
    public static boolean startTask(final Context context, int DELAY) {
        if (!Preferences.getObj().B_START_CONTENT_LOAD.get()) {
            return false;
        }
        // Any failure while reading the active database name is swallowed and treated like a null
        // name.
        String category = null;
        try {
            category = MainDbProvider.getActiveDbName();
        } catch (Exception ignored) {
        }

        if (category == null) {
            return false;
        }

        //we need stop old task before start to save new
        stopTask(context, category);

        // All four must hold: a non-empty service URL, mounted external storage, an app external
        // files directory and an open main database.
        final boolean startTask = !TextUtils.isEmpty(Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get())
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && context.getExternalFilesDir(null) != null
                && MainDbProvider.isOpened();
        if (startTask) {
            //Post must be executed from the main thread.
            if (Utils.isMainThread()) {
                Glide.get(context).clearMemory();
                Log.d(TAG, "Glide.clearMemory() called");
            } else {
                new Handler(context.getMainLooper()).post(() -> {
                    Glide.get(context).clearMemory();
                    Log.d(TAG, "Glide.clearMemory() called");
                });
            }

            String finalCategory = category;
            // A one-thread scheduler runs the setup job after DELAY seconds, off the caller's
            // thread; Glide's clearDiskCache is a blocking call meant for a background thread.
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
            executor.schedule(() -> {
                Glide.get(context).clearDiskCache();
                Log.d(TAG, "Glide.clearDiskCache() called");

                Logger.log(Event.ContentManager, Activity.Start_Info);

                ContentFileHelper contentFileHelper = new ContentFileHelper(context);
                // The database is reconciled with files on disk before counting, so the counts
                // below reflect rows that validateContent has reset or cleared.
                validateContent(context, contentFileHelper);

                DbContentManager.updateContentInfo();

                int currentTotalFilesToDownload = MainDbProvider.rowCount(DbContentManager.createListToDownloadSql());
                int currentTotalFilesToUpload = MainDbProvider.rowCount(DbContentManager.createListToUploadSql());

                Logger.log(Event.ContentManager, Activity.Info,
                        "Files to download:" + currentTotalFilesToDownload + " file to upload: " + currentTotalFilesToUpload);

                // A task is saved and run only if at least one row is pending in either direction;
                // when both counts are zero, nothing is queued.
                if (currentTotalFilesToDownload > 0 || currentTotalFilesToUpload > 0) {
                    new ContentTask(finalCategory).saveAndRun(context);
                }
            }, DELAY, TimeUnit.SECONDS);
            // shutdown does not cancel the job already scheduled; under the executor's default
            // policy the delayed job still runs, and the pool thread ends after it.
            executor.shutdown();
        }
        return startTask;
    }


    /**
     * Cancels any queued task with this TASK_ID and category through TaskMgr, then hides the
     * progress notification. startTask calls it first so that the old task for the category is
     * replaced.
     */
    public static void stopTask(Context context, String category) {
        TaskMgr.cancel(context,
                ContentTask.TASK_ID,
                category,
                false);

        ContentProgressNotification.hideNotification(context);
        Logger.log(Event.ContentManager, Activity.Stop_Info);
    }

    /**
     * Uploads each pending row in order and stops early on cancel or pause. totalFiles starts at
     * the list size and drops by one per successful file, so the method reports success only when
     * every file finished; for example, 3 pending files with 1 failure leave 1 and return false.
     * An empty list returns true. A stop from cancel or pause leaves the remaining files counted,
     * so it also returns false.
     */
    private boolean uploadFiles(Context context, ContentSvc contentSvc) throws IOException, HttpException {
        boolean isSuccessUploaded = false;

        ContentUploadProgress uploadProgress = new ContentUploadProgress(context, isContentActivityAvailable);
        uploadProgress.show(R.string.notification_content_preparing);

        List<ContentManagerModel> uploadFiles = geFilesToUpload();
        int totalFiles = uploadFiles.size();
        for (int i = 0; i < uploadFiles.size() && !mIsCanceled && !mInPause; i++) {
            ContentFile contentFile = new ContentFile(uploadFiles.get(i), METHOD_UPLOAD_CONTENT);
            contentFile.startTime = System.currentTimeMillis();

            DbContentManager.updateState(contentFile.fileId, 12);
            SyncLogHelper.addLog(TAG, "uploadFiles", "Method: " + contentFile.method + ", File name: " + contentFile.fileName);
            Logger.log(Event.ContentTask, Activity.Start_Info, "Method: " + contentFile.method + ", File name: " + contentFile.fileName );

            if (uploadFile(context, contentSvc, uploadProgress, contentFile, totalFiles, uploadFiles.size())) {
                --totalFiles;
            }

            // The tracker state is passed into each update and stored back, so every call sees the
            // result of the one before.
            trackerState = ContentManagerTrackerEx.update(trackerState, context);
        }
        uploadProgress.cancel();

        if (totalFiles == 0) {
            isSuccessUploaded = true;
        }
        return isSuccessUploaded;
    }

    /**
     * Resumable upload: asks the server how many bytes it already holds for this unique name and
     * hash, moves the local stream past them and sends the rest. The length comes from the content
     * URI descriptor when the helper can open one, and otherwise from the helper's file. A
     * zero-length source counts as complete without contacting the server. Returns whether the
     * server ended up with exactly fileLength bytes.
     */
    private boolean uploadFile(Context context, ContentSvc contentSvc, ContentUploadProgress uploadProgress, ContentFile contentFile, int totalFile, int currentFile) throws IOException, HttpException {
        Log.d(TAG, "start uploading file " + contentFile.toString());
        Log.d(TAG, "start uploading file " + mContentFileHelper.getFilePath(contentFile.fileUniqueName));
        Log.d(TAG, "start uploading file " + Uri.parse(mContentFileHelper.getFilePath(contentFile.fileUniqueName)));
        Log.d(TAG, "start uploading file " + Uri.encode(mContentFileHelper.getFilePath(contentFile.fileUniqueName)));
        Log.d(TAG, "start uploading file " + Uri.decode(mContentFileHelper.getFilePath(contentFile.fileUniqueName)));
        final AssetFileDescriptor fileDescriptorUri = mContentFileHelper.getFileDescriptorUri(context, Uri.parse(contentFile.localPath));
        final long fileLength = fileDescriptorUri == null ? mContentFileHelper.getFileLength(contentFile.fileUniqueName) : fileDescriptorUri.getLength();
        if (fileLength > 0) {
            boolean phisycallyExist = new File(mContentFileHelper.getFilePath(contentFile.fileUniqueName)).exists();
            // Photo-report rows whose file is absent from the helper path are hashed through the
            // ContentResolver from their localPath URI; every other row is hashed by path.
            String realFileHash = contentFile.entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue() && !phisycallyExist ? HashUtil.getMD5Hash(context.getContentResolver(), Uri.parse(contentFile.localPath)) : HashUtil.getMD5Hash(contentFile.localPath);
            // When the stored hash no longer matches the bytes, the database is updated first,
            // because the server lookup and the upload below are both keyed by this hash.
            if (!realFileHash.equals(contentFile.hash)) {
                Log.d(TAG, "in db hash = " + contentFile.hash);
                Log.d(TAG, "real hash = " + realFileHash);

                contentFile.hash = realFileHash;
                DbContentManager.updateHash(contentFile.fileId, contentFile.hash, contentFile.contentId);
            }
            long serverFileLength = contentSvc.getContentInfo(contentFile.fileUniqueName, contentFile.hash).fileLength;
            final long[] alreadyUploadedBytes = {serverFileLength};

            // Nothing is sent when the server already has fileLength bytes or more. For example,
            // local 1000 with 400 on the server resumes at offset 400, while 1000 on the server
            // goes straight to the completeness check.
            if (fileLength > serverFileLength) {
                try (FileInputStream inputStream = fileDescriptorUri == null ? mContentFileHelper.getFileInputStream(contentFile.fileUniqueName) : new FileInputStream(fileDescriptorUri.getFileDescriptor())) {
                    if (serverFileLength > 0) {
                        inputStream.getChannel().position(serverFileLength);
                    }

                    contentSvc.uploadFile(contentFile.fileUniqueName,
                            fileLength,
                            serverFileLength,
                            contentFile.hash,
                            (bytes, offset, length) ->
                            {
                                // On cancel or pause, 0 bytes are returned instead of reading, so
                                // the uploaded count stays short of fileLength and the file is not
                                // marked complete.
                                if (mIsCanceled || mInPause) {
                                    return 0;
                                }

                                int readBytes = inputStream.read(bytes, offset, length);
                                alreadyUploadedBytes[0] += readBytes;

                                // Progress includes the resumed bytes: with fileLength 1000, 400
                                // already on the server and 300 just read, the count is 700 and
                                // progress is 70.
                                int progress = (int) (alreadyUploadedBytes[0] * 100 / fileLength);
                                uploadProgress.update(contentFile.fileName, progress, totalFile, currentFile);
                                updateTaskLoadProgress(context, progress, contentFile.fileId);
                                return readBytes;
                            });
                }
            }
            contentFile.successfulComplete = fileLength == alreadyUploadedBytes[0];
        } else {
            contentFile.successfulComplete = true;
        }

        // Only a completed upload updates the database, image-recognition and photo-report records
        // and broadcasts completion.
        if (contentFile.successfulComplete) {
            onUploadContent(context, contentFile);
            notifyTaskComplete(context, contentFile);
        }
        return contentFile.successfulComplete;
    }

    /**
     * Mirrors uploadFiles for rows pending download. Each row is announced by broadcast, routed by
     * isIRFile to downloadIRFile or downloadFile, and counted off when that method returns true.
     * Because those methods also return true for files the server lacks, missing files do not
     * block overall success; for example, 3 rows with 2 downloaded and 1 missing leave 0 and
     * return true.
     */
    private boolean downloadFiles(Context context, ContentSvc contentSvc) throws IOException, HttpException {
        boolean isSuccessDownloaded = false;

        ContentDownloadProgress downloadProgress = new ContentDownloadProgress(context, isContentActivityAvailable);
        downloadProgress.show(R.string.notification_content_preparing);

        List<ContentManagerModel> downloadFiles = getFilesToDownload();
        int totalFiles = downloadFiles.size();
        for (int i = 0; i < downloadFiles.size() && !mIsCanceled && !mInPause; i++) {
            ContentFile contentFile = new ContentFile(downloadFiles.get(i), METHOD_GET_CONTENT);
            contentFile.startTime = System.currentTimeMillis();

            DbContentManager.updateState(contentFile.fileId, 2);
            // setPackage keeps the added-task broadcast inside this app.
            Intent intent = new Intent("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("Content", contentFile);
            context.sendBroadcast(intent);

            Logger.log(Event.ContentTask, Activity.Start_Info, "Method: " + contentFile.method + ", File name: " + contentFile.fileName );

            boolean success = contentFile.isIRFile() ?
                    downloadIRFile(context, contentSvc, downloadProgress, contentFile, totalFiles, downloadFiles.size()) :
                    downloadFile(context, contentSvc, downloadProgress, contentFile, totalFiles, downloadFiles.size());

            if (success) {
                --totalFiles;
            }

            trackerState = ContentManagerTrackerEx.update(trackerState, context);
        }

        // After the loop the missing total is shown once more, a second later, unless the task was
        // cancelled or paused in the meantime.
        if (missingFiles > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!mIsCanceled && !mInPause) {
                ContentDownloadFileMissing.show(missingFiles);
            }
        }

        downloadProgress.cancel();

        if (totalFiles == 0) {
            isSuccessDownloaded = true;
        }
        return isSuccessDownloaded;
    }

    /**
     * Resumable download into the helper's local file. The server length for the hash is compared
     * with the bytes already on disk, and only the remainder is requested from that offset. There
     * are three outcomes: the server copy is longer, so the remainder is downloaded and the final
     * count checked; the server length is zero or less, which is treated as missing with code 404;
     * or the local file is already at least as long, which is accepted as complete. A complete
     * file is then hash-checked by onDownloadContent, and a mismatch turns the result back to
     * false.
     */
    private boolean downloadFile(Context context, ContentSvc contentSvc, ContentDownloadProgress downloadProgress, ContentFile contentFile, int totalFile, int currentFile) throws IOException, HttpException {
        boolean hasError = false;
        Log.d(TAG, "start downloading file " + contentFile.toString());

        FileOutputStream fileOutputStream = null;
        try {
            // Rows without a contentId live under the file-manager folder on the server, and the
            // path is URI-encoded before it is sent.
            String filePath = TextUtils.isEmpty(contentFile.contentId) ? SHARE_POINT_FOLDER + contentFile.fileUniqueName : contentFile.fileUniqueName;
            String encodedFilePath = Uri.encode(filePath);
            long fileLength = contentSvc.getContentLength(encodedFilePath, contentFile.hash);
            long downloadedFileLength = mContentFileHelper.getFileLength(contentFile.fileUniqueName);

            if (fileLength > downloadedFileLength) {
                fileOutputStream = mContentFileHelper.getFileOutputStream(contentFile.fileUniqueName);
                OutputStream finalFileOutputStream = fileOutputStream;
                final long[] alreadyUploadedBytes = {downloadedFileLength};
                contentSvc.downloadFile(encodedFilePath,
                        downloadedFileLength,
                        (b, off, len) ->
                        {
                            finalFileOutputStream.write(b, off, len);
                            alreadyUploadedBytes[0] += len;

                            int progress = (int) (alreadyUploadedBytes[0] * 100 / fileLength);
                            downloadProgress.update(contentFile.fileName, progress, totalFile, currentFile);
                            updateTaskLoadProgress(context, progress, contentFile.fileId);
                            // The writer returns false once cancel or pause is set; bytes already
                            // written stay in the local file.
                            return !mIsCanceled && !mInPause;
                        });
                contentFile.successfulComplete = fileLength == alreadyUploadedBytes[0];
            } else if (fileLength <= 0) {
                Log.e(TAG, "Server has no file " + filePath);
                contentFile.httpResponse = 404;
                hasError = true;
            } else {
                contentFile.successfulComplete = true;
            }

        } finally {
            // The stream is flushed and closed even when the transfer throws, so partial bytes
            // reach the file before the exception propagates.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }

        if (contentFile.successfulComplete) {
            if (onDownloadContent(context, contentFile)) {
                notifyTaskComplete(context, contentFile);
            } else {
                contentFile.successfulComplete = false;
            }
        } else if (contentFile.httpResponse == 404) {
            // A server-missing file gets state 4, raises the running missingFiles count shown in
            // the notification, and still broadcasts completion so that listeners see its final
            // state.
            DbContentManager.updateState(contentFile.fileId, 4);
            ContentDownloadFileMissing.show(++missingFiles);
            notifyTaskComplete(context, contentFile);
        }

        // True for complete files and for server-missing ones, so the caller does not keep
        // counting a file that cannot be fetched. False after a short transfer or a hash mismatch.
        return contentFile.successfulComplete || hasError;
    }

    /**
     * Same resume-and-verify flow as downloadFile, but the target is a media image found by
     * fileName through the helper, and the result is checked through its content URI by
     * onDownloadContentUri. The request path is not URI-encoded here.
     */
    private boolean downloadIRFile(Context context, ContentSvc contentSvc, ContentDownloadProgress downloadProgress, ContentFile contentFile, int totalFile, int currentFile) throws IOException, HttpException {
        boolean hasError = false;
        Log.d(TAG, "start downloading file " + contentFile.toString());

        FileOutputStream fileOutputStream = null;
        try {
            MediaImageFile imageFile = mContentFileHelper.getMediaImageFile(context, contentFile.fileName);
            String filePath = TextUtils.isEmpty(contentFile.contentId) ? SHARE_POINT_FOLDER + contentFile.fileUniqueName : contentFile.fileUniqueName;
            long fileLength = contentSvc.getContentLength(filePath, contentFile.hash);
            // Without an existing image the offset is 0, so any server length above 0 takes
            // the download branch.
            long downloadedFileLength = imageFile != null ? imageFile.getSize() : 0;
            // localPath is taken from the existing image's URI, or emptied when no image exists
            // yet; in that case it is filled in after the transfer from the newly created image.
            contentFile.localPath = imageFile != null ? imageFile.getUri().toString() : "";

            if (fileLength > downloadedFileLength) {
                fileOutputStream = mContentFileHelper.getOpenOutputStreamMediaImage(context, imageFile, contentFile.fileName, contentFile.getRelativePathFile());
                OutputStream finalFileOutputStream = fileOutputStream;
                final long[] alreadyUploadedBytes = {downloadedFileLength};
                contentSvc.downloadFile(filePath,
                        downloadedFileLength,
                        (b, off, len) ->
                        {
                            finalFileOutputStream.write(b, off, len);
                            alreadyUploadedBytes[0] += len;

                            int progress = (int) (alreadyUploadedBytes[0] * 100 / fileLength);
                            downloadProgress.update(contentFile.fileName, progress, totalFile, currentFile);
                            updateTaskLoadProgress(context, progress, contentFile.fileId);
                            return !mIsCanceled && !mInPause;
                        });
                contentFile.successfulComplete = fileLength == alreadyUploadedBytes[0];
            } else if (fileLength <= 0) {
                Log.e(TAG, "Server has no file " + filePath);
                contentFile.httpResponse = 404;
                hasError = true;
            } else {
                contentFile.successfulComplete = true;
            }

        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        // A newly created image has no URI in localPath yet, so it is looked up again by name
        // after writing.
        if (contentFile.successfulComplete && TextUtils.isEmpty(contentFile.localPath)) {
            MediaImageFile createdFile = mContentFileHelper.getMediaImageFile(context, contentFile.fileName);
            if (createdFile != null) {
                contentFile.localPath = createdFile.getUri().toString();
            }
        }
        if (contentFile.successfulComplete) {
            if (onDownloadContentUri(context, contentFile)) {
                notifyTaskComplete(context, contentFile);
            } else {
                contentFile.successfulComplete = false;
            }
        } else if (contentFile.httpResponse == 404) {
            DbContentManager.updateState(contentFile.fileId, 4);
            ContentDownloadFileMissing.show(++missingFiles);
            notifyTaskComplete(context, contentFile);
        }

        return contentFile.successfulComplete || hasError;
    }

    /**
     * Runs only while the open database is the one this task was created for; if the database is
     * closed or the category differs, the flag is false and the task is removed. When GSM use is
     * disallowed and Wi-Fi is not active, the transfer is skipped but the flag stays true, so the
     * task is saved for a retry. Uploads run before downloads. The task is removed only when both
     * fully succeed or it was cancelled, and the return value is true exactly when it was removed.
     */
    @Override
    protected boolean onExecute(Context context) {
        Logger.log(Event.ContentTask, Activity.Start_Info);

        boolean needExecuteNextTask = MainDbProvider.isOpened() && MainDbProvider.getActiveDbName().
                equals(getCategory());

        SyncLogHelper.addLog(TAG, "onExecute", "notFinished = " + needExecuteNextTask + ", category = " + getCategory() );
        if (needExecuteNextTask) {
            boolean isProhibitedByUser = !UserPrefs.getObj().USE_GSM_FOR_CONTENT.get() && !isWifiEnabled(context);
            if (!isProhibitedByUser) {
                Log.d("ContentTask", "begin");
                SyncLogHelper.addLog(TAG, "onExecute", "begin");
                // Looper.prepare throws if the thread already has a Looper, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                trackerState = ContentManagerTrackerEx.update(trackerState, context);
                mContentFileHelper = new ContentFileHelper(context);
                // Read once per run and passed on to the upload and download progress
                // notifications.
                isContentActivityAvailable = DbContentManager.isContentActivityAvailable();
                String serviceUrl = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
                String authorizationCred = new ContentConnectionProperty(context).getAuthorizationCred();
                ContentSvc contentSvc = null;
                try {
                    // Built with the static state from the previous run, which is saved back below
                    // once the transfers end.
                    contentSvc = new ContentSvc(new URL(serviceUrl), authorizationCred, serviceState);
                    boolean isSuccessUpload = uploadFiles(context, contentSvc);
                    boolean isSuccessDownloaded = downloadFiles(context, contentSvc);
                    // Becomes false only when both directions report full success.
                    needExecuteNextTask = !(isSuccessDownloaded && isSuccessUpload);
                } catch (HttpException e) {
                    // After an HTTP or I/O failure, needExecuteNextTask keeps its true value, so
                    // the task is saved and retried.
                    e.printStackTrace();
                    Logger.log(Event.ContentTask, Activity.Crash, e );
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(Event.ContentTask, Activity.Crash, e );
                }
                if (contentSvc != null) {
                    // Saving state to static to reuse it next iteration
                    serviceState = contentSvc.getState();
                }
                Intent intent = new Intent("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_START_UPLOAD_FAILED_INFO_TIMER");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        // A cancel overrides everything, so a cancelled task is removed even when work remains.
        if (mIsCanceled) {
            needExecuteNextTask = false;
        }

        if (needExecuteNextTask) {
            save(context);
        } else {
            remove();
        }

        Log.d("ContentTask", "end");
        Logger.log(Event.ContentTask, needExecuteNextTask ? Activity.Pause_Info : Activity.Stop_Info);
        return !needExecuteNextTask;
    }

    /**
     * Sets the cancel flag that stops the loops and callbacks, removes the stored task and hides
     * the notification; onExecute also removes the task when it sees the flag.
     */
    @Override
    protected void onCancel(Context context) {
        Log.d("ContentTask", "cancel begin");
        mIsCanceled = true;
        remove();
        ContentProgressNotification.hideNotification(context);
        Log.d("ContentTask", "cancel end");
    }

    /**
     * Only raises the pause flag. The running transfer stops at its next check, and with work
     * left, onExecute saves the task instead of removing it.
     */
    @Override
    protected void onPause(Context context) {
        Log.d("ContentTask", "pause begin");
        mInPause = true;
        Log.d("ContentTask", "pause end");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only Task's own state is written; this class's flags and counters are not parceled.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    public static final Parcelable.Creator<ContentTask> CREATOR = new Parcelable.Creator<ContentTask>() {
        @Override
        public ContentTask createFromParcel(Parcel parcel) {
            return new ContentTask(parcel);
        }

        @Override
        public ContentTask[] newArray(int i) {
            return new ContentTask[i];
        }
    };

    /**
     * True only for an active Wi-Fi network that is connected or connecting; when there is no
     * active network, the result is false.
     */
    private boolean isWifiEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Sends the ContentFile as a parcelable extra, limited to this app's package.
     */
    private void notifyTaskComplete(Context context, ContentFile contentFile) {
        Intent intent = new Intent(BROADCAST_ACTION_TASK_COMPLETE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PARAM_CONTENT, contentFile);
        context.sendBroadcast(intent);
    }

    /**
     * Limits progress broadcasts to one per 2000 ms: after a send at time t, calls before t + 2000
     * are dropped, so intermediate percentages, including 100, can be skipped.
     */
    private void updateTaskLoadProgress(Context context, int progressValue, String currentLoadingFileId) {
        if (System.currentTimeMillis() > mPrevTimeUpdate) {
            Intent intent = new Intent(BROADCAST_ACTION_TASK_LOAD_PROGRESS);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PARAM_PROGRESS, progressValue);
            intent.putExtra(PARAM_CURRENT_LOADING_FILE_ID, currentLoadingFileId);
            context.sendBroadcast(intent);
            mPrevTimeUpdate = System.currentTimeMillis() + 2000;
        }
    }

    /**
     * Checks the finished download by comparing the MD5 of the file at the helper path with the
     * server hash, ignoring case. A match records completion with state 3 and that path, through
     * completeDownload with the content type for rows with a contentId or through
     * completeDownloadFM for file-manager rows, then refreshes the content info and broadcasts the
     * matching change action. A missing file or a mismatch deletes the local file and returns
     * false.
     */
    private boolean onDownloadContent(Context context, ContentFile contentFile) {
        File file = new File(mContentFileHelper.getFilePath(contentFile.fileUniqueName));
        String hash = HashUtil.getMD5Hash(file.getAbsolutePath());
        boolean isSuccess = true;
        String uri;
        if (file.exists() && hash.equalsIgnoreCase(contentFile.hash)) {
            if (!TextUtils.isEmpty(contentFile.contentId)) {
                DbContentManager.completeDownload(contentFile.fileId,
                        3,
                        mContentFileHelper.getFilePath(contentFile.fileUniqueName),
                        contentFile.contentType,
                        true);
                uri = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE";
            } else {
                DbContentManager.completeDownloadFM(contentFile.fileId,
                        3,
                        mContentFileHelper.getFilePath(contentFile.fileUniqueName),
                        true);
                uri = "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM";
            }
            DbContentManager.updateContentInfo();
            Intent intent = new Intent(uri);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            Log.e(TAG, "onDownloadContent file hash = " + hash + ", info from server hash = " + contentFile.hash);
            file.delete();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * URI counterpart of onDownloadContent for media images: existence is checked through
     * DocumentFile and the hash is read through the ContentResolver. On success the localPath URI
     * is recorded as the file's location; on failure that URI is deleted through the resolver and
     * false is returned.
     */
    private boolean onDownloadContentUri(Context context, ContentFile contentFile) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri fileUri = Uri.parse(contentFile.localPath);
        Log.i("DocumentFile", "isDocumentUri" + DocumentFile.isDocumentUri(context, fileUri));
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, fileUri);
        boolean isContentExist = documentFile != null && documentFile.exists();
        String hashMD5 = HashUtil.getMD5Hash(contentResolver, fileUri);
        boolean isSuccess = true;
        if (isContentExist && hashMD5.equalsIgnoreCase(contentFile.hash)) {
            Intent intent;
            if (!TextUtils.isEmpty(contentFile.contentId)) {
                DbContentManager.completeDownload(contentFile.fileId,
                        3,
                        contentFile.localPath,
                        contentFile.contentType,
                        true);
                intent = new Intent("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            } else {
                DbContentManager.completeDownloadFM(contentFile.fileId,
                        3,
                        contentFile.localPath,
                        true);
                intent = new Intent("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_FILE_MANAGER_ITEM");
            }
            intent.setPackage(context.getPackageName());
            DbContentManager.updateContentInfo();
            context.sendBroadcast(intent);
        } else {
            int numberForI = contentResolver.delete(fileUri, null, null);
            Log.i("onDownloadContentUri", "file Deleted :" + numberForI + "\ncontentNAme" + contentFile.fileName + "\nuri" + fileUri);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Marks the row as uploaded, then lets the image-recognition and photo-report helpers update
     * the records tied to this file.
     */
    private void onUploadContent(Context context, ContentFile contentFile) {
            DbContentManager.setContentUploadSuccess(contentFile.fileId);
            ImageRecognitionContentHelper.checkContentForImageRecognitionSessions(contentFile);
            PhotoReportHelper.updateIrStatuses(contentFile, context);
    }

    /**
     * Order matters: rows are reset for missing files before the removals run, and empty
     * directories are removed last so that folders emptied by the earlier deletions are included.
     */
    private static void validateContent(Context context, ContentFileHelper contentFileHelper) {
        checkAvailability(context, contentFileHelper);
        removeFiles(context, contentFileHelper);
        removeUnknownFiles(context, contentFileHelper);
        removeEmptyDirectory(contentFileHelper);
    }

    /**
     * For each downloaded row with a localPath, resets the row with state 0 and false when neither
     * a file at localPath nor a media image with its fileName exists. Rows with a contentId use
     * update; the others use updateFM.
     */
    private static void checkAvailability(Context context, ContentFileHelper contentFileHelper) {
        List<ContentManagerModel> items = ContentDao.get().getContentManagerModels(DbContentManager.createCursorContentFilesListDownloadedSql());
        for (int i = 0, itemSize = items.size(); i < itemSize; i++) {
            ContentManagerModel item = items.get(i);
            if (item.localPath == null) {
                continue;
            }

            MediaImageFile imageFile = contentFileHelper.getMediaImageFile(context, item.fileName);

            if (!new File(item.localPath).exists() && imageFile == null) {
                if (!TextUtils.isEmpty(item.contentId)) {
                    DbContentManager.update(item.fileId, 0, false, item.localPath);
                } else {
                    DbContentManager.updateFM(item.fileId, 0, false, item.localPath);
                }
            }
        }
    }

    /**
     * Processes rows marked for removal, rebuilding an empty localPath from the unique name. The
     * file and any media image with the same name are deleted only when no active row still uses
     * that unique name; the row is reset with an empty path either way.
     */
    private static void removeFiles(Context context, ContentFileHelper contentFileHelper) {
        List<ContentManagerModel> items = ContentDao.get().getContentManagerModels(DbContentManager.createCursorContentFilesListToRemoveSql());
        List<String> activeFiles = DbContentManager.getActiveFileList();
        for (int i = 0, itemSize = items.size(); i < itemSize; i++) {
            ContentManagerModel item = items.get(i);
            if (TextUtils.isEmpty(item.localPath)) {
                item.localPath = contentFileHelper.getFilePath(item.fileUniqueName);
            }

            if (!activeFiles.contains(item.fileUniqueName)) {
                new File(item.localPath).delete();
                contentFileHelper.deleteMediaImageFile(context, item.fileName);
            }

            if (!TextUtils.isEmpty(item.contentId)) {
                DbContentManager.update(item.fileId, 0, true, "");
            } else {
                DbContentManager.updateFM(item.fileId, 0, true, "");
            }
        }
    }

    /**
     * Deletes every document file or media image on disk whose name is not in the database file
     * list, matching documents by unique name and images by fileName. When the list is empty,
     * every such file is deleted. A SecurityException on an image delete is logged and the loop
     * moves on.
     */
    private static void removeUnknownFiles(Context context, ContentFileHelper contentFileHelper) {
        List<String> activeFileNames = new ArrayList<>();
        List<String> activeImageFileNames = new ArrayList<>();
        List<ContentManagerModel> items = ContentDao.get().getContentManagerModels(DbContentManager.createCursorFileListSql());
        boolean haveFiles = items.size() > 0;
        if (haveFiles) {
            for (int j = 0, itemSize = items.size(); j < itemSize; j++) {
                ContentManagerModel item = items.get(j);
                activeFileNames.add(item.fileUniqueName);
                activeImageFileNames.add(item.fileName);
            }

            ArrayList<String> physicalFiles_documents = contentFileHelper.getFilesList();
            List<MediaImageFile> physicalFiles_images = contentFileHelper.getMediaImageFiles(context);
            for (String physFile : physicalFiles_documents) {
                if (!activeFileNames.contains(physFile)) {
                    new File(contentFileHelper.getFilePath(physFile)).delete();
                }
            }
            for (MediaImageFile physFile : physicalFiles_images) {
                if (!activeImageFileNames.contains(physFile.getName())) {
                    try {
                        Log.i("removeUnknownFiles", "available delete=" + context.getContentResolver().delete(physFile.getUri(), null, null));
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when the file list is empty; no file on disk is referenced by a row, so all
        // of them are deleted.
        if (!haveFiles) {
            ArrayList<String> physicalFiles_documents = contentFileHelper.getFilesList();
            List<MediaImageFile> physicalFiles_images = contentFileHelper.getMediaImageFiles(context);
            for (String physFile : physicalFiles_documents) {
                new File(contentFileHelper.getFilePath(physFile)).delete();
            }
            for (MediaImageFile physFile : physicalFiles_images) {
                try {
                    Log.i("removeUnknownFiles", "available delete=" + context.getContentResolver().delete(physFile.getUri(), null, null));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void removeEmptyDirectory(ContentFileHelper contentFileHelper) {
        List<File> directories = contentFileHelper.getEmptyDirectoryList();
        for (File dir : directories) {
            dir.delete();
        }
    }

    /**
     * Same query as the upload count in startTask, run again here so the list reflects rows
     * changed since then.
     */
    private static List<ContentManagerModel> geFilesToUpload() {
        String query = DbContentManager.createListToUploadSql();
        return ContentDao.get().getContentManagerModels(query);
    }

    private static List<ContentManagerModel> getFilesToDownload() {
        String query = DbContentManager.createListToDownloadSql();
        return ContentDao.get().getContentManagerModels(query);
    }
}
