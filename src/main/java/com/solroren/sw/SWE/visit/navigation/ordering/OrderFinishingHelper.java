/*
 * Reads and writes the day's ordering-finished state in tblMobileModuleOrderFinishing through SQL
 * run by MainDbProvider. canTakeOrders and isButtonDisabled read the row for the current date.
 * allTodayOutletsVisited checks whether any outlet due today still lacks a card.
 * saveOrdersFinishingEvent records a finishing event and counts repeat requests for the same day.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

public class OrderFinishingHelper {

	public static final String TAG = "OrderFinishingHelper";

	private static final String CAN_TAKE_ORDERS =
		"SELECT OrderingFinished FROM tblMobileModuleOrderFinishing " + "WHERE DateLastOrder = date()";

	public static boolean canTakeOrders() {
		// Orders are allowed only while today's OrderingFinished reads as 0.
		int val = MainDbProvider.queryForInt(CAN_TAKE_ORDERS);
		return val == 0;
	}

	private static final String IS_BUTTON_DISABLED =
		"SELECT OrderingFinished AND OrderingRequest FROM tblMobileModuleOrderFinishing " + "WHERE DateLastOrder = date()";

	public static boolean isButtonDisabled() {
		// SQLite's AND gives 1 only when both OrderingFinished and OrderingRequest are nonzero,
		// that is, after a repeated finishing on the same day.
		return MainDbProvider.queryForInt(IS_BUTTON_DISABLED) == 1;
	}

	/**
	 * The recursive split reads a preference whose first 10 characters must equal today's date and
	 * whose text from position 12 is a comma list of added outlets. For example, a list of "5,7"
	 * becomes "5,7," and then yields rows 5 and 7. These rows are joined with today's route
	 * outlets, and only outlets with no non-draft card today for the user's org structure are
	 * kept.
	 */
	private static final String GET_NOT_VISITED_OUTLETS = "WITH split (olId, ids) AS (" +
		" SELECT '', ifnull(substr(PrefValue, 12), '') || ',' ids " +
		" FROM tblPreferences " +
		" WHERE Pref_Id = " + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id +
		" AND date('now', 'localtime') = substr(PrefValue, 1, 10) " +
		" UNION ALL " +
		" SELECT substr(ids, 0, instr(ids, ',')), substr(ids, instr(ids, ',') + 1) " +
		" FROM split WHERE ids != '' ) " +
		"SELECT inRoute.Ol_id FROM (" +
		"SELECT o.Ol_id FROM tblOutlets o " +
		"INNER JOIN tblOutletRoutes r ON r.Ol_id = o.Ol_id AND r.Status = 2 " +
		"WHERE r.Route_id IN (" +
		"SELECT rcd.Route_Id Route_Id " +
		"FROM tblRouteCalculetedDays rcd, ( SELECT julianday(date('now', 'localtime')) CurrentDay ) current " +
		"INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID " +
		"WHERE rcd.Date = current.CurrentDay OR rcd.NextDate = current.CurrentDay) " +
		"AND ( o.Status = 2 OR (o.Status<>9 AND " +
		"EXISTS (" +
		"SELECT 1 " +
		"FROM tblActivities a " +
		"INNER JOIN vwActivityTemplateDetailMM atdo ON a.Activity_ID=atdo.Activity_ID AND atdo.AT_ID=o.AT_Id " +
		"INNER JOIN vwActivityTemplateDetailMM atdm ON a.Activity_ID=atdm.Activity_ID AND atdm.AT_ID=(" +
		"SELECT AT_ID FROM tblMobileModuleUser)" +
		" WHERE a.UseForAnyOutletStatus<>0 )))" +
		"UNION ALL " +
		"SELECT olId FROM split WHERE olId!='' " +
		") inRoute " +
		"LEFT JOIN tblOutletCardH ch " +
		"ON ch.OL_Id = inRoute.Ol_Id " +
		"AND date(ch.OLCardDate) = date('now', 'localtime') " +
		"AND ch.Draft = 0 " +
		"AND ch.OrgStructureID = ( SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1 ) " +
		"WHERE ch.OLCard_Id ISNULL";

	public static boolean allTodayOutletsVisited() {
		boolean result = true;
		Log.d(TAG, GET_NOT_VISITED_OUTLETS);
		// Any returned row means at least one outlet is still unvisited; no rows leaves the result
		// true.
		boolean hasRowsVal = MainDbProvider.hasRows(GET_NOT_VISITED_OUTLETS);
		if (hasRowsVal) {
			result = false;
		}
		return result;
	}

	/**
	 * OrderingFinished is always 1. OrderingRequest counts today's already finished rows, so it is
	 * 0 the first time and 1 after that. An aggregate with no GROUP BY always returns one row, so
	 * a row is written even when none match.
	 */
	private static final String SAVE_ORDERS_FINISHING_EVENT =
		"REPLACE INTO tblMobileModuleOrderFinishing " +
			"( " +
			"OrderingFinished, " +
			"OrderingRequest, " +
			"DateLastOrder, " +
			"TimeLastOrder, " +
			"SyncStatus " +
			") " +
			"SELECT 1, count(OrderingFinished), date(), julianday('now', 'localtime'), 1 " +
			"FROM tblMobileModuleOrderFinishing " +
			"WHERE DateLastOrder = date() AND OrderingFinished = 1";

	public static void saveOrdersFinishingEvent() {
		MainDbProvider.execSQL(SAVE_ORDERS_FINISHING_EVENT);
	}
}
