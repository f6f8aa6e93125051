/*
 * Builds SQLite query text for supervisor outlet screens by filling bracketed placeholders in
 * fixed SQL templates with String.replace, then runs it through MainDbProvider or the FiltersDao,
 * OutletsDao and EventDao accessors. The filter-option methods return rows aliased FilterIntId,
 * FilterValue and FilterStringId, which become ListItemValueModel or ListItemValueModelColored
 * items. The event methods add, delete or cancel outlet rows in tblEventItems. The three nested
 * command classes keep a built statement in mSqlCmd, so a caller can rebuild it with update and
 * fetch rows later. Preferences read at build time decide which SQL fragments are spliced in, so
 * changing one affects only queries built afterwards.
 */
package com.solroren.sw.supervisor.outlets.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.ListItemValueEntity;
import com.solroren.dbProviders.mainDb.filters.ListItemValueEntityColored;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletsDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.outlets.OutletFilters;
import com.solroren.sw.supervisor.outlets.OutletOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Holds only static members. String.replace swaps every occurrence of a placeholder, so a token
 * such as [EventId] that appears in several spliced fragments is filled by one call, as long as
 * that call runs after every fragment carrying it has been inserted.
 */
public class DbOutlets {
    /**
     * Sets SyncStatus to 1 on one event; saveOutlets runs it when the saved outlet set or time no
     * longer matches the owners map. The caller must quote-escape the id before it replaces
     * [EventId].
     */
    public static final String CHANGE_EVENT = "UPDATE tblEvents SET 'SyncStatus'=1 WHERE EventId='[EventId]'";

    /**
     * The inner GROUP BY collapses duplicate promo/outlet pairs, so the LEFT JOIN adds at most one
     * row per pair and exposes pr.PromoActivities_ID to the complex filter; update adds it only
     * when filter.promo is non-null.
     */
    public static final String sPROMO_FILTER_SUBQUERY = "LEFT JOIN (SELECT PromoActivities_ID, Ol_id FROM tblPromoActivityOutletMap GROUP BY PromoActivities_ID, Ol_id) pr ON pr.Ol_id = o.OL_Id ";

    /**
     * Builds one owner text per outlet: the org-structure name plus, in parentheses, the linked
     * staff member's last, first and middle names, else st.Name, else the [staffName] text
     * followed by '; '. Example: name North, LName Ivanov, FName Petr, SName null gives "North
     * (Ivanov Petr)". group_concat joins several owners of one outlet with its default comma.
     */
    public static final String OUTLET_OWNERS_SQL = " SELECT oo.OL_Id, group_concat(os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]' || '; ')) outletOwners FROM tblOutletOwners oo INNER JOIN tblOrganizationalStructure os ON oo.OrgStructureID=os.OrgStructureID LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id GROUP BY oo.OL_Id ";

    /**
     * Per outlet, keeps the session of the given event that started today in local time and has
     * the latest BeginDate; with a bare max() aggregate SQLite takes the other columns, including
     * the GPS coordinates, from that latest row. update adds it only for the full list, not for
     * onlyIds or extended visit info.
     */
    private static final String SQL_LAST_SESSION_TODAY = "LEFT JOIN (SELECT eesd.ItemId Outlet,esgps.Latitude SessionLatitude,esgps.Longitude  SessionLongitude,eesh.EventId EventId,max(eesh.BeginDate) BeginDate,eesh.SyncStatus SyncStatus FROM tblEventExecutionSessionH eesh INNER JOIN tblEventExecutionSessionD eesd ON eesh.SessionId = eesd.SessionId AND eesd.ItemTypeId=0 LEFT JOIN tblEventSessionGPS esgps ON esgps.SessionId = eesd.SessionId WHERE eesh.EventId = '[EventId]' AND date(eesh.BeginDate) = date('now', 'localtime') GROUP BY eesd.ItemId ) session ON o.OL_Id = session.Outlet ";
    /**
     * Each flag is 1 or 0: hasVisitCoord needs a non-null, non-zero session longitude,
     * hasOutletCoord a non-zero outlet latitude, hasSession a matched session. It needs the
     * session alias from SQL_LAST_SESSION_TODAY, and update inserts both under the same
     * conditions; the trailing comma lets it sit in front of oc.Latitude.
     */
    private static final String SQL_LAST_SESSION_SELECTION = "session.SessionLongitude,session.SessionLatitude,IFNULL(session.SessionLongitude, 0) <> 0 hasVisitCoord,IFNULL(oc.Latitude, 0) <> 0 hasOutletCoord,IFNULL(session.Outlet, 0) <> 0 hasSession, ";

    /**
     * Yields 1 when any session of the event contains the outlet as a detail item; ifnull turns
     * the empty subquery into 0.
     */
    private static final String SQL_OUTLET_WAS_CHECKED_SELECTION = "ifnull((SELECT 1 FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = o.OL_Id)), 0)";
    /**
     * Yields the newest BeginDate, formatted by datetime(), among the event's sessions that
     * contain the outlet, or an empty string when there are none.
     */
    private static final String SQL_OUTLET_LAST_SESSION_SELECTION = "ifnull((SELECT datetime(sh.BeginDate) FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = o.OL_Id) ORDER BY sh.BeginDate DESC LIMIT 1), '')";
    /**
     * Depends on the eiDate and eiMerch aliases, so it is only valid where those event-item joins
     * exist; yields 1 when an outlet card for the outlet was made on the event's date by the
     * event's org structure.
     */
    private static final String SQL_OUTLET_WAS_VISITED_SELECTION = "ifnull((SELECT 1 FROM tblOutletCardH ch WHERE ch.Ol_Id = o.Ol_Id AND date(ch.OlCardDate) = date(eiDate.ItemId) AND ch.OrgStructureID = eiMerch.ItemId), 0)";
    /**
     * The recursive CTE starts at one org structure and repeatedly adds rows whose ParentID is
     * already in the set, so orgStructWithOutlets holds that node and every descendant; it is
     * emitted as a WITH prefix so filter text later in the statement can use it.
     * OUTLETS_LIST_PARAM_QUERY is a public copy of the outlet list template built in
     * DbOutletsListCmd.update.
     */
    private static final String SQL_SUBORDINATE_FILTER_SUBQUERY = "WITH orgStructWithOutlets(OrgStructureID, ParentID)AS( SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os WHERE os.OrgStructureID = '[orgstructure_id]' UNION ALL SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os INNER JOIN orgStructWithOutlets oso ON oso.OrgStructureID = os.ParentID ) ";    public static final String OUTLETS_LIST_PARAM_QUERY = "[subordinates_for_not_480_pref] SELECT [selection_list] FROM (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) MarsMode) pref,tblOutlets o [territories_filter_subquery] LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id [promo_filter_subquery]LEFT JOIN tblOrganizationalStructure org ON org.OrgstructureId = o.OrgstructureID LEFT JOIN ( SELECT ior.OL_Id OL_Id, ir.OrgStructureID OrgStructureID, ios.Name Name, ir.Route_Id Route_Id FROM tblRoutesSvm ir INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID ) routes ON routes.ol_Id = o.OL_Id LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id [event_data] [routes_data] LEFT JOIN( SELECT oo.OL_Id, group_concat(os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]' || '; ')) outletOwners FROM tblOutletOwners oo INNER JOIN tblOrganizationalStructure os ON oo.OrgStructureID=os.OrgStructureID LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id GROUP BY oo.OL_Id ) own ON own.OL_Id=o.OL_Id LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id [lastSoldQuery] [terrFilterOl] [session] [last_visit_data] [forExecutedSessionsJoin] WHERE 1 [$$filter$$] [selection] [group_by][sortOrder]";

    /**
     * Attaches the event's item rows of type 2 and type 3 with Status 2 as eiMerch and eiDate,
     * whose ItemId values are later compared with org-structure ids and card dates; if several
     * such rows exist the outlet rows multiply, and the list query's GROUP BY o.OL_Id folds them
     * back.
     */
    private static final String SQL_EVENT_DATA_JOIN = "LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = '[EventId]' AND eiMerch.ItemTypeId = 2 AND eiMerch.Status = 2 LEFT JOIN tblEventItems eiDate ON eiDate.EventId = '[EventId]' AND eiDate.ItemTypeId = 3 AND eiDate.Status = 2 ";
    /**
     * Marks outlets that sit on a route of the event's org structure and that route has a
     * calculated day equal to the event date as a julian day; update then reports IsInRoute from
     * route.Route_Id being non-null.
     */
    private static final String SEGMENT_ROUTE_DATA_SQL = "LEFT JOIN( SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id FROM tblOutletRoutesSvm orsvm LEFT JOIN tblRoutesSvm r ON r.Route_Id = orsvm.Route_Id LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = '[EventId]' AND eiMerch.ItemTypeId = 2 AND eiMerch.Status = 2 LEFT JOIN tblEventItems eiDate ON eiDate.EventId = '[EventId]' AND eiDate.ItemTypeId = 3 AND eiDate.Status = 2 WHERE r.OrgStructureID = eiMerch.ItemId AND (SELECT 1 FROM tblRouteCalculetedDays rcd WHERE rcd.Route_Id = r.Route_Id AND Date = julianday(eiDate.ItemId)) = 1 )route ON route.OL_Id = o.OL_Id ";
    /**
     * An INNER JOIN to exactly the event's row, needed because canEditSession reads ev.DateStart
     * and ev.DateEnd; when no tblEvents row has that id the outlet list comes back empty.
     */
    private static final String SQL_FOR_EXECUTED_SESSIONS_JOIN = "INNER JOIN tblEvents ev ON ev.EventId='[EventId]' ";
    /**
     * canEditSession is true when today lies between the event's start and end dates, or when
     * start or end plus NumberDaysEditingSessions days is still today or later. nullif turns a '0'
     * option into NULL, date() then returns NULL and ifnull gives 0, so zero allows no extra days.
     * Example: end on day 10, option '3', today day 12: day 13 is at least day 12, so editing is
     * allowed.
     */
    private static final String SQL_FOR_EXECUTED_SESSIONS_SUBSELECTION = "(date('now','localtime') BETWEEN date(ev.DateStart) AND date(ev.DateEnd)) OR (date(ev.DateStart)<date('now','localtime') AND ifnull(date(ev.DateStart, '+'||nullif((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberDaysEditingSessions'),'0')||' days') >= date('now','localtime'),0)) OR (date(ev.DateEnd)<date('now','localtime') AND ifnull(date(ev.DateEnd, '+'||nullif((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberDaysEditingSessions'),'0')||' days') >= date('now','localtime'),0))  canEditSession, ";
    /**
     * Only text is produced from this; getOutletCoordinates fills [outletId] and returns the
     * statement without running it.
     */
    private static final String SQL_OUTLET_COORDINATES = "SELECT oc.Latitude, oc.Longitude FROM tblOutletCoordinates oc WHERE oc.OL_Id = [outletId] ";

    /**
     * Lists each org structure that has at least one outlet card, labelled with the staff member
     * from its IsMain link or the [staffName] text; os.Delegated becomes FilterIsColored.
     * [ol_ids_scope] supplies the WHERE that limits cards to the scoped outlets.
     */
    private static final String SQL_MERCH_WITH_VISITS = "SELECT DISTINCT os.OrgStructureID FilterStringId, os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]')  FilterValue, 0 FilterIntId, os.Delegated FilterIsColored FROM tblOrganizationalStructure os LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id INNER JOIN tblOutletCardH och ON och.OrgStructureID = os.OrgStructureID [ol_ids_scope] ORDER BY FilterValue COLLATE LOCALIZED ";
    /**
     * [ol_ids_scope] comes before [ALL_OUTLETS] because the scope is a WHERE on the first SELECT
     * while the option row is a UNION ALL after it; real rows get sortOrder 1 and the option row
     * 2, so the option row always sorts last.
     */
    private static final String SQL_NETWORK_TYPES = "SELECT nt.NetworkType_ID FilterIntId, nt.NetworkTypeName FilterValue, '' FilterStringId, 1 sortOrder FROM tblNetworkTypes nt [ol_ids_scope] [ALL_OUTLETS] ORDER BY sortOrder ASC, nt.NetworkTypeName COLLATE LOCALIZED ";

    /**
     * Keeps promos whose window covers today's julian day, with DateFrom moved earlier by the
     * PrefValue of preference row 517 (0 when absent), and that map to at least one outlet of the
     * scope. The scope sits inside IN(), so getPromoList passes the raw id list; with an empty
     * scope SQLite reads IN () as matching nothing and no promo is listed.
     */
    private static final String SQL_PROMO = "SELECT pa.PromoActivities_ID FilterIntId, pa.Name FilterValue, '' FilterStringId, 1 sortOrder FROM tblPromoActivities pa WHERE julianday('now') BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517), 0)) AND pa.DateTo AND EXISTS (SELECT 1 FROM tblPromoActivityOutletMap pm WHERE pm.PromoActivities_ID=pa.PromoActivities_ID AND pm.OL_Id IN ([ol_ids_scope])) ORDER BY pa.Name COLLATE LOCALIZED ";
    /**
     * [networkType] is a comma list of type ids; putting -1 in it lifts the type restriction. Rows
     * with Status 9 are left out, and the scope fragment must start with AND.
     */
    private static final String SQL_NETWORKS = "SELECT n.Network_Id FilterIntId, n.Network_Name FilterValue, '' FilterStringId, 1 sortOrder FROM tblNetworks n WHERE n.Status <> 9 AND (n.NetworkType_ID IN ([networkType]) OR -1 IN ([networkType]) ) [ol_ids_scope] [ALL_OUTLETS] ORDER BY sortOrder ASC, n.Network_Name COLLATE LOCALIZED ";
    /**
     * Under B_MARS_MODE the network-to-type link goes through tblNetworkByNetworkTypes, so one
     * network can match several types; this variant applies no status check.
     */
    private static final String SQL_NETWORKS_MARS = "SELECT n.Network_Id FilterIntId, n.Network_Name FilterValue, '' FilterStringId, 1 sortOrder FROM tblNetworks n WHERE (-1 IN ([networkType]) OR n.Network_Id IN(SELECT Network_Id FROM tblNetworkByNetworkTypes WHERE NetworkType_ID IN ([networkType]))) [ol_ids_scope] [ALL_OUTLETS] ORDER BY sortOrder ASC, Network_Name COLLATE LOCALIZED ";
    /**
     * Leaves out formats with Status 9; the scope fragment starts with AND because a WHERE is
     * already present.
     */
    private static final String SQL_FORMATS = "SELECT f.Format_id FilterIntId, f.FormatName FilterValue, '' FilterStringId, 1 sortOrder FROM tblFormats f WHERE f.Status <> 9 [ol_ids_scope] [ALL_OUTLETS] ORDER BY sortOrder ASC, f.FormatName COLLATE LOCALIZED ";
    /**
     * Has neither a sortOrder column nor an [ALL_OUTLETS] slot, so no option row can be appended;
     * the scope supplies the whole WHERE.
     */
    private static final String SQL_CUST = "SELECT Cust_Id FilterIntId, Cust_Name FilterValue, '' FilterStringId FROM tblCustomers [ol_ids_scope] ORDER BY Cust_Name COLLATE LOCALIZED";
    /**
     * The scope here supplies the WHERE clause and must precede [ALL_OUTLETS] so that the union
     * row is not filtered.
     */
    private static final String SQL_OUTLET_SEGMENTS = "SELECT SegmentId AS FilterIntId, SegmentName AS FilterValue, '' AS FilterStringId, 1 sortOrder FROM tblOutletSegments [ol_ids_scope] [ALL_OUTLETS] ORDER BY sortOrder ASC, SegmentName COLLATE LOCALIZED ";
    /**
     * Same layout as the segment query: the scope is a WHERE on the first SELECT and the optional
     * row is appended after it.
     */
    private static final String SQL_NETWORK_EXTERNAL_FORMATS = "SELECT ExternalFormat_ID AS FilterIntId, ExternalFormatName AS FilterValue, '' AS FilterStringId, 1 sortOrder FROM tblNetworkExternalFormats [ol_ids_scope] [ALL_OUTLETS] ORDER BY sortOrder ASC, ExternalFormatName COLLATE LOCALIZED";

    /**
     * For each outlet, looks at today's active links of the staff member whose main link is the
     * mobile user's org structure, restricted to org structures owning the outlet.
     * max(IsMain||OrgStructureID) ranks main links first, then substr splits the text back.
     * Example: IsMain 1 and OrgStructureID A7 give "1A7", then isMain 1 and OrgStructureID A7. A
     * null EndDate counts as still active.
     */
    private static final String sSW_TERRITORIES_FILTER_SUBQUERY = "LEFT JOIN ( select ol_id, cast(substr(xx,1,1) as int) isMain, substr(xx,2) OrgStructureID from ( select oo.ol_id, max(s.IsMain||s.OrgStructureID) xx from tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo where u.OrgStructureID=ul.OrgStructureID and ul.isMain and ul.Staff_id=s.Staff_id and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) and s.OrgStructureID=oo.OrgStructureID group by oo.OL_Id ) ) t on o.ol_id=t.ol_id";
    /**
     * Produces one row per matching outlet-link pair instead of one per outlet, starting from
     * every org structure in tblMobileModuleUserByOrgStructure; isMain is true only when the owner
     * is the mobile user's own org structure and the link is main. The list query's DISTINCT and
     * GROUP BY fold the extra rows.
     */
    private static final String sMARS_TERRITORIES_FILTER_SUBQUERY = "LEFT JOIN ( select oo.ol_id ol_id, (oo.OrgStructureID = mu.OrgStructureID AND s.IsMain) isMain, s.OrgStructureID OrgStructureID from tblMobileModuleUserByOrgStructure u, tblMobileModuleUser mu, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo where u.OrgStructureID=ul.OrgStructureID and ul.Staff_id=s.Staff_id and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) and s.OrgStructureID=oo.OrgStructureID ) t on o.ol_id=t.ol_id";
    /**
     * Keeps only outlets listed in tmpTerritoryFilterOutlets, so that table must be filled before
     * a query built with useMapFilter runs.
     */
    private static final String s_TYPE_MAP_FILTER_INNER_QUERY = "INNER JOIN tmpTerritoryFilterOutlets tfo on o.OL_Id = tfo.OL_Id";

    /**
     * Builds the list with extended visit info: LastVisit comes from per-level visit data, and the
     * today-session join and its flag columns are left out.
     */
    public static DbOutletsListCmd getOutletsWithExtendedLastVisitInfo(String decisionMakerId, OutletFilters filters, List<String> outletsFilter) {
        return new DbOutletsListCmd(decisionMakerId, filters, outletsFilter, false, true);
    }

    /**
     * Builds the full outlet list; an empty outletsFilter adds no id restriction.
     */
    public static DbOutletsListCmd getOutlets(String decisionMakerId, OutletFilters filters, List<String> outletsFilter) {
        return new DbOutletsListCmd(decisionMakerId, filters, outletsFilter);
    }

    /**
     * With forceOutletsFilter true an empty outletsFilter still emits "AND o.OL_Id in ()", so an
     * empty selection gives no outlets instead of all of them.
     */
    public static DbOutletsListCmd getOutlets(String decisionMakerId, OutletFilters filters, List<String> outletsFilter, boolean forceOutletsFilter) {
        return new DbOutletsListCmd(decisionMakerId, filters, outletsFilter, forceOutletsFilter);
    }

    /**
     * Builds the onlyIds form, one group_concat of distinct outlet ids with no GROUP BY, runs it
     * at once and stores the comma-separated id string in filters.mInitialOutletsScope, the shape
     * the list methods below splice into IN() as complexFilter.
     */
    public static void initOutletIdsScope(String decisionMakerId, OutletFilters filters, List<String> outletsFilter) {
        DbOutletsListCmd cmd = new DbOutletsListCmd(decisionMakerId, filters, outletsFilter, true, false);
        filters.mInitialOutletsScope = cmd.getInitialScoupe();
    }

    /**
     * Names carry the o alias so they resolve inside the outlet list query, where tblOutlets is
     * aliased o.
     */
    public static String[] getFilterProjection() {
        return new String[]{"o.OLName", "o.OLTradingName", "o.OLAddress", "o.OLDeliveryAddress",
                "o.OL_Id", "o.OL_Code"};
    }
    /**
     * Builds a comma list from the models' outlet ids and returns routed outlets ordered by route
     * id and then position on the route. The second replace deletes the "rs.IsOrdered=1 AND" text,
     * so outlets on any route count, not only ordered ones.
     */
    public static Cursor getRoutesEventTA(Collection<DbMapOutlets.AuditOutletModel> outlets) {
        String sGET_CURRENT_NEW_ROUTES = "SELECT o.OL_Id FROM tblOutlets o INNER JOIN tblOutletRoutesSvm ors ON ors.OL_Id = o.OL_Id INNER JOIN tblRoutesSvm rs ON rs.Route_Id = ors.Route_Id WHERE rs.IsOrdered=1 AND o.OL_Id IN([OUTLETS]) GROUP BY o.OL_Id ORDER BY rs.Route_Id ASC, ors.OL_Number ASC";

        StringBuilder strBuilder = new StringBuilder();
        for (DbMapOutlets.AuditOutletModel model : outlets) {
            strBuilder.append(model.mOl_Id);
            strBuilder.append(",");
        }

        // An empty collection leaves nothing to list; null is returned before any SQL runs, so
        // callers must handle a null cursor.
        if (strBuilder.length() == 0) return null;

        // Drops the trailing comma from the loop; ids 5 and 9 give "5,9," and then "5,9".
        String outletsId = strBuilder.substring(0, strBuilder.length() - 1);
        return MainDbProvider.query(sGET_CURRENT_NEW_ROUTES.replace("[OUTLETS]", outletsId).replace("rs.IsOrdered=1 AND", " "));
    }

    /**
     * Returns the event's outlet items that belong to some route, ordered by route id and
     * OL_Number; the event must also have a type 3 item. A null id becomes an empty literal.
     */
    public static Cursor getRoutesEvent(String eventId) {
        final String sGET_CURRENT_ROUTES = "SELECT o.OL_Id FROM tblEvents e INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId INNER JOIN tblOutletRoutesSvm ors ON ors.OL_Id = o.OL_Id INNER JOIN tblRoutesSvm rs ON rs.Route_Id = ors.Route_Id WHERE e.EventId = '[EVENT_ID]' GROUP BY o.OL_Id ORDER BY rs.Route_Id ASC, ors.OL_Number ASC";

        return MainDbProvider.query(sGET_CURRENT_ROUTES.replace("[EVENT_ID]", eventId == null ? "" : sqlString(eventId)));
    }

    /**
     * Returns the listed outlets that had a session started today in local time, ordered by each
     * outlet's latest session start, oldest first; sCurrentOutlets is a raw comma list and null
     * becomes an empty IN list.
     */
    public static Cursor getTerritoryAuditRoutes(String sCurrentOutlets) {
        final String sGET_TERRITORY_AUDIT_ROUTES = "SELECT ItemId OL_Id FROM ( SELECT ItemId, max(BeginDate) date FROM tblEventExecutionSessionD d INNER JOIN tblEventExecutionSessionH h ON d.SessionId = h.SessionId WHERE d.ItemId IN ([OL_ID]) AND ItemTypeId = 0 AND date(BeginDate, 'localtime') = date('now', 'localtime') GROUP BY ItemId ORDER BY date ASC)";

        return MainDbProvider.query(sGET_TERRITORY_AUDIT_ROUTES.replace("[OL_ID]", sCurrentOutlets == null ? "" : sCurrentOutlets));
    }

    /**
     * Lists the event's outlets that have an outlet card on the event's date, by the event's org
     * structure, with a non-zero EndTime, ordered by card begin time and then end time; a null id
     * is replaced by the literal -1.
     */
    public static Cursor getVisitedOutlets(String eventId) {
        final String SQL_GET_EXISTING_EVENT_VISITED_OUTLETS = "SELECT o.OL_Id FROM tblEvents e INNER JOIN tblEventItems ei ON ei.ItemTypeId = 0 AND ei.EventId = e.EventId INNER JOIN tblEventItems eiDate ON eiDate.ItemTypeId = 3 AND eiDate.EventId = e.EventId INNER JOIN tblEventItems eiMerch ON eiMerch.ItemTypeId = 2 AND eiMerch.EventId = e.EventId INNER JOIN tblOutletCardH och ON DATE(och.OLCardDate, 'localtime') = DATE(eiDate.ItemId, 'localtime') AND och.OL_Id = ei.ItemId AND och.OrgStructureID=eiMerch.ItemId INNER JOIN tblOutlets o ON o.OL_Id = och.OL_Id WHERE e.EventId='[EventId]' AND och.EndTime <> 0 ORDER BY och.BeginTime ASC,och.EndTime ASC;";

        return MainDbProvider.query(SQL_GET_EXISTING_EVENT_VISITED_OUTLETS.replace("[EventId]", eventId == null ? "-1" : sqlString(eventId)));
    }

    /**
     * dDate goes into date() as a bare number, which SQLite reads as a julian day number; the
     * merchandiser id is quoted and a null one becomes an empty literal.
     */
    public static Cursor getVisitedOutlets(String sMerchId, double dDate) {
        final String SQL_GET_NEW_EVENT_VISITED_OUTLETS = "SELECT o.OL_Id FROM tblOutlets o INNER JOIN tblOutletCardH och ON DATE(och.OLCardDate, 'localtime') = DATE([DATE], 'localtime') AND och.OL_Id = o.OL_Id AND och.OrgStructureID='[MERCH]' WHERE och.EndTime <> 0 ORDER BY och.BeginTime ASC,och.EndTime ASC;";
        return MainDbProvider.query(SQL_GET_NEW_EVENT_VISITED_OUTLETS.replace("[MERCH]", sMerchId == null ? "" : sqlString(sMerchId)).replace("[DATE]", String.valueOf(dDate)));
    }

    /**
     * Runs a filter query through FiltersDao and maps each entity to a ListItemValueModel through
     * a Kotlin Function1; the queries passed here all alias their columns FilterIntId, FilterValue
     * and FilterStringId.
     */
    private static List<ListItemValueModel> getListItemValueModelList(String query) {
        return FiltersDao.get().getListItemValueModels(query)
                .asList(new Function1<ListItemValueEntity, ListItemValueModel>() {
                    @Override
                    public ListItemValueModel invoke(ListItemValueEntity valueEntity) {
                        return new ListItemValueModel(valueEntity);
                    }
                });
    }

    /**
     * Same as the plain list builder, but for queries that also return FilterIsColored and produce
     * colored models.
     */
    private static List<ListItemValueModelColored> getListItemValueModelColoredList(String query) {
        return FiltersDao.get().getListItemValueModelColoreds(query)
                .asList(new Function1<ListItemValueEntityColored, ListItemValueModelColored>() {
                    @Override
                    public ListItemValueModelColored invoke(ListItemValueEntityColored valueEntityColored) {
                        return new ListItemValueModelColored(valueEntityColored);
                    }
                });
    }

    /**
     * The subquery x holds one row whose useRealName counts preference rows -15 with value '1';
     * joined to every outlet it makes FilterValue the trading name when that count is non-zero.
     * With no such rows sum() is NULL, the CASE takes ELSE and OLName is shown; sorting always
     * uses OLName.
     */
    public static List<ListItemValueModel> getOutletsForFilter() {
        String GET_OUTLETS_SQL = "SELECT (OL_Id) FilterIntId, (CASE WHEN useRealName THEN OLTradingName ELSE OLName END) FilterValue,(OL_Id) FilterStringId FROM tblOutlets LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  ORDER BY OLName COLLATE LOCALIZED ";

        return getListItemValueModelList(GET_OUTLETS_SQL);
    }

    /**
     * Lists the event's outlet items with Status 2 and their owner, route, visit, check and
     * last-sold data. OrgstructureId is the smallest owner id, else the outlet's own org
     * structure, else -1. Joining every session header sh multiplies rows, and GROUP BY o.OL_Id
     * folds them to one per outlet.
     */
    public static List<OutletModel> getOutletsCollection(String eventId) {
        final String SQL_GET_OUTLETS = "SELECT o.OL_Id OL_Id,o.OLTradingName OLName,OLDeliveryAddress,o.OLName OLLegalName, o.OLAddress OLLegalAddress, ifnull(n.Network_Name,'-') Network_Name,coalesce((SELECT st.OLSubTypeName FROM tblOutletSubTypes st WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id = 415 AND PrefValue = 1) AND st.OLSubType_Id=o.OLSubType_Id),(SELECT group_concat(st.OLSubTypeName||'/'||a.ActivityTypeName,';') FROM tblOutletSubTypeLinks sl, tblOutletSubTypes st, tblOutletTypes t, tblOutletGroupByActivityType g, tblActivityTypes a WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id = 415 AND PrefValue = 1) AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=st.OLSubType_Id AND st.OlType_Id=t.OlType_Id AND g.OLGroup_Id=t.OLGroup_Id AND a.ActivityType=g.ActivityType), '-') OLSubTypeName,c.Cust_Name Cust_Name,coalesce(org.Name, routes.Name, '-') Name,own.outletOwners OutletOwner,coalesce(oo.OrgStructureID, o.OrgstructureId, -1) OrgstructureId, [is_in_route] IsInRoute, [was_visited] WasVisited, ifnull((SELECT 1 FROM tblEventExecutionSessionH sh WHERE sh.EventId = e.EventId AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = o.OL_Id)), 0) WasChecked, ifnull((SELECT datetime(sh.BeginDate) FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = o.OL_Id) ORDER BY sh.BeginDate DESC LIMIT 1), '') LastSession, ifnull((SELECT date(ch.OlCardDate)||' '||time(ch.BeginTime) FROM tblOutletCardH ch WHERE ch.Ol_Id = o.Ol_Id ORDER BY ch.OlCardDate DESC LIMIT 1), '-') LastVisit, [lastSoldExpression] LastSold FROM tblEvents e INNER JOIN tblEventItems eiOutlets ON eiOutlets.EventId = e.EventId AND eiOutlets.ItemTypeId = 0 AND eiOutlets.Status = 2 INNER JOIN tblOutlets o ON o.OL_Id = eiOutlets.ItemId  LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id LEFT JOIN (SELECT OL_Id, min(OrgStructureID) OrgStructureID FROM tblOutletOwners GROUP BY OL_Id) oo ON o.OL_Id=oo.OL_Id LEFT JOIN tblEventExecutionSessionH sh ON sh.EventId = e.EventId LEFT JOIN tblOrganizationalStructure org ON org.OrgstructureId = o.OrgstructureID LEFT JOIN (SELECT ior.OL_Id, min(ios.Name) Name FROM tblRoutesSvm ir, tblOutletRoutesSvm ior, tblOrganizationalStructure ios WHERE ir.Route_Id = ior.Route_Id AND ir.OrgStructureID = ios.OrgStructureID GROUP BY ior.OL_Id ) routes ON routes.ol_Id = o.OL_Id LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 AND eiMerch.Status = 2 LEFT JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 AND eiDate.Status = 2 [routes_data] LEFT JOIN( SELECT oo.OL_Id, group_concat(os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]' || '; ')) outletOwners FROM tblOutletOwners oo INNER JOIN tblOrganizationalStructure os ON oo.OrgStructureID=os.OrgStructureID LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id GROUP BY oo.OL_Id ) own ON own.OL_Id=o.OL_Id [lastSoldQuery] WHERE e.EventId='[EventId]' GROUP BY o.OL_Id ORDER BY OLName, sh.SessionId";

        // Route membership used when I_SUPERVISOR_MODE is 1: an outlet counts as in route when it
        // has an outlet card on the event's date and its route has a calculated day on that card's
        // date.
        final String SQL_OUTLETS_LIST_IN_ROUTE = "LEFT JOIN( SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id FROM tblOutletRoutesSvm orsvm INNER JOIN tblEventItems ei ON ei.ItemTypeId = 0 AND ei.ItemId = orsvm.OL_Id INNER JOIN tblEventItems eiD ON eiD.ItemTypeId = 3 AND ei.EventId = ei.EventId INNER JOIN tblEvents e ON e.EventId = eiD.EventId INNER JOIN tblOutletCardH och ON och.OL_Id = orsvm.OL_Id AND DATE(och.OLCardDate) = DATE(eiD.ItemId) LEFT JOIN tblRoutesSvm r ON r.Route_Id = orsvm.Route_Id WHERE e.EventId = '[EventId]'  AND (SELECT 1 FROM tblRouteCalculetedDays rcd WHERE rcd.Route_Id = r.Route_Id AND DATE(Date) = date(och.OLCardDate)) = 1 ) route ON route.OL_Id = o.OL_Id ";
        // Route membership for every other supervisor mode: the route must belong to the event's
        // org structure and have a calculated day equal to the event date; the text matches
        // SEGMENT_ROUTE_DATA_SQL.
        final String SQL_OUTLETS_LIST_IN_ROUTE_MARS = "LEFT JOIN( SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id FROM tblOutletRoutesSvm orsvm LEFT JOIN tblRoutesSvm r ON r.Route_Id = orsvm.Route_Id LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = '[EventId]' AND eiMerch.ItemTypeId = 2 AND eiMerch.Status = 2 LEFT JOIN tblEventItems eiDate ON eiDate.EventId = '[EventId]' AND eiDate.ItemTypeId = 3 AND eiDate.Status = 2 WHERE r.OrgStructureID = eiMerch.ItemId AND (SELECT 1 FROM tblRouteCalculetedDays rcd WHERE rcd.Route_Id = r.Route_Id AND Date = julianday(eiDate.ItemId)) = 1 )route ON route.OL_Id = o.OL_Id ";

        String sLastSoldQuery;
        // ColorIDBits packs a 2-bit code per color: 1 when the focus list has UseColorOfCountry 0,
        // else 2, shifted left by (ColorID-1)*2. Example: ColorID 1 with code 1 gives 1 and
        // ColorID 3 with code 2 gives 32, so 33 in all. Focus lists with UseUserTypes set count
        // only if one of the mobile user's user types is linked to them.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            sLastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                    .replace("[tblOutletsAlias]", "o");
        } else {
            // null switches last-sold data off; the replaces below then put 0 in the LastSold
            // column and drop the join.
            sLastSoldQuery = null;
        }
        // Fragments carrying their own [EventId] are spliced in before [EventId] is replaced, so
        // every copy gets the id. The vacancy label has single quotes doubled because it lands
        // inside a SQL string literal.
        String sOutlets = SQL_GET_OUTLETS
                .replace("[is_in_route]", "route.Route_Id IS NOT NULL ")
                .replace("[routes_data]", Preferences.getObj().I_SUPERVISOR_MODE.get() == 1 ? SQL_OUTLETS_LIST_IN_ROUTE : SQL_OUTLETS_LIST_IN_ROUTE_MARS)
                .replace("[was_visited]", SQL_OUTLET_WAS_VISITED_SELECTION)
                .replace("[EventId]", sqlString(eventId))
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
                .replace("[lastSoldExpression]", sLastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", sLastSoldQuery == null ? "" : sLastSoldQuery);

        // OutletsDao maps each row to an OutletModel by column alias.
        return OutletsDao.get().getOutletModels(sOutlets);
    }
    /**
     * Returns the outlets of the given routes with blank or zero placeholders for event columns so
     * rows fit the OutletModel shape; routeId is spliced raw into IN(), so it may be one id or a
     * comma list.
     */
    public static List<OutletModel> getOutletsInRoute(String routeId) {
        final String SQL_GET_OUTLETS = "SELECT o.OL_Id OL_Id,o.OLTradingName OLName,o.OLDeliveryAddress,o.OLName OLLegalName, o.OLAddress OLLegalAddress, '' Network_Name,'' OLSubTypeName,'' Cust_Name,'' Name,'' OutletOwner,coalesce(oo.OrgStructureID, o.OrgstructureId, -1) OrgstructureId, 0 IsInRoute, 0 WasVisited, 0 WasChecked, '' LastSession, ifnull((SELECT date(ch.OlCardDate)||' '||time(ch.BeginTime) FROM tblOutletCardH ch WHERE ch.Ol_Id = o.Ol_Id ORDER BY ch.OlCardDate DESC LIMIT 1), '-') LastVisit, [lastSoldExpression] LastSold FROM tblOutletRoutesSvm ors INNER JOIN tblOutlets o ON o.OL_Id = ors.OL_Id LEFT JOIN (SELECT OL_Id, min(OrgStructureID) OrgStructureID FROM tblOutletOwners GROUP BY OL_Id) oo ON o.OL_Id=oo.OL_Id [lastSoldQuery] WHERE ors.Route_Id IN ([routeId]) GROUP BY o.OL_Id ORDER BY OLName";

        String sLastSoldQuery;
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            sLastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                    .replace("[tblOutletsAlias]", "o");
        } else {
            sLastSoldQuery = null;
        }
        String sOutlets = SQL_GET_OUTLETS
                .replace("[routeId]", routeId)
                .replace("[lastSoldExpression]", sLastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", sLastSoldQuery == null ? "" : sLastSoldQuery);

        return OutletsDao.get().getOutletModels(sOutlets);
    }

    /**
     * Compares each calculated day with today: julianday('now','localtime') passed through date()
     * gives today's date text. An org structure with no route today yields an empty list.
     */
    public static List<String> getTodayRoutesIdList(String orgStructId) {
        final String sGET_TODAY_ROUTE_IDS = "SELECT rcd.Route_Id FROM tblRouteCalculetedDays rcd WHERE rcd.OrgStructureID = '[OrgStructureID]' AND date(rcd.Date) = date( julianday('now', 'localtime'))";
        List<String> routesList = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws.
        try (Cursor c = MainDbProvider.query(sGET_TODAY_ROUTE_IDS.replace("[OrgStructureID]", sqlString(orgStructId)))) {
            while (c.moveToNext()) {
                routesList.add(c.getString(0));
            }
        }
        return routesList;
    }

    /**
     * Maps each outlet id to its owner: the smallest OrgStructureID from tblOutletOwners, else the
     * outlet's own org structure, else -1, named from tblOrganizationalStructure or by the
     * localized no-owner label.
     */
    public static LongSparseArray<OutletOwner> getOutletOwnersList() {
        final String sGET_OUTLETS_OWNERS = "SELECT l.Ol_id Ol_id, ifnull(os.Name,'[NO_OWNER]') Owner, l.OrgstructureId OrgstructureId FROM (SELECT o.Ol_id, ifnull(ifnull(oo.OrgStructureID, o.OrgstructureId), -1) OrgstructureId FROM tblOutlets o LEFT JOIN( SELECT OL_Id, min(OrgStructureID) OrgStructureID FROM tblOutletOwners GROUP BY OL_Id ) oo ON o.OL_Id=oo.OL_Id ) l LEFT JOIN tblOrganizationalStructure os ON l.OrgstructureId=os.OrgStructureID";
        LongSparseArray<OutletOwner> ownersList = new LongSparseArray<>();
        try (Cursor c = MainDbProvider.query(sGET_OUTLETS_OWNERS.replace("[NO_OWNER]", SalesWorksApplication.getContext().getResources().getString(R.string.label_outlet_info_dialog_no_owners)))) {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Columns are found by alias; put replaces any earlier entry for the same
                        // outlet id, so the last row read wins.
                        ownersList.put(c.getLong(c.getColumnIndex("Ol_id")), new OutletOwner(c.getString(c.getColumnIndex("OrgstructureId")), c.getString(c.getColumnIndex("Owner"))));
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        return ownersList;
    }

    /**
     * Rewrites the event's outlet items in three steps: clear the old Status 2 rows, flag the
     * event changed when needed, then insert the current outlet set with Status 2. A new event, by
     * SyncStatusFlag.isNew, has its rows deleted; otherwise they are set to Status 9, and only for
     * ids still in tblOutlets.
     */
    public static void saveOutlets(EventModel event) {

        final String DELETE_ALL_OUTLETS = "DELETE FROM tblEventItems  WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=0";
        final String CANCEL_ALL_OUTLETS = "UPDATE tblEventItems SET Status = 9 WHERE EventId = '[EventId]' AND Status = 2 AND ItemTypeId = 0 AND ItemId IN (SELECT OL_ID FROM tblOutlets) ";
        final String sSAVE_OUTLETS = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) SELECT '[EventId]', 0, cast(Ol_Id as char), 2 FROM tblOutlets WHERE Ol_Id IN ([itemIds])";

        // Ids are taken from the outlet map's keys before any statement runs; they are also the
        // values inserted below.
        Long[] newOutletListIds = event.getOutlets().keySet().toArray(new Long[event.getOutlets().size()]);
        // delete or cancel all previous entries
        MainDbProvider.execSQL(
                (SyncStatusFlag.isNew(event.mSyncStatus) ? DELETE_ALL_OUTLETS : CANCEL_ALL_OUTLETS)
                        .replace("[EventId]", sqlString(event.mEventId)));

        // Only for an event with SyncStatus 0 and a non-empty owners map: the event is flagged
        // changed when the maps differ in size, when the outlet keys lack an owner key, or when
        // isTimeNotSame reports a different time. Example: outlets {1,2} and owners {1,3} have
        // equal size, but 3 is missing, so CHANGE_EVENT runs.
        if (event.getOwnersMap() != null && event.getOwnersMap().size() != 0 && event.mSyncStatus == 0) {
            if (event.getOutletsMap().size() != event.getOwnersMap().size() ||
                    (event.getOutletsMap().size() == event.getOwnersMap().size() &&
                            !event.getOutletsMap().keySet().containsAll(event.getOwnersMap().keySet())) ||
                    event.isTimeNotSame()) {
                MainDbProvider.execSQL(CHANGE_EVENT.replace("[EventId]", sqlString(event.mEventId)));
            }
        }

        // An empty set skips the insert; otherwise ids such as 4 and 7 are joined as "4, 7", only
        // ids present in tblOutlets are inserted, and ItemId is stored as text through cast(... as
        // char).
        if (newOutletListIds.length > 0) {
            // insert new entries
            MainDbProvider.execSQL(sSAVE_OUTLETS
                    .replace("[EventId]", sqlString(event.mEventId))
                    .replace("[itemIds]", TextUtils.join(", ", newOutletListIds)));
        }
    }

    /**
     * outletIds is spliced raw into IN(), so it must be a comma list of numeric ids; existing rows
     * are left in place and INSERT OR REPLACE decides on conflicts.
     */
    public static void addOutletsToEvent(String outletIds, String eventId) {
        final String sSAVE_OUTLETS = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) SELECT '[EventId]', 0, cast(Ol_Id as char), 2 FROM tblOutlets WHERE Ol_Id IN ([itemIds])";
        MainDbProvider.execSQL(sSAVE_OUTLETS
                .replace("[EventId]", sqlString(eventId))
                .replace("[itemIds]", outletIds));
    }

    /**
     * Removes the event's Status 2 outlet items without inserting new ones; unlike saveOutlets,
     * the choice between cancelling and deleting depends on SyncStatus 0 or
     * DbSession.isEventExecuted, not on SyncStatusFlag.isNew.
     */
    public static void cancelAllOutlets(EventModel event) {
        final String DELETE_ALL_OUTLETS = "DELETE FROM tblEventItems  WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=0";

        final String CANCEL_ALL_OUTLETS = "UPDATE tblEventItems SET Status = 9 WHERE EventId = '[EventId]' AND Status = 2 AND ItemTypeId = 0 AND ItemId IN (SELECT OL_ID FROM tblOutlets) ";

        // cancel all previous entries, or delete them when the event was not executed
        MainDbProvider.execSQL(
                (event.mSyncStatus == 0 ||
                        DbSession.isEventExecuted(event.mEventId) ?
                        CANCEL_ALL_OUTLETS : DELETE_ALL_OUTLETS)
                        .replace("[EventId]", sqlString(event.mEventId)));
    }

    /**
     * Reads outlet status labels from tblGlobalLookup, leaving out keys 255 and 9; with a scope
     * only the statuses used by the scoped outlets remain. LIKE without wildcards matches the
     * names exactly, ignoring ASCII case.
     */
    public static List<ListItemValueModel> getStatusId(String complexFilter) {
        String GET_STATUS_ID_QUERY = "SELECT (LKey) FilterIntId, (LValue) FilterValue,('') FilterStringId FROM tblGlobalLookup WHERE tablename LIKE 'tblOutlets' AND fieldname LIKE 'status' AND LKey <> 255 AND LKey <> 9 [ol_ids_scope] ORDER BY lKey";

        String sFilter = GET_STATUS_ID_QUERY
                .replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : "AND LKey IN (SELECT o.Status FROM tblOutlets o WHERE o.Ol_Id IN(" + complexFilter + "))");
        return getListItemValueModelList(sFilter);
    }

    /**
     * Builds one option row with id 1 from a string resource, without reading any table.
     */
    public static List<ListItemValueModel> getChoosedTT(Context context) {
        String GET_CHOOSED_TT_TA = "SELECT 1 FilterIntId, '" + context.getString(R.string.label_outlet_routes_choosed_outlets) + "' FilterValue, '' FilterStringId";

        return getListItemValueModelList(GET_CHOOSED_TT_TA);
    }

    /**
     * Two constant rows with ids '1' and '2', labelled from string resources; the UNION ALL keeps
     * their order.
     */
    public static List<ListItemValueModel> getSessionStatusId() {
        String GET_SESSION_STATUS_ID_QUERY = "SELECT ('1') FilterIntId, ('[with_session]') FilterValue,('') FilterStringId UNION ALL SELECT ('2') FilterIntId, ('[without_session]') FilterValue,('') FilterStringId";

        String sFilter = GET_SESSION_STATUS_ID_QUERY
                .replace("[with_session]", SalesWorksApplication.getContext().getResources().getString(R.string.label_filter_with_sessions))
                .replace("[without_session]", SalesWorksApplication.getContext().getResources().getString(R.string.label_filter_without_sessions));
        return getListItemValueModelList(sFilter);
    }

    /**
     * The seekTmp flag, called forTmpId here, limits routes to outlets in tmpOutletsIds and never
     * adds the other-outlets row.
     */
    public static DbRouteListCmd getRouteList(String orgStructureId, boolean forTmpId) {
        return new DbRouteListCmd(orgStructureId, forTmpId);
    }

    /**
     * Limits routes to the given outlet ids, and addAllOutletsFilter appends the other-outlets row
     * with id -2.
     */
    public static DbRouteListCmd getRouteList(String orgStructId, boolean addAllOutletsFilter, String olIds) {
        return new DbRouteListCmd(orgStructId, addAllOutletsFilter, olIds);
    }

    /**
     * The scope keeps the types used by the scoped outlets, read from tblNetworkByNetworkTypes
     * under B_MARS_MODE and from tblNetworks otherwise; both are aliased nt so one fragment serves
     * both.
     */
    public static List<ListItemValueModel> getNetworkTypesList(boolean addAllOutlets, String complexFilter) {
        String sFilter = SQL_NETWORK_TYPES.replace("[ALL_OUTLETS]", addAllOutlets ? sGET_OPTION_ALL_OUTLETS : "")
                .replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? ""
                        : "WHERE NetworkType_ID IN (SELECT nt.NetworkType_ID FROM " + (Preferences.getObj().B_MARS_MODE.get() ? "tblNetworkByNetworkTypes" : "tblNetworks") + " nt INNER JOIN tblOutlets o ON o.Network_Id = nt.Network_id AND o.OL_Id IN (" + complexFilter + "))");
        return getListItemValueModelList(sFilter);
    }

    /**
     * The scope is passed unchanged because SQL_PROMO already wraps it in IN(); see that constant
     * for the empty case.
     */
    public static List<ListItemValueModel> getPromoList(String complexFilter) {
        String sFilter = SQL_PROMO.replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : complexFilter);
        return getListItemValueModelList(sFilter);
    }

    /**
     * Builds the network list once at construction; call update on the returned command to rebuild
     * it for other types or outlets.
     */
    public static DbNetworkListCmd getNetworkList(ArrayList<Integer> selectedIds, boolean addAllOutletsFilter, String olIds) {
        return new DbNetworkListCmd(selectedIds, addAllOutletsFilter, olIds);
    }

    /**
     * Keeps formats linked to at least one scoped outlet through tblOutletFormats; addAllOutlets
     * appends the -2 row.
     */
    public static List<ListItemValueModel> getFormatList(boolean addAllOutlets, String complexFilter) {
        String sFilter = SQL_FORMATS.replace("[ALL_OUTLETS]", addAllOutlets ? sGET_OPTION_ALL_OUTLETS : "")
                .replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : "AND f.Format_id IN (SELECT ff.Format_id FROM tblOutletFormats ff WHERE ff.Ol_id IN (" + complexFilter + "))");
        return getListItemValueModelList(sFilter);
    }

    /**
     * Keeps customers that own at least one scoped outlet; no option row can be added to this
     * list.
     */
    public static List<ListItemValueModel> getCustList(String complexFilter) {
        String sFilter = SQL_CUST.replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : "WHERE Cust_Id IN (SELECT o.Cust_Id FROM tblOutlets o WHERE o.Ol_id IN (" + complexFilter + "))");
        return getListItemValueModelList(sFilter);
    }

    /**
     * Keeps segments linked to at least one scoped outlet through tblOutletSegmentLinks.
     */
    public static List<ListItemValueModel> getSegmentList(boolean addAllOutlets, String complexFilter) {
        String sFilter = SQL_OUTLET_SEGMENTS
                .replace("[ALL_OUTLETS]", addAllOutlets ? sGET_OPTION_ALL_OUTLETS : "")
                .replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : "WHERE SegmentId IN (SELECT osl.SegmentId FROM tblOutletSegmentLinks osl WHERE osl.Ol_Id IN (" + complexFilter + "))");
        return getListItemValueModelList(sFilter);
    }

    /**
     * Keeps external formats set on at least one scoped outlet.
     */
    public static List<ListItemValueModel> getNetworkExtFormatsList(boolean addAllOutlets, String complexFilter) {
        String sFilter = SQL_NETWORK_EXTERNAL_FORMATS
                .replace("[ALL_OUTLETS]", addAllOutlets ? sGET_OPTION_ALL_OUTLETS : "")
                .replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : "WHERE ExternalFormat_ID IN (SELECT o.ExternalFormat_ID FROM tblOutlets o WHERE o.Ol_Id IN(" + complexFilter + "))");
        return getListItemValueModelList(sFilter);
    }

    /**
     * With a scope, drops org structures with Status 9 and counts only cards of the scoped
     * outlets; the vacancy label is quote-escaped for the SQL literal.
     */
    public static List<ListItemValueModelColored> getMerchWithVisits(String complexFilter) {
        String sFilter = SQL_MERCH_WITH_VISITS
                .replace("[ol_ids_scope]", TextUtils.isEmpty(complexFilter) ? "" : "WHERE os.Status!=9 AND och.OL_Id IN (" + complexFilter + ")")
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");
        return getListItemValueModelColoredList(sFilter);
    }

    /**
     * Returns the statement text instead of running it; the id is a long, so String.valueOf needs
     * no quoting.
     */
    public static String getOutletCoordinates(long l) {
        return SQL_OUTLET_COORDINATES
                .replace("[outletId]", String.valueOf(l));
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' literal: O'Hara becomes O''Hara. A
     * null value would throw, which is why callers that accept null substitute an empty string, -1
     * or fake first.
     */
    private static String sqlString(String value) {
        return value.replace("'", "''");
    }

    /**
     * Holds a route filter query in mSqlCmd; mAddAllOutl is fixed at construction, while update
     * can be called again to rebuild the query for another org structure or scope.
     */
    public static class DbRouteListCmd {
        private String mSqlCmd;
        private final boolean mAddAllOutl;

        private DbRouteListCmd(String orgStructureId, boolean seekTmp) {
            // The seekTmp form never appends the other-outlets row.
            mAddAllOutl = false; //default
            update(orgStructureId, seekTmp);
        }

        private DbRouteListCmd(String orgStructureId, boolean addAllOutlets, String olIds) {
            mAddAllOutl = addAllOutlets;
            update(orgStructureId, olIds);
        }

        /**
         * FilterIsColored is true for routes that have a calculated day today.
         */
        public List<ListItemValueModelColored> getColoredList() {
            return getListItemValueModelColoredList(mSqlCmd);
        }

        /**
         * Runs the same statement but maps rows without the color flag.
         */
        public List<ListItemValueModel> getList() {
            return getListItemValueModelList(mSqlCmd);
        }

        /**
         * Lists routes of the org structure that have outlets, plus the route with id -2 when the
         * org structure has outlets on no route. When preference 415 is 1 the label is the
         * period-detail name, 'D' and the weekday gap plus one: DateFrom on weekday 1 and a
         * calculated day on weekday 3 give "D3". Both [ol_ids_scope] copies are filled by one
         * replace.
         */
        public void update(String orgStructureId, String olIds) {
            final String SQL_ROUTE_LIST = "SELECT DISTINCT r.Route_Id FilterIntId, CASE WHEN pref.PrefValue = 1 THEN rpd.Name ||'D'||(abs(strftime('%w', rpd.DateFrom) - strftime('%w', rcd.Date)) + 1) ELSE r.RouteName END FilterValue, r.Route_Id FilterStringId,r.DayOfWeek,r.RouteName,1 sortOrder, count(trcd.Date) > 0 FilterIsColored FROM (SELECT DISTINCT r.Route_Id,  r.RouteName,  r.Route_Id, r.RouteName, r.DayOfWeek, r.OrgStructureID FROM tblRoutesSvm r INNER JOIN tblOutletRoutesSvm ro ON r.Route_Id = ro.Route_Id WHERE r.OrgStructureID = '[OrgStructureID]' OR r.Route_Id = -2 [ol_ids_scope] UNION ALL SELECT r.Route_Id , r.RouteName ,r.Route_Id , r.RouteName, r.DayOfWeek, r.OrgStructureID FROM tblRoutesSvm r WHERE r.Route_Id = -2 AND EXISTS ( SELECT 1 FROM tblOutlets o LEFT JOIN tblOutletRoutesSvm ro ON ro.OL_Id = o.OL_Id WHERE o.OrgstructureId = '[OrgStructureID]' AND ro.Route_Id IS NULL [ol_ids_scope] )) r, (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415) pref LEFT JOIN tblReportPeriods rp ON julianday('now', 'localtime') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') LEFT JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND rcd.OrgStructureID = r.OrgStructureID AND rcd.Date BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') LEFT JOIN tblReportPeriodDetails rpd ON rpd.ReportPeriodId = rp.ReportPeriodID AND rcd.Date BETWEEN julianday(rpd.DateFrom, 'start of day') AND julianday(rpd.DateTo, 'start of day', '+1 day') LEFT JOIN tblRouteCalculetedDays trcd ON trcd.Route_Id = r.Route_Id AND trcd.OrgStructureID = r.OrgStructureID AND date(trcd.Date) = date( julianday('now', 'localtime')) GROUP BY r.Route_id [ALL_OUTLETS] ORDER BY sortOrder ASC, r.DayOfWeek, FilterValue COLLATE LOCALIZED ";

            // A null org structure id becomes the literal fake, so sqlString is never called with
            // null; [ALL_OUTLETS] sits after GROUP BY, so the option row joins the grouped result
            // and sorts last through sortOrder 2.
            this.mSqlCmd = SQL_ROUTE_LIST.replace("[OrgStructureID]", orgStructureId == null ? "fake" : sqlString(orgStructureId))
                    .replace("[ALL_OUTLETS]", mAddAllOutl ? sGET_OPTION_ALL_OUTLETS_ROUTES : "")
                    .replace("[ol_ids_scope]", !TextUtils.isEmpty(olIds) ? "AND ro.OL_Id IN(" + olIds + ")" : "");
        }

        /**
         * With seekTmp, routes are limited to outlets in tmpOutletsIds, so that table must be
         * filled before the query runs.
         */
        public void update(String orgStructureId, boolean seekTmp) {
            final String SQL_ROUTE_LIST = "SELECT DISTINCT r.Route_Id FilterIntId, CASE WHEN pref.PrefValue = 1 THEN rpd.Name ||'D'||(abs(strftime('%w', rpd.DateFrom) - strftime('%w', rcd.Date)) + 1) ELSE r.RouteName END FilterValue, r.Route_Id FilterStringId,r.DayOfWeek,r.RouteName,1 sortOrder, count(trcd.Date) > 0 FilterIsColored FROM (SELECT DISTINCT r.Route_Id,  r.RouteName,  r.Route_Id, r.RouteName, r.DayOfWeek, r.OrgStructureID FROM tblRoutesSvm r INNER JOIN tblOutletRoutesSvm ro ON r.Route_Id = ro.Route_Id WHERE r.OrgStructureID = '[OrgStructureID]' OR r.Route_Id = -2 [ol_ids_scope] UNION ALL SELECT r.Route_Id , r.RouteName ,r.Route_Id , r.RouteName, r.DayOfWeek, r.OrgStructureID FROM tblRoutesSvm r WHERE r.Route_Id = -2 AND EXISTS ( SELECT 1 FROM tblOutlets o LEFT JOIN tblOutletRoutesSvm ro ON ro.OL_Id = o.OL_Id WHERE o.OrgstructureId = '[OrgStructureID]' AND ro.Route_Id IS NULL [ol_ids_scope] )) r, (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415) pref LEFT JOIN tblReportPeriods rp ON julianday('now', 'localtime') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') LEFT JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND rcd.OrgStructureID = r.OrgStructureID AND rcd.Date BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day', '+1 day') LEFT JOIN tblReportPeriodDetails rpd ON rpd.ReportPeriodId = rp.ReportPeriodID AND rcd.Date BETWEEN julianday(rpd.DateFrom, 'start of day') AND julianday(rpd.DateTo, 'start of day', '+1 day') LEFT JOIN tblRouteCalculetedDays trcd ON trcd.Route_Id = r.Route_Id AND trcd.OrgStructureID = r.OrgStructureID AND date(trcd.Date) = date( julianday('now', 'localtime')) GROUP BY r.Route_id [ALL_OUTLETS] ORDER BY sortOrder ASC, r.DayOfWeek, FilterValue COLLATE LOCALIZED ";

            this.mSqlCmd = SQL_ROUTE_LIST.replace("[OrgStructureID]", orgStructureId == null ? "fake" : sqlString(orgStructureId))
                    .replace("[ALL_OUTLETS]", mAddAllOutl ? sGET_OPTION_ALL_OUTLETS_ROUTES : "")
                    .replace("[ol_ids_scope]", seekTmp ? "AND ro.OL_Id IN(SELECT OL_Id from tmpOutletsIds)" : "");
        }
    }

    /**
     * Holds a network filter query in mSqlCmd; mAddOutl, set at construction, decides whether
     * update appends the -2 row.
     */
    public static class DbNetworkListCmd {
        private String mSqlCmd;
        private boolean mAddOutl;

        private DbNetworkListCmd(ArrayList<Integer> selectedIds, boolean addAllOutletsFilter, String olIds) {
            mAddOutl = addAllOutletsFilter;
            update(selectedIds, olIds);
        }

        public List<ListItemValueModel> getList() {
            return getListItemValueModelList(mSqlCmd);
        }

        /**
         * List.toString gives text such as "[3, 5]", and the regex class strips brackets, dots and
         * whitespace, leaving "3,5"; an empty list becomes "-1", which lifts the type restriction.
         * The outlet scope is always added, so olIds must be a non-empty id list for any network
         * to appear.
         */
        public void update(ArrayList<Integer> selectedIds, String olIds) {
            String networkTypes = selectedIds.size() > 0 ?
                    selectedIds.toString().replaceAll("[\\[.\\].\\s+]", "") : "-1";

            String sFilter = (Preferences.getObj().B_MARS_MODE.get() ? SQL_NETWORKS_MARS : SQL_NETWORKS)
                    .replace("[networkType]", networkTypes)
                    .replace("[ALL_OUTLETS]", mAddOutl ? sGET_OPTION_ALL_OUTLETS : "")
                    .replace("[ol_ids_scope]", "AND n.Network_Id IN (SELECT o.Network_Id FROM tblOutlets o WHERE o.OL_Id IN (" + olIds + "))");

            mSqlCmd = sFilter;
        }
    }

    /**
     * Holds the outlet list query in mSqlCmd and its WHERE fragment in mSqlFilterExpression;
     * mOutletsFilter is taken at construction and reused by every later update.
     */
    public static class DbOutletsListCmd {
        private String mSqlCmd;
        private StringBuilder mSqlFilterExpression;
        private List<String> mOutletsFilter;

        private DbOutletsListCmd(String decisionMakerId, OutletFilters filter, List<String> outletsFilter) {
            mOutletsFilter = outletsFilter;
            update(decisionMakerId, filter);
        }
        private DbOutletsListCmd(String decisionMakerId, OutletFilters filter, List<String> outletsFilter, boolean forceOutletsFilter) {
            mOutletsFilter = outletsFilter;
            update(decisionMakerId, filter, forceOutletsFilter);
        }

        private DbOutletsListCmd(String decisionMakerId, OutletFilters filter, List<String> outletsFilter, boolean onlyIds, boolean extVisitInf) {
            mOutletsFilter = outletsFilter;
            update(decisionMakerId, filter, onlyIds, extVisitInf, false);
        }

        /**
         * Runs the statement as a single string value; it is meaningful only for the onlyIds
         * build, where the result is one comma list of ids.
         */
        public String getInitialScoupe () {
            return MainDbProvider.queryForString(mSqlCmd);
        }
        /**
         * getList and getInfoList run the same statement but map rows to OutletModel or
         * OutletInfoModel, so the selection must carry the columns both expect.
         */
        public List<OutletModel> getList() {
            return mSqlCmd != null ? OutletsDao.get().getOutletModels(mSqlCmd) : null;
        }

        public List<OutletInfoModel> getInfoList() {
            return mSqlCmd != null ? EventDao.get().getOutletInfoModels(mSqlCmd) : null;
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        /**
         * Checks the built statement through MainDbProvider without fetching rows.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * Returns the filter text as stored, before FilterHelper.setupGps is applied on insertion
         * into the query.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        /**
         * Rebuilds with extended visit info and keeps the stored outlet id list.
         */
        public void updateOutletsWithExtendedVisitInfo(String decisionMakerId, OutletFilters filter) {
            update(decisionMakerId, filter, false, true, false);
        }

        /**
         * Rebuilds the full list without forcing an empty id list into the WHERE.
         */
        public void update(String decisionMakerId, OutletFilters filter) {
            update(decisionMakerId, filter, false, false, false);
        }

        /**
         * Rebuilds the full list, passing forceOutletsFilter through.
         */
        public void update(String decisionMakerId, OutletFilters filter, boolean forceOutletsFilter) {
            update(decisionMakerId, filter, false, false, forceOutletsFilter);
        }

        /**
         * Builds every variant of the outlet query: onlyIds selects one group_concat of ids with
         * no GROUP BY, extendedVisitInfo swaps the today-session and last-visit joins for the
         * per-level visit column, and forceOutletsFilter emits the id list even when empty. Both
         * mSqlFilterExpression and mSqlCmd are replaced on every call.
         */
        private void update(String decisionMakerId, OutletFilters filter, boolean onlyIds, boolean extendedVisitInfo, boolean forceOutletsFilter) {
            final String SQL_GET_OUTLETS = "[subordinates_for_not_480_pref] SELECT [selection_list] FROM (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=415 AND PrefValue=1) MarsMode) pref,tblOutlets o [territories_filter_subquery] LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id [promo_filter_subquery]LEFT JOIN tblOrganizationalStructure org ON org.OrgstructureId = o.OrgstructureID LEFT JOIN ( SELECT ior.OL_Id OL_Id, ir.OrgStructureID OrgStructureID, ios.Name Name, ir.Route_Id Route_Id FROM tblRoutesSvm ir INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID ) routes ON routes.ol_Id = o.OL_Id LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id [event_data] [routes_data] LEFT JOIN( SELECT oo.OL_Id, group_concat(os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]' || '; ')) outletOwners FROM tblOutletOwners oo INNER JOIN tblOrganizationalStructure os ON oo.OrgStructureID=os.OrgStructureID LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id GROUP BY oo.OL_Id ) own ON own.OL_Id=o.OL_Id LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id [lastSoldQuery] [terrFilterOl] [session] [last_visit_data] [forExecutedSessionsJoin] WHERE 1 [$$filter$$] [selection] [group_by][sortOrder]";

            Preferences prefs = Preferences.getObj();
            boolean marsMode = prefs.B_MARS_MODE.get();
            final String sortOrder;
            final String decisionMakerFilter;

            // An empty sort order adds nothing; otherwise the text after ORDER BY is used raw and
            // later passed through FilterHelper.setupGps.
            if (TextUtils.isEmpty(filter.sortOrder)) {
                sortOrder = "";
            } else {
                sortOrder = "ORDER BY " + filter.sortOrder;
            }

            // Any other non-empty id keeps only outlets linked to that decision maker; the id is
            // quote-escaped for the literal.
            if (!TextUtils.isEmpty(decisionMakerId)) {
                // "-2" selects all outlets that have any decision maker
                decisionMakerFilter =
                        (decisionMakerId.equals("-2"))
                                ?
                                "AND o.OL_Id IN (SELECT Ol_Id FROM tblDecisionMakerByOutlet)"
                                :
                                "AND EXISTS(SELECT 1 FROM tblDecisionMakerByOutlet WHERE DecisionMakerId='[decisionMakerId]' AND Ol_id=o.Ol_id)"
                                        .replace("[decisionMakerId]", sqlString(decisionMakerId));
            } else {
                decisionMakerFilter = "";
            }

            // A null list adds nothing; an empty list adds nothing unless forced, and then gives
            // "AND o.OL_Id in ()", which matches no outlet.
            StringBuilder outletsFilterSql = new StringBuilder();
            if (mOutletsFilter != null && (mOutletsFilter.size() > 0 || forceOutletsFilter)) {
                outletsFilterSql.append("AND o.OL_Id in (");
                outletsFilterSql.append(TextUtils.join(",", mOutletsFilter));
                outletsFilterSql.append(") ");
            }

            // Filters on t.OrgStructureID from the territories subquery, so it works in both
            // territory modes; a blank territory leaves a single space.
            StringBuilder orgStructureIdFilterSql = TextUtils.isEmpty(filter.territoryId) ? new StringBuilder(" ") : new StringBuilder(" AND t.OrgStructureID = '" + sqlString(filter.territoryId) + "' ");

            // Parts are joined with spaces in a fixed order: complex filter, decision maker,
            // outlet ids, territory; each non-empty part after the first starts with AND.
            mSqlFilterExpression = new StringBuilder()
                    .append(filter.getComplexFilter())
                    .append(" ")
                    .append(decisionMakerFilter)
                    .append(" ")
                    .append(outletsFilterSql)
                    .append(" ")
                    .append(orgStructureIdFilterSql);

            // Event joins need both the audit date and the audit org structure; without either,
            // IsInRoute and WasVisited become 0 and the eiMerch and eiDate joins they read are
            // left out.
            boolean isEventExists = !TextUtils.isEmpty(filter.eventId) && DbAudit.getAuditDate(filter.eventId) != null && DbAudit.getAuditMerch(filter.eventId) != null;

            // Same last-sold join as in getOutletsCollection; null means the feature is off, and
            // LastSold then becomes the constant 0.
            String lastSoldQuery = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()
                    ? " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                    .replace("[tblOutletsAlias]", "o")
                    : null;

            // Order matters: [selection_list] goes in first so its placeholders, such as
            // [OutletOwner], [last_session_selection] and [forExecutedSessions], exist for the
            // later replaces, and [EventId] and [staffName] are replaced only after every fragment
            // carrying them is in. With onlyIds those selection placeholders are absent and their
            // replaces do nothing. The subordinate CTE is added only when B_USE_TERRITORY is off
            // and orgStructureId is set.
            mSqlCmd =  SQL_GET_OUTLETS
                    .replace("[territories_filter_subquery]", marsMode ? sMARS_TERRITORIES_FILTER_SUBQUERY : sSW_TERRITORIES_FILTER_SUBQUERY)
                    .replace("[subordinates_for_not_480_pref]", Preferences.getObj().B_USE_TERRITORY.get() || TextUtils.isEmpty(filter.orgStructureId) ? "" : SQL_SUBORDINATE_FILTER_SUBQUERY.replace("[orgstructure_id]", sqlString(filter.orgStructureId)))
                    .replace("[selection_list]", onlyIds ? "group_concat(DISTINCT o.OL_Id) " : SQL_OUTLETS_LIST_SELECTION)
                    .replace("[last_session_selection]", extendedVisitInfo ? "" : SQL_LAST_SESSION_SELECTION)
                    .replace("[last_visit_selection]", extendedVisitInfo ? SQL_OUTLETS_LIST_LAST_VISIT_EXTENDED : "visits.LastVisit")
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[OutletOwner]", marsMode ? "own.outletOwners" : "ifnull(org.Name,'')")
                    .replace("[is_in_route]", isEventExists ? "route.Route_Id IS NOT NULL " : "0")
                    .replace("[routes_data]", isEventExists ? DbOutlets.SEGMENT_ROUTE_DATA_SQL : "")
                    .replace("[was_visited]", isEventExists ? SQL_OUTLET_WAS_VISITED_SELECTION : "0")
                    .replace("[was_checked]", TextUtils.isEmpty(filter.eventId) ? "0" : SQL_OUTLET_WAS_CHECKED_SELECTION)
                    .replace("[last_session]", TextUtils.isEmpty(filter.eventId) ? "''" : SQL_OUTLET_LAST_SESSION_SELECTION)
                    .replace("[event_data]", isEventExists ? SQL_EVENT_DATA_JOIN : "")
                    .replace("[sortOrder]", FilterHelper.setupGps(sortOrder))
                    .replace("[selection]", TextUtils.isEmpty(filter.search) ? "" : filter.search)
                    .replace("[$$filter$$]", FilterHelper.setupGps(this.mSqlFilterExpression.toString()))
                    .replace("[terrFilterOl]", filter.useMapFilter ? s_TYPE_MAP_FILTER_INNER_QUERY : "")
                    .replace("[promo_filter_subquery]", filter.promo != null ? sPROMO_FILTER_SUBQUERY : "")
                    .replace("[session]", (onlyIds || extendedVisitInfo) ? "" : SQL_LAST_SESSION_TODAY)
                    .replace("[forExecutedSessions]", TextUtils.isEmpty(filter.eventId) ? "" : SQL_FOR_EXECUTED_SESSIONS_SUBSELECTION)
                    .replace("[forExecutedSessionsJoin]", TextUtils.isEmpty(filter.eventId) ? "" : SQL_FOR_EXECUTED_SESSIONS_JOIN)
                    .replace("[last_visit_data]", (onlyIds || extendedVisitInfo) ? "" : SQL_OUTLETS_LIST_LAST_VISIT)
                    .replace("[group_by]", onlyIds ? "" : "GROUP BY o.OL_Id ")
                    .replace("[EventId]", TextUtils.isEmpty(filter.eventId) ? "" : sqlString(filter.eventId))
                    .replace("[staffName]", prefs.B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");
        }
    }

    /**
     * Built once when the class is first used, reading the label from the application context, so
     * it keeps the text of that moment; quotes in the label are not doubled. Its columns match the
     * FilterIntId, FilterValue, FilterStringId and sortOrder layout, with sortOrder 2.
     */
    private static final String sGET_OPTION_ALL_OUTLETS = "UNION ALL SELECT -2 FilterIntId,'" + SalesWorksApplication.getContext().getResources().getString(R.string.label_svm_filter_other_outlets)+"' FilterValue,NULL AS FilterStringId,2 AS sortOrder ";
    /**
     * Route variant of the option row; it adds DayOfWeek -1, a NULL RouteName and FilterIsColored
     * 0 so its column count matches SQL_ROUTE_LIST's select.
     */
    private static final String sGET_OPTION_ALL_OUTLETS_ROUTES = "UNION ALL SELECT -2 FilterIntId,'" + SalesWorksApplication.getContext().getResources().getString(R.string.label_svm_filter_other_outlets)+"' FilterValue,NULL FilterStringId,-1 DayOfWeek,NULL RouteName,2 sortOrder, 0 FilterIsColored ";

    /**
     * Same text as the selection update uses for onlyIds.
     */
    private static final String SQL_OUTLETS_IDS_SELECTION = "group_concat(DISTINCT o.OL_Id) ";
    /**
     * Per outlet, max over "date time" text picks the latest card, since that text sorts in time
     * order.
     */
    private static final String SQL_OUTLETS_LIST_LAST_VISIT = "LEFT JOIN (SELECT max(date(ch.OlCardDate)|| ' ' || time(ch.BeginTime)) LastVisit, OL_Id FROM tblOutletCardH ch GROUP BY ch.OL_Id ORDER BY ch.OlCardDate DESC, ch.BeginTime DESC )visits ON visits.OL_Id = o.OL_Id ";
    /**
     * For the current outlet, merges outlet-card times as julian days with session start dates,
     * keeps the latest per org-structure Level and joins name and date pairs in ascending Level,
     * using one fixed two-character marker inside a pair and another between pairs.
     */
    private static final String SQL_OUTLETS_LIST_LAST_VISIT_EXTENDED = "(SELECT group_concat(name || '\u2205\u2207' || date , '\u2297\u2295') FROM (SELECT os.Name, max(date) date, Level FROM tblOrganizationalStructure os INNER JOIN(SELECT OrgStructureID, julianday(date(OlCardDate)|| ' ' || time(BeginTime))date FROM tblOutletCardH WHERE OL_Id = o.Ol_Id UNION ALL SELECT OrgStructureID, h.BeginDate date FROM tblEventExecutionSessionH h INNER JOIN tblEventExecutionSessionD d ON d.ItemId = o.Ol_Id AND h.SessionId = d.SessionId AND d.ItemTypeId = 0 )v ON os.OrgStructureID = v.OrgStructureID GROUP BY Level ORDER BY Level ASC )) ";
    /**
     * MarsMode comes from the pref subquery in the FROM clause and picks the single subtype or the
     * subtype/activity list; OrgstructureId is always an empty string, and each bracketed token is
     * filled by DbOutletsListCmd.update.
     */
    private static final String SQL_OUTLETS_LIST_SELECTION =
            "DISTINCT o.OL_Id,o.OLTradingName OLName,o.OLName OLLegalName, o.OLAddress OLLegalAddress, OLDeliveryAddress,ifnull(n.Network_Name,'-') Network_Name," +
                    "coalesce((SELECT st.OLSubTypeName FROM tblOutletSubTypes st WHERE MarsMode=0 AND st.OLSubType_Id=o.OLSubType_Id)," +
                    "(SELECT group_concat(st.OLSubTypeName||'/'||a.ActivityTypeName,';') FROM tblOutletSubTypeLinks sl, tblOutletSubTypes st, tblOutletTypes t, tblOutletGroupByActivityType g, tblActivityTypes a WHERE MarsMode=1 AND o.ol_id=sl.ol_id AND sl.OLSubType_Id=st.OLSubType_Id AND st.OlType_Id=t.OlType_Id AND g.OLGroup_Id=t.OLGroup_Id AND a.ActivityType=g.ActivityType), '-') OLSubTypeName," +
                    "c.Cust_Name,coalesce(org.Name, routes.Name, '-') Name,[OutletOwner] OutletOwner,'' OrgstructureId, [is_in_route] IsInRoute, [was_visited] WasVisited, [was_checked] WasChecked, [last_session] LastSession, ifnull([last_visit_selection], '-') LastVisit, [last_session_selection]oc.Latitude Latitude, oc.Longitude Longitude, [forExecutedSessions] [lastSoldExpression] LastSold ";
}
