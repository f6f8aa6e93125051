/*
 * Handles any uncaught exception on the threads where it is installed, ending the process with
 * exit status 1 in both branches. Database-open or cipher-authentication failures trigger a
 * "Login.Start" module request and exit, and are neither logged nor forwarded. Any other throwable
 * relaunches the login screen in a fresh task, cancels all notifications, logs the error, passes
 * it to the wrapped handler and then exits.
 */
package com.solroren.sw.SWE.crash_handler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.DbOpenException;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.sql_cipher.SqlCipherAuthenticateException;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.login.LoginActivity;

public class SWECrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mCrashlyticsHandler;

    /**
     * The wrapped handler must be non-null, because the non-database branch calls it
     * unconditionally.
     */
    public SWECrashHandler(Thread.UncaughtExceptionHandler crashlyticsHandler) {
        super();
        mCrashlyticsHandler = crashlyticsHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Only the throwable itself and its direct cause are tested, so a database failure nested
        // two or more causes deep takes the else branch.
        if(ex instanceof SqlCipherAuthenticateException || ex.getCause() instanceof SqlCipherAuthenticateException
                || ex.getCause() instanceof DbOpenException || ex instanceof DbOpenException){
            //here we must restart application, like when it`s started first time
            ModuleRequest req = new ModuleRequest("Login.Start");
            ModuleManager.getInstance().sendRequest(req);
            System.exit(1);

        } else {
            // NEW_TASK is required when starting an activity from the application context rather
            // than from an activity, and CLEAR_TASK drops whatever task stack the crash left
            // behind.
            LoginActivity.startLoginActivity(SalesWorksApplication.getContext(),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, false, true);
            NotificationManager notificationManager = (NotificationManager) SalesWorksApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            Log.e("SWECrashHandler", ex);
            // Forwarding happens before exit so the wrapped handler still sees the throwable;
            // after System.exit nothing further runs.
            mCrashlyticsHandler.uncaughtException(thread, ex);
            System.exit(1);
        }
    }
}
