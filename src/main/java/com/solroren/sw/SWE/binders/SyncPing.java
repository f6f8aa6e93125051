/*
 * Runs a background sync when the hosting service is started, after asking the app whether a sync
 * is allowed. onStartCommand sends an ordered broadcast, and its final receiver reads
 * SYNC_IS_ALLOWED from the result extras filled in by earlier receivers. When the answer is true,
 * it clears the sync log and connects the sync proxy. Once the proxy reports the service
 * connected, a worker thread runs startSync, broadcasting start and finish and answering
 * SYNC_IN_PROGRESS queries from mIsSyncInProgress; it then disconnects and stops the service.
 * ServerTime from the sync server corrects the app's TimeKeeper clock.
 */
package com.solroren.sw.SWE.binders;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.broadcast.BroadcastAction;
import com.solroren.sw.SWE.broadcast.BroadcastListener;
import com.solroren.sw.SWE.broadcast.BroadcastManager;
import com.solroren.sw.SWE.db.units.Settings.DbSyncLog;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWSync.SWSyncListener;
import com.solroren.sw.SWSync.SyncService;
import com.solroren.sw.SWSync.SyncServiceProxy;

import java.util.Date;

public class SyncPing extends XBinder {
    public static final String TAG = SyncPing.class.getSimpleName();

    private SyncPingBroudcastReceiver mSyncPingReceiver = null;
    private Service mService;

    private SyncServiceProxy proxy = new SyncServiceProxy();
    private boolean mIsSyncInProgress = false;

    @Override
    public void onCreate(Service context) {
        Log.v("SyncPing", "onCreate");
        mService = context;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStartCommand(String dataString) {
        // The receiver is made once, with the first data string; later start commands reuse it and
        // so sync with that first string.
        if (mSyncPingReceiver == null) {
            mSyncPingReceiver = new SyncPingBroudcastReceiver(dataString);
        }
        // No receiver permission is required, the final receiver runs on the main thread, and the
        // broadcast starts with result code -1 and no initial data or extras.
        SalesWorksApplication
                .getContext()
                .sendOrderedBroadcast(new Intent("com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED"),
                        null, mSyncPingReceiver, null, -1, null, null);
    }

    /**
     * Listener for sync server calling
     */
    private class SyncListener implements SyncServiceProxy.ISyncListener {
        private String mParams;
        public SyncListener(String params) {
            this.mParams = params;
        }
        @Override
        public int SelectDatabase(String[] asExistingDatabases) {
            return 0;
        }
        @Override
        public boolean OverrideExistingDatabase(String sExistingDatabaseName) {
            return true;
        }
        @Override
        public boolean UpdateFound(String sSystemCode) {
            return false;
        }
        @Override
        public String GetPincode() {
            return null;
        }
        @Override
        public void Started() {
        }

        @Override
        public void ServerTime(long serverTime) {
            // The server sends seconds; for example, 1000 becomes 1,000,000 ms since the epoch.
            long syncServerGmtTimeInMillis = serverTime * 1000;

            Log.i("Ping Server time: ", new Date(syncServerGmtTimeInMillis).toString());
            // The sneak type is set to the default first, so that getSneak returns the TimeKeeper
            // the cast below expects.
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
            TimeKeeper tk = (TimeKeeper) TimeKeeperConfig.getInstance().getSneak();

            tk.setCorrectTime(syncServerGmtTimeInMillis);
            Log.i("Server time method ", "ENDS");
        }

        /**
         * Connection with the service complete
         */
        @Override
        public void serviceConnected(boolean isServiceAlreadyRunning) {
            // Start a sync only if none is running yet
            if (!isServiceAlreadyRunning) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BroadcastAction.actionSyncStated(SalesWorksApplication.getContext());
                        boolean isSucceeded = false;
                        // Set before subscribing, so every SYNC_IN_PROGRESS query the listener
                        // answers during the sync sees true; it is cleared again before
                        // unsubscribing at the end.
                        SyncPing.this.mIsSyncInProgress = true;
                        BroadcastManager.instance().subscribe(mIsSyncInProgressListener);
                        try {
                            // Blocks this worker thread until the sync ends; a RemoteException
                            // leaves isSucceeded false, and the finish broadcast still follows.
                            isSucceeded = proxy.startSync(SyncService.Params.fromString(mParams), R.string.msg_sync_in_progress);
                        } catch (RemoteException e) {
                            Log.e(TAG, "Error on serviceConnected");
                            e.printStackTrace();//NOSONAR
                        }
                        BroadcastAction.actionSyncFinished(SalesWorksApplication.getContext(), isSucceeded);
                        proxy.disconnect(SalesWorksApplication.getContext());
                        SyncPing.this.mIsSyncInProgress = false;
                        BroadcastManager.instance().unsubscribe(mIsSyncInProgressListener);
                        // The hosting service stops after every attempt that reaches this thread,
                        // whether it succeeded or not.
                        mService.stopSelf();
                    }
                });
                thread.start();
            }
        }

        @Override
        public void SetStepsCount(int cnt) { }
        @Override
        public void SetStepsTitle(String stepTitle) { }
        @Override
        public void SetCurrentStep(int currentStep) { }
        @Override
        public void Write(String s, SWSyncListener.EventLevel eventLevel) { }
        @Override
        public void Finish(boolean isSucceeded, String dbName, String dbPath, int mode) { }
    }
    
    /*
     * Receives the answer whether a ping sync is allowed
     */
    private class SyncPingBroudcastReceiver extends BroadcastReceiver {

        private String mDataString;

        public SyncPingBroudcastReceiver(String dataString) {
            mDataString = dataString;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle resultData;
            // getResultExtras(true) returns an empty bundle when no earlier receiver set extras,
            // so a missing answer reads as false.
            resultData = getResultExtras(true);
            boolean sync_allowed = resultData.getBoolean("SYNC_IS_ALLOWED");

            if (sync_allowed) {
                SalesWorksApplication.getContext().getContentResolver().delete(DbSyncLog.getUriCleanLog(), null, null);
                proxy.connect(SalesWorksApplication.getContext(), new SyncListener(mDataString));
            }
        }
    }
    
    private BroadcastListener mIsSyncInProgressListener = new BroadcastListener() {

        @Override
        public void invoke() {
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS";
        }

        @Override
        public boolean hasResult() {
            return true;
        }

        @Override
        public void prepareResult(Bundle data) {
            // Puts the current flag into the reply bundle; it is false whenever the worker thread
            // is not running a sync.
            data.putBoolean("SYNC_IN_PROGRESS", mIsSyncInProgress);
        }
    };
}
