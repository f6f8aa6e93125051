/*
 * Keeps a process-wide list of report environment callbacks and gathers report environment data
 * from all of them on request. Callbacks are held through weak references, so registration does
 * not keep them alive. Entries whose referent is gone are pruned on every unregister and every
 * gather. The static list is created lazily, so registering works before the service calls
 * onCreate; onCreate then replaces the list, dropping earlier registrations, and onDestroy empties
 * it.
 */
package com.solroren.sw.SWE.binders;

import android.app.Service;
import android.content.ContentValues;
import android.util.Log;

import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.corelib.utils.collections.WeakRefList;
import com.solroren.sw.general.report.ReportEnvironmentCallback;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;

public class Reports extends XBinder {

    private static LinkedList<WeakReference<ReportEnvironmentCallback>> reportsCallback;
    private static ReferenceQueue<ReportEnvironmentCallback> reportsCallbackQueue;

    @Override
    public void onCreate(Service context) {
        Log.v("Reports", "onCreate");
        reportsCallbackQueue = new ReferenceQueue<ReportEnvironmentCallback>();
        reportsCallback = new LinkedList<WeakReference<ReportEnvironmentCallback>>();
    }

    private static ReferenceQueue<ReportEnvironmentCallback> getReportQueQue() {
        if(reportsCallbackQueue == null) {
            reportsCallbackQueue = new ReferenceQueue<ReportEnvironmentCallback>();
        }
        return reportsCallbackQueue;
    }

    private static LinkedList<WeakReference<ReportEnvironmentCallback>> getReportCallback() {
        if(reportsCallback == null) {
            reportsCallback = new LinkedList<WeakReference<ReportEnvironmentCallback>>();
        }
        return reportsCallback;
    }

    @Override
    public void onDestroy() {
        if (reportsCallback != null) {
            reportsCallback.clear();
        }
    }

    public static void registerCallback(ReportEnvironmentCallback callback) {
        // Registering the same callback twice adds two entries, and that callback is then called
        // twice per gather.
        getReportCallback().add(new WeakReference<ReportEnvironmentCallback>(callback, getReportQueQue()));
    }

    public static void unregisterCallback(ReportEnvironmentCallback callback) {
        for (WeakReference<ReportEnvironmentCallback> item : getReportCallback()) {
            ReportEnvironmentCallback callbackReference = item.get();
            // Compared by identity; every matching entry is cleared, and processQueue then removes
            // the emptied references.
            if (callbackReference == callback) {
                item.clear();
            }
        }
        processQueue();
    }

    public static void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activity) {
        // Pruning first means the loop below only has to skip referents that were collected since
        // then.
        processQueue();
        for (WeakReference<ReportEnvironmentCallback> item : getReportCallback()) {
            ReportEnvironmentCallback callback = item.get();
            if (callback != null) {
                // Each live callback adds its activities to the caller's, as envValues collects
                // from all of them.
                callback.getReportEnvironment(envValues, activity);
            }
        }
    }

    private static void processQueue() {
        WeakRefList<WeakReference<ReportEnvironmentCallback>> listToClean =
                        new WeakRefList<WeakReference<ReportEnvironmentCallback>>();
        // Entries are collected first and removed after the loop, because removing from the
        // LinkedList while iterating over it would throw ConcurrentModificationException.
        for (WeakReference<ReportEnvironmentCallback> item : getReportCallback()) {
            if (item.get() == null) {
                listToClean.add(item);
            }
        }
        getReportCallback().removeAll(listToClean);
    }
}
