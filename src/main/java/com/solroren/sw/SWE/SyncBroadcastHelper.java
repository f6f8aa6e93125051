/*
 * Bridges sync-related broadcasts to one SyncListener. Three BroadcastManager subscriptions
 * forward database-list updates, sync start and sync finish, and an ordered system broadcast asks
 * whether a sync is running. register must come before events arrive, since every callback
 * dereferences mListener.
 */
package com.solroren.sw.SWE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.sw.SWE.broadcast.BroadcastListener;
import com.solroren.sw.SWE.broadcast.BroadcastManager;

public class SyncBroadcastHelper {
    private Context mContext;
    private SyncListener mListener;

    private BroadcastListener mUpdateDatabaseSpinnerListener = new BroadcastListener() {
        @Override
        public void invoke() {
            mListener.updateDbList();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER";
        }
    };

    private BroadcastListener mSyncStartedListener = new BroadcastListener() {
        @Override
        public void invoke() {
            mListener.syncStarted();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
        }
    };

    private BroadcastListener mSyncFinishedListener = new BroadcastListener() {
        @Override
        public void invoke() {
            mListener.syncFinished();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
        }
    };

    private BroadcastReceiver mSyncInProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver runs last in the ordered broadcast. If no earlier receiver put
            // SYNC_IN_PROGRESS in the result extras, getResultExtras(true) yields an empty bundle
            // and false is reported.
            mListener.syncInProgress(this.getResultExtras(true).getBoolean("SYNC_IN_PROGRESS"));
        }
    };

    public SyncBroadcastHelper(Context context) {
        mContext = context;
    }

    /**
     * A null listener throws before any subscription is made. Calling register again replaces the
     * listener and subscribes the same three objects again.
     */
    public void register(SyncListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener can't be NULL");
        }

        mListener = listener;
        BroadcastManager.instance().subscribe(mUpdateDatabaseSpinnerListener);
        BroadcastManager.instance().subscribe(mSyncStartedListener);
        BroadcastManager.instance().subscribe(mSyncFinishedListener);
    }

    /**
     * Drops the three subscriptions; mListener keeps its last value.
     */
    public void unregister() {
        BroadcastManager.instance().unsubscribe(mUpdateDatabaseSpinnerListener);
        BroadcastManager.instance().unsubscribe(mSyncStartedListener);
        BroadcastManager.instance().unsubscribe(mSyncFinishedListener);
    }

    /**
     * Despite the name, this returns nothing; the answer arrives later through syncInProgress.
     */
    public void isSyncInProgress() {
        // No permission is required of receivers.
        mContext.sendOrderedBroadcast(new Intent("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS"), null,
                mSyncInProgressReceiver, null, Activity.RESULT_OK, null, null);
    }

    public interface SyncListener {
        void updateDbList();
        void syncStarted();
        void syncInProgress(boolean isInProgress);
        void syncFinished();
    }
}
