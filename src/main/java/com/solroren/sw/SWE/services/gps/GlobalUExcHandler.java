/*
 * Clears every notification the app has posted when a thread dies from an uncaught exception, then
 * passes the crash to the handler that was the default when this object was built.
 */
package com.solroren.sw.SWE.services.gps;

import android.app.NotificationManager;
import android.content.Context;

public class GlobalUExcHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler mStandartUEH;

    public GlobalUExcHandler(Context context) {
        mContext = context;
        // Read at construction, so installing this object as the default afterwards keeps the
        // earlier handler as the delegate.
        mStandartUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        mStandartUEH.uncaughtException(thread, ex);
    }
}
