/*
 * Serves read-only data to the companion module. query maps each path under the authority to a
 * Cursor, taken either from DbGamification or from a one-row SELECT built around a current value.
 * insert, update and delete change nothing, and getType returns null.
 */
package com.solroren.sw.SWE.gamification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.Foreground;

public class GamificationContentProvider extends ContentProvider
{
    static final String PROVIDER_AUTHORITY 			= "com.solroren.sw.gamificationdata";

    static final String PATH_ID = "id";
    static final String PATH_ORDER = "order";
    static final String PATH_FACT_GPS = "factgps";
    static final String PATH_VERSION = "version";
    static final String PATH_LOCATION = "userlocation";
    static final String PATH_LOCATION_OUTLET = "userlocation/outlet";
    static final String PATH_LOCATION_ROUTE = "userlocation/route";
    static final String PATH_LOCATION_VISIT = "userlocation/visit";
    static final String PATH_LOCATION_VISIT_STATE = "userlocation/visit/state";
    static final String PATH_GAME_SERVER_URL = "url";
    static final String PATH_FOREGROUND = "foreground";
    static final String PATH_IS_SW_OPTIMIZED = "isSwOptimizedForAndroid8";

    /**
     * These codes only need to be distinct; UriMatcher.match returns them, and query switches on
     * them.
     */
    private static final int CODE_ID 		        = 1;
    private static final int CODE_ORDER 	        = 2;
    private static final int CODE_FACT_GPS 	        = 3;
    private static final int CODE_VERSION 	        = 4;
    private static final int PROVIDER_USER_SCREEN_LOCATION = 5;
    private static final int PROVIDER_USER_SCREEN_LOCATION_OUTLET = 6;
    private static final int PROVIDER_USER_SCREEN_LOCATION_ROUTE = 7;
    private static final int PROVIDER_USER_SCREEN_LOCATION_VISIT = 8;
    private static final int CODE_FOREGROUND = 9;
    private static final int PROVIDER_USER_SCREEN_LOCATION_VISIT_STATE = 10;
    private static final int PROVIDER_GAME_SERVER_URL = 11;
    private static final int CODE_SW_OPTIMIZED = 12;

    /**
     * NO_MATCH makes any unregistered URI return -1, which reaches the default branch in query.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_ID, CODE_ID);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_ORDER, CODE_ORDER);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_FACT_GPS, CODE_FACT_GPS);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_VERSION, CODE_VERSION);
        // Matching is exact per path segment, so "userlocation" and "userlocation/outlet" are
        // separate entries and do not shadow each other.
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION, PROVIDER_USER_SCREEN_LOCATION);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_OUTLET, PROVIDER_USER_SCREEN_LOCATION_OUTLET);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_ROUTE, PROVIDER_USER_SCREEN_LOCATION_ROUTE);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_VISIT, PROVIDER_USER_SCREEN_LOCATION_VISIT);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_FOREGROUND, CODE_FOREGROUND);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_LOCATION_VISIT_STATE, PROVIDER_USER_SCREEN_LOCATION_VISIT_STATE);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_GAME_SERVER_URL, PROVIDER_GAME_SERVER_URL);
        sUriMatcher.addURI(PROVIDER_AUTHORITY, PATH_IS_SW_OPTIMIZED, CODE_SW_OPTIMIZED);
    }

    @Override
    public boolean onCreate()
    {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1, @Nullable String s1) {
        switch (sUriMatcher.match(uri)) {
            case CODE_ID:
                return DbGamification.getIdCursor();
            case CODE_ORDER:
                return DbGamification.getTodayOrders();
            case CODE_VERSION:
                return DbGamification.getVersion();
            case CODE_FACT_GPS:
                return DbGamification.getFactGPS();
            case PROVIDER_USER_SCREEN_LOCATION:
                return DbGamification.getCurrentActivity();
            case PROVIDER_USER_SCREEN_LOCATION_OUTLET:
                // The attribute is concatenated without quotes, so it becomes an SQL literal.
                // Example: 42 gives "SELECT 42 AS Outlet", one row and one column. A Java null
                // becomes the text "null", which SQL reads as NULL.
                return MainDbProvider.query("SELECT " + GamificationVisiter.getInstance().getAttribute("OUTLET_ID") +" AS Outlet");
            case PROVIDER_USER_SCREEN_LOCATION_ROUTE:
                return MainDbProvider.query("SELECT " + GamificationVisiter.getInstance().getAttribute("ROUTE_ID") +" AS Route ");
            case PROVIDER_USER_SCREEN_LOCATION_VISIT:
                return MainDbProvider.query("SELECT " + GamificationVisiter.getInstance().getAttribute("VISIT_ID") +" AS Visit");
            case CODE_FOREGROUND:
                // The foreground state is returned as integer 1 or 0 in a single-row cursor.
                return MainDbProvider.query("SELECT " + (Foreground.get(getContext()).isForeground() ? 1 : 0) + " AS Foreground");
            case PROVIDER_USER_SCREEN_LOCATION_VISIT_STATE:
                // Here the value is wrapped in single quotes, so the column comes back as text,
                // unlike the numeric ID columns above.
                return MainDbProvider.query("SELECT '" + GamificationVisiter.getInstance().getAttribute("VISIT_STATE") + "' AS VisitState ");
            case PROVIDER_GAME_SERVER_URL:
                return MainDbProvider.query("SELECT '" + Preferences.getObj().S_GAME_SERVER_URL.get() + "' AS URL ");
            case CODE_SW_OPTIMIZED:
                // The result is always the text 'true', since the boolean literal is concatenated
                // as a string.
                return MainDbProvider.query("SELECT '" + true + "' AS isSwOptimizedForAndroid8");
            default:
                // Any path that is not registered ends here, and the caller receives the
                // IllegalArgumentException.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues)
    {
        // Writes are ignored: insert returns null, and delete and update below report 0 rows.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings)
    {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings)
    {
        return 0;
    }
}
