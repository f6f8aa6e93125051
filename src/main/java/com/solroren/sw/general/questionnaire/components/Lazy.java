/*
 * Builds a value only on the first getObj call, through the subclass's init; destroy resets it so
 * the next call runs init again.
 */
package com.solroren.sw.general.questionnaire.components;

public abstract class Lazy<T> {
    protected T mObj = null;
    protected boolean mInitialized = false;

    abstract protected void init();

    public void destroy() {
        mObj = null;
        mInitialized = false;
    }

    public final T getObj() {
        if (!mInitialized) {
            mInitialized = true;
            init();
        }
        return mObj;
    }
}
