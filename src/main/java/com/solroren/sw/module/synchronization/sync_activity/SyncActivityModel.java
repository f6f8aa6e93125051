/*
 * Holds the synchronization screen's state as an AndroidViewModel, so a configuration change keeps
 * it without any saving. Extras are read once by intiData, later intents refresh only the error
 * fields through updateData, and saveState and restoreState carry the same fields through a
 * Bundle. The mNeedToRestore flag makes sure a Bundle is read only into a model that intiData has
 * not already filled. The action methods load the failed task by its stored row id and delegate to
 * SyncTask, Task, TaskMgr and SecureStorage.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.SyncException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

public class SyncActivityModel extends AndroidViewModel implements SyncActivityContract.Model {

    /**
     * Used only as a key in the saved-state Bundle, because the launch intent does not carry this
     * value.
     */
    private final String KEY_MMODE = "KEY_MMODE";
    private Context mContext;
    private int mMmod;
    /**
     * Starts true and is cleared by either intiData or restoreState. The first of the two to run
     * fixes the state.
     */
    private boolean mNeedToRestore;
    private boolean mStartFromDbManager;
    private boolean mShowTasksPage;
    private int mFragmentKey;
    private String mDbName;
    private long mTaskRowId;
    private SyncException mSEx;

    public SyncActivityModel(@NonNull Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mNeedToRestore = true;
    }

    @Override
    public void intiData(Bundle extras) {
        //вообще тута хорошо бы нулики прорверить, если первый запуск
        mFragmentKey = extras.getInt(SyncActivity.FRAGMENT_TO_SHOW_KEY, 0);
        mStartFromDbManager = extras.getBoolean(SyncActivity.START_FROM_DB_MANAGER_KEY, false);
        mShowTasksPage = extras.getBoolean(SyncActivity.SHOW_TASKS_PAGE_KEY, false);
        mDbName = extras.getString(Task.EXTRA_DB_NAME);
        // The raw error from the extras is converted into a SyncException here, and the presenter
        // switches on its code.
        mSEx = SyncException.fromException(mContext, (Exception) extras.getSerializable(Task.EXTRAS_ERROR));
        // The value is -1 when the extras have no task row id.
        mTaskRowId = extras.getLong(Task.EXTRAS_TASK, -1);
        mNeedToRestore = false;
    }

    /**
     * Only the per-error fields are replaced. The fragment key and the two start flags stay as
     * they were set first.
     */
    @Override
    public void updateData(Bundle extras) {
        mDbName = extras.getString(Task.EXTRA_DB_NAME);
        mSEx = SyncException.fromException(mContext, (Exception) extras.getSerializable(Task.EXTRAS_ERROR));
        mTaskRowId = extras.getLong(Task.EXTRAS_TASK, -1);
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // A retained model has already cleared the flag, so this branch runs only for a newly
        // constructed model. It then reads every field from the bundle written by saveState.
        if ( mNeedToRestore ) {
            mFragmentKey = savedInstanceState.getInt(SyncActivity.FRAGMENT_TO_SHOW_KEY);
            mStartFromDbManager = savedInstanceState.getBoolean(SyncActivity.START_FROM_DB_MANAGER_KEY);
            mShowTasksPage = savedInstanceState.getBoolean(SyncActivity.SHOW_TASKS_PAGE_KEY);
            mDbName = savedInstanceState.getString(Task.EXTRA_DB_NAME);
            // The cast holds because saveState stores mSEx itself, which is already a
            // SyncException.
            mSEx = (SyncException) savedInstanceState.getSerializable(Task.EXTRAS_ERROR);
            mTaskRowId = savedInstanceState.getLong(Task.EXTRAS_TASK);
            mMmod = savedInstanceState.getInt(KEY_MMODE);
            mNeedToRestore = false;
        }
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putInt(SyncActivity.FRAGMENT_TO_SHOW_KEY, mFragmentKey);
        outState.putBoolean(SyncActivity.START_FROM_DB_MANAGER_KEY, mStartFromDbManager);
        outState.putBoolean(SyncActivity.SHOW_TASKS_PAGE_KEY, mShowTasksPage);
        outState.putString(Task.EXTRA_DB_NAME, mDbName);
        outState.putSerializable(Task.EXTRAS_ERROR, mSEx);
        outState.putLong(Task.EXTRAS_TASK, mTaskRowId);
        outState.putInt(KEY_MMODE, mMmod);
    }

    @Override
    public void setMmod(int mmod) {
        mMmod = mmod;
    }

    @Override
    public int initMmod() {
        // The value is read from the active entry of the settings database list each time this is
        // called.
        return SettingsDb.getDbList().getActive().MMMode;
    }

    @Override
    public int getMmmod() {
        return mMmod;
    }

    @Override
    public boolean isStartFromDbManager() {
        return mStartFromDbManager;
    }

    @Override
    public boolean isShowTasksPage() {
        return mShowTasksPage;
    }

    @Override
    public int getFragmentKey() {
        return mFragmentKey;
    }

    @Override
    public boolean isUserAuthenticated() {
        return SecureStorage.isLoaded();
    }

    @Override
    public String getDbName() {
        return mDbName;
    }

    @Override
    public long getErrorTaskId() {
        return mTaskRowId;
    }

    @Override
    public SyncException getSyncException() {
        return mSEx;
    }

    @Override
    public void resetError() throws Exception {
        try {
            // A null task is skipped quietly. A failure to load or reset is printed and rethrown,
            // so the error check and the TaskMgr.resume call run only after a successful reset.
            SyncTask task = (SyncTask) Task.load(mContext, mTaskRowId);
            if (task != null) {
                task.resetError(mContext);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        Task.checkErrorsAndNotify(mContext);
        TaskMgr.resume(mContext);
    }

    @Override
    public void saveCertificate(String key, Certificate certificate) {
        try {
            // Storage failures are printed only, so the caller cannot tell whether the certificate
            // was saved.
            SecureStorage.putTrustedCertificate(key, certificate);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void generateNewPassword(String pinCode) throws Exception {
        // The database name comes from the last intiData, updateData or restoreState call.
        SyncTask.generateTempPassword(mDbName, pinCode, true);
    }
}
