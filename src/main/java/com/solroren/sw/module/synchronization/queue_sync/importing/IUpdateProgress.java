/*
 * Receives import progress: the percent within a packet and the packet count.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

public interface IUpdateProgress
{
    void updateProgress(double percent, int packCount);
}
