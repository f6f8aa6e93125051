/*
 * Quiet sync states, persisted by ordinal, so the order of the constants matters.
 */
package com.solroren.sw.module.synchronization;

public enum StateQuietSync {
    NotNeed,
    Need,
    InProgress
}
