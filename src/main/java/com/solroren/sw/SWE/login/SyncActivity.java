/*
 * Hosts the synchronization screen and picks one of two fragments: the older synchronization
 * screen or the queue-based one. When the activity is started from the database manager, the sync
 * type comes from an intent extra; otherwise QueueSyncFragment decides. Both fragments receive the
 * same start-from-database-manager flag. Notification intents delivered later are passed to the
 * queue fragment, which is found by its tag.
 */
package com.solroren.sw.SWE.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.general.queue_sync.QueueSyncFragment;
import com.solroren.swe.sync.exceptions.ErrorCode;

public class SyncActivity extends ToolbarActivity {

    public static final String EXTRA_SYNC_TYPE = "EXTRA_SYNC_TYPE";
    public static final int SYNC_TYPE_OLD_SYNC = 0;
    public static final int SYNC_TYPE_QUEUE_SYNC = 1;
    public static final String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";

    /**
     * Returns true when the database is unknown or already bound to the requested type. For
     * example, a database stored with syncType 1 gives true for a request of type 1 and false for
     * type 0.
     */
    public static boolean allowSyncInThisSync(Context context, String dbName, int syncType) {
        DbList dbList = new DbList(context);
        DbList.DbDescriptor dbDescriptor = dbList.getDb(dbName);
        // unknown DB or DB already bound to the requested sync type
        return dbDescriptor == null || dbDescriptor.syncType == syncType;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // With the flag set and the sync-type extra missing, the default SYNC_TYPE_OLD_SYNC
        // selects the older screen.
        boolean startFromDbManager = getIntent().getBooleanExtra(START_FROM_DB_MANAGER_KEY, false);
        boolean useQueueSync;
        if (startFromDbManager)
            useQueueSync = getIntent().getIntExtra(EXTRA_SYNC_TYPE, SYNC_TYPE_OLD_SYNC) == SYNC_TYPE_QUEUE_SYNC;
        else
            useQueueSync = QueueSyncFragment.useQueueSync();

        Bundle data = new Bundle();
        data.putBoolean(START_FROM_DB_MANAGER_KEY, startFromDbManager);

        // A fragment already in the frame (for example after a configuration change) is kept as it
        // is. A new one is added only when the frame is empty, so fragments are not duplicated.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (!useQueueSync) {
            if (fragment == null) {
                fragment = new SynchronizationFragment();
                fragment.setArguments(data);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, fragment, "FRG_SYNC_TAG")
                        .commit();
            }
        } else {
            if (fragment == null) {
                fragment = new QueueSyncFragment();
                fragment.setArguments(data);
                // The queue fragment is tagged with its canonical class name so that onNewIntent
                // can look it up with findFragmentByTag.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_frame_layout, fragment, QueueSyncFragment.class.getCanonicalName())
                        .commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            Bundle extrasToFragment = intent.getExtras();
            // Only intents that carry a database name are forwarded. If no queue fragment is
            // present, for example when the older screen is shown, the intent is ignored.
            if (extrasToFragment != null && extrasToFragment.containsKey("com.solroren.sw.general.queue_sync.QueueSyncFragment.EXTRA_DB_NAME")) {
                Fragment frg = getSupportFragmentManager().findFragmentByTag(QueueSyncFragment.class.getCanonicalName());
                if (frg != null) {
                    String dbName = extrasToFragment.getString("com.solroren.sw.general.queue_sync.QueueSyncFragment.EXTRA_DB_NAME");
                    // The stored int is used as an index into ErrorCode.values(). A missing key
                    // reads as 0, the first constant, and a value outside the enum's range throws
                    // ArrayIndexOutOfBoundsException.
                    ErrorCode error = ErrorCode.values()[extrasToFragment.getInt("com.solroren.sw.general.queue_sync.QueueSyncFragment.EXTRAS_ERROR_CODE")];
                    ((QueueSyncFragment) frg).fromNotification(dbName, error);
                }
            }
        }
    }
}
