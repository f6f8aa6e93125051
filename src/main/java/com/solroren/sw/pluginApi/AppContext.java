/*
 * Abstract base that keeps the Prefs it is given. Every construction overwrites a static
 * reference, so the static prefs() accessor reads the newest instance's Prefs.
 */
package com.solroren.sw.pluginApi;

import com.solroren.sw.pluginApi.prefs.Prefs;

public abstract class AppContext {

    static AppContext thiz;
    @SuppressWarnings({"unused", "RedundantSuppression"})
    protected final Prefs prefs;

    protected AppContext(Prefs prefs) {
        this.prefs = prefs;
        thiz = this;
    }

    /**
     * Throws NullPointerException if called before any subclass instance has been constructed,
     * because thiz is still null then.
     */
    @SuppressWarnings("unused")
    private static Prefs prefs() {
        return thiz.prefs;
    }

}
