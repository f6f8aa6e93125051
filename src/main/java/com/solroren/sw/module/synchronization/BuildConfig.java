package com.solroren.sw.module.synchronization;

/** Build constants of the synchronization module. INSIDE_EMULATOR skips the licence check, so it stays false. */
public final class BuildConfig {
    public static final boolean INSIDE_EMULATOR = false;
}
