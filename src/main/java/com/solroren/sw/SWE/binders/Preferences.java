/*
 * Serves application preferences and per-user options from the database. getObj keeps one cached
 * instance. When none is loaded, it builds one and, if the database is connected, fills the public
 * PreferenceValue fields (collected by reflection in init) from the preferences content provider.
 * It then registers a listener that drops the cache on disconnect, so the next getObj reloads.
 * User options and profile values are not cached: each getter runs its own SQL query and falls
 * back to a default, while preset sync settings are forwarded to the core preferences singleton.
 */
package com.solroren.sw.SWE.binders;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbMobileModuleUserOptions;
import com.solroren.sw.SWE.db.units.DbPreferences;
import com.solroren.sw.SWE.enums.ECameraConfig;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.pluginApi.prefs.Prefs;
import com.solroren.sw.pluginApi.prefs.UserOptions;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ra.dbengine.interfaces.DbDisconnectingListener;

public final class Preferences extends Prefs {
    public static final String TAG = Preferences.class.getSimpleName();
    public static final String sGET_QUERY_OPTION_CODE = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'";

    private static final String sSET_QUERY_OPTION_BY_CODE =
            "UPDATE tblMobileModuleUserOptions SET Value = '[Value]' WHERE Code='[Code]' ";
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    /**
     * True only after load has read every row; getObj rebuilds the instance whenever it is false,
     * including after a failed or skipped load.
     */
    private static boolean mIsLoaded = false;
    private static Preferences mSingleton = null;
    private static final DbDisconnectingListener mDisconnectingListener = new DbDisconnectingListener() {
        @Override
        public void onDbDisconnecting() {
            mIsLoaded = false;
            mSingleton = null;
        }
    };

    /**
     * Same effect as a database disconnect: the next getObj builds and loads a fresh instance.
     */
    public static void reset() {
        mIsLoaded = false;
        mSingleton = null;
    }

    public static Preferences getObj() {
        if (!mIsLoaded || mSingleton == null) {
            mSingleton = new Preferences();
            // Without a connection the instance keeps only its built-in defaults and mIsLoaded
            // stays false, so the following getObj call tries again.
            if (DbEngineProvider.isConnected()) {
                try {
                    mSingleton.load();
                    DbEngineProvider.getDbEngine().registerDbDisconnectingListener(mDisconnectingListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Create the hash map and get all properties from database
     */
    private void load() {
        // Cleared first so that a failure anywhere below leaves the cache marked unloaded.
        mIsLoaded = false;
        // Camera defaults are set before the rows are read, so a stored PrefValue for these ids
        // replaces them.
        initPrefsValue(I_CAMERA_IMAGE_RESOLUTION, String.valueOf(ECameraConfig.VGA.getId()));
        initPrefsValue(I_CAMERA_IMAGE_COMPRESSION_RATE, String.valueOf(ECameraConfig.MAX_COMPRESSION_RATE));
        Map<Integer, PreferenceValue<?>> mapPreferences = init();

        Cursor cursor = SalesWorksApplication.getContext().getContentResolver().query(DbPreferences.getUriPreferences(),
                new String[] { "_id", "PrefValue" }, null, null, null);

        while (cursor.moveToNext()) {// NOSONAR
            int pref_id = cursor.getInt(0);
            PreferenceValue<?> preference = mapPreferences.get(pref_id);
            // Rows whose _id matches no field, or whose PrefValue is NULL, are skipped, and the
            // field keeps its current value.
            if (preference != null && !cursor.isNull(1)) {
                String pref_value = cursor.getString(1);
                initPrefsValue(preference, pref_value);
            }
        }
        cursor.close();
        mIsLoaded = true;
    }

    /**
     * Initializes all preference through the reflection and adds in collection
     *
     * @return collection of all preferences used in hash map
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, PreferenceValue<?>> init() {
        Map<Integer, PreferenceValue<?>> mapPreferences = new HashMap<Integer, Prefs.PreferenceValue<?>>();
        PreferenceValue<?> current;
        // getFields returns public fields, inherited ones from Prefs included; each field typed as
        // a PreferenceValue is read from this instance and keyed by its Id. If two fields share an
        // Id, the later one in iteration order replaces the earlier in the map.
        for (Field f : this.getClass().getFields()) {
            if (PreferenceValue.class.isAssignableFrom(f.getType())) {
                try {
                    current = (PreferenceValue<?>) f.get(this);
                } catch (Exception e) {
                    // A field that cannot be read is left out of the map, so load ignores its
                    // database row.
                    continue;
                }
                mapPreferences.put(current.Id, current);
            }
        }
        return mapPreferences;
    }

    /**
     * Only updates an existing row; a code with no row stays absent, and the get_mmuo_ readers
     * keep returning their default for it.
     */
    protected void set_mmuo_Value(String code, String val) {
        // Quotes are doubled so the values stay inside their SQL string literals
        String sUpdate = sSET_QUERY_OPTION_BY_CODE
                .replace("[Code]", code.replace("'", "''")).replace("[Value]", val.replace("'", "''"));
        DbBase.execute(sUpdate);
    }

    /**
     * The default is returned only when the query yields no cursor or no row; otherwise the first
     * row's Value is returned as read.
     */
    protected String get_mmuo_StringValue(String code, String defaultValue) {
        String result = defaultValue;
        Cursor cursor = DbBase.open(sGET_QUERY_OPTION_CODE.replace("[Code]", String.valueOf(code).replace("'", "''")));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    protected int get_mmuo_IntValue(String code, int defaultValue) {
        int result = defaultValue;
        Cursor cursor = DbBase.open(sGET_QUERY_OPTION_CODE.replace("[Code]", String.valueOf(code).replace("'", "''")));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    @Override
    protected boolean saveValue(int id, String value) {
        ContentValues values = new ContentValues();
        values.put("PrefValue", value);
        return SalesWorksApplication.getContext().getContentResolver().update(DbPreferences.getUriPreference(id),
                values, null, null) > 0;
    }

    @Override
    protected Date julianDayToDate(String val) {
        Date date;
        try {
            date = JulianDay.julianDayToDate(Double.valueOf(val));
        } catch (NumberFormatException e) {
            try {
                date = formatter.parse(val);
            } catch (ParseException e1) {
                date = null;
            }
        }
        return date;
    }

    @Override
    protected String dateToString(Date val) {
        // Writes the text pattern rather than a Julian day, so values saved this way are read back
        // by the fallback branch of julianDayToDate.
        return formatter.format(val);
    }

    @Override
    public MobileModuleMode getMMMode() {
        // Stays 0 when the table has no row or no cursor is returned, so the first
        // MobileModuleMode constant is used.
        int mmmode = 0;
        final String sGET_MM_MODE_QUERY = "SELECT MMMode from tblMobileModuleUser LIMIT 1";
        Cursor cursor = DbBase.open(sGET_MM_MODE_QUERY);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mmmode = cursor.getInt(0);
            }
            cursor.close();
        }
        // The stored number is taken as an ordinal: for example, a value of 2 selects the third
        // constant of MobileModuleMode.
        return MobileModuleMode.values()[mmmode];
    }

    @Override
    protected int get_mmu_prof_IntValue(String code, int defaultValue) {
        Cursor cursor = DbBase.open(com.solroren.sw.corelib.db.binders.Preferences.sGET_QUERY_OPTION_CODE_PROF
                .replace("[Code]", code.replace("'", "''")));
        int result = defaultValue;
        if (cursor != null) {
            // Unlike get_mmuo_IntValue, a NULL value also falls back to defaultValue.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    // The sync address preset ships in assets/presets.xml, which the core preferences read.
    @Override
    public String getPresetSyncAddr() {
        // Forwards to the core preferences singleton, so presets come from there rather than from
        // this instance's loaded fields.
        return com.solroren.sw.corelib.db.binders.Preferences.getObj().getPresetSyncAddr();
    }

    @Override
    public boolean getPresetIsNewSync() {
        return com.solroren.sw.corelib.db.binders.Preferences.getObj().getPresetIsNewSync();
    }

    @Override
    public boolean getPresetIsOldSync() {
        return com.solroren.sw.corelib.db.binders.Preferences.getObj().getPresetIsOldSync();
    }

    // User options (tblMobileModuleUserOptions by Code); flags are on when the value is not 0.
    private boolean option(String code) {
        // A missing row counts as off, because the default 0 makes the flag false; a stored Value
        // of 2, for example, gives true.
        return get_mmuo_IntValue(code, 0) != 0;
    }

    /**
     * Each of these getters queries the database on every call; none of their values is held in
     * the map filled by load.
     */
    public boolean getUseGPS() { return option(UserOptions.USE_GPS); }
    public boolean getUseResidueLimit() { return option(UserOptions.USE_RESIDUE_LIMIT); }
    public boolean getEnforceVisitCoordinates() { return option(UserOptions.ENFORCE_START_VISIT_COORDINATES); }
    /**
     * Unlike the flags and counts around it, a missing row gives a timeout of 1 rather than 0.
     */
    public int getOnVisitStartGPSTimeout() { return get_mmuo_IntValue(UserOptions.ON_VISIT_START_GPS_TIMEOUT, 1); }
    public boolean getEnabledEstimateOrder() { return option(UserOptions.ENABLE_ESTIMATE_ORDER); }
    public boolean getCalcShowEstimateOrder() { return option(UserOptions.SHOW_ESTIMATE_ORDER_CALC); }
    public boolean getIsOperationPresent() { return option(UserOptions.OPERATION_PRESENT); }
    public boolean getIsAgreementPresent() { return option(UserOptions.AGREEMENT_PRESENT); }
    public boolean getCopyDistribution() { return option(UserOptions.COPY_DISTRIB); }
    public boolean getCopyDocument() { return option(UserOptions.COPY_DOC); }
    public boolean getUseBLE() { return option(UserOptions.USE_SCAN_BLUETOOTH_LABELS); }
    public boolean getShowPriceCount() { return option(UserOptions.SHOW_PRICE_COUNT); }
    public boolean getIsPhotoTypeRequired() { return option(UserOptions.IS_PHOTO_TYPE_REQUIRED); }
    public boolean getIsPriceTypeRequired() { return option(UserOptions.IS_PRICE_TYPE_REQUIRED); }
    public boolean getIsVisitTypeRequired() { return option(UserOptions.IS_VISIT_TYPE_REQUIRED); }
    public boolean getShowVisitType() { return option(UserOptions.USE_VISIT_TYPES); }
    public boolean getIsDistributionAbsencePresent() { return option(UserOptions.DISTRIBUTION_ABSENCE_PRESENT); }
    public boolean getForceUploadImages() { return option(UserOptions.FORCE_IMAGE_UPLOAD); }
    public boolean getDisplayOutletDebtsForDC() { return option(UserOptions.DISPLAY_OUTLET_DEBTS_FOR_DC); }
    public boolean getUseStandardCameraApp() { return option(UserOptions.USE_STANDARD_CAMERA_APP); }
    public boolean getIsEveryVisitInventoryObligated() { return option(UserOptions.EACH_VISIT_INVENTORY_OBLIGATED); }
    public boolean getTrackMovement() { return option(UserOptions.TRACK_MOVEMENT); }
    public boolean getAllowCRegister() { return option(UserOptions.ALLOW_CREGISTER); }
    public boolean getShowExpectedPaymentDate() { return option(UserOptions.SHOW_EXPECTED_PAYMENT_DATE); }
    public int getTimeAttempt() { return get_mmuo_IntValue(UserOptions.TIME_ATTEMPT, 0); }
    public int getMaxCountOfPhotosOnVisitStart() { return get_mmuo_IntValue(UserOptions.MAX_COUNT_OF_PHOTOS_ON_VISIT_START, 0); }
    public int getMaxCountOfPhotosOnVisitEnd() { return get_mmuo_IntValue(UserOptions.MAX_COUNT_OF_PHOTOS_ON_VISIT_END, 0); }
    public int getDistributionCaptureMode() { return get_mmuo_IntValue(UserOptions.DISTRIBUTION_CAPTURE_MODE, 0); }

    // These two are written by Option_Id from the settings screen, so they are read the same way.
    public boolean getShowBarcode() { return DbMobileModuleUserOptions.getShowBarcode(); }
    public boolean getDisplayContextMenu() { return DbMobileModuleUserOptions.getDisplayContextMenu(); }

}
