/*
 * Defers building an object until the first getObj call. Subclasses assign mObj in init, and
 * destroy resets it so the next getObj runs init again.
 */
package com.solroren.sw.module.questionnaire.components;

public abstract class Lazy<T>
{

    protected T mObj = null;
    protected boolean mInitialized = false;

    public void destroy()
    {
        mObj = null;
        mInitialized = false;
    }

    public final T getObj()
    {
        if (!mInitialized)
        {
            // The flag is set before init, so a getObj call made from inside init returns the
            // current mObj instead of recursing.
            mInitialized = true;
            init();
        }
        return mObj;
    }

    protected abstract void init();
}
