/*
 * Hosts the tracking plug-in package. It loads the package by class name through PluginLoader and
 * passes itself as host, which lets the plug-in reach the main-board and settings-board
 * controllers; tracking is exposed as package-local broadcasts and synchronization as the export
 * dialog. One static instance lives in thiz. Starting LoaderService calls update, which creates
 * the instance or refreshes the loaded plug-ins. Destroying the service calls onDestroy, which
 * clears the controllers, unloads every plug-in and resets thiz.
 */
package com.solroren.sw.SWE.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.pluginApi.AppContext;
import com.solroren.sw.pluginApi.IHost;
import com.solroren.sw.pluginApi.ILocationTracking;
import com.solroren.sw.pluginApi.IPluginPkg;
import com.solroren.sw.pluginApi.ISynchronization;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.pluginApi.tools.PluginLoader;

import java.util.ArrayList;
import java.util.HashSet;

public class PluginManager implements IHost, ILocationTracking, ISynchronization {
    public static final String TAG = PluginManager.class.getSimpleName();

    IPluginPkg[] mPlugins = new IPluginPkg[0];

    /**
     * Class names of the plug-in packages to load; update compares them with each loaded plug-in's
     * getUid.
     */
    private static final String[] pluginNames = {
            "com.solroren.sw.plugin.tracking.Package"
    };

    private static PluginManager thiz = null;

    private PluginManager(final Context ctx) {
        mPlugins = loadPlugins(ctx);
    }

    public static PluginManager get() {
        // Dereferences thiz so that calling get before create, or after onDestroy, fails at once
        // with a NullPointerException instead of returning null.
        thiz.getClass();
        return thiz;
    }

    static PluginManager create(final Context ctx) {
        // The AppContextImpl instance is not kept; only its construction over the current
        // preferences matters, and it runs before any plug-in is loaded.
        new AppContextImpl();
        if(thiz != null){
            // Unloads the previous instance's plug-ins and empties the controllers before the new
            // instance loads fresh ones.
            thiz.onDestroy();
        }
        thiz = new PluginManager(ctx);
        return thiz;
    }

    public static void update(final Context ctx) {
        Log.d(TAG, "update() called with: ctx = [" + ctx + "]");
        if(thiz == null){
            create(ctx);
            return;
        }
        new AppContextImpl();
        // Starts with every configured name; each name matched by a loaded plug-in is struck out,
        // leaving only the names still to load.
        final HashSet<String> newPlugins = new HashSet<String>();
        for(String name : pluginNames){
            newPlugins.add(name);
        }
        final ArrayList<IPluginPkg> plugins = new ArrayList<IPluginPkg>();
        for(IPluginPkg p : thiz.mPlugins){
            newPlugins.remove(p.getUid());
            // A plug-in whose update returns false is left out of the new array without unload,
            // and because its uid was already struck out it is not reloaded in this pass.
            if(p.update(ctx)){
                plugins.add(p);
            }
        }
        if(newPlugins.size() > 0){
            PluginLoader loader = new PluginLoader(ctx);
            for(String name : newPlugins){
                // A null result means the class could not be loaded; the name is skipped and tried
                // again on the next update.
                final IPluginPkg p = loader.loadPlugin(name, thiz);
                if(p != null){
                    plugins.add(p);
                }
            }
        }
        thiz.mPlugins = plugins.toArray(new IPluginPkg[plugins.size()]);
    }

    private IPluginPkg[] loadPlugins(final Context ctx) {
        final PluginLoader loader = new PluginLoader(ctx);
        ArrayList<IPluginPkg> list = new ArrayList<IPluginPkg>();
        for(String name : pluginNames){
            final IPluginPkg p = loader.loadPlugin(name, this);
            if(p != null){
                list.add(p);
            }
        }
        return list.toArray(new IPluginPkg[list.size()]);
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        MainboardController.removeItems();
        SettingsboardController.removeItems();

        for(IPluginPkg p : mPlugins){
            p.unload();
        }
        // Clears the static reference, so get fails until create or update runs again.
        thiz = null;
    }

    @Override
    public ILocationTracking getLocationTracking() {
        return this;
    }

    @Override
    public ISynchronization getSynchronization() {
        return this;
    }

    @Override
    public MainboardController getMainBoardController() {
        return MainboardController.get();
    }

    @Override
    public SettingsboardController getSettingsBoardController() {
        return SettingsboardController.get();
    }

    @Override
    public void startTrack(final Context ctx) {
        final Intent intent = new Intent();
        intent.setAction("START_TRACK");
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    @Override
    public void stopTrack(final Context ctx) {
        final Intent intent = new Intent();
        intent.setAction("STOP_TRACK");
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    @Override
    public void doSync(final Fragment fragment) {
        // The active database name serves as the login passed to the export dialog and is used to
        // pick the sync flags.
        final String mLogin = MainDbProvider.getActiveDbName();
        //! freezing orientation for the period of sync
        fragment.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        final MobileModuleMode mobileModuleMode = Preferences.getObj().getMMMode();
        // Services are stopped before the export starts; the mode is passed by its ordinal.
        CoreApplication.getApplication().stopServices(mobileModuleMode.ordinal());
        final QueueSyncExportDialog dialog = QueueSyncExportDialog.getInstance(mLogin, false, false,
                        SyncSettingsUtils.getSyncFlags(mLogin, mobileModuleMode));
        // The sync ends when its dialog closes; only then is the orientation unlocked.
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY)
                dialog.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        });
        dialog.show(fragment.getFragmentManager(), "QueueSyncExportDialog");
    }

    /**
     * The plug-in loader of the service batch (CommonServices): starting it loads or updates the
     * plug-ins, stopping it unloads them.
     */
    public static class LoaderService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            update(this);
            // Not sticky: a killed process does not restart the service, so update runs only when
            // the service is started again.
            return START_NOT_STICKY;
        }

        @Override
        public void onDestroy() {
            if (thiz != null)
                thiz.onDestroy();
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    static class AppContextImpl extends AppContext{

        public AppContextImpl() {
            super(Preferences.getObj());
        }
    }
}
