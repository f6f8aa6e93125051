/*
 * Prepares data for a day-by-day bar chart of visits and orders, and the date range that chart
 * covers. getStats runs one query that yields a row for each of the last allDays days, counting
 * records only within the last ourDays days. It appends one entry per row to three BarEntry lists
 * keyed by day of month, then loads legend labels for the visit sources found in the third,
 * possibly stacked, series. Bracketed placeholders in the SQL are filled by string replacement
 * before each query runs.
 */
package com.solroren.sw.SWE.main_board.db;

import android.database.Cursor;

import com.github.mikephil.charting.data.BarEntry;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;

import java.util.List;

public class DbVisitsOrdersInformation {

    /**
     * The dates CTE yields allDays offsets: with allDays 7 the LIMIT is 6 + 1 = 7, giving today
     * back to six days ago. Days outside ourDays still get a row, with counts of 0. otherOrders is
     * filled only when preference 645 is '1', and in that case visits and orders keep only
     * VisitSource 0. OtherOrders is a comma list of counts per source in the same order as
     * VisitSources, with positive sources first and -1 last; with no sources the two columns fall
     * back to 0 and ''.
     */
    private static final String SQL_AMOUNT_ENTRIES_IN_CURRENT_MONTH =
            "WITH dates(x) AS (" +
                    " SELECT 0 UNION ALL SELECT x+1 FROM dates LIMIT (julianday('now','localtime') - julianday('now','localtime', '-[all_days] day', '+1 day') + 1)" +
                    " )" +
                    " ,days AS (SELECT date('now','localtime', '-' || x || ' days') as Date FROM dates" +
                    " )" +
                    " ,otherOrders(Date, VisitSource, cnt) AS (SELECT date(o.OLOrderDate) Date, v.VisitSource, count(*) cnt" +
                    " FROM tblOutletOrderH o, tblOutletCardH v" +
                    " WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=645 AND PrefValue='1')" + // Pref-645
                    " AND date(o.OLOrderDate) > date('now','localtime','-[our_days] day')" +
                    " AND date(o.OLOrderDate) <= date('now','localtime')" +
                    " AND o.OLCard_Id=v.OLCard_Id" +
                    " AND v.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUser)" +
                    " AND v.Draft=0 AND v.Edit=0 AND (v.VisitSource=-1 OR v.VisitSource>0)" +
                    " GROUP BY date(o.OLOrderDate), v.VisitSource" +
                    " )" +
                    " SELECT cast(strftime('%d', d.Date) as int) Day, ifnull(v.cnt, 0) Visits, ifnull(o.cnt, 0) Orders, ifnull(oo.cnt, 0) OtherOrders, ifnull(oo.VisitSources, '') VisitSources" +
                    " FROM days d" +
                    " LEFT JOIN (SELECT date(OLCardDate) Date, count(*) cnt" +
                    " FROM tblOutletCardH" +
                    " WHERE date(OLCardDate) > date('now','localtime','-[our_days] day')" +
                    " AND date(OLCardDate) <= date('now','localtime')" +
                    " AND OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUser)" +
                    " AND Draft=0 AND Edit=0 AND QuickOrder=0 AND ifnull(VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0)" +
                    " AND (Inaccessible=0 OR NOT (SELECT Value FROM tblMobileModuleUserOptions WHERE Code='ExcludeOutletsWithOrdersOutOfVisitFromVisitPlan'))" +
                    " AND (VisitSource=0 OR NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=645 AND PrefValue='1'))" + // Pref-645
                    "GROUP BY date(OLCardDate)" +
                    " ) v ON d.Date=v.Date" +
                    " LEFT JOIN (SELECT date(o.OLOrderDate) Date, count(*) cnt" +
                    " FROM tblOutletOrderH o, tblOutletCardH v" +
                    " WHERE date(o.OLOrderDate) > date('now','localtime','-[our_days] day')" +
                    " AND date(o.OLOrderDate) <= date('now','localtime')" +
                    " AND o.OLCard_Id=v.OLCard_Id" +
                    " AND v.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUser)" +
                    " AND v.Draft=0 AND v.Edit=0" +
                    " AND (v.VisitSource=0 OR NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=645 AND PrefValue='1'))" + // Pref-645
                    " GROUP BY date(o.OLOrderDate)" +
                    " ) o ON d.Date=o.Date" +
                    " LEFT JOIN (SELECT Date, group_concat(VisitSource) VisitSources, group_concat(cnt) cnt" +
                    " FROM (SELECT d.Date, vs.VisitSource, ifnull(oo.cnt,0) cnt" +
                    " FROM days d, (SELECT DISTINCT VisitSource FROM otherOrders) vs" +
                    " LEFT JOIN otherOrders oo ON oo.Date=d.Date" +
                    " AND oo.VisitSource=vs.VisitSource" +
                    " ORDER BY d.Date, vs.VisitSource<0, vs.VisitSource" +
                    " )" +
                    " GROUP BY Date" +
                    " ) oo ON d.Date=oo.Date" +
                    " ORDER BY d.Date";

    /**
     * Id -1 takes the bound label and positive ids come from the global lookup; listing positive
     * ids first and -1 last matches the stack order of the chart query.
     */
    private static final String SQL_GET_LEGEND_LABELS =
            "SELECT Id, Label FROM " +
                    "(SELECT -1 Id, ? Label UNION ALL " +
                    "SELECT LKey, LValue FROM tblGlobalLookup " +
                    "WHERE TableName='tblOutletCardH' and FieldName='VisitSource' AND LKey>0) " +
                    "WHERE Id IN([stackLabelIds]) ORDER BY Id<0, Id";

    /**
     * With 7 days the range runs from six days ago to today, formatted as day.month.year.
     */
    private static final String SQL_VISITS_AND_ORDERS_DAYS_INTERVAL =
            "SELECT strftime( '%d.%m.%Y', date('now','localtime', '-[all_days] days', '+1 day')) MinDay, " +
            "strftime( '%d.%m.%Y', date('now','localtime')) MaxDay";

    private static final String COLUMN_MIN_DAY = "MinDay";
    private static final String COLUMN_MAX_DAY = "MaxDay";
    /**
     * Collect information for displaying in histogram.
     * Use SQL query {@code SQL_AMOUNT_ENTRIES_IN_CURRENT_MONTH}.
     * It returns Day of month, amount of non-order visits, orders and orders created outside visits
     *
     * @param ourDays     number of days for which visits and orders are counted
     * @param allDays     number of days shown in the histogram
     * @param visits      list of Non-order visits to store data
     * @param orders      list of Visits with order amounts to store data
     * @param otherOrders list of Orders created outside visit amounts to store data
     * @param stackLabel  list of legend labels
     */
    public static void getStats(int ourDays, int allDays, List<BarEntry> visits,
                                List<BarEntry> orders, List<BarEntry> otherOrders, List<String> stackLabel) {

        String stackLabelIds = null;
        // Entries are appended to the caller's lists, which are not cleared first; the cursor is
        // closed by try-with-resources.
        try (Cursor c = MainDbProvider.query(SQL_AMOUNT_ENTRIES_IN_CURRENT_MONTH
                .replace("[our_days]", String.valueOf(ourDays))
                .replace("[all_days]", String.valueOf(allDays)))) {
            if (c.moveToFirst()) {
                // VisitSources is read from the first row only; the query cross-joins every day
                // with every source, so each row carries the same list.
                stackLabelIds = c.getString(4);
                do {
                    // The x value is the day of month, so a range crossing a month boundary yields
                    // values such as 30, 31, 1, 2.
                    visits.add(new BarEntry(c.getInt(0), c.getInt(1)));
                    orders.add(new BarEntry(c.getInt(0), c.getInt(2)));
                    // With no sources the column reads "0", giving one plain value; with several,
                    // e.g. "2,0,1", the parsed floats become a stacked entry.
                    String[] str = c.getString(3).split(",");
                    float[] number = new float[str.length];

                    for (int i = 0; i < str.length; i++) {
                        number[i] = Float.parseFloat(str[i]);
                    }

                    if(str.length > 1) {
                        otherOrders.add(new BarEntry(c.getInt(0), number));
                    } else {
                        otherOrders.add(new BarEntry(c.getInt(0), number[0]));
                    }

                } while (c.moveToNext());
            }
        }

        // An empty string from rows with no sources still runs the legend query, whose empty IN
        // list matches nothing; a result with no rows at all leaves it null and skips the query.
        if (stackLabelIds != null) {
            stackLabel.addAll(MainDbProvider.queryForList(
                    cursor -> cursor.getString(1),
                    SQL_GET_LEGEND_LABELS.replace("[stackLabelIds]", stackLabelIds),
                    CoreApplication.getContext().getString(android.R.string.unknownName)));
        }
    }

    /**
     * This method calculates the dates interval for the given number of days.
     *
     * @param numberOfDaysToShow - the number of days in the interval
     * @return a string array with 2 values: min and max dates;
     */
    public static String[] getVisitsOrdersDaysInterval(int numberOfDaysToShow) {
        // Both entries stay null if the query returns no row.
        String[] daysInterval = new String[2];

        try (Cursor c = MainDbProvider.query(SQL_VISITS_AND_ORDERS_DAYS_INTERVAL
                .replace("[all_days]", String.valueOf(numberOfDaysToShow)))) {

            if (c != null) {
                if (c.moveToFirst()) {
                    daysInterval[0] = c.getString(c.getColumnIndexOrThrow(COLUMN_MIN_DAY));
                    daysInterval[1] = c.getString(c.getColumnIndexOrThrow(COLUMN_MAX_DAY));
                }
            }
        }

        return daysInterval;
    }
}
