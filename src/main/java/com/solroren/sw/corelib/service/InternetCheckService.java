/*
 * Runs as a foreground service that repeatedly checks connectivity and broadcasts three flags
 * within the app's own package. The DISPLAY_COMMUNICATION_INDICATORS setting picks the mode. A
 * negative value stops the service in onCreate. A positive value is the repeat interval in
 * seconds. Zero runs checks only through refreshInetIndicators, which resets the indicators after
 * 60 s. scheduleTrack queues a job on a single-thread scheduled executor, that job starts a
 * CheckSCTask on the AsyncTask pool, and the task's broadcast calls scheduleTrack again, which
 * forms the loop. Results sit in instance fields that background threads write and callers read
 * through the getters and the static sInstance.
 */
package com.solroren.sw.corelib.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.IBinder;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.logback.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InternetCheckService extends Service
{
    public final String TAG = "INETCheckLog";
    /**
     * Set in onCreate and cleared in onDestroy, so getIntance() returns null whenever the service
     * is not running.
     */
    private static InternetCheckService sInstance;
    /**
     * Created lazily and static, so every service instance shares one single-thread scheduler for
     * delayed checks and the 60 s reset.
     */
    private static ScheduledThreadPoolExecutor THREAD_POOL;
    public static final String BC_INET_AVAILABILITY = "INET_AVAILABILITY";
    public static final String INET_INACTIVE = "INET_INACTIVE";
    public static final String INET_CONNECT_TO_GOOGLE = "INET_CONNECT_TO_GOOGLE";
    public static final String INET_CONNECT_TO_SERVICE_CONTENT = "INET_CONNECT_TO_SERVICE_CONTENT";

    /**
     * Seconds between checks, set only in onCreate. The default 0 stops sendBroadcastNetAvailable
     * from rescheduling.
     */
    private int INTERVAL;
    private CheckSCTask checkSCTask;
    /**
     * Holds the most recently scheduled job, either a delayed check start or the indicator reset,
     * so that cancel() can stop it.
     */
    private ScheduledFuture inactivateInetIndicatorsTask;
    private boolean isIndicatorInactive = true;
    private boolean isSyncServerAvailable = false;
    private boolean isServiceContentReachable = false;

    private final String ENDPOINT_OF_SERVICE_CONTENT = "/CheckContent";
    private final String EXPECTED_ANSWER_FROM_SERVER = "ContentService works successfully";

    private final long MILLISECONDS_IN_MINUTE = 60 * 1000;

    /**
     * Any non-negative setting counts as enabled, matching the test in onCreate.
     */
    public static boolean useInternetCheck() {
        return UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() >= 0;
    }

    private static ScheduledThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null) {
            THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    public boolean isIndicatorInactive() {
        return isIndicatorInactive;
    }

    public boolean isSyncServerAvailable() {
        return isSyncServerAvailable;
    }

    public boolean isServiceContentReachable() {
        return this.isServiceContentReachable;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        sInstance = this;
        // A RuntimeException from entering the foreground or from reading preferences stops the
        // service instead of propagating.
        try {
            startForeground();
            int displayCommunicationIndicators = UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get();
            if(displayCommunicationIndicators >= 0){
                initTimeConst(displayCommunicationIndicators);
            } else {
                stopSelf();
            }
        } catch (RuntimeException e){
            stopSelf();
        }
    }

    private void startForeground() {
        // Posts the service notification under id 12 and separately posts the summary notification
        // under id 100.
        startForeground(12, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(100, CoreApplication.getApplication().getSummaryNotificationInstance());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a positive setting starts checks here. Zero leaves checks to refreshInetIndicators.
        startForeground();
        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() > 0)
            scheduleTrack(0);

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        sInstance = null;
        cancel();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        CoreApplication.setKilledServiceByTimeout();
        stopSelf();
    }

    public static InternetCheckService getIntance()
    {
        return sInstance;
    }


    public InternetCheckService()
    {
        super();
    }

    private void initTimeConst(int interval) {
        INTERVAL = interval;
    }

    /**
     * Cancels the running task and the pending job first, so repeated calls keep a single chain.
     * The delay is in seconds, and the scheduled job only launches the AsyncTask, which does the
     * network work.
     */
    public void scheduleTrack(int delay) {
        Log.d(TAG, "scheduleTrack");
        cancel();
        inactivateInetIndicatorsTask = getThreadPool().schedule(
                () -> {  checkSCTask = new CheckSCTask();
                    checkSCTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }, delay, TimeUnit.SECONDS);
    }

    public void cancel(){
        if (checkSCTask != null) {
            checkSCTask.cancel(true);
        }
        if(inactivateInetIndicatorsTask != null){
            inactivateInetIndicatorsTask.cancel(true);
        }
    }

    /**
     * Sets isIndicatorInactive to false in both branches and, when the device has no suitable
     * network, clears both reachability flags without trying any requests.
     */
    public class CheckSCTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {

            if(isNetworkConnected(getApplicationContext()))
            {
                // The check URL is the trimmed preference value with "/CheckContent" appended.
                String endpoint = Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.get().trim();
                String site = endpoint + ENDPOINT_OF_SERVICE_CONTENT;
                isIndicatorInactive = false;
                isSyncServerAvailable = checkSyncConnection();
                isServiceContentReachable = isSiteReachable(EXPECTED_ANSWER_FROM_SERVER, site);
            } else {
                isIndicatorInactive = false;
                isSyncServerAvailable = false;
                isServiceContentReachable = false;
            }

            // A cancelled task neither broadcasts nor reschedules, because the periodic chain
            // continues only through sendBroadcastNetAvailable.
            if(!isCancelled()) {
                sendBroadcastNetAvailable(false, isSyncServerAvailable, isServiceContentReachable);
            }
            return true;
        }

        /**
         * Returns false without sending the module request when the ping fails, and also when the
         * request gets no response.
         */
        private boolean checkSyncConnection() {
            if (isConnected()) {
                ModuleRequest request = new ModuleRequest("SyncTask.checkConnection");
                ModuleManager.getInstance().sendRequest(request);
                if (request.hasResponse()) {
                    return request.getBoolean("IsConnected");
                }
            }
            return false;
        }
    }

    /**
     * setPackage limits delivery to this app's receivers. When INTERVAL is positive, every
     * broadcast, including the one from the 60 s reset, schedules the next check.
     */
    public void sendBroadcastNetAvailable(boolean isInactive,
                                          boolean isSyncServerAvailable,
                                          boolean isServiceContentReachable) {
        Intent inetRunnerBroadcastIntent = new Intent();
        inetRunnerBroadcastIntent.setAction(BC_INET_AVAILABILITY);
        inetRunnerBroadcastIntent.setPackage(CoreApplication.getApplication().getPackageName());
        inetRunnerBroadcastIntent.putExtra(INET_INACTIVE, isInactive);
        inetRunnerBroadcastIntent.putExtra(INET_CONNECT_TO_GOOGLE, isSyncServerAvailable);
        inetRunnerBroadcastIntent.putExtra(INET_CONNECT_TO_SERVICE_CONTENT, isServiceContentReachable);
        CoreApplication.getApplication().sendBroadcast(inetRunnerBroadcastIntent);

        if (INTERVAL > 0) { scheduleTrack(INTERVAL); }
    }

    /**
     * Only an active network with a Wi-Fi, cellular, Bluetooth or Ethernet transport counts, and
     * any other transport returns false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        return networkCapabilities != null
                && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /**
     * Runs an external one-packet ping and blocks the calling thread until it exits. Exit code 0
     * means true, and an exec or interrupt failure returns false.
     */
    public boolean isConnected()
    {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (InterruptedException | IOException e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Starts a check at once. When the setting is 0 it also schedules a job that, after 60 s,
     * marks the indicators inactive, clears both flags and broadcasts inactive=true.
     */
    public void refreshInetIndicators() {
        cancel();
        checkSCTask = new CheckSCTask();
        checkSCTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() == 0) {
            inactivateInetIndicatorsTask = getThreadPool().schedule(() -> {
                isIndicatorInactive = true;
                isSyncServerAvailable = false;
                isServiceContentReachable = false;
                sendBroadcastNetAvailable(isIndicatorInactive,
                        isSyncServerAvailable, isServiceContentReachable);
            }, 60L, TimeUnit.SECONDS);
        }
    }

    /**
     * Tries HTTP only after a successful ping. The request is a GET with 1 s timeouts, and a 200
     * response counts only if its first line contains expectedAnswer, or for any body when
     * expectedAnswer is null. An error status makes getInputStream throw, which is caught and
     * leaves the result false.
     */
    public boolean isSiteReachable(String expectedAnswer, String site) {
        Log.d(TAG, "isSiteReachable: start");
        boolean isAvailable = false;
        if (isConnected()){
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(site).openConnection();
                connection.setRequestMethod("GET");
                // The connect and read timeouts are both set to 1 s.
                connection.setConnectTimeout(1 * 1000);
                connection.setReadTimeout(1 * 1000);
                try (InputStream inputStream = connection.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        if (expectedAnswer != null) {
                            // Only the first line of the body is compared, so the expected text
                            // must appear on that line.
                            String response = reader.readLine();
                            isAvailable = response != null && response.contains(expectedAnswer);
                        } else {
                            isAvailable = true;
                        }
                    }
                }
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        Log.d(TAG, "isSiteReachable: end");
        return isAvailable;
    }
}
