package com.solroren.sw.corelib.settings;

/**
 * Holds key names used with shared preferences by the settings code.
 */
public class DbPreferencesShared {

    /**
     * Key that's used for saving the current mobile module mode in shared preferences.
     */
    public static final String SHARED_PREFERENCES_MMODE_KEY = "CURRENT_MMOD";
}
