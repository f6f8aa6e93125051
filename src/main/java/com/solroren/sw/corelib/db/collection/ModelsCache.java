/*
 * Keeps up to a fixed number of objects by integer id and evicts the one inserted earliest when a
 * new id arrives at full capacity; mCache holds the ids in insertion order, and mMap holds the
 * objects.
 */
package com.solroren.sw.corelib.db.collection;

import android.util.SparseArray;

import java.util.LinkedList;

public class ModelsCache {
	private static final int CACHE_SIZE = 50;
	
	private final SparseArray<Object> mMap = new SparseArray<>(CACHE_SIZE);
	private final LinkedList<Integer> mCache = new LinkedList<>();
	private final int mCapacity;
    
    public ModelsCache(int capacity) {
    	mCapacity = capacity;
    }
    
    public ModelsCache() {
    	this(CACHE_SIZE);
    }
 	
    public Object get(int id) {
    	return mMap.get(id);
    }
    
    /**
     * returns the oldest cached object when the cache is full, otherwise null
     */
    public Object getUnusedItem() {
		return mCache.size() > 0 && mCache.size() == mCapacity ? mMap.get(mCache.getFirst()) : null;  
	}


    public void put(int id, Object obj) {
    	if (obj != null) {
	    	// Replacing an existing id keeps its place in the order, and get never refreshes it,
	    	// so eviction follows insertion, not use.
	    	if (mMap.get(id) == null) {
		    	// evict the oldest entry when the cache is full
		        if (mCapacity == mCache.size() && mCache.size() > 0)
		        {
		            final Integer evicted = mCache.poll();
		            mMap.remove(evicted);
		        }
	    	    mCache.add(id);
	    	}
	        mMap.put(id, obj);
    	}
    }
    
    public void clear() {
    	mMap.clear();
    	mCache.clear();
    }
}
