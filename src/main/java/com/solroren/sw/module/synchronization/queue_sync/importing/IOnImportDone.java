/*
 * Receives the result of a finished queue import run.
 */
package com.solroren.sw.module.synchronization.queue_sync.importing;

public interface IOnImportDone
{
    void onImportDone(QueueSyncImportData.TaskResult taskResult);
}
