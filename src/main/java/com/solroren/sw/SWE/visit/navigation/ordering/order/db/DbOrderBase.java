/*
 * Runs order-related SQL: it removes empty detail rows of the order being edited and works out an
 * outlet's next visit date from the route calendar tables. Queries are plain strings whose
 * bracketed placeholders are replaced before execution.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.directory.route.db.DbRoute;

import java.util.Calendar;
import java.util.Date;

public class DbOrderBase {

    /**
     * An edited detail row counts as empty when IsReturnable plus Product_qty is zero.
     */
    private static final String DELETE_EMPTY_ORDERD_SQL = "DELETE FROM tblOutletOrderD WHERE Edit=1 AND IsReturnable+Product_qty=0.0";

    /**
     * Takes the first visit date from the inlined route query for an active route (Status 2,
     * Route_Id above -1) of the outlet on the edited card. With no match, it falls back to local
     * start of day seven days from now.
     */
    private static final String GET_NEXT_VISIT_DATE = "SELECT ifnull( " +
            "(SELECT rcd.julianDateOfVisit FROM ( [routeQuery])rcd INNER JOIN tblRoutes r ON rcd.Route_Id = r.Route_Id INNER JOIN tblOutletRoutes tor ON (r.Route_Id=tor.Route_Id AND tor.Status=2)WHERE (r.Route_Id>-1) AND tor.Ol_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit!=0) LIMIT 1 ), " +
            "julianday('now', 'localtime', '+7 day','start of day')) ";

    private static String GET_NEXT_VISIT_DATE_BY_ID =
            "SELECT days, julianday(CURRENT_DATE) + days FROM ( " +
                    "SELECT julianday(rcd.NextDate) - julianday(CURRENT_DATE) days " +
                    "FROM tblRouteCalculetedDays rcd " +
                    "INNER JOIN tblOutletRoutes od ON od.Route_Id = rcd.Route_Id " +
                    "WHERE od.OL_Id = [ol_id] AND NextDate > julianday(CURRENT_DATE) " +
                    "ORDER BY NextDate ASC " +
                    " LIMIT 1 " +
                    ")";

    private static String IS_NEXT_VISIT_DATE_AVAILABLE = "WITH outlet (Outlet_id) AS (SELECT Route_Id FROM tblOutletRoutes " +
            "WHERE Ol_Id = [ol_id]) SELECT " +
            "ifnull(link.EndDate > " +
            "(SELECT min(NextDate) NextDate FROM tblRouteCalculetedDays WHERE Route_Id = " +
            "(SELECT Outlet_id FROM outlet) AND NextDate > julianday(CURRENT_DATE)), 0) " +
            "FROM tblStaffOrganizationalStructureLinks link " +
            "WHERE link.OrgStructureId = " +
            "(SELECT OrgStructureId FROM tblRouteCalculetedDays " +
            "WHERE Route_Id = (SELECT Outlet_id FROM outlet)) AND link.Staff_id = '[staff_Id]' " +
            "AND julianday(CURRENT_DATE) BETWEEN link.StartDate AND link.EndDate";

    public static void deleteEmptyOrdrerD() {
        MainDbProvider.execSQL(DELETE_EMPTY_ORDERD_SQL);
    }

    public static Date getNextVisitDate() {
        return JulianDay.julianDayToDate(MainDbProvider.queryForDouble(getTomorrowNextDate()));
    }

    /**
     * Returns {days until the next route date after today, Julian day of that date}. Both stay 0
     * when the cursor is null or there is no later date. Example: a next date three days away
     * gives {3, today+3}.
     */
    public static double[] getNextVisitDateById(long olID){
        double[] res = new double[2];
        Cursor tmpBaseCursor = MainDbProvider.query(GET_NEXT_VISIT_DATE_BY_ID.replace("[ol_id]", String.valueOf(olID)));
        if (tmpBaseCursor != null) {
            try {
                if (tmpBaseCursor.moveToFirst()) {
                    res[0] = tmpBaseCursor.getDouble(0);
                    res[1] = tmpBaseCursor.getDouble(1);
                }
            } finally {
                tmpBaseCursor.close();
            }
        }
        return res;
    }

    /**
     * True only when the query yields 1: the staff link for the route's org structure is active
     * today and ends after the route's next date. When there is no next date, ifnull turns the
     * result into 0.
     */
    public static boolean isNextVisitDateAvailable(long olID, String staffCode){
        // staff id goes into a quoted SQL literal, so single quotes are doubled
        long res = MainDbProvider.queryForLong(IS_NEXT_VISIT_DATE_AVAILABLE.replace("[ol_id]", String.valueOf(olID))
            .replace("[staff_Id]", staffCode.replace("'", "''")));

        return res == 1;
    }

    /**
     * Builds the route query for tomorrow's Julian day and inlines it as the subquery of
     * GET_NEXT_VISIT_DATE.
     */
    private static String getTomorrowNextDate() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        return GET_NEXT_VISIT_DATE.replace("[routeQuery]",
                DbRoute.getDayOfVisitQuery(JulianDay.dateToJulianDay(tomorrow)));
    }

}
