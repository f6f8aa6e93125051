/*
 * Runs an in-app update in stages, each kept in Settings so it survives restarts. Once a day every
 * database's sync server is asked for its version, and a newer one is recorded as available;
 * setAvailableVersionToLoad promotes it to the version to load. A load task then downloads that
 * package to one fixed file and marks it loaded, and startUpdate opens the file in the system
 * installer. Tasks are inner classes, so those queued by one call share one AppUpdater. A stored
 * version reads back empty unless it is newer than the running app.
 */
package com.solroren.sw.general.queue_sync.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.Settings;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.SyncClient;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUpdater {
    private Context ctx;
    private Settings sets;

    /**
     * Asks the server for its current version and records it. Failures are printed and swallowed,
     * and run reports true either way, so the day is marked checked only when updateCheck and the
     * store both succeed.
     */
    private class LookForUpdateTask extends Sync.ServerTask {
        private final String mDbName;

        public LookForUpdateTask(String dbName) {
            mDbName = dbName;
        }

        @Override
        public String getDbName() {
            return mDbName;
        }

        @Override
        protected boolean run(Context ctx, SyncClient client) {
            boolean result = true;
            try {
                Version ver;
                ver = client.updateCheck();
                setAvailableVersion(ver);
                setLastLookForUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }    
    }

    /**
     * Queues one look-up task per known database only when no check has been done today, appending
     * to any list already in the map for that name. The stored available version is cleared first,
     * so the servers reached in this round decide it afresh.
     */
    public static void getLookForUpdateTasks(Context ctx, HashMap<String, List<Sync.ServerTask>> tasks) {
        AppUpdater updater = new AppUpdater(ctx);

        if (updater.getNeedToLookForUpdate()) {
            updater.removeAvailableVersion();

            DbList.DbDescriptor[] dbs = new DbList(ctx).getDbList();
            for (DbList.DbDescriptor dbd : dbs) {
                String dbName = dbd.name;

                List<Sync.ServerTask> arr = tasks.get(dbName);
                if (arr == null) {
                    arr = new ArrayList<Sync.ServerTask>();
                    tasks.put(dbName, arr);
                }
                
                arr.add(updater.new LookForUpdateTask(dbName));
            }
        }
    }

    private class LoadUpdateTask extends Sync.ServerTask {
        private final String mDbName;
        private final Version mVersionToLoad;

        public LoadUpdateTask(String dbName, Version versionToLoad) {
            mDbName = dbName;
            mVersionToLoad = versionToLoad;
        }

        @Override
        public String getDbName() {
            return mDbName;
        }

        @Override
        protected boolean run(Context ctx, SyncClient client) {
            boolean result = true;

            // Does nothing once a newer package is already on disk. Otherwise it downloads only if
            // the server still offers exactly the requested version, marking it loading before the
            // request and loaded only after installRequest succeeds.
            if (getLoadedVersion().isEmpty()) {
                try {
                    Version ver;
                    ver = client.updateCheck();

                    if (ver.compareTo(mVersionToLoad) == 0) {
                        if (setLoadingVersion(mVersionToLoad)) {
                            if (client.installRequest(mVersionToLoad, getUpdatePath(), null)) {
                                setLoadedVersion(mVersionToLoad);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }    
    }

    /**
     * The version to load takes priority; a download left in the loading stage is resumed when
     * none is set, and no tasks are queued if both are empty.
     */
    public static void getLoadUpdateTasks(Context ctx, HashMap<String, List<Sync.ServerTask>> tasks) {
        AppUpdater updater = new AppUpdater(ctx);

        Version ver = updater.getVersionToLoad();

        if (ver.isEmpty()) {
            ver = updater.getLoadingVersion();
            if (ver.isEmpty())
                ver = null;
        }

        if (ver != null) {
            updater.removeAvailableVersion();

            DbList.DbDescriptor[] dbs = new DbList(ctx).getDbList();
            for (DbList.DbDescriptor dbd : dbs) {
                String dbName = dbd.name;

                List<Sync.ServerTask> arr = tasks.get(dbName);
                if (arr == null) {
                    arr = new ArrayList<Sync.ServerTask>();
                    tasks.put(dbName, arr);
                }
                
                arr.add(updater.new LoadUpdateTask(dbName, ver));
            }
        }
    }

    public AppUpdater(Context ctx) {
        this.ctx = ctx;
        sets = new Settings(ctx);
    }

    /**
     * External app storage can return null, so the internal files dir and then the cache dir are
     * tried. The file name is fixed, so only one downloaded package exists at a time.
     */
    public File getUpdatePath() {
        File d = ctx.getExternalFilesDir(null);
        if (d == null)
            d = ctx.getFilesDir();
        if (d == null)
            d = ctx.getCacheDir();
        return new File(d, "SalesWorks.apk");
    }

    public boolean startUpdate() {
        boolean result = false;
        File path = getUpdatePath();
        if (path.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets the installer start from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
            ctx.startActivity(intent);
            result = true;
        }
        return result;
    }

    public Version getLoadedVersion() {
        Version ver = new Version(sets.getLoadedVersion());
        // A loaded version counts only while its package file still exists.
        if (!getUpdatePath().exists() || ver.compareTo(ClientGenerated.mAppVersion) <= 0)
            ver = new Version();
        return ver;
    }

    public void setLoadedVersion(Version ver) {
        sets.setLoadingVersion("");
        sets.setLoadedVersion(ver.toString());
    }

    private Version getLoadingVersion() {
        Version ver = new Version(sets.getLoadingVersion());
        if (ver.compareTo(ClientGenerated.mAppVersion) <= 0)
            ver = new Version();
        return ver;
    }

    private boolean setLoadingVersion(Version ver) {
        boolean res = true;

        // Re-marking the version already loading changes nothing and returns true. Switching to
        // another version deletes any old package first; if the delete fails the settings stay as
        // they were and false is returned.
        if (ver.compareTo(getLoadingVersion()) != 0) {
            File f = getUpdatePath();
            if (f.exists())
                res = f.delete();
            if (res) {
                sets.setVersionToLoad("");
                sets.setLoadedVersion("");
                sets.setLoadingVersion(ver.toString());
            }
        }

        return res;
    }

    public Version getVersionToLoad() {
        Version ver = new Version(sets.getVersionToLoad());
        if (ver.compareTo(ClientGenerated.mAppVersion) <= 0)
            ver = new Version();
        return ver;
    }

    public boolean setAvailableVersionToLoad() {
        boolean res = true;

        Version ver = getAvailableVersion();

        // Promotes the available version only when it is neither loading nor loaded. Any stale
        // package is deleted first, and false means it could not be.
        if (!ver.isEmpty()) {
            if (ver.compareTo(getLoadingVersion()) != 0) {
                if (ver.compareTo(getLoadedVersion()) != 0) {
                    File f = getUpdatePath();
                    if (!f.exists() || f.delete()) {
                        sets.setLoadingVersion("");
                        sets.setLoadedVersion("");
                        sets.setVersionToLoad(ver.toString());
                    } else
                        res = false;
                }
            }
        }

        return res;
    }

    public Version getAvailableVersion() {
        Version ver = new Version(sets.getAvailableVersion());
        if (ver.compareTo(ClientGenerated.mAppVersion) <= 0 || ver.compareTo(getLoadingVersion()) == 0 || ver.compareTo(getLoadedVersion()) == 0)
            ver = new Version();
        return ver;
    }

    private void setAvailableVersion(Version newVer) {
        if (newVer != null) {
            if (newVer.compareTo(ClientGenerated.mAppVersion) > 0) {
                Version oldVer = getAvailableVersion();
                // Keeps the lowest newer version reported in a round: servers reporting a higher
                // then a lower newer version leave the lower one stored, and the reverse order
                // keeps the lower one too.
                if (oldVer.isEmpty() || newVer.compareTo(oldVer) < 0) {
                    sets.setAvailableVersion(newVer.toString());
                }
            }
        }
    }

    private void removeAvailableVersion() {
        sets.setAvailableVersion("");
    }

    /**
     * Both the stored time and now are midnight of their day, so this is true only on a later
     * calendar day than the last check, at most once a day. A failure to compute it errs toward
     * checking.
     */
    public boolean getNeedToLookForUpdate() {
        boolean result = false;

        Date last = new Date(sets.getLastUpdateCheck());

        try {
            Date now = getToday();
            if (now.after(last))
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }
        
        return result;
    }

    private static Date getToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public void setLastLookForUpdate() {
        Date now = getToday();
        sets.setLastUpdateCheck(now.getTime());
    }
}
