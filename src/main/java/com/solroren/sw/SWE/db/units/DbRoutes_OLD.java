/*
 * Serves a read-only list of routes through content URIs, each row carrying its outlet count,
 * whether today is a visit day and the next visit date, all computed inside SQLite. Static helpers
 * build URIs of the form route/{routeStatus}/outlet/{outletStatus}. RoutesDS maps three path
 * patterns to queries built from two large SQL templates. Those templates hold bracketed
 * placeholders that query fills by string replacement from URI segments, selectionArgs and a
 * preference, then hands the text to XSQLiteQueryBuilder as its table source. The outer class's
 * public constants are the column names shared by the templates, the sort logic and the rule
 * keeper.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWSync.SyncStatusFlag;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

/**
 * Holds the column constants and URI layout shared with the nested RoutesDS; BaseColumns supplies
 * the _ID name that populateRuleKeeper maps onto Route_Id.
 */
@Deprecated
public class DbRoutes_OLD implements BaseColumns, SysInfoStatusColumns {

    /**
     * Column names and aliases produced by the route queries below; callers use them in
     * projections and sort orders.
     */
    public final static String ROUTE_NAME = "RouteName";
    public final static String IS_ROUTE_ORDERED = "IsOrdered";
    public final static String ORDER_COUNT = "OrderCount";
    /**
     * Alias of the base query's per-route visit-day flag. Cycle 0, 5 or 11 needs today's weekday
     * to equal DayOfWeek. Cycle 1 and 2 need an odd or even day of month, and DayOfWeek 0 then
     * accepts any weekday. Cycle 3, and Cycle 4 or 12, need the year week number plus one to be
     * odd or even. Cycle 6, 7, 8 and 9 need the week of month to be even, a multiple of 3, exactly
     * 4 and exactly 5. Cycle 13 and 14 need year week plus one divisible by 3 or 4. The -1 and -2
     * rows hold 0.
     */
    public static final String IS_CURRENT_DAY = "isCurrentDay";
    public final static String ROUTE_OUTLETS_COUNT = "OutletsCount";
    /**
     * Rank column: 0 for real routes, 2 for route -2 and 3 for route -1. The possible-outlets
     * query sorts by it before RouteName, so real routes come first.
     */
    public final static String SORT_ORDER_NAME = "SortOrder";
    /**
     * Alias of the next visit date, formatted dd.mm.yyyy. For Cycle 0, 5 or 11 it is today plus
     * the gap to DayOfWeek. On a Wednesday (CurrenDay.Day 3), DayOfWeek 5 gives now +2 days.
     * DayOfWeek 1 lies earlier in the week, so it gives +(7-(3-1)) = +5 days, the next Monday. A
     * DayOfWeek equal to today gives today. Alternating cycles add another 7 or 14 days when their
     * parity test fails. The -1 and -2 rows, and DayOfWeek 0 with a Cycle other than 1 or 2, give
     * an empty string.
     */
    public final static String DATE_OF_VISIT = "DateOfVisit";

    /**
     * Token a caller may put inside its sort order. query swaps it for the default ordering, so
     * "IsOrdered DESC,[defaultSortOrder]" becomes "IsOrdered DESC,Priority,RouteName ASC" for the
     * outlet-state set.
     */
    public static final String DEFAULT_SORT_ORDER_NAME = "[defaultSortOrder]";
    
    public final static String ROUTE_ID = "Route_Id";
    
    public final static String SUM_ORDERS = "SumOrders";

    /**
     * First path segment of every route URI, and also the suffix of the MIME types.
     */
    private static final String ROUTE = "route";

    /**
     * Literal path segment between the route status and the outlet status.
     */
    private static final String OUTLET = "outlet";
    private static final String POSSIBLE_OUTLETS = "possible_outlets";
    /**
     * Sentinel status meaning no filter: when a status segment equals it, query adds no Status
     * condition.
     */
    public static final int STATUS_ALL_INT = 255;
    /**
     * Compared with the canonical form produced by toNumericLiteral, so a segment such as "0255"
     * also counts as the sentinel.
     */
    public static final String STATUS_ALL = Integer.toString(STATUS_ALL_INT);

    /**
     * Starts a URI with the content scheme, this provider's authority and the route segment;
     * callers append the remaining segments.
     */
    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uri = new Uri.Builder();
        uri.scheme("content");
        uri.authority("com.softserveinc.ssbs.swdata");
        uri.appendPath(ROUTE);
        return uri;
    }

    /**
     * getUriRouteStatusOutletStatus(1, 255) yields the path route/1/outlet/255. query reads
     * segment 1 as the route status and segment 3 as the outlet status, and 255 means that outlet
     * statuses are not filtered.
     */
    public static Uri getUriRouteStatusOutletStatus(int iRouteStatus, int iOutletStatus) {
        Uri.Builder uri = makeUriBuilder();
        uri.appendPath(Integer.toString(iRouteStatus));
        uri.appendPath(OUTLET);
        uri.appendPath(Integer.toString(iOutletStatus));
        return uri.build();
    }

    /**
     * Read-only data source for the three route URI patterns. query picks a SQL template by match
     * id, fills its placeholders and applies sort defaults. populateRuleKeeper declares the
     * columns callers may see.
     */
    public static class RoutesDS extends DataSourceReadOnlyUnit {
        /**
         * Indexed by URI_MATCH_ID_* and returned by getUris, so position k must hold the pattern
         * for match id k.
         */
        private static final String[] sUris;
        /**
         * getType indexes this array with the URI match id, so each type must sit at the same
         * index as its pattern in sUris.
         */
        private static final String[] sTypes;

        private static final int CONTENT_TYPES_COUNT = 3;

        private static final int ROUTE_CONTENT_TYPE_ITEM = 0;
        private static final int OUTLET_ROUTE_STATE_CONTENT_TYPE_DIR = 1;
        private static final int POSSIBLE_OUTLET_ROUTE_STATE_CONTENT_TYPE_DIR = 2;

        /**
         * Must equal the number of URI_MATCH_ID_* constants, which run 0 to 2, or the static block
         * would write past the array.
         */
        private static final int URI_MATCH_COUNT = 3;

        private static final int URI_MATCH_ID_ROUTE_ITEM = 0;
        private static final int URI_MATCH_ID_OUTLET_ROUTE_STATE_SET = 1;
        private static final int URI_MATCH_ID_POSSIBLE_OUTLET_ROUTE_STATE_SET = 2;

        /**
         * Used alone for the route item, and after Priority for the outlet-state set.
         */
        public static final String DEFAULT_SORT_ORDER = ROUTE_NAME + " ASC";

        static {
            // Fills both arrays once at class load, before getUris or getType can read them.
            sUris = new String[URI_MATCH_COUNT];

            // Patterns are relative to the authority, and in all three patterns segment 1 is the
            // route status or route id that query parses.
            sUris[URI_MATCH_ID_ROUTE_ITEM] = ROUTE + "/*";
            // Segment 3 holds the outlet status: route/2/outlet/3 lists routes with Status 2 and
            // counts only outlets with Status 3.
            sUris[URI_MATCH_ID_OUTLET_ROUTE_STATE_SET] = ROUTE + "/*" + "/" + OUTLET + "/#";
            // No outlet-status segment here; query fixes the accepted outlet statuses itself.
            sUris[URI_MATCH_ID_POSSIBLE_OUTLET_ROUTE_STATE_SET] = ROUTE + "/*/possible_outlets";

            sTypes = new String[CONTENT_TYPES_COUNT];

            // Single-row type for a route item; the two set types below are the same string.
            sTypes[ROUTE_CONTENT_TYPE_ITEM] = "vnd.android.cursor.item/com.softserveinc.ssbs.swdata." + ROUTE;
            sTypes[OUTLET_ROUTE_STATE_CONTENT_TYPE_DIR] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata." + ROUTE;
            sTypes[POSSIBLE_OUTLET_ROUTE_STATE_CONTENT_TYPE_DIR] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata." + ROUTE;
        }

        /**
         * Route list as a parenthesised subquery of three UNION ALL branches. The first returns
         * each route with Route_Id above -1, counting outlets linked through a tblOutletRoutes row
         * with Status 2, plus isCurrentDay and DateOfVisit; SortOrder 0, Priority 3. The second
         * returns route -1 with a count of every outlet; SortOrder 3, Priority 1. It appears when
         * [showAllRoutesRoute] is 1 or preference 324 has value 1. The third returns route -2,
         * counting outlets with no Status 2 link; SortOrder 2, Priority 2.
         */
        private static final String sBaseQueryCommand = "(SELECT (r.Route_Id)Route_Id,r.RouteName,r.IsOrdered,r.Status,COUNT(o.Ol_Id)OutletsCount, 0 AS SortOrder, 3 AS Priority " +
                ",(CASE WHEN r.Cycle = 0 OR r.Cycle = 5 OR r.Cycle = 11 THEN CurrenDay.Day = r.DayOfWeek" +
                " WHEN r.Cycle = 1 THEN (CASE WHEN r.DayOfWeek = 0 THEN CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 1 " +
                " ELSE (CurrenDay.Day = r.DayOfWeek AND CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 1) END) " +
                "WHEN r.Cycle = 2 THEN (CASE WHEN r.DayOfWeek = 0 THEN CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 0 " +
                "ELSE (CurrenDay.Day = r.DayOfWeek AND CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 0) END) " +
                "WHEN r.Cycle = 3 THEN (CurrenDay.Day = r.DayOfWeek AND (CAST (strftime('%W', 'now', 'localtime') as integer)+1) %2 = 1) " +
                "WHEN r.Cycle = 4  OR r.Cycle = 12 THEN (CurrenDay.Day = r.DayOfWeek AND (CAST (strftime('%W', 'now', 'localtime') as integer)+1) %2 = 0) " +
                "WHEN r.Cycle = 6 THEN (CurrenDay.Day = r.DayOfWeek AND CurrenDay.Week %2 = 0) WHEN r.Cycle = 7 THEN (CurrenDay.Day = r.DayOfWeek AND CurrenDay.Week %3 = 0)" +
                " WHEN r.Cycle = 8 THEN (CurrenDay.Day = r.DayOfWeek AND CurrenDay.Week = 4) WHEN r.Cycle = 9 THEN (CurrenDay.Day = r.DayOfWeek AND CurrenDay.Week = 5) " +
                "WHEN r.Cycle = 13 THEN (CurrenDay.Day = r.DayOfWeek AND ((CAST (strftime('%W', 'now', 'localtime') as integer)+1) %3) = 0) " +
                " WHEN r.Cycle = 14 THEN (CurrenDay.Day = r.DayOfWeek AND ((CAST (strftime('%W', 'now', 'localtime') as integer)+1) %4) = 0) " +
                " END) isCurrentDay " +
                ",(CASE WHEN r.DayOfWeek = 0 THEN (CASE WHEN r.Cycle = 1 THEN (CASE WHEN CAST (strftime('%d', 'now', 'localtime') AS integer)%2=1 " +
                "THEN strftime('%d.%m.%Y', 'now', 'localtime') ELSE strftime('%d.%m.%Y', 'now', 'localtime', '+1 day') END) " +
                "WHEN r.Cycle = 2 THEN (CASE WHEN CAST (strftime('%d', 'now', 'localtime') AS integer)%2=0 THEN strftime('%d.%m.%Y', 'now', 'localtime') " +
                "WHEN CAST (strftime('%d', 'now', 'localtime', '+1 day') AS integer)%2=0 THEN strftime('%d.%m.%Y', 'now', 'localtime', '+1 day') " +
                "ELSE strftime('%d.%m.%Y', 'now', 'localtime', '+2 day') END) ELSE '' END) " +
                "WHEN r.Cycle = 6 THEN ( SELECT (CASE WHEN (CAST((strftime('%W', Date.Now) - strftime('%W','now','localtime', 'start of month')) as integer)+1) %2 = 0 " +
                "THEN (CASE WHEN CAST(strftime('%m', Date.Now) as integer) <> CAST(strftime('%m', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextMonthDate,'+'|| (8-REPLACE(strftime('%w', NextMonthDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (Date.Now, 'start of month') NextMonthDate ))ELSE strftime('%d.%m.%Y', Date.Now) END) ELSE ( " +
                "SELECT (CASE WHEN CAST(strftime('%m', NextWeekDate) as integer) <> CAST(strftime('%m', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextMonthDate,'+'|| (8-REPLACE(strftime('%w', NextMonthDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (NextWeekDate, 'start of month') NextMonthDate ) ) ELSE strftime ('%d.%m.%Y', NextWeekDate) END) " +
                "FROM ( SELECT date(Date.Now, '+7 day') NextWeekDate ))END)FROM ( SELECT (CASE WHEN r.DayOfWeek  < CurrenDay.Day THEN " +
                "(SELECT date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day') )" +
                "ELSE (SELECT date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day') )END) Now ) Date\t) " +
                "WHEN r.Cycle = 7 THEN ( SELECT (CASE WHEN (CAST((strftime('%W', Date.Now) - strftime('%W','now','localtime', 'start of month')) as integer)+1) %3 = 0 " +
                "THEN ( SELECT (CASE WHEN CAST(strftime('%m', Date.Now) as integer) <> CAST(strftime('%m', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextMonthDate,'+'|| (15 - REPLACE(strftime('%w', NextMonthDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (Date.Now, 'start of month') NextMonthDate ) ) ELSE strftime('%d.%m.%Y', Date.Now) END))" +
                "ELSE ( SELECT (CASE WHEN CAST(strftime('%m', NextWeekDate) as integer) <> CAST(strftime('%m', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextMonthDate,'+'|| (15 - REPLACE(strftime('%w', NextMonthDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (NextWeekDate, 'start of month') NextMonthDate ) ) ELSE strftime('%d.%m.%Y', NextWeekDate) END) " +
                "FROM ( SELECT date(Date.Now, '+'||(14/((CAST(strftime('%W', Date.Now) as integer) - CAST(strftime('%W', 'now', 'localtime', 'start of month') as integer)+1) %3))||' day') NextWeekDate ) ) END) FROM ( " +
                "SELECT (CASE WHEN r.DayOfWeek  < CurrenDay.Day THEN ( SELECT date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) " +
                "ELSE ( SELECT date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day') ) END) Now ) Date\t) " +
                "WHEN r.Cycle = 8 THEN ( SELECT strftime('%d.%m.%Y', Date,'+'|| (22-REPLACE(strftime('%w', Date),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date('now', 'localtime', 'start of month','+'|| (((CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer)>= 3) AND " +
                " CurrenDay.Day>r.DayOfWeek ) OR " +
                " (CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer)> 3)) ||' month') Date ) ) " +
                "WHEN r.Cycle = 9 THEN strftime('%d.%m.%Y',( SELECT  date(mt.FDate, '-'||(mt.Day-1)||' day') FROM ( " +
                "SELECT t.SetOfMonth SetOfMonth, (CASE WHEN t.WeekNUmber = 5 THEN CAST (REPLACE ( strftime ('%w', date(Date, '-'|| REPLACE (strftime('%w', Date),0,7) ||' day')),0,7) as integer) " +
                "ELSE CAST (REPLACE (strftime ('%w',Date), 0, 7) as integer) END) Day, (CASE WHEN t.WeekNUmber = 5 THEN date(Date, '-'|| REPLACE (strftime('%w', Date),0,7) ||' day') ELSE Date END) FDate " +
                " FROM ( SELECT SetOfMonth SetOfMonth, CAST((strftime('%W', DATE) - strftime('%W', DATE, 'start of month')) as integer) WeekNumber, Date Date " +
                " FROM ( SELECT 0 SetOfMonth, date('now', 'localtime', 'start of month', '+1 month', '-1 day') Date UNION ALL " +
                "SELECT 1 SetOfMonth, date('now', 'localtime', 'start of month', '+2 month', '-1 day') Date UNION ALL SELECT 2 SetOfMonth, date('now', 'localtime', 'start of month', '+3 month', '-1 day') Date UNION ALL " +
                "SELECT 3 SetOfMonth, date('now', 'localtime', 'start of month', '+4 month', '-1 day') Date UNION ALL SELECT 4 SetOfMonth, date('now', 'localtime', 'start of month', '+5 month', '-1 day') Date UNION ALL " +
                "SELECT 5 SetOfMonth, date('now', 'localtime', 'start of month', '+6 month', '-1 day') Date UNION ALL SELECT 6 SetOfMonth, date('now', 'localtime', 'start of month', '+7 month', '-1 day') Date UNION ALL " +
                "SELECT 7 SetOfMonth, date('now', 'localtime', 'start of month', '+8 month', '-1 day') Date UNION ALL SELECT 8 SetOfMonth, date('now', 'localtime', 'start of month', '+9 month', '-1 day') Date UNION ALL " +
                "SELECT 9 SetOfMonth, date('now', 'localtime', 'start of month', '+10 month', '-1 day') Date UNION ALL SELECT 10 SetOfMonth, date('now', 'localtime', 'start of month', '+11 month', '-1 day') Date UNION ALL " +
                "SELECT 11 SetOfMonth, date('now', 'localtime', 'start of month', '+12 month', '-1 day') Date UNION ALL SELECT 12 SetOfMonth, date('now', 'localtime', 'start of month', '+13 month', '-1 day') Date ) " +
                ") t WHERE t.WeekNumber > 3 ) mt WHERE r.DayOfWeek <= mt.DAY " +
                "AND mt.SetOfMonth >= ((CurrenDay.Day > r.DayOfWeek" +
                " AND CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer) >= 4) OR " +
                "CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer) > 4 ) " +
                "ORDER BY mt.SetOfMonth LIMIT 1 ), 'weekday '|| replace(r.DayOfWeek,7,0)) " +
                "WHEN r.Cycle = 13 THEN ( SELECT (CASE WHEN (CAST(strftime('%W', Date.Now) as integer)+1)  %3 = 0 " +
                "THEN ( SELECT (CASE  WHEN CAST(strftime('%Y', Date.Now) as integer) <> CAST(strftime('%Y', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextYearDate,'+'|| (15-REPLACE(strftime('%w', NextYearDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (Date.Now, 'start of year') NextYearDate) ) ELSE strftime('%d.%m.%Y', Date.Now) END) ) " +
                "ELSE ( SELECT (CASE WHEN CAST(strftime('%Y', NextDate) as integer) <> CAST(strftime('%Y', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextYearDate,'+'|| (15-REPLACE(strftime('%w', NextYearDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (NextDate, 'start of year') NextYearDate ) ) ELSE strftime('%d.%m.%Y', NextDate) END) " +
                "FROM ( SELECT date(Date.Now, '+'||(14/((CAST(strftime('%W', Date.Now) as integer)+1) %3))||' day') NextDate ) ) END) FROM ( " +
                "SELECT (CASE WHEN r.DayOfWeek  < CurrenDay.Day THEN (SELECT date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day') ) " +
                "ELSE  (SELECT date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day') ) END) Now ) Date ) " +
                "WHEN r.Cycle = 14 THEN ( SELECT (CASE WHEN (CAST(strftime('%W', Date.Now) as integer)+1) %4 = 0 " +
                "THEN ( SELECT (CASE  WHEN CAST(strftime('%Y', Date.Now) as integer) <> CAST(strftime('%Y', 'now', 'localtime') as integer) THEN " +
                " ( SELECT strftime('%d.%m.%Y', NextYearDate,'+'|| (22-REPLACE(strftime('%w', NextYearDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (Date.Now, 'start of year') NextYearDate ) ) ELSE strftime('%d.%m.%Y', Date.Now) END) ) " +
                "ELSE ( SELECT (CASE WHEN CAST(strftime('%Y', NextDate) as integer) <> CAST(strftime('%Y', 'now', 'localtime') as integer) THEN " +
                "( SELECT strftime('%d.%m.%Y', NextYearDate,'+'|| (22-REPLACE(strftime('%w', NextYearDate),'0', '7')) ||' day', 'weekday '|| REPLACE(r.DayOfWeek, 7,0)) FROM ( " +
                "SELECT date (NextDate, 'start of year') NextYearDate ) ) ELSE strftime('%d.%m.%Y', NextDate) END) " +
                "FROM ( SELECT (CASE WHEN (CAST(strftime('%W', Date.Now) as integer)+1) %4 = 1 THEN date(Date.Now, '+21 day') " +
                "WHEN (CAST(strftime('%W', Date.Now) as integer)+1) %4 = 2 THEN date(Date.Now, '+14 day') ELSE date(Date.Now, '+7 day') END) NextDate ) ) END) " +
                "FROM ( SELECT (CASE WHEN r.DayOfWeek  < CurrenDay.Day THEN (SELECT date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day') )" +
                " ELSE  (SELECT date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day') ) END) Now ) Date ) " +
                "WHEN r.DayOfWeek  < CurrenDay.Day THEN (CASE WHEN r.Cycle = 0 OR r.Cycle = 5 OR r.Cycle = 11 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) " +
                "WHEN r.Cycle = 1 THEN (CASE WHEN CAST (strftime('%d', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) AS integer)%2=1 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(14-(CurrenDay.Day - r.DayOfWeek))||' day')) END) " +
                "WHEN r.Cycle = 2 THEN (CASE WHEN CAST (strftime('%d', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) AS integer)%2=0 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(14-(CurrenDay.Day - r.DayOfWeek))||' day')) END) " +
                "WHEN r.Cycle = 3 THEN  (CASE  " +
                "WHEN (CAST (strftime('%W', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) as integer)+1)%2=1  THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day'))  " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(14-(CurrenDay.Day - r.DayOfWeek))||' day'))  END) " +
                "WHEN r.Cycle = 4 OR r.Cycle = 12 THEN (CASE WHEN (CAST (strftime('%W', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) as integer)+1)%2=0 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7-(CurrenDay.Day - r.DayOfWeek))||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(14-(CurrenDay.Day - r.DayOfWeek))||' day')) END) " +
                "END) " +
                "WHEN r.DayOfWeek  >= CurrenDay.Day THEN (CASE WHEN r.Cycle = 0 OR r.Cycle = 5 OR r.Cycle = 11 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day'))\t" +
                "WHEN r.Cycle = 1 THEN (CASE WHEN  CAST (strftime('%d', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day')) AS integer)%2=1 " +
                "THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day')) " +
                "WHEN  CAST (strftime('%d', date('now', 'localtime', '+'||(7+(r.DayOfWeek-CurrenDay.Day))||' day')) AS integer)%2=1 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7+(r.DayOfWeek-CurrenDay.Day))||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(14+(r.DayOfWeek-CurrenDay.Day))||' day')) END) " +
                "WHEN r.Cycle = 2 THEN (CASE WHEN  CAST (strftime('%d', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day')) AS integer)%2=0 " +
                "THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day')) " +
                "WHEN  CAST (strftime('%d', date('now', 'localtime', '+'||(7+(r.DayOfWeek-CurrenDay.Day))||' day')) AS integer)%2=0 THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7+(r.DayOfWeek-CurrenDay.Day))||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(14+(r.DayOfWeek-CurrenDay.Day))||' day')) END) " +
                "WHEN r.Cycle = 3 THEN (CASE WHEN (CAST (strftime('%W', 'now', 'localtime') as integer)+1)%2=1 " +
                "THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7+(r.DayOfWeek-CurrenDay.Day))||' day')) END) " +
                "WHEN r.Cycle = 4 OR r.Cycle = 12 THEN (CASE WHEN (CAST (strftime('%W', 'now', 'localtime') as integer)+1)%2=0 " +
                "THEN strftime('%d.%m.%Y', date('now', 'localtime', '+'||(r.DayOfWeek-CurrenDay.Day)||' day')) " +
                "ELSE strftime('%d.%m.%Y', date('now', 'localtime', '+'||(7+(r.DayOfWeek-CurrenDay.Day))||' day')) END) " +
                "END)ELSE '' END) DateOfVisit FROM tblRoutes r " +
                "LEFT JOIN tblOutletRoutes tor ON (r.Route_Id=tor.Route_Id AND tor." +
                "Status=2)" +
                "LEFT JOIN tblOutlets o ON (o.Ol_Id=tor.Ol_Id [OUTLET_STATUS])" + //Actual outlets as per today(actual Outlets)
                // current day of week (Monday=1 ... Sunday=7) and week of month
                "LEFT JOIN (SELECT CAST (replace(strftime('%w', 'now', 'localtime'),'0','7') as integer) Day, (CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer)+1) Week ) CurrenDay " +

                "WHERE (r.Route_Id>-1)" +
                "GROUP BY r.Route_Id " +
                "UNION ALL " +
                "SELECT r.Route_Id,r.RouteName,r.IsOrdered,r.Status,(SELECT COUNT(o.Ol_Id) FROM tblOutlets o WHERE 1=1 [OUTLET_STATUS])OutletsCount, 3 AS SortOrder, 1 AS Priority ,0 isCurrentDay," +
                " '' DateOfVisit FROM tblRoutes r " +
                "WHERE r.Route_Id=-1 AND ([showAllRoutesRoute] OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=324 AND PrefValue=1)) " + //ALL OUTLETS
                "UNION ALL " +
                "SELECT r.Route_Id,r.RouteName,r.IsOrdered," +
                "r.Status,(SELECT COUNT(o.Ol_Id) FROM tblOutlets o WHERE NOT EXISTS(SELECT 1 FROM tblOutletRoutes tor WHERE tor.Ol_Id=o.Ol_Id AND tor." +
                "Status=2)[OUTLET_STATUS]) OutletsCount,2 AS SortOrder, 2 AS Priority ,0 isCurrentDay," +
                " '' DateOfVisit FROM tblRoutes r WHERE r.Route_Id=-2)";  //NOT ASSIGNED OUTLETS

        /**
         * Token that appears in the outlet join and in both subquery counts of the base query.
         * String.replace substitutes every occurrence, so one outlet filter applies to all three
         * branches.
         */
        private static final String sOutletStateFilterExpression = "[OUTLET_STATUS]";
        
        /**
         * Wraps the base query and left-joins today's order totals. An order counts when its card
         * and header both have Edit 0 and OlCardDate is today's local date. If preference 110 has
         * a nonzero value, the card must also be unsynced. Each order adds OlOrderAmount plus
         * VAT_Sum. When [routeId] is -1, or no preference -302 row with value 0 exists, orders are
         * grouped and joined under RealRoute. Otherwise they are grouped by the outlet's route
         * link and joined on matching Route_Id.
         */
        private static final String sRouteItemQuery="(SELECT * FROM "+sBaseQueryCommand+" a LEFT JOIN "
                +"(SELECT Ol_Id, CASE WHEN [routeId]=-1 THEN -1 ELSE Route_Id END AS Route_Id,COUNT(OrderNo) OrderCount, SUM(SumOrders) SumOrders, ([routeId]) RealRoute "
                +"FROM (SELECT DISTINCT ch.Ol_Id,(CASE WHEN [routeId]=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL THEN ch."+ROUTE_ID+
                " ELSE olr." + ROUTE_ID + " END) Route_Id, OrderNo, (oh.OlOrderAmount+oh.VAT_Sum) SumOrders"
                +" FROM tblOutletOrderH oh, "+
                "tblOutletCardH ch, tblOutletRoutes olr"
                +" WHERE oh.OlCard_Id=ch.OlCard_Id"
                +" AND ch.Edit=0 AND oh.Edit = 0 "
                +" AND ch.Ol_Id=olr.Ol_Id "
                +"AND ((SELECT 1 FROM tblPreferences WHERE Pref_Id=110 AND PrefValue<>0) IS NULL OR "+ SyncStatusFlag.qryIsNotSynced("ch.SyncStatus")+")"
                +" AND DATE(OlCardDate)=DATE(julianday('now','localtime')))"
                +"GROUP BY CASE WHEN (RealRoute=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL) THEN RealRoute ELSE Route_Id END"
                +") orderInfo"
                +" ON (CASE WHEN (RealRoute=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL) THEN RealRoute ELSE (a.Route_Id=orderInfo.Route_Id) END))";

        /**
         * Works because match ids and type indices line up: match 1 (outlet-route state set)
         * returns the dir type.
         */
        @Override
        public String getType(int iUriMatchId) {
            return sTypes[iUriMatchId];
        }

        /**
         * Returns the static array itself, so callers must not modify it.
         */
        @Override
        public String[] getUris() {
            return sUris;
        }

        /**
         * Builds the table text by placeholder replacement, adds WHERE fragments and a sort order,
         * then runs the query. Unknown match ids throw before any SQL is built.
         */
        @Override
        protected Cursor query(int iUriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Select the table
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
            // Set in every non-throwing switch branch; holds the fully substituted subquery used
            // as the FROM source.
            String sTables;
            // Set only for the route item, whose id filter is appended after the switch.
            String sRouteIdWhereString = null;
            // Stays empty unless a branch sets an outlet filter, so a leftover [OUTLET_STATUS]
            // token is later replaced by nothing.
            String sOutletStatusExpression="";
            // Spliced into the SQL as the literal 0 or 1, which acts as a boolean in the -1
            // route's WHERE.
            String showAllRoutesRoute = "0";
            
            // selectionArgs serves only as this flag and is never bound to the query; when
            // non-null it must have at least one element.
            if (selectionArgs != null && selectionArgs[0].equals("1")) {
            	showAllRoutesRoute = "1";
            }

            switch (iUriMatchId) {
                case URI_MATCH_ID_OUTLET_ROUTE_STATE_SET:
                    // Drops routes that count no outlets, including the -1 and -2 rows when their
                    // counts are 0.
                    qb.appendWhere("OutletsCount<>0");
                    // For route/3/outlet/1 the path segments are [route, 3, outlet, 1], so index 1
                    // is the route status.
                    String sRouteFilter = toNumericLiteral(uri.getPathSegments().get(1));
                    // The condition starts with AND because it extends OutletsCount<>0 in the same
                    // WHERE text.
                    if (sRouteFilter.compareTo(STATUS_ALL) != 0) {
                        qb.appendWhere(" AND Status=" + sRouteFilter);
                    }

                    // Index 3 is the outlet status, parsed to a plain integer before it reaches
                    // the SQL text.
                    String sOutletFilter = toNumericLiteral(uri.getPathSegments().get(3));

                    if (sOutletFilter.compareTo(STATUS_ALL) != 0) {
                        // The condition lands inside the outlet join and subquery counts, so it
                        // changes OutletsCount rather than filtering rows directly.
                        sOutletStatusExpression= " AND o.Status=" + sOutletFilter;
                    }
                    // Replaces the outlet token in all three branches before the
                    // showAllRoutesRoute flag is filled in.
                    sTables = sBaseQueryCommand.replace(sOutletStateFilterExpression, sOutletStatusExpression);
                    sTables = sTables.replace("[showAllRoutesRoute]", showAllRoutesRoute);
                    // With no sort order, rows go by Priority and then RouteName ASC, so route -1
                    // (Priority 1) precedes -2 (Priority 2) and the real routes (Priority 3).
                    if (TextUtils.isEmpty(sortOrder)){
                        sortOrder = "Priority,"+RoutesDS.DEFAULT_SORT_ORDER;
                    }
                    else {
                        // A caller sort order without the token is used unchanged, with no
                        // Priority prefix.
                        sortOrder=sortOrder.replace (DEFAULT_SORT_ORDER_NAME, "Priority,"+RoutesDS.DEFAULT_SORT_ORDER);
                    }
                    break;
                case URI_MATCH_ID_POSSIBLE_OUTLET_ROUTE_STATE_SET:
                    // Same route-status handling as the outlet-state set, but the outlet statuses
                    // are fixed below rather than read from the URI.
                    qb.appendWhere("OutletsCount<>0");
                    String sRouteFilter1 = toNumericLiteral(uri.getPathSegments().get(1));
                    if (sRouteFilter1.compareTo(STATUS_ALL) != 0) {
                        qb.appendWhere(" AND Status=" + sRouteFilter1);
                    }
                    
                    // By default the list closes as IN (2, 3). When the I_APPLY_ALT_DICT_CHANGES
                    // preference is 2 and the flag is "0", it becomes IN (2).
                    String strUniqueValues = ", 3)";
                	if (Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 2 && showAllRoutesRoute.equals("0")) {
                		strUniqueValues = ")";
                	}                    
                    // Example result: " AND o.Status IN (2, 3)".
                    sOutletStatusExpression = " AND o.Status IN (2" + strUniqueValues;
                    sTables = sBaseQueryCommand.replace(sOutletStateFilterExpression, sOutletStatusExpression);
                    sTables = sTables.replace("[showAllRoutesRoute]", showAllRoutesRoute);
                    if (TextUtils.isEmpty(sortOrder)){
                        // SortOrder first places real routes (0) before route -2 (2) and route -1
                        // (3).
                        sortOrder = SORT_ORDER_NAME + "," + ROUTE_NAME;
                    }
                    else {
                        // The caller's order stays primary: "IsOrdered" becomes
                        // "IsOrdered,SortOrder,RouteName".
                        sortOrder = sortOrder + "," + SORT_ORDER_NAME + "," + ROUTE_NAME;
                    }

                    break;
                case URI_MATCH_ID_ROUTE_ITEM:
                    // Segment 1 here is the route id rather than a status; -1 and -2 select the
                    // synthetic rows.
                    String sRouteIdString = toNumericLiteral(uri.getPathSegments().get(1));
                    sRouteIdWhereString = ROUTE_ID + "=" + sRouteIdString;
                    // [routeId] occurs several times in the item query, and replace substitutes
                    // each occurrence.
                    sTables= sRouteItemQuery.replace("[routeId]", sRouteIdString);
                    sTables = sTables.replace("[showAllRoutesRoute]", showAllRoutesRoute);
                    if (TextUtils.isEmpty(sortOrder)){
                        sortOrder = DEFAULT_SORT_ORDER;
                    }
                    else {
                        // A caller sort order without the token is kept as is.
                        sortOrder=sortOrder.replace(DEFAULT_SORT_ORDER_NAME, DEFAULT_SORT_ORDER);
                    }
                    break;
                default:
                    // Reached for any match id outside 0 to 2.
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            // Only the route item sets this, and its WHERE has no earlier fragment, so it needs no
            // AND.
            if (sRouteIdWhereString != null) {
                qb.appendWhere(sRouteIdWhereString);
            }
            // Limits and maps the returned columns to those declared in the rule keeper.
            qb.setProjectionMap(getProjection());
            // The item branch never fills the outlet token, so this clears it there. In the other
            // branches the token is already gone and nothing changes.
            sTables=sTables.replace(sOutletStateFilterExpression, sOutletStatusExpression);
            qb.setTables(sTables);
            qb.buildQuery(projection, selection, null, null, null, sortOrder, null);

            // The selection is passed but selectionArgs are not, so any values in a caller's
            // selection must be written inline.
            return qb.query(db, projection, selection, null, null, null, sortOrder);
        }

        /**
         * Parses the trimmed segment as a long and prints it back, so only a plain integer enters
         * the SQL text: " 007" becomes "7" and "-1" stays "-1". Text that is not a long, such as
         * "abc" or a value beyond the long range, throws IllegalArgumentException with the parse
         * error as its cause.
         */
        private static String toNumericLiteral(String value) {
            try {
                return Long.toString(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid numeric URI segment: " + value, e);
            }
        }

        /**
         * Registers the possible-outlets pattern against the three tables its query reads; it is
         * the one pattern registered here.
         */
        @Override
        protected void registerNotificationUris() {
            UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_POSSIBLE_OUTLET_ROUTE_STATE_SET],
                    "tblRoutes", "tblOutletRoutes", "tblOutlets");
        }

        /**
         * Declares each column a cursor may expose, with its source column and no action rules.
         */
        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // _ID is backed by Route_Id, the same source as ROUTE_ID, so code that reads _id gets
            // the route id.
            ruleKeeper.add(_ID, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, ROUTE_ID);
            ruleKeeper.add(ROUTE_ID, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, ROUTE_ID);
            ruleKeeper.add(ROUTE_NAME, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, ROUTE_NAME);
            ruleKeeper.add(IS_ROUTE_ORDERED, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, IS_ROUTE_ORDERED);
            ruleKeeper.add(ROUTE_OUTLETS_COUNT, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, ROUTE_OUTLETS_COUNT);
            // Status is named literally because the outer class declares no constant for it.
            ruleKeeper.add("Status", null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, "Status");
            ruleKeeper.add(ORDER_COUNT, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, ORDER_COUNT);
            // Present only in the route item query, from the joined order totals.
            ruleKeeper.add(SUM_ORDERS, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, SUM_ORDERS);
            ruleKeeper.add(IS_CURRENT_DAY, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, IS_CURRENT_DAY);
            ruleKeeper.add(DATE_OF_VISIT, null, null, RuleKeeper.Rule.NO_ACTION, RuleKeeper.Rule.NO_ACTION, DATE_OF_VISIT);
        }
    }
}
