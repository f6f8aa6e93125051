/*
 * Holds the two string constants used to start and stop a fast sync.
 */
package com.solroren.sw.module.synchronization.SWSync;

public class FastSync {
    public static final String FAST_SYNC_START = "FAST_SYNC_START";
    public static final String FAST_SYNC_STOP = "FAST_SYNC_STOP";
}
