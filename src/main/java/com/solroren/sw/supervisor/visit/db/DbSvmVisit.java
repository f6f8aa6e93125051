/*
 * Builds SQLite query text for the supervisor visit screens (territory outlet audit, merchandiser
 * audit lists, outlet event lists and "another event" visits) and runs it through MainDbProvider,
 * VisitDao and FiltersDao. Each query is a string template whose bracketed placeholders are filled
 * with String.replace, so ids and filter fragments are spliced straight into the SQL text. The
 * init…Scope methods run a non-detailed list command once to collect comma-joined outlet, person,
 * planned and visited lists into a ListState. MerchListCmd, OutletsListCmd and
 * getOutletByMerchList rebuild their SQL from that same ListState, using shared helpers that each
 * return a fragment starting with AND, or an empty string.
 */
package com.solroren.sw.supervisor.visit.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherEventSessionModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.VisitDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletAltClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbSvmVisit {

    /**
     * Territory audit outlet list. Inner subquery o yields one row per outlet item of every event
     * visible to the current user, either directly or through tblEventByOrgStructure, whose
     * category has a mandatory ItemTypeId 0 item and no ItemTypeId 2 or 3 item. An event counts as
     * active from the start of its DateStart day until the start of the day after DateEnd, so it
     * stays listed through its whole last day. CanDelete is 1 when the event has no tblEventLinks
     * row. The session join marks outlet/event pairs that already have execution detail rows, and
     * x turns two preference rows into name and address flags.
     */
    private static final String SQL_GET_OUTLET_lIST =
            "SELECT [selection] "
            + "FROM "
                + "(SELECT o.OL_Id OL_Id,o.Network_Id Network_Id,o.Status Status,o.GeographyId GeographyId,o.OrgstructureId OrgstructureId,o.Cust_Id Cust_Id,o.ExternalFormat_ID ExternalFormat_ID,o.OLSubType_Id OLSubType_Id,e.EventId EventId,CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OLAddress, e.CanDelete FROM (SELECT sum(pref_id = -16 AND prefValue = '1') useRealAddress, sum(pref_id = -15\tAND prefValue = '1') useRealName FROM tblPreferences WHERE Pref_Id IN (-15,-16) ) x, (SELECT cast(ei.ItemId as integer) ItemId,e.EventId,e.CanDelete FROM (SELECT e.EventId,el.OrgstructureId IS NULL CanDelete FROM tblMobileModuleUser me, tblEvents e, tblEventTypes et, tblEventCategoryItems eci LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId LEFT JOIN tblEventLinks el ON el.EventId = e.EventId WHERE e.EventStatus != 9 AND et.EventTypeId = e.EventTypeId AND et.EventCategoryId = eci.EventCategoryId AND eci.ItemTypeId = 0 AND eci.IsOptional = 0 AND (e.OrgStructureID = me.OrgStructureID OR eo.OrgStructureID = me.OrgStructureID) AND julianday('now', 'localtime') BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, '+1 day', 'start of day') AND eci.EventCategoryId NOT IN (SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3) ) e, tblEventItems ei WHERE ei.EventId=e.EventId AND ei.ItemTypeId = 0 ) e, tblOutlets o WHERE o.Ol_id = e.ItemId) o "

            + "LEFT JOIN (SELECT DISTINCT eesd.ItemId, eeh.EventId "
            + "FROM tblEventExecutionSessionH eeh "
            + "INNER JOIN tblEventExecutionSessionD eesd ON eesd.SessionId = eeh.SessionId AND eesd.ItemTypeId = 0 ) session "
            + "ON session.ItemId = o.OL_Id AND session.EventId = o.EventId "

            + "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id [lastSoldQuery] "
            + "WHERE 1=1 [search] [group_by] [order] ";

    /**
     * Filter values for merchandisers with visits: each org structure that has an outlet card for
     * any outlet in [OUTLETS]. In SQLite, || with NULL gives NULL, so when there is no main staff
     * link (or LName is NULL) the whole parenthesised name is NULL and coalesce falls back to the
     * [staffName] text. DISTINCT removes the repeats caused by several cards per structure.
     */
    private static final String SQL_MERCH_WITH_VISITS = "SELECT DISTINCT os.OrgStructureID FilterStringId, "
                + "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]')  FilterValue, "
                + "0 FilterIntId, "
                + "os.Delegated FilterIsColored "
                + "FROM tblOrganizationalStructure os "
                + "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain "
                + "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id "
                + "INNER JOIN tblOutletCardH och "
                + "ON och.OrgStructureID = os.OrgStructureID "
                + "WHERE os.Status!=9 "
                + "AND och.OL_Id IN ([OUTLETS])"
                + "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Detailed column list for the merch list. GroupId joins the event id and the merch id into
     * one key. Name appends the date item and the staff name, trying the full name, then st.Name,
     * then [staffName]. MissedSession and NotMissedSession count joined rows without and with a
     * matching session detail. For example, three joined rows of which one matched a detail give 2
     * and 1. The counts only become per merch/event/date once update adds the GROUP BY.
     */
    private static final String SQL_MERCH_LIST_SELECTION =
            "eiMerch.ItemId id,"
                + "e.EventId EventId,"
                + "e.EventId || eiMerch.ItemId GroupId,"
                + "os.Name || ' (' || date(eiDate.ItemId) || ')' || "
                + "coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') AS Name, "
                + "0 isPlanned,"
                + "eiDate.ItemId Date,"
                + "e.Name || ' ' || et.Name EventName,"
                + "SUM(eesd.ItemId ISNULL) MissedSession,"
                + "SUM(eesd.ItemId IS NOT NULL) NotMissedSession, "
                + "os.Delegated IsDelegated, "
                + "[lastSoldExpression] LastSold ";

    /**
     * Merch audit list: events starting on today's local date and visible to the user through me
     * or tblEventByOrgStructure. Because these are INNER JOINs, an event must have at least one
     * outlet item, one ItemTypeId 2 item resolving to an org structure, and one ItemTypeId 3 item.
     * The session detail join also requires the detail ItemId to equal the outlet, so an outlet
     * with no session row keeps NULL detail columns, and these NULLs are what MissedSession
     * counts. update fills [selection_list], [search], [GROUP], [order], [staffName] and
     * [lastSoldQuery].
     */
    private static String SQL_GET_MERCH_lIST =
            "WITH me (OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)"
            + "SELECT [selection_list] "
            + "FROM "
                    + "tblEvents e, me "
                    + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId "
                    + "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 "
                    + "INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId "
                    + "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 "
                    + "INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 "
                    + "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = eiMerch.ItemId "

                    + "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId "
                + "LEFT JOIN tblEventExecutionSessionD eesd "
                    + "ON eesd.SessionId = eesh.SessionId AND eesd.ItemTypeId=0 AND ei.ItemId = eesd.ItemId "
                    + "LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId "
                    + "LEFT JOIN tblStaffOrganizationalStructureLinks li ON li.OrgStructureID = os.OrgStructureID "
                    + "LEFT JOIN tblStaff st ON st.Staff_id = li.Staff_id [lastSoldQuery] "
            +"WHERE (e.OrgStructureID = me.OrgStructureID OR eo.OrgStructureID = me.OrgStructureID)"
                    + "AND (date('now', 'localtime') = date(e.DateStart)) "
            + "[search] [GROUP] [order]";

    /**
     * Outlets of one merchandiser within one event for the merch audit. WasVisited is 1 when an
     * outlet card exists on the [audit_date] day. HasSession is 1 when a session for this event
     * began today. IsInRoute is set when the merchandiser's route is calculated for the audit date
     * and includes the outlet. String.replace fills every occurrence of [merch_id], so all three
     * uses receive the same id. GROUP BY ei.ItemId collapses the duplicates that several sessions
     * or cards would create into one row per outlet.
     */
    private static String SQL_GET_OUTLETS_BY_MERCH_LIST = "SELECT o.OL_Id id, "
                + "o.OL_Id || eiMerch.ItemId ChildId, "
                + "CASE WHEN  x.useRealName THEN o.OLTradingName ELSE o.OLName END Name,"
                + "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, "
                + "ei.EventId EventId,"
                + "ifnull(o.OL_Id = visited.OL_Id, 0) WasVisited,"
                + "ifnull(o.OL_Id = session.OL_Id, 0) HasSession,"
                + "route.Route_Id IS NOT NULL IsInRoute,"
                + "0 isPlanned, "
                + "oc.Latitude Latitude, oc.Longitude Longitude, [lastSoldExpression] LastSold "
            + "FROM tblEvents e INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 "
            + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId "
            + "INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId "
            + "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 "
            + "INNER JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 "
            + "INNER JOIN tblOrganizationalStructure os ON os.OrgStructureID = eiMerch.ItemId AND os.OrgStructureID = '[merch_id]' "
            + "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId "
            + "LEFT JOIN "
                + "(SELECT ch.Ol_Id OL_Id, ch.OrgStructureID OrgStructureID "
                + "FROM tblOutletCardH ch "
                + "WHERE date(ch.OlCardDate, 'localtime')= date([audit_date], 'localtime'))visited "
                + "ON visited.OL_Id = o.OL_Id "
            + "LEFT JOIN (SELECT eesD.ItemId OL_Id,eesh.EventId EventId,eesh.OrgStructureID OrgStructureID,eesh.SessionId,eesh.BeginDate BeginDate "
                + "FROM tblEventExecutionSessionH eesh "
                + "INNER JOIN tblEventExecutionSessionD eesD ON eesD.SessionId = eesh.SessionId "
                + "AND eesD.ItemTypeId = 0 "
                + "INNER JOIN tblEventExecutionSessionD eiDate ON eesD.SessionId = eiDate.SessionId AND eiDate.ItemTypeId = 3 "
                + "WHERE date(eesh.BeginDate)= date('now', 'localtime'))session "
            + "ON session.OL_Id = o.OL_Id AND e.EventId = session.EventId "

            + "LEFT JOIN( "
                + "SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id "
                + "FROM tblOutletRoutesSvm orsvm "
                + "INNER JOIN tblRoutesSvm r ON r.OrgStructureID = '[merch_id]' AND r.Route_Id = orsvm.Route_Id "
                + "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id AND date(Date)= date([audit_date])"
            + ") route "
            + "ON route.OL_Id = o.OL_Id "

                + "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, "
                + "sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences "
                + "WHERE Pref_Id IN(-15,-16) ) x "
            + "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id [lastSoldQuery] "
            + "WHERE eiMerch.ItemId = '[merch_id]' AND e.EventId = '[event_id]' "
            + "[filter] "
            + "GROUP BY ei.ItemId "
            + "[order]";

    /**
     * Events active today for one outlet, using the same day range as the outlet list. Event types
     * whose category has an optional ItemTypeId 0 item are excluded. The LEFT JOIN plus ISNULL
     * pairs keep only events with no ItemTypeId 2 and no ItemTypeId 3 item. [outlet_Id] is
     * inserted without quotes. [selection] decides whether the caller gets a count or an event id,
     * and [joinClause] with [whereClause] optionally restrict the result through tblEventLinks.
     */
    private static final String SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT =
            "SELECT [selection] "
            + "FROM tblEventItems ei "
            + "INNER JOIN tblEvents e ON e.EventId = ei.EventId "
            + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId "
                + "AND et.EventTypeId NOT IN( "
                    + "SELECT et_1.EventTypeId FROM tblEventTypes et_1 "
                    + "WHERE EXISTS( "
                    + "SELECT eci.EventCategoryId "
                    + "FROM tblEventCategoryItems eci "
                    + "WHERE( ItemTypeId = 0 AND IsOptional = 1) AND eci.EventCategoryId = et_1.EventCategoryId))"

                + "LEFT JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 "
                + "LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 "
                + "[joinClause]"
            + "WHERE eiMerch.EventId ISNULL "
            + "AND eiDate.EventId ISNULL "
            + "AND [outlet_Id] = ei.ItemId "
            + "AND ei.ItemTypeId = 0 "
            + "AND julianday('now', 'localtime') "
                    + "BETWEEN julianday(e.DateStart, 'start of day') "
                    + "AND julianday(e.DateEnd, '+1 day', 'start of day') "
                + "[whereClause]";


    /**
     * Sessions of one event. isEligibleToEdit is 1 when BeginDate is at or after the julian start
     * of today minus the user option value read by the subquery, or minus 0 if that row is
     * missing. For example, a value of 2 accepts sessions from the start of the day two days ago
     * onwards. getLastSessionForEvent appends its own ORDER BY and LIMIT, which is why the text
     * ends with a space.
     */
    private static String SQL_GET_SESSIONS_FOR_ANOTHER_EVENT =
            "SELECT SessionId, datetime(BeginDate) BeginDate, "
            + "BeginDate >= (julianday( 'now', 'localtime', 'start of day') - ifnull(( SELECT value FROM tblMobileModuleUserOptions WHERE Option_Id = 69), 0)) isEligibleToEdit, "
            + "SyncStatus "
            + "FROM tblEventExecutionSessionH WHERE EventId = '[EventId]' ";

    /**
     * Warehouse items (ItemTypeId 4, joined to tblPOSWarehouses) of one event. WasVisited is 1
     * when the scalar subquery finds a session detail for the warehouse whose ItemId compares
     * above 0. Latitude is a NULL column so the row shape matches SQL_GET_OUTLET_BY_ANOTHER_EVENT
     * and both can be read as AnotherVisitModel. GROUP BY ei.ItemId removes the repeats produced
     * by the session left joins.
     */
    private static String SQL_GET_WAREHOUSE_BY_ANOTHER_EVENT =
            "SELECT "
                + "CASE WHEN( "
                    + "SELECT eesd.ItemId FROM tblEventExecutionSessionD eesd INNER JOIN tblEventExecutionSessionH eesh ON eesd.SessionId = eesh.SessionId "
                    + "WHERE eesd.ItemTypeId = 4 AND eesh.EventId = ei.EventId "
                    + "AND eesd.ItemId = ei.ItemId ) > 0 THEN 1 "
                + "ELSE 0 END "
                + "WasVisited,w.POSW_Id ChildId, "
                + "w.Name Name, "
                + "ei.EventId EventId, null Latitude "
            + "FROM tblEventItems ei "
            + "LEFT JOIN tblEventExecutionSessionH eesh ON ei.EventId = eesh.EventId "
            + "INNER JOIN tblPOSWarehouses w ON w.POSW_Id = ei.ItemId "
            + "LEFT JOIN tblEventExecutionSessionD eesd ON eesd.SessionId = eesh.SessionId "
            + "WHERE ei.EventId = '[EventId]' AND ei.ItemTypeId = 4 "
            + "GROUP BY ei.ItemId [order]";


    /**
     * Outlet items of one event, with the same visited test as the warehouse query but on
     * ItemTypeId 0. x here only computes useRealName, which picks OLTradingName over OLName. The
     * coordinates join supplies Latitude so callers can order by distance.
     */
    private static String SQL_GET_OUTLET_BY_ANOTHER_EVENT =
            "SELECT "
                    + "CASE WHEN( "
                    + "SELECT eesd.ItemId FROM tblEventExecutionSessionD eesd INNER JOIN tblEventExecutionSessionH eesh ON eesd.SessionId = eesh.SessionId "
                    + "WHERE eesd.ItemTypeId = 0 AND eesh.EventId = ei.EventId "
                    + "AND eesd.ItemId = ei.ItemId ) > 0 THEN 1 "
                    + "ELSE 0 END "
                    + "WasVisited,o.OL_Id ChildId, "
                    + "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, "
                    + "ei.EventId EventId, oc.Latitude Latitude "
            + "FROM tblEventItems ei "
            + "LEFT JOIN tblEventExecutionSessionH eesh ON ei.EventId = eesh.EventId "
            + "INNER JOIN tblOutlets o ON o.OL_Id = ei.ItemId "
            + "LEFT JOIN tblEventExecutionSessionD eesd ON eesd.SessionId = eesh.SessionId "
            + "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id "
            + "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName "
            + "FROM tblPreferences "
            + "WHERE Pref_Id IN(-15,-16) ) x  "
                    + "WHERE ei.EventId = '[EventId]' AND ei.ItemTypeId = 0 "
            + "GROUP BY ei.ItemId [order]";

    /**
     * Network filter values limited to networks used by the outlets in [OUTLET]; the placeholder
     * takes a comma-separated id list placed inside IN().
     */
    private static final String SQL_NETWORKS =
            "SELECT DISTINCT '' FilterStringId, n.Network_Name FilterValue, n.Network_Id FilterIntId "
            + "FROM tblNetworks n "
                + "INNER JOIN tblOutlets o ON o.Network_Id = n.Network_Id AND o.OL_Id IN([OUTLET]) "
            + "WHERE n.Status!=9 ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Network type filter values, reached through the networks of the listed outlets; DISTINCT
     * keeps one row per type even when several networks share it.
     */
    private static final String SQL_NETWORK_TYPES =
            "SELECT DISTINCT nt.NetworkType_ID FilterIntId, nt.NetworkTypeName FilterValue, '' FilterStringId "
            + "FROM tblNetworkTypes nt "
                + "INNER JOIN tblNetworks n ON n.NetworkType_ID = nt.NetworkType_ID "
                + "INNER JOIN tblOutlets o ON o.Network_Id = n.Network_Id AND o.OL_Id IN([OUTLETS]) "
            + "ORDER BY nt.NetworkTypeName COLLATE LOCALIZED ";

    /**
     * Format filter values for formats linked to the listed outlets through tblOutletFormats.
     */
    private static final String SQL_FORMATS =
            "SELECT DISTINCT f.Format_id FilterStringId, f.FormatName FilterValue, 0 FilterIntId "
            + "FROM tblFormats f "
            + "INNER JOIN tblOutletFormats of ON of.Format_Id = f.Format_id AND of.OL_id IN([OUTLETS])"
            + "WHERE f.Status <> 9 "
            + "ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * Outlet status filter values taken from tblGlobalLookup rows for tblOutlets.status that are
     * actually used by the listed outlets. getStatus puts an extra LKey condition into
     * [useNotActive] in MARS mode and an empty string otherwise.
     */
    private static final String SQL_STATUS =
            "SELECT DISTINCT (gl.LKey) FilterIntId, "
                    + "(gl.LValue) FilterValue,"
                    + "('') FilterStringId "
                + "FROM tblGlobalLookup gl "
                + "INNER JOIN tblOutlets o ON o.Status = gl.LKey AND o.OL_Id IN([OUTLETS]) "
                + "WHERE gl.tablename LIKE 'tblOutlets' AND gl.fieldname LIKE 'status' AND gl.LKey <> 255 [useNotActive]"
            + "ORDER BY lKey";

    /**
     * Responsible-person filter values, one row per org structure. The UNION ALL adds the "other
     * outlets" row with id '-2' and sortOrder 1 only when [HAS_PERSON] becomes 1, and the ORDER BY
     * puts it after the real persons. [JOIN] and [CONDITION] choose between outlet ownership and
     * an explicit id list.
     */
    private static final String SQL_RESP_PERSONS =
            "SELECT DISTINCT os.OrgStructureID FilterStringId,"
                + " os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]')  FilterValue,"
                + " 0 FilterIntId, 0 sortOrder, os.Status, os.Delegated FilterIsColored "
            + "FROM tblOrganizationalStructure os "
            + "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain "
            + "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id [JOIN] "
            + "WHERE os.Status!=9 [CONDITION] "
            + "GROUP BY os.OrgStructureID "
            + "UNION ALL SELECT '-2', '[FILTER_NAME]', 0, 1, 2, 0 "
            + "WHERE 1=[HAS_PERSON] "
            + "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * "Other outlets" test for multiple classification: true when the outlet has no subtype link
     * whose subtype and type both exist.
     */
    private static final String sGET_OTHER_OUTLETS_MANY_MANY =
            "NOT EXISTS("
                + "SELECT DISTINCT sl.Ol_id "
                + "FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl "
                + "WHERE t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id AND sl.Ol_id = o.Ol_id"
            + ")";

    /**
     * "Other outlets" test for single classification: true when the outlet's OLSubType_Id matches
     * no row in tblOutletSubTypes.
     */
    private static final String sGET_OTHER_OUTLETS_ONE =
            "o.OLSubType_Id NOT IN(SELECT OLSubType_Id FROM tblOutletSubTypes)";

    /**
     * Classification fragments indexed as [mode][level]. The first index is 0 or 1 from MARS mode:
     * row 0 filters on o.OLSubType_Id, and row 1 goes through tblOutletSubTypeLinks. The second
     * index is 0 for groups, 1 for types and 2 for subtypes. [id] receives a comma-separated id
     * list.
     */
    private static final String[][] SQL_CLASSIFICATION_FILTER = new String[][] {
            { //с единичной классификацией
                    //groups
                    "o.OLSubType_Id IN"
                            + "(SELECT st.OLSubType_Id "
                            + "FROM tblOutletTypes t, tblOutletSubTypes st "
                            + "WHERE t.OLGroup_Id IN ([id]) AND t.OLType_Id=st.OLType_Id) ",
                    //types
                    "o.OLSubType_Id IN"
                            + "(SELECT DISTINCT OLSubType_Id "
                            + "FROM tblOutletSubTypes "
                            + "WHERE OLType_Id IN ([id])) ",
                    //subtypes
                    "o.OLSubType_Id IN ([id]) ",
            },
            { //с множественной классификацией
                    //groups
                    "o.OL_Id IN"
                            + "(SELECT DISTINCT sl.Ol_id "
                            + "FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl "
                            + "WHERE t.OLGroup_Id IN  ([id]) AND t.OLType_Id=st.OLType_Id "
                            + "AND st.OLSubType_Id=sl.OLSubType_Id) ",
                    //types
                    "o.OL_Id IN"
                            + "(SELECT DISTINCT sl.Ol_id "
                            + "FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl "
                            + "WHERE st.OLType_Id IN ([id]) AND st.OLSubType_Id=sl.OLSubType_Id) ",
                    //subtypes
                    "o.OL_Id IN"
                            + "(SELECT DISTINCT Ol_id "
                            + "FROM tblOutletSubTypeLinks "
                            + "WHERE OLSubType_Id IN ([id])) "
            }
    };

    /**
     * Outlet events for getEventListByOutlet. The type exclusion and the merch/date anti-join are
     * the same as in SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT. GROUP BY e.EventId is needed because
     * the session joins return one row per session detail. [OUTLET_ID] is inserted unquoted.
     */
    private static String SQL_GET_EVENTS_BY_OUTLET =
            "SELECT e.Name Name,e.EventId EventId,o.OL_Id OL_Id "
            + "FROM tblOutlets o "
            + "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 AND o.OL_Id = ei.ItemId "
            + "INNER JOIN tblEvents e ON ei.EventId = e.EventId "
            + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId AND et.EventTypeId NOT IN( "
                    + "SELECT et_1.EventTypeId "
                    + "FROM tblEventTypes et_1 WHERE EXISTS( "
                        + "SELECT eci.EventCategoryId "
                        + "FROM tblEventCategoryItems eci "
                        + "WHERE( ItemTypeId = 0 AND IsOptional = 1) AND eci.EventCategoryId = et_1.EventCategoryId ))"
            + "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId "
            + "LEFT JOIN tblEventExecutionSessionD eesd ON eesh.SessionId = eesd.SessionId AND ei.ItemId = eesd.ItemId "
            + "LEFT JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 "
            + "LEFT JOIN tblEventItems eiDate ON eiDate.EventId = e.EventId AND eiDate.ItemTypeId = 3 "
            + "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress,sum(pref_id=-15 and prefValue='1') "
                + "useRealName "
                + "FROM tblPreferences "
                + "WHERE Pref_Id IN(-15,-16)) x "
                + "[joinClause] "
            + "WHERE eiMerch.EventId ISNULL "
            + "AND eiDate.EventId ISNULL "
            + "AND o.OL_Id = [OUTLET_ID] "
            + "AND julianday('now', 'localtime')"
                + "BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, '+1 day', 'start of day') "
                + "[whereClause] "
            + "GROUP BY e.EventId";

    /**
     * Returns the latest session of an event that includes the given item of the given item type.
     * SQLite takes a bare column next to MAX from the row holding the maximum, so SessionId
     * belongs to the newest BeginDate. With no match, the aggregate still returns one row, with
     * NULLs.
     */
    private static final String SQL_GET_TODAY_SESSION =
            "SELECT eh.SessionId, MAX(eh.BeginDate) "
            + "FROM tblEventExecutionSessionH eh "
                + "INNER JOIN tblEventExecutionSessionD ed "
                + "ON eh.SessionId = ed.SessionId AND ed.ItemTypeId = [itemtype_id] "

            + "WHERE EventId='[event_id]' AND ed.ItemId = '[ITEM_ID]'";

    /**
     * Events starting today for one outlet that also have an ItemTypeId 2 item (required by the
     * INNER JOIN). DISTINCT collapses the repeats caused by sessions and by several such items.
     */
    private static String SQL_GET_TA_EVENTS_BY_OUTLET =
            "SELECT DISTINCT e.Name Name,e.EventId EventId,o.OL_Id OL_Id "
            + "FROM tblOutlets o "
            + "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 AND o.OL_Id = ei.ItemId "
            + "INNER JOIN tblEvents e ON ei.EventId = e.EventId "
            + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId "
            + "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId "
            + "LEFT JOIN tblEventExecutionSessionD eesd ON eesh.SessionId = eesd.SessionId AND ei.ItemId = eesd.ItemId "
            + "INNER JOIN tblEventItems eiMerch ON eiMerch.EventId = e.EventId AND eiMerch.ItemTypeId = 2 "
                + "WHERE date(e.DateStart, 'localtime') = date('now', 'localtime') "
                + " AND o.OL_Id = [OUTLET_ID] ";

    /**
     * Events starting today for one outlet, excluding types whose category has a mandatory
     * ItemTypeId 0 item or any ItemTypeId 2 or 3 item. AND binds tighter than OR in the inner
     * WHERE, so either condition alone excludes a category.
     */
    public static String SQL_GET_ANOTHER_EVENTS_BY_OUTLET =
            "SELECT DISTINCT e.Name Name,e.EventId EventId,o.OL_Id OL_Id "
            + "FROM tblOutlets o "
            + "INNER JOIN tblEventItems ei ON ei.EventId = e.EventId AND ei.ItemTypeId = 0 AND o.OL_Id = ei.ItemId "
            + "INNER JOIN tblEvents e ON ei.EventId = e.EventId "
            + "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId "
            + "AND et.EventTypeId NOT IN( "
                + "SELECT EventTypeId "
                + "FROM tblEventTypes "
                + "WHERE EventCategoryId IN( "
                    + "SELECT eci.EventCategoryId "
                    + "FROM tblEventCategoryItems eci "
                    + "WHERE eci.ItemTypeId = 0 AND eci.IsOptional = 0 "
                    + "OR EXISTS( "
                        + "SELECT eci_1.EventCategoryId "
                        + "FROM tblEventCategoryItems eci_1 "
                        + "WHERE(ItemTypeId = 2 OR ItemTypeId = 3) AND eci_1.EventCategoryId = eci.EventCategoryId))) "
            + "LEFT JOIN tblEventExecutionSessionH eesh ON eesh.EventId = e.EventId "
            + "LEFT JOIN tblEventExecutionSessionD eesd ON eesh.SessionId = eesd.SessionId "
            + "AND ei.ItemId = eesd.ItemId WHERE date(e.DateStart, 'localtime') = date('now', 'localtime') "
            + " AND o.OL_Id = [OUTLET_ID] ";


    /**
     * Unlinks one outlet from the listed events; [event_id] takes a quoted comma list.
     */
    private static String SQL_DELETE_EVENT_ITEMS_BY_OUTLET =
            "DELETE FROM tblEventItems WHERE ItemTypeId = 0 AND ItemId=[OUTLET] AND EventId IN([event_id])";

    /**
     * Removes listed events that no longer have any outlet item and have a NULL StaffGroupID, so
     * it must run after the item delete above.
     */
    private static String SQL_DELETE_EVENT_IF_EMPTY =
            "DELETE FROM tblEvents "
            + "WHERE NOT EXISTS(SELECT 1 FROM tblEventItems ei WHERE ei.EventId = tblEvents.EventId AND ei.ItemTypeId = 0 ) "
            + "AND StaffGroupID ISNULL "
            + "AND EventId IN([event_id]) ";

    /**
     * MARS-mode join that keeps only org structures owning at least one of the listed outlets.
     */
    private static final String SQL_FILTER_BY_OUTLET_FOR_MARS =
            "INNER JOIN tblOutletOwners oo ON oo.OL_Id IN([OUTLETS]) "
            + "AND oo.OrgStructureID = os.OrgStructureID ";

    /**
     * Alternative classification fragment. [GROUP] and [TYPE] are either conditions or empty
     * strings, and [DIVIDER] is " OR " only when both are present.
     */
    private static final String SQL_ALT_CLASSIFICATION_FILTER =
            " o.OL_id "
            + "IN (SELECT ocl.Ol_Id "
                    + "FROM tblOutletAltClassificationLinks ocl "
                    + "INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = ocl.OAType_Id "
                    + "INNER JOIN tblOutletAltGroups oag ON oag.OAGroup_Id = oat.OAGroup_Id "
                + "WHERE [GROUP] [DIVIDER] [TYPE] ) ";


    /**
     * Detailed merch list with no filters, grouped per merchandiser, event and date, and ordered
     * by event creation time.
     */
    public static MerchListCmd getMerchListCursor(){
        return new MerchListCmd(true);
    }

    /**
     * Detailed merch list built from every filter in state; call update on the result to rebuild
     * it after the state changes.
     */
    public static MerchListCmd getMerchListCursor(ListState state) {
        return new MerchListCmd(state);
    }

    /**
     * Detailed territory outlet list with no filters and no explicit order.
     */
    public static OutletsListCmd getOutletsTerritoryAudit() {
        return new OutletsListCmd();
    }

    /**
     * Detailed territory outlet list built from the filters and order in state.
     */
    public static OutletsListCmd getOutletsTerritoryAudit(ListState state) {
        return new OutletsListCmd(state);
    }

    /**
     * Fills the initial scope lists of a territory audit from one non-detailed query. The cursor
     * row holds comma-joined org structures, outlet ids, zeros for planned, and visited flags, in
     * that order. After it runs, missing values become empty strings, mInitialGeographyOls becomes
     * "0" when there are no outlets, and person ids are quoted for SQL IN lists.
     */
    public static void initTerritoryAuditScope(ListState state) {
        boolean isInitialSessionExists = false;
        // The non-detailed selection has no GROUP BY, so it aggregates every outlet into a single
        // row; the try block closes the cursor.
        try (Cursor cursor = new OutletsListCmd(false).getCursor()) {
            if (cursor.moveToFirst()) {
                isInitialSessionExists = true;
                state.mInitialOutletsScope = cursor.getString(1);
                if (!Preferences.getObj().B_MARS_MODE.get()) {
                    state.mInitialRespPersons = cursor.getString(0);
                }
                state.mInitialGeographyOls = state.mInitialOutletsScope;
                state.mPlannedInitScope = cursor.getString(2);
                state.mVisitedInitScope = cursor.getString(3);
            }
            if (!TextUtils.isEmpty(state.mInitialRespPersons)) {
                // Turns a list like a,b into 'a','b' so it can go into the OrgStructureID
                // IN([RESP_PERSON]) condition of getResponsePerson.
                state.mInitialRespPersons = '\'' + state.mInitialRespPersons + '\'';
                state.mInitialRespPersons = state.mInitialRespPersons.replace(",", "','");
            } else {
                state.mInitialRespPersons = "";
            }
            if (TextUtils.isEmpty(state.mInitialOutletsScope)) {
                state.mInitialOutletsScope = "";
                state.mInitialGeographyOls = "0";
            }
            if (TextUtils.isEmpty(state.mVisitedInitScope)) {
                state.mVisitedInitScope = "";
            }
            if (TextUtils.isEmpty(state.mPlannedInitScope)) {
                state.mPlannedInitScope = "";
            }
        }

        // In MARS mode, persons come from tblOutletOwners of the collected outlets instead,
        // unquoted. This replaces whatever the block above stored.
        if (isInitialSessionExists && Preferences.getObj().B_MARS_MODE.get()) {
            state.mInitialRespPersons = MainDbProvider.queryForString("SELECT group_concat(OrgStructureID) "
                    + "FROM tblOutletOwners WHERE OL_Id IN(" + state.mInitialOutletsScope + ")");
        }
    }

    /**
     * Same scope setup as initTerritoryAuditScope, but for the merch list. Its cursor's first
     * column holds merch item ids, and all normalisation runs only when a row was returned. It
     * also adjusts mVisitedInitScope as shown below.
     */
    public static void initMerchAuditOutletsScope(ListState state) {
        boolean isInitialSessionExists = false;
        try (Cursor cursor = new MerchListCmd(false).getCursor()) {
            if (cursor.moveToFirst()) {
                isInitialSessionExists = true;
                state.mInitialOutletsScope = cursor.getString(1);
                if (!Preferences.getObj().B_MARS_MODE.get()) {
                    state.mInitialRespPersons = cursor.getString(0);
                }
                state.mInitialGeographyOls = state.mInitialOutletsScope;
                state.mPlannedInitScope = cursor.getString(2);
                state.mVisitedInitScope = cursor.getString(3);

                if (!TextUtils.isEmpty(state.mInitialRespPersons)) {
                    state.mInitialRespPersons = '\'' + state.mInitialRespPersons + '\'';
                    state.mInitialRespPersons = state.mInitialRespPersons.replace(",", "','");
                } else {
                    state.mInitialRespPersons = "";
                }
                if (TextUtils.isEmpty(state.mInitialOutletsScope)) {
                    state.mInitialOutletsScope = "";
                    state.mInitialGeographyOls = "0";
                }
                if (TextUtils.isEmpty(state.mVisitedInitScope)) {
                    state.mVisitedInitScope = "";
                }
                // When outlets exist, the visited list is widened. An empty list becomes "0", a
                // list containing 0 gets ",1" appended, and a list containing only 1 gets ",0".
                // For example "1,1" becomes "1,1,0", so getVisitedFilter then offers both values.
                if (!TextUtils.isEmpty(state.mInitialOutletsScope)) {
                    if (TextUtils.isEmpty(state.mVisitedInitScope)) {
                        state.mVisitedInitScope = "0";
                    } else if (state.mVisitedInitScope.lastIndexOf("0") != -1) {
                        state.mVisitedInitScope = state.mVisitedInitScope + ",1";
                    } else if (state.mVisitedInitScope.lastIndexOf("1") != -1) {
                        state.mVisitedInitScope = state.mVisitedInitScope + ",0";
                    }
                }
                if (TextUtils.isEmpty(state.mPlannedInitScope)) {
                    state.mPlannedInitScope = "";
                }
            }
        }

        if (isInitialSessionExists && Preferences.getObj().B_MARS_MODE.get() ) {
            state.mInitialRespPersons = MainDbProvider.queryForString("SELECT group_concat(OrgStructureID) "
                    + "FROM tblOutletOwners WHERE OL_Id IN(" + state.mInitialOutletsScope + ")");
        }
    }

    /**
     * Holds one merch-list SQL string built by update; getItems maps its rows to AuditMerchModel,
     * and the private getCursor serves the init methods.
     */
    public static class MerchListCmd {
        /**
         * Complete SQL for the current filters; replaced on each update call.
         */
        private String mSqlCmd;

        private MerchListCmd(boolean detailed) {
            update(null, detailed);
        }

        private MerchListCmd(ListState state) {
            update(state, true);
        }

        /**
         * Returns a raw cursor that the caller must close, as the init methods do with
         * try-with-resources.
         */
        private Cursor getCursor() {
            return MainDbProvider.query(mSqlCmd);
        }

        public List<AuditMerchModel> getItems(){
            return VisitDao.get().getAuditMerchModels(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd. With a state, the filter fragments gathered in searchBuilder fill
         * [search]. With detailed true, rows are grouped per merchandiser, event and date, and the
         * state's visit filter becomes a HAVING clause on the session counts. With detailed false,
         * every match is aggregated into one row of group_concat lists.
         */
        public void update(ListState state, boolean detailed) {
            String query = "";
            String search = "";
            String lastSoldJoin = null;
            if (state != null) {
                StringBuilder searchBuilder = new StringBuilder();

                addGeographyFilter(state, searchBuilder);

                if (!TextUtils.isEmpty(state.mFilterSyncPoint)) {
                    searchBuilder.append(" AND o.Cust_Id=").append(state.mFilterSyncPoint);
                }
                if (state.mClassification != null && !state.mClassification.getSelectedItems().isEmpty()) {
                    searchBuilder.append(makeClassificationFilter(state.mClassification.getSelectedItems()));
                }
                if (state.mAltClassification != null && !state.mAltClassification.getSelectedItems().isEmpty()) {
                    searchBuilder.append(getAltClassGroup(state.mAltClassification.getSelectedItems()));
                }
                // "-2" is the id of the "other outlets" row from SQL_RESP_PERSONS. It selects
                // outlets without an active owner. Any other id selects outlets owned by that
                // person, through o.OrgstructureId or through tblOutletOwners in MARS mode.
                if (!TextUtils.isEmpty(state.mRespPerson)) {
                    //filter by "other outlets"
                    if (state.mRespPerson.equals("-2")) {
                        if (!Preferences.getObj().B_MARS_MODE.get()) {
                            searchBuilder.append(" AND NOT EXISTS(")
                                    .append("SELECT 1 FROM tblOrganizationalStructure os1 WHERE o.OrgStructureID = os1.OrgStructureID AND os1.Status<>9").append(")");
                        } else {
                            searchBuilder.append(" AND NOT EXISTS(")
                                    .append("SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.Status<>9").append(")");
                        }
                    } else {
                        if (!Preferences.getObj().B_MARS_MODE.get()) {
                            searchBuilder.append(" AND o.OrgstructureId='")
                                    .append(state.mRespPerson).append("'");
                        } else {
                            searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID='")
                                    .append(state.mRespPerson).append("')");
                        }
                    }
                }
                if (!TextUtils.isEmpty(state.mMerchWithVisits)) {
                    searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID='")
                            .append(state.mMerchWithVisits).append("')");
                }
                if (!TextUtils.isEmpty(state.mNetworkTypes)) {
                    searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblNetworks n WHERE n.Network_Id = o.Network_Id AND ")
                            .append("n.NetworkType_ID=").append(state.mNetworkTypes)
                            .append(")");
                }
                if (!TextUtils.isEmpty(state.mNetwork)) {
                    searchBuilder.append(" AND o.Network_Id =").append(state.mNetwork);
                }
                if (!TextUtils.isEmpty(state.mFormat)) {
                    searchBuilder.append(" AND EXISTS (SELECT 1 FROM tblOutletFormats of ")
                            .append("WHERE of.OL_id = o.OL_id AND of.Format_id=").append(state.mFormat)
                            .append(")");
                }
                if (!TextUtils.isEmpty(state.mStatus)) {
                    searchBuilder.append(" AND o.Status =").append(state.mStatus);
                }
                if (state.mExternalFormat != null ) {
                    searchBuilder.append(" AND ").append("o.ExternalFormat_ID=").append(state.mExternalFormat);
                }
                // isPlanned names a column that the WHERE clause sees in the query text as built.
                if (!TextUtils.isEmpty(state.mPlanned) ) {
                    searchBuilder.append(" AND isPlanned=").append(state.mPlanned);
                }
                if (state.mSearchString != null && !TextUtils.isEmpty(state.mSearchString)) {
                    if (searchBuilder.length() > 0 && state.mSearchString.toLowerCase().equals("")) {
                        searchBuilder.append(" AND ");
                    }
                    searchBuilder.append(Utils.genSearchStr(new String[]{"LOWER(os.Name)"}, state.mSearchString.toLowerCase()));
                }
                // Keeps outlets with a last-sold entry of one of the selected types; mLastSold is
                // a comma-separated type id list.
                if(!TextUtils.isEmpty(state.mLastSold)) {
                    searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso"
                            + " WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                            .replace("[outletId]", "o.OL_Id").replace("[lastSoldTypes]", state.mLastSold)).append(
                            " ");
                }
                // The visit filter cannot go into WHERE because it tests aggregates. mVisitState 1
                // keeps groups with a matched session, any other value except -1 keeps groups with
                // a missed one, and -1 adds no HAVING.
                if(detailed){
                    query +=
                        " GROUP BY eiMerch.ItemId, ei.EventId, eiDate.ItemId ";
                    if (state.mVisitState != -1) {
                        query += " HAVING ";
                        if (state.mVisitState == 1) {
                            query += "NotMissedSession > 0";
                        } else {
                            query += "MissedSession > 0";
                        }
                    }
                }
                search = searchBuilder.length() > 0 ? searchBuilder.toString() : "";
            } else if (detailed) {
                query = " GROUP BY eiMerch.ItemId, ei.EventId, eiDate.ItemId ";
            }

            // Per outlet, ColorIDBits packs two bits per color: the value is 1 when
            // UseColorOfCountry is 0, otherwise 2, shifted by (ColorID-1)*2. For example, ColorID
            // 1 with flag 0 gives 1, and ColorID 3 with a NULL flag gives 2<<4 = 32, for a sum of
            // 33. Only focus lists without user-type restriction, or linked to the user's types,
            // count.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldJoin = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then "
                        + "1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, "
                        + "tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                        + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft "
                        + "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
                        + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id "
                        + "IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                lastSoldJoin = lastSoldJoin.replace("[tblOutletsAlias]", 'o' + "");
            }

            // The non-detailed column order must match what initMerchAuditOutletsScope reads by
            // index. In [staffName], apostrophes in the vacancy label are doubled because the text
            // lands inside a single-quoted SQL literal.
            mSqlCmd = SQL_GET_MERCH_lIST.replace("[selection_list]",
                    detailed ? SQL_MERCH_LIST_SELECTION.replace("[lastSoldExpression]", lastSoldJoin == null ? "0" : "ifnull(ls.ColorIDBits, 0)")
                            : "DISTINCT group_concat(eiMerch.ItemId), group_concat(ei.ItemId), group_concat(0), group_concat(eesh.EventId = e.EventId AND o.OL_Id = ei.ItemId) "
            )
            .replace("[search]", search)
            .replace("[GROUP]", query)
            .replace("[order]",
                    state != null && !TextUtils.isEmpty(state.mOrderSql) ? "ORDER BY " + state.mOrderSql
                            : "ORDER BY JULIANDAY(e.CreationDate, 'localtime') ASC")
            .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" +
                    SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("\'", "\'\'") + ")" : "")
            .replace("[lastSoldQuery]", lastSoldJoin == null ? "" : lastSoldJoin);
        }

    }

    /**
     * Holds one territory outlet list SQL string built by update; getItems maps its rows to
     * OutletsModel, and the private getCursor serves initTerritoryAuditScope.
     */
    public static class OutletsListCmd {
        private String mSqlCmd;

        private OutletsListCmd(boolean detailed) {
            update(null, detailed);
        }

        private OutletsListCmd() {
            update(null, true);
        }

        private OutletsListCmd(ListState state) {
            update(state, true);
        }

        private Cursor getCursor() {
            return MainDbProvider.query(mSqlCmd);
        }

        public List<OutletsModel> getItems(){
            return VisitDao.get().getOutletsModels(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd from state. The filters are the same as in MerchListCmd.update, except
         * that the visit filter is a plain WHERE test on WasVisited, the search matches outlet
         * names, and the last-sold colors come from a temporary table refreshed on every call.
         */
        public void update(ListState state, boolean detailed) {
            String search = "";
            String lastSoldJoin = null;

            if (state != null) {
                StringBuilder searchBuilder = new StringBuilder();

                addGeographyFilter(state, searchBuilder);

                if (!TextUtils.isEmpty(state.mFilterSyncPoint)) {
                    searchBuilder.append(" AND o.Cust_Id=").append(state.mFilterSyncPoint);
                }
                if (state.mClassification != null && !state.mClassification.getSelectedItems().isEmpty()) {
                    searchBuilder.append(makeClassificationFilter(state.mClassification.getSelectedItems()));
                }
                if (state.mAltClassification != null && !state.mAltClassification.getSelectedItems().isEmpty()) {
                    searchBuilder.append(getAltClassGroup(state.mAltClassification.getSelectedItems()));
                }
                if (!TextUtils.isEmpty(state.mRespPerson)) {
                    //filter by "other outlets"
                    if (state.mRespPerson.equals("-2")) {
                        if (!Preferences.getObj().B_MARS_MODE.get()) {
                            searchBuilder.append(" AND NOT EXISTS(")
                                    .append("SELECT 1 FROM tblOrganizationalStructure os1 WHERE o.OrgStructureID = os1.OrgStructureID AND os1.Status<>9").append(")");
                        } else {
                            searchBuilder.append(" AND NOT EXISTS(")
                                    .append("SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.Status<>9").append(")");
                        }
                    } else {
                        if (!Preferences.getObj().B_MARS_MODE.get()) {
                            searchBuilder.append(" AND o.OrgstructureId='")
                                    .append(state.mRespPerson).append("'");
                        } else {
                            searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID='")
                                    .append(state.mRespPerson).append("')");
                        }
                    }
                }
                if (!TextUtils.isEmpty(state.mMerchWithVisits)) {
                    searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID='")
                            .append(state.mMerchWithVisits).append("')");
                }
                if (!TextUtils.isEmpty(state.mNetworkTypes)) {
                    searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblNetworks n WHERE n.Network_Id = o.Network_Id AND ")
                            .append("n.NetworkType_ID=").append(state.mNetworkTypes)
                            .append(")");
                }
                if (!TextUtils.isEmpty(state.mNetwork)) {
                    searchBuilder.append(" AND o.Network_Id =").append(state.mNetwork);
                }
                if (!TextUtils.isEmpty(state.mFormat)) {
                    searchBuilder.append(" AND EXISTS (SELECT 1 FROM tblOutletFormats of ")
                            .append("WHERE of.OL_id = o.OL_id AND of.Format_id=").append(state.mFormat)
                            .append(")");
                }
                if (!TextUtils.isEmpty(state.mStatus)) {
                    searchBuilder.append(" AND o.Status =").append(state.mStatus);
                }
                if (state.mExternalFormat != null ) {
                    searchBuilder.append(" AND ").append("o.ExternalFormat_ID=").append(state.mExternalFormat);
                }
                if (!TextUtils.isEmpty(state.mPlanned) ) {
                    searchBuilder.append(" AND isPlanned=").append(state.mPlanned);
                }
                // -1 means no visit filter; 1 keeps visited outlets and any other value keeps
                // unvisited ones.
                if (state.mVisitState != -1) {
                    searchBuilder.append(" AND WasVisited");
                    if (state.mVisitState == 1) {
                        searchBuilder.append("=1");
                    } else {
                        searchBuilder.append("=0");
                    }
                }
                if(!TextUtils.isEmpty(state.mLastSold)) {
                    searchBuilder.append(" AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso"
                            + " WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                            .replace("[outletId]", "o.OL_Id").replace("[lastSoldTypes]", state.mLastSold)).append(" ");
                }

                // The AND separator is added only when other fragments precede the search; o.Name
                // is the display name already chosen by the useRealName flag.
                if (!TextUtils.isEmpty(state.mSearchString)) {
                    if (searchBuilder.length() > 0) {
                        searchBuilder.append(" AND ");
                    }
                    searchBuilder.append(Utils.genSearchStr(new String[]{" LOWER(o.Name) "}, state.mSearchString.toLowerCase()));
                }

                search = searchBuilder.toString();
            }
            // Clearing before inserting means each update recomputes the colors, and GROUP BY
            // lso.Ol_Id gives exactly one row per outlet, as the primary key requires.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                // rebuild the highlight cache used by the join below
                MainDbProvider.execBlock(new String[]{
                        "CREATE TABLE IF NOT EXISTS tmpLastSoldOutletHighlightCache (Ol_id INT NOT NULL PRIMARY KEY, ColorIDBits INT)",
                        "DELETE FROM tmpLastSoldOutletHighlightCache ",
                        "INSERT INTO tmpLastSoldOutletHighlightCache SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then "
                                + "1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, "
                                + "tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                                + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft "
                                + "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
                                + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id "
                                + "IS NOT NULL) GROUP BY lso.Ol_Id"});
                lastSoldJoin = " LEFT JOIN tmpLastSoldOutletHighlightCache ls ON ls.Ol_Id=o.Ol_Id ";
            }

            // Detailed mode groups by outlet. IsOnlyInClonedEvents is 1 when none of the outlet's
            // event rows has CanDelete; an outlet in one linked and one unlinked event sums to 1
            // and gets 0. Non-detailed mode returns one aggregated row whose column order
            // initTerritoryAuditScope relies on.
            mSqlCmd = SQL_GET_OUTLET_lIST.replace("[search]", search)
                    .replace("[selection]", detailed ?
                            "o.Name Name, o.OL_Id OL_Id, o.OLAddress OLAddress, 0 isPlanned,session.ItemId IS NOT NULL WasVisited, oc.Latitude Latitude, oc.Longitude Longitude, sum(o.CanDelete) = 0 IsOnlyInClonedEvents, [lastSoldExpression] LastSold "
                            .replace("[lastSoldExpression]", lastSoldJoin == null ? "0" : "ifnull(ls.ColorIDBits, 0)") :
                            "group_concat(o.OrgstructureId), "
                                    + "group_concat(o.OL_Id), "
                                    + "group_concat(0), "
                                    + "group_concat(session.ItemId IS NOT NULL)"
                    )
                    .replace("[group_by]", detailed ? "GROUP BY o.OL_Id " : "")
                    .replace("[order]", state != null && !TextUtils.isEmpty(state.mOrderSql) ? ("ORDER BY " + FilterHelper.setupGps(state.mOrderSql)) : "")
                    .replace("[lastSoldQuery]", lastSoldJoin == null ? "" : lastSoldJoin);

        }
    }

    /**
     * Adds a geography condition unless nothing is selected or the only selection has the id
     * "fakeId". A selected node also covers every node whose TreeNodeHierarchy begins with its
     * own. With territories enabled, outlets are found through tblGeographyTerritories; otherwise
     * by o.GeographyId.
     */
    private static void addGeographyFilter(ListState state, StringBuilder searchBuilder) {
        if(state.mGeographyGuide != null && !state.mGeographyGuide.isEmpty()
                && !(state.mGeographyGuide.getSelectedItems().size() == 1 && state.mGeographyGuide.getSelectedItems().get(0).getId().equals("fakeId"))) {
            if(Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()){
                searchBuilder.append("AND o.Ol_id IN(SELECT DISTINCT t.Ol_id ")
                    .append("FROM tblGeography g, tblGeography gs, tblGeographyTerritories t ")
                    .append("WHERE g.GeographyId IN ")
                    .append(makeMultiLevelFilter(state.mGeographyGuide.getSelectedItems()))
                    .append(" AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' AND t.GeographyId = gs.GeographyId)");
            }else{
                searchBuilder.append(" AND o.GeographyId")
                        .append(" IN(SELECT DISTINCT g.GeographyId ")
                        .append("FROM tblGeography gp, tblGeography g ")
                        .append("WHERE gp.GeographyId IN")
                        .append(makeMultiLevelFilter(state.mGeographyGuide.getSelectedItems()))
                        .append(" AND g.TreeNodeHierarchy LIKE gp.TreeNodeHierarchy||'%')");
            }
        }
    }

    /**
     * Quotes each selected id into an IN list. For example, ids a and b give ('a' , 'a' )→ rather
     * ('a' , 'b' ); a single id gives ('a' ), and an empty list gives only ")".
     */
    private static String makeMultiLevelFilter(List<ITLWValueModel> selected) {
        StringBuilder result = new StringBuilder();
        for (ITLWValueModel mls : selected) {
            if (result.length() == 0) {
                result.append("('").append(mls.getId()).append("' ");
            } else {
                result.append(", '").append(mls.getId()).append("' ");
            }
        }
        result.append(")");
        return result.toString();
    }

    public static List<EventModel> getEventListByOutlet(String outletId) {
        return getEventListByOutlet(outletId, false);
    }

    /**
     * showLinks adds the tblEventLinks join and keeps only events whose link row has no org
     * structure.
     */
    public static List<EventModel> getEventListByOutlet(String outletId, boolean showLinks) {
        String query = SQL_GET_EVENTS_BY_OUTLET.replace("[OUTLET_ID]", outletId)
        .replace("[joinClause]", showLinks ? "LEFT JOIN tblEventLinks el ON e.EventId = el.EventId " : "")
        .replace("[whereClause]", showLinks ? "AND el.OrgstructureId IS NULL" : "");
        return VisitDao.get().getEventModels(query);
    }

    /**
     * Events of today with a merch item for the outlet; outletId is inserted unquoted.
     */
    public static List<EventModel> getTAEventsByOutlet(String outletId) {
        return  VisitDao.get().getEventModels(SQL_GET_TA_EVENTS_BY_OUTLET.replace("[OUTLET_ID]", outletId));
    }

    /**
     * Today's outlet events of categories without a mandatory outlet item and without ItemTypeId 2
     * or 3 items.
     */
    public static List<EventModel> getAnotherEventsByOutlet(String outletId) {
        String query = SQL_GET_ANOTHER_EVENTS_BY_OUTLET;
        query = query.replace("[OUTLET_ID]", outletId);
        return VisitDao.get().getEventModels(query);
    }

    /**
     * возвращает количество событий для данной торговой точки
     * @param outletId id торговой точки
     * @param showLinks если true, берет только те события, которые назаначены данной торговой точке (не по структуре)
     */
    public static int getTotalEvents (String outletId, boolean showLinks) {
        // Counts matching events with the audit query; showLinks restricts them in the same way as
        // getEventListByOutlet.
        return MainDbProvider.queryForInt(SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT.replace("[selection]", "count(e.EventId)")
                .replace("[outlet_Id]", outletId)
                .replace("[joinClause]", showLinks ? "LEFT JOIN tblEventLinks el ON e.EventId = el.EventId " : "")
                .replace("[whereClause]", showLinks ? "AND el.OrgstructureId IS NULL" : "")
        );
    }

    public static String getEvent(String outletId, boolean showLinks) {
        String event = MainDbProvider.queryForString(SQL_GET_EVENT_BY_OUTLET_FOR_AUDIT_TT.replace("[selection]", "e.EventId")
                .replace("[outlet_Id]", outletId)
                .replace("[joinClause]", showLinks ? "LEFT JOIN tblEventLinks el ON e.EventId = el.EventId " : "")
                .replace("[whereClause]", showLinks ? "AND el.OrgstructureId IS NULL" : "")
        );
        // Returns the event id that queryForString gives for the query, or an empty string when it
        // gives null.
        return event != null ? event : "";
    }

    /**
     * Returns the id of the newest session of the event that contains the given item, or an empty
     * string when none matches.
     */
    public static String getLastTodaySession(String eventId, String itemId, int itemTypeId) {
        String sessionId = MainDbProvider.queryForString(SQL_GET_TODAY_SESSION.replace("[event_id]", eventId)
                .replace("[ITEM_ID]", itemId)
                .replace("[itemtype_id]", String.valueOf(itemTypeId)));
        return sessionId == null ? "" : sessionId;
    }

    /**
     * Wraps each event id in quotes and joins them with commas, e.g. e1,e2 becomes 'e1','e2'. Then
     * the outlet items are deleted first, so the second statement can see which events became
     * empty.
     */
    public static void removeEventsByOutlet(String outletId, List<String> events) {
        StringBuilder selectedEvents = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            if (selectedEvents.length() > 0) {
                selectedEvents.append(",");
            }
            String eventId = events.get(i);
            selectedEvents.append("'");
            selectedEvents.append(eventId);
            selectedEvents.append("'");
        }
        MainDbProvider.execSQL(SQL_DELETE_EVENT_ITEMS_BY_OUTLET.replace("[OUTLET]", outletId).replace("[event_id]", selectedEvents.toString()));
        MainDbProvider.execSQL(SQL_DELETE_EVENT_IF_EMPTY.replace("[event_id]", selectedEvents.toString()));
    }

    /**
     * Network filter values for a comma-separated list of outlet ids.
     */
    public static List<ListItemValueModel> getNetworks(String outletIds) {
        String query = SQL_NETWORKS;
        query = query.replace("[OUTLET]", outletIds);
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getNetworkTypes(String outletIds) {
        String query = SQL_NETWORK_TYPES;
        query = query.replace("[OUTLETS]", outletIds);
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getFormats(String outletIds) {
        String query = SQL_FORMATS;
        query = query.replace("[OUTLETS]", outletIds);
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * Status filter values; in MARS mode the [useNotActive] condition removes one more lookup key.
     */
    public static List<ListItemValueModel> getStatus(String outletIds) {
        String query = SQL_STATUS;
        query = query.replace("[OUTLETS]", outletIds)
                .replace("[useNotActive]", Preferences.getObj().B_MARS_MODE.get() ? "AND LKey <> 9 " : "" );
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * respPersons is expected quoted, as prepared by the init methods. In MARS mode the person
     * list comes from owners of outletIds instead of [CONDITION]. [HAS_PERSON] becomes 0 when
     * respPersons is empty, which suppresses the "other outlets" row.
     */
    public static List<ListItemValueModelColored> getResponsePerson(String respPersons, String outletIds) {
       String query = SQL_RESP_PERSONS;
       boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
       query = query.replace("[JOIN]", isMarsMode ? SQL_FILTER_BY_OUTLET_FOR_MARS.replace("[OUTLETS]", outletIds) : "")
                .replace("[HAS_PERSON]", TextUtils.isEmpty(respPersons) ? "0" : "1")
                .replace("[CONDITION]", isMarsMode ? "" : " AND os.OrgStructureID IN([RESP_PERSON]) ")
                .replace("[FILTER_NAME]", SalesWorksApplication.getContext().getString(R.string.svm_visit_filter_label_value_other_outlets))
                .replace("[RESP_PERSON]", TextUtils.isEmpty(respPersons) ? "" : respPersons)
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("\'", "\'\'") + ")" : "");
        return FiltersDao.get().getListItemValueModelColoreds(query).asList(ListItemValueModelColored::new);
    }

    /**
     * Merchandisers with outlet cards for the listed outlets, with the vacancy label escaped as in
     * MerchListCmd.
     */
    public static List<ListItemValueModelColored> getMerchWithVisits(String outletIds) {
        String query = SQL_MERCH_WITH_VISITS;
        query = query.replace("[OUTLETS]", outletIds)
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("\'", "\'\'") + ")" : "");
        return FiltersDao.get().getListItemValueModelColoreds(query).asList(ListItemValueModelColored::new);
    }

    /**
     * Builds up to two constant rows: the planned row when planned contains "1", and the
     * not-planned row when it contains "0". For example, "0,1" yields both rows and "0" only the
     * second.
     */
    public static List<ListItemValueModel> getPlanned(String planned) {
        String query = "SELECT '' FilterStringId, '" + SalesWorksApplication.getContext().getString(R.string.svm_visit_filter_label_value_planned_outlets)
                + "' FilterValue, 1 FilterIntId WHERE 1=" + (planned.contains("1")?1:0)
                +" UNION ALL SELECT '' FilterStringId, '" + SalesWorksApplication.getContext().getString(R.string.svm_visit_filter_label_value_not_planned_outlets)
                + "' FilterValue, 0 FilterIntId WHERE 1=" + (planned.contains("0")?1:0);
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * Same two-row scheme as getPlanned, driven by the visited scope string.
     */
    public static List<ListItemValueModel> getVisitedFilter(String visitState) {
        String query = "SELECT '' FilterStringId, '" + SalesWorksApplication.getContext().getString(R.string.svm_visit_filter_label_value_visited_outlets)
                + "' FilterValue, 1 FilterIntId WHERE 1=" + (visitState.contains("1")?1:0)
                + " UNION ALL SELECT '' FilterStringId, '" + SalesWorksApplication.getContext().getString(R.string.svm_visit_filter_label_value_not_unvisited_outlets)
                + "' FilterValue, 0 FilterIntId WHERE 1=" + (visitState.contains("0")?1:0);
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * Uses the state's order and latitude search, each passed through FilterHelper.setupGps, when
     * either is set; otherwise unvisited outlets come first.
     */
    public static List<AnotherVisitModel> getOutletsForAnotherEvent(String eventId, ListState listState) {
        String query = SQL_GET_OUTLET_BY_ANOTHER_EVENT.replace("[EventId]", eventId).replace("[order]", listState != null && (!TextUtils.isEmpty(listState.mOrderSql) || !TextUtils.isEmpty(listState.mLatitudeSearch)) ? "ORDER BY " + FilterHelper.setupGps(listState.mOrderSql) + FilterHelper.setupGps(listState.mLatitudeSearch) : "ORDER BY WasVisited ASC ");
        return VisitDao.get().getAnotherVisitModels(query);
    }

    public static List<AnotherVisitModel> getWarehousesForAnotherEvent(String eventId, ListState listState) {
        String query = SQL_GET_WAREHOUSE_BY_ANOTHER_EVENT.replace("[EventId]", eventId).replace("[order]", listState != null && (!TextUtils.isEmpty(listState.mOrderSql) || !TextUtils.isEmpty(listState.mLatitudeSearch)) ? "ORDER BY " + FilterHelper.setupGps(listState.mOrderSql) + FilterHelper.setupGps(listState.mLatitudeSearch) : "ORDER BY WasVisited ASC ");
        return VisitDao.get().getAnotherVisitModels(query);
    }

    /**
     * Lists every session of the event with its edit eligibility flag.
     */
    public static List<AnotherEventSessionModel> getSessionsForEvent(String eventId) {
        String query = SQL_GET_SESSIONS_FOR_ANOTHER_EVENT.replace("[EventId]", eventId);
        return VisitDao.get().getAnotherEventSessionModels(query);
    }

    /**
     * Newest session of the event by BeginDate; returns that model's mBeginDateTime.
     */
    public static String getLastSessionForEvent(String eventId) {
        String query = SQL_GET_SESSIONS_FOR_ANOTHER_EVENT.replace("[EventId]",eventId);
        query += "ORDER BY BeginDate DESC LIMIT 1 ";
        return VisitDao.get().getAnotherEventSessionModel(query).mBeginDateTime;
    }

    /**
     * Outlets of one merch list row, filtered by state, which must not be null. model supplies the
     * merchandiser, event and audit date placeholders. The filter fragments mirror
     * MerchListCmd.update, but the last-sold join is inline, as in MerchListCmd, rather than the
     * cached table.
     */
    public static List<AuditOutletModel> getOutletByMerchList(AuditMerchModel model, ListState state) {
        StringBuilder query = new StringBuilder();
        addGeographyFilter(state, query);

        if (!TextUtils.isEmpty(state.mFilterSyncPoint)) {
            query.append(" AND o.Cust_Id=").append(state.mFilterSyncPoint);
        }
        if (state.mClassification != null && !state.mClassification.getSelectedItems().isEmpty()) {
            query.append(makeClassificationFilter(state.mClassification.getSelectedItems()));
        }
        if (state.mAltClassification != null && !state.mAltClassification.getSelectedItems().isEmpty()) {
            query.append(getAltClassGroup(state.mAltClassification.getSelectedItems()));
        }
        if (!TextUtils.isEmpty(state.mRespPerson)) {
            //filter by "other outlets"
            if (state.mRespPerson.equals("-2")) {
                if (!Preferences.getObj().B_MARS_MODE.get()) {
                    query.append(" AND NOT EXISTS(")
                            .append("SELECT 1 FROM tblOrganizationalStructure os1 WHERE o.OrgStructureID = os1.OrgStructureID AND os1.Status<>9").append(")");
                } else {
                    query.append(" AND NOT EXISTS(")
                            .append("SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.Status<>9").append(")");
                }
            } else {
                if (!Preferences.getObj().B_MARS_MODE.get()) {
                    query.append(" AND o.OrgstructureId='")
                            .append(state.mRespPerson).append("'");
                } else {
                    query.append(" AND EXISTS(SELECT 1 FROM tblOutletOwners oo WHERE oo.OL_Id=o.OL_Id AND oo.OrgStructureID='")
                            .append(state.mRespPerson).append("')");
                }
            }
        }
        if (!TextUtils.isEmpty(state.mMerchWithVisits)) {
            query.append(" AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID='")
                    .append(state.mMerchWithVisits).append("')");
        }
        if (!TextUtils.isEmpty(state.mNetworkTypes)) {
            query.append(" AND EXISTS(SELECT 1 FROM tblNetworks n WHERE n.Network_Id = o.Network_Id AND ")
                    .append("n.NetworkType_ID=").append(state.mNetworkTypes)
                    .append(")");
        }
        if (!TextUtils.isEmpty(state.mNetwork)) {
            query.append(" AND o.Network_Id =").append(state.mNetwork);
        }
        if (!TextUtils.isEmpty(state.mFormat)) {
            query.append(" AND EXISTS (SELECT 1 FROM tblOutletFormats of ")
                    .append("WHERE of.OL_id = o.OL_id AND of.Format_id=").append(state.mFormat)
                    .append(")");
        }
        if (!TextUtils.isEmpty(state.mStatus)) {
            query.append(" AND o.Status =").append(state.mStatus);
        }
        if (state.mExternalFormat != null ) {
            query.append(" AND ").append("o.ExternalFormat_ID=").append(state.mExternalFormat);
        }
        // Here the visit filter tests the session subquery of SQL_GET_OUTLETS_BY_MERCH_LIST, that
        // is, sessions of this event begun today.
        if (state.mVisitState != -1) {
            query.append(" AND session.SessionId ");
            if (state.mVisitState == 1) {
                query.append("IS NOT NULL");
            } else {
                query.append("ISNULL");
            }
        }
        if (!TextUtils.isEmpty(state.mPlanned) ) {
            query.append(" AND isPlanned=").append(state.mPlanned);
        }
        if(!TextUtils.isEmpty(state.mLastSold)) {
            query.append(" AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso"
                    + " WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                    .replace("[outletId]", "o.OL_Id").replace("[lastSoldTypes]", state.mLastSold)).append(
                    " ");
        }
        String lastSoldJoin = null;
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            lastSoldJoin = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then "
                    + "1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, "
                    + "tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                    + "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft "
                    + "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id "
                    + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id "
                    + "IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            lastSoldJoin = lastSoldJoin.replace("[tblOutletsAlias]", 'o' + "");
        }

        // mOrderMerchOutletSql is separate from mOrderSql. Without it, outlets where the
        // expression IsInRoute = 0 AND WasVisited = 1 is 0 come first, i.e. outlets in the route
        // or not yet visited. They are then sorted by route position, with NULL positions first in
        // SQLite ascending order.
        String queryEven = SQL_GET_OUTLETS_BY_MERCH_LIST.replace("[merch_id]", model.mId)
                .replace("[event_id]", model.mEventId)
                .replace("[audit_date]", String.valueOf(model.mDate))
                .replace("[filter]", query.toString())
                .replace("[order]", !TextUtils.isEmpty(state.mOrderMerchOutletSql) ? "ORDER BY "
                        + FilterHelper.setupGps(state.mOrderMerchOutletSql) : "ORDER BY IsInRoute = 0 AND WasVisited = 1 ASC," +
                        "route.OL_Number ASC")
        .replace("[lastSoldExpression]", lastSoldJoin == null ? "0" : "ifnull(ls.ColorIDBits, 0)")
        .replace("[lastSoldQuery]", lastSoldJoin == null ? "" : lastSoldJoin);
        return VisitDao.get().getAuditOutletModels(queryEven);
    }

    /**
     * Builds one AND (...) condition from classification selections of levels 1 to 3; other levels
     * are ignored. For example, groups 5,7 with type 3 give " AND ((groups 5,7) OR(type 3))". The
     * "other outlets" group (-2) does not add an id; it picks the single or multiple "other"
     * fragment instead.
     */
    private static String makeClassificationFilter(List<ITLWValueModel> selected) {
        StringBuilder result = new StringBuilder();
        boolean isFullConditionCreated = false;
        boolean isGroupConditionAdded = false;
        String otherFilter = "";
        StringBuilder groupFilter = new StringBuilder();
        StringBuilder typeFilter = new StringBuilder();
        StringBuilder subTypeFilter = new StringBuilder();
        // Also used as the row index into SQL_CLASSIFICATION_FILTER, so MARS mode selects the
        // link-table fragments.
        int isMarsMode = Preferences.getObj().B_MARS_MODE.get() ? 1:0;
        for (ITLWValueModel model : selected) {
            OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel classVal = (OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel) model;
            int level = model.getLevel();
            switch (level) {
                case 1: {
                    if (classVal.mId != -2) {
                        isFullConditionCreated = true;
                        if(groupFilter.length()>0){
                            groupFilter.append(",");
                        }
                        groupFilter.append(classVal.mId);
                    }else {
                        // "other outlets" group
                        isFullConditionCreated = true;
                        if(isMarsMode == 0) {
                            otherFilter = sGET_OTHER_OUTLETS_ONE;
                        }else {
                            otherFilter = sGET_OTHER_OUTLETS_MANY_MANY;
                        }
                    }
                    break;
                }
                case 2: {
                    isFullConditionCreated = true;
                    if(typeFilter.length()>0){
                        typeFilter.append(",");
                    }
                    typeFilter.append(classVal.mId);
                    break;
                }
                case 3: {
                    isFullConditionCreated = true;
                    if(subTypeFilter.length()>0){
                        subTypeFilter.append(",");
                    }
                    subTypeFilter.append(classVal.mId);
                    break;
                }
            }
        }
        if (isFullConditionCreated) {
            result.append(" AND (");
        }
        if(groupFilter.length()>0) {
            result.append("(");
            result.append(SQL_CLASSIFICATION_FILTER[isMarsMode][0].replace("[id]", groupFilter.toString()));
            result.append(")");
            isGroupConditionAdded = true;
        }
        // Tracks whether any earlier condition exists, so the next level knows whether it needs a
        // connector.
        boolean isAddSecondHalfCondition = isGroupConditionAdded;
        if(typeFilter.length()>0) {
            if(groupFilter.length()>0) {
                if(isGroupConditionAdded){
                    result.append(" OR");
                }
                result.append("(");
            }else{
                if(isGroupConditionAdded){
                    result.append(" AND");
                }
                result.append("(");
            }
            result.append(SQL_CLASSIFICATION_FILTER[isMarsMode][1].replace("[id]", typeFilter.toString()));
            if(!TextUtils.isEmpty(otherFilter)){
                result.append(" OR ");
                result.append(otherFilter);
            }
            result.append(")");
            isAddSecondHalfCondition = true;
        }
        if(subTypeFilter.length()>0) {
            if(typeFilter.length()>0) {
                if(isAddSecondHalfCondition){
                    result.append(" OR");
                }
                result.append("(");
            }else{
                if(isAddSecondHalfCondition){
                    result.append(" AND");
                }
                result.append("(");
            }
            result.append(SQL_CLASSIFICATION_FILTER[isMarsMode][2].replace("[id]", subTypeFilter.toString()));
            if(!TextUtils.isEmpty(otherFilter) ){
                result.append(" OR ");
                result.append(otherFilter);
            }
            result.append(")");
        }
        // With only groups and "other outlets" selected, the result is groups OR other. When types
        // or subtypes exist, the other fragment was already ORed inside their parentheses.
        if(!TextUtils.isEmpty(otherFilter) && typeFilter.length() == 0 && subTypeFilter.length() == 0) {
            if(isGroupConditionAdded){
                result.append(" OR ");
            }
            result.append(otherFilter);
        }

        if (isFullConditionCreated) {
            result.append(")");
        }
        return result.toString();
    }

    /**
     * Builds an AND (...) condition for alternative classification from level 1 group ids and
     * level 2 type ids. Group -2 is skipped. For example, group 4 with types 8,9 yields outlets
     * linked to group 4 OR to type 8 or 9; with nothing selected the result is an empty string.
     */
    private static String getAltClassGroup(List<ITLWValueModel> selected) {
        StringBuilder result = new StringBuilder();
        StringBuilder constFilter = new StringBuilder();
        StringBuilder groupFilter = new StringBuilder();
        StringBuilder typeFilter = new StringBuilder();
        for (ITLWValueModel model : selected) {
            OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel classVal =
                    (OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel) model;
            int level = model.getLevel();
            switch (level) {
                case 1: {
                    if (classVal.id != -2) {
                        if (groupFilter.length() > 0) {
                            groupFilter.append(",");
                        }
                        groupFilter.append(classVal.id);
                    }
                    break;
                }
                case 2: {
                    if (typeFilter.length() > 0) {
                        typeFilter.append(",");
                    }
                    typeFilter.append(classVal.id);
                    break;
                }
            }
        }
        if (groupFilter.length() > 0 || typeFilter.length() > 0) {
            result.append(" AND (");
            String groupFilterSql = groupFilter.length() > 0 ? "oag.OAGroup_Id IN (" + groupFilter + ") " : "";
            String divider = groupFilter.length() > 0 && typeFilter.length() > 0 ? " OR " : "";
            String typeFilterSql = typeFilter.length() > 0 ? "ocl.OAType_Id IN (" + typeFilter + ") " : "";
            String SQL_ALT_CLASSIFICATION = SQL_ALT_CLASSIFICATION_FILTER.replace("[GROUP]", groupFilterSql)
                    .replace("[DIVIDER]", divider)
                    .replace("[TYPE]", typeFilterSql);
            result.append(SQL_ALT_CLASSIFICATION);
            if (!TextUtils.isEmpty(constFilter)) {
                result.append(" OR ").append(constFilter);
            }
            result.append(")");
        }
        return result.toString();
    }
}
