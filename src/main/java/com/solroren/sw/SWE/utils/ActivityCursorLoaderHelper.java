/*
 * Connects a FragmentActivity's support LoaderManager to query holders registered per loader id. A
 * caller registers a CursorParametersHolderEx under an id and calls restartLoader. The
 * LoaderManager then calls onCreateLoader, which builds a CursorLoader from that holder, and the
 * finished or reset cursor is handed back to the same holder. The activity and every holder are
 * held only weakly, so once either is collected, loaders are not created and results are dropped.
 */
package com.solroren.sw.SWE.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityCursorLoaderHelper implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final WeakReference<FragmentActivity> mHostActivity;
    /**
     * Keyed by loader id; because the values are weak, a holder nothing else references disappears
     * and lookups for its id then return null.
     */
    protected final ConcurrentHashMap<Integer, WeakReference<CursorParametersHolderEx>> mHoldersMap = new ConcurrentHashMap<>();

    public ActivityCursorLoaderHelper(FragmentActivity aFragmentActivity) {
        mHostActivity = new WeakReference<FragmentActivity>(aFragmentActivity);
    }

    public void destroy() {
        Enumeration<Integer> hashMapKeyList = mHoldersMap.keys();
        // destroyLoader removes each key from the map inside this loop, which ConcurrentHashMap's
        // key enumeration tolerates without throwing.
        for (Integer key : Enumerations.iterable(hashMapKeyList)) {
            destroyLoader(key);
        }
    }

    /**
     * Must run before restartLoader for the same id, or onCreateLoader finds no holder;
     * registering an id again replaces the earlier holder.
     */
    public void addCursorParametersHolder(int loaderId, CursorParametersHolderEx cursorParametersHolder) {
        mHoldersMap.put(loaderId, new WeakReference<>(cursorParametersHolder));
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorParametersHolderEx cursorParametersHolder = getCursorParametersHolder(loaderId);
        FragmentActivity hostActivity = mHostActivity.get();
        // Null is returned when the holder or the activity has been collected.
        return (cursorParametersHolder != null && hostActivity != null) ? createLoader(hostActivity, cursorParametersHolder) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        CursorParametersHolderEx cursorParametersHolder = getCursorParametersHolder(loader.getId());
        if (cursorParametersHolder != null) {
            // The holder swaps the cursor into its collection, closes the replaced cursor and
            // notifies its listener.
            cursorParametersHolder.setCursor(loader.getId(), data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        CursorParametersHolderEx cursorParametersHolder = getCursorParametersHolder(loader.getId());
        if (cursorParametersHolder != null) {
            // Passing null detaches the cursor the loader is about to close from the bound
            // collection.
            cursorParametersHolder.setCursor(loader.getId(), null);
        }
    }

    public void restartLoader(int loaderId) {
        try {
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                // Args are null because every query part comes from the holder; restarting
                // discards the old loader, so changed filter or sort values take effect.
                loaderManager.restartLoader(loaderId, null, this);
            }
        } catch (NullPointerException npe) {
            //do nothing
        }
    }

    public void destroyLoader(int loaderId) {
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            // The loader is destroyed first, then the holder detaches its cursor, then the id is
            // forgotten; with no activity none of this happens and the entry stays.
            loaderManager.destroyLoader(loaderId);
            CursorParametersHolderEx cursorParamsHolder = getCursorParametersHolder(loaderId);
            if (cursorParamsHolder != null) {
                cursorParamsHolder.destroy();
            }
            mHoldersMap.remove(loaderId);
        }
    }

    public final CursorParametersHolderEx getCursorParametersHolder(int loaderId) {
        WeakReference<CursorParametersHolderEx> hashMapEntry = mHoldersMap.get(loaderId);
        return hashMapEntry != null ? hashMapEntry.get() : null;
    }

    private CursorLoader createLoader(FragmentActivity hostActivity, CursorParametersHolderEx cursorParametersHolder) {
        return new CursorLoader(hostActivity
                , cursorParametersHolder.getUri()
                , cursorParametersHolder.getProjection()
                , cursorParametersHolder.getFilter()
                , cursorParametersHolder.getSelectionArgs()
                , cursorParametersHolder.getSortOrder());
    }


    /**
     * Returns null once the weakly held activity is gone, which makes restartLoader and
     * destroyLoader do nothing.
     */
    private LoaderManager getLoaderManager() {
        LoaderManager loaderManager = null;
        FragmentActivity hostActivity = mHostActivity.get();
        if (hostActivity != null) {
            loaderManager = hostActivity.getSupportLoaderManager();
        }
        return loaderManager;
    }

}
