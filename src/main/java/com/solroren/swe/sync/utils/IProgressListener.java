package com.solroren.swe.sync.utils;

/**
 * Receives progress in percent (0..100) and tells whether the work should stop.
 */
public interface IProgressListener {
    boolean isCanceled();

    void onProgress(double percent);
}
