/*
 * An abstract IntentService base that turns each queued intent into one outgoing RPC and hands any
 * result back to a subclass. For each intent, the subclass supplies an action type and an XML
 * request body. The request is sent only when the main database is open, the active network is
 * connected and the XML is not empty. Failed sends are retried on the worker thread, with pauses
 * between tries. Subclasses supply four hooks: the action type, the XML, the RPC built from them,
 * and the export of a returned result file.
 */
package com.solroren.sw.SWE.image_recognition;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solroren.dbProviders.DbLogHelper;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class IRSessionsService extends IntentService {
    public static final String TAG = "IRSessionsService";

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread rather than on
     * the IntentService worker thread.
     */
    protected Handler mToastHandler = new Handler(Looper.getMainLooper());

    public IRSessionsService() {
        super("IRSessionsService");
    }

    /**
     * Called by the system when a foreground service of the given type reaches its time limit;
     * stopSelf ends the service instead of leaving it running past that point.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("MyTag", "onHandleIntent start");

        int actionType = getActionType(intent);
        DbLogHelper.addLog(TAG, "onHandleIntent actionType " + actionType);

        // Starts empty so that when the database is closed the send step below is skipped, because
        // the emptiness check there fails.
        String xml = "";
        if (MainDbProvider.isOpened()) {
            xml = getXML(intent, actionType);
            DbLogHelper.addLog(TAG, "onHandleIntent isOpened, " + "xml =" + (TextUtils.isEmpty(xml) ? "empty" : xml));
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // All three conditions must hold; otherwise the intent finishes with only the log lines
        // and no RPC is attempted.
        if (activeNetInfo != null && activeNetInfo.isConnected() && !TextUtils.isEmpty(xml)) {
            try {
                ISQLiteDatabase dbInstance = MainDbProvider.getDb();
                // A fresh counter starting at 0 is used for each intent, so retry attempts are
                // never shared between intents.
                recurseSendRPC(new AtomicInteger(), dbInstance, actionType, xml);
            } catch (Exception e) {
                e.printStackTrace();
                DbLogHelper.addLog(TAG, "onHandleIntent ", e.getMessage());
            }
        }
        Log.d("MyTag", "onHandleIntent stop");
    }

    // Retries sending up to 3 times with a 10 second pause between attempts
    private void recurseSendRPC(AtomicInteger trialCount, ISQLiteDatabase dbInstance, int actionType, String xml) throws InterruptedException {
        // The key passed to the RPC is derived from the database file behind the current
        // connection.
        try {
            String key = SettingsDbProvider.getDbName(new File(dbInstance.getPath()));
            sendRPC(key, dbInstance, xml, actionType);
        } catch (Exception e) {
            DbLogHelper.addLog(TAG, "send RPC, actionType " + actionType
                    + ", trial number = " + (trialCount.get() + 1), e.getMessage());
            // Worked trace: the first failure logs trial 1 and raises the count to 1, then the
            // code sleeps and retries; the second logs trial 2 with count 2 and retries; the third
            // logs trial 3, the count reaches 3, and the method returns without rethrowing. That
            // gives three attempts in total.
            if (trialCount.incrementAndGet() < 3) {
                Thread.sleep(10000L);
                recurseSendRPC(trialCount, dbInstance, actionType, xml);
            }
        }
    }

    private void sendRPC(String key, ISQLiteDatabase database, String xml,
                         int actionType) throws Exception {
        RPC param = getRestSyncRequestParams(actionType, xml);
        // The callback applies a result only when one is present, and returns null to satisfy the
        // callback's return type.
        param.execute(this, key, (rpc, result) -> {
            if (result != null) {
                DbLogHelper.addLog(TAG, "RPC result apply, actionType " + actionType);
                exportData(database, actionType, rpc, result);
            }
            return null;
        });
    }

    /**
     * Builds the request body for the given action; an empty result makes onHandleIntent skip
     * sending.
     */
    protected abstract String getXML(Intent intent, int actionType);

    /**
     * Receives the database, the action type, the RPC that produced the result, and the returned
     * result file.
     */
    protected abstract void exportData(ISQLiteDatabase db, int actionType, RPC rpc, File result);

    /**
     * Any exception thrown here is caught by recurseSendRPC and counts as a failed attempt.
     */
    protected abstract RPC getRestSyncRequestParams(int actionType, String xml) throws Exception;

    /**
     * Extracts the action code from the intent; it is called before the database check, so it runs
     * for every intent.
     */
    protected abstract int getActionType(Intent intent);
}
