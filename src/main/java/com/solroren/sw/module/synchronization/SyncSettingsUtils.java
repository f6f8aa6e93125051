/*
 * Keeps synchronization settings in shared preferences and turns them into the integer flag set
 * for a sync run. getFlags combines a module mode with boolean choices into a bit mask whose base
 * value and option bits depend on the mode. getSyncFlags feeds it the stored choices plus
 * doFullSync's verdict, which picks full or incremental sync from a login's stored last-try
 * timestamp. The last-try date is also published through one lazily created LiveData that exists
 * only while it has active observers. The quiet-sync state and its pin are stored alongside, and
 * the pin is cleared whenever the state returns to NotNeed.
 */
package com.solroren.sw.module.synchronization;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SyncSettingsUtils {
    /**
     * Prefix of a per-login key: the stored key is this constant, which ends in a space, followed
     * by the login.
     */
    private static final String LAST_SYNC_TRY_DATE = "LAST_SYNC_TRY_DATE ";
    private static final String B_SYNC_DOWNLOAD_HISTORY = "B_SYNC_DOWLOAD_HISTORY";
    private static final String B_SYNC_DOWNLOAD_SALOUTS = "B_SYNC_DOWLOAD_SALOUTS";
    public static final String B_SYNC_DOWNLOAD_IMAGES = "B_SYNC_DOWLOAD_IMAGES";
    public static final String B_SYNC_UPLOAD_IMAGES = "B_SYNC_UPLOAD_IMAGES";
    public static final String IGNORE_CERTIFICATE = "IGNORE_CERTIFICATE";
    private static final String QUITE_SYNC_STATE = "QUITE_SYNC_STATE";
    private static final String QUITE_SYNC_PIN = "QUITE_SYNC_PIN";
    private static final int MILLISECONDS_IN_ONE_MIN = 60 * 1000;

    /**
     * live data for provide data changes in last sync date
     */
    private static PropertyObs<String> SYNC_DATE_CHANGE_OBS;

    /**
     * @param salesWorks - this flag is calculate from app package
     * @param AHistory   - do download history?
     * @param ASalouts   - do download salouts?
     * @param DoImages   - do download images?
     * @param AUploadImg - do upload images?
     * @return sync flags
     */
    public static int getFlags(boolean salesWorks, boolean AHistory, boolean ASalouts, boolean DoImages, boolean AUploadImg) {
        return getFlags(salesWorks, null, true, AHistory, ASalouts, DoImages, AUploadImg);
    }

    public static int getFlags(MobileModuleMode mode, boolean DoSync, boolean AHistory, boolean ASalouts, boolean DoImages, boolean AUploadImg) {
        return getFlags(false, mode, DoSync, AHistory, ASalouts, DoImages, AUploadImg);
    }

    /**
     * When mode is null, it becomes SalesWorks if salesWorks is set; otherwise it is read from the
     * database, which throws if the main db is closed. salesWorks replaces the mode's base value
     * with 133636, but the option bits are still ORed in. Option bits differ per mode: Supervisor
     * and Builders ignore DoSync, and Builders also ignores DoImages. Example: SalesWorks mode,
     * salesWorks false, DoSync true and only AHistory set gives 532 | 32 = 564; with DoSync false
     * it is 16 | 32 = 48.
     */
    public static int getFlags(boolean salesWorks, MobileModuleMode mode, boolean DoSync, boolean AHistory, boolean ASalouts, boolean DoImages, boolean AUploadImg) {
        int result = 0;

        if (mode == null) {
            if (salesWorks)
                mode = MobileModuleMode.SalesWorks;
            else
                mode = getMMMode();
        }

        switch (mode) {
            case SalesWorks:
                result = salesWorks ? 133636 : (DoSync ? 532 : 16);
                //direction is down
                result |= AHistory ? 32 : 0;
                result |= ASalouts ? 64 : 0;
                result |= DoImages ? 128 : 0;
                //direction is up
                result |= AUploadImg ? 256 : 0;
                break;
            case Supervisor:
                result = salesWorks ? 133636 : 393728;
                result |= AHistory ? 32 : 0;
                result |= ASalouts ? 128 : 0;
                result |= DoImages ? 256 : 0;
                result |= AUploadImg ? 64 : 0;
                break;
            case Builders:
                result = salesWorks ? 133636 : 0x1800;
                result |= AHistory ? 0x2000 : 0;
                result |= ASalouts ? 0x4000 : 0;
                result |= AUploadImg ? 0x8000 : 0;
                break;
        }
        // A mode that matches no case returns 0.
        return result;
    }

    /**
     * oldMMMode may be null, in which case the mode comes from the database; the full-sync
     * decision uses this login's last-try date.
     */
    public static int getSyncFlags(String login, MobileModuleMode oldMMMode) {
        boolean enable_sync = doFullSync(login);
        boolean downloadHistory = SyncSettingsUtils.getToDownloadHistory();
        boolean downloadSalouts = SyncSettingsUtils.getToDownloadSalouts();
        boolean downloadImages = SyncSettingsUtils.getToDownloadImages();
        boolean uploadImages = SyncSettingsUtils.getToUploadImages();
        return getFlags(oldMMMode, enable_sync, downloadHistory, downloadSalouts, downloadImages, uploadImages);
    }

    /**
     * Throws instead of querying when the main database is closed.
     */
    public static int getShardId() {
        if (!MainDbProvider.isOpened()) {
            throw new RuntimeException("Main db not opened");
        }

        return MainDbProvider.queryForInt("select shardId from tblMobileModuleUser");
    }

    public static MobileModuleMode getMMMode() {
        if (!MainDbProvider.isOpened()) {
            throw new RuntimeException("Main db not opened. Unknown MMMode.");
        }
        // The stored value is used as an ordinal of MobileModuleMode, so the enum's declaration
        // order must match the database values. A negative value throws, and one past the last
        // constant throws ArrayIndexOutOfBoundsException.
        int mmModeId = MainDbProvider.queryForInt(
                -1,
                "SELECT MMMode from tblMobileModuleUser LIMIT 1");
        if (mmModeId >= 0) {
            return MobileModuleMode.values()[mmModeId];
        } else {
            throw new RuntimeException("Unknown MMMode.");
        }
    }

    /**
     * Defaults to full sync. Incremental is possible only when the main db is open, the
     * consistency flag is negative, the allowed window is non-zero and the preferences mode is
     * SalesWorks. It then also needs the last try to fall on today's calendar day and to be no
     * more than the window's minutes ago.
     */
    public static boolean doFullSync(String currentLogin) {
        boolean resultingFullSyncFlag = true;
        if (MainDbProvider.isOpened()) {
            if (Preferences.getObj().I_DB_CONSISTENCY_FLAG.get() < 0) {
                boolean fullSyncIsRequired;
                //build last full sync timestamp
                int maxAllowedIncremSyncTime = Preferences.getObj().I_MAX_ALLOWED_TIME_WITHOUT_FULL_SYNC.get();
                MobileModuleMode mmMode = Preferences.getObj().getMMMode();
                if (maxAllowedIncremSyncTime != 0 && mmMode == MobileModuleMode.SalesWorks) {
                    //get current time
                    Calendar calendar = Calendar.getInstance();
                    //set current day
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long currentDayTimestamp = calendar.getTimeInMillis();
                    String lastSyncDate = getLastSyncTryDate(currentLogin);
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    long lastSyncTimestamp = 0L;
                    long timestampLastSyncDay = 0L;
                    // An empty or unparsable date leaves the day timestamp at 0, which never
                    // equals today's midnight, so full sync is required.
                    if (!TextUtils.isEmpty(lastSyncDate)) {
                        try {
                            calendar = new GregorianCalendar();
                            Date date = fmt.parse(lastSyncDate);
                            calendar.setTimeInMillis(date.getTime());
                            lastSyncTimestamp = calendar.getTimeInMillis();
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            timestampLastSyncDay = calendar.getTimeInMillis();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    // Example with a 120-minute window: a last try today at 09:00 with now 10:30
                    // gives 90 minutes, so incremental; a last try at 23:50 yesterday with now
                    // 00:10 is a different day, so full.
                    fullSyncIsRequired = !((timestampLastSyncDay == currentDayTimestamp) && ((Calendar.getInstance().getTimeInMillis() - lastSyncTimestamp) <= maxAllowedIncremSyncTime * MILLISECONDS_IN_ONE_MIN));

                    resultingFullSyncFlag = fullSyncIsRequired;
                }
            }
        }
        return resultingFullSyncFlag;
    }

    public static String getLastSyncTryDate(String login){
        return  SharedPrefsHlpr.getString(LAST_SYNC_TRY_DATE + login, "");
    }

    /**
     * Notifies the shared LiveData, if any, before persisting. LiveData.setValue has to run on the
     * main thread, so this method must too while observers exist.
     */
    public static void setLastSyncTryDate(String login, String value) {
        if (SYNC_DATE_CHANGE_OBS != null) {
            SYNC_DATE_CHANGE_OBS.setValue(login + "%&%" + value);
        }
        SharedPrefsHlpr.putString(LAST_SYNC_TRY_DATE + login, value);
    }

    /**
     * Creates the LiveData on first use, seeded with this login's stored date; later calls reuse
     * it even for another login, so the seed reflects only the first login. observeForever keeps
     * the observer active until it is removed. When the last active observer goes away, the
     * inactive listener clears the field so the next call starts fresh.
     */
    public static void observerLastSyncData(String login, Observer<String> minutesObserver) {
        if (SYNC_DATE_CHANGE_OBS == null) {
            SYNC_DATE_CHANGE_OBS = new PropertyObs<>();
            SYNC_DATE_CHANGE_OBS.setValue(login + "%&%" + getLastSyncTryDate(login));
            SYNC_DATE_CHANGE_OBS.setOnInactiveListener(() -> {
                SYNC_DATE_CHANGE_OBS = null;
            });
        }
        SYNC_DATE_CHANGE_OBS.observeForever(minutesObserver);
    }

    /**
     * Removing the last active observer triggers onInactive, which drops the shared LiveData.
     */
    public static void removeObserverLastSyncData(Observer<String> minutesObserver) {
        if (SYNC_DATE_CHANGE_OBS != null){
            SYNC_DATE_CHANGE_OBS.removeObserver(minutesObserver);
        }
    }

    /**
     * These option getters default to false when the key was never written, and getSyncFlags reads
     * all four.
     */
    public static boolean getToDownloadHistory() {
        return SharedPrefsHlpr.getBoolean(B_SYNC_DOWNLOAD_HISTORY, false);
    }

    public static void setToDownloadHistory(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_DOWNLOAD_HISTORY, value);
    }

    public static boolean getToDownloadSalouts() {
        return SharedPrefsHlpr.getBoolean(B_SYNC_DOWNLOAD_SALOUTS, false);
    }

    public static void setToDownloadSalouts(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_DOWNLOAD_SALOUTS, value);
    }

    public static boolean getToDownloadImages() {
        return SharedPrefsHlpr.getBoolean(B_SYNC_DOWNLOAD_IMAGES, false);
    }

    public static void setToDownloadImages(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_DOWNLOAD_IMAGES, value);
    }

    public static boolean getToUploadImages() {
        return SharedPrefsHlpr.getBoolean(B_SYNC_UPLOAD_IMAGES, false);
    }

    public static void setToUploadImages(boolean value) {
        SharedPrefsHlpr.putBoolean(B_SYNC_UPLOAD_IMAGES, value);
    }

    public static boolean isIgnoreCertificate() {
        return SharedPrefsHlpr.getBoolean(IGNORE_CERTIFICATE, false);
    }

    public static void setIgnoreCertificate(boolean value) {
        SharedPrefsHlpr.putBoolean(IGNORE_CERTIFICATE, value);
    }

    /**
     * The state is stored as its ordinal with NotNeed as the default, so reordering StateQuietSync
     * constants changes the meaning of saved values.
     */
    public static StateQuietSync getQuiteSyncState() {
        return StateQuietSync.values()[SharedPrefsHlpr.getInt(QUITE_SYNC_STATE,
                StateQuietSync.NotNeed.ordinal())];
    }

    public static void setQuiteSyncState(StateQuietSync state) {
        // Leaving quiet sync clears the pin to an empty string, so getPinCode returns null only if
        // no pin was ever written.
        if (state == StateQuietSync.NotNeed) {
            setPinCode("");
        }
        SharedPrefsHlpr.putInt(QUITE_SYNC_STATE,
                state.ordinal());
    }

    public static void setPinCode(String pinCode) {
        SharedPrefsHlpr.putString(QUITE_SYNC_PIN, pinCode);
    }

    public static String getPinCode() {
        return SharedPrefsHlpr.getString(QUITE_SYNC_PIN, null);
    }

    /**
     * LiveData whose onInactive runs a caller-supplied callback; the setValue and postValue
     * overrides only widen them from protected to public.
     */
    private static class PropertyObs<T> extends LiveData<T> {
        private Runnable mRunnable;

        /**
         * Sets the value. If there are active observers, the value will be dispatched to them.
         * <p>
         * This method must be called from the main thread. If you need set a value from a background
         * thread, you can use {@link #postValue(Object)}
         *
         * @param value The new value
         */
        @Override
        public void setValue(T value) {
            super.setValue(value);
        }

        /**
         * Posts a task to a main thread to set the given value. So if you have a following code
         * executed in the main thread:
         * <pre class="prettyprint">
         * liveData.postValue("a");
         * liveData.setValue("b");
         * </pre>
         * The value "b" would be set at first and later the main thread would override it with
         * the value "a".
         * <p>
         * If you called this method multiple times before a main thread executed a posted task, only
         * the last value would be dispatched.
         *
         * @param value The new value
         */
        @Override
        public void postValue(T value) {
            super.postValue(value);
        }

        public void setOnInactiveListener(Runnable r){
            mRunnable = r;
        }

        /**
         * Called when the number of active observers change to 0.
         * Runs the listener set by {@link #setOnInactiveListener(Runnable)}, if any.
         */
        @Override
        protected void onInactive() {
            super.onInactive();
            // Runs on every drop to zero active observers, not only the first.
            if (mRunnable != null){
                mRunnable.run();
            }
        }
    }
}
