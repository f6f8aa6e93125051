/*
 * Declares a single method, refresh(), for implementers to supply.
 */
package com.solroren.sw.core;

public interface Synchronization {
    void refresh();
}
