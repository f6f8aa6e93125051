/*
 * Provides the application's preferences as one shared instance built on Prefs. Construction reads
 * the sync address from presets.xml in the assets. Once the main database is open, getObj builds a
 * fresh instance, fills its PreferenceValue fields from DbPreferences rows matched by id, swaps it
 * in and registers for the database-disconnect notice. On disconnect, reset replaces the instance
 * with an unloaded one that keeps the mode. Values are written back through saveValue, dates are
 * read as a Julian day or a fixed text pattern, and the module mode is read lazily from the user
 * table.
 */
package com.solroren.sw.corelib.db.binders;

import android.content.res.AssetManager;
import android.util.Xml;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.login.activities.PreferencesModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.units.DbPreferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.pluginApi.prefs.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class Preferences extends Prefs {
    public static final String TAG = Preferences.class.getSimpleName();
    
    private MobileModuleMode mMMode;
    private boolean mIsLoaded = false;
    /**
     * Starts unloaded and with no mode, so getObj has an instance to return even before the
     * database opens.
     */
    private static Preferences mSingleton = new Preferences((MobileModuleMode)null);

    /**
     * Set only to a lower-cased sync-addr that begins with one of the four accepted schemes;
     * otherwise it stays null.
     */
    private String mPresetSyncAddr;

    public static final String sGET_QUERY_OPTION_CODE =
            "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'";

    /**
     * The [Code] placeholder takes the detail name; the join ties the detail to the user's
     * profile.
     */
    public static final String sGET_QUERY_OPTION_CODE_PROF =
            "SELECT d.Value "
                    + "FROM tblMMUProfilesOutletEditDetails d "
                    + "INNER JOIN tblMobileModuleUser m "
                    + "ON d.MobileModuleUserProfileID=m.MobileModuleUserProfileID "
                    + "WHERE d.DetailName='[Code]'";

    private Preferences(MobileModuleMode mmMode) {
        mMMode = mmMode;
        loadPresets();
    }

    public static synchronized void reset() {
        // Keeps the cached mode so it is not queried again; the new instance is unloaded, so the
        // next getObj reloads.
        mSingleton = new Preferences(mSingleton.mMMode);
    }

    public static synchronized void resetFull() {
        // Also drops the mode, so getMMMode queries it afresh.
        mSingleton = new Preferences((MobileModuleMode)null);
    }

    public static synchronized Preferences getObj() {
        // Loads only while the current instance is unloaded and the database is open; otherwise
        // the current instance is returned as it is.
        if (!mSingleton.mIsLoaded && MainDbProvider.isOpened()) {
            try {
                // Filling a separate instance and assigning it only after load succeeds means a
                // failed load keeps the old singleton and is retried on the next call.
                Preferences prefs = new Preferences(mSingleton.mMMode);
                prefs.load();
                mSingleton = prefs;
                // Registered after each successful load so that a disconnect runs reset.
                Notifier.mainDbDisconnecting.observe(mDisconnectingListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mSingleton;
    }

    private static final Runnable mDisconnectingListener = Preferences::reset;

    private void loadPresets() {
        InputStream is = null;
        try {
            AssetManager am = CoreApplication.getContext().getAssets();
            is = am.open("presets.xml");

            Log.d(TAG, "loading presets");

            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, plain element names such as "sync-addr" match the switch.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(is, null);

            boolean more_data = true;
            while (more_data) {
                // Only START_TAG and END_DOCUMENT are acted on. Any exception, such as a missing
                // asset, ends parsing with mPresetSyncAddr unchanged.
                int parseEvent = parser.next();
                switch (parseEvent) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    switch (name) {
                        case "sync-addr": {
                            String value = parser.getAttributeValue(null, "value");
                            if (value != null) {
                                value = value.toLowerCase();
                                if (value.startsWith("http://")) {
                                    mPresetSyncAddr = value;
                                } else if (value.startsWith("https://")) {
                                    mPresetSyncAddr = value;
                                } else if (value.startsWith("tls://")) {
                                    mPresetSyncAddr = value;
                                } else if (value.startsWith("tcp://")) {
                                    mPresetSyncAddr = value;
                                }
                            }
                        }
                    }
                }
                // This break ends the START_TAG case; without it, control would fall into
                // END_DOCUMENT and stop after the first tag.
                break;
                case XmlPullParser.END_DOCUMENT:
                    more_data = false;
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int get_mmu_prof_IntValue(String code, int defaultValue) {
        // The code is substituted into the profile query; defaultValue is passed through to
        // queryForInt.
        return MainDbProvider.queryForInt(defaultValue,
                sGET_QUERY_OPTION_CODE_PROF
                        .replace("[Code]", String.valueOf(code)));
    }

    private void load() {
        Map<Integer, PreferenceValue<?>> lookup = init();
        for(PreferencesModel pref : DbPreferences.getPrefsList(true)) {
            PreferenceValue<?> x = lookup.get(pref.mPrefId);
            // Rows with an unknown id or a null value are skipped, so those fields keep their
            // defaults.
            if((x != null) && (pref.mPrefValue != null))
                initPrefsValue(x, pref.mPrefValue);
        }
        // Set only after every row is applied; an exception above leaves it false, and getObj
        // catches it.
        mIsLoaded = true;
    }

    private Map<Integer, PreferenceValue<?>> init() {
        Map<Integer, PreferenceValue<?>> res = new HashMap<>();
        // getFields returns public fields including inherited ones, so PreferenceValue fields
        // declared in Prefs are found too.
        for(Field field : Preferences.class.getFields()) {
            if(PreferenceValue.class.isAssignableFrom(field.getType())) {
                PreferenceValue<?> sp;
                try {
                    sp = (PreferenceValue<?>)field.get(this);
                }
                catch(Exception e) {
                    continue;
                }
                // If two fields share an Id, the one read later replaces the earlier in the map.
                res.put(sp.Id, sp);
            }
        }
        return res;
    }

    @Override
    protected boolean saveValue(int id, String valueStr) {
        try {
            DbPreferences.updatePreference(id, valueStr);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final static SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    @Override
    protected Date julianDayToDate(String valueStr) {
        try {
            // Numeric text is taken as a Julian day; other text falls back to the dd/MM/yyyy
            // HH:mm:ss pattern, and null is returned if that also fails.
            return JulianDay.julianDayToDate(Double.valueOf(valueStr));
        } catch(NumberFormatException e){
            try{
                return mDateFormatter.parse(valueStr);
            } catch(ParseException e1){
                return null;
            }
        }
    }

    @Override
    protected String dateToString(Date value) {
        // Dates are written only in the text pattern, never as a Julian day, though reading
        // accepts both.
        return mDateFormatter.format(value);
    }

    @Override
    public MobileModuleMode getMMMode() {
        // Queried only while the mode is unknown and the database is open. The default result of
        // -1 keeps the mode null so a later call retries; otherwise the result is used as an
        // ordinal, with 0 giving the first constant.
        if((mMMode == null) && MainDbProvider.isOpened()) {
            final String SQL_GET_MM_MODE = "SELECT MMMode from tblMobileModuleUser LIMIT 1";
            final int res = MainDbProvider.queryForInt(-1, SQL_GET_MM_MODE);
            if(res >= 0)
                mMMode = MobileModuleMode.values()[res];
        }
        return mMMode;
    }

    @Override
    public String getPresetSyncAddr() {
        return mPresetSyncAddr;
    }

    @Override
    public boolean getPresetIsNewSync() {
        // Since mPresetSyncAddr holds only the four schemes, exactly one of this and
        // getPresetIsOldSync is true when it is set, and both are false when it is null.
        return (mPresetSyncAddr != null) && (
                mPresetSyncAddr.startsWith("http://") ||
                mPresetSyncAddr.startsWith("https://") ||
                mPresetSyncAddr.startsWith("tls://")
        );
    }

    @Override
    public boolean getPresetIsOldSync() {
        return (mPresetSyncAddr != null) && mPresetSyncAddr.startsWith("tcp://");
    }
}
