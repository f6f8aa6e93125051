/*
 * Plugs synchronization into the module framework. It listens for three sync broadcasts: it
 * answers whether sync is allowed and shows toasts when an import starts or finishes. It answers
 * connection-check requests from other modules and supplies SyncActivity as its home screen.
 * subscrybeReceiver and unsubscrybeReceiver attach and detach the same three listeners on the
 * given BroadcastManager, after the base class's own.
 */
package com.solroren.sw.module.synchronization.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.broadcast.BroadcastListener;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;

import java.util.Locale;

public class SynchronizationModule extends AppModule {

    public static String MODULE_NAME = "SynchronizationModule";
    public static String MODULE_HOME = "HomeRun";
    public static String MODULE_SETTINGS_ACTIVITY = MODULE_NAME + ".Settings";

    /**
     * Holds the last shown toast so that a new message replaces it instead of waiting behind it.
     */
    private Toast toast = null;

    public SynchronizationModule(boolean uiContainer) {
        super(uiContainer);
    }

    @Override
    protected String getModuleId() {
        return MODULE_NAME;
    }

    private BroadcastListener mSyncStartedListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            showMessage(R.string.label_sync_import_started);
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED";
        }

    };

    private BroadcastListener mSyncFinishedListener = new BroadcastListener() {
        @Override
        public void invoke(Intent intent) {
            showMessage(R.string.label_sync_import_finished);
            // After the finished message, a database spinner update is broadcast using the
            // application context rather than any activity.
            BroadcastAction.actionUpdateDatabaseSpinner(CoreApplication.getContext());
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED";
        }

    };

    private BroadcastListener mSyncPingListener = new BroadcastListener() {

        // Written by invoke and read later by prepareResult, so the result sent back reflects the
        // last ping handled.
        private boolean mIsSyncAllowed = false;

        @Override
        public void invoke(Intent intent) {
            // Asks whichever module answers "AllowedSync" through ModuleManager; with no response,
            // sync counts as not allowed and the user is told so.
            ModuleRequest request = new ModuleRequest("AllowedSync", true);
            ModuleManager.getInstance().sendRequest(request);
            mIsSyncAllowed = false; // default value
            if (request.hasResponse())
                mIsSyncAllowed = request.getBoolean("IsAllow");

            if (mIsSyncAllowed == false)
                showMessage(R.string.label_sync_not_allowed);
        }

        @Override
        public String getAction() {
            return "com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED";
        }

        @Override
        public void prepareResult(Bundle aResultExtras) {
            aResultExtras.putBoolean("SYNC_IS_ALLOWED", mIsSyncAllowed);
        }

        @Override
        public boolean hasResult() {
            return true;
        }
    };

    @Override
    public void subscrybeReceiver(BroadcastManager broadcastManager) {
        super.subscrybeReceiver(broadcastManager);
        broadcastManager.subscribe(mSyncPingListener);
        broadcastManager.subscribe(mSyncStartedListener);
        broadcastManager.subscribe(mSyncFinishedListener);
    }

    @Override
    public void unsubscrybeReceiver(BroadcastManager broadcastManager) {
        super.unsubscrybeReceiver(broadcastManager);
        broadcastManager.unsubscribe(mSyncPingListener);
        broadcastManager.unsubscribe(mSyncStartedListener);
        broadcastManager.unsubscribe(mSyncFinishedListener);
    }

    @Override
    protected void initModule() {
    }

    @Override
    protected ModuleRunnerConfig getHomeRunner() {
        Intent intent = SyncActivity.getSyncActivityIntent(CoreApplication.getContext());
        return new ModuleRunnerConfig(MODULE_HOME, intent);
    }

    @Override
    protected void handleRequest(ModuleRequest request)
    {
        // The base class handles the request first; this override only adds IsConnected for the
        // SyncTask.checkConnection id and leaves other ids untouched.
        super.handleRequest(request);

        if ("SyncTask.checkConnection".equals(request.getRequestId())) {
            boolean connected = SyncTask.checkConnection();
            request.put("IsConnected", connected);
        }
    }

    private void showMessage(int aMessageResId) {
        // Every message is suppressed while automatic import of packages is set above zero, so
        // toasts appear only when that setting is zero or below.
        int userImport = UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get();
        if (userImport > 0)
            return;

        // Cancelling the previous toast means a quick start-then-finish shows only the latest
        // message.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(CoreApplication.getContext(), aMessageResId, Toast.LENGTH_LONG);
        toast.show();
    }

    private void setLocale() {
        final Context context = CoreApplication.getContext();
        if (!context.getResources().getConfiguration().locale.getCountry().equals("UA")
            && !context.getResources().getConfiguration().locale.getLanguage().equals("ka")
            && !context.getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.toString())
        )
        {
            final Locale locale = new Locale("ru");
            Locale.setDefault(locale);
            final Configuration configuration = new Configuration();
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration, null);
        }
    }
}
