/*
 * Broadcast receiver that, once registered through register, stops the content task for the active
 * database each time the sync-ping-started action arrives.
 */
package com.solroren.sw.module.content.content_task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.solroren.dbProviders.MainDbProvider;

public class ClearSyncTasksAfterImport extends BroadcastReceiver {

    public static BroadcastReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED");
        ClearSyncTasksAfterImport broadcastReceiver = new ClearSyncTasksAfterImport();
        // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }
        // Returned so the caller can unregister it later.
        return broadcastReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentTask.stopTask(context, MainDbProvider.getActiveDbName());
    }

}
