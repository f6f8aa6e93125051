/*
 * Static helpers that send Firebase Analytics events. Each method posts a task to the main looper
 * and returns at once. The task runs later on the main thread: it gets the FirebaseAnalytics
 * instance for the given context, fills a Bundle with screen, item or source values, logs the
 * event and writes a debug log line. Event names come from the library's predefined constants for
 * screen views and searches and from the nested Event class for the rest.
 */
package com.solroren.sw.corelib.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solroren.sw.logback.Log;

public class FirebaseHelper {

    private static final String TAG = "FirebaseHelper";

    public static void logEventScreenView(Context context, String screenName, String screenClass) {
        // Each call creates a new Handler on the main looper, and the lambda holds on to the
        // context and the arguments until it runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            // The arguments are concatenated into the debug message, so null values appear as
            // "null".
            Log.d(TAG, "logEventScreenView() called with: screenName = [" + screenName + "], screenClass = [" + screenClass + "]");
        });
    }

    public static void logFilterApply(Context context, String filterTag, String filterName, boolean selected) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (selected) { //логируем событие только при применении фильтра
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, filterTag);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, filterName);
                firebaseAnalytics.logEvent(Event.FILTER_APPLY, bundle);
            }
            // The debug line is written whether or not the filter was selected, so deselections
            // show up in this log but not in analytics.
            Log.d(TAG, "logFilterApply() called with: filterTag = [" + filterTag + "], filterName = [" + filterName + "], selected = [" + selected + "]");
        });
    }

    public static void logSearch(Context context, String screenClass) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            // SEARCH is one of the library's predefined events; only the screen class is attached,
            // with no search term.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
            Log.d(TAG, "logSearch() called with: screenClass = [" + screenClass + "]");
        });
    }

    public static void logSort(Context context, String screenClass) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            // Custom event names such as "sort" use the lowercase, underscore-separated form that
            // Firebase accepts for event names.
            firebaseAnalytics.logEvent(Event.SORT, bundle);
            Log.d(TAG, "logSort() called with: screenClass = [" + screenClass + "]");
        });
    }

    public static void logCalculator(Context context, String button) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, button);
            // The button's label goes under ITEM_NAME, with no ITEM_ID attached.
            firebaseAnalytics.logEvent(Event.CALCULATOR, bundle);
            Log.d(TAG, "logCalculator() called with: button = [" + button + "]");
        });
    }

    public static void logSimpleEvent(Context context, String screenClass, String simpleEventType) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            // A null simpleEventType throws NullPointerException inside the posted task on the
            // main thread, not in the caller.
            bundle.putString(FirebaseAnalytics.Param.SOURCE, simpleEventType.toString());
            firebaseAnalytics.logEvent(Event.SIMPLE_EVENT, bundle);
            Log.d(TAG, "logSimpleEvent() called with: screenClass = [" + screenClass + "], simpleEventType = [" + simpleEventType + "]");
        });
    }

    /**
     * Custom event names passed to logEvent alongside the library's predefined ones.
     */
    public static class Event {
        public static final String FILTER_APPLY = "filter_apply";
        public static final String SORT = "sort";
        public static final String CALCULATOR = "calculator";
        public static final String SIMPLE_EVENT = "simple_event";
    }

    public static class SimpleEventType {
        public static final String ADD_ORDER = "add_order";
        public static final String NEXT_ORDER = "next_order";
        public static final String PREV_ORDER = "prev_order";
        public static final String ORDER_PROMO_APPLIED = "order_promo_applied";
        public static final String ORDER_COPY = "order_copy";
        public static final String TASK_FROM_ORDER = "task_from_order";
        public static final String ORDER_TEMPLATE_SAVE = "order_template_save";
        public static final String CLIENT_CARD_NEXT = "client_card_next";
        public static final String CLIENT_CARD_PREV = "client_card_prev";
    }
}
