/*
 * Measures how many seconds a user spends inside an order and adds that total to the order's
 * OrderingTime column. For each order, SharedPreferences keep an accumulated total and the start
 * of the currently open interval. onOrderingIn opens an interval, and onOrderingOut closes it and
 * adds the elapsed seconds. writeOrderingTimeToDb closes the intervals of every edited order,
 * writes their totals to the database and then clears all stored timing.
 */
package com.solroren.sw.SWE.visit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

public class OrderingTime {
    private static final String ORDERING_TIME_TAG = "OrderingTime";
    private static final String ORDERING_LAST_TIME = "CurrentTime";
    private static final String ORDERING_LAST_TIME_POINT = "LastTimePoint";
    /**
     * Adds the new seconds to the stored value, treating a NULL column as 0, so repeated writes
     * accumulate.
     */
    private static final String sSQL_UPDATE = "UPDATE tblOutletOrderH SET OrderingTime = %d + " +
            "ifnull((SELECT OrderingTime FROM tblOutletOrderH WHERE OrderNo = %d),0) WHERE OrderNo = %d";
    private static final String sSQL_GET_EDIT_DOCS = "SELECT OrderNo FROM tblOutletOrderH WHERE Edit > 0";
    private static final int MSEC_IN_SEC = 1000;

    public static void onOrderingIn(Context context, long orderNo) {
        Log.i("TIME onOrderingIn ->", "---");

        SharedPreferences prefs = context.getSharedPreferences(ORDERING_TIME_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long currentSec = System.currentTimeMillis() / MSEC_IN_SEC;

        // On the first entry for this order, an interval starts now with a total of 0. If a total
        // exists but no interval is open, one is opened. If an interval is already open, its
        // earlier start is kept.
        if (prefs.getLong(ORDERING_LAST_TIME + orderNo, -1) == -1) {
            editor.putLong(ORDERING_LAST_TIME_POINT + orderNo, currentSec);
            editor.putLong(ORDERING_LAST_TIME + orderNo, 0);
        } else if (prefs.getLong(ORDERING_LAST_TIME_POINT + orderNo, -1) == -1) {
            editor.putLong(ORDERING_LAST_TIME_POINT + orderNo, currentSec);
        }

        editor.commit();

        Log.i("TIME onOrderingIn <-", "---");
    }

    public static void onOrderingOut(Context context, long orderNo) {
        Log.i("TIME onOrderingOut ->", "---");
        long currentSec = System.currentTimeMillis() / MSEC_IN_SEC;

        SharedPreferences prefs = context.getSharedPreferences(ORDERING_TIME_TAG, Context.MODE_PRIVATE);

        // The total grows by now minus start: a total of 30, a start of 100 and now 160 give 90.
        // With no open interval the start defaults to now, so nothing is added.
        prefs.edit().putLong(ORDERING_LAST_TIME + orderNo,
                prefs.getLong(ORDERING_LAST_TIME + orderNo, 0) + currentSec -
                        prefs.getLong(ORDERING_LAST_TIME_POINT + orderNo, currentSec))
                .commit();

        prefs.edit().remove(ORDERING_LAST_TIME_POINT + orderNo).commit();

        Log.i("TIME onOrderingOut <-", "---");
    }

    /**
     * Drops the timing for every order, not only one.
     */
    public static void onOrderingCancel(Context context) {
        context.getSharedPreferences(ORDERING_TIME_TAG, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void writeOrderingTimeToDb(Context context) {
        try (Cursor ol = MainDbProvider.query(sSQL_GET_EDIT_DOCS)) {

            SharedPreferences prefs = context.getSharedPreferences(ORDERING_TIME_TAG, Context.MODE_PRIVATE);

            if (ol.moveToFirst()) {
                do {
                    long orderNo = ol.getLong(0);
                    // Closes any open interval first, so the time up to this moment is counted.
                    onOrderingOut(context, orderNo);
                    // Cast to int, and only positive totals are written.
                    int orderingTime = (int) prefs.getLong(ORDERING_LAST_TIME + orderNo, 0);

                    if (orderingTime > 0) {
                        MainDbProvider.execSQL(String.format(sSQL_UPDATE, orderingTime, orderNo, orderNo));
                    }
                } while (ol.moveToNext());
            }

            // Clears all keys after the loop, so the same seconds are not added to the database
            // twice.
            prefs.edit().clear().commit();
        }
    }
}
