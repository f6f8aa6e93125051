/*
 * Builds and runs the SQLite queries behind a promo activity journal: activity lists, outlet
 * lists, activity details, filter dialog values, content flags and agreement statuses. Most
 * queries read the scratch table tmpPromoJournalOutletMap. initPromoOutletMapCache rebuilds it
 * from tblPromoActivityOutletMap once per sync date. The two list factories, getPromoDetails and
 * getOutletListForFilter rebuild it before use; the per-outlet and per-activity factories and the
 * client and brand filter queries read it as it stands. The four command classes fill SQL
 * templates by swapping bracketed placeholders for search, filter, route and sort fragments, keep
 * the result in mSqlCmd and pass it to PromoDao in getItems. Agreement statuses go to the edit
 * table tblPromoAgreementStatus_E, and the lists from saveVisitQueries or cancelVisitQueries then
 * move them into tblPromoAgreementStatus or discard them.
 */
package com.solroren.sw.general.promo.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.promo.PromoActivityModel;
import com.solroren.dbProviders.mainDb.promo.PromoDao;
import com.solroren.dbProviders.mainDb.promo.PromoOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.promo.PromoFilter;
import com.solroren.sw.general.promo.model.PromoDetailsModel;
import com.solroren.sw.general.promo.model.SimpleModelNameComment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static. The nested commands have private constructors, so they can be obtained
 * only through the factory methods below.
 */
public class DbPromoDictionary
{
    /**
     * Empties the whole edit table, not only one outlet's rows. It is used alone to discard a
     * visit and after SAVE_VISIT_SQL to clear what was just copied.
     */
    private static final String CANCEL_VISIT_SQL = "DELETE FROM tblPromoAgreementStatus_E";
    /**
     * Copies only edit rows whose AgreementStatus is above zero. SELECT * relies on both tables
     * having the same columns in the same order. OR IGNORE skips rows that would break a
     * constraint of tblPromoAgreementStatus instead of aborting the whole statement.
     */
    private static final String SAVE_VISIT_SQL = "INSERT OR IGNORE INTO tblPromoAgreementStatus SELECT * FROM tblPromoAgreementStatus_E WHERE AgreementStatus > 0";
    // select list of promo activities for outlet_id.
    private static final String SQL_GET_PROMO_ACTIVITIES_FOR_OUTLET =
            "SELECT " +
                    "tpa.PromoActivities_ID, " +
                    "tpa.Name Name, " +
                    "tpa.DateFrom, " +
                    "tpa.DateTo, " +
                    "tpa.Comment, " +
                    "tpa.PromoFocus_ID, " +
                    "tpa.PromoMechanic_ID, " +
                    "pm.Name PromoMechanic_Name, " +
                    "tpa.PromoClient_ID, " +
                    "tpa.PromoBrand_ID, " +
                    "tpa.PromoPriority, " +
                    "(SELECT count(DISTINCT cpam.Ol_id) FROM tmpPromoJournalOutletMap cpam WHERE cpam.PromoActivities_ID=tpa.PromoActivities_ID ) Outlet_Count," +
                    "tpa.DateFrom<=julianday('now','localtime','start of day') IsActive, " +
                    "tpa.HighlightColor, " +
                    "CASE WHEN pm.SortOrder = 0 THEN 2147483647 ELSE pm.SortOrder END promoTypeSort " +
                    "FROM tblPromoActivities tpa " +
                    "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = tpa.PromoMechanic_ID " +
                    "WHERE tpa.PromoActivities_ID IN (SELECT pam.PromoActivities_ID FROM tmpPromoJournalOutletMap pam WHERE pam.Ol_id='[outlet_id]' ) " +
                    "AND julianday('now', 'localtime', 'start of day') BETWEEN (tpa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND tpa.DateTo " +
                    "[search] " +
                    "[filter] " +
                    "ORDER BY [sort] ";

    // promo activities list filter queries
    private static final String GET_PROMO_CLIENT_FOR_FILTER =
            "SELECT -1 FilterIntId, pc.PromoClient_ID FilterStringId, pc.Name FilterValue, 0 sortOrder " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoClients pc ON pa.PromoClient_ID = pc.PromoClient_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (pa.DateFrom-ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),0)) AND pa.DateTo  AND EXISTS(SELECT 1 FROM tmpPromoJournalOutletMap pam WHERE pam.PromoActivities_ID=pa.PromoActivities_ID) " +
                    "GROUP BY pc.PromoClient_ID";

    /**
     * Brand source for the filter dialog, mirroring the client query above. It returns one row per
     * brand (GROUP BY) among activities whose window includes today and that have at least one
     * pair in tmpPromoJournalOutletMap. The window used by most queries here runs in julian days
     * from DateFrom minus the value of preference 517 (0 when that row is absent) to DateTo. With
     * DateFrom 100 and a value of 3, the activity is visible from day 97. FilterIntId is fixed at
     * -1 and sortOrder at 0, so items differ only by string id and name.
     */
    private static final String GET_PROMO_BRAND_FOR_FILTER =
            "SELECT -1 FilterIntId, pc.PromoBrand_ID FilterStringId, pc.Name FilterValue, 0 sortOrder " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoBrands pc ON pa.PromoBrand_ID = pc.PromoBrand_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (pa.DateFrom-ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),0)) AND pa.DateTo  AND EXISTS(SELECT 1 FROM tmpPromoJournalOutletMap pam WHERE pam.PromoActivities_ID=pa.PromoActivities_ID) " +
                    "GROUP BY pc.PromoBrand_ID";

    // select list of outlets with the count of their promo activities
    private static final String SQL_GET_OULETS_MAP =
            "SELECT " +
                    "DISTINCT pam.Ol_id, " +
                    "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "ifnull(promo_count.PromoCount, 0) Promo_Count " +
                    "FROM tmpPromoJournalOutletMap pam " +
                    "INNER JOIN tblPromoActivities tpa ON pam.PromoActivities_ID = tpa.PromoActivities_ID " +
                    "INNER JOIN tblOutlets o ON o.OL_Id = pam.Ol_id " +
                    "LEFT JOIN ( " +
                    "SELECT tbo.OL_Id, count(DISTINCT tpa.PromoActivities_ID) PromoCount " +
                    "FROM tblPromoActivities tpa " +
                    "INNER JOIN tmpPromoJournalOutletMap tpaom ON tpa.PromoActivities_ID = tpaom.PromoActivities_ID " +
                    "INNER JOIN tblOutlets tbo ON tbo.OL_Id = tpaom.Ol_id " +
                    "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = tpa.PromoMechanic_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (tpa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) " +
                    "AND tpa.DateTo " +
                    "[search] " +
                    "[promo_filter] " +
                    "GROUP BY tbo.OL_Id ) promo_count ON promo_count.OL_Id = o.OL_Id " +
                    "[routes_subquery] " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    " WHERE Promo_Count > 0 " +
                    "[outlet_search] " +
                    "[filter] " +
                    "ORDER BY [sort] ";

    /**
     * Existence probe run before an outlet-name search. It yields 1 when any cached outlet passes
     * the substituted outlet search and outlet filter fragments, otherwise 0. WHERE 1 lets every
     * fragment start with AND, and an empty fragment still leaves a valid clause. No date window
     * is applied, so outlets of activities outside their window also count.
     */
    private static final String EXISTS_OUTLETS_FOR_PROMO_ACTIVITIES =
            "SELECT EXISTS (SELECT 1 FROM tblOutlets o " +
                    "INNER JOIN tmpPromoJournalOutletMap pa ON pa.Ol_id = o.OL_Id " +
                    "INNER JOIN tblPromoActivities a ON a.PromoActivities_ID = pa.PromoActivities_ID " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE 1 [outlet_search] [outlet_filter] ) ";

    /**
     * Existence probe run before an activity-name search. It yields 1 when any activity in the
     * visibility window, with a mapped outlet and a mechanic row, matches the [search] and
     * [promo_filter] fragments. It has no outlet restriction, so the per-outlet command asks about
     * all outlets, not only its own.
     */
    private static final String EXISTS_PROMO_ACTIVITIES_FOR_OUTLETS =
            "SELECT EXISTS (" +
                    "SELECT 1 FROM tblPromoActivities tpa " +
                    "INNER JOIN tmpPromoJournalOutletMap tpaom ON tpa.PromoActivities_ID = tpaom.PromoActivities_ID " +
                    "INNER JOIN tblOutlets tbo ON tbo.OL_Id = tpaom.Ol_id " +
                    "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = tpa.PromoMechanic_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (tpa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) " +
                    "AND tpa.DateTo " +
                    "[search] " +
                    "[promo_filter] )";

    /**
     * The opa subquery counts distinct outlets per activity that pass the routes join and the
     * outlet filter. The INNER JOIN on it drops activities whose count would be zero, so
     * Outlet_Count reflects the filter. The outer rows join each activity to every mapped outlet,
     * which lets [search] test outlet names as well; DISTINCT then collapses them to one row per
     * activity. IsActive is 0 during the lead-in days before DateFrom. promoTypeSort turns a
     * mechanic SortOrder of 0 into Integer.MAX_VALUE, so those mechanics sort last in ascending
     * order.
     */
    private static final String SQL_GET_PROMO_ACTIVITIES_MAP =
            "SELECT DISTINCT " +
                    "pa.PromoActivities_ID, " +
                    "pa.Name Name, " +
                    "pa.DateFrom, " +
                    "pa.DateTo, " +
                    "pa.Comment, " +
                    "pa.PromoFocus_ID, " +
                    "pa.PromoMechanic_ID, " +
                    "pm.Name PromoMechanic_Name, " +
                    "pa.PromoClient_ID, " +
                    "pa.PromoBrand_ID, " +
                    "pa.PromoPriority, " +
                    "opa.OL_Count Outlet_Count," +
                    "pa.DateFrom<=julianday('now','localtime','start of day') IsActive, " +
                    "pa.HighlightColor, " +
                    "CASE WHEN pm.SortOrder = 0 THEN 2147483647 ELSE pm.SortOrder END promoTypeSort " +
                    "FROM tmpPromoJournalOutletMap pam " +
                    "INNER JOIN tblPromoActivities pa ON pam.PromoActivities_ID = pa.PromoActivities_ID " +
                    "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = pa.PromoMechanic_ID " +
                    "INNER JOIN tblOutlets o ON pam.Ol_Id = o.Ol_Id " +
                    "INNER JOIN ( " +
                    "SELECT count(DISTINCT o.Ol_id) OL_Count, pam.PromoActivities_ID " +
                    "FROM tblOutlets o INNER JOIN tmpPromoJournalOutletMap pam ON pam.Ol_id = o.OL_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "[routes_subquery] " +
                    "WHERE 1 [outlet_filter] " +
                    "GROUP BY pam.PromoActivities_ID " +
                    ") opa ON opa.PromoActivities_ID = pa.PromoActivities_ID " +
                    "WHERE julianday('now', 'localtime', 'start of day') BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) " +
                    "AND pa.DateTo " +
                    "[search] " +
                    "[filter] " +
                    "ORDER BY [sort] ";

    // select promo activities details for promo_id.
    private static final String SQL_GET_PROMO_DETAILS =
            "SELECT " +
                    "pa.PromoActivities_ID, " +
                    "pa.Name Promo_Name, " +
                    "pa.DateFrom, " +
                    "pa.DateTo, " +
                    "pm.Name Mechanic_Name, " +
                    "pm.Comment Mechanic_Comment, " +
                    "pa.Comment Comment, " +
                    "julianday('now','localtime', 'start of day') BETWEEN DateFrom AND DateTo IsActive, " +
                    "pas.AgreementStatus AgreementStatus, " +
                    "ifnull(pa.PromoType, -1) IN (0,1) IsAssortmentPromo," +
                    "pa.DetailDescription " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = pa.PromoMechanic_ID " +
                    "LEFT JOIN (" +
                    "SELECT Ol_id, " +
                    "PromoActivities_ID, " +
                    "AgreementStatus, " +
                    "AgreementDate, " +
                    "OrgStructureID, " +
                    "VisitID " +
                    "FROM tblPromoAgreementStatus_E " +
                    "WHERE Ol_id = [outletId] " +
                    "UNION ALL " +
                    "SELECT ps.Ol_id, " +
                    "ps.PromoActivities_ID, " +
                    "min(ps.AgreementStatus), " +
                    "ps.AgreementDate, " +
                    "ps.OrgStructureID, " +
                    "ps.VisitID " +
                    "FROM tblPromoAgreementStatus ps " +
                    "LEFT JOIN tblPromoAgreementStatus_E pse ON pse.Ol_id = ps.Ol_id AND pse.PromoActivities_ID = ps.PromoActivities_ID " +
                    "WHERE pse.PromoActivities_ID ISNULL " +
                    "AND ps.Ol_id = [outletId] " +
                    "GROUP BY ps.Ol_id, " +
                    "ps.PromoActivities_ID " +
                    ") pas ON pas.PromoActivities_ID = pa.PromoActivities_ID " +
                    "WHERE pa.PromoActivities_ID = '[promo_id]' AND julianday('now', 'localtime', 'start of day') " +
                    "BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) " +
                    "AND pa.DateTo ";

    /**
     * Selects up to three outlets of one activity, ordered by name. The callers here strip "ASC
     * LIMIT 3" to get every outlet, which leaves a plain ORDER BY Name. The x subquery always
     * yields one row whose two sums count preference rows -16 and -15 set to '1'. A nonzero sum
     * makes the CASE pick OLTradingName over OLName and OLDeliveryAddress over OlAddress. When
     * neither preference row exists, the sums are NULL and the plain name and address are used. No
     * date window is applied.
     */
    public static final String SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES_DETAILS =
            "SELECT o.OL_Id, " +
                    "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    " WHERE o.OL_Id IN (SELECT pam.Ol_id FROM tmpPromoJournalOutletMap pam WHERE pam.PromoActivities_ID='[promo_id]' ) " +
                    "ORDER BY Name ASC LIMIT 3";

    /**
     * Returns one comma-separated string of the distinct outlet ids linked to activities in the
     * window, built with group_concat. When nothing matches the result is NULL, which
     * getOutletListForFilter turns into an empty string.
     */
    private static final String SQL_GET_OUTLET_IDS_FOR_FILTER = "SELECT group_concat(DISTINCT m.Ol_id) FROM tmpPromoJournalOutletMap m, tblPromoActivities a " +
            "WHERE m.PromoActivities_ID=a.PromoActivities_ID AND " +
            "julianday('now','localtime','start of day') BETWEEN (a.DateFrom-ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND a.DateTo ";

    // select list of outlet for selected promo activities_id
    private static final String SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES =
            "SELECT " +
                    "o.OL_Id, " +
                    "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "(SELECT " +
                    "count(DISTINCT cpam.PromoActivities_ID) FROM tmpPromoJournalOutletMap cpam WHERE cpam.Ol_id=o.OL_Id ) Promo_Count " +
                    "FROM tblOutlets o " +
                    "[routes_subquery] " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    " WHERE o.OL_Id IN (SELECT m.Ol_id FROM tmpPromoJournalOutletMap m WHERE m.PromoActivities_ID='[promo_id]' ) " +
                    "[search] " +
                    "[filter] " +
                    "ORDER BY [sort] ";

    // select assigned supports for selected promo_id
    public static final String SQL_GET_SUPPORTS_FOR_PROMO_ACTIVITY =
            "SELECT ps.Name, ps.Comment FROM tblPromoSupports ps " +
            "INNER JOIN tblPromoActivitiesSupport pas ON pas.PromoSupport_ID = ps.PromoSupport_ID " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pas.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]'";

    // select assigned products for selected promo_id
    private static final String SQL_GET_PRODUCTS_FOR_PROMO_ACTIVITY =
            "SELECT p.ProductName " +
            "FROM tblProducts p " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON p.Product_Id = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 0";

    // select assigned articles for selected promo_id
    private static final String SQL_GET_PRODUCT_COMBINE_FOR_PROMO_ACTIVITY =
            "SELECT pc.ProductCombineName " +
            "FROM tblProductCombine pc " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pc.HLCode = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 1";

    // select assigned product groups for selected promo_id
    private static final String SQL_GET_PRODUCT_GROUP =
            "SELECT pd.ProdGroupName " +
            "FROM tblProductGroups pd " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pd.ProdGroup_Id = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 3";

    // select assigned product types for selected promo_id
    private static final String SQL_GET_PRODUCT_TYPES =
            "SELECT pt.ProdTypeName " +
            "FROM tblProductTypes pt " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pt.ProductType_Id = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 2";

    // select assigned product brands for selected promo_id
    private static final String SQL_GET_PRODUCT_BRAND =
            "SELECT pb.ProductBrand_Name " +
            "FROM tblProductBrands pb " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pb.ProductBrand_ID = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 4 ";

    /**
     * Recursive CTE rooted at the given org structure node. The first SELECT takes that node. The
     * UNION ALL part keeps adding rows whose ParentID is an id already collected, so the result is
     * the node plus all its descendants. The list commands prepend it when orgStructureId is set,
     * which makes orgStructWithOutlets a name the rest of the statement can refer to.
     */
    public static final String SQL_WITH_ORGSTRUCTURE_SELECTION = "with orgStructWithOutlets(OrgStructureID, ParentID) AS( " +
            "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os WHERE os.OrgStructureID = '[org_structure_id]' " +
            "UNION ALL " +
            "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os " +
            "INNER JOIN orgStructWithOutlets oso ON oso.OrgStructureID = os.ParentID ) ";

    /**
     * Reads the ReadyToUse value of content rows linked to the activity under the PromoContent
     * entity type. The id is substituted as a quoted literal.
     */
    private static final String GET_IS_READY_CONTENT_FOR_PROMO =
            "SELECT c.ReadyToUse " +
                    " FROM tblPromoActivities pa " +
                    "INNER JOIN tblContentByEntity cbe ON cbe.EntityId = pa.PromoActivities_ID " +
                    "INNER JOIN tblContent c ON c.ContentID = cbe.ContentID " +
                    "WHERE pa.PromoActivities_ID = '[promo_id]' " +
                    "AND cbe.EntityTypeId = " + ContentTypes.PromoContent.getValue();

    /**
     * Yields 1 when at least one content row is linked to the activity under the PromoContent
     * entity type, otherwise 0. EXISTS keeps the result to a single row however many links there
     * are.
     */
    private static final String GET_HAS_CONTENT_PROMO = "SELECT EXISTS(" +
            "SELECT 1 FROM tblContent c, tblContentByEntity ce " +
            "WHERE c.ContentID=ce.ContentID AND ce.EntityTypeId=" + ContentTypes.PromoContent.getValue() + " AND ce.EntityId='[promo_id]'" +
            ")";

    /**
     * Statements that rebuild the outlet map cache, run in order by initPromoOutletMapCache:
     * create the table if needed, empty it, then refill it. The primary key keeps each
     * activity/outlet pair once, and DISTINCT in the INSERT stops duplicate source rows from
     * hitting it. A source row is kept when preference 480's value is not '1', or when
     * tblOutletOwners holds the same OrgStructureId and outlet. If preference 480 is missing, the
     * subquery is NULL, so only owned rows are kept.
     */
    public static final String[] sSQL_INIT_PROMO_OUTLET_MAP_CACHE = {
            "CREATE TABLE IF NOT EXISTS tmpPromoJournalOutletMap (Ol_id INTEGER NOT NULL, PromoActivities_ID INTEGER NOT NULL, PRIMARY KEY(PromoActivities_ID, Ol_id))",
            "DELETE FROM tmpPromoJournalOutletMap",
            "INSERT INTO tmpPromoJournalOutletMap (PromoActivities_ID, Ol_id) SELECT DISTINCT m.PromoActivities_ID, m.Ol_id from tblPromoActivityOutletMap m LEFT JOIN tblOutletOwners oo ON oo.OrgStructureId=m.OrgStructureId AND oo.Ol_id=m.Ol_id WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id",
    };

    /**
     * Writes one edit row per outlet card header flagged Edit = 1, replacing any existing row it
     * conflicts with. AgreementDate is the later of the activity start and the card date cut to
     * the start of day, both as julian days. VisitID takes the card id. When no header has Edit =
     * 1, nothing is written.
     */
    private static final String SAVE_PROMO_AGREEMENT_STATUS =
            "REPLACE INTO tblPromoAgreementStatus_E " +
                    "( Ol_id, PromoActivities_ID, AgreementStatus, AgreementDate, OrgStructureID, VisitID ) " +
                    "SELECT och.Ol_id, [promo_id], [AgreementStatus], max( [promoDateFrom], julianday(och.OLCardDate,'start of day') ), och.OrgStructureID, och.OLCard_Id " +
                    "FROM tblOutletCardH och " +
                    "WHERE Edit = 1";

    /**
     * Refreshes the outlet map cache first when the sync date has changed, because the activity
     * list SQL reads tmpPromoJournalOutletMap. The returned command already holds its SQL.
     */
    public static DbPromoActivitiesListCmd getPromoActivitiesList(PromoFilter promoFilter, OutletFilters ofilter)
    {
        initPromoOutletMapCache();
        return new DbPromoActivitiesListCmd(promoFilter, ofilter);
    }

    /**
     * Same order as above: the cache is refreshed before the outlet list SQL that depends on it is
     * built.
     */
    public static DbPromoOutletsListCmd getPromoOutletsList(PromoFilter promoFilter, OutletFilters outletFilters)
    {
        initPromoOutletMapCache();
        return new DbPromoOutletsListCmd(promoFilter, outletFilters);
    }

    /**
     * Builds the activity list of a single outlet without refreshing the cache, so it reads
     * tmpPromoJournalOutletMap as it was last built.
     */
    public static DbPromoActivitiesForOutletListCmd getPromoActivitiesForOutlet(String outletId, PromoFilter promoFilter, OutletFilters ofilter)
    {
        return new DbPromoActivitiesForOutletListCmd(outletId, promoFilter, ofilter);
    }

    /**
     * Builds the outlet list of one activity. Like the per-outlet factory, it does not refresh the
     * cache.
     */
    public static DbPromoOutletsForPromoActivities getOutletsForPromoActivities(String promoId, PromoFilter promoFilter, OutletFilters outletFilters)
    {
        return new DbPromoOutletsForPromoActivities(promoId, promoFilter, outletFilters);
    }

    /**
     * Get data for client filter dialog
     */
    public static List<ListItemValueModel> getClientFilter(Context context)
    {
        // Runs the client query through FiltersDao and maps each row to a ListItemValueModel. The
        // query reads the cache without refreshing it.
        return FiltersDao.get().getListItemValueModels(GET_PROMO_CLIENT_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * Get data for brand filter dialog
     */
    public static List<ListItemValueModel> getBrandFilter(Context context)
    {
        // Brand counterpart of getClientFilter. Only brands of activities currently in the window
        // that have mapped outlets appear.
        return FiltersDao.get().getListItemValueModels(GET_PROMO_BRAND_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * Assembles the details model in four passes: the header row, each item category, the supports
     * list and the full list of outlet names. The cache is refreshed first because the outlet pass
     * reads tmpPromoJournalOutletMap.
     */
    public static PromoDetailsModel getPromoDetails(String promo_id, long outletId)
    {
        initPromoOutletMapCache();
        PromoDetailsModel promoDetails = new PromoDetailsModel();

        // promo_id goes in as a quoted literal after its quotes are doubled. outletId is a long,
        // so String.valueOf gives only digits, and it is inserted unquoted into both branches of
        // the status union.
        try (Cursor promoActivitiesDetails = MainDbProvider.query(
                SQL_GET_PROMO_DETAILS.replace("[promo_id]", escapeSqlLiteral(promo_id))
                        .replace("[outletId]", String.valueOf(outletId))
        ))
        {
            // When the activity does not exist or is outside its window, the cursor is empty and
            // the model keeps its defaults for these fields. Columns are read by position, so this
            // order must match the SELECT list of SQL_GET_PROMO_DETAILS.
            if (promoActivitiesDetails.moveToFirst()) {
                promoDetails.setPromoId(promoActivitiesDetails.getLong(0));
                promoDetails.setPromoName(promoActivitiesDetails.getString(1));
                promoDetails.setDateFrom(promoActivitiesDetails.getDouble(2));
                promoDetails.setDateTo(promoActivitiesDetails.getDouble(3));
                promoDetails.setMechanicName(promoActivitiesDetails.getString(4));
                promoDetails.setMechanicComment(promoActivitiesDetails.getString(5));
                promoDetails.setPromoDescription(promoActivitiesDetails.getString(6));
                // This IsActive uses the strict DateFrom to DateTo range, unlike the lists. An
                // activity shown during its lead-in days therefore opens here with the flag false.
                promoDetails.mIsActive = promoActivitiesDetails.getInt(7) != 0;
                // The status comes from the edit table when that table has a row for this outlet
                // and activity. Otherwise it is the lowest saved status in
                // tblPromoAgreementStatus. When neither table has a row, the column is NULL.
                promoDetails.mAgreementStatus = promoActivitiesDetails.getInt(8);
                // True only for PromoType 0 or 1. A NULL PromoType becomes -1 and yields false.
                promoDetails.mAssortmentPromo = promoActivitiesDetails.getInt(9) != 0;
                promoDetails.mDetailDescription = promoActivitiesDetails.getBlob(10);
            }
        }
        // SparseArray keeps its keys sorted, so this loop runs in ascending resource id order, not
        // in the order the entries were put.
        SparseArray<String> objectValue = sqlProductObjects();
        for (int i = 0; i < objectValue.size(); i++)
        {
            // keyAt supplies the label string resource id, which the model uses as the key of that
            // item list.
            initPromoObject(promo_id, objectValue.valueAt(i), objectValue.keyAt(i), promoDetails);
        }
        // Supports are name/comment pairs. An activity without supports gets an empty list, not
        // null.
        ArrayList<SimpleModelNameComment> promoSupports = new ArrayList<>();
        try (Cursor promoActivitiesSupport = MainDbProvider.query(
                DbPromoDictionary.SQL_GET_SUPPORTS_FOR_PROMO_ACTIVITY.replace("[promo_id]", escapeSqlLiteral(promo_id))
        ))
        {
            while (promoActivitiesSupport.moveToNext())
            {
                promoSupports.add(new SimpleModelNameComment(
                        promoActivitiesSupport.getString(0),
                        promoActivitiesSupport.getString(1)
                ));
            }
        }
        promoDetails.setSupportsList(promoSupports);
        // Removing "ASC LIMIT 3" lifts the three-row cap and leaves ORDER BY Name. Column 1 of
        // that query is the outlet name, so the model receives names only, not ids or addresses.
        String outletSearch = DbPromoDictionary.SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES_DETAILS.replace("ASC LIMIT 3", "");
        promoDetails.setOutletsList(getPromoObject(promo_id, outletSearch, 1));
        return promoDetails;
    }

    /**
     * Generate sql queries for get each type of selected promo activity
     */
    private static SparseArray<String> sqlProductObjects() {
        // Keys are label string resources. Values are templates that each select one name column
        // for the items of a given ObjectType: 0 products, 1 product combines matched by HLCode, 2
        // types, 3 groups, 4 brands. Each template also requires the activity's own ObjectType to
        // match, so for any activity at most one of them returns rows.
        SparseArray<String> sqls = new SparseArray<>();
        sqls.put(R.string.label_promo_products, SQL_GET_PRODUCTS_FOR_PROMO_ACTIVITY);
        sqls.put(R.string.label_promo_articles, SQL_GET_PRODUCT_COMBINE_FOR_PROMO_ACTIVITY);
        sqls.put(R.string.label_promo_product_groups, SQL_GET_PRODUCT_GROUP);
        sqls.put(R.string.label_promo_product_types, SQL_GET_PRODUCT_TYPES);
        sqls.put(R.string.label_promo_product_brands, SQL_GET_PRODUCT_BRAND);
        return sqls;
    }

    /**
     * Get data from database and save it to model
     */
    private static void initPromoObject(String promoId, String sql, int objType, PromoDetailsModel pdm) {
        // Empty results are skipped, so a category with no items never reaches the model.
        ArrayList<String> itemValue = getPromoObject(promoId, sql, 0);
        if (itemValue.size() > 0) {
            pdm.setPromoItemsList(itemValue, objType);
        }
    }

    /**
     * Extract data for promo activity of selected type
     */
    private static ArrayList<String> getPromoObject(String promoId, String sql, int index) {
        // index picks the cursor column that is collected: 0 for the single-column item queries, 1
        // for the outlet name in the details outlet query.
        ArrayList<String> result = new ArrayList<>();
        try (Cursor itemCursor = MainDbProvider.query(
                sql.replace("[promo_id]", escapeSqlLiteral(promoId))
        ))
        {
            while (itemCursor.moveToNext())
            {
                // Values are added in cursor order, so the list keeps the query's ORDER BY where
                // there is one.
                result.add(itemCursor.getString(index));
            }
        }
        return result;
    }

    /**
     * Returns every outlet mapped to the activity as id, name and address, ordered by name, using
     * the uncapped form of the details outlet query. Unlike getPromoDetails, it does not refresh
     * the cache first.
     */
    public static ArrayList<PromoOutletsModel> getOutletsForPromoActivities(String promoId) {
        ArrayList<PromoOutletsModel> result = new ArrayList<>();
        String sql = SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES_DETAILS.replace("ASC LIMIT 3", "").replace("[promo_id]", escapeSqlLiteral(promoId));
        try (Cursor outletCursor = MainDbProvider.query(sql))
        {
            while (outletCursor.moveToNext()) {
                PromoOutletsModel pam = new PromoOutletsModel();
                pam.setId(outletCursor.getLong(0));
                pam.setName(outletCursor.getString(1));
                pam.setAddress(outletCursor.getString(2));
                result.add(pam);
            }
        }
        return result;
    }

    /**
     * Command behind the outlet list. Each row is an outlet with the number of visible activities
     * it has. Rows are narrowed by search text, client/brand selection, routes, org structure and
     * the complex outlet filter.
     */
    public static class DbPromoOutletsListCmd extends FilterSqlCommand
    {
        private DbPromoOutletsListCmd(PromoFilter promoFilter, OutletFilters outletFilters)
        {
            // The SQL is built in the constructor, so getItems works as soon as the factory
            // returns. Calling update again rebuilds mSqlCmd for new filters.
            update(promoFilter, outletFilters);
        }

        @Override
        public List<PromoOutletsModel> getItems() {
            // PromoDao runs mSqlCmd and maps its rows. The selected columns are Ol_id, Name,
            // OlAddress and Promo_Count, in that order.
            return PromoDao.get().getPromoOutletsModels(mSqlCmd);
        }

        public void update(PromoFilter promoFilter, OutletFilters outletFilters) {
            // checks whether the search is empty
            boolean isSearchEmpty = TextUtils.isEmpty(promoFilter.getSearchFilter());
            // checks whether the search filter string matches any data
            boolean isMatchesSearch = true;
            // if the search is not empty, we check the objects according to the search parameter
            if (!isSearchEmpty) {
                // The probe asks whether the text matches any visible activity name under the
                // current client/brand selection. When it does not, the activity-name condition is
                // left out of the count subquery, and outlets are then found through the
                // outlet-name half of [outlet_search].
                StringBuilder sqlTmp = new StringBuilder();
                sqlTmp.append(EXISTS_PROMO_ACTIVITIES_FOR_OUTLETS);

                int searchPos = sqlTmp.indexOf("[search]");
                // The text is escaped for a LIKE pattern with ^ as the escape character and for
                // use inside a quoted literal.
                final String searchStr = TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter()))
                        ? ""
                        : formatSearchString(promoFilter.getSearchFilter());
                // Replacement is positional: indexOf finds the placeholder and replace swaps
                // exactly its length. Each placeholder must therefore be present in the template;
                // a missing one gives -1, and StringBuilder.replace throws.
                sqlTmp.replace(searchPos, searchPos + "[search]".length(), " AND (ifnull(tpa.Name, '') LIKE '%" + searchStr + "%' ESCAPE '^' ) ");

                searchPos = sqlTmp.indexOf("[promo_filter]");
                sqlTmp.replace(searchPos, searchPos + "[promo_filter]".length(), getPromoFilterStr(promoFilter));

                // The probe's EXISTS yields 1 or 0, and comparing with 1 turns it into the flag.
                isMatchesSearch = MainDbProvider.queryForLong(1, sqlTmp.toString()) == 1;
            }

            StringBuilder sql = new StringBuilder();
            // The CTE is prepended before the main SELECT, so the statement begins with the WITH
            // clause. Nothing is prepended when there is no org structure id.
            if (!TextUtils.isEmpty(outletFilters.orgStructureId))
                sql.append(SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", escapeSqlLiteral(outletFilters.orgStructureId)));

            // The routes join is added only when at least one route is selected. Its columns are
            // not selected by the template, so they matter only to conditions elsewhere in the
            // statement that use the routes alias. An outlet on several routes can repeat here,
            // and the template's DISTINCT collapses those rows.
            String routesSubQuery = (outletFilters == null || outletFilters.route == null || outletFilters.route.getSelectedSize() == 0)
                    ? ""
                    : "LEFT JOIN ( " +
                    "SELECT ior.OL_Id OL_Id, ir.Route_Id Route_Id, ir.OrgStructureID OrgStructureID " +
                    "FROM tblRoutesSvm ir " +
                    "INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id " +
                    "INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID " +
                    ") routes ON routes.ol_Id = o.OL_Id ";

            sql.append(SQL_GET_OULETS_MAP.replace("[routes_subquery]", routesSubQuery));

            // Only the two name sorts are accepted; any other value falls back to ascending name.
            // COLLATE LOCALIZED is Android's locale-aware collation.
            String sortOrder = " Name COLLATE LOCALIZED ASC ";
            if (promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED ASC ")
                    || promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED DESC "))
                sortOrder = promoFilter.getSortOrder();

            int searchPos = sql.indexOf("[sort]");
            sql.replace(searchPos, searchPos + "[sort]".length(), sortOrder);

            searchPos = sql.indexOf("[outlet_search]");
            final String str = TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter()))
                    ? ""
                    : formatSearchString(promoFilter.getSearchFilter());
            // With empty search text, str is empty and both patterns become '%%'. That matches
            // every row, because ifnull turns NULL names into ''. With text, an outlet stays if
            // its own name, or the name of any activity joined to it, contains the text.
            sql.replace(searchPos, searchPos + "[outlet_search]".length(), " AND (ifnull(o.OLName, '') LIKE '%" + str + "%' ESCAPE '^' OR ifnull(tpa.Name, '') LIKE '%" + str + "%' ESCAPE '^' ) ");

            searchPos = sql.indexOf("[search]");
            // [search] sits inside the promo_count subquery. When the probe found a matching
            // activity name, only matching activities are counted, and outlets whose count drops
            // to zero are removed by WHERE Promo_Count > 0.
            sql.replace(searchPos, searchPos + "[search]".length(), isMatchesSearch ? " AND (ifnull(tpa.Name, '') LIKE '%" + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' ESCAPE '^' ) " : "");

            searchPos = sql.indexOf("[promo_filter]");
            // The same client/brand fragment also narrows the count, so outlets with no activity
            // of the selected client or brand drop out.
            sql.replace(searchPos, searchPos + "[promo_filter]".length(), getPromoFilterStr(promoFilter));

            searchPos = sql.indexOf("[filter]");
            // The complex outlet filter goes into the outer WHERE after Promo_Count > 0, where the
            // o, n, fo and optional routes aliases are in scope.
            sql.replace(searchPos, searchPos + "[filter]".length(), getFilterStr(outletFilters));

            mSqlCmd = sql.toString();
        }

        /**
         * Passes the complex outlet filter through FilterHelper.setupGps, stores it in the
         * inherited mSqlFilterExpression and returns it. A null filter gives an empty string and
         * an empty expression.
         */
        private String getFilterStr(OutletFilters filter) {
            String filterCondition = "";
            if (filter != null) {
                filterCondition = FilterHelper.setupGps(filter.getComplexFilter().toString());
            }
            mSqlFilterExpression = !filterCondition.equals("") ? new StringBuilder(filterCondition) : new StringBuilder();
            return !mSqlFilterExpression.toString().isEmpty() ? mSqlFilterExpression.toString() : "";
        }

        /**
         * Builds AND conditions on the tpa alias for the selected client and brand ids, quoted
         * after their quotes are doubled. A null or empty selection adds nothing. For example,
         * client C1 alone gives " AND tpa.PromoClient_ID = 'C1' ".
         */
        private String getPromoFilterStr(PromoFilter promoFilter) {
            String filterCondition = "";

            if (promoFilter.getPromoClient() != null && !promoFilter.getPromoClient().isEmpty()) {
                filterCondition += " AND tpa.PromoClient_ID = '" + escapeSqlLiteral(promoFilter.getPromoClient()) + "' ";
            }
            if (promoFilter.getPromoBrand() != null && !promoFilter.getPromoBrand().isEmpty()) {
                filterCondition += " AND tpa.PromoBrand_ID = '" + escapeSqlLiteral(promoFilter.getPromoBrand()) + "' ";
            }
            return filterCondition;
        }
    }

    /**
     * Command behind the outlet list of one activity. It returns every outlet mapped to that
     * activity with its total activity count, narrowed by routes, org structure, outlet-name
     * search and the complex filter.
     */
    public static class DbPromoOutletsForPromoActivities extends FilterSqlCommand
    {

        private DbPromoOutletsForPromoActivities(String promoId, PromoFilter promoFilter, OutletFilters outletFilters)
        {
            // Builds mSqlCmd right away, as in the other commands. update can be called again with
            // new arguments.
            update(promoId, promoFilter, outletFilters);
        }

        public void update(String promoId, PromoFilter promoFilter, OutletFilters outletFilters) {
            boolean isSearchEmpty = TextUtils.isEmpty(promoFilter.getSearchFilter());
            boolean isMatchesSearch = true;
            // The probe checks whether the text matches any cached outlet name under the complex
            // filter, across all activities. If none matches, the name condition is dropped below,
            // and the activity's full outlet list is shown instead of an empty one.
            if (!isSearchEmpty) {
                StringBuilder sqlTmp = new StringBuilder();
                sqlTmp.append(EXISTS_OUTLETS_FOR_PROMO_ACTIVITIES);

                int searchPos = sqlTmp.indexOf("[outlet_search]");
                final String str = TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter()))
                        ? ""
                        : formatSearchString(promoFilter.getSearchFilter());
                sqlTmp.replace(searchPos, searchPos + "[outlet_search]".length(), " AND (ifnull(o.OLName, '') LIKE '%" + str + "%' ESCAPE '^' ) ");

                searchPos = sqlTmp.indexOf("[outlet_filter]");
                // getFilterStr runs here and again for [filter]. Both calls set
                // mSqlFilterExpression to the same value.
                sqlTmp.replace(searchPos, searchPos + "[outlet_filter]".length(), getFilterStr(outletFilters));

                // The probe yields 1 when a matching outlet exists.
                isMatchesSearch = MainDbProvider.queryForLong(1, sqlTmp.toString()) == 1;
            }

            StringBuilder sql = new StringBuilder();
            if (!TextUtils.isEmpty(outletFilters.orgStructureId))
                sql.append(SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", escapeSqlLiteral(outletFilters.orgStructureId)));

            String routesSubQuery = (outletFilters == null || outletFilters.route == null || outletFilters.route.getSelectedSize() == 0)
                    ? ""
                    : "LEFT JOIN ( " +
                    "SELECT ior.OL_Id OL_Id, ir.Route_Id Route_Id, ir.OrgStructureID OrgStructureID " +
                    "FROM tblRoutesSvm ir " +
                    "INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id " +
                    "INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID " +
                    ") routes ON routes.ol_Id = o.OL_Id ";

            // The activity id is quoted inside the template's IN subquery. routesSubQuery is
            // joined directly after FROM tblOutlets so the later LEFT JOINs and conditions can
            // refer to it.
            sql.append(SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES.replace("[promo_id]", escapeSqlLiteral(promoId))
                    .replace("[routes_subquery]", routesSubQuery));

            String sortOrder = " Name COLLATE LOCALIZED ASC ";
            if (promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED ASC ")
                    || promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED DESC "))
                sortOrder = promoFilter.getSortOrder();
            int searchPos = sql.indexOf("[sort]");
            sql.replace(searchPos, searchPos + "[sort]".length(), sortOrder);

            searchPos = sql.indexOf("[search]");
            // When the probe matched, Utils.genSearchStr builds the condition on o.OLName from the
            // raw search text. Its output is placed directly after the IN condition of the WHERE
            // clause.
            sql.replace(searchPos,
                    searchPos + "[search]".length(),
                    isMatchesSearch
                            ? Utils.genSearchStr(new String[]{"o.OLName"},
                            promoFilter.getSearchFilter())
                            : "");

            searchPos = sql.indexOf("[filter]");
            sql.replace(searchPos, searchPos + "[filter]".length(), getFilterStr(outletFilters));

            mSqlCmd = sql.toString();
        }

        /**
         * Same conversion as in the outlet list command: the complex filter goes through
         * FilterHelper.setupGps into mSqlFilterExpression, and a null filter gives an empty
         * string.
         */
        private String getFilterStr(OutletFilters filter) {
            String filterCondition = "";
            if (filter != null) {
                filterCondition = FilterHelper.setupGps(filter.getComplexFilter().toString());
            }
            mSqlFilterExpression = !filterCondition.equals("") ? new StringBuilder(filterCondition) : new StringBuilder();
            return !mSqlFilterExpression.toString().isEmpty() ? mSqlFilterExpression.toString() : "";
        }

        @Override
        public List<PromoOutletsModel> getItems() {
            // Rows map to PromoOutletsModel. Promo_Count in this template counts every cached
            // activity of the outlet, with no date window.
            return PromoDao.get().getPromoOutletsModels(mSqlCmd);
        }
    }

    /**
     * Command behind the main activity list. It returns activities in the window that have at
     * least one mapped outlet passing the outlet filter, searchable by activity or outlet name and
     * narrowed by client and brand.
     */
    public static class DbPromoActivitiesListCmd extends FilterSqlCommand {

        private DbPromoActivitiesListCmd(PromoFilter promoFilter, OutletFilters ofilter)
        {
            update(promoFilter, ofilter);
        }

        public void update(PromoFilter promoFilter, OutletFilters ofilter)
        {
            boolean isSearchEmpty = TextUtils.isEmpty(promoFilter.getSearchFilter());
            boolean isMatchesSearch = false;
            if (!isSearchEmpty) {
                StringBuilder sqlTmp = new StringBuilder();
                sqlTmp.append(EXISTS_OUTLETS_FOR_PROMO_ACTIVITIES);

                int searchPos = sqlTmp.indexOf("[outlet_search]");
                final String str = TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter()))
                        ? ""
                        : formatSearchString(promoFilter.getSearchFilter());

                sqlTmp.replace(searchPos, searchPos + "[outlet_search]".length(), " AND (ifnull(o.OLName, '') LIKE '%" + str + "%' ESCAPE '^' ) ");

                searchPos = sqlTmp.indexOf("[outlet_filter]");
                sqlTmp.replace(searchPos, searchPos + "[outlet_filter]".length(), getOutletsFilterStr(ofilter));

                // Unlike the outlet commands, queryForLong is called here without the extra
                // leading argument, and any positive result counts as a match.
                isMatchesSearch = MainDbProvider.queryForLong(sqlTmp.toString()) > 0;
            }

            StringBuilder sql = new StringBuilder();
            // The org structure CTE is prepended only when an id is set, as in the outlet
            // commands.
            if (!TextUtils.isEmpty(ofilter.orgStructureId))
                sql.append(SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", escapeSqlLiteral(ofilter.orgStructureId)));

            String routesSubQuery = (ofilter == null || ofilter.route == null || ofilter.route.getSelectedSize() == 0)
                    ? ""
                    : "LEFT JOIN ( " +
                    "SELECT ior.OL_Id OL_Id, ir.Route_Id Route_Id, ir.OrgStructureID OrgStructureID " +
                    "FROM tblRoutesSvm ir " +
                    "INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id " +
                    "INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID " +
                    ") routes ON routes.ol_Id = o.OL_Id ";

            sql.append(SQL_GET_PROMO_ACTIVITIES_MAP.replace("[routes_subquery]", routesSubQuery));

            int sortPos = sql.indexOf("[sort]");
            // The sort order is inserted as given, so it can name any selected column alias, such
            // as promoTypeSort, Name or PromoPriority.
            sql.replace(sortPos, sortPos + "[sort]".length(), promoFilter.getSortOrder());

            sortPos = sql.indexOf("[search]");
            // An empty search removes the placeholder. Otherwise the activity name and outlet name
            // are concatenated and searched once, so a row is kept when the text occurs in either.
            // Rows exist per mapped outlet, so one matching outlet keeps the activity, and its
            // Outlet_Count still counts all filtered outlets.
            if (TextUtils.isEmpty(promoFilter.getSearchFilter()))
                sql.replace(sortPos, sortPos + "[search]".length(), "");
            else
                 sql.replace(sortPos, sortPos + "[search]".length(), " AND (ifnull(pa.Name, '')||ifnull(o.OLName, '') LIKE '%" + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' ESCAPE '^') ");


            sortPos = sql.indexOf("[outlet_search]");
            if (sortPos > -1) {
                if (TextUtils.isEmpty(promoFilter.getSearchFilter()))
                    sql.replace(sortPos, sortPos + "[outlet_search]".length(), "");
                else
                    sql.replace(sortPos, sortPos + "[outlet_search]".length(), isMatchesSearch ? " AND (ifnull(o.OLName, '') LIKE '%" + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' ) " : "");
            }

            sortPos = sql.indexOf("[filter]");
            // Client/brand conditions on the pa alias go into the outer WHERE, next to the search
            // condition.
            sql.replace(sortPos, sortPos + "[filter]".length(), getFilterStr(promoFilter));

            // [outlet_filter] sits inside the opa subquery and is replaced last with
            // String.replace, which swaps every occurrence. The complex outlet filter therefore
            // decides which outlets are counted and, through the INNER JOIN, which activities
            // remain.
            mSqlCmd = sql.toString().replace("[outlet_filter]", getOutletsFilterStr(ofilter));
        }

        /**
         * Same client/brand conditions as elsewhere but on the pa alias used by
         * SQL_GET_PROMO_ACTIVITIES_MAP. The probe templates use tpa, which is why each command
         * keeps its own builder.
         */
        private String getFilterStr(PromoFilter promoFilter) {
            String filterCondition = "";

            if (promoFilter.getPromoClient() != null && !promoFilter.getPromoClient().isEmpty()) {
                filterCondition += " AND pa.PromoClient_ID = '" + escapeSqlLiteral(promoFilter.getPromoClient()) + "' ";
            }
            if (promoFilter.getPromoBrand() != null && !promoFilter.getPromoBrand().isEmpty()) {
                filterCondition += " AND pa.PromoBrand_ID = '" + escapeSqlLiteral(promoFilter.getPromoBrand()) + "' ";
            }
            return filterCondition;
        }

        /**
         * Converts the complex outlet filter with FilterHelper.setupGps and stores it in
         * mSqlFilterExpression. A null filter yields an empty fragment, leaving the opa subquery
         * at WHERE 1.
         */
        private String getOutletsFilterStr(OutletFilters outletFilters) {
            String complexFilter = "";
            if (outletFilters != null)
                complexFilter = FilterHelper.setupGps(outletFilters.getComplexFilter().toString());
            mSqlFilterExpression = !complexFilter.equals("")
                    ? new StringBuilder(complexFilter)
                    : new StringBuilder();
            return !mSqlFilterExpression.toString().isEmpty() ? mSqlFilterExpression.toString() : "";
        }

        @Override
        public List<PromoActivityModel> getItems()
        {
            // Rows map to PromoActivityModel. Both activity templates select the same columns in
            // the same order, because this same PromoDao method reads either one.
            return PromoDao.get().getPromoActivityModels(mSqlCmd);
        }
    }

    /**
     * Command for the activities of one outlet. It extends SqlCmd rather than FilterSqlCommand and
     * sets no filter expression.
     */
    public static class DbPromoActivitiesForOutletListCmd extends SqlCmd
    {
        private DbPromoActivitiesForOutletListCmd(String outletId, PromoFilter promoFilter, OutletFilters ofilter)
        {
            update(outletId, promoFilter, ofilter);
        }

        public void update(String outletId, PromoFilter promoFilter, OutletFilters filter)
        {
            boolean isSearchEmpty = TextUtils.isEmpty(promoFilter.getSearchFilter());
            boolean isMatchesSearch = true;
            // The probe tests the text against visible activity names across all outlets under the
            // client/brand selection. When nothing matches, the name condition is left out, so the
            // outlet's full list appears instead of an empty one.
            if (!isSearchEmpty) {
                StringBuilder sqlTmp = new StringBuilder();
                sqlTmp.append(EXISTS_PROMO_ACTIVITIES_FOR_OUTLETS);

                int searchPos = sqlTmp.indexOf("[search]");
                final String searchStr = TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter()))
                        ? ""
                        : formatSearchString(promoFilter.getSearchFilter());
                sqlTmp.replace(searchPos, searchPos + "[search]".length(), " AND (ifnull(tpa.Name, '') LIKE '%" + searchStr + "%' ESCAPE '^' ) ");

                searchPos = sqlTmp.indexOf("[promo_filter]");
                sqlTmp.replace(searchPos, searchPos + "[promo_filter]".length(), getFilterStr(promoFilter));

                isMatchesSearch = MainDbProvider.queryForLong(sqlTmp.toString()) > 0;
            }

            StringBuilder sql = new StringBuilder();
            // The outlet id is quoted after its quotes are doubled. The template keeps activities
            // mapped to that outlet in the cache and inside the visibility window. Its
            // Outlet_Count counts every cached outlet of each activity, unfiltered.
            sql.append(SQL_GET_PROMO_ACTIVITIES_FOR_OUTLET.replace("[outlet_id]", escapeSqlLiteral(outletId)));

            int searchPos = sql.indexOf("[sort]");
            // The sort order passes through unchanged, unlike the outlet commands, which accept
            // only the two name sorts.
            sql.replace(searchPos, searchPos + "[sort]".length(), promoFilter.getSortOrder());

            searchPos = sql.indexOf("[search]");
            // When the probe matched, Utils.genSearchStr builds the condition on tpa.Name. Its
            // output follows the date window condition and precedes the client/brand fragment.
            sql.replace(searchPos,
                    searchPos + "[search]".length(),
                    isMatchesSearch
                            ? Utils.genSearchStr(new String[]{"tpa.Name "},
                            promoFilter.getSearchFilter())
                            : "");

            searchPos = sql.indexOf("[filter]");
            // The list uses the same client/brand fragment as the probe's [promo_filter], so the
            // probe and the list agree on which activities are eligible.
            sql.replace(searchPos, searchPos + "[filter]".length(), getFilterStr(promoFilter));

            mSqlCmd = sql.toString();
        }

        private String getFilterStr(PromoFilter promoFilter) {
            String filterCondition = "";

            if (promoFilter.getPromoClient() != null && !promoFilter.getPromoClient().isEmpty()) {
                filterCondition += " AND tpa.PromoClient_ID = '" + escapeSqlLiteral(promoFilter.getPromoClient()) + "' ";
            }
            if (promoFilter.getPromoBrand() != null && !promoFilter.getPromoBrand().isEmpty()) {
                filterCondition += " AND tpa.PromoBrand_ID = '" + escapeSqlLiteral(promoFilter.getPromoBrand()) + "' ";
            }
            return filterCondition;
        }

        @Override
        public List<PromoActivityModel> getItems()
        {
            return PromoDao.get().getPromoActivityModels(mSqlCmd);
        }
    }

    /**
     * True only when queryForLong returns 1 for the ReadyToUse query; any other value gives false.
     */
    public static boolean isContentReadyToUse(String promo_id)
    {
        return !(MainDbProvider.queryForLong(GET_IS_READY_CONTENT_FOR_PROMO.replace("[promo_id]", escapeSqlLiteral(promo_id))) != 1);
    }

    /**
     * True when the EXISTS query reports at least one linked promo content row.
     */
    public static boolean hasContent(String promoId) {
        return MainDbProvider.queryForLong(GET_HAS_CONTENT_PROMO.replace("[promo_id]", escapeSqlLiteral(promoId))) == 1;
    }

    /**
     * Values are formatted with String.valueOf and inserted unquoted. promoId 7, status 1 and date
     * 100.0 give "SELECT och.Ol_id, 7, 1, max( 100.0, julianday(och.OLCardDate,'start of day') ),
     * ...". The row stays in the edit table until the statements from saveVisitQueries or
     * cancelVisitQueries are run.
     */
    public static void savePromoAgreementStatus(long promoId, long agreementStatus, double promoDateFrom)
    {
        String sql = SAVE_PROMO_AGREEMENT_STATUS
                .replace("[promo_id]", String.valueOf(promoId))
                .replace("[AgreementStatus]", String.valueOf(agreementStatus))
                .replace("[promoDateFrom]", String.valueOf(promoDateFrom));

        MainDbProvider.execSQL(sql);
    }

    /**
     * Returns a new list holding only the delete of the edit table. The caller decides when and
     * how to execute it.
     */
    public static List<String> cancelVisitQueries()
    {
        List<String> sql = new ArrayList<>();
        sql.add(CANCEL_VISIT_SQL);
        return sql;
    }

    /**
     * The order matters: the copy must run before the delete, or the edit rows would be gone
     * before they are saved. Statuses of 0 or below are never copied and disappear with the rest
     * of the edit table.
     */
    public static List<String> saveVisitQueries()
    {
        List<String> sql = new ArrayList<>();
        sql.add(SAVE_VISIT_SQL); // from tblPromoAgreementStatus_E
        sql.add(CANCEL_VISIT_SQL);
        return sql;
    }

    /**
     * Prepares user text for a LIKE pattern with ESCAPE '^' inside a quoted literal. ^ is doubled
     * first, so the ^ added before _ and % is not doubled again; then ' is doubled for the
     * literal. Example: 50%_a'b becomes 50^%^_a''b. Null or empty input gives "".
     */
    private static String formatSearchString(String string) {
        return !TextUtils.isEmpty(string)
                ? string
                .replace("^", "^^")
                .replace("_", "^_")
                .replace("%", "^%")
                .replace("'", "''")
                : "";
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal. null becomes an empty string, so
     * a null id is inserted as ''.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Rebuilds tmpPromoJournalOutletMap only when the stored marker differs from the last sync
     * date. Repeated calls between syncs therefore cost only two preference reads.
     */
    private static void initPromoOutletMapCache()
    {
        if (!Preferences.getObj().S_PROMO_JOURNAL_LAST_INIT_INFO.get().equals(Preferences.getObj().S_LAST_SYNC_DATE.get()))
        {
            // If the caller already has a transaction open, execBlock runs inside it instead of
            // starting another. Otherwise runInTransaction wraps the three statements, so the
            // delete and the refill run as one unit.
            if (MainDbProvider.getDb().inTransaction()) {
                MainDbProvider.execBlock(sSQL_INIT_PROMO_OUTLET_MAP_CACHE);
            } else {
                MainDbProvider.runInTransaction(() -> {
                    MainDbProvider.execBlock(sSQL_INIT_PROMO_OUTLET_MAP_CACHE);
                });
            }

            // The marker is written only after the statements have run, so if they throw, the next
            // call tries the rebuild again.
            Preferences.getObj().S_PROMO_JOURNAL_LAST_INIT_INFO.set(Preferences.getObj().S_LAST_SYNC_DATE.get());
        }
    }

    /**
     * Refreshes the cache, then returns the comma-separated ids, for example "12,15", or "" when
     * no visible activity has outlets. group_concat gives no guaranteed order.
     */
    public static String getOutletListForFilter() {
        initPromoOutletMapCache();
        String result = MainDbProvider.queryForString(SQL_GET_OUTLET_IDS_FOR_FILTER);
        return result == null ? "" : result;
    }
}
