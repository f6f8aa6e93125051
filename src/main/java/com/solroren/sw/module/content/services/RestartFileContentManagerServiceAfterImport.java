/*
 * Registers a receiver for a sync ping, a content restart or this class's own action. It starts
 * the content task when one of these arrives with a true FINISHED_STATUS extra.
 */
package com.solroren.sw.module.content.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.solroren.sw.module.content.content_task.ContentTask;

public class RestartFileContentManagerServiceAfterImport extends BroadcastReceiver {

    public static String RESTART_FILE_CONTENT_SERVICE = "com.solroren.sw.module.content.services.RestartFileContentManagerServiceAfterImport.action";

    /**
     * Returns the registered instance so the caller can unregister it; the caller owns that
     * lifetime.
     */
    public static BroadcastReceiver register(Context context) {
        IntentFilter afterImportIntentFilter = new IntentFilter();
        afterImportIntentFilter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        afterImportIntentFilter.addAction("com.solroren.sw.SWE.intent.action.CONTENT_RESTART");
        afterImportIntentFilter.addAction(RESTART_FILE_CONTENT_SERVICE);
        RestartFileContentManagerServiceAfterImport restartFileContentManagerServiceAfterImport = new RestartFileContentManagerServiceAfterImport();
        // On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from the app itself. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(restartFileContentManagerServiceAfterImport, afterImportIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(restartFileContentManagerServiceAfterImport, afterImportIntentFilter);
        }
        return restartFileContentManagerServiceAfterImport;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isFinished = intent.getExtras().getBoolean("FINISHED_STATUS", false);
        // A missing or false FINISHED_STATUS ignores the broadcast; otherwise
        // ContentTask.startTask is called with 0.
        if (isFinished) {
            ContentTask.startTask(context, 0);
        }
    }
}
