/*
 * Callback that receives a finished load's result or a cancellation.
 */
package com.solroren.sw.SWE.dialogs.progress;

public interface ITaskLoaderListener {
    void onLoadFinished(Object result);
    void onCancelLoad();
}
