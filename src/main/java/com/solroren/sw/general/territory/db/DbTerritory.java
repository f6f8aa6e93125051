/*
 * Builds and runs the SQL behind the outlet territory lists. Large SELECT templates hold bracketed
 * placeholders such as [selection], [$$filter$$] and [sortOrder], and two nested command classes
 * fill them from a ListState and from preference flags, choosing a template by the mars-mode and
 * territory preferences. DbOutletsCmd and DbSvmTerritoryOutletsCmd each rebuild their SQL in
 * update, which their private constructors call, and return rows as OutletTerritoryModel lists
 * through TerritoryDao. An ids-only variant of either command refills tmpOutletsIds. The map
 * filter keeps chosen outlet ids in tmpTerritoryFilterOutlets, which the SVM command reads back as
 * an extra filter and join.
 */
package com.solroren.sw.general.territory.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.supervisor.territory.EventModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;

import java.util.ArrayList;
import java.util.List;

public class DbTerritory {

    /**
     * Columns that both commands pass to Utils.genSearchStr together with the search text.
     * getSearchProjection hands out this same array object, not a copy.
     */
    private static final String SEARCH_PROJECTION[] = {"o.OLTradingName",
            "o.OLName",
            "PComp_Name",
            "o.OLDeliveryAddress",
            "o.OlAddress",
            "o.OL_Id",
            "o.Ol_Code",
            "o.OLCode",
            "LocalTT"};

    /**
     * EXISTS body for the type filter outside mars mode. An outlet passes when its single
     * o.OLSubType_Id belongs to the type put in place of [typeId]. It is used only when no subtype
     * is selected.
     */
    private static final String s_TYPE_FILTER_INNER_QUERY = "( SELECT 1 FROM tblOutletSubTypes ost WHERE o.OLSubType_Id = ost.OLSubType_Id AND ost.OlType_Id=[typeId]) ";
    /**
     * EXISTS body for the segment filter. [segmentId] is replaced by ListState.mSegmentId, and the
     * inner join also requires the segment to exist in tblOutletSegments.
     */
    private static final String s_SEGMENT_FILTER_INNER_QUERY = "(SELECT 1 FROM " +
            "tblOutletSegmentLinks osl INNER JOIN tblOutletSegments os ON os.SegmentId=osl.SegmentId " +
            "WHERE osl.OL_Id=o.OL_Id AND osl.SegmentId = [segmentId])";

    /**
     * Mars-mode type filter. Subtypes come from the tblOutletSubTypeLinks link table, so an outlet
     * passes when any of its linked subtypes belongs to the type in [typeId].
     */
    private static final String s_TYPE_FILTER_MARS_INNER_QUERY = "(SELECT 1 FROM " +
            "tblOutletSubTypeLinks l INNER JOIN tblOutletSubTypes ost ON l.OLSubType_Id = ost.OLSubType_Id " +
            "WHERE o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])";

    /**
     * Mars-mode subtype filter. An outlet passes when any of its subtype links equals [subTypeId].
     */
    private static final String s_SUBTYPE_FILTER_MARS_INNER_QUERY = "(SELECT 1 FROM tblOutletSubTypeLinks l WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id=[subTypeId])";

    /**
     * Subordinate filter outside mars mode and without territories. osp is the selected node, and
     * os is every node whose TreeNodeHierarchy begins with osp's, so the node and its whole
     * subtree qualify. An outlet counts when tblOutlets, tblOutletOwners or an SVM route ties it
     * to one of those nodes; the route branch is limited to ids already in tmpOutletsIds.
     * [orgstructure_id] already sits between quotes.
     */
    private static final String s_SUBORDINATE_FILTER_CONDITION = " AND o.OL_Id IN ( " +
                "SELECT DISTINCT ol.ol_id FROM tblOrganizationalStructure os " +
                "INNER JOIN tblOrganizationalStructure osp ON os.TreeNodeHierarchy LIKE osp.TreeNodeHierarchy||'%' AND osp.OrgStructureID='[orgstructure_id]' " +
                "INNER JOIN ( SELECT OL_Id, OrgstructureId FROM tblOutlets UNION ALL SELECT OL_Id, OrgstructureId FROM tblOutletOwners UNION ALL " +
                "SELECT ro.OL_Id, r.OrgStructureID FROM tblRoutesSvm r INNER JOIN tblOutletRoutesSvm ro ON r.Route_Id=ro.Route_Id INNER JOIN tmpOutletsIds tmpo ON tmpo.Ol_Id=ro.OL_Id ) ol ON ol.OrgstructureId=os.OrgstructureId " +
                ")";

    /**
     * Full column list for the standard (non-mars) list. useRealName, useRealAddress and
     * showNameAddress come from the preferences join x. TypeByBU is the subtype name followed by
     * the literal '/subtype', and isMain defaults to '1' when the outlet has no t row. Bracketed
     * expressions are filled in DbOutletsCmd.update together with their matching joins.
     */
    private static final String s_OUTLETS_MODEL_SELECTION = "o.OL_Id OL_Id, " +
            "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
            "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
            "(s.OLSubTypeName || '/' || 'subtype') TypeByBU, " +
            "ifnull(n.Network_Name, '-') Network_Name, " +
            "loc.LocalTT LocalTT, " +
            "ifnull(nef.ExternalFormatName, '-') ExternalNetworkFormat, " +
            "ifnull(t.isMain, '1') isMain, " +
            "[lastSoldExpression] " +
            "LastSold, " +
            "[hasTodayVisitExpression] " +
            "HasTodayVisit, " +
            "null " +
            "PssReport," +
            "olc.Latitude OutletLatitude," +
            "olc.Longitude OutletLongitude," +
            "[todaysRouteExpression] " +
            "InTodaysRoute," +
            "distance(#GPS_LATITUDE, #GPS_LONGITUDE, olc.Latitude, olc.Longitude) CurrentDistance ";

    /**
     * Mars-mode column list. The mars t join can give several rows per outlet, so isMain is
     * max(ifnull(t.isMain, 0)) and update adds GROUP BY o.OL_Id; an outlet counts as main when any
     * of its rows is. TypeByBU and PssReport come from the type and pss_report joins of the mars
     * template.
     */
    private static final String s_OUTLETS_MARS_MODEL_SELECTION = "o.OL_Id OL_Id, " +
            "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
            "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
            "type.TypeByBU TypeByBU, " +
            "loc.LocalTT LocalTT, " +
            "ifnull(n.Network_Name,'-') Network_Name, " +
            "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
            "max(ifnull(t.isMain, 0)) isMain, " +
            "[lastSoldExpression] " +
            "LastSold, " +
            "[hasTodayVisitExpression] " +
            "HasTodayVisit, " +
            "pss_report.PssReport," +
            "olc.Latitude OutletLatitude," +
            "olc.Longitude OutletLongitude," +
            "[todaysRouteExpression] " +
            "InTodaysRoute," +
            "distance(#GPS_LATITUDE, #GPS_LONGITUDE, olc.Latitude, olc.Longitude) CurrentDistance ";

    /**
     * SVM columns in mars mode. Local points, visits, PSS report, outlet coordinates and distance
     * are constant null or 0, so the row shape matches the other selections. With distance
     * sorting, [coordinates] turns the text into 't.isMain isMain , oc.Latitude Latitude,
     * oc.Longitude Longitude , '.
     */
    private static final String s_SVM_OUTLETS_MARS_MODEL_SELECTION = "o.OL_Id OL_Id, " +
            "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
            "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
            "type.TypeByBU TypeByBU, " +
            "null LocalTT, " +
            "ifnull(n.Network_Name,'-') Network_Name, " +
            "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
            "[lastSoldExpression] " +
            "LastSold, " +
            "t.isMain isMain" +
            " [coordinates], " +
            "null " +
            "HasTodayVisit, " +
            "null " +
            "PssReport," +
            "null " +
            "OutletLatitude," +
            "null " +
            "OutletLongitude," +
            "0 " +
            "InTodaysRoute," +
            "null " +
            "CurrentDistance ";

    /**
     * Non-mars SVM columns: TypeByBU is built from the outlet's single subtype. [main_selection]
     * becomes t.isMain when territories are used; otherwise it becomes a test of whether the
     * outlet's org structure lies in the user's subtree (myos).
     */
    private static final String s_SVM_OUTLETS_MODEL_SELECTION = "o.OL_Id OL_Id, " +
            "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "CASE WHEN useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END Address, " +
            "CASE WHEN showNameAddress THEN ifnull(o.OLName, '-') ELSE ifnull(o.OLDeliveryAddress, '-') END PComp_Name, " +
            "(s.OLSubTypeName || '/' || 'subtype') TypeByBU, " +
            "null LocalTT, " +
            "ifnull(n.Network_Name,'-') Network_Name, " +
            "ifnull(nef.ExternalFormatName,'-') ExternalNetworkFormat, " +
            "[lastSoldExpression] " +
            "LastSold, " +
            "[main_selection] isMain" +
            " [coordinates], " +
            "null " +
            "HasTodayVisit, " +
            "null " +
            "PssReport," +
            "null " +
            "OutletLatitude," +
            "null " +
            "OutletLongitude," +
            "0 " +
            "InTodaysRoute," +
            "null " +
            "CurrentDistance ";

    /**
     * Selection for the ids-only SVM query. Its rows go straight into INSERT INTO tmpOutletsIds
     * without a column list, so this selection and that table's columns have to line up.
     */
    private static final String s_SVM_OUTLETS_ONLY_SELECTION = "o.OL_Id ";

    /**
     * isMain join used when territories are off. It names the myOrgStructure common table
     * expression, so update prepends s_MY_ORGSTRUCTURE_WITH under the same useTerritories check.
     */
    private static final String sIS_MAIN_JOIN_NOT_USE_TERRITORIES = "LEFT JOIN myOrgStructure myos ON myos.OrgStructureID = o.OrgStructureID ";

    /**
     * isMain join used when territories are on. From the user's org structure it finds staff whose
     * link there is main, then every link of those staff active today (an open EndDate counts as
     * today), then the outlets owned by those structures. One outlet can get several rows; the SVM
     * queries group by o.OL_Id outside ids mode.
     */
    private static final String sIS_MAIN_JOIN_USE_TERRITORIES =
            "LEFT JOIN ( " +
                    "select oo.ol_id ol_id, s.IsMain IsMain, s.OrgStructureID OrgStructureID " +
                    "from tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                    "where u.OrgStructureID=ul.OrgStructureID " +
                    "and ul.isMain " +
                    "and ul.Staff_id=s.Staff_id " +
                    "and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                    "and s.OrgStructureID=oo.OrgStructureID " +
                    ") t on o.ol_id=t.ol_id ";

    /**
     * Outlets on a route scheduled for today, meaning today equals Date or NextDate in
     * tblRouteCalculetedDays for the user's org structure. Entry 0 serves non-mars mode. Entry 1
     * serves mars mode and also adds outlets owned by structures that have a non-main staff link
     * active today, when the owner's calculated route for today includes the outlet. UNION there
     * removes duplicate ids, as DISTINCT does in entry 0.
     */
    private static final String[] s_TODAYS_ROUTE_SUBQUERY = {
            "LEFT JOIN (SELECT DISTINCT Ol_id FROM tblOutletRoutes o WHERE Route_Id IN(" +
                "SELECT DISTINCT c.Route_Id FROM tblRouteCalculetedDays c, tblMobileModuleUser u " +
                "WHERE c.OrgStructureID=u.OrgStructureID AND date('now','localtime') IN(date(c.Date), date(c.NextDate)))" +
            ") otr ON otr.Ol_id=o.Ol_id ",

            "LEFT JOIN (SELECT Ol_id FROM tblOutletRoutes o WHERE Route_Id IN(" +
                "SELECT DISTINCT c.Route_Id FROM tblRouteCalculetedDays c, tblMobileModuleUser u " +
                "WHERE c.OrgStructureID=u.OrgStructureID AND date('now','localtime') IN(date(c.Date), date(c.NextDate))" +
                ") UNION " +
                "SELECT  oo.Ol_id " +
                    "FROM tblOutletOwners oo, tblRouteCalculetedDays rc, tblOutletRoutes ro " +
                        "WHERE oo.OrgStructureID IN(" +
                            "SELECT OrgStructureID " +
                                "FROM tblStaffOrganizationalStructureLinks sl " +
                                "WHERE sl.IsMain=0 AND date('now', 'localtime') " +
                                "BETWEEN date(sl.StartDate) AND ifnull(date(sl.EndDate), date('now', 'localtime'))" +
                        ") " +
                        "AND oo.OrgStructureID=rc.OrgStructureID " +
                        "AND date('now','localtime') IN(date(rc.Date), date(rc.NextDate)) " +
                        "AND ro.Route_Id=rc.Route_Id " +
                        "AND ro.Ol_id=oo.Ol_id" +
            ") otr ON otr.Ol_id=o.Ol_id "
    };

    /**
     * Joins the today's-route visit rows from DbTodayRoute onto each outlet as och. It is added
     * only when selecting is enabled, together with the och.hasTodayVisit column.
     */
    private static final String s_GET_TODAY_VISITED_OUTLETS = " LEFT JOIN (" + DbTodayRoute.s_GET_TODAYS_ROUTE_VISITS + ") och ON och.Ol_Id = o.Ol_Id ";
    /**
     * Promo links per outlet as pr, with one row per outlet and promo. An outlet in several promos
     * gets several rows, and the list query's GROUP BY o.OL_Id folds them back together.
     */
    private static final String sPROMO_FILTER_SUBQUERY = "LEFT JOIN (SELECT Ol_id, PromoActivities_ID FROM tblPromoActivityOutletMap GROUP BY PromoActivities_ID, Ol_id) pr ON pr.Ol_id = o.OL_Id ";

    /**
     * Mars-mode list template. The t join marks isMain only for outlets owned by the user's own
     * org structure through a main staff link. In pc, the two branches test opposite conditions on
     * a tblPreferences row with pref_id 403 and prefValue 1, so only one branch yields rows.
     * sPSS_REPORT_QUERY is named with its class because it is declared further down; as a constant
     * it is folded into this string. 'WHERE 1' lets every filter piece start with AND.
     */
    private static final String sOUTLETS_MARS_LIST_QUERY =
            "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN ( " +
                        "select oo.ol_id ol_id, (oo.OrgStructureID = mu.OrgStructureID AND s.IsMain) isMain, s.OrgStructureID OrgStructureID " +
                            "from tblMobileModuleUserByOrgStructure u, tblMobileModuleUser mu, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                            "where u.OrgStructureID=ul.OrgStructureID " +
                            "and ul.Staff_id=s.Staff_id " +
                            "and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                            "and s.OrgStructureID=oo.OrgStructureID " +
                    ") t on o.ol_id=t.ol_id " +
                    "LEFT JOIN ( " +
                        "select min(c.PComp_Name) PComp_Name, c.PComp_Addr, l.ol_id from tblParentCompanies c, tblOutletByParentCompanies l " +
                            "where exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                            "and c.PComp_Id=l.PComp_Id " +
                            "group by l.OL_Id " +
                            "union all " +
                        "select c.PComp_Name, c.PComp_Addr, o.ol_id from tblOutlets o, tblParentCompanies c " +
                            "where not exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                            "and c.PComp_Id=o.ParentComp_Id " +
                    ") pc on pc.ol_id=o.OL_Id " +
                   "LEFT JOIN ( " +
                        "select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU " +
                            "from tblOutletSubTypeLinks sl " +
                            "inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
                            "inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
                            "inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
                            "inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
                            "group by sl.Ol_Id " +
                    ") type on type.ol_id=o.OL_Id " +
                    "LEFT JOIN ( " +
                        "SELECT part.Ol_Id Ol_Id, group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'⊗⊕') LocalTT " +
                            "FROM tblLocalOutlets part " +
                            "GROUP BY Ol_Id " +
                  " ) loc ON loc.Ol_Id = o.OL_Id "+
                  "LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "LEFT JOIN tblOutletCoordinates olc ON olc.ol_id=o.OL_Id AND abs(olc.Latitude)>0 AND abs(olc.Longitude)>0 " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName, sum( pref_id=-33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16,-33) ) x  " +
                    "LEFT JOIN (" + DbTerritory.sPSS_REPORT_QUERY + ") pss_report ON o.OL_Id = pss_report.Ol_Id " +
                    "[lastSoldQuery] " +
                    "[todaysRouteSubquery] " +
                    "[hasTodayVisitQuery] " +
                    "WHERE 1 [$$filter$$] [group_by] [sortOrder] ";

    /**
     * Builds one LocalTT string per outlet from its local codes. Each entry is the code, the
     * separator '∅∇' and the name ('-' when the name is empty), and entries are joined with '⊗⊕'.
     * For code A1 named Shop and code B2 with no name, the result is 'A1∅∇Shop⊗⊕B2∅∇-'.
     */
    public static final String sLocalPointsSelection =
            "LEFT JOIN ( " +
                "SELECT part.Ol_Id Ol_Id, group_concat(part.LocalOl_Code || '∅∇' || (CASE WHEN  part.Name='' THEN '-' ELSE part.Name END),'⊗⊕') LocalTT " +
                    "FROM tblLocalOutlets part " +
                    "GROUP BY Ol_Id " +
            " ) loc ON loc.Ol_Id = o.OL_Id ";

    /**
     * Standard list template. The t subquery keeps one row per outlet: it concatenates IsMain with
     * OrgStructureID, takes the max, then splits off the first character as isMain and the rest as
     * OrgStructureID. For IsMain 1 and structure X, '1X' yields isMain 1 and X, and a value
     * starting with 1 outranks one starting with 0. The coordinate join skips rows with a zero
     * coordinate.
     */
    private static final String sOUTLETS_LIST_QUERY =
            "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN ( " +
                    "select ol_id, cast(substr(xx,1,1) as int) isMain, substr(xx,2) OrgStructureID " +
                    "from ( " +
                    "select oo.ol_id, max(s.IsMain||s.OrgStructureID) xx " +
                    "from tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                    "where u.OrgStructureID=ul.OrgStructureID " +
                    "and ul.isMain " +
                    "and ul.Staff_id=s.Staff_id " +
                    "and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                    "and s.OrgStructureID=oo.OrgStructureID " +
                    "group by oo.OL_Id ) " +
                    ") t on o.ol_id=t.ol_id " +
                    "LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id " +
                    "LEFT JOIN ( " +
                        "SELECT c.PComp_Name, c.PComp_addr PComp_addr, o.ol_id " +
                            "FROM tblOutlets o, tblParentCompanies c " +
                            "WHERE c.PComp_Id = o.ParentComp_Id " +
                    ") pc ON pc.ol_id = o.OL_Id " +
                    sLocalPointsSelection +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef ON nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "LEFT JOIN tblOutletCoordinates olc ON olc.ol_id=o.OL_Id AND abs(olc.Latitude)>0 AND abs(olc.Longitude)>0 " +
                    "LEFT JOIN (SELECT sum( pref_id = -16 AND prefValue = '1' ) useRealAddress, sum( pref_id = -15 AND prefValue = '1' ) useRealName, sum( pref_id = -33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN (-15, -16, -33)) x " +
                    "[hasTodayVisitQuery] " +
                    "[lastSoldQuery] " +
                    "[todaysRouteSubquery] " +
                    "WHERE 1 [$$filter$$] [group_by] [sortOrder] ";

    /**
     * Non-mars SVM template. [my_orgstructure_with] and [is_main_left_join] are filled as a pair
     * by useTerritories, and [promo_filter_subquery] adds the pr join only when ListState.promo is
     * set. The x preferences join has no ON clause, so its single row of three counts is attached
     * to every outlet row.
     */
    private static final String sOUTLETS_SVM_LIST_QUERY = "[my_orgstructure_with] SELECT [selection] " +
            "FROM tblOutlets o " +
            "[is_main_left_join] " +
            "LEFT JOIN tblOutletSubTypes s ON s.OLSubType_Id = o.OLSubType_Id " +
            "LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = o.ParentComp_Id " +
            sLocalPointsSelection +
            "LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
            "[promo_filter_subquery] " +
            "LEFT JOIN (SELECT sum( pref_id = -16 AND prefValue = '1' ) useRealAddress, sum( pref_id = -15 AND prefValue = '1' ) useRealName, sum( pref_id = -33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN (-15, -16, -33)) x  " +
            "[lastSoldQuery] " +
            "[terrFilterOl] " +
            "[$$coordinates$$] " +
            "WHERE 1 [$$filter$$] [group_by][sortOrder]";

    /**
     * Mars SVM template. It has no [my_orgstructure_with], [is_main_left_join] or
     * [promo_filter_subquery] tokens, so those replacements leave it unchanged. The pr promo join
     * is always present, and t keeps only structures that both own the outlet and are the user's
     * own.
     */
    private static final String sOUTLETS_SVM_MARS_LIST_QUERY =
            "SELECT [selection] " +
             "FROM tblOutlets o " +
                "LEFT JOIN ( " +
                    "select oo.ol_id ol_id, s.IsMain isMain, s.OrgStructureID OrgStructureID " +
                    "from tblMobileModuleUser mu, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
                    "where mu.OrgStructureID=ul.OrgStructureID " +
                    "and ul.Staff_id=s.Staff_id " +
                    "and date('now','localtime') between date(s.StartDate) and ifnull(date(s.EndDate),date('now','localtime')) " +
                    "and s.OrgStructureID=oo.OrgStructureID " +
                    "AND oo.OrgStructureID = mu.OrgStructureID " +
                ") t on o.ol_id=t.ol_id " +
                "LEFT JOIN ( " +
                    "select min(c.PComp_Name) PComp_Name, c.PComp_Addr, l.ol_id from tblParentCompanies c, tblOutletByParentCompanies l " +
                    "where exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                    "and c.PComp_Id=l.PComp_Id " +
                    "group by l.OL_Id " +
                    "union all " +
                    "select c.PComp_Name, c.PComp_Addr, o.ol_id from tblOutlets o, tblParentCompanies c " +
                    "where not exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) " +
                    "and c.PComp_Id=o.ParentComp_Id " +
                ") pc on pc.ol_id=o.OL_Id " +
                "LEFT JOIN ( " +
                    "select  sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || a.ActivityTypeName,';') TypeByBU " +
                    "from tblOutletSubTypeLinks sl " +
                    "inner join tblOutletSubTypes s on sl.OLSubType_Id = s.OLSubType_Id " +
                    "inner join tblOutletTypes t on s.OlType_Id = t.OlType_Id " +
                    "inner join tblOutletGroupByActivityType g on g.OLGroup_Id = t.OLGroup_Id " +
                    "inner join tblActivityTypes a on a.ActivityType=g.ActivityType " +
                    "group by sl.Ol_Id " +
                ") type on type.ol_id=o.OL_Id " +
                    "LEFT JOIN tblNetworks n on n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblNetworkExternalFormats nef on nef.ExternalFormat_ID = o.ExternalFormat_ID " +
                    "LEFT JOIN (SELECT Ol_id, PromoActivities_ID FROM tblPromoActivityOutletMap GROUP BY PromoActivities_ID, Ol_id) pr ON pr.Ol_id = o.OL_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName, sum( pref_id =- 33 AND prefValue = '1' ) showNameAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16, -33) ) x  " +
                    "[lastSoldQuery] " +
                    "[terrFilterOl] " +
                    "[$$coordinates$$] " +
                    "WHERE 1 [$$filter$$] [group_by][sortOrder]";

    /**
     * Builds a per-outlet PSS report string. Rows with Bigint4 = 0 form lastVisit and rows with 1
     * form prevVisit, paired on OrgStructureID, Report_Id and Bigint1, which is returned as OL_ID.
     * Each KPI's trend is -1*(last < prev) + (last > prev): last 8 against prev 5 gives 1, and
     * equal facts give 0. A missing previous fact makes the trend null, which ifnull turns into 0.
     * Entries read trend/name/fact/dd.mm.yyyy and are joined with ';', and only indicators whose
     * dates cover today count.
     */
    public static final String sPSS_REPORT_QUERY =
            "SELECT lastVisit.Bigint1 OL_ID, group_concat(ifnull(-1*(lastFact.Fact < prevFact.Fact) + (lastFact.Fact > prevFact.Fact), 0) || '/' || pskpis.Name || '/' || lastFact.Fact || '/' || strftime('%d.%m.%Y', lastVisit.Date1) ,';') PssReport " +
            "FROM (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id, Date1 FROM tblMobileReportsD WHERE Bigint4 = 0) lastVisit " +
              "LEFT JOIN (SELECT DISTINCT Bigint2, Bigint1, OrgStructureID, Report_Id FROM tblMobileReportsD WHERE Bigint4 = 1) prevVisit ON lastVisit.OrgStructureID = prevVisit.OrgStructureID AND lastVisit.Report_Id = prevVisit.Report_Id AND lastVisit.Bigint1 = prevVisit.Bigint1 " +
              "LEFT JOIN tblPSKPIExecutionFact lastFact ON lastFact.OlCard_id = lastVisit.Bigint2 " +
              "LEFT JOIN tblPSKPIExecutionFact prevFact ON lastFact.KpiId=prevFact.KpiId  AND prevFact.OlCard_id = prevVisit.Bigint2 " +
              "LEFT JOIN tblPSKPI pskpis ON pskpis.KpiId = lastFact.KpiId " +
              "LEFT JOIN tblPSIndicators indicators on indicators.KpiId = pskpis.KpiId " +
            "WHERE lastVisit.Report_Id = 29 AND julianday('now', 'localtime', 'start of day') BETWEEN julianday(indicators.StartDate, 'start of day') AND julianday(ifnull(indicators.EndDate, 'now'), 'start of day') " +
            "AND pskpis.ActivityType IN(SELECT ActivityType From tblActivityTypes) " +
            "GROUP BY lastVisit.Bigint1";

    /**
     * Returns the shared array itself, so writing into the result changes the columns that later
     * searches use.
     */
    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    /**
     * Returns today's order total in slot 0 and order count in slot 1, both as strings. Orders are
     * grouped by OrderNo and each takes max(OLOrderAmount + VAT_Sum), so an order reached through
     * several joined rows counts once. total() gives 0.0 on no orders, so an empty day yields
     * '0.0' and '0'. Both slots stay null when there is no cursor or no row.
     */
    public static String[] getSumValues() {
        String[] res = new String[2];

        final String TOTAL_SUM_STATISTIC_DELIVERY_QUERY =
                "SELECT ifnull(CAST(total(orderSum) as text),'0.0'), CAST(ifnull(CAST(count(OrderNo) as int),0) as text) " +
                "FROM (SELECT oh.OrderNo OrderNo, max(oh.OLOrderAmount+oh.VAT_Sum) orderSum " +
                        "FROM tblOutlets o " +
                                "INNER JOIN tblOutletOwners oo ON oo.OL_Id=o.OL_Id " +
                                "INNER JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id AND [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') " +
                                "INNER JOIN tblOutletOrderH oh ON oh.OLCard_Id = ch.OLCard_Id " +
                                "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID " +
                        "GROUP BY oh.OrderNo )";

        // With B_REFRESH_DOCUMENTS_COUNTERS_SYNC on, [unSyncedOnly] becomes the not-synced check
        // on ch.SyncStatus followed by AND. Otherwise it becomes a blank and only the date
        // condition remains.
        String qry = TOTAL_SUM_STATISTIC_DELIVERY_QUERY.replace("[unSyncedOnly]", Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get() ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND" : " ");


        // try-with-resources accepts a null resource and skips closing it, so the null check
        // inside is what handles a missing cursor.
        try (Cursor cursorTotalSumSaved = MainDbProvider.query(qry)) {

            if (cursorTotalSumSaved != null) {
                if (cursorTotalSumSaved.moveToFirst()) {
                    res[0] = cursorTotalSumSaved.getString(0);
                    res[1] = cursorTotalSumSaved.getString(1);
                }
            }
        }

        return res;
    }

    /**
     * Each call builds a new command whose SQL is assembled from the state at construction time.
     * Later changes to the state need another update call.
     */
    public static DbOutletsCmd getOutlets(ListState state) {
        return new DbOutletsCmd(state);
    }


    /**
     * The SVM command also reads the saved map ids while it is being built when
     * ListState.mUseMapFilter is set.
     */
    public static DbSvmTerritoryOutletsCmd getOutletsSvm(ListState state) {
        return new DbSvmTerritoryOutletsCmd(state);
    }

    /**
     * Builds the standard command only so that MainDbProvider.validateSql can check its SQL;
     * nothing is kept.
     */
    public static boolean validateFilterQuery(ListState state) {
        return MainDbProvider.validateSql(getOutlets(state).getSqlCommand());
    }

    public static boolean validateFilterSvmQuery(ListState state) {
        return getOutletsSvm(state).validateSql();
    }

    /*
    * Creates a temporary list of outlets ids matching the current filter
    * */
    public static void initOutletIdsScope(ListState state) {
        // Builds the SVM query with only o.OL_Id and with no grouping or sort. It then replaces
        // the contents of tmpOutletsIds with its rows. isLimitedOutlets is true when at least one
        // id was stored.
        DbSvmTerritoryOutletsCmd outletsSvm = new DbSvmTerritoryOutletsCmd(state, true);
        state.isLimitedOutlets = getIsLimitedOutlets(outletsSvm.getSqlCommand());
    }

    /**
     * Same as initOutletIdsScope but uses the standard/mars command, whose ids-only form also
     * drops GROUP BY and ORDER BY.
     */
    public static void initOutletIdsScopeSW(ListState state) {
        DbOutletsCmd outlets = new DbOutletsCmd(state, true);
        state.isLimitedOutlets = getIsLimitedOutlets(outlets.getSqlCommand());
    }

    /**
     * The DELETE runs first so that ids from an earlier scope do not survive. The INSERT relies on
     * queryForIds selecting just the id column. Returns whether the table now holds any OL_Id.
     */
    private static boolean getIsLimitedOutlets(String queryForIds) {
        MainDbProvider.execSQL("DELETE FROM tmpOutletsIds");
        MainDbProvider.execSQL("INSERT INTO tmpOutletsIds " + queryForIds);
        return MainDbProvider.queryForLong("SELECT count(OL_Id) from tmpOutletsIds") > 0;
    }

    /**
     * Joins one equality term per item with operation, inside parentheses. For
     * pr.PromoActivities_ID, OR, and ids 5 and 7 it returns ' (pr.PromoActivities_ID = 5 OR
     * pr.PromoActivities_ID = 7 ) '. Each value ends with a space, which separates it from the
     * next operation. An empty list gives '', and an empty column leaves bare values.
     */
    private static String makeFilter(ArrayList<ListItemValueModel> items, String column, String operation) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            ListItemValueModel valueModel = items.get(i);
            if (builder.length() == 0) {
               builder.append(" (");
               builder.append(column.isEmpty() ? "" : column + " = ");
            } else {
                builder.append(operation).append(" ");
                builder.append(column.isEmpty() ? "" : column + " = ");
            }
            // Items with a filterStringId are written as quoted text; otherwise filterIntId is
            // written as a number.
            if (TextUtils.isEmpty(valueModel.filterStringId)) {
                builder.append(valueModel.filterIntId).append(" ");
            } else {
                builder.append("'" + valueModel.filterStringId + "' ");
            }
        }
        if (builder.length() > 0)
            builder.append(") ");

        return builder.toString();
    }

    /**
     * Recursive common table expression covering the user's org structure and every node below it.
     * It starts from the node in tblMobileModuleUser and keeps adding nodes whose ParentID is
     * already in the set. It must open the whole statement, which is why the SVM template begins
     * with its placeholder.
     */
    private static final String s_MY_ORGSTRUCTURE_WITH =
            "WITH myOrgStructure(OrgStructureID, ParentID)AS( " +
                "SELECT os.OrgStructureID, os.ParentID " +
                    "FROM tblOrganizationalStructure os " +
                    "WHERE os.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser) " +
                "UNION ALL " +
                "SELECT os.OrgStructureID, os.ParentID " +
                    "FROM tblOrganizationalStructure os " +
                    "INNER JOIN myOrgStructure oso ON oso.OrgStructureID = os.ParentID " +
            ") ";

    // Placeholder for the outlets table alias in the last sold list query
    private static final String s_OUTLETS_ALIAS = "[tblOutletsAlias]";

    /**
     * tmpTerritoryFilterOutlets holds the outlet ids chosen on the map; these statements clear,
     * read and count it.
     */
    private static final String s_TYPE_MAP_FILTER_DELETE = "DELETE FROM tmpTerritoryFilterOutlets";
    private static final String s_TYPE_MAP_FILTER_QUERY = "SELECT OL_Id FROM tmpTerritoryFilterOutlets";
    private static final String s_TYPE_MAP_FILTER_COUNT_QUERY = "SELECT COUNT(*) FROM tmpTerritoryFilterOutlets";
    /**
     * Start of the save statement. saveMapFilteredOutlets appends ',id' for each outlet and then
     * the closing parenthesis. The list begins with a fixed value so that every id can be added
     * with a leading comma, and only ids present in tblOutlets are stored.
     */
    private static final String s_TYPE_MAP_FILTER_SAVE = "REPLACE INTO tmpTerritoryFilterOutlets (OL_Id) SELECT ol_id FROM tblOutlets WHERE ol_id IN(-12321";

    /**
     * Turns the saved map ids into a filter fragment; ids 3 and 9 give ' AND o.Ol_id IN(3,9) '.
     * With an empty table, group_concat is null and so is the whole concatenation, which update
     * treats as no filter.
     */
    private static final String s_GET_MAP_FILTER_EXPRESSION_QUERY =
            "SELECT ' AND o.Ol_id IN('||group_concat(OL_Id,',')||') ' " +
            "FROM tmpTerritoryFilterOutlets";
    /**
     * Inner join that also limits SVM rows to the saved map ids. It is added alongside the IN
     * fragment whenever the map filter is on.
     */
    private static final String s_TYPE_MAP_FILTER_INNER_QUERY = "INNER JOIN tmpTerritoryFilterOutlets tfo on o.OL_Id = tfo.OL_Id";

    /**
     * Lists events whose category has 0 as its largest ItemTypeId and is marked multi-select,
     * whose DateEnd is today or later, and whose EventStatus is not 9. Results are ordered by
     * start, with DateStart formatted as dd.mm.yyyy.
     */
    private static final String GET_EVENTS = "SELECT e.EventId EventId, e.Name Name, strftime('%d.%m.%Y', e.DateStart) DateStart " +
            "FROM tblEvents e " +
                "INNER JOIN tblEventTypes et ON e.EventTypeId = et.EventTypeId " +
                "INNER JOIN (SELECT EventCategoryId, max(ItemTypeId) ItemTypeId, IsMultiSelect from tblEventCategoryItems GROUP BY EventCategoryId) oc ON et.EventCategoryId = oc.EventCategoryId AND oc.ItemTypeId = 0 " +
                "AND oc.IsMultiSelect = 1 " +
            "WHERE julianday(date('now'), 'localtime') <= julianday(date(e.DateEnd), 'localtime') " +
            "AND e.EventStatus <> 9 " +
            "ORDER BY e.DateStart";

    /**
     * Reads the OL_Id of each saved map row by column name.
     */
    public static List<Long> getMapFilteredOutletIds() {
        return MainDbProvider.queryForList(cursor -> cursor.getLong(cursor.getColumnIndex("OL_Id")), s_TYPE_MAP_FILTER_QUERY);
    }

    public static int getMapFilteredOutletsCount() {
        return MainDbProvider.queryForInt(s_TYPE_MAP_FILTER_COUNT_QUERY);
    }

    public static List<EventModel> getEvents() {
        return TerritoryDao.get().getEventModels(GET_EVENTS);
    }

    /**
     * Runs the events query only to test whether it returns any row.
     */
    public static boolean hasEvents(){
        return MainDbProvider.hasRows(GET_EVENTS);
    }

    /**
     * An empty array just clears the table. Otherwise the DELETE and the insert go to execBlock
     * together, so the new set replaces the old one. For ids 3 and 9 the insert ends with
     * 'IN(-12321,3,9)'.
     */
    public static void saveMapFilteredOutlets(Long[] outletIds) {
        if (outletIds.length > 0) {
            StringBuilder query = new StringBuilder(s_TYPE_MAP_FILTER_SAVE);
            // Each element is unboxed here, so a null element throws NullPointerException.
            for (long outletId : outletIds)
                query.append(',').append(outletId);
            query.append(')');
            MainDbProvider.execBlock(new String[]{s_TYPE_MAP_FILTER_DELETE, query.toString()});
        } else {
            MainDbProvider.execSQL(s_TYPE_MAP_FILTER_DELETE);
        }
    }

    /**
     * Clears the saved map ids and returns true. Any exception from the delete is caught and
     * reported as false.
     */
    public static boolean deleteMapFilteredOutlets() {
        try {
            MainDbProvider.execSQL(s_TYPE_MAP_FILTER_DELETE);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Command for the standard and mars outlet lists. The filter (mSqlFilterExpression) and the
     * finished SQL (mSqlCmd) are fields of FilterSqlCommand, and each update replaces both.
     */
    public static class DbOutletsCmd extends FilterSqlCommand {

        private DbOutletsCmd(ListState state) {
            update(state);
        }

        private DbOutletsCmd(ListState state, boolean updateIdsOnly) {
            update(state, updateIdsOnly);
        }

        /**
         * Runs the SQL from the last update and maps each row to an OutletTerritoryModel.
         */
        public List<OutletTerritoryModel> getItems() {
            return TerritoryDao.get().getOutletTerritoryEntities(mSqlCmd).asList(OutletTerritoryModel::new);
        }

        public void update(ListState state) {
            update(state, false);
        }

        /**
        * @param state ListState
        * @param updateIdsOnly select outlet IDs only instead of all columns
        * */
        public void update(ListState state, boolean updateIdsOnly) {
            // The mars-mode preference picks the template, the selection, the subtype and type
            // filters, and the today's-route join, so all of them change together.
            final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();
            StringBuilder filter = new StringBuilder();
            // t.OrgStructureID refers to the t join that both list templates define; the territory
            // id goes inside quotes.
            filter.append(TextUtils.isEmpty(state.mTerritoryId) ? "" : " AND t.OrgStructureID = '" + state.mTerritoryId + "' ");
            filter.append(state.mNetworkId == 0 ? "" : " AND o.Network_Id = " + state.mNetworkId);
            filter.append(state.mSegmentId == 0 ? "" : " AND EXISTS " + s_SEGMENT_FILTER_INNER_QUERY.replace("[segmentId]", Integer.toString(state.mSegmentId)));
            // Outside mars mode an outlet has one subtype in o.OLSubType_Id. In mars mode subtypes
            // come from the link table through EXISTS.
            filter.append(state.mSubTypeId == 0 ? "" : !marsMode ? " AND o.OLSubType_Id =  " + state.mSubTypeId : " AND EXISTS " + s_SUBTYPE_FILTER_MARS_INNER_QUERY.replace("[subTypeId]", Integer.toString(state.mSubTypeId)));
            // The type filter applies only when no subtype is chosen, so a subtype always
            // overrides its type. For type 4 outside mars mode this appends ' AND EXISTS ( SELECT
            // 1 FROM tblOutletSubTypes ost WHERE o.OLSubType_Id = ost.OLSubType_Id AND
            // ost.OlType_Id=4) '.
            filter.append((state.mSubTypeId == 0) && (state.mTypeId != 0) ? " AND EXISTS " + (marsMode ? s_TYPE_FILTER_MARS_INNER_QUERY : s_TYPE_FILTER_INNER_QUERY).replace("[typeId]", Integer.toString(state.mTypeId)) : "");
            filter.append(TextUtils.isEmpty(state.mStatus) ? "" : " AND o.Status = " + state.mStatus);

            // Custom and favorites filters are appended as given behind a space, so they must
            // carry their own leading AND.
            if (!TextUtils.isEmpty(state.mCustomFilter))
                filter.append(' ').append(state.mCustomFilter);
            if (!TextUtils.isEmpty(state.mFavoritesFilter))
                filter.append(' ').append(state.mFavoritesFilter);

            // mLastSoldFilter is a list of last-sold type ids placed inside IN(...). An outlet
            // passes when it has a tblLastSoldOutlets row of any of those types.
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                String lastSoldFilterQuery = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                        .replace("[outletId]", "o.OL_Id")
                        .replace("[lastSoldTypes]", state.mLastSoldFilter);
                filter.append(" ").append(lastSoldFilterQuery);
            }

            // mSqlFilterExpression becomes the same builder as filter, so the search text appended
            // next is part of the [$$filter$$] text.
            mSqlFilterExpression = filter;

            mSqlFilterExpression.append(TextUtils.isEmpty(state.getSearchString()) ? "" : Utils.genSearchStr(getSearchProjection(), state.getSearchString()));

            // Ids-only mode selects just o.OL_Id and drops GROUP BY and ORDER BY. Otherwise mars
            // mode groups by o.OL_Id. The sort defaults to Name with the LOCALIZED collation when
            // mSortString is empty. The filter text is fixed once this replace runs.
            String sql = (marsMode ? sOUTLETS_MARS_LIST_QUERY : sOUTLETS_LIST_QUERY)
                    .replace("[selection]", updateIdsOnly ? "o.OL_Id " : marsMode ? s_OUTLETS_MARS_MODEL_SELECTION : s_OUTLETS_MODEL_SELECTION)
                    .replace("[$$filter$$]", mSqlFilterExpression.toString())
                    .replace("[group_by]", (!updateIdsOnly && marsMode) ? "GROUP BY o.OL_Id " : "")
                    .replace("[sortOrder]", updateIdsOnly ? "" : ("ORDER BY " + (TextUtils.isEmpty(state.mSortString) ? "Name COLLATE LOCALIZED " : state.mSortString)));

            // With B_SELECT_GOODS_IN_ORDER on, a last-sold join is added. Its ColorIDBits gives
            // each ColorID two bits from bit (ColorID-1)*2: 1 when the focus list sets
            // UseColorOfCountry to 0, else 2, including when there is no focus list. ColorID 1
            // with value 2 and ColorID 2 with value 1 give 2 + 4 = 6. sum(DISTINCT) counts a
            // repeated value once.
            final boolean mSellingGoodsIsOrder = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
            final String sLastSoldListQuery = !mSellingGoodsIsOrder ? null :
                    (" LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                            "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                            "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                            "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id " +
                            "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                            "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=" + s_OUTLETS_ALIAS + ".Ol_Id ")
                            .replace(s_OUTLETS_ALIAS, "o");
            // Without the join, LastSold is the constant 0, so the column still exists.
            sql = sql.replace("[lastSoldExpression]", sLastSoldListQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0");
            sql = sql.replace("[lastSoldQuery]", sLastSoldListQuery != null ? sLastSoldListQuery : "");
            // The visit and today's-route columns and their joins are switched together by
            // mIsSelectingEnabled. When it is off, the columns are 0 and no join is added, so no
            // column refers to a missing alias.
            sql = sql.replace("[hasTodayVisitExpression]", state.mIsSelectingEnabled ? "och.hasTodayVisit" : "0");
            sql = sql.replace("[hasTodayVisitQuery]", state.mIsSelectingEnabled ? s_GET_TODAY_VISITED_OUTLETS : "");
            sql = sql.replace("[todaysRouteExpression]", state.mIsSelectingEnabled ? "otr.Ol_id IS NOT NULL" : "0");
            sql = sql.replace("[todaysRouteSubquery]", state.mIsSelectingEnabled ? s_TODAYS_ROUTE_SUBQUERY[marsMode ? 1 : 0] : "");

            // In full-selection mode the distance column still holds the #GPS_ tokens at this
            // point. The finished string passes through CoordinatesUtils.fillLastKnownLocation
            // before it is stored.
            mSqlCmd = CoordinatesUtils.fillLastKnownLocation(sql);
        }//method update
    }//class DbOutletsCmd

    /**
     * Command for the SVM outlet lists. It keeps its own SQL and filter text and has the widest
     * set of filters. It never adds the visit, today's-route or PSS joins, and its selections fill
     * those columns with null or 0.
     */
    public static class DbSvmTerritoryOutletsCmd {

        /**
         * SQL from the last update, used by getSqlCommand, validateSql and getItems.
         */
        private String mSqlCmd;
        /**
         * Filter text before FilterHelper.setupGps is applied, returned by getFilterSqlCommand.
         */
        private StringBuilder mSqlFilterExpression;
        /*
         * @param state
         * ListState state filter state
         * */
        private DbSvmTerritoryOutletsCmd(ListState state) {

            update(state);
        }

        /*
         * @param state
         * ListState state filter state
         * @param ids only for temporary Ids table
         * */
        private DbSvmTerritoryOutletsCmd(ListState state, boolean ids) {
            update(state, ids);
        }

        public void update(ListState state) {

            update(state, false);
        }

        public void update(ListState state, boolean ids) {

            final boolean marsMode = Preferences.getObj().B_MARS_MODE.get();
            // Besides choosing the template, useTerritories picks the isMain join, the
            // [main_selection] source and whether the myOrgStructure expression is prepended. Both
            // flags also pick the subordinate branch below.
            final boolean useTerritories = Preferences.getObj().B_USE_TERRITORY.get();

            StringBuilder filter = new StringBuilder();

            filter.append(TextUtils.isEmpty(state.mTerritoryId) ? "" : " AND t.OrgStructureID = '" + state.mTerritoryId + "' ");
            filter.append(state.mNetworkId == 0 ? "" : " AND o.Network_Id = " + state.mNetworkId);
            filter.append(state.mSegmentId == 0 ? "" : " AND EXISTS " + s_SEGMENT_FILTER_INNER_QUERY.replace("[segmentId]", Integer.toString(state.mSegmentId)));
            filter.append(state.mSubTypeId == 0 ? "" : !marsMode ? " AND o.OLSubType_Id =  " + state.mSubTypeId : " AND EXISTS " + s_SUBTYPE_FILTER_MARS_INNER_QUERY.replace("[subTypeId]", Integer.toString(state.mSubTypeId)));
            filter.append((state.mSubTypeId == 0) && (state.mTypeId != 0) ? " AND EXISTS " + (marsMode ? s_TYPE_FILTER_MARS_INNER_QUERY : s_TYPE_FILTER_INNER_QUERY)
                    .replace("[typeId]", Integer.toString(state.mTypeId)) : "");

            // mSubordinateIds is placed between single quotes in each branch.
            if (!TextUtils.isEmpty(state.mSubordinateIds)) {

                if (marsMode) {

                    // Mars mode: outlets owned by the given structure.
                    filter.append(" AND o.OL_ID IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN ('" + state.mSubordinateIds + "')) ");
                } else if (!useTerritories) {

                    // Territories off: the whole subtree under the given node, through
                    // s_SUBORDINATE_FILTER_CONDITION.
                    String sCondition = s_SUBORDINATE_FILTER_CONDITION.replace("[orgstructure_id]", state.mSubordinateIds);
                    filter.append(sCondition);
                } else {

                    // Territories on: outlets whose own structure is the given one, or that have
                    // an owner link to it.
                    filter
                            .append(" AND (o.OrgStructureID = '").append(state.mSubordinateIds).append("'")
                            .append(" OR o.OL_ID IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN ('").append(state.mSubordinateIds).append("'))")
                            .append(")");

                }
            }
            // Limits the list to outlets on the given SVM route.
            filter.append((TextUtils.isEmpty(state.mSubordinateRouteId) ?
                                "" : " AND o.OL_ID IN (SELECT OL_Id FROM tblOutletRoutesSvm WHERE Route_Id = '" + state.mSubordinateRouteId + "') "));

            //Custom fields filter
            filter.append(state.mCustomFiledModel == null ? "" : state.mCustomFiledModel.getSQL());

            // The network-type lookup uses tblNetworkByNetworkTypes in mars mode and the
            // NetworkType_ID column of tblNetworks otherwise.
            if (marsMode)
                filter.append((TextUtils.isEmpty(state.mNetworkType) ? "" : " AND o.Network_Id IN(SELECT Network_Id FROM tblNetworkByNetworkTypes WHERE NetworkType_ID=" + state.mNetworkType + ")"));
            else
                filter.append((TextUtils.isEmpty(state.mNetworkType) ? "" : " AND o.Network_Id IN(SELECT Network_Id FROM tblNetworks WHERE NetworkType_ID=" + state.mNetworkType + ")"));

            //Promo activities
            filter.append(state.promo == null || state.promo.getSelected().isEmpty() ? "" : " AND " + makeFilter(state.promo.getSelected(), "pr.PromoActivities_ID", "OR"));
            // Format, status and external-format ids are inserted unquoted.
            filter.append(TextUtils.isEmpty(state.mFormats) ? "" : " AND o.OL_Id IN(SELECT OL_id FROM tblOutletFormats WHERE Format_id=" + state.mFormats + ")");
            filter.append(TextUtils.isEmpty(state.mStatus) ? "" : " AND o.Status=" + state.mStatus);
            filter.append(TextUtils.isEmpty(state.mExternalFormats) ? "" : " AND o.ExternalFormat_ID =" + state.mExternalFormats);
            // Covers the chosen geography node and every node whose TreeNodeHierarchy begins with
            // its own. With B_USE_GEOGRAPHY_TERRITORIES on, outlets come from
            // tblGeographyTerritories; otherwise they come from the outlet's own GeographyId.
            if (!TextUtils.isEmpty(state.mGeography))
                if (Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get())
                    filter.append(" AND o.Ol_id IN(SELECT DISTINCT t.Ol_id FROM tblGeography g, tblGeography gs, tblGeographyTerritories t WHERE g.GeographyId='").append(state.mGeography)
                            .append("' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' AND gs.GeographyId=t.GeographyId)");
                else
                    filter.append(" AND o.GeographyId IN(SELECT gs.GeographyId FROM tblGeography g, tblGeography gs WHERE g.GeographyId='").append(state.mGeography).append("' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%')");
            // Limits the list to outlets with a visit header from the given org structure.
            filter.append(TextUtils.isEmpty(state.mMerchWithVisitsId) ?
                                "" : " AND o.OL_ID IN (SELECT OL_Id FROM tblOutletCardH WHERE OrgStructureID = '" + state.mMerchWithVisitsId + "') ");

            if (!TextUtils.isEmpty(state.mCustomFilter))
                filter.append(' ').append(state.mCustomFilter);
            if (!TextUtils.isEmpty(state.mFavoritesFilter))
                filter.append(' ').append(state.mFavoritesFilter);
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                String lastSoldFilterQuery = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))"
                        .replace("[outletId]", "o.OL_Id")
                        .replace("[lastSoldTypes]", state.mLastSoldFilter);
                filter.append(" ").append(lastSoldFilterQuery);
            }

            // This makes mSqlFilterExpression an alias of filter. Appends through it below also
            // change filter, whose text becomes [$$filter$$].
            mSqlFilterExpression = filter;

            // With the map filter on, the saved ids become an IN fragment here, and the
            // tmpTerritoryFilterOutlets inner join is added later. With an empty table the
            // fragment adds nothing, but the inner join still leaves no rows.
            if (state.mUseMapFilter) {
                try (Cursor cursorFilterOutlets = MainDbProvider.query(s_GET_MAP_FILTER_EXPRESSION_QUERY)) {
                    if (cursorFilterOutlets.moveToFirst()) {
                        String inString = cursorFilterOutlets.getString(0);
                        mSqlFilterExpression.append(TextUtils.isEmpty(inString) ? "" : inString);
                    }
                }
            }

            mSqlFilterExpression.append(TextUtils.isEmpty(state.getSearchString()) ? "" : Utils.genSearchStr(SEARCH_PROJECTION, state.getSearchString()));

            final boolean mSellingGoodsIsOrder = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
            final String sLastSoldListQuery = !mSellingGoodsIsOrder ? null :
                    (" LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                            "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                            "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                            "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id " +
                            "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                            "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=" + s_OUTLETS_ALIAS + ".Ol_Id ")
                            .replace(s_OUTLETS_ALIAS, "o");

            // Distance sorting adds the oc coordinates join and Latitude/Longitude columns for the
            // sort string to use.
            final String coordinates = state.mSortByDistance?", oc.Latitude Latitude, oc.Longitude Longitude ":"";

            // Ids mode selects only o.OL_Id. Otherwise the mars or standard SVM selection is used,
            // and the standard one gets [main_selection] bound to the isMain source of the join
            // chosen below.
            String selection = (ids ? s_SVM_OUTLETS_ONLY_SELECTION : marsMode ? s_SVM_OUTLETS_MARS_MODEL_SELECTION
                    : s_SVM_OUTLETS_MODEL_SELECTION.replace("[main_selection]", (useTerritories) ? "t.isMain" : "myos.OrgStructureID IS NOT NULL"))
                    .replace("[coordinates]",coordinates);

            String sql;
            if (marsMode) {
                sql = sOUTLETS_SVM_MARS_LIST_QUERY;
            } else {
                sql = sOUTLETS_SVM_LIST_QUERY
                        .replace("[my_orgstructure_with]", useTerritories ? "" : s_MY_ORGSTRUCTURE_WITH);
            }//if else
            // Replacing a token a template lacks changes nothing. In ids mode, or without a sort
            // string, there is no ORDER BY. Outside ids mode, GROUP BY o.OL_Id folds the duplicate
            // rows the t and pr joins can produce. [promo_filter_subquery] adds the pr join
            // whenever promo is set, which covers the promo filter.
            mSqlCmd = sql.replace("[$$coordinates$$]", state.mSortByDistance ? "LEFT JOIN tblOutletCoordinates oc ON o.Ol_Id = oc.Ol_Id " : "")
                    .replace("[selection]", selection)
                    .replace("[is_main_left_join]", useTerritories ? sIS_MAIN_JOIN_USE_TERRITORIES : sIS_MAIN_JOIN_NOT_USE_TERRITORIES)
                    .replace("[$$filter$$]", FilterHelper.setupGps(filter.toString()))
                    .replace("[sortOrder]", ids || TextUtils.isEmpty(state.mSortString) ? "" :
                            "ORDER BY " + FilterHelper.setupGps(state.mSortString))
                    .replace("[terrFilterOl]", state.mUseMapFilter ? s_TYPE_MAP_FILTER_INNER_QUERY : "")
                    .replace("[group_by]", ids ? "" : "GROUP BY o.OL_Id ")
                    .replace("[lastSoldExpression]", sLastSoldListQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[promo_filter_subquery]", state.promo == null ? "" : sPROMO_FILTER_SUBQUERY)
                    .replace("[lastSoldQuery]", sLastSoldListQuery != null ? sLastSoldListQuery : "");
        }//method update

        /**
         * Checks the stored SQL through MainDbProvider.validateSql.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getSqlCommand() {
            return mSqlCmd;
        }

        /**
         * Includes the map and search parts, without FilterHelper.setupGps applied.
         */
        public String getFilterSqlCommand() {
            return mSqlFilterExpression.toString();
        }
        /**
         * Runs the SQL from the last update and maps each row to an OutletTerritoryModel.
         */
        public List<OutletTerritoryModel> getItems() {
            return TerritoryDao.get().getOutletTerritoryEntities(mSqlCmd).asList(OutletTerritoryModel::new);
        }
    }//class DbSvmTerritoryOutletsCmd
}//class DbTerritory
