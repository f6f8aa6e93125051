package com.solroren.sw.corelib.utils;

/**
 * Basic class to detect app states
 */
@SuppressWarnings("unused")
abstract public class AppTracker {
    /**
     * Singleton
     */
    protected static AppTracker thiz;

    /**
     * Constructor
     */
    protected AppTracker() {
        // Each construction overwrites the shared instance. get() returns the most recently
        // created tracker, or null before one exists.
        thiz = this;
    }

    /**
     * Get single ton
     * @return single ton
     */
    @SuppressWarnings("unused")
    public static AppTracker get() {
        return thiz;
    }

    /**
     * Callback on activity start
     * @param activityClassName
     */
    public abstract void activityStart(String activityClassName);

}
