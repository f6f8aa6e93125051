/*
 * Builds and sends broadcasts for sync start and finish, a database spinner refresh and a content
 * restart. Each helper wraps one action string in a new Intent and limits it to the calling app's
 * package. It then adds any status flag and caller extras, and sends the Intent through the given
 * Context. The FLAG_ strings are extra keys paired with these actions, and only
 * FLAG_SYNC_FINISHED_STATUS is written by these helpers.
 */
package com.solroren.sw.corelib.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BroadcastAction {

    public static final String ACTION_SYNC_PING_STARTED = "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
    public static final String ACTION_SYNC_PING_FINISHED = "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";

    public static final String ACTION_UPDATE_DATABASE_SPINNER = "com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER";

    public static final String FLAG_SYNC_FINISHED_STATUS =  "FINISHED_STATUS";
    public static final String FLAG_SYNC_MMODE =  "FLAG_SYNC_MMODE";

    public static final String ACTION_CONTENT_RESTART = "com.solroren.sw.SWE.intent.action.CONTENT_RESTART";

    public static final String FLAG_SYNC_IS_ALLOWED = "SYNC_IS_ALLOWED";
    public static final String ACTION_SYNC_PING_IS_ALLOWED = "com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED";

    public static final String FLAG_SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";
    public static final String ACTION_SYNC_IN_PROGRESS = "com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS";

    public static void actionUpdateDatabaseSpinner(@NonNull Context context) {
        Intent intent = new Intent(ACTION_UPDATE_DATABASE_SPINNER);
        // setPackage restricts delivery to receivers inside this app's own package, so other
        // installed apps do not get the broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void actionSyncStated(@NonNull Context context, @Nullable Intent extras) {
        Intent intent = new Intent(ACTION_SYNC_PING_STARTED);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            // Every extra of the given Intent is copied in, and a null extras argument sends just
            // the bare action.
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    public static void actionSyncFinished(@NonNull Context context, boolean isFinished, @Nullable Intent extras) {
        Intent intent = new Intent(ACTION_SYNC_PING_FINISHED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(FLAG_SYNC_FINISHED_STATUS, isFinished);
        // Extras are merged after the status flag, so an extras Intent that carries
        // FINISHED_STATUS overrides isFinished: isFinished true with extras holding false delivers
        // false.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    public static void actionContentRestart(@NonNull Context context) {
        Intent intent = new Intent(ACTION_CONTENT_RESTART);
        intent.setPackage(context.getPackageName());
        // Content restart always reports FINISHED_STATUS as true and takes no caller extras.
        intent.putExtra(FLAG_SYNC_FINISHED_STATUS, true);
        context.sendBroadcast(intent);
    }
}
