/*
 * Imports the pending queue-sync packets for one database in a background task and exposes
 * progress, the current packet number and the final result as LiveData. starImport creates an
 * Importing task, points its progress and completion listeners at the LiveData fields, and
 * executes it. The task imports each pending session in order. For each one it stores the packet,
 * resets cached preferences, removes the session's pending status and broadcasts that it was
 * imported. It then reopens the main database and, only if no exception occurred, notifies other
 * modules.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.DatabaseClosedException;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SWSync.SyncArchHelper;
import com.solroren.sw.module.synchronization.queue_sync.sync.MyDeviceInfo;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.Client;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.utils.IProgressListener;

import java.util.ArrayList;

public class QueueSyncImportData extends AndroidViewModel
{
    private static final String TAG = "com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportData";

    private String mDbName;
    /**
     * Read once in the constructor. Sessions queued later are not counted, though the task will
     * still import them.
     */
    private int mStepsCount;

    private MutableLiveData<Double> mProgress;
    private MutableLiveData<Integer> mStep;
    private MutableLiveData<TaskResult> mImportDone;

    public QueueSyncImportData(String dbName) {
        super(CoreApplication.getApplication());

        mDbName = dbName;
        mImportDone = new MutableLiveData<>();
        mProgress = new MutableLiveData<>();
        mStep = new MutableLiveData<>();
        mStepsCount = TaskStatus.getReadyToImportCount(SettingsDbProvider.get(), mDbName);
    }

    public MutableLiveData<Double> getProgress()
    {
        return mProgress;
    }

    public MutableLiveData<Integer> getStep()
    {
        return mStep;
    }

    public MutableLiveData<TaskResult> getImportDone()
    {
        return mImportDone;
    }

    public int getStepsCount(){
        return mStepsCount;
    }

    /**
     * Each call creates and executes a new Importing task. Because setValue is used, call this on
     * the main thread. Progress and step are set to zero first, so observers start from a clean
     * state.
     */
    public void starImport()
    {
        mProgress.setValue(0d);
        mStep.setValue(0);
        Importing importing = new Importing(getApplication().getBaseContext(), mDbName);
        importing.setProgressListener((percent, packCount) -> {
            // The step is the packet number. With 3 packets, during the second packet the listener
            // gets (percent, 1), and after that packet it gets (100, 2).
            mStep.setValue(packCount);
            mProgress.setValue(percent);
        });
        importing.setOnImportDoneListener(taskResult -> mImportDone.setValue(taskResult));
        importing.execute();
    }

    /**
     * doInBackground produces a TaskResult, and onPostExecute passes it to the done listener. The
     * listeners added by starImport call setValue, so progress updates and post-execute must be
     * delivered on the main thread.
     */
    private static class Importing extends AsyncTask<Void, Double, TaskResult>
    {
        private Context mContext;
        private ClientDbParams mClientDbParams;
        private IUpdateProgress mProgress;
        private final int mMMode;

        private IOnImportDone mOnImportDone;

        public Importing(Context context, String dbName)
        {
            mContext = context;
            mClientDbParams = new ClientDbParams(context, dbName);
            // The mode is captured once per task and sent in both the start and finish broadcasts.
            mMMode = SettingsDb.getDbList().get(dbName).MMMode;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // Each published array holds [percent, packet number]. The second element is turned
            // back into an int.
            if (mProgress != null)
                mProgress.updateProgress(values[0], (int)values[1].doubleValue());
        }

        @Override
        protected TaskResult doInBackground(Void... voids)
        {
            Logger.log(Event.Sync, Activity.Start, TAG);

            long mills = System.currentTimeMillis();
            TaskResult res = new TaskResult();
            res.dbName = mClientDbParams.getDbName();

            // convert flag MManager to Intent
            Intent intent = new Intent();
            // The same extra key is sent with the finish broadcast in onPostExecute.
            intent.putExtra("FLAG_SYNC_MMODE", mMMode);
            BroadcastAction.actionSyncStated(mContext, intent);

             // Declared outside the try so the closing log line can report partial totals even
             // after a failure.
             int tasksCount = 0;
             long filesSize = 0;
            // try-with-resources closes this connection after the loop or on an exception, before
            // openMainDb runs below.
            try (MainDbProvider.IConnection con = MainDbProvider.openMainDb(mClientDbParams.getMainDb().getAbsolutePath() + "?rowVersions=0"))
            {
                Client client = new Client( mContext, mClientDbParams, new MyDeviceInfo(mContext), con.getDb());
                ArrayList<Integer> tasksForImport = TaskStatus.getTasksToImport(SettingsDbProvider.get(), res.dbName);
                // Used only for the final log line. The loop reads the list's size directly.
                tasksCount = tasksForImport.size();

                for(int i = 0; i< tasksForImport.size(); i++)
                {
                    // A double copy of i, because the anonymous listener below can only capture an
                    // effectively final variable.
                    double packCount = i;

                    int sesno = tasksForImport.get(i);
                    // Set first so execImport and the getImpDb calls below work on this session.
                    mClientDbParams.setSessNo(sesno);
                    Logger.log(Event.SyncImport, Activity.Start, "SesssNo:" + sesno + ",filesSize=" + mClientDbParams.getImpDb().length());
                    filesSize += mClientDbParams.getImpDb().length();

                    client.execImport(sesno, new IProgressListener(){
                        @Override
                        public void onProgress(double percent) {
                            publishProgress(new Double[]{ percent, packCount});
                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }
                    });

                    SyncArchHelper.storeImportPacket(mClientDbParams.getImpDb());
                    // Marks the packet as complete: percent 100 and the step advanced to i + 1.
                    publishProgress(new Double[]{100d, packCount + 1});

                    // Reset before loadLoggingPrefs, which reads Preferences again right after.
                    Preferences.reset();
                    UserPrefs.reset();
                    UserProfilesScreenDetails.reset();

                    // A session leaves the pending list only here. If an earlier step throws, this
                    // session and every later one stay pending, while packets already processed
                    // remain removed.
                    TaskStatus.get(SettingsDbProvider.get(), sesno).remove(SettingsDbProvider.get());

                    loadLoggingPrefs();

                    SyncTask.sendBroadcast(mContext, mClientDbParams.getDbName(), SyncTask.Status.Imported);
                    Logger.log(Event.SyncImport, Activity.Stop, TAG+ " SesssNo:" + sesno);
                }

                // The settings database is queried again, so the notification is hidden only if
                // nothing is pending at this point.
                if (TaskStatus.getTasksToImport(SettingsDbProvider.get(), res.dbName).size() == 0)
                {
                    SyncTask.hideImpNotification(mContext);
                }
            }
            catch (Exception e)
            {
                // Any exception ends the loop and is recorded as the failure cause.
                res.ex = e;
                e.printStackTrace();
                Logger.log(Event.SyncImport, Activity.Crash, e);
                Logger.log(Event.SyncImport, Activity.Failed);
            }

            // Runs on both paths. A DatabaseClosedException from it is kept in the result.
            try
            {
                openMainDb();
            }
            catch (DatabaseClosedException e)
            {
                // The import's own exception wins. The reopen failure is kept only when nothing
                // failed earlier.
                if (res.ex == null)
                    res.ex = e;
                Logger.log(Event.SyncImport, Activity.Crash, e);
            }

            // The result is successful only when neither the import nor the reopen recorded an
            // exception.
            res.isSuccessful = res.ex == null;

            if (res.isSuccessful)
            {
                doAfterImport();
            }

            // timeTaken is in milliseconds and covers the import and the database reopen, but not
            // doAfterImport.
            Logger.log(Event.Sync, Activity.Stop, TAG + ": filesSize="+filesSize+"\nfilesCount="+tasksCount+"\ntimeTaken="+(System.currentTimeMillis()-mills));

            return res;
        }

        /**
         * Reinitialises logging only when the stored engine configuration is non-null and differs
         * from the last applied value, ignoring case. For example, a previous value "A" and a new
         * value "a" cause no re-init. The new value is saved before Log.init, so the next packet
         * compares against it.
         */
        private void loadLoggingPrefs(){

            String settings = Preferences.getObj().S_LOGGING_ENGINE_CONFIGURATION.get();
            String prev = SharedPrefsHlpr.getString("LOGGING_ENGINE_CONFIGURATION",null);

            if (settings != null && !settings.equalsIgnoreCase(prev)){
                SharedPrefsHlpr.putString("LOGGING_ENGINE_CONFIGURATION", settings);
                Log.init(CoreApplication.getContext().getApplicationInfo().packageName, settings);
            }
        }


        @Override
        protected void onPostExecute(TaskResult taskResult)
        {
            try
            {
                // Runs a second time here. A failure is only printed and does not change the
                // already built result.
                openMainDb();
            }
            catch (DatabaseClosedException e)
            {
                e.printStackTrace();
            }

            // The result listener runs before the finish broadcast, and both use the same result.
            if (mOnImportDone != null)
                mOnImportDone.onImportDone(taskResult);

            // convert flag MManager to Intent
            Intent intent = new Intent();
            intent.putExtra("FLAG_SYNC_MMODE", mMMode);
            BroadcastAction.actionSyncFinished(mContext, taskResult.isSuccessful, intent);
        }

        public void setProgressListener(IUpdateProgress progress)
        {
            mProgress = progress;
        }

        public void setOnImportDoneListener(IOnImportDone onImportDone)
        {
            mOnImportDone = onImportDone;
        }

        private void doAfterImport()
        {
            // Runs only after a successful import. It posts the finished event with the database
            // name and main database path, then sends a module request and a module event.
            ModuleManager.Synchronization.UsualSyncFinished.post(mClientDbParams.getDbName(), mClientDbParams.getMainDb().getAbsolutePath());

            ModuleRequest req = new ModuleRequest("SalesWorks.Mobile");
            ModuleManager.getInstance().sendRequest(req);

            ModuleEvent evn = new ModuleEvent("Synchronization.Finish.NotifyTasks");
            ModuleManager.getInstance().notifyEvent(evn);
        }

        private void openMainDb()
        {
            // Up to 20 attempts, with a 200 ms sleep after each failed one: at most about 4
            // seconds in total. An interrupt only cuts a sleep short and the next attempt still
            // runs.
            for (int i = 0; i < 20; i++)
            {
                MainDbProvider.openActiveDb();
                if (MainDbProvider.isOpened())
                    break;
                try { Thread.sleep(200);} catch (InterruptedException ignored) {}
            }

            if (!MainDbProvider.isOpened())
                throw new DatabaseClosedException();

            // Run a trivial query on the reopened database
            try(Cursor c = MainDbProvider.query("SELECT 1"))
            {
                // The value read is discarded. The query only runs a statement on the reopened
                // database.
                if (c.moveToFirst())
                    c.getInt(0);
            }
        }
    }

    /**
     * Filled in by doInBackground. ex holds the first recorded exception, and isSuccessful is true
     * only when ex is null.
     */
    public static class TaskResult
    {
        public boolean isSuccessful;
        public String dbName;
        public Exception ex;
    }
}
