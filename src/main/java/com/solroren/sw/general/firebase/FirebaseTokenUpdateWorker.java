/*
 * Schedules one WorkManager job that waits for a network connection. The job then starts
 * TraxSessionsService in the foreground with the send-token action, but only if a Firebase token
 * is stored in the shared preferences and the main database is open. startWorkRequest is the entry
 * point, and doWork does not send anything itself.
 */
package com.solroren.sw.general.firebase;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.image_recognition.trax.TraxSessionsService;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

/**
 * Sends the stored Firebase token to the server (TraxSessionsService, send-token action) once the
 * network is up and the main database is open.
 */
public class FirebaseTokenUpdateWorker extends Worker {
    private static final String WORK_NAME = "FirebaseTokenUpdateWorker";

    public FirebaseTokenUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void startWorkRequest(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FirebaseTokenUpdateWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // Unique work under one name with REPLACE: a new request replaces one still pending, so
        // repeated calls queue a single send.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        String token = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null);
        // When the token is missing or empty, or the database is closed, nothing is sent. The job
        // still reports success, so WorkManager does not retry it.
        if (!TextUtils.isEmpty(token) && MainDbProvider.isOpened()) {
            Intent intent = new Intent(getApplicationContext(), TraxSessionsService.class)
                    .putExtra(TraxSessionsService.KEY_INTENT_ACTION_TYPE, TraxSessionsService.ACTION_TYPE_SEND_TOKEN);
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        }
        return Result.success();
    }
}
