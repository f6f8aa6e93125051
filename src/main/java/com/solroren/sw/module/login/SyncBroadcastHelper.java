/*
 * Bridges sync and database-list events to one SyncListener. register subscribes three in-app
 * broadcast listeners, each forwarding one action to a callback. isSyncInProgress sends a system
 * ordered broadcast whose final receiver reads the answer from the result extras. register must
 * come before any event or query, because every handler dereferences mListener.
 */
package com.solroren.sw.module.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.sw.corelib.broadcast.BroadcastListener;
import com.solroren.sw.corelib.broadcast.BroadcastManager;

/**
 * Helper class to handle broadcast messages for application state
 *
 */
public class SyncBroadcastHelper {
    /**
     * Used only to send the ordered broadcast in isSyncInProgress.
     */
    private Context mContext;
    /**
     * Set by register and not cleared by unregister. A query sent before register throws when the
     * answer arrives.
     */
    private SyncListener mListener;

    /**
     * Handle broadcast message to update spinner with database files
     */
    private BroadcastListener mUpdateDatabaseSpinnerListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            mListener.updateDbList();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER";
        }
    };

    /**
     * Handle broadcast message for sync status update
     */

    private BroadcastListener mSyncStartedListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            mListener.syncStarted();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
        }
    };

    private BroadcastListener mSyncFinishedListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            mListener.syncFinished();
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
        }
    };

    /**
     * Runs last in the ordered broadcast. getResultExtras(true) creates an empty bundle if no
     * receiver added one, so the answer is false when nothing set SYNC_IN_PROGRESS.
     */
    private BroadcastReceiver mSyncInProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mListener.syncInProgress(getResultExtras(true).getBoolean("SYNC_IN_PROGRESS"));
        }
    };

    public SyncBroadcastHelper(Context context) {
        mContext = context;
    }

    /**
     * Fails fast on null, because every handler calls mListener without a check.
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
     * Must be paired with register; the listener field stays set afterwards.
     */
    public void unregister() {
        BroadcastManager.instance().unsubscribe(mUpdateDatabaseSpinnerListener);
        BroadcastManager.instance().unsubscribe(mSyncStartedListener);
        BroadcastManager.instance().unsubscribe(mSyncFinishedListener);
    }

    /**
     * Returns nothing. The answer arrives later through SyncListener.syncInProgress.
     */
    public void isSyncInProgress() {
        final Intent intent = new Intent("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS");
        // No permission and no handler, so the final receiver runs on the main thread, starting
        // with result code RESULT_OK and no initial data or extras.
        mContext.sendOrderedBroadcast(intent, null, mSyncInProgressReceiver, null, Activity.RESULT_OK, null, null);
    }

    public interface SyncListener {
        void updateDbList();

        void syncStarted();

        void syncFinished();

        void syncInProgress(boolean isInProgress);
    }
}
