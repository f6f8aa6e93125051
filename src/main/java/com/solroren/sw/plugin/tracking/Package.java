/*
 * Builds the working-day tracking package and manages its lifetime as a single static instance for
 * the host. createInstance may start host location tracking first, depending on the user's GPS or
 * movement preferences and the tracking mode. It keeps a package only when the mode is not
 * NoDayTracking. update() then creates the Tracking plugin, keeps it, or unloads the package.
 * Unloading clears the static instance, so getHost() works only while a package created by
 * createInstance is still loaded. The captured plugin info lets getPluginContext wrap any context
 * so that the plugin's own resources resolve.
 */
package com.solroren.sw.plugin.tracking;

import android.content.Context;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;
import com.solroren.sw.pluginApi.IHost;
import com.solroren.sw.pluginApi.IPlugin;
import com.solroren.sw.pluginApi.IPluginPkg;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;
import com.solroren.sw.pluginApi.tools.PluginContext;

/**
 * Package for time and location tracking
 */
public class Package implements IPluginPkg
{
    /** Singleton */
    private static Package mThis = null;

    /**
     * Holds at most one Tracking plugin; it is set only by update() and cleared by unload().
     */
    private IPlugin mPlugin = null;

    @SuppressWarnings("FieldCanBeLocal")
    private IHost mHost;

    private static PluginContext.Info mPluginInfo = null;

    private Package(Context context, IHost host) {
        mHost = host;
    }

    /**
     * Precondition: createInstance must have produced an instance that has not been unloaded
     * since. Otherwise this returns null, and callers such as getHost() fail on it.
     */
    private static Package get() {
        assert mThis != null;
        return mThis;
    }

    public static IPluginPkg createInstance(Context context, IHost host) throws Exception {

        // A repeat call with the same host returns the existing instance. A different host is
        // rejected instead of replacing it.
        if (mThis != null) {
            if (mThis.mHost == host)
                return mThis;
            else
                throw new Exception("Already initialized");
        }

        // The plugin info is stored statically before the mode check, so getPluginContext works
        // even when this method returns null.
        if (PluginContext.class.isInstance(context))
            mPluginInfo = ((PluginContext) context).mInfo;
        else
            mPluginInfo = null;

        GpsTrackingMode mode = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get();
        // Tracking starts if either preference is on and the mode is NoDayTracking or work is
        // permitted. So with no day tracking, location tracking can still run although no package
        // is kept.
        if ((UserPrefs.getObj().USE_GPS.get() || UserPrefs.getObj().TRACK_MOVEMENT.get())
                && (mode == GpsTrackingMode.NoDayTracking || DbTimeLocation.isWorkPermitted()))
            host.getLocationTracking().startTrack(context);

        if (mode != GpsTrackingMode.NoDayTracking) {
            mThis = new Package(context, host);
            // If update() fails, it calls unload(), which nulls mThis, so the return below hands
            // the caller null.
            mThis.update(context);
            return mThis;
        }

        return null;
    }

    public static Context getPluginContext(Context context) {
        if (mPluginInfo != null)
            return PluginContext.createFrom(context, mPluginInfo);
        else
            return context;
    }

    public static IHost getHost() {
        return get().mHost;
    }

    /** IPluginPkg */

    @Override
    public String getUid() {
        return getClass().getCanonicalName();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDisplayName() {
        return "plugin-pkg:com.solroren.sw.plugin.tracking";
    }

    @Override
    public void unload() {
        if (mPlugin != null) {
            mPlugin.onDestroy();
            mPlugin = null;
        }
        mThis = null;
    }

    @Override
    public boolean update(Context context) {
        boolean ok = false;

        // A plugin is created or kept only when day tracking is on and the working day is
        // displayed. Any other case, or a failed plugin update, unloads the whole package.
        if (Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get() != GpsTrackingMode.NoDayTracking) {
            if (DbTimeLocation.displayWorkingDay()) {
                if (mPlugin == null) {
                    mPlugin = new Tracking();
                    mPlugin.onCreate(context);
                    ok = true;
                } else {
                    ok = mPlugin.update(context);
                }
            }
        }

        if (!ok)
            unload();
        return ok;
    }

    @Override
    public IPlugin[] getPlugins() {
        // Returns an empty array rather than null when no plugin is loaded.
        return mPlugin == null ? new IPlugin[0] : new IPlugin[]{ mPlugin };
    }
}
