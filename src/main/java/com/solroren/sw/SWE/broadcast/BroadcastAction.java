/*
 * Sends app-wide broadcasts through Context.sendBroadcast and holds the action names and extra
 * keys that receivers match on. Three helpers send database-spinner update, sync-started and
 * sync-finished intents. Only the finished intent carries data: its boolean result is stored under
 * FLAG_SYNC_FINISHED_STATUS. The remaining actions and flags are not sent by any method here.
 */
package com.solroren.sw.SWE.broadcast;

import android.content.Context;
import android.content.Intent;

public class BroadcastAction {

    public static void actionUpdateDatabaseSpinner(Context context) {
        Intent broadcastIntent = new Intent(ACTION_UPDATE_DATABASE_SPINNER);
        context.sendBroadcast(broadcastIntent);
    }

    public static void actionSyncStated(Context context) {
        Intent broadcastIntent = new Intent(BroadcastAction.ACTION_SYNC_PING_STARTED);
        context.sendBroadcast(broadcastIntent);
    }

    public static void actionSyncFinished(Context context, boolean result) {
        Intent broadcastIntent = new Intent(BroadcastAction.ACTION_SYNC_PING_FINISHED);
        // Receivers read this boolean back using the same FLAG_SYNC_FINISHED_STATUS key.
        broadcastIntent.putExtra(FLAG_SYNC_FINISHED_STATUS, result);
        context.sendBroadcast(broadcastIntent);
    }


    public static final String ACTION_UPDATE_DATABASE_SPINNER = "com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER";
    public static final String ACTION_SYNC_PING_IS_ALLOWED = "com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED";
    public static final String ACTION_SYNC_PING_STARTED = "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
    public static final String ACTION_SYNC_PING_FINISHED = "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
    public static final String ACTION_SYNC_IN_PROGRESS = "com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS";
    public static final String FLAG_SYNC_IN_PROGRESS = "SYNC_IN_PROGRESS";
    public static final String FLAG_SYNC_IS_ALLOWED = "SYNC_IS_ALLOWED";
    public static final String FLAG_SYNC_FINISHED_STATUS = "FINISHED_STATUS";

}
