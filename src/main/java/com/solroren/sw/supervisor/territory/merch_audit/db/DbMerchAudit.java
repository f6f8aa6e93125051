/*
 * Builds SQLite query text for a supervisor's merchandiser audit screens by filling bracketed
 * placeholders in fixed templates, then passes that text to DAO helpers that run it. Outlet
 * queries go through DbOutletsCmd. One path turns a filtered list state into a comma-separated
 * outlet id string. The other path takes such an id list with a merchandiser and visit date and
 * yields per-outlet rows carrying route and visit flags. Static helpers also produce merchandiser
 * filter items for a set of outlets, visit dates for one merchandiser and the working-time query
 * for one day.
 */
package com.solroren.sw.supervisor.territory.merch_audit.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.territory.ListState;

import java.util.List;

/**
 * Every member is static; the nested command classes keep their built SQL, so the same query can
 * be run again or rebuilt through update.
 */
public class DbMerchAudit {
    /**
     * Yields one row per org structure that has outlet cards for the listed outlets. Because of
     * the LEFT JOINs, a missing LName makes the first branch NULL, so coalesce falls back to '
     * (Name)', and then to the [staffName] text. For example, LName 'L' and FName 'F' with no
     * SName gives ' (L F)'. GROUP BY FilterStringId collapses several staff links to one row.
     */
    private final static String MERCH_LIST_FOR_OUTLETS_SQL = "SELECT os.OrgStructureID FilterStringId, " +
            "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', " +
            "' ('||st.Name||')', '[staffName]')  " +
            "FilterValue, -1 FilterIntId, os.Delegated FilterIsColored " +
            "FROM tblOutletCardH oh " +
            "INNER JOIN tblOrganizationalStructure os ON oh.OrgStructureID = os.OrgStructureID " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID " +
            "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
            "WHERE oh.Ol_Id IN ([outlet_ids_list]) " +
            "GROUP BY FilterStringId ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Grouping by the formatted day merges several cards made on the same date into one item, and
     * the newest dates come first.
     */
    private final static String MERCH_VISIT_DATES_SQL = "SELECT CAST(oh.OLCardDate AS TEXT) FilterStringId, " +
            "strftime('%d-%m-%Y', oh.OLCardDate) FilterValue, -1 FilterIntId " +
            "FROM tblOutletCardH oh " +
            "WHERE oh.OrgStructureID = '[merch_id]' " +
            "GROUP BY FilterValue ORDER BY oh.OLCardDate DESC ";

    /**
     * Packs two bits per ColorID into ColorIDBits: 1 when the focus list has UseColorOfCountry =
     * 0, otherwise 2, shifted left by (ColorID-1)*2. For example, ColorID 1 with value 2 and
     * ColorID 3 with value 1 gives 2 + (1<<4) = 18. A focus list with UseUserTypes set only counts
     * when the current user's org structure types are linked to it. [tblOutletsAlias] must become
     * the outer outlets alias.
     */
    private static final String LAST_SOLD_OUTLET_JOIN =
            " LEFT JOIN (SELECT lso.Ol_Id, " +
                    "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<" + "((lsot.ColorID-1)*2))) ColorIDBits " +
                    "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = " + "lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, " +
                    "tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID " +
                    "AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=" +
                    "lsot.LastSoldOutletType_Id " +
                    "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                    "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";

    /**
     * SQLite reads the bare number put into date() as a Julian day number, so visitDate must be in
     * that form. The query returns the earliest begin time and the latest end time of that day as
     * HH:MM.
     */
    private final static String MERCH_WORKING_DAY_SQL = "SELECT strftime('%H:%M', min(oh.BeginTime)), " +
            "strftime('%H:%M', max(oh.EndTime)) FROM tblOutletCardH oh " +
            "WHERE date(oh.OLCardDate) = date([visit_date]) AND oh.OrgStructureID = '[merch_id]' ";

    /**
     * The text after 'WHERE 1' lets each criterion start with AND. The x subquery is a single
     * aggregate row joined to every outlet, and its useRealName flag feeds the Name CASE in both
     * select lists. Joins must be filled in before the WHERE placeholders.
     */
    private final static String OUTLETS_LIST_SQL =
            "SELECT [select_columns]" +
                    " FROM tblOutlets o" +
                    " LEFT JOIN (" +
                    "SELECT sum(pref_id=-16 AND prefValue='1') useRealAddress, sum(pref_id=-15 AND prefValue='1') useRealName " +
                    "FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    "[filters_data] [route_data] [lastSoldQuery] " +
                    "WHERE 1 [selection] [$$filter$$] [group_by] [sortOrder]";

    /**
     * Joins only the list-state path needs. pc takes the parent company name from the link table
     * when a preference 403 row with value 1 exists, otherwise from the outlet's own
     * ParentComp_Id; the exists tests exclude each other, so only one union branch returns rows.
     * In t, max(IsMain||OrgStructureID) prefers a main link when IsMain is 0 or 1, and the result
     * is then split back into isMain and an id that the territory filter compares.
     */
    private final static String SEGMENT_FILTERS_DATA_SQL =
            "LEFT JOIN ( SELECT min(c.PComp_Name) PComp_Name, l.ol_id " +
                    "FROM tblParentCompanies c, tblOutletByParentCompanies l " +
                    "WHERE exists(SELECT 1 FROM tblPreferences WHERE pref_id=403 AND prefValue=1) AND c.PComp_Id=l.PComp_Id " +
                    "GROUP BY l.OL_Id " +
                    "union all " +
                    "SELECT c.PComp_Name, o.ol_id FROM tblOutlets o, tblParentCompanies c " +
                    "WHERE not exists(SELECT 1 FROM tblPreferences WHERE pref_id=403 AND prefValue=1) AND c.PComp_Id=o.ParentComp_Id ) pc " +
                    "ON pc.ol_id=o.OL_Id " +
                    "LEFT JOIN ( SELECT ol_id, cast(substr(xx,1,1) as int) isMain, substr(xx,2) OrgStructureID " +
                    "FROM ( SELECT oo.ol_id, max(s.IsMain||s.OrgStructureID) xx " +
                    "FROM tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, " +
                    "tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                    "WHERE u.OrgStructureID=ul.OrgStructureID AND ul.isMain AND ul.Staff_id=s.Staff_id " +
                    "AND date('now','localtime') between date(s.StartDate) AND ifnull(date(s.EndDate),date('now','localtime')) " +
                    "AND s.OrgStructureID=oo.OrgStructureID " +
                    "GROUP BY oo.OL_Id ) ) t ON o.ol_id=t.ol_id " +
                    "LEFT JOIN ( SELECT  sl.Ol_Id, group_concat(s.OLSubTypeName || " +
                    "'/' || a.ActivityTypeName,';') " +
                    "TypeByBU FROM tblOutletSubTypeLinks sl " +
                    "INNER JOIN tblOutletSubTypes s ON sl.OLSubType_Id = s.OLSubType_Id " +
                    "INNER JOIN tblOutletTypes t ON s.OlType_Id = t.OlType_Id " +
                    "INNER JOIN tblOutletGroupByActivityType g ON g.OLGroup_Id = t.OLGroup_Id " +
                    "INNER JOIN tblActivityTypes a ON a.ActivityType=g.ActivityType " +
                    "GROUP BY sl.Ol_Id ) type ON " +
                    "type.ol_id=o.OL_Id LEFT JOIN tblNetworks n ON " +
                    "n.Network_Id = o.Network_Id LEFT JOIN tblNetworkExternalFormats nef ON " +
                    "nef.ExternalFormat_ID = o.ExternalFormat_ID ";

    /**
     * When the visited join finds no match the comparison is NULL, so ifnull turns WasVisited into
     * 0. IsInRoute depends on the route alias from SEGMENT_ROUTE_DATA_SQL.
     */
    private static final String SEGMENT_OUTLET_MODEL_SELECT_SQL =
            "o.OL_Id OL_Id, o.Ol_Code Ol_Code, CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, o.OLDeliveryAddress OlDeliveryAddress," +
                    " o.OlAddress OlAddress, ifnull(o.OL_Id = visited.OL_Id, 0) WasVisited, route.Route_Id IS NOT NULL IsInRoute, " +
                    "[lastSoldExpression] LastSold ";

    /**
     * [merch_id] and [audit_date] each appear twice; String.replace fills every occurrence. route
     * keeps outlets on this merchandiser's routes that have a calculated day equal to the audit
     * date, and visited keeps that merchandiser's cards from that date.
     */
    private final static String SEGMENT_ROUTE_DATA_SQL =
            "LEFT JOIN(" +
                    " SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id,r.OrgStructureID" +
                    " FROM tblOutletRoutesSvm orsvm" +
                    " INNER JOIN tblRoutesSvm r ON r.OrgStructureID = '[merch_id]' AND r.Route_Id = orsvm.Route_Id" +
                    " INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND date(Date)= date([audit_date])" +
                    ")route ON route.OL_Id = o.OL_Id LEFT JOIN (" +
                    "SELECT ch.Ol_Id OL_Id, ch.OrgStructureID OrgStructureID FROM tblOutletCardH ch" +
                    " WHERE date(ch.OlCardDate)= date([audit_date]) AND ch.OrgStructureID = '[merch_id]'" +
                    ")visited ON visited.OL_Id = o.OL_Id ";

    //////////////////////////////////////////////////////////////////////////////////////////////////

    private final static String[] SEARCH_PROJECTION = {
            "Name", "PComp_Name", "OlDeliveryAddress", "OlAddress", "o.OL_Id",
            "Ol_Code",
    };

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static DbOutletsCmd getOutlets(String outletIds) {
        return new DbOutletsCmd(outletIds);
    }

    /**
     * The null-to-empty mapping means callers always get a String, even when the query yields no
     * id list.
     */
    public static String getOutletIds(ListState listState) {
        String ids = new DbOutletsCmd(listState).getOlIds();
        return ids != null ? ids : "";
    }

    /**
     * The vacancy label ends up inside a quoted SQL literal, so its apostrophes are doubled. With
     * the flag off, a structure with no linked staff shows just its name.
     */
    public static List<ListItemValueModelColored> getMerchListForOutlets(String outletIds) {
        return FiltersDao.get().getListItemValueModelColoreds(MERCH_LIST_FOR_OUTLETS_SQL
                .replace("[outlet_ids_list]", outletIds)
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
        ).asList(ListItemValueModelColored::new);
    }

    public static DbVisitDatesCmd getVisitDatesForMerch(String merchId) {
        return new DbVisitDatesCmd(merchId);
    }

    /**
     * Only returns the SQL; the caller runs it. A null merchId leaves an empty quoted id.
     */
    public static String getWorkingTimeSql(String merchId, double visitDate) {
        return MERCH_WORKING_DAY_SQL.replace("[visit_date]", String.valueOf(visitDate))
                .replace("[merch_id]", merchId != null ? quoteLiteral(merchId) : "");
    }

    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Holds one built statement. Use getOlIds after update(ListState), whose query collapses to
     * one comma-list row, and getItems after update(merchId, visitDate, outletIds), whose query
     * returns one row per outlet.
     */
    public static class DbOutletsCmd {
        private String mSqlCmd;
        private StringBuilder mSqlFilterExpression;

        private DbOutletsCmd(ListState listState) {
            update(listState);
        }

        @SuppressWarnings("SameParameterValue")
        private DbOutletsCmd(String outletIds) {
            // Starts with no merchandiser, so its id becomes '-1' and the audit date 0 until
            // update is called again with real values.
            update(null, 0, outletIds);
        }

        public void update(ListState listState) {
            // The type list is inserted as given: for example, mLastSoldFilter "3,5" gives
            // IN(3,5).
            final String lastSoldJoin = !TextUtils.isEmpty(listState.mLastSoldFilter) ?
                    " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                            .replace("[outletId]", "o.OL_Id")
                            .replace("[lastSoldTypes]", listState.mLastSoldFilter)
                    : "";

            // Concatenates up to nine criteria in a fixed order, each empty when its field is
            // empty or 0. The type filter is dropped when a subtype is set. For example, a network
            // of 7 and a type of 2 give ' AND o.Network_Id = 7 AND EXISTS (... ost.OlType_Id=2)'.
            // The custom and favorites filters go in raw after a space, so they must bring their
            // own AND.
            final String criteria = String.format("%s%s%s%s%s%s%s%s%s", TextUtils.isEmpty(listState.mTerritoryId) ? "" : (" AND t.OrgStructureID = '" + quoteLiteral(listState.mTerritoryId) + "' "),
                    listState.mNetworkId == 0 ? "" : (" AND o.Network_Id = " + listState.mNetworkId),
                    listState.mSegmentId == 0 ? ""
                            : (" AND EXISTS " + SEGMENT_FILTER_INNER_SQL).replace("[segmentId]", Integer.toString(listState.mSegmentId)),
                    listState.mSubTypeId == 0 ? ""
                            : (" AND EXISTS " + SUBTYPE_FILTER_INNER_SQL).replace("[subTypeId]", Integer.toString(listState.mSubTypeId)),
                    listState.mSubTypeId == 0 && listState.mTypeId != 0
                            ? (" AND EXISTS " + TYPE_FILTER_INNER_SQL).replace("[typeId]", Integer.toString(listState.mTypeId))
                            : "",
                    TextUtils.isEmpty(listState.mSubordinateRouteId) ? ""
                            : (" AND " + "o.OL_ID IN (SELECT OL_Id FROM tblOutletRoutesSvm WHERE Route_Id = '" + quoteLiteral(listState.mSubordinateRouteId) + "') "),
                    TextUtils.isEmpty(listState.mCustomFilter) ? "" : (" " + listState.mCustomFilter),
                    TextUtils.isEmpty(listState.mFavoritesFilter) ? "" : (" " + listState.mFavoritesFilter),
                    lastSoldJoin);
            mSqlFilterExpression = new StringBuilder(criteria);

            final String lastSoldQuery;
            // The last-sold join is only added when this preference is on; otherwise LastSold is
            // the constant 0.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldQuery = LAST_SOLD_OUTLET_JOIN.replace("[tblOutletsAlias]", "o");
            } else {
                lastSoldQuery = null;
            }

            // There is no GROUP BY, so group_concat folds every matching outlet into a single
            // comma-separated first column for getOlIds. [lastSoldExpression] is replaced inside
            // the column text before that text is inserted. SEGMENT_FILTERS_DATA_SQL is needed
            // here because the territory and search criteria use its t and pc aliases.
            mSqlCmd = OUTLETS_LIST_SQL
                    .replace("[select_columns]", "group_concat(o.Ol_Id, ','), CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, [lastSoldExpression] LastSold "
                    .replace("[lastSoldExpression]", (lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")))
                    .replace("[route_data]", "")
                    .replace("[filters_data]", SEGMENT_FILTERS_DATA_SQL)
                    .replace("[group_by]", "")
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[selection]", TextUtils.isEmpty(listState.getSearchString()) ? ""
                            : Utils.genSearchStr(SEARCH_PROJECTION, listState.getSearchString()))
                    .replace("[sortOrder]", "")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");
        }

        public void update(String merchId, double visitDate, String outletIds) {
            // A null or empty merchandiser id falls back to -1.
            final String merchIdOrDefault = !TextUtils.isEmpty(merchId) ? quoteLiteral(merchId) : "-1";

            final String lastSoldQuery;
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldQuery = LAST_SOLD_OUTLET_JOIN.replace("[tblOutletsAlias]", "o");
            } else {
                lastSoldQuery = null;
            }
            // [audit_date] and [merch_id] are replaced only after [route_data] has inserted the
            // text that contains them; swapping the order would leave the placeholders in the SQL.
            // GROUP BY o.OL_Id collapses duplicate route or visit matches. Sorting puts in-route
            // outlets first, by their route number, then by localized name.
            mSqlCmd = OUTLETS_LIST_SQL
                    .replace("[select_columns]", SEGMENT_OUTLET_MODEL_SELECT_SQL
                    .replace("[lastSoldExpression]", (lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")))
                    .replace("[route_data]", SEGMENT_ROUTE_DATA_SQL)
                    .replace("[filters_data]", "")
                    .replace("[group_by]", "GROUP BY o.OL_Id")
                    .replace("[$$filter$$]", " AND (IsInRoute OR visited.OrgStructureID = '" + merchIdOrDefault + "' OR route.OrgStructureID = '" + merchIdOrDefault + "') ")
                    .replace("[selection]", " AND o.OL_Id IN (" + outletIds + ") ")
                    .replace("[sortOrder]", "ORDER BY IsInRoute DESC, route.OL_Number, Name COLLATE LOCALIZED ")
                    .replace("[audit_date]", String.valueOf(visitDate))
                    .replace("[merch_id]", merchIdOrDefault)
                    .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery);
        }

        /**
         * The row-by-row model mapping expects the column aliases from
         * SEGMENT_OUTLET_MODEL_SELECT_SQL.
         */
        public List<MerchAuditOutletsModel> getItems() {
            return TerritoryDao.get().getMerchAuditOutletsModels(mSqlCmd);
        }

        public String getOlIds() {
            return MainDbProvider.queryForString(mSqlCmd);
        }
    }

    ///region Segment Filters
    private final static String SEGMENT_FILTER_INNER_SQL = "(SELECT 1 FROM tblOutletSegmentLinks osl " +
            "INNER JOIN tblOutletSegments os ON os.SegmentId=osl.SegmentId " +
            "WHERE osl.OL_Id=o.OL_Id AND osl.SegmentId = [segmentId])";

    private final static String SUBTYPE_FILTER_INNER_SQL = "(SELECT 1 FROM tblOutletSubTypeLinks l " +
            "WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id= [subTypeId])";

    private final static String TYPE_FILTER_INNER_SQL = "(SELECT 1 FROM tblOutletSubTypeLinks l " +
            "INNER JOIN tblOutletSubTypes ost ON l.OLSubType_Id = ost.OLSubType_Id WHERE " +
            "o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])";
    ///endregion

    public static class DbVisitDatesCmd {
        private String mSqlCmd;

        private DbVisitDatesCmd(String merchId) {
            update(merchId);
        }

        public void update(String merchId) {
            // A null id becomes an empty quoted value, which matches only cards whose
            // OrgStructureID is empty.
            mSqlCmd = MERCH_VISIT_DATES_SQL.replace("[merch_id]", merchId != null ? quoteLiteral(merchId) : "");
        }

        public List<ListItemValueModel> getList() {
            return FiltersDao.get().getListItemValueModels(mSqlCmd).asList(ListItemValueModel::new);
        }
    }
}
