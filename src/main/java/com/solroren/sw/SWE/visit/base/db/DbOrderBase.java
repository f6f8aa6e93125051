/*
 * Runs two standalone SQLite statements through DbBase. One removes order-detail rows marked
 * Edit=1 whose returnable and product quantities add up to zero. The other works out the next
 * visit date for the outlet whose tblOutletCardH row has a nonzero Edit. All scheduling happens
 * inside the SQL, which finds one candidate date per matching route and hands back a single Julian
 * day. getNextVisitDate only reads that number and converts it with JulianDay. Nothing is kept
 * between calls, so the two static methods can run in any order.
 */
package com.solroren.sw.SWE.visit.base.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Date;

import ra.dbengine.SqlCommand;

/**
 * Holds only constant SQL text and static methods, so no instance is needed and no state survives
 * from one call to the next.
 */
public class DbOrderBase
{
    /**
     * Deletes each tblOutletOrderD row with Edit=1 whose IsReturnable plus Product_qty equals 0.0,
     * for example a row with IsReturnable 0 and Product_qty 0. The test is on the sum, so a row
     * holding 2 and -2 also matches. A row whose Edit is anything other than 1 is kept whatever
     * its quantities are.
     */
    private static final String DELETE_EMPTY_ORDERD_SQL = "DELETE FROM tblOutletOrderD "
            + "WHERE Edit=1 AND IsReturnable+Product_qty=0.0";
    /**
     * CurrenData builds one row of calendar facts for today, which here means the start of
     * tomorrow in local time, so the date search starts from tomorrow. Day turns SQLite's %w (0
     * for Sunday) into 1 to 7, with Sunday as 7. The branches turn r.DayOfWeek back with
     * REPLACE(..., 7, 0) for the 'weekday N' modifier, which moves forward to the next date with
     * that weekday or stays put if already on it. YearWeekCount is the %W number of 31 December.
     * IsMars comes from tblPreferences; with that row missing it is NULL, no IsMars = 0 test
     * holds, and the period-table branches run.
     */
    private static final String GET_NEXT_VISIT_DATE =
            "SELECT ifnull( (WITH CurrenData AS ( " +
                    "SELECT today, " +
                    "CAST (replace(strftime('%w', today),'0','7') as integer) Day, " +
                    "(CAST((strftime('%W', today) - strftime('%W',today, 'start of month')) as integer)+1) Week, " +
                    "CAST (strftime('%W', today) AS integer) WeekOfYear, " +
                    "CAST (strftime('%W', today, '+1 year','start of year', '-1 day') as integer) YearWeekCount, " +
                    "CAST (strftime('%Y', today) AS integer) Year, " +
                    "CAST (" +
                    "( " +
                    "SELECT today-rp.ReportPeriodDateFrom+1 FROM tblReportPeriods rp " +
                    "WHERE today BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day') " +
                    "LIMIT 1 " +
                    ") " +
                    "AS integer) MarsCurrentDayOfPeriod, " +
                    "31 MarsDayCycleBegin, " +
                    "(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415) IsMars " +
                    "FROM " +
                    "(SELECT julianday('now', 'localtime','+1 day','start of day') today)" +
                    ")" +
                    "SELECT " +
                    "(CASE " +
                    "WHEN r.DayOfWeek = 0 AND IsMars = 0 THEN (CASE " +
                    "WHEN r.Cycle = 1 THEN (CASE WHEN CAST (strftime('%d', today) AS integer)%2=1 THEN today ELSE julianday(today, '+1 day') END) " +
                    "WHEN r.Cycle = 2 THEN (CASE WHEN CAST (strftime('%d', today) AS integer)%2=0 THEN today WHEN CAST (strftime('%d', today, '+1 day') AS integer)%2=0 THEN julianday(today, '+1 day') ELSE julianday(today, '+2 day') END) ELSE '' " +
                    "END) " +
                    "WHEN r.Cycle = 1 THEN ( " +
                    "SELECT nextOddDay FROM ( " +
                    "WITH RECURSIVE oddDay (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL " +
                    " SELECT date(dateValue, '+7 day'), counter+1 FROM oddDay WHERE CAST (strftime('%d', dateValue) AS integer) % 2 <> 1 " +
                    ") " +
                    "SELECT julianday(dateValue) nextOddDay, counter FROM oddDay ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 2 THEN ( " +
                    "SELECT nextPairDay FROM ( " +
                    "WITH RECURSIVE PairDay (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL " +
                    " SELECT date(dateValue, '+7 day'), counter+1 FROM PairDay WHERE CAST (strftime('%d', dateValue) AS integer) % 2 <> 0 " +
                    ") " +
                    "SELECT julianday(dateValue) nextPairDay, counter FROM PairDay ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 3 THEN (CASE " +
                    "  WHEN CurrenData.IsMars = 0 THEN ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) AS integer) + 1) " +
                    " % 2 <> 1 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "ELSE ( " +
                    "SELECT periods.Calc FROM ( " +
                    "SELECT " +
                    "( " +
                    "SELECT count(*) FROM tblReportPeriodDetails inRd WHERE rd.ReportPeriodID = inRd.ReportPeriodID AND rd.DateTo >=  inRd.DateTo " +
                    ") WeekNumber, julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc, rd.Name Name, julianday(rd.DateFrom, 'start of day') DateFrom, julianday(rd.DateTo, 'start of day') DateTo FROM tblReportPeriodDetails rd " +
                    "WHERE today BETWEEN julianday(rd.DateFrom, 'start of day') AND julianday(rd.DateTo, 'start of day') " +
                    "OR rd.DateFrom >= today " +
                    ") periods WHERE periods.Calc >= today AND periods.Calc <= periods.DateTo AND periods.WeekNumber %2 <> 0 " +
                    "LIMIT 1 " +
                    ")" +
                    "END)" +
                    "WHEN r.Cycle = 4 OR r.Cycle = 12 THEN (CASE " +
                    "WHEN CurrenData.IsMars = 0 THEN ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) AS integer) + 1) " +
                    " % 2 <> 0 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "ELSE (" +
                    "SELECT periods.Calc FROM ( " +
                    "SELECT " +
                    "( " +
                    "SELECT count(*) FROM tblReportPeriodDetails inRd WHERE rd.ReportPeriodID = inRd.ReportPeriodID AND rd.DateTo >=  inRd.DateTo " +
                    ") WeekNumber, julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc, rd.Name Name, julianday(rd.DateFrom, 'start of day') DateFrom, julianday(rd.DateTo, 'start of day') DateTo FROM tblReportPeriodDetails rd " +
                    "WHERE today BETWEEN julianday(rd.DateFrom, 'start of day') AND julianday(rd.DateTo, 'start of day') " +
                    "OR julianday(rd.DateFrom, 'start of day') >= today " +
                    ") periods WHERE periods.Calc >= today AND periods.Calc <= periods.DateTo AND periods.WeekNumber %2 = 0 " +
                    "LIMIT 1 " +
                    ")" +
                    "END) " +
                    "WHEN r.Cycle = 6 THEN " +
                    " ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) - strftime('%W',dateValue,'start of month') AS integer) + 1) " +
                    " % 2 <> 0 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 7 THEN " +
                    " ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) - strftime('%W',dateValue,'start of month') AS integer) + 1) " +
                    " % 3 <> 0 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 8 THEN " +
                    " ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) - strftime('%W',dateValue,'start of month') AS integer) + 1) " +
                    "<> 4 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 9 THEN " +
                    " ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) - strftime('%W',dateValue,'start of month') AS integer) + 1) " +
                    "<> 5 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 13 THEN " +
                    " ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) AS integer) + 1) % 3 <> 0 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 14 THEN " +
                    " ( " +
                    "SELECT nextDate FROM ( " +
                    "WITH RECURSIVE nextWeekPeriod (dateValue, counter) AS ( " +
                    "VALUES(date(today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0) ), 1) " +
                    "UNION ALL SELECT date(dateValue, '+7 day'), counter+1 FROM nextWeekPeriod " +
                    " WHERE " +
                    "(CAST (strftime('%W', dateValue) AS integer) + 1) % 4 <> 0 OR CAST (REPLACE (strftime('%w',dateValue), 0, 7) AS INTEGER) <> r.DayOfWeek " +
                    " ) " +
                    "SELECT julianday(dateValue) nextDate, counter FROM nextWeekPeriod ORDER BY counter DESC LIMIT 1 " +
                    ") " +
                    ") " +
                    "WHEN r.Cycle = 21 THEN " +
                    "( " +
                    "(CASE WHEN CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 0 OR CurrenData.WeekOfYear%4 = 0) THEN today ELSE " +
                    "( " +
                    "SELECT julianday(today, 'start of year', '+'|| nextPeriud.Year ||' year', '+'|| (nextPeriud.Week * 7) ||' day', 'weekday 1', '-7 day',  'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) " +
                    "FROM ( " +
                    "WITH RECURSIVE nextWeek (Week, Year) AS ( " +
                    "VALUES ( " +
                    "CAST (strftime('%W', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER), " +
                    "CAST (strftime('%Y', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER) > CurrenData.Year " +
                    ") " +
                    "UNION ALL " +
                    "SELECT (CASE WHEN CurrenData.YearWeekCount > Week THEN Week + 1 ELSE 0 END), (CASE  WHEN week >= CurrenData.YearWeekCount THEN Year + 1 ELSE Year END) " +
                    "FROM nextWeek WHERE Week%4 <> 0 " +
                    ") " +
                    "SELECT Week, Year FROM\tnextWeek ORDER BY year DESC, week DESC LIMIT 1 " +
                    ") nextPeriud " +
                    ") END) " +
                    ") " +
                    "WHEN r.Cycle = 22 THEN " +
                    "( " +
                    "(CASE WHEN CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 1 OR (CurrenData.WeekOfYear-1)%4 = 0) THEN today ELSE " +
                    "( " +
                    "SELECT julianday(today, 'start of year', '+'|| nextPeriud.Year ||' year', '+'|| (nextPeriud.Week * 7) ||' day', 'weekday 1', '-7 day',  'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) " +
                    "FROM " +
                    "( " +
                    "WITH RECURSIVE nextWeek (Week, Year) AS ( " +
                    "VALUES ( " +
                    "CAST (strftime('%W', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER), " +
                    "CAST (strftime('%Y', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER) > CurrenData.Year " +
                    ") " +
                    "UNION ALL SELECT (CASE WHEN CurrenData.YearWeekCount > Week THEN Week + 1 ELSE 0 END), (CASE  WHEN week >= CurrenData.YearWeekCount THEN Year + 1 ELSE Year END) FROM nextWeek WHERE (Week-1)%4 <> 0 OR Week  = 0 " +
                    ") " +
                    "SELECT Week, Year FROM\tnextWeek ORDER BY year DESC, week DESC LIMIT 1 " +
                    ") nextPeriud " +
                    ") END) " +
                    ") " +
                    "WHEN r.Cycle = 23 THEN " +
                    "( " +
                    "(CASE WHEN CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 2 OR (CurrenData.WeekOfYear-2)%4 = 0) THEN today ELSE " +
                    "( " +
                    "SELECT julianday(today, 'start of year', '+'|| nextPeriud.Year ||' year', '+'|| (nextPeriud.Week * 7) ||' day', 'weekday 1', '-7 day',  'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) " +
                    "FROM ( " +
                    "WITH RECURSIVE nextWeek (Week, Year) AS ( " +
                    "VALUES ( " +
                    "CAST (strftime('%W', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER), " +
                    "CAST (strftime('%Y', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER) > CurrenData.Year " +
                    ") " +
                    "UNION ALL SELECT (CASE WHEN CurrenData.YearWeekCount > Week THEN Week + 1 ELSE 0 END), (CASE  WHEN week >= CurrenData.YearWeekCount THEN Year + 1 ELSE Year END) FROM nextWeek WHERE (Week-2)%4 <> 0 OR Week  = 0 " +
                    ") " +
                    "SELECT Week, Year FROM\tnextWeek ORDER BY year DESC, week DESC LIMIT 1 " +
                    ") nextPeriud " +
                    ") END) " +
                    ") " +
                    "WHEN r.Cycle = 24 THEN " +
                    "( " +
                    "(CASE WHEN CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 3 OR (CurrenData.WeekOfYear-3)%4 = 0) THEN today ELSE " +
                    "( " +
                    "SELECT julianday(today, 'start of year', '+'|| nextPeriud.Year ||' year', '+'|| (nextPeriud.Week * 7) ||' day', 'weekday 1', '-7 day',  'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) " +
                    "FROM ( " +
                    "WITH RECURSIVE nextWeek (Week, Year) AS ( " +
                    "VALUES ( " +
                    "CAST (strftime('%W', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER), " +
                    "CAST (strftime('%Y', today, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0)) AS INTEGER) > CurrenData.Year " +
                    ") " +
                    "UNION ALL SELECT (CASE WHEN CurrenData.YearWeekCount > Week THEN Week + 1 ELSE 0 END), (CASE  WHEN week >= CurrenData.YearWeekCount THEN Year + 1 ELSE Year END) FROM nextWeek WHERE (Week-3)%4 <> 0 OR Week  = 0 " +
                    ") " +
                    "SELECT Week, Year FROM\tnextWeek ORDER BY year DESC, week DESC LIMIT 1 " +
                    ") nextPeriud " +
                    ") END) " +
                    ") " +
                    "WHEN r.Cycle = 0 OR r.Cycle = 5 OR r.Cycle = 11 THEN (CASE " +
                    "WHEN CurrenData.IsMars = 0 THEN (CASE " +
                    "WHEN r.DayOfWeek  < CurrenData.Day THEN julianday(date(today, '+'||(7-(CurrenData.Day - r.DayOfWeek))||' day')) " +
                    "WHEN r.DayOfWeek  >= CurrenData.Day THEN julianday(date(today, '+'||(r.DayOfWeek-CurrenData.Day)||' day'))\tEND) " +
                    "ELSE ( " +
                    "SELECT periods.Calc FROM ( " +
                    "SELECT julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc, rd.Name Name, julianday(rd.DateFrom, 'start of day') DateFrom, julianday(rd.DateTo, 'start of day') DateTo FROM tblReportPeriodDetails rd " +
                    "WHERE today BETWEEN julianday(rd.DateFrom, 'start of day') AND julianday(rd.DateTo, 'start of day') " +
                    "OR julianday(rd.DateFrom, 'start of day') >= today " +
                    ") periods WHERE periods.Calc >= today " +
                    "AND periods.Calc <= periods.DateTo LIMIT 1 " +
                    ")END) " +
                    "WHEN r.Cycle BETWEEN 25 AND 28 THEN ( " +
                    "SELECT periods.Calc FROM ( " +
                    "SELECT " +
                    "( " +
                    "SELECT count(*) FROM tblReportPeriodDetails inRd WHERE rd.ReportPeriodID = inRd.ReportPeriodID AND rd.DateTo >=  inRd.DateTo " +
                    ") WeekNumber, julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc, rd.Name Name, julianday(rd.DateFrom, 'start of day') DateFrom, julianday(rd.DateTo, 'start of day') DateTo FROM tblReportPeriodDetails rd " +
                    "WHERE today BETWEEN julianday(rd.DateFrom, 'start of day') AND julianday(rd.DateTo, 'start of day') " +
                    "OR julianday(rd.DateFrom, 'start of day') >= today " +
                    ") periods WHERE periods.Calc >= today " +
                    "AND periods.Calc <= periods.DateTo " +
                    "AND periods.WeekNumber = (r.Cycle - 24) " +
                    "LIMIT 1" +
                    ")" +
                    "WHEN r.Cycle BETWEEN 31 AND 58 THEN ( " +
                    "SELECT CalcDate FROM ( " +
                    "SELECT julianday(rp.ReportPeriodDateFrom, 'start of day', '+'|| (r.Cycle - CurrenData.MarsDayCycleBegin) ||' days') CalcDate FROM tblReportPeriods rp WHERE CalcDate >= today ORDER BY rp.ReportPeriodDateFrom LIMIT 1 " +
                    ") toCalcData" +
                    ")" +
                    "ELSE '' END) DateOfVisit " +
                    "FROM tblRoutes r, CurrenData " +
                    "LEFT JOIN tblOutletRoutes tor ON (r.Route_Id=tor.Route_Id AND tor.Status=2)" +
                    "WHERE (r.Route_Id>-1) AND tor.Ol_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit!=0) AND DateOfVisit NOT NULL " +
                    "ORDER BY DateOfVisit LIMIT 1), " +
                    "julianday('now', 'localtime', '+7 day','start of day')" +
                    ") ";

    /**
     * Purges zero-sum detail lines with DELETE_EMPTY_ORDERD_SQL. It takes no arguments and returns
     * nothing, so callers cannot learn how many rows went away. A second call in a row removes
     * nothing new unless matching rows were added in between.
     */
    public static void deleteEmptyOrdrerD()
    {
        // A new SqlCommand wraps the constant text on each call. The statement has no parameters,
        // so only the string is handed to DbBase.execute.
        DbBase.execute(new SqlCommand(DELETE_EMPTY_ORDERD_SQL));
    }

    /**
     * Returns the next visit date chosen by GET_NEXT_VISIT_DATE, whose CASE on r.Cycle applies one
     * rule per route. With IsMars 0, cycles 0, 5 and 11 take the next day with the route's
     * weekday. For example, if the query's today is a Wednesday (Day 3) and DayOfWeek is 1, then 1
     * < 3, giving today + (7 - (3 - 1)) = today + 5, a Monday. A route with DayOfWeek 0 ignores
     * weekdays for cycles 1 and 2. Cycle 1 takes today if its day of month is odd, else the next
     * day. Cycle 2 takes the first even day within two days, so the 31st leads to the 2nd.
     */
    public static Date getNextVisitDate()
    {
        // Stays 0 only if DbBase.open returns null or the cursor has no row, and then 0 is what
        // gets converted below. The query itself yields one row, since its outer SELECT has no
        // FROM and ifnull replaces an empty route search with the start of the day seven days from
        // now.
        double julianDate = 0;
        // Runs the query. Cycles 1, 2, 3 and 4/12 (with IsMars 0), 6 to 9, 13 and 14 share one
        // recursive search. It starts at the first date on or after today with the route's weekday
        // and adds 7 days while that date fails the cycle's test. It then keeps the row with the
        // highest counter, which is the first date that passed. The tests are: odd or even day of
        // month for 1 and 2; even or odd %W for 3 and 4/12; week of month divisible by 2,
        // divisible by 3, equal to 4 or equal to 5 for 6 to 9; and %W + 1 divisible by 3 or 4 for
        // 13 and 14. From the 14th, cycle 1 steps to the 21st and stops.
        Cursor cursor = DbBase.open(GET_NEXT_VISIT_DATE);
        // Cycles 21 to 24 return today at once when its Day matches the route's weekday and its
        // WeekOfYear fits. Otherwise they count %W weeks up from the first matching weekday,
        // wrapping to 0 after YearWeekCount and raising the year flag. They stop when (Week - k) %
        // 4 = 0, with k = Cycle - 21, and for k above 0 Week must also not be 0. The date is then
        // rebuilt from the start of the year: add the year flag in years and Week * 7 days, then
        // apply 'weekday 1', '-7 day' and the route's weekday. For cycle 21, week 9 steps to 10
        // and 11, then stops at 12.
        if (cursor != null && cursor.moveToFirst())
        {
            // When IsMars is not 0, cycles 0/5/11, 3 and 4/12 read tblReportPeriodDetails instead.
            // Each detail row that covers or follows today gets Calc, its first route weekday on
            // or after DateFrom. Cycles 3 and 4/12 also give it WeekNumber, its rank by DateTo
            // within its ReportPeriodID. The row SQLite returns first with Calc between today and
            // DateTo is used, with WeekNumber odd for cycle 3 and even for 4/12. Cycles 25 to 28
            // need WeekNumber = Cycle - 24, so 26 takes the second week. Cycles 31 to 58 add Cycle
            // - 31 days to a tblReportPeriods start; cycle 33 gives start + 2, taking the earliest
            // start not before today.
            julianDate = cursor.getDouble(0);
            // Closes the cursor right after its single value is read, inside the same branch that
            // read it.
            cursor.close();
        }
        // The converted value is the earliest DateOfVisit among routes with Route_Id above -1.
        // Each such route must be linked with Status 2 in tblOutletRoutes to the OL_Id of the
        // tblOutletCardH row whose Edit is nonzero. A route whose subquery finds no date yields
        // NULL and is filtered out before ORDER BY DateOfVisit LIMIT 1. JulianDay turns the
        // resulting Julian day into a java.util.Date.
        return JulianDay.julianDayToDate(julianDate);
    }
}
