/*
 * Public entry points that forward resume and cancel requests, with their arguments unchanged, to
 * the package-private TaskScheduler.
 */
package com.solroren.sw.module.synchronization.networking;

import android.content.Context;

public class TaskMgr {
    public static void resume(Context context) {
        TaskScheduler.schedule(context);
    }

    public static void cancel(Context context, String taskId, String category, boolean wait) {
        TaskScheduler.cancelTask(context, taskId, category, wait);
    }

    public static void cancelTasks(Context context, String category, boolean wait) {
        TaskScheduler.cancelTasks(context, category, wait);
    }
}
