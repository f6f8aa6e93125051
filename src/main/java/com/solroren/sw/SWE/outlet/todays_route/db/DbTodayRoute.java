/*
 * Builds the SQLite queries behind today's route outlet list and stores the outlets added to that
 * route by hand. s_TODAY_ROUTE_OUTLET_IDS merges outlets whose route cycle falls on today with the
 * ids saved by saveSelectedOutlets. sOUTLETS_LIST_QUERY joins that set to outlet, parent company,
 * visit, task and coordinate data. DbOutletsCmd fills the query's placeholders from a
 * ListStateHolder; getOutlets wraps it in a CursorOrder, and updateOutlets rebuilds the same
 * command before requerying. The hand-added ids live in one tblPreferences row stamped with the
 * local date, so they count only on the day they were saved.
 */
package com.solroren.sw.SWE.outlet.todays_route.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.outlet.todays_route.ListStateHolder;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;

import java.util.HashSet;

import ra.dbengine.CursorOrder;

public class DbTodayRoute {

	/**
	 * These column expressions use the aliases o and pc, which sOUTLETS_LIST_QUERY defines.
	 */
	private static final String[] SEARCH_PROJECTION = new String[] { "Name", "ifnull(pc.PComp_Name, '-')", "Address", "o.OL_Id", "o.Ol_Code"};

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes it for every
	 * later caller.
	 */
	public static String[] getSearchProjection() {
		return SEARCH_PROJECTION;
	}

	/**
	 * Its SQL text lives in mSqlCmd and is rebuilt by update, so one instance can follow changes
	 * to the list state.
	 */
	private static class DbOutletsCmd extends FilterSqlCommand {

		public DbOutletsCmd(ListStateHolder listState) {
			update(listState);
		}

		public void update(ListStateHolder listState) {
			// Every clause starts with " AND" because the query's WHERE begins with the constant
			// 1, so any subset of filters, including none, still gives valid SQL.
			StringBuilder filters = new StringBuilder();
			// sqlEscapeString quotes the territory id and doubles embedded quotes before it is
			// pasted into SQL; the numeric ids below go in as plain digits.
			if (!TextUtils.isEmpty(listState.mTerritoryId)) {
				filters.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID=[territoryId])"
						.replace("[territoryId]", DatabaseUtils.sqlEscapeString(listState.mTerritoryId)));
			}

			// Zero in an id field means no filter on that field.
			if (listState.mNetworkId != 0) {
				filters.append(" AND o.Network_Id = ").append(listState.mNetworkId);
			}

			if (listState.mSegmentId != 0) {
				filters.append(" AND EXISTS(SELECT 1 FROM tblOutletSegmentLinks osl,"
						+ " tblOutletSegments os ON os.SegmentId=osl.SegmentId WHERE osl.OL_Id=o.OL_Id AND osl.SegmentId = [segmentId])".replace("[segmentId]",
						Integer.toString(listState.mSegmentId)));
			}

			if (listState.mSubTypeId != 0) {
				filters.append(" AND EXISTS(SELECT 1 FROM tblOutletSubTypeLinks l WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id=[subTypeId])".replace("[subTypeId]",
						Integer.toString(listState.mSubTypeId)));
			}

			// The type filter applies only when no subtype is chosen; with both set, only the
			// subtype clause is added.
			if (listState.mSubTypeId == 0 && listState.mTypeId != 0) {
				filters.append((" AND EXISTS(SELECT 1 FROM tblOutletSubTypeLinks l, tblOutletSubTypes ost ON l.OLSubType_Id=ost.OLSubType_Id"
						+ " WHERE o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])").replace("[typeId]", Integer.toString(listState.mTypeId)));
			}

			// The custom and favorites fragments are appended verbatim after a space, so each must
			// be a whole clause that begins with its own connective, such as AND.
			if (!TextUtils.isEmpty(listState.mCustomFilter))
				filters.append(' ').append(listState.mCustomFilter);

			if (!TextUtils.isEmpty(listState.mFavoritesFilter))
				filters.append(' ').append(listState.mFavoritesFilter);

			// Taken before the search text is appended, so mSqlFilterExpression holds the filters
			// without the search; only the executed command gets both.
			mSqlFilterExpression = filters.toString();

			if (!TextUtils.isEmpty(listState.mSearchText))
				filters.append(listState.mSearchText);

			// A non-empty sort gets a trailing comma so it fits before ss.Ol_Number. For example,
			// "Name DESC" gives "ss.isAdded,Name DESC, ss.Ol_Number, Name", while an empty sort
			// leaves "ss.isAdded, ss.Ol_Number, Name".
			String sortString = "";
			if (!TextUtils.isEmpty(listState.mSortString))
				sortString = listState.mSortString + ", ";

			// The placeholder coordinates become 85 and -15. In the visit GPS join, a row is
			// therefore dropped only when the latitude is null or 85 and the longitude is null or
			// -15.
			mSqlCmd = sOUTLETS_LIST_QUERY.replace("[$$filter$$]", FilterHelper.setupGps(filters.toString())).replace("[fakeLatitude]", "85")
					.replace("[fakeLongitude]", "-15").replace("[sortOrder]", sortString);

		}
	}


    /**
     * Overwrites the stored set with the local date, a '*', and then the ids joined by commas; ids
     * 7 and 12 give the date followed by "*7,12", in HashSet order. A null or empty set stores
     * only the date and '*', which getAddedOutlets reads back as an empty set.
     */
    public static void saveSelectedOutlets(HashSet<Long> selectedIdsSet) {
	    String selectedString = "";
	    if (selectedIdsSet != null && !selectedIdsSet.isEmpty()) {
	        selectedString = TextUtils.join(",", selectedIdsSet);
        }

	    String sql = s_SAVE_SELECTED_IDS.replace("[selectedIds]", selectedString);
	    DbBase.execute(sql);
	}

	/**
	 * The query returns a row only when the stored date stamp equals today's local date, so a
	 * selection saved on another day yields an empty set. Each comma-separated piece is parsed as
	 * a long, and duplicates collapse in the set.
	 */
	public static HashSet<Long> getAddedOutlets() {
        HashSet<Long> addedIdsSet = new HashSet<>();
        Cursor c = DbBase.open(s_GET_ADDED_OUTLETS_IDS);
        // A null cursor gives an empty set; a non-null cursor is closed after reading.
        if (c != null){
            if (c.moveToFirst()) {
                String addedIdsString = c.getString(0);
                if (!TextUtils.isEmpty(addedIdsString)) {
                    String[] addedIdsStrings = TextUtils.split(addedIdsString, ",");
                    for (String id : addedIdsStrings) {
                        addedIdsSet.add(Long.parseLong(id));
                    }
                }
            }
            c.close();
        }
        return addedIdsSet;
    }

    public static CursorOrder getOutlets(ListStateHolder listState) {
        return new CursorOrder(new DbOutletsCmd(listState));
    }

    /**
     * Rebuilds the SQL of the existing command in place, so the CursorOrder keeps its provider. A
     * provider of any other type is left unchanged but is still requeried.
     */
    public static void updateOutlets(CursorOrder src, ListStateHolder outletListState) {
        if (src.getCmdProvider() instanceof DbOutletsCmd)
            ((DbOutletsCmd)src.getCmdProvider()).update(outletListState);

        DbBase.requery(src);
    }

    /**
     * Builds a throwaway command from the state and checks its SQL, so custom or favorites
     * fragments can be tested before they are used.
     */
    public static boolean validateFilterQuery(ListStateHolder listState) {
        return DbBase.validateSQL(new DbOutletsCmd(listState).getSqlCommand());
    }


    /**
     * PrefValue holds the 10-character date from date(), a '*' at position 11, and then the ids,
     * so substr from 12 gives the id list; ifnull turns a null value into ''. The added-outlets
     * clause wraps this list in commas and matches ",id,", so id 12 does not match a stored 112.
     */
    private static final String s_GET_ADDED_OUTLETS_IDS =
            "SELECT ifnull(substr(PrefValue,12),'') FROM tblPreferences WHERE Pref_Id="
                    + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id
                    + " AND date('now','localtime')=substr(PrefValue,1,10) ";

    /**
     * INSERT OR REPLACE overwrites a conflicting row instead of failing, and SQLite stamps the
     * date at write time.
     */
    private static final String s_SAVE_SELECTED_IDS =
            "INSERT OR REPLACE INTO tblPreferences (Pref_Id,PrefValue) VALUES ("
                    + Preferences.getObj().S_ADDED_OUTLETS_IDS.Id
                    + ",date('now','localtime')||'*'||'[selectedIds]')";


	// Outlets whose route falls on the current day according to the route cycle
	private static final String s_ROUTE_OUTLETS_CLAUSE =
					"SELECT ro.OL_Id OL_Id, 0 isAdded, ro.Ol_Number Ol_Number\n" +
					"FROM tblOutletRoutes ro\n" +
					"INNER JOIN \n" +
					"(SELECT r.Route_Id Route_Id,\n" +
					"(CASE \n" +
					"WHEN r.Cycle = 0 OR r.Cycle = 5 OR r.Cycle = 11 THEN (\n" +
					"CASE WHEN CurrenData.IsMars = 0\n" +
					"THEN CurrenData.Day = r.DayOfWeek\n" +
					"ELSE ( SELECT periods.Calc = julianday('now', 'localtime', 'start of day') \n" +
					"FROM ( SELECT julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc, \n" +
					"                                 rd.Name Name,\n" +
					"julianday(rd.DateFrom, 'start of day') DateFrom,\n" +
					"julianday(rd.DateTo, 'start of day') DateTo\n" +
					"FROM tblReportPeriodDetails rd\n" +
					"WHERE julianday('now', 'localtime', 'start of day') BETWEEN julianday(rd.DateFrom, 'start of day')\n" +
					"AND julianday(rd.DateTo, 'start of day')\n" +
					"OR julianday(rd.DateFrom, 'start of day') >= julianday('now', 'localtime', 'start of day') \n" +
					") periods\n" +
					"WHERE periods.Calc >= julianday('now', 'localtime', 'start of day')\n" +
					"AND periods.Calc <= periods.DateTo\n" +
					"LIMIT 1 ) \n" +
					"END)\n" +
					"WHEN r.Cycle = 1 THEN (\n" +
					"CASE\n" +
					"WHEN r.DayOfWeek = 0 THEN CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 1 \n" +
					"ELSE (CurrenData.Day = r.DayOfWeek AND CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 1)\n" +
					"END)\n" +
					"WHEN r.Cycle = 2 THEN (\n" +
					"CASE\n" +
					"WHEN r.DayOfWeek = 0 THEN CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 0\n" +
					"ELSE (CurrenData.Day = r.DayOfWeek AND CAST (strftime('%d', 'now', 'localtime') AS integer) %2 = 0)\n" +
					"END)\n" +
					"WHEN r.Cycle = 3 THEN (CASE WHEN CurrenData.IsMars = 0\n" +
					"THEN ( CurrenData.Day = r.DayOfWeek AND (CAST (strftime('%W', 'now', 'localtime') AS integer ) + 1) % 2 = 1 )\n" +
					"ELSE ( SELECT periods.Calc =  julianday('now', 'localtime', 'start of day')\n" +
					"FROM\n" +
					"( SELECT ( SELECT count(*)\n" +
					"FROM tblReportPeriodDetails inRd\n" +
					"WHERE rd.ReportPeriodID = inRd.ReportPeriodID\n" +
					"AND rd.DateTo >=  inRd.DateTo ) WeekNumber,\n" +
					"julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc,\n" +
					"rd.Name Name,\n" +
					"julianday(rd.DateFrom, 'start of day') DateFrom,\n" +
					"julianday(rd.DateTo, 'start of day') DateTo\n" +
					"FROM tblReportPeriodDetails rd\n" +
					"WHERE julianday('now', 'localtime', 'start of day') BETWEEN julianday(rd.DateFrom, 'start of day')\n" +
					"AND julianday(rd.DateTo, 'start of day') ) periods\n" +
					"WHERE periods.Calc >= julianday('now', 'localtime', 'start of day')\n" +
					"AND periods.Calc <= periods.DateTo\n" +
					"AND periods.WeekNumber %2 <> 0\n" +
					"LIMIT 1 )END)\n" +
					"WHEN r.Cycle = 4 OR r.Cycle = 12 THEN (\n" +
					"CASE\n" +
					"WHEN CurrenData.IsMars = 0 THEN (CurrenData.Day = r.DayOfWeek AND (CAST (strftime('%W', 'now', 'localtime') AS integer) + 1) % 2 = 0 )\n" +
					"ELSE ( SELECT periods.Calc =  julianday('now', 'localtime', 'start of day')\n" +
					"FROM\n" +
					"( SELECT ( SELECT count(*)\n" +
					"FROM tblReportPeriodDetails inRd\n" +
					"WHERE rd.ReportPeriodID = inRd.ReportPeriodID\n" +
					"AND rd.DateTo >=  inRd.DateTo ) WeekNumber,\n" +
					"julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc,\n" +
					"rd.Name Name,\n" +
					"julianday(rd.DateFrom, 'start of day') DateFrom,\n" +
					"julianday(rd.DateTo, 'start of day') DateTo\n" +
					"FROM tblReportPeriodDetails rd\n" +
					"WHERE julianday('now', 'localtime', 'start of day') BETWEEN julianday(rd.DateFrom, 'start of day')\n" +
					"AND julianday(rd.DateTo, 'start of day')\n" +
					"OR julianday(rd.DateFrom, 'start of day') >= julianday('now', 'localtime', 'start of day') ) periods\n" +
					"WHERE periods.Calc >= julianday('now', 'localtime', 'start of day')\n" +
					"AND periods.Calc <= periods.DateTo\n" +
					"AND periods.WeekNumber %2 = 0\n" +
					"LIMIT 1 )END)\n" +
					"WHEN r.Cycle = 6 THEN (CurrenData.Day = r.DayOfWeek AND CurrenData.Week %2 = 0)\n" +
					"WHEN r.Cycle = 7 THEN (CurrenData.Day = r.DayOfWeek AND CurrenData.Week %3 = 0)\n" +
					"WHEN r.Cycle = 8 THEN (CurrenData.Day = r.DayOfWeek AND CurrenData.Week = 4)\n" +
					"WHEN r.Cycle = 9 THEN (CurrenData.Day = r.DayOfWeek AND CurrenData.Week = 5)\n" +
					"WHEN r.Cycle = 13 THEN (CurrenData.Day = r.DayOfWeek AND ((CAST (strftime('%W', 'now', 'localtime') as integer)+1) %3) = 0)  \n" +
					"WHEN r.Cycle = 14 THEN (CurrenData.Day = r.DayOfWeek AND ((CAST (strftime('%W', 'now', 'localtime') as integer)+1) %4) = 0)  \n" +
					"WHEN r.Cycle = 21 THEN (CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 0 OR CurrenData.WeekOfYear%4 = 0))  \n" +
					"WHEN r.Cycle = 22 THEN (CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 1 OR (CurrenData.WeekOfYear-1)%4 = 0))  \n" +
					"WHEN r.Cycle = 23 THEN (CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 2 OR (CurrenData.WeekOfYear-2)%4 = 0))  \n" +
					"WHEN r.Cycle = 24 THEN (CurrenData.Day = r.DayOfWeek AND (CurrenData.WeekOfYear = 3 OR (CurrenData.WeekOfYear-3)%4 = 0)) \n" +
					"WHEN r.Cycle BETWEEN 25 AND 28 THEN (\n" +
					"SELECT periods.Calc = julianday('now', 'localtime', 'start of day')\n" +
					"FROM\n" +
					"( SELECT ( SELECT count(*)\n" +
					"FROM tblReportPeriodDetails inRd\n" +
					"WHERE rd.ReportPeriodID = inRd.ReportPeriodID\n" +
					"AND rd.DateTo >=  inRd.DateTo ) WeekNumber,\n" +
					"julianday(rd.DateFrom, 'weekday '|| REPLACE (r.DayOfWeek, 7, 0), 'start of day') Calc,\n" +
					"rd.Name Name,\n" +
					"julianday(rd.DateFrom, 'start of day') DateFrom,\n" +
					"julianday(rd.DateTo, 'start of day') DateTo\n" +
					"FROM tblReportPeriodDetails rd\n" +
					"WHERE julianday('now', 'localtime', 'start of day') BETWEEN julianday(rd.DateFrom, 'start of day')\n" +
					"AND julianday(rd.DateTo, 'start of day')\n" +
					"OR julianday(rd.DateFrom, 'start of day') >= julianday('now', 'localtime', 'start of day') ) periods\n" +
					"WHERE periods.Calc >= julianday('now', 'localtime', 'start of day') \n" +
					"AND periods.Calc <= periods.DateTo\n" +
					"AND periods.WeekNumber = (r.Cycle - 24)\n" +
					"LIMIT 1 )\n" +
    				"WHEN r.Cycle BETWEEN 31 AND 58 THEN CurrenData.MarsCurrentDayOfPeriod = (r.Cycle - CurrenData.MarsDayCycleBegin)\n" +
					"END) isCurrentDay\n" +
					"FROM tblRoutes r\n" +
					"LEFT JOIN\n" +
					"(SELECT CAST (replace(strftime('%w', 'now', 'localtime'),'0','7')  as integer) Day,\n" +
					"(CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer)+1) Week,\n" +
					"CAST (strftime('%W', 'now', 'localtime') AS integer) WeekOfYear,\n" +
					"CAST (strftime('%W', 'now', 'localtime', '+1 year','start of year', '-1 day') as integer) YearWeekCount,\n" +
					"CAST (strftime('%Y', 'now', 'localtime') AS integer) Year,\n" +
					"CAST (( SELECT julianday('now', 'start of day')-julianday(rp.ReportPeriodDateFrom, 'start of day')\n" +
					"FROM tblReportPeriods rp\n" +
					"WHERE julianday('now', 'start of day') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day')\n" +
					"AND julianday(rp.ReportPeriodDateTo, 'start of day')\n" +
					"LIMIT 1\n" +
					")AS integer\n" +
					") MarsCurrentDayOfPeriod,\n" +
					"31 MarsDayCycleBegin," +
					"(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415) IsMars\n" +
					") CurrenData\n" +
					"WHERE r.Route_Id>-1 AND isCurrentDay\n" +
					") r ON r.Route_Id=ro.Route_Id\n ";



	// Outlets added to today's route by hand; the stored ids are a comma-separated list
	private static final String s_GET_ADDED_OUTLETS_CLAUSE =
					"SELECT OL_Id,1 isAdded, -1 Ol_Number " +
				"FROM tblOutlets WHERE (',' || (" + s_GET_ADDED_OUTLETS_IDS + ") || ',') LIKE '%,'||OL_Id||',%' ";


    /**
     * Each outlet comes out once. Route rows carry isAdded 0 and their route number, hand-added
     * rows carry 1 and -1, and min/max keep the route values: an outlet on route number 3 that was
     * also added gives 0 and 3, while one only added gives 1 and -1. The route part maps Sunday
     * from 0 to 7, so Day runs 1 to 7. Cycles 1 and 2 test for an odd or even day of the month,
     * cycles 25–28 pick report-period week Cycle-24, and cycles 31–58 match day offset Cycle-31,
     * so cycle 33 matches offset 2.
     */
    public static final String s_TODAY_ROUTE_OUTLET_IDS = 	"SELECT OL_Id, min(isAdded) isAdded, max(Ol_Number) Ol_Number FROM ( " +
			s_ROUTE_OUTLETS_CLAUSE +
			"UNION ALL " +
			s_GET_ADDED_OUTLETS_CLAUSE +
			")" +
			"GROUP BY OL_Id ";


	/**
	 * Name and Address switch to the trading name and delivery address when the flags from
	 * subquery x are set. x sums preferences -15 and -16 into one row; if neither preference
	 * exists, the sums are null and the CASE falls back to OLName and OlAddress.
	 */
	private static final String sOUTLETS_LIST_QUERY1 = "SELECT o.OL_Id OL_Id, "
            + "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, "
            + "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, "
            + "ifnull(pc.PComp_Name,'-') PComp_Name, v.hasNotSyncedVisits HasNotSyncedVisits, ";

	/**
	 * When preference 403 equals 1, parent company names come from the link table, with min
	 * picking one name per outlet; otherwise they come from the outlet's ParentComp_Id. EXISTS and
	 * NOT EXISTS ensure that only one branch yields rows. Visits cover non-edit, non-quick-order
	 * cards that are unsynced or dated today. expr packs the date (chars 1-10), time (11-18),
	 * today flag (19) and card id (20 onward), so its max picks the latest card. That card's id
	 * links Draft, and links GPS only if the card is from today.
	 */
	private static final String sOUTLETS_LIST_QUERY2 =
			"LEFT JOIN (SELECT min(c.PComp_Name) PComp_Name, l.ol_id " +
				"FROM tblParentCompanies c, tblOutletByParentCompanies l " +
				"WHERE EXISTS (select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=l.PComp_Id " +
				"GROUP BY l.OL_Id " +
			"UNION ALL " +
				"SELECT c.PComp_Name, o.ol_id " +
				"FROM tblOutlets o, tblParentCompanies c " +
				"WHERE NOT EXISTS(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=o.ParentComp_Id " +
			") pc on pc.ol_id=o.OL_Id "
            + "LEFT JOIN "
            + "(SELECT h.Ol_id, h.hasNotSyncedVisits, h.hasTodayVisit, g.Latitude, g.Longitude,doh.Draft "
            + "FROM (SELECT Ol_id,"
            + "substr(max(date(OLCardDate)|| cast(("
            + SyncStatusFlag.qryIsSynced("SyncStatus")
            + ")=0 as text)), 11) hasNotSyncedVisits,"
            + "max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr,"
            + "max(date(OLCardDate)=date('now','localtime')) hasTodayVisit "
            + "FROM tblOutletCardH "
            + "WHERE Edit=0 AND QuickOrder!=1 "
            + "AND (NOT ("
            + SyncStatusFlag.qryIsSynced("SyncStatus")
            + ") OR date(OlCardDate)=date('now','localtime'))"
            + "GROUP BY Ol_id) h "
            + "LEFT JOIN tblOutletCardGPS g ON "
            + "cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 AND (ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude])"
            + " LEFT JOIN tblOutletCardH doh ON cast(substr(expr,20) as int)=doh.OLCard_Id"
            + ") v ON o.Ol_Id=v.Ol_Id ";
	/**
	 * Sets 1 for each outlet that has a task template whose date range covers today and no
	 * completion row with Executed=2; GROUP BY keeps one row per outlet so the join adds no
	 * duplicates.
	 */
	private static final String sOUTLETS_LIST_QUERY3 =
	 "LEFT JOIN "
			 + "(SELECT 1 hasNotExecutedTasks, m.OL_Id OL_Id "
			 + "FROM tblOutletTaskMap m "
			 + "INNER JOIN tblOutletTaskTemplates t ON t.TaskTemplateId = m.TaskTemplateId "
			 + "WHERE date('now','localtime') BETWEEN date(t.StartDate) "
			 + "AND date(t.EndDate) "
			 + "AND NOT EXISTS (SELECT 1 FROM tblOutletTaskCompletion c WHERE c.ol_id=m.ol_id "
			 + "AND m.TaskTemplateId = c.TaskTemplateId "
			 + " AND c.Executed=2) "
			 + "GROUP BY m.OL_Id "
			 + ") t ON t.OL_Id = o.OL_Id "
			 + "LEFT JOIN tblOutletCoordinates c ON o.OL_Id=c.OL_Id ";




	/**
	 * The inner join limits rows to today's set. Ordering puts route outlets (isAdded 0) before
	 * hand-added ones, then applies the user sort, then route number and name. DbOutletsCmd.update
	 * must replace every bracketed placeholder before the query runs.
	 */
	private static final String sOUTLETS_LIST_QUERY = sOUTLETS_LIST_QUERY1 +
            "(v.Latitude is not null) HasVisitGpsData, " +
            "v.Latitude VisitLatitude, " +
            "v.Longitude VisitLongitude, " +
            "(c.Latitude is not null) HasOutletGpsData, " +
            "c.Latitude OutletLatitude, " +
            "c.Longitude OutletLongitude, " +
            "v.hasTodayVisit WasVisitedToday,"
			+ " ss.isAdded isAdded,t.hasNotExecutedTasks hasNotExecutedTasks,v.Draft Draft" +
            " FROM  tblOutlets o " +
			"	INNER JOIN ( " + s_TODAY_ROUTE_OUTLET_IDS + " ) ss ON o.OL_Id = ss.OL_Id " +
			"LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            sOUTLETS_LIST_QUERY2 + sOUTLETS_LIST_QUERY3 +
			"WHERE 1 [$$filter$$] " +
			"ORDER BY ss.isAdded,[sortOrder] ss.Ol_Number, Name COLLATE LOCALIZED ";


}
