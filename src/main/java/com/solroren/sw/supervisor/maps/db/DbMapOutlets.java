/*
 * Builds and runs SQLite queries that describe a single outlet for the supervisor map.
 * getOutletById fills the placeholders of one large card query: the outlet id, the audit org
 * structure, the audit date and an optional last-sold join. It then hands the finished SQL to
 * OutletDao, which returns an Outlet. isVisitedTTToday runs a separate existence query on outlet
 * card headers. AuditOutletModel is a serializable holder for one audited outlet with its audit
 * org structure and date, and all members are static so no state is kept between calls.
 */
package com.solroren.sw.supervisor.maps.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.maps.Outlet;
import com.solroren.dbProviders.mainDb.supervisor.maps.OutletDao;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.Serializable;

public class DbMapOutlets
{
    /**
     * A row matches when the outlet's newest OLCardDate of any kind falls on SQLite date('now'),
     * which is UTC, and the row itself is not flagged Edit, QuickOrder or Draft. A NULL in any of
     * those flags also drops the row, since NULL<>1 is not true. [OL_Id] appears twice and every
     * occurrence must be replaced.
     */
    private static final String IS_VISITED_TT_TODAY =
"SELECT 1 " +
      "FROM tblOutletCardH " +
     "WHERE OL_Id = '[OL_Id]' " +
     "AND (SELECT date('now')) = (SELECT date((SELECT MAX(OLCardDate) FROM tblOutletCardH where OL_Id = '[OL_Id]'))) " +
     "AND Edit<>1 " +
     "AND QuickOrder<>1 " +
     "AND Draft<>1 ";

    /**
     * Card query template with the placeholders [outletId], [auditMerch], [auditDate],
     * [lastSoldColumn] and [lastSoldSubquery], all filled by getOutletById. The info subquery
     * gives one row per owning org structure: the outlet's own one, plus tblOutletOwners entries
     * when preference 415 sets MarsMode. Preferences -15 and -16 switch to the trading name and
     * the delivery address. The outer group_concat calls, with no GROUP BY, fold those rows into
     * one, for example Owner "A; B". In MarsMode, Day = |weekday(period start) - weekday(route
     * date)| + 1, so a Monday start and a Wednesday visit give D3.
     */
    public static final String sGET_OUTLET_BY_ID =
"SELECT info.OL_Id OL_Id, " +
		"info.OLName OLName, " +
		"info.OLAddress OLAddress, " +
		"info.Ol_Code Ol_Code, " +
		"coalesce((SELECT st.OLSubTypeName " +
					"FROM tblOutletSubTypes st " +
					"WHERE info.MarsMode=0 " +
					"AND st.OLSubType_Id=info.OLSubType_Id)," +
				"(SELECT group_concat(st.OLSubTypeName||'/'||a.ActivityTypeName,';') " +
					"FROM tblOutletSubTypeLinks sl, " +
							"tblOutletSubTypes st, " +
							"tblOutletTypes t, " +
							"tblOutletGroupByActivityType g, " +
							"tblActivityTypes a " +
					"WHERE info.MarsMode=1 " +
					"AND info.ol_id=sl.ol_id " +
					"AND sl.OLSubType_Id=st.OLSubType_Id " +
					"AND st.OlType_Id=t.OlType_Id " +
					"AND g.OLGroup_Id=t.OLGroup_Id " +
					"AND a.ActivityType=g.ActivityType), '-') OLSubTypeName, " +
		"ifnull(n.Network_Name,'-') Network_Name, " +
		"info.Category Category, " +
		"ifnull(CASE WHEN info.MarsMode = 1 THEN " +
					"group_concat(info.OsName || '; ' || coalesce((CASE WHEN (SELECT MMMode FROM tblMobileModuleUser) = 2 THEN " +
					                                                       "(SELECT group_concat(wd.Week || 'D' || wd.Day, ', ') " +
					                                                           "FROM (SELECT rpd.Name Week, (abs(strftime('%w', rpd.DateFrom) - strftime('%w', rcd.Date)) + 1) Day " +
					                                                                "FROM tblOutletRoutesSvm ro " +
					                                                                    "INNER JOIN tblRoutesSvm r ON info.OL_Id=ro.OL_Id AND ro.Route_Id=r.Route_Id AND r.OrgStructureId = info.OrgStructureID " +
					                                                                    "INNER JOIN tblReportPeriods rp ON julianday('now', 'localtime') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') " +
					                                                                    "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND rcd.OrgStructureID = info.OrgStructureID AND rcd.Date BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') " +
					                                                                    "INNER JOIN tblReportPeriodDetails rpd ON rpd.ReportPeriodId = rp.ReportPeriodID AND rcd.Date BETWEEN julianday(rpd.DateFrom, 'start of day') AND julianday(rpd.DateTo, 'start of day', '+1 day') " +
					                                                              "ORDER BY rpd.Name, rcd.Date COLLATE LOCALIZED ASC)wd " +
					                                                        ") " +
			                                                       "ELSE " +
					                                                       "(SELECT group_concat(wd.Week || 'D' || wd.Day, ', ') " +
					                                                           "FROM (SELECT rpd.Name Week, (abs(strftime('%w', rpd.DateFrom) - strftime('%w', rcd.NextDate)) + 1) Day " +
					                                                                 "FROM tblOutletRoutes ro " +
					                                                                     "INNER JOIN tblRoutes r ON info.OL_Id=ro.OL_Id AND ro.Route_Id=r.Route_Id AND r.OrgStructureId = info.OrgStructureID " +
					                                                                     "INNER JOIN tblReportPeriods rp ON julianday('now', 'localtime') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') " +
					                                                                     "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND rcd.OrgStructureID = info.OrgStructureID AND rcd.Date BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') " +
					                                                                     "INNER JOIN tblReportPeriodDetails rpd ON rpd.ReportPeriodId = rp.ReportPeriodID AND rcd.Date BETWEEN julianday(rpd.DateFrom, 'start of day') AND julianday(rpd.DateTo, 'start of day', '+1 day') " +
					                                                             "ORDER BY rpd.Name, rcd.Date COLLATE LOCALIZED ASC)wd " +
					                                                        ") " +
			                                                  "END), '-'), '<br>') " +
				"ELSE(SELECT g.GeographyName || ', ' || (SELECT GeographyName FROM tblGeography WHERE GeographyId=g.ParentId AND Level=3) FROM tblGeography g WHERE g.GeographyId=info.GeographyId AND g.Level = 4) " +
			"END, '-') Territory, " +
		"ifnull(c.Cust_Name, '-') CastName, " +
		"ifnull((SELECT group_concat(f.FormatName, ', ') " +
				"FROM tblOutletFormats fo, tblFormats f " +
				"WHERE info.OL_Id=fo.OL_id " +
				"AND fo.Format_id=f.Format_id)," +
				"'-') FormatName, " +
		"ifnull(group_concat(info.OsName, '; '), '-') Owner, " +
		"ifnull( " +
			"CASE WHEN info.MarsMode = 0 " +
			     "THEN (CASE WHEN (SELECT MMMode FROM tblMobileModuleUser) = 2 " +
			                "THEN (SELECT group_concat(r.RouteName, ', ') " +
			                          "FROM tblOutletRoutesSvm ro " +
			                              "INNER JOIN tblRoutesSvm r " +
			                              "ON info.OL_Id=ro.OL_Id " +
			                              "AND ro.Route_Id=r.Route_Id " +
			                              "AND r.OrgStructureId = info.OrgStructureID)" +
			                "ELSE (SELECT group_concat(r.RouteName, ', ') " +
			                          "FROM tblOutletRoutes ro " +
			                              "INNER JOIN tblRoutes r " +
			                              "ON info.OL_Id=ro.OL_Id " +
			                              "AND ro.Route_Id=r.Route_Id " +
			                              "AND r.OrgStructureId = info.OrgStructureID)" +
			           "END)" +
			"ELSE'-' " +
			"END,'-') RouteName, " +
		"ifnull((SELECT max(od.CanSale) " +
			"FROM tblOutletDebts od " +
			"WHERE info.OL_Id=od.OL_Id),1) CanSale, " +
		"ifnull((SELECT strftime('%d-%m-%Y', max(och.OLCardDate)) " +
			"FROM tblOutletCardH och " +
			"WHERE och.OL_Id = info.OL_Id), '-') LastVisitDate," +
		"ifnull((SELECT strftime('%H:%M', min(och.BeginTime)) || ' - ' || strftime('%H:%M', max(och.EndTime)) " +
			"FROM tblOutletCardH och " +
			"WHERE och.OL_Id = info.OL_Id " +
			"AND och.OrgStructureID = ifnull([auditMerch], '') " +
			"AND date(och.OLCardDate) = date([auditDate]) " +
			"), '-') WorkingTime," +
        "oc.Latitude OutletLatitude," +
        "oc.Longitude OutletLongitude," +
        "[lastSoldColumn] LastSold " +
"FROM (SELECT ot.OL_Id OL_Id, " +
	"CASE WHEN x.useRealName THEN ot.OLTradingName ELSE ot.OLName END OLName, " +
	"CASE WHEN x.useRealAddress THEN ot.OLDeliveryAddress ELSE ot.OlAddress END OlAddress, " +
	"ot.Ol_Code Ol_Code, " +
	"ifnull(ot.Category, '-')Category, " +
	"os.Name OsName, " +
	" os.OrgStructureID OrgStructureID, " +
	"ot.GeographyId GeographyId, " +
	" ot.Network_Id Network_Id, " +
	"ot.Cust_Id Cust_Id, " +
	"ot.OLSubType_Id OLSubType_Id, " +
	"pr.MarsMode MarsMode " +
"FROM (SELECT EXISTS(SELECT 1 " +
		"FROM tblPreferences " +
		"WHERE Pref_id = 415 " +
		"AND PrefValue = 1)MarsMode)pr, " +
		"tblOutlets ot " +
		       "LEFT JOIN tblOutletOwners oo ON ot.OL_Id = oo.OL_Id " +
			   "LEFT JOIN tblOrganizationalStructure os ON(ot.OrgStructureID = os.OrgStructureID OR(pr.MarsMode = 1 AND oo.OrgStructureID = os.OrgStructureID)) " +
			   "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName " +
			   			  "FROM tblPreferences " +
			   			  "WHERE Pref_Id IN(-15,-16) " +
			   			  ") x " +
		" WHERE ot.OL_Id = [outletId] " +
		"GROUP BY os.OrgStructureID " +
	 ") info " +
	"LEFT JOIN tblNetworks n ON n.Network_Id = info.Network_Id " +
	"LEFT JOIN tblCustomers c ON c.Cust_Id = info.Cust_Id " +
    "LEFT JOIN tblOutletCoordinates oc ON oc.OL_Id = info.OL_Id " +
	"[lastSoldSubquery]";

    /**
     * LastSold is a bitmap of last sold outlet colors, two bits per color.
     */
    public static Outlet getOutletById (long outletId)
    {
        // Passes the text "null" and 0.0 as the audit org structure and date, and the text is
        // quoted like any other value.
        return getOutletById(outletId, "null", 0.0);
    }

    /**
     * auditMerch is compared with tblOutletCardH.OrgStructureID for WorkingTime, and a Java null
     * becomes SQL NULL, which ifnull turns into ''. auditDate goes to SQLite date(), which reads a
     * number as a Julian day, so only cards from that day count toward the earliest begin time and
     * the latest end time.
     */
    public static Outlet getOutletById (long outletId, String auditMerch, double auditDate)
    {
        // The last sold subquery is joined only when goods selection in order is enabled
        String querySubstring = null;
        // The join computes ColorIDBits per outlet. Each last-sold type adds 1 when its focus list
        // has UseColorOfCountry = 0, otherwise 2 (also when no focus list is linked), shifted left
        // by (ColorID-1)*2. Example: ColorID 3 with value 1 gives 16, ColorID 1 with no focus list
        // gives 2, total 18. SUM(DISTINCT) adds equal values only once. A type whose focus list
        // sets UseUserTypes counts only if that list is linked to a user type of the mobile user's
        // org structure.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
            querySubstring =
            " LEFT JOIN (" +
                "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                    "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "LEFT JOIN (SELECT DISTINCT ft.Focus_Id " +
                                        "FROM tblMobileModuleUser u, " +
                                             "tblOrganizationalStructureUserTypes ut, " +
                                             "tblFocusListsUserTypes ft " +
                                        "WHERE u.OrgStructureID=ut.OrgStructureID " +
                                        "AND ut.UserType_id=ft.UserType_id" +
                        ") fut ON fut.Focus_Id=fl.Focus_Id " +
                    "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                    "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                    "GROUP BY lso.Ol_Id" +
            ") " +
            "ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";

        // Points the join at the info subquery's OL_Id. A null substring stays null, so the
        // replaces below can tell that the join is off.
        querySubstring = querySubstring != null ? querySubstring.replace("[tblOutletsAlias]", "info") : null;

        // Single quotes in auditMerch are doubled so the value stays one SQL string literal. When
        // the join is off, [lastSoldColumn] becomes null so the LastSold column still exists. When
        // it is on, ifnull gives 0 for outlets with no last-sold rows.
        String sqlSubstitution = sGET_OUTLET_BY_ID
                .replace("[outletId]", Long.toString(outletId))
                .replace("[auditMerch]", auditMerch == null ? "null" : "'" + auditMerch.replace("'", "''") + "'")
                .replace("[auditDate]", Double.toString(auditDate))
                .replace("[lastSoldSubquery]", querySubstring == null ? "" : querySubstring)
                .replace("[lastSoldColumn]", querySubstring == null ? "null" : "ifnull(ls.ColorIDBits, 0)");
        return OutletDao.get().getOutletById(sqlSubstitution);
    }

    /**
     * Checks through MainDbProvider.hasRows whether the outlet has some card that is not edit,
     * quick order or draft while its newest card of any kind is dated today.
     */
    public static boolean isVisitedTTToday(long outletId)
    {
        return  MainDbProvider.hasRows(IS_VISITED_TT_TODAY.replace("[OL_Id]", String.valueOf(outletId)));
    }

    /**
     * Serializable value holder for one outlet in an audit list. All fields are public and set
     * once by the constructor, with no checks.
     */
    public static class AuditOutletModel implements Serializable
    {

        public long mOl_Id;
        public String mOutletName;
        public boolean mIsInRoute;
        public boolean mWasVisited;
        public boolean mWasChecked;
        /**
         * mAuditMerch and mAuditDate have the same types as the audit parameters of the
         * three-argument getOutletById.
         */
        public String mAuditMerch;
        public double mAuditDate;

        public AuditOutletModel(long ol_Id,
                                String outletName,
                                boolean isInRoute,
                                boolean wasVisited,
                                boolean wasChecked,
                                String auditMerch,
                                double auditDate)
        {
            mOl_Id = ol_Id;
            mOutletName = outletName;
            mIsInRoute = isInRoute;
            mWasVisited = wasVisited;
            mWasChecked = wasChecked;

            mAuditMerch = auditMerch;
            mAuditDate = auditDate;
        }
    }
}
