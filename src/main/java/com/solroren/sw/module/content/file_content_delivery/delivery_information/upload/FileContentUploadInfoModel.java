/*
 * Holds the upload-list state for the screen: the file list and ready-to-use count read from
 * ContentInfoDao, plus the progress and id of the file now loading. The constructor loads both
 * database values and then registers two broadcast receivers on the application context.
 * Task-complete broadcasts, task-added broadcasts for chunked uploads, and content-change
 * broadcasts reload the database values. Load-progress broadcasts update the progress. Each change
 * goes out through a MutableLiveData, and onCleared unregisters both receivers.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.upload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.ContentInfoDao;
import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.db.DbContentManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class FileContentUploadInfoModel extends AndroidViewModel
        implements FileContentUploadInfoFragmentContract.Model {
    private JobSchedulerReceiver mBroadcastReceiver;
    private FileContentManagerReceive mFileContentManagerReceive;
    private MutableLiveData<Integer> mLoadedFilesObs = new MutableLiveData<>();
    private MutableLiveData<List<InfoModel>> mContentFilesObs = new MutableLiveData<>();
    private ContentInfoDao mDbProvider;
    private MutableLiveData<Integer> mContentFileLoadProgress = new MutableLiveData<>();
    private String mCurrentLoadingFileContentId;

    public FileContentUploadInfoModel(Application application) {
        super(application);
        // Gives the count a value before initData replaces it with the database count.
        mLoadedFilesObs.setValue(0);
        mDbProvider = ContentInfoDao.getInstance();
        initData();
        // Receivers are created after initData, so the first list and count come from the
        // constructor rather than from a broadcast.
        mBroadcastReceiver = new JobSchedulerReceiver(this);
        mFileContentManagerReceive = new FileContentManagerReceive(this);
        // From TIRAMISU on, registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED keeps
        // these receivers from getting broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
            getApplication().registerReceiver(mFileContentManagerReceive, mFileContentManagerReceive.getFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getFilter());
            getApplication().registerReceiver(mFileContentManagerReceive, mFileContentManagerReceive.getFilter());
        }

    }

    @Override
    protected void onCleared() {
        // Mirrors the two registrations in the constructor; without this, receivers held by the
        // application would keep receiving after the screen is gone.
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
        // The total shown in the header is the size of the current list.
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

    private void initData() {
        // Both queries run synchronously on the calling thread, and setValue must run on the main
        // thread; receivers registered without a handler are called there.
        mContentFilesObs.setValue(mDbProvider.getContentFilesInfoList(DbContentManager.SQL_CONTENT_FILES_INFO_LIST_UPLOAD));
        mLoadedFilesObs.setValue(mDbProvider.getCountReadyToUseFiles(DbContentManager.SQL_COUNT_OF_READY_TO_USE_UPLOAD_FILES));
    }

    private void updateProgress(int progress, String fileId) {
        // The id is stored before setValue, so observers that read it during dispatch see the id
        // that goes with this progress value.
        mCurrentLoadingFileContentId = fileId;
        mContentFileLoadProgress.setValue(progress);
    }

    /**
     * Reloads the database values when a content task completes.
     */
    private static class JobSchedulerReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the receiver held by the application does not keep a cleared model
         * alive; once the model is collected, broadcasts are ignored.
         */
        private WeakReference<FileContentUploadInfoModel> mRef;

        JobSchedulerReceiver(FileContentUploadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FileContentUploadInfoModel model = mRef.get();
            if (model == null)
                return;
            if ("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE".equals(intent.getAction())) {
                model.initData();
            }
        }

        public IntentFilter getFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_COMPLETE");
            return intentFilter;
        }
    }

    private static class FileContentManagerReceive extends BroadcastReceiver {
        private WeakReference<FileContentUploadInfoModel> mRef;

        FileContentManagerReceive(FileContentUploadInfoModel model) {
            mRef = new WeakReference<>(model);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FileContentUploadInfoModel model = mRef.get();
            // A null action is skipped before the switch, since switching on a null String throws
            // NullPointerException.
            if (model != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED":
                        // A broadcast without the "Content" extra is ignored. Only tasks whose method is
                        // "/UploadChunkedContent" cause a reload.
                        ContentFile content = intent.getParcelableExtra("Content");
                        if (content != null && "/UploadChunkedContent".equals(content.method))
                            model.initData();
                        break;
                    case "com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE":
                        model.initData();
                        break;
                    case "com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS":
                        String currentLoadingFileId = intent.getStringExtra("currentLoadingFileId");
                        // Progress 40 with id f1 ends up as a setProgress(40, f1) call on the
                        // view. A missing fileLoadProgress extra reads as 0, which the adapter
                        // shows as an empty label.
                        model.updateProgress(intent.getExtras().getInt("fileLoadProgress"), currentLoadingFileId);
                        break;
                }
            }

        }

        public IntentFilter getFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.BROADCAST_ACTION_TASK_ADDED");
            intentFilter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            intentFilter.addAction("com.solroren.sw.SWE.content.content_task.BROADCAST_ACTION_TASK_LOAD_PROGRESS");
            return intentFilter;
        }
    }
}
