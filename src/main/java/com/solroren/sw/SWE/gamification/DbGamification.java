/*
 * Static queries against the main database that supply gamification data. They return the user id,
 * today's orders with totals, today's visit and outlet coordinates, shared data matched by
 * activity name within a date window, and one-row results that echo the current activity name or a
 * fixed version string. The returned cursors come from MainDbProvider and are left open for the
 * caller to close. Two statements insert a name into the SQL by text replacement after doubling
 * its single quotes.
 */
package com.solroren.sw.SWE.gamification;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class DbGamification {
    private static final String SQL_GAMIFICATION_GET_ID = "SELECT MobileModuleUserID FROM tblMobileModuleUser";

    /**
     * A query with no table that only returns the substituted name as a one-row result in a column
     * named activityname.
     */
    private static final String SQL_GET_CURRENT_ACTIVITY = "SELECT '[ACTIVITY_NAME]' AS activityname ";
    /**
     * Matches any Code that contains the name, because LIKE has % on both sides. A row counts only
     * when today lies within its optional DateFrom and DateTo bounds, and LIMIT 1 with no ORDER BY
     * means that when several rows match, which one is returned is not defined.
     */
    private static final String SQL_GET_SHARED_DATA = "SELECT DataExpression FROM tblSharedData WHERE " +
            "Code LIKE '%[ACTIVITY_NAME]%' AND " +
            "(DateFrom ISNULL OR julianday('now', 'localtime') >= julianday(DateFrom, 'localtime')) AND " +
            "(DateTo ISNULL OR julianday('now', 'localtime') <= julianday(DateTo, 'localtime')) " +
            "LIMIT 1";

    /**
     * Sums today's order value per outlet and order. A line's unit price is the report 10000 price
     * for the merchandiser and product when one exists; otherwise it is the line price times the
     * report's exchange rate. A line with neither gives NULL and adds nothing to the sum. Example:
     * quantity 3 at a report price of 10 adds 30. The first part takes edited rows (Edit = 1). The
     * second part takes Edit = 0 lines only when no edited copy of the same order, card and
     * product exists, and UNION drops identical rows.
     */
    private static final String SQL_GAMIFICATION_GET_TODAY_ORDERS = "SELECT\t\tch.Ol_id as OL_ID, " +
            "oh.OrderNo as ORDERNO, " +
            "sum(case when MR.Price is null then od.Price * MRP.ExRate else MR.Price end * od.Product_qty) as SUMMANIV " +
            "FROM\t" +
            "tblOutletOrderH oh " +
            "INNER JOIN tblOutletOrderD od ON oh.OrderNo = od.OrderNo " +
            "INNER JOIN tblOutLetCardH ch ON oh.OlCard_id = ch.OlCard_id " +
            "LEFT JOIN (\t\t" +
            "SELECT\tRH.Merch_id, RD.Bigint1 as Product_id, RD.Num1 as Price " +
            "FROM tblMobileReportsH RH " +
            "inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id " +
            "where\tRH.report_id = 10000 " +
            "AND RH.Status = 2 ) " +
            "MR on MR.Merch_id = ch.Merch_id and MR.Product_id = od.Product_Id " +
            "LEFT JOIN (\t\t" +
            "SELECT\tRH.Merch_id, RD.Num2 as ExRate " +
            "FROM tblMobileReportsH RH " +
            "inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id " +
            "where\tRH.report_id = 10000 " +
            "AND RH.Status = 2 limit 1 " +
            ") " +
            "MRP on\tMRP.Merch_id = ch.Merch_id " +
            "WHERE " +
            "Date(oh.OLOrderDate) = Date('now','localtime') " +
            "and oh.Edit = 1\t" +
            "and od.Edit = 1 \t" +
            "and ch.Edit = 1 " +
            "group by ch.Ol_id, oh.OrderNo " +
            "union " +

            "select\t\t" +
            "och.ol_id as OL_ID, " +
            "ooh.OrderNo as ORDERNO, " +
            "sum(case when MR1.Price is null then ood.Price * MRP1.ExRate else MR1.Price end * ood.Product_qty) as SUMMANIV " +
            "FROM\ttblOutletOrderH ooh " +
            "INNER JOIN tblOutletOrderD ood ON ooh.OrderNo = ood.OrderNo " +
            "INNER JOIN tblOutLetCardH och ON ooh.OlCard_id = och.OlCard_id " +
            "LEFT JOIN (SELECT\tRH.Merch_id, RD.Bigint1 as Product_id, RD.Num1 as Price " +
            "FROM tblMobileReportsH RH " +
            "inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id " +
            "where\tRH.report_id = 10000 " +
            "AND RH.Status = 2 ) " +
            "MR1 on\tMR1.Merch_id = och.Merch_id and MR1.Product_id = ood.Product_Id " +
            "LEFT JOIN (\t\t" +
            "SELECT\tRH.Merch_id, RD.Num2 as ExRate " +
            "FROM tblMobileReportsH RH " +
            "inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id " +
            "where\tRH.report_id = 10000 " +
            "AND RH.Status = 2 limit 1 " +
            ") " +
            "MRP1 on MRP1.Merch_id = och.Merch_id " +
            "WHERE Date(ooh.OLOrderDate) = Date('now','localtime') and ooh.Edit = 0\t" +
            "and ood.Edit = 0 and och.Edit = 0 and NOT EXISTS (\t" +
            "SELECT 1 FROM\ttblOutletOrderH oho INNER JOIN tblOutletOrderD odo ON oho.OrderNo = odo.OrderNo " +
            "INNER JOIN tblOutLetCardH cho ON oho.OlCard_id = cho.OlCard_id " +
            "WHERE Date(oho.OLOrderDate) = Date('now','localtime') and oho.Edit = 1\tand odo.Edit = 1 and  cho.Edit = 1 and oho.OrderNo = ooh.OrderNo " +
            "AND cho.OlCard_id = och.OlCard_id AND odo.Product_Id = ood.Product_id ) group by och.ol_id, ooh.OrderNo ";

    /**
     * Lists today's visit cards with their recorded GPS and the outlet's stored coordinates, using
     * NULL where no GPS or coordinate row exists. Edit = 1 cards are listed first. Edit = 0 cards
     * appear only when the same card id has no Edit = 1 row. UNION ALL keeps duplicates, so a card
     * with several GPS or coordinate rows appears once for each match.
     */
    private static final String SQL_GAMIFICATION_GET_FACT_GPS = "SELECT  H.Ol_id\tAS\tOL_ID, " +
            "H.OlCard_id\tAS\tOLCARD_ID, " +
            "G.Latitude\tAS\tVISITLATITUDE, " +
            "G.Longitude\tAS\tVISITLONGITUDE, " +
            "OC.Latitude\tAS\tOUTLETLATITUDE, " +
            "OC.Longitude\tAS\tOUTLETLONGITUDE " +
            "FROM    tblOutLetCardH H " +
            "LEFT JOIN tblOutletCardGPS G ON G.OLCard_id = H.OlCard_id " +
            "LEFT JOIN tblOutletCoordinates OC ON OC.OL_ID = H.Ol_id " +
            "WHERE Date(H.OlCardDate) = Date('now','localtime') " +
            "AND H.Edit = 1 " +
            "UNION ALL " +
            "SELECT  H.Ol_id\tAS OL_ID, H.OlCard_id\tAS\tOLCARD_ID, " +
            "G.Latitude\tAS\tVISITLATITUDE, " +
            "G.Longitude\tAS\tVISITLONGITUDE, " +
            "OC.Latitude\tAS\tOUTLETLATITUDE, " +
            "OC.Longitude\tAS\tOUTLETLONGITUDE " +
            "FROM    tblOutLetCardH H " +
            "LEFT JOIN tblOutletCardGPS G ON G.OLCard_id = H.OlCard_id " +
            "LEFT JOIN tblOutletCoordinates OC ON OC.OL_ID = H.Ol_id " +
            "WHERE Date(H.OlCardDate) = Date('now','localtime') " +
            "AND H.Edit = 0 AND " +
            "NOT EXISTS (select 1 from tblOutLetCardH HH where HH.OlCard_id = H.OlCard_id  AND HH.Edit = 1)";

    public static boolean isUseGamification() {
        return UserPrefs.getObj().USE_GAMIFICATION.get();
    }

    /**
     * Returns a one-row cursor whose activityname column holds the current activity name from
     * GamificationVisiter; for example, O'Neil becomes 'O''Neil' in the SQL and comes back as
     * O'Neil.
     */
    public static Cursor getCurrentActivity() {
        // quotes are doubled so the name stays inside the SQL string literal
        return MainDbProvider.query(SQL_GET_CURRENT_ACTIVITY
                .replace("[ACTIVITY_NAME]", GamificationVisiter
                        .getInstance()
                        .getCurrentActivity()
                        .replace("'", "''")));
    }

    public static Cursor getIdCursor() {
        return MainDbProvider.query(SQL_GAMIFICATION_GET_ID);
    }

    /**
     * activityName must not be null, because replace is called on it. Any % or _ in the name acts
     * as a LIKE wildcard, since only quotes are doubled. The result is the first matching
     * DataExpression, or null.
     */
    @Nullable
    public static String getSharedData(String activityName) {
        // quotes are doubled so the name stays inside the SQL string literal
        return MainDbProvider.queryForString(SQL_GET_SHARED_DATA
                .replace("[ACTIVITY_NAME]", activityName.replace("'", "''")));
    }

    /**
     * Opens a cursor with OL_ID, ORDERNO and SUMMANIV columns; the caller closes it.
     */
    public static Cursor getTodayOrders() {
        return MainDbProvider.query(SQL_GAMIFICATION_GET_TODAY_ORDERS);
    }

    /**
     * Opens a cursor with the card's outlet, visit and outlet coordinate columns; the caller
     * closes it.
     */
    public static Cursor getFactGPS() {
        return MainDbProvider.query(SQL_GAMIFICATION_GET_FACT_GPS);
    }

    /**
     * A constant one-row cursor with a VERSION column, whose value is fixed in the SQL text.
     */
    public static Cursor getVersion() {
        return MainDbProvider.query("SELECT '2.77.07.14713' AS VERSION");
    }
}
