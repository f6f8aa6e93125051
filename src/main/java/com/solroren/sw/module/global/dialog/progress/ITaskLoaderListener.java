/*
 * Callback contract for a loader's cancellation and finished result.
 */
package com.solroren.sw.module.global.dialog.progress;

public interface ITaskLoaderListener {
    void onCancelLoad();
    void onLoadFinished(Object o);
}
