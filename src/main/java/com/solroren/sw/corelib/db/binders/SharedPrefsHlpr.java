/*
 * Static shortcuts that read and write typed values in the default SharedPreferences of the
 * application context.
 */
package com.solroren.sw.corelib.db.binders;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroren.sw.corelib.CoreApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The application's default shared preferences.
 */
public final class SharedPrefsHlpr {

    /**
     * Private constructor, because the class only offers static methods.
     */
    private SharedPrefsHlpr() {
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CoreApplication.getContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but later reads see the new value at once.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns a copy, so callers may change the set and store it back.
     */
    public static Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> values = getPreferences().getStringSet(key, null);
        // When the key is absent, defValues itself is returned uncopied; otherwise the caller gets
        // a fresh HashSet.
        return values == null ? defValues : new HashSet<>(values);
    }

    public static void putStringSet(String key, Set<String> values) {
        // The set is copied before storing. A null set passed to putStringSet acts like remove on
        // the key.
        getPreferences().edit().putStringSet(key, values == null ? null : new HashSet<>(values)).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
