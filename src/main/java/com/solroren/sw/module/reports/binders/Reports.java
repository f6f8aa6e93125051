/*
 * Keeps a static registry of report-environment callbacks and lets callers collect report
 * environment values from every callback still alive. Callbacks are held through WeakReference, so
 * registering one does not keep it from being collected. Unregistering clears the matching
 * references, and processQueue later drops every entry whose referent is gone.
 * getReportEnvironment prunes first, then hands the same ContentValues and activity set to each
 * live callback in registration order. The lazy getters let the static methods work before
 * onCreate has run, while onCreate replaces both collections with empty ones.
 */
package com.solroren.sw.module.reports.binders;

import android.app.Service;
import android.content.ContentValues;

import com.solroren.sw.corelib.db.binders.XBinder;
import com.solroren.sw.corelib.utils.collections.WeakRefList;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;

public class Reports extends XBinder {
    private static final String TAG = Reports.class.getSimpleName();

    private static ReferenceQueue<ReportEnvironmentCallback> reportsCallbackQueue;
    private static LinkedList<WeakReference<ReportEnvironmentCallback>> reportsCallback;

    @Override
    public void onCreate(Service context) {
        Log.d(TAG, "onCreate");
        reportsCallbackQueue = new ReferenceQueue<>();
        reportsCallback = new LinkedList<WeakReference<ReportEnvironmentCallback>>();
    }

    private static ReferenceQueue<ReportEnvironmentCallback> getReportQueQue() {
        if (reportsCallbackQueue == null)
            reportsCallbackQueue = new ReferenceQueue<>();
        return reportsCallbackQueue;
    }

    private static LinkedList<WeakReference<ReportEnvironmentCallback>> getReportCallback() {
        if (reportsCallback == null)
            reportsCallback = new LinkedList<>();
        return reportsCallback;
    }

    @Override
    public void onDestroy() {
        if (reportsCallback != null)
            reportsCallback.clear();
    }

    public static void registerCallback(ReportEnvironmentCallback callback) {
        // There is no duplicate check, so registering the same callback twice adds two entries and
        // it is then called twice per collection.
        getReportCallback().add(new WeakReference(callback, getReportQueQue()));
    }

    public static void unregisterCallback(ReportEnvironmentCallback callback) {
        // Matching is by identity, so an equal but distinct callback object stays registered.
        for (WeakReference<ReportEnvironmentCallback> weakReference : getReportCallback())
            if (weakReference.get() == callback)
                weakReference.clear();
        processQueue();
    }

    public static void getReportEnvironment(ContentValues cv, HashSet<EReportActivity> activities) {
        processQueue();
        ReportEnvironmentCallback callback;
        for (WeakReference<ReportEnvironmentCallback> weakRef : getReportCallback()) {
            callback = weakRef.get();
            if (callback != null) {
                // Each live callback adds its activities to the caller's, as cv keeps the values
                // put by all of them.
                callback.getReportEnvironment(cv, activities);
            }
        }
    }

    // Drops references whose callbacks have already been collected or cleared
    private static void processQueue() {
        // Dead entries are gathered first and removed afterwards, because removing from the
        // LinkedList inside the for-each loop would throw ConcurrentModificationException.
        WeakRefList toRemove = new WeakRefList<>();
        for (WeakReference<ReportEnvironmentCallback> weakRef : getReportCallback()) {
            if (weakRef.get() == null)
                toRemove.add(weakRef);
        }
        getReportCallback().removeAll(toRemove);
    }
}
