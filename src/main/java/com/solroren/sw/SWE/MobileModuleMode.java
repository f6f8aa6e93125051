package com.solroren.sw.SWE;

import android.app.Activity;

import com.solroren.sw.SWE.login.LoginActivity;

import java.util.LinkedHashSet;

/**
 * Define available Mobile Module modes
 */
public class MobileModuleMode {
    /**
     * All three modes currently open LoginActivity.
     */
    public static final Class<? extends Activity> MODE_SALESWORKS = LoginActivity.class;
    public static final Class<? extends Activity> MODE_BUILDERS = LoginActivity.class;
    public static final Class<? extends Activity> MODE_SUPERVISOR = LoginActivity.class;

    /**
     * Specifies the list of available modules, in insertion order.
     */
    public static final LinkedHashSet<com.solroren.sw.pluginApi.prefs.MobileModuleMode> AVAILABLE = new LinkedHashSet<com.solroren.sw.pluginApi.prefs.MobileModuleMode>();
    static {
        // The add order below is the order in which AVAILABLE iterates.
        AVAILABLE.add(com.solroren.sw.pluginApi.prefs.MobileModuleMode.SalesWorks);
        AVAILABLE.add(com.solroren.sw.pluginApi.prefs.MobileModuleMode.Builders);
        AVAILABLE.add(com.solroren.sw.pluginApi.prefs.MobileModuleMode.Supervisor);
    }

    /**
     * Retrieve Activity for given mode
     *
     * @param mode Target mode as Integer
     * @return Activity class for the mode, or null if none
     */
    public static Class<? extends Activity> get(int mode) {
        // mode is an ordinal of the plugin enum. Negative or too-large values throw
        // ArrayIndexOutOfBoundsException.
        com.solroren.sw.pluginApi.prefs.MobileModuleMode p = com.solroren.sw.pluginApi.prefs.MobileModuleMode.values()[mode];
        return get(p);
    }

    /**
     * Retrieve Activity for given mode
     *
     * @param mode Target mode as {@link com.solroren.sw.pluginApi.prefs.MobileModuleMode}
     * @return Activity class for the mode, or null if none
     */
    public static Class<? extends Activity> get(com.solroren.sw.pluginApi.prefs.MobileModuleMode mode) {
        Class<? extends Activity> manActClass = null;
        // A null mode throws NullPointerException here. An enum constant with no case below
        // returns null.
        switch (mode) {
            case SalesWorks:
                manActClass = MobileModuleMode.MODE_SALESWORKS;
                break;
            case Builders:
                manActClass = MobileModuleMode.MODE_BUILDERS;
                break;
            case Supervisor:
                manActClass = MobileModuleMode.MODE_SUPERVISOR;
                break;
        }
        return manActClass;
    }
}
