/*
 * Caches the user profile's screen settings as typed Pref objects, each keyed by a detail name and
 * three group names. getObj creates the singleton, and when the main database is open, load
 * matches every row from DbUserProfilesScreenDetails to a public Pref field by the '$'-joined key
 * and parses the stored text into it. Setting a value writes it straight to the database and
 * restores the previous in-memory value if the write throws. A database-disconnect notice calls
 * reset, which drops the singleton so the next getObj reloads.
 */
package com.solroren.sw.corelib.db.binders;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UserProfilesScreenDetails {

    /**
     * load finds this field under the key "ShowSummariesForRoutes$StartPage$Content$Routes".
     */
    public final BooleanPref SHOW_SUMMARIES_FOR_ROUTES = new BooleanPref("ShowSummariesForRoutes", "StartPage", "Content", "Routes", true);
    public final BooleanPref SHOW_VISIT_PHOTO_INSEPARATELY = new BooleanPref("ShowVisitPhotoInseparately","StartPage", "Content", "Visit", true );

    private static UserProfilesScreenDetails mSingleton;
    /**
     * Static and set only after a full pass over the cursor; getObj rebuilds the singleton while
     * it is false.
     */
    private static boolean mIsLoaded;

    private abstract class Pref<T> {
        final String mDetailName;
        final String mGroupName1;
        final String mGroupName2;
        final String mGroupName3;
        /**
         * null means nothing has been loaded or set, so get falls back to mDefaultValue.
         */
        protected T mValue = null;
        public final T mDefaultValue;

        Pref(String detailName, String groupName1, String groupName2, String groupName3, T defaultValue) {
            mDetailName = detailName;
            mGroupName1 = groupName1;
            mGroupName2 = groupName2;
            mGroupName3 = groupName3;
            mDefaultValue = defaultValue;
        }

        public T get() {
            return (mValue != null) ? mValue : mDefaultValue;
        }

        public T getDefaultValue() {
            return mDefaultValue;
        }

        public void set(T value) {
            // The old value is kept so a failed save can restore it; mValue must be assigned first
            // because toStr reads it.
            final T oldValue = mValue;
            mValue = value;
            // Calls the enclosing instance's saveValue, which turns any exception into false.
            if (!saveValue(mDetailName, mGroupName1, mGroupName2, mGroupName3, toStr()))
                mValue = oldValue;
        }

        protected abstract void initWith(String str);

        protected abstract String toStr();
    }

    public class BooleanPref extends Pref<Boolean> {
        public BooleanPref(String detailName, String groupName1, String groupName2, String groupName3) {
            this(detailName, groupName1, groupName2, groupName3, false);
        }

        public BooleanPref(String detailName, String groupName1, String groupName2, String groupName3, boolean defaultValue) {
            super(detailName, groupName1, groupName2, groupName3 , defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                final int intValue = Integer.parseInt(str);
                // Any nonzero integer text, such as "2", means true; non-numeric text leaves
                // mValue unchanged, so get still returns the default.
                mValue = intValue != 0;
            } catch (NumberFormatException e) {}
        }

        @Override
        protected String toStr() {
            // Stored as "1" or "0", which the unquoted value slot of the update takes as a number.
            return Integer.toString(mValue ? 1 : 0);
        }
    }

    public class IntegerPref extends Pref<Integer> {
        public IntegerPref(String detailName, String groupName1, String groupName2, String groupName3) {
            this(detailName, groupName1, groupName2, groupName3, 0);
        }

        public IntegerPref(String detailName, String groupName1, String groupName2, String groupName3, int defaultValue) {
            super(detailName, groupName1, groupName2, groupName3, defaultValue);
        }

        @Override
        protected void initWith(String str) {
            try {
                mValue = Integer.valueOf(str);
            } catch (NumberFormatException e) { }
        }

        @Override
        protected String toStr() {
            // Called from set after mValue is assigned.
            return mValue.toString();
        }
    }

    private UserProfilesScreenDetails() {}

    public static UserProfilesScreenDetails getObj() {
        // Rebuilds whenever the singleton is not loaded, so while the database is closed each call
        // creates a new, unloaded instance.
        if (!mIsLoaded || mSingleton == null) {
            mSingleton = new UserProfilesScreenDetails();

            if (MainDbProvider.isOpened()) {
                try {
                    mSingleton.load();
                    // Registered after each successful load; reset unregisters it again.
                    Notifier.mainDbDisconnecting.observe(mDisconnectingListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mSingleton;
    }

    private Map<String, Pref<?>> init() {
        Map<String, Pref<?>> res = new HashMap<>();
        // The Pref fields are public, so getFields finds them, and the isAssignableFrom test
        // matches their BooleanPref type.
        for (Field field : UserProfilesScreenDetails.class.getFields()) {
            if (Pref.class.isAssignableFrom(field.getType())) {
                Pref<?> sp;
                try {
                    sp = (Pref<?>) field.get(this);
                } catch (Exception e) {
                    continue;
                }

                // Built in the same name$group1$group2$group3 format as the first column of the
                // details query.
                res.put(sp.mDetailName + "$" + sp.mGroupName1 + "$" + sp.mGroupName2 + "$" + sp.mGroupName3, sp);
            }
        }

        return res;
    }

    private void load() {
        // Cleared first, so an exception partway through leaves the singleton marked unloaded, and
        // getObj rebuilds it next time.
        mIsLoaded = false;

        Map<String, Pref<?>> lookupMap = init();

        try (Cursor cursor = DbUserProfilesScreenDetails.getDetails()) {
            while (cursor.moveToNext()) {
                Pref<?> x = lookupMap.get(cursor.getString(0));
                // NULL values and rows with no matching field are skipped, so those prefs keep
                // their defaults.
                if ((x != null) && (!cursor.isNull(1)))
                    initPrefsValue(x, cursor.getString(1));
            }
            mIsLoaded = true;
        }
    }

    private static <T> void initPrefsValue(Pref<T> spref, String value) {
        spref.initWith(value);
    }

    protected boolean saveValue(String detailName, String groupName1, String groupName2, String groupName3, String value) {
        try {
            DbUserProfilesScreenDetails.saveDetail(detailName, groupName1, groupName2, groupName3, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static final Runnable mDisconnectingListener = UserProfilesScreenDetails::reset;

    public static void reset() {
        // Unregistered before clearing; the next successful load registers the listener again.
        Notifier.mainDbDisconnecting.unobserve(mDisconnectingListener);
        mIsLoaded = false;
        mSingleton = null;
    }
}
