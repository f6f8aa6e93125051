/*
 * Holds one string constant, FRG_SYNC_FRAGMENT, whose value equals its own name.
 */
package com.solroren.sw.module.synchronization.old_sync;

public class SynchronizationActivityPresenter {

	public static final String FRG_SYNC_FRAGMENT = "FRG_SYNC_FRAGMENT";

}
