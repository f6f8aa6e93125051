/*
 * Maps upper-cased table names to URL path strings and, given a set of changed tables, sends one
 * content-change notification per distinct registered path. Registration and lookup both
 * upper-case the table name, so matching ignores case.
 */
package com.solroren.sw.module.global;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides notification for URIs based on the common set of affected tables
 */
public class UriNotificationHelper {

    /**
     * Key is the upper-cased table name; value is every path registered for it.
     */
    private final Map<String, Set<String>> mCommonNotificationSet = new HashMap<>();

    public void notify(Context context, Set<String> tableNames) {

        Set<String> notificationSet = new HashSet<>();

        for (String tableName : tableNames) {
            // Collecting into one set first means a path shared by several changed tables is
            // notified only once.
            Set<String> temporarySet = mCommonNotificationSet.get(tableName.toUpperCase());
            if (temporarySet != null)
                notificationSet.addAll(temporarySet);
        }

        for (String strUrl : notificationSet) {
            context.getContentResolver().notifyChange(
                    Uri.parse("content://com.softserveinc.ssbs.swdata/" + strUrl), null
            );
        }
    }

    public void notifyUris(Context context, Set<Uri> uriSet) {
        for (Uri uri : uriSet) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    public void registerUrl(String stringUrl, String... tableNames) {
        for (String tableName : tableNames) {
            register(tableName.toUpperCase(), stringUrl);
        }
    }

    private Set<String> prepareSet(Map<String, Set<String>> map, String tableName) {
        Set<String> set = map.get(tableName);
        if (set == null) {
            set = new HashSet<>();
        }
        return set;
    }

    private void register(String tableName, String stringUrl) {
        Set<String> set = prepareSet(mCommonNotificationSet, tableName);
        set.add(stringUrl);
        // The put is needed because prepareSet returns a new set without storing it in the map.
        mCommonNotificationSet.put(tableName, set);
    }
}
