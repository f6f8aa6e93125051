package com.solroren.sw.corelib.utils.cachemanager;

/**
 * Cache of objects by position.
 */
public interface ICacheManager {
    Object get(int position);

    void put(int position, Object value);

    int getSize();

    void clear();
}
