/*
 * Tracks the app's self-update lifecycle in persistent settings through four stages: versions
 * offered by the server, a version the user picked, a version being downloaded, and a downloaded
 * apk ready to install. LookForUpdateTask fetches the server's version list and stores it.
 * LoadUpdateTask downloads one version's installer into a single apk file; it resumes from the
 * file's current length and tries each configured database category until one succeeds. Every
 * state write goes through setState, which also sends a package-local broadcast so listeners can
 * refresh. The expected order is lookForUpdate, then setVersionToLoad, then loadUpdate, then
 * setLoadedVersion on success, then startUpdate. The version getters treat any stored version not
 * newer than ClientGenerated.mAppVersion as empty.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.Settings;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.logging.SyncLogHelper;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Компонент для работы с обновлениями приложения
 */
public class AppUpdater {

    /**
     * Log tag shared by the outer class and both nested tasks.
     */
    private static final String TAG = "AppUpdater";

    /**
     * Same strings as the TASK_ID constants of the two nested tasks, so code outside this class
     * can name them; LoadUpdateTask is private.
     */
    public static final String CHECK_TASK_ID = "95787CBD-AA9B-4616-96FE-994DC7ECA60F";
    public static final String LOAD_TASK_ID = "484224BB-5ED4-4A4F-9634-4D1356AB5474";

    /**
     * Broadcast action sent after every setState, so it fires once per stored value, not once per
     * logical transition.
     */
    public static final String ACTION_CHANGE_UPDATE_STATE = AppUpdater.class.getName() + ".ACTION_CHANGE_UPDATE_STATE";

    /**
     * Used to resolve storage directories, start the installer activity and send broadcasts.
     */
    private Context mContext;
    private Settings mSettings;

    /**
     * SharedPrefsHlpr key holding the highest progress value getProgress has returned.
     */
    public static final String PROGRESS_VALUE = "progress_value";

    /**
     * Written after every version, so the stored string ends with it; String.split drops the
     * trailing empty piece, and "2.1%%2.2%%" yields ["2.1", "2.2"].
     */
    private static final String VERSION_SEPERATOR = "%%";

    /**
     * Запустить задачу поиска обновления приложения
     */
    public static void lookForUpdate(final Context context, final String category)
    {
        // The once-a-day gate is checked before anything is cleared, so the stored list survives
        // when no check will run.
        AppUpdater appUpdater = new AppUpdater(context);
        if (appUpdater.getNeedToLookForUpdate())
        {
            // Cleared before the task refills it, so a failed check leaves the list empty instead
            // of stale.
            appUpdater.removeAvailableVersion();
            new LookForUpdateTask(category).saveAndRun(context);
        }
    }

    /**
     * Запустить задачу загрузки обновления приложения (загрузится либо выбранная для загрузки версия, либо версия, загрузка которой уже начата)
     */
    public static void loadUpdate(final Context context)
    {
        AppUpdater appUpdater = new AppUpdater(context);

        // A version chosen by the user wins over a download already in progress; the fallback lets
        // an interrupted download resume.
        Version version = appUpdater.getVersionToLoad();

        if (version.isEmpty())
        {
            version = appUpdater.getLoadingVersion();
            if (version.isEmpty())
                version = null;
        }

        if (version != null)
        {
            // Available versions are cleared once a download is queued.
            appUpdater.removeAvailableVersion();
            new LoadUpdateTask(version).saveAndRun(context);
        }
    }


    /**
     * Отправляет Broadcast об изменении состояния обновления
     */
    private static void sendChangeStateBroadcast(Context context)
    {
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent(ACTION_CHANGE_UPDATE_STATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * @param context контекст
     */
    public AppUpdater(Context context)
    {
        mContext = context;
        // One Settings instance per AppUpdater; all update state lives there, not in fields, so
        // separate instances see the same state.
        mSettings = new Settings();
    }

    /**
     * Получить путь к загруженному обновлению.
     *
     * @return путь к apk-файлу приложения
     */
    public File getUpdatePath()
    {
        // getExternalFilesDir returns null when external storage is unavailable, so the path falls
        // back to internal files and then to the cache directory. The fixed file name means only
        // one update file exists at a time.
        File path = mContext.getExternalFilesDir(null);
        if (path == null)
            path = mContext.getFilesDir();
        if (path == null)
            path = mContext.getCacheDir();
        return new File(path, "SalesWorks.apk");
    }

    /**
     * Запуск установки загруженного обновления (если таковое имеется).
     *
     * @return {@code true}, если обновление есть
     * {@code false} в противном случае
     */
    public boolean startUpdate()
    {
        // Decides only by whether the file exists; it does not consult LoadedVersion or
        // needToUpdate.
        File apk = getUpdatePath();
        if (apk.exists())
        {
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
            Intent intent = FileProviderUtils.getFileProviderIntent(
                    mContext,
                    apk,
                    "application/vnd.android.package-archive",
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Есть ли загруженное обновление, готовое к установке
     *
     * @return {@code true} если есть,
     * {@code false} в противном случае
     */
    public boolean needToUpdate()
    {
        // True only when the apk file exists and the stored loaded version is newer than the
        // running app.
        return !getLoadedVersion().isEmpty();
    }

    public Version getLoadedVersion()
    {
        // Example: stored "5.2", app at 5.1, file present gives 5.2. Once the app itself is 5.2,
        // compareTo returns 0 and an empty Version comes back, so state left over after installing
        // reads as nothing to install.
        Version loadedVersion = new Version(mSettings.getStringValue(Settings.LoadedVersion));
        if (!getUpdatePath().exists() || loadedVersion.compareTo(ClientGenerated.mAppVersion) <= 0)
        {
            loadedVersion = new Version();
        }
        return loadedVersion;
    }

    public void setLoadedVersion(Version version)
    {
        // Clearing the other two stages keeps at most one stage set. Each setState broadcasts, so
        // this sends three broadcasts.
        setState(Settings.VersionToLoad, "");
        setState(Settings.LoadingVersion, "");
        setState(Settings.LoadedVersion, version.toString());
    }

    /**
     * Returns the larger of the progress saved in settings and the cached SharedPrefs value,
     * storing the larger back, or -1 when neither exists. Example: settings "40" and cache 35
     * store and return 40; settings "10" and cache 40 return 40. Integer.valueOf throws on a
     * non-numeric string.
     */
    public int getProgress()
    {
        String val = mSettings.getStringValue(Settings.DownloadingApplicationProgress);
        int valueInt = -1;
        if (val != null && !val.isEmpty())
        {
            valueInt = Integer.valueOf(val);

        }

        int progressValue = SharedPrefsHlpr.getInt(PROGRESS_VALUE, -1);

        if (valueInt > progressValue)
        {
            SharedPrefsHlpr.putInt(PROGRESS_VALUE, valueInt);
            progressValue = valueInt;
        }

        return progressValue;
    }

    private Version getLoadingVersion()
    {
        // The in-progress download is ignored once the app is already at that version or newer.
        Version loadingVersion = new Version(mSettings.getStringValue(Settings.LoadingVersion));
        if (loadingVersion.compareTo(ClientGenerated.mAppVersion) <= 0)
            loadingVersion = new Version();
        return loadingVersion;
    }

    /**
     * Установить загружаемую версию приложения
     *
     * @param version Версия приложения, которую собираемся загружать
     * @return false, если не удалось удалить файл с текущим обновлением
     */
    private boolean setLoadingVersion(Version version)
    {
        // When the version equals the one already loading, the file is kept so the download
        // continues from its length.
        boolean success = true;
        // если версии приложения совпали, то обновлять состояние не нужно
        if (version.compareTo(getLoadingVersion()) != 0)
        {
            File fileApk = getUpdatePath();
            if (fileApk.exists())
            {
                // Any existing apk belongs to another version, partial or finished, and must go
                // before appending starts. If delete fails, the states are left unchanged and
                // false is returned.
                success = fileApk.delete();
            }
            if (success)
            {
                setState(Settings.VersionToLoad, "");
                setState(Settings.LoadedVersion, "");
                setState(Settings.LoadingVersion, version.toString());
            }
        }
        return success;
    }

    public Version getVersionToLoad()
    {
        // Empty when nothing is chosen or the choice is not newer than the running app.
        Version version = new Version(mSettings.getStringValue(Settings.VersionToLoad));
        if (version.compareTo(ClientGenerated.mAppVersion) <= 0)
            version = new Version();
        return version;
    }

    public boolean needToDownloadNewVersion()
    {
        return !getVersionToLoad().isEmpty();
    }

    public Version[] getAvailableVersions()
    {
        String stringVersions = mSettings.getStringValue(Settings.AvailableVersion);
        // Entries not newer than the app are dropped on read, so the list shrinks by itself after
        // an update is installed.
        String[] arrayStringVersions = TextUtils.isEmpty(stringVersions) ? new String[0] : stringVersions.split(VERSION_SEPERATOR);
        ArrayList<Version> versions = new ArrayList<>(arrayStringVersions.length);
        for (String item : arrayStringVersions)
        {
            final Version version = new Version(item);
            if (version.compareTo(ClientGenerated.mAppVersion) > 0)
                versions.add(version);
        }
        return versions.toArray(new Version[versions.size()]);
    }

    public void setAvailableVersions(Version[] versions)
    {
        StringBuilder builder = new StringBuilder();
        // Null entries and versions not newer than the app are skipped.
        for (Version version : versions)
        {
            if (version == null || version.compareTo(ClientGenerated.mAppVersion) <= 0)
                continue;
            builder.append(version.toString());
            builder.append(VERSION_SEPERATOR);
        }
        String stringVersions = builder.toString();
        // When nothing qualifies, the setting is not written and keeps its previous value, which
        // is empty after lookForUpdate.
        if (!TextUtils.isEmpty(stringVersions))
            setState(Settings.AvailableVersion, stringVersions);
    }

    /**
     * A missing string always passes. Otherwise the version must parse to a non-empty Version no
     * higher than currentDbVersion. Example: "3.0" against 3.1 passes; "3.2" fails.
     */
    public static boolean checkAllowedVersion(String stringVersion, final Version currentDbVersion)
    {
        if (TextUtils.isEmpty(stringVersion))
            return true;
        Version version = new Version(stringVersion);
        return !version.isEmpty() && version.compareTo(currentDbVersion) <= 0;
    }

    private void removeAvailableVersion()
    {
        setState(Settings.AvailableVersion, "");
    }

    public boolean getNeedToLookForUpdate()
    {
        // When the preference to check on each sync is on, a check is always due.
        boolean b = Preferences.getObj().B_CHECK_UPDATE_EACH_SYNC.get();
        if (!b)
        {
            // LastUpdateCheck holds midnight of the last successful check day. Today's midnight is
            // after it only on a later day: a check Monday stores Monday 00:00, so later Monday
            // calls return false and Tuesday returns true.
            long lastCheckUpdateDate = mSettings.getLongValue(Settings.LastUpdateCheck);
            Date prevUpdateDate = new Date(lastCheckUpdateDate);
            boolean afterLastDate = true;
            try
            {
                // Any failure here counts as due, leaving afterLastDate at true.
                afterLastDate = getToday().after(prevUpdateDate);
            }
            catch (Exception ex)
            {
                SyncLogHelper.addLog(TAG, "getNeedToLookForUpdate", null, ex.getMessage());
                ex.printStackTrace();
            }
            return afterLastDate;
        }

        return true;
    }

    public static Date getToday()
    {
        // Midnight of the current day in the default time zone.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    public void setLastLookForUpdate()
    {
        // Stores the day's midnight rather than the current time, which is what makes the gate
        // work once per day.
        mSettings.setValue(Settings.LastUpdateCheck, getToday().getTime());
    }

    /**
     * Установить версию, которую пользователь захотел установить
     *
     * @param version новая версия для установки
     * @return false, если не удалось удалить текущий файл обновления
     */
    public boolean setVersionToLoad(Version version)
    {
        // An empty version, or one already loading or already loaded, changes nothing and still
        // returns true.
        boolean isVersionValid = !version.isEmpty();

        isVersionValid = isVersionValid && version.compareTo(getLoadingVersion()) != 0;

        isVersionValid = isVersionValid && version.compareTo(getLoadedVersion()) != 0;

        if (isVersionValid)
        {
            File possibleOldUpdate = getUpdatePath();
            // The apk from a previous choice is removed before switching. A failed delete returns
            // false and leaves all states unchanged.
            if (possibleOldUpdate.exists() && !possibleOldUpdate.delete())
            {
                return false;
            }

            setState(Settings.LoadingVersion, "");
            setState(Settings.LoadedVersion, "");
            setState(Settings.VersionToLoad, version.toString());
        }

        return true;
    }

    /**
     * Сохраняет значение настройки и оповещает об изменении состояния обновления
     */
    private void setState(int key, String value)
    {
        // Every write, including each progress update from LoadUpdateTask, sends a broadcast.
        mSettings.setValue(key, value);
        sendChangeStateBroadcast(mContext);
    }

    /**
     * Задача на поиск обновлений в момент синхронизации
     */
    public static class LookForUpdateTask extends Task
    {
        /**
         * Same value as CHECK_TASK_ID.
         */
        public static final String TASK_ID = "95787CBD-AA9B-4616-96FE-994DC7ECA60F";

        /**
         * Parcel format version, written after Task's own fields; reading accepts only this range.
         */
        private static final int BINARY_VERSION_MIN = 1;
        private static final int BINARY_VERSION_MAX = 1;


        public LookForUpdateTask(final String category)
        {
            super(TASK_ID, category, -1);
        }

        @Override
        protected boolean onExecute(final Context context)
        {
            Logger.log(Event.SyncUpdateChecker, Activity.Start);

            // Checks the gate again at run time, so a queued task that runs after another
            // successful check that day does nothing.
            SyncLogHelper.addLog(TAG, "LookForUpdateTask", "onExecute");

            try
            {

                AppUpdater updater = new AppUpdater(context);
                if (updater.getNeedToLookForUpdate())
                    tryToCheck(updater, getCategory());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                SyncLogHelper.addLog(TAG, "LookForUpdateTask", "onExecute", ex.getMessage());
                Logger.log(Event.SyncUpdateChecker, Activity.Crash, ex);
            }

            // Removed and reported as success whatever happened; a failed check is retried only by
            // a later lookForUpdate, since LastUpdateCheck changes only on success.
            remove();

            Logger.log(Event.SyncUpdateChecker, Activity.Stop);
            return true;
        }

        private boolean tryToCheck(final AppUpdater appUpdater, final String category)
        {
            boolean success;
            try
            {
                // Only the given category's server is asked; the result of tryToCheck is not used
                // by onExecute.
                SyncServerSvc svc = SyncTask.connect(category);
                Version[] versions = svc.installer.getVersions();

                appUpdater.setAvailableVersions(versions);
                // Stamped only after the versions were stored.
                appUpdater.setLastLookForUpdate();
                success = true;
            }
            catch (Exception ex)
            {
                SyncLogHelper.addLog(TAG, "LookForUpdateTask", "tryToCheck", ex.getMessage());
                ex.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onCancel(final Context context)
        {
            // фоновая проверка наличия обновлений не прерывается
        }

        @Override
        protected void onPause(final Context context)
        {
            // Pause is handled like cancel, so it has no effect.
            onCancel(context);
        }

        /**
         * Required by Parcelable to rebuild the task from its saved parcel.
         */
        public static final Parcelable.Creator<LookForUpdateTask> CREATOR = new Parcelable.Creator<LookForUpdateTask>()
        {
            @Override
            public LookForUpdateTask createFromParcel(final Parcel parcel)
            {
                return new LookForUpdateTask(parcel);
            }

            @Override
            public LookForUpdateTask[] newArray(final int size)
            {
                return new LookForUpdateTask[size];
            }
        };

        private LookForUpdateTask(final Parcel parcel)
        {
            super(parcel);
            // Must be read right after Task's fields, in the order writeToParcel writes them.
            final int binaryVersion = parcel.readInt();
            if (binaryVersion < BINARY_VERSION_MIN || binaryVersion > BINARY_VERSION_MAX)
            {
                SyncLogHelper.addLog(TAG, "LookForUpdateTask", null, "Incorrect version of " + this.getClass().getName() + ": " + binaryVersion);
                throw new BadParcelableException("Incorrect version of " + this.getClass().getName() + ": " + binaryVersion);
            }
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            super.writeToParcel(dest, flags);
            // Always writes the current maximum format version.
            dest.writeInt(BINARY_VERSION_MAX);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }
    }

    /**
     * Задача на закачку файла обновления приложения
     */
    private static class LoadUpdateTask extends Task implements IProgressListener, ProgressNotification.InteractionListener
    {
        /**
         * Same value as LOAD_TASK_ID.
         */
        public static final String TASK_ID = "484224BB-5ED4-4A4F-9634-4D1356AB5474";

        private static final int BINARY_VERSION_MIN = 1;
        private static final int BINARY_VERSION_MAX = 1;

        /**
         * Saved to the parcel as its string form.
         */
        private final Version versionToLoad;
        /**
         * Set in onExecute; publishProgress dereferences it, so progress callbacks are valid only
         * during onExecute.
         */
        private AppUpdater mAppUpdater = null;

        /**
         * Last published percent, seeded from getProgress so a resumed download does not republish
         * lower values.
         */
        private long mPrevValue = 0;

        /**
         * Shared by the notification builder and hideLoadAppNotification.
         */
        private static final int NOTIFICATION_LOAD_APP_ID = 134;

        private ProgressNotification mProgressNotification;

        LoadUpdateTask(Version version)
        {
            // The category is empty because onExecute tries every database category itself.
            super(TASK_ID, "", -1);
            versionToLoad = version;
        }

        /**
         * Set by onPause and onCancel and reported through isCanceled to the progress-listener
         * side of the copy.
         */
        private boolean paused;
        private boolean canceled;

        @Override
        protected boolean onExecute(final Context context)
        {
            // Created before any download so onProgress and tryToLoad can publish to it.
            mProgressNotification = new ProgressNotification(NOTIFICATION_LOAD_APP_ID, getUploadNotificationBuilder(context), context, this);
            Logger.log(Event.SyncUpdateLoader, com.solroren.sw.corelib.logging.Activity.Start, "version:" + versionToLoad);
            SyncLogHelper.addLog(TAG, "LoadUpdateTask", "onExecute" + " version:" + versionToLoad);

            boolean success = false;
            try
            {
                mAppUpdater = new AppUpdater(context);
                mPrevValue = mAppUpdater.getProgress();

                List<DbDescr> dbArray = SettingsDb.getDbList().getAll();

                // Categories are tried in list order until one succeeds or the task is paused. A
                // cancel does not stop the loop, but tryToLoad skips downloading.
                for (int i = 0; i < dbArray.size(); i++)
                {
                    if (paused || success)
                        break;
                    success = tryToLoad(context, mAppUpdater, dbArray.get(i).name);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                SyncLogHelper.addLog(TAG, "LoadUpdateTask", "onExecute", ex.getMessage());
                Logger.log(Event.SyncUpdateLoader, com.solroren.sw.corelib.logging.Activity.Crash, ex);
            }

            if (!success)
            {
                // A failed or paused task is saved so it can run again and resume from the partial
                // file; success removes it.
                save(context);
            }
            else
            {
                remove();
            }
            // Any unsuccessful run is logged as Paused, whatever the cause.
            Logger.log(Event.SyncUpdateLoader, success ? Activity.Stop : Activity.Paused);
            return success;
        }

        private boolean tryToLoad(Context context, final AppUpdater updater, final String category)
        {
            boolean success = false;

            try
            {
                SyncServerSvc svc = SyncTask.connect(category);

                // setLoadingVersion removes a file left from another version, so the offset always
                // refers to this version's bytes. If that delete fails, nothing is downloaded.
                if (!paused && !canceled && updater.setLoadingVersion(versionToLoad))
                {
                    File updateFile = updater.getUpdatePath();
                    // Resume point: with 3 MB on disk and desc.size 10 MB, the request starts at 3
                    // MB and copies 7 MB.
                    long offset = updateFile.length();
                    SyncServerSvc.InstallerDesc desc = svc.installer.getInstallerDesc(versionToLoad);
                    // A file that is already complete skips the network copy and goes straight to
                    // verification.
                    if (desc.size > offset)
                    {
                        try (InputStream input = svc.installer.getInstaller(versionToLoad, offset))
                        {
                            // Append mode puts new bytes after the partial content.
                            try (FileOutputStream output = new FileOutputStream(updateFile, true))
                            {
                                // This task is passed as the listener, receiving progress and
                                // answering isCanceled.
                                BinaryReader.copyStream(input, output, desc.size - offset, this);
                            }
                        }
                    }
                    // A shorter file, such as an interrupted copy, is kept for resuming and
                    // reported as failure.
                    if (updateFile.length() >= desc.size)
                    {
                        // An oversized file or a hash mismatch deletes the file, so the next
                        // attempt starts from zero. A missing hash skips the check.
                        if (updateFile.length() <= desc.size && (desc.hash == null ||
                                SyncServerSvc.checkFileHash(updateFile, desc.hash)))
                        {
                            // Forces 100 because onProgress publishes truncated whole percents.
                            mProgressNotification.publishProgress(100);
                            updater.setLoadedVersion(versionToLoad);
                            success = true;
                        }
                        else
                        {
                            updateFile.delete();
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                SyncLogHelper.addLog(TAG, "LoadUpdateTask", "tryToLoad", ex.getMessage());
            }

            // Hidden after every attempt, successful or not, including each category tried in
            // onExecute.
            hideLoadAppNotification(context);
            return success;
        }

        @Override
        protected void onCancel(final Context context)
        {
            canceled = true;
        }

        @Override
        protected void onPause(final Context context)
        {
            paused = true;
        }

        public static final Parcelable.Creator<LoadUpdateTask> CREATOR = new Parcelable.Creator<LoadUpdateTask>()
        {
            @Override
            public LoadUpdateTask createFromParcel(final Parcel parcel)
            {
                return new LoadUpdateTask(parcel);
            }

            @Override
            public LoadUpdateTask[] newArray(final int size)
            {
                return new LoadUpdateTask[size];
            }
        };

        private LoadUpdateTask(final Parcel parcel)
        {
            super(parcel);
            // Order must match writeToParcel: Task fields, format version, then version string.
            final int binaryVersion = parcel.readInt();
            if (binaryVersion < BINARY_VERSION_MIN || binaryVersion > BINARY_VERSION_MAX)
            {
                SyncLogHelper.addLog(TAG, "LoadUpdateTask", null, "Incorrect version of " + this.getClass().getName() + ": " + binaryVersion);
                throw new BadParcelableException("Incorrect version of " + this.getClass().getName() + ": " + binaryVersion);
            }
            versionToLoad = new Version(parcel.readString());
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(BINARY_VERSION_MAX);
            dest.writeString(versionToLoad.toString());
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        //==================================================================================
        @Override
        public boolean isCanceled()
        {
            // Pause and cancel both report as canceled to the copy.
            return paused || canceled;
        }

        @Override
        public void onProgress(double progress)
        {
            // Truncated to whole percents and published only on increase: 41.7 publishes 41, and a
            // later 41.9 is skipped.
            int progressValue = (int) progress;
            if (progressValue > mPrevValue)
            {
                mPrevValue = progressValue;
                mProgressNotification.publishProgress(progressValue);
            }
        }

        @Override
        public void publishProgress(int percent)
        {
            // Persists the percent through setState, broadcasting it; getProgress reads this
            // value.
            mAppUpdater.setState(Settings.DownloadingApplicationProgress, String.valueOf(percent));
        }

        //==================================================================================
        private static NotificationCompat.Builder getNotificationBuilder(
                Context context,
                int iconId,
                String title,
                String message,
                PendingIntent contentIntent,
                boolean isOngoing,
                boolean isAutoCancel)
        {
            // Falls back to an empty Intent when no content intent is given; FLAG_IMMUTABLE is
            // required for PendingIntent on recent Android versions.
            PendingIntent pendingIntent = contentIntent;
            if (contentIntent == null)
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String titleText = title;
            // A null title falls back to the download label resource.
            if (title == null)
                titleText = context.getString(R.string.label_new_version_download);
            return new NotificationCompat.Builder(context, "SYNC_NOTIFICATIONS_CHANNEL_ID")
                    .setSmallIcon(iconId)
                    .setContentTitle(titleText)
                    .setContentText(message)
                    .setTicker(message)
                    .setOngoing(isOngoing)
                    .setAutoCancel(isAutoCancel)
                    .setContentIntent(pendingIntent);
        }

        private NotificationCompat.Builder getUploadNotificationBuilder(Context context)
        {
            // Ongoing and not auto-cancel, so the user cannot dismiss it; only
            // hideLoadAppNotification removes it.
            return getNotificationBuilder(context, android.R.drawable.stat_sys_download, null, "", null, true, false);
        }


        private static void hideLoadAppNotification(Context context)
        {
            // requireNonNull throws if the notification service is unavailable, rather than
            // failing later on cancel.
            NotificationManager nm = (NotificationManager) Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE));
            nm.cancel(NOTIFICATION_LOAD_APP_ID);
        }
    }
}
