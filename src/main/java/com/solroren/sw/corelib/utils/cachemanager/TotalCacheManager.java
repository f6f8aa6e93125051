/*
 * A position-keyed cache backed by a SparseArray: put replaces any value at a position, get gives
 * null for one never put, and nothing leaves until clear.
 */
package com.solroren.sw.corelib.utils.cachemanager;

import android.util.SparseArray;

/**
 * Keeps every object put into it until cleared.
 */
public class TotalCacheManager implements ICacheManager {
    private final SparseArray<Object> mCache = new SparseArray<>();

    @Override
    public Object get(int position) {
        return mCache.get(position);
    }

    @Override
    public void put(int position, Object value) {
        mCache.put(position, value);
    }

    @Override
    public int getSize() {
        return mCache.size();
    }

    @Override
    public void clear() {
        mCache.clear();
    }
}
