/*
 * Holds the download page's data and reloads it from the database when broadcasts report changes.
 * Construction loads the download file list and the count of ready files, then registers two
 * receivers on the application context. Both receivers hold the model through a WeakReference and
 * call back into initData or updateProgress. onCleared unregisters them, so the registrations last
 * as long as the ViewModel does. Values are published with setValue, which must run on the main
 * thread; receivers registered without a handler, as these are, also run there.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.ContentInfoDao;
import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.db.DbContentManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class FileContentDownloadInfoModel
        extends AndroidViewModel
        implements FileContentDownloadInfoFragmentContract.Model {

    private ContentInfoDao mDbProvider;

    private MutableLiveData<Integer> mLoadedFilesObs = new MutableLiveData<>();
    private MutableLiveData<List<InfoModel>> mContentFilesObs;
    private MutableLiveData<Integer> mContentFileLoadProgress;
    private String mCurrentLoadingFileContentId;

    private FileContentManagerReceive mFileContentManagerReceive;
    private JobSchedulerReceiver mBroadcastReceiver;

    public FileContentDownloadInfoModel(@NonNull Application application) {
        super(application);

        mLoadedFilesObs.setValue(0);
        mContentFilesObs = new MutableLiveData<>();
        mContentFileLoadProgress = new MutableLiveData<>();
        mDbProvider = ContentInfoDao.getInstance();
        // mDbProvider must be assigned before initData runs. The data is loaded before the
        // receivers are registered, so the LiveData already hold values before any broadcast can
        // arrive.
        initData();
        mBroadcastReceiver = new JobSchedulerReceiver(this);
        mFileContentManagerReceive = new FileContentManagerReceive(this);
        // On API 33 and above the export flag is passed. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent by this app or by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getFilter(), Context.RECEIVER_NOT_EXPORTED);
            getApplication().registerReceiver(mFileContentManagerReceive, mFileContentManagerReceive.getFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getFilter());
            getApplication().registerReceiver(mFileContentManagerReceive, mFileContentManagerReceive.getFilter());
        }
    }

    @Override
    protected void onCleared() {
        // This matches the registration in the constructor. Without it, the application context
        // would keep both receivers registered after the model is gone.
        getApplication().unregisterReceiver(mBroadcastReceiver);
        getApplication().unregisterReceiver(mFileContentManagerReceive);
        super.onCleared();
    }

    @Override
    public MutableLiveData<List<InfoModel>> getDownloadContentFileList() {
        return mContentFilesObs;
    }

    @Override
    public int getFilesToLoad() {
        // The total is the size of the list last loaded by initData, not the result of a separate
        // query.
        return mContentFilesObs.getValue().size();
    }

    @Override
    public MutableLiveData<Integer> getLoadedFilesObs() {
        return mLoadedFilesObs;
    }

    @Override
    public MutableLiveData<Integer> getLoadingFileProgressObs() {
        return mContentFileLoadProgress;
    }

    @Override
    public String getmCurrentLoadingFileContentId() {
        return mCurrentLoadingFileContentId;
    }

    private static class FileContentManagerReceive extends BroadcastReceiver {

        /**
         * The weak reference lets the model be collected even while the application context still
         * holds the receiver. After that, onReceive does nothing.
         */
        private WeakReference<FileContentDownloadInfoModel> mRef;

        FileContentManagerReceive(FileContentDownloadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            FileContentDownloadInfoModel model = mRef.get();
            if (model == null) return;

            // A switch on a null String throws, so a broadcast without an action is dropped here
            // first.
            if (intent.getAction() == null) return;

            String action = intent.getAction();
            switch (action) {
                case "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS":
                    // The file id is read from the same broadcast as the progress and stored with
                    // it, so the view can tell which file the percentage belongs to.
                    String oldLoadingFileId = intent.getStringExtra("currentLoadingFileId");

                    Bundle bundleProgress = intent.getExtras();
                    // Bundle.getInt returns 0 when the extra is missing.
                    int progress = bundleProgress.getInt("fileLoadProgress");
                    model.updateProgress(progress, oldLoadingFileId);
                    break;
                case "com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED":
                    ContentFile cf = intent.getParcelableExtra("Content");
                    // Only files fetched with "/GetContent" belong in the download list; other
                    // methods and a broadcast without the "Content" extra are ignored.
                    if (cf != null && "/GetContent".equals(cf.method)) {
                        model.initData();
                    }
                    break;
                // Any change to a content file reloads both the list and the ready count.
                case "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE":
                    model.initData();
                    break;
            }
        }

        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED");
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            filter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS");
            return filter;
        }
    }

    private void updateProgress(int progress, String oldLoadingFileId){
        // The id is stored before setValue because the progress observer reads it while the value
        // is being dispatched. Setting the id afterwards would pair the new progress with the
        // previous file.
        mCurrentLoadingFileContentId = oldLoadingFileId;
        mContentFileLoadProgress.setValue(progress);
    }

    private void initData() {
        // Both queries run on the calling thread. The list is set before the count because the
        // observer of the count calls getFilesToLoad, which must already see the new list size.
        mContentFilesObs.setValue(mDbProvider.getContentFilesInfoList(DbContentManager.SQL_CONTENT_FILES_INFO_LIST_DOWNLOAD));
        mLoadedFilesObs.setValue(mDbProvider.getCountReadyToUseFiles(DbContentManager.SQL_COUNT_OF_READY_TO_USE_DOWNLOAD_FILES));
    }

    private static class JobSchedulerReceiver extends BroadcastReceiver{

        private WeakReference<FileContentDownloadInfoModel> mRef;

        JobSchedulerReceiver(FileContentDownloadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            FileContentDownloadInfoModel model = mRef.get();

            if (model == null) return;

            final String action = intent.getAction();
            // Only the task-complete action is handled. Calling equals on the literal also accepts
            // a null action without throwing.
            if ("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE".equals(action)) {
                ContentFile cf = intent.getParcelableExtra("contentFile");
                // As with task-added broadcasts, only a completed /GetContent task causes a
                // reload.
                if (cf.method.equals("/GetContent")) {
                    model.initData();
                }
            }
        }

        /**
         * Registers for the single action that onReceive handles.
         */
        public IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE");
            return filter;
        }
    }
}
