/*
 * Builds the SQL behind the toolbar filter lists for territories, formats, external formats,
 * network types, networks, segments, outlet statuses, promo activities and merchandisers with
 * visits, then runs it through FiltersDao, which maps each row into a list item model. Each query
 * template holds bracketed placeholders that the public methods fill in with String.replace before
 * running it. Every query names its columns FilterStringId, FilterValue and FilterIntId, and the
 * colored ones also FilterIsColored, for that mapping. When getOnlyMyOutlets is true, most scopes
 * filter against tmpOutletsIds, so their results follow whatever rows that table holds at call
 * time.
 */
package com.solroren.sw.general.territory.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;

import java.util.List;

public class DbTerritoryFilters {

    /**
     * Picks the org structures linked to the same staff as the mobile user's main link, keeping
     * links active today; a null EndDate counts as open-ended because ifnull substitutes today.
     * Rows are ordered with main links first, then by name. The [nameFormat] and [ol_ids_scope]
     * placeholders are filled by getTerritories and hasMultipleTerritory.
     */
    private static final String sGET_TERRITORIES = "SELECT sos.OrgStructureID FilterStringId, " +
            "os.Name [nameFormat] FilterValue, " +
            "0 FilterIntId, " +
            "os.Delegated FilterIsColored " +
            "FROM tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, tblStaffOrganizationalStructureLinks sos, tblOrganizationalStructure os " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = sos.OrgStructureID AND osl.IsMain " +
            "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
            "WHERE u.OrgStructureID=ul.OrgStructureID " +
            "AND ul.isMain " +
            "AND ul.Staff_id=sos.Staff_id " +
            "AND date('now', 'localtime') BETWEEN date(sos.StartDate) and ifnull(date(sos.EndDate),date('now','localtime')) " +
            "AND os.OrgStructureID=sos.OrgStructureID [ol_ids_scope] " +
            "ORDER BY sos.IsMain DESC, FilterValue COLLATE LOCALIZED ";

    private static final String sGET_FORMATS = "SELECT Format_id FilterStringId, FormatName FilterValue, 0 FilterIntId " +
            "FROM tblFormats " +
            "WHERE Status <> 9 [ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    private static final String sGET_EXTERNAL_FORMATS = "SELECT ExternalFormat_ID FilterStringId, " +
            "ExternalFormatName FilterValue, " +
            "0 FilterIntId FROM tblNetworkExternalFormats " +
            "WHERE Status <> 9 [ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    private static final String sGET_NETWORK_TYPES = "SELECT NetworkType_ID FilterStringId, " +
            "NetworkTypeName FilterValue, " +
            "0 FilterIntId " +
            "FROM tblNetworkTypes " +
            "WHERE Status <> 9 [ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * The identifier comes back in FilterIntId, so FilterStringId is an empty string literal; the
     * segments and status queries below use the same layout.
     */
    private static final String sGET_NETWORKS = "SELECT '' FilterStringId, " +
            "Network_Name FilterValue, " +
            "Network_Id FilterIntId " +
            "FROM tblNetworks " +
            "WHERE Status!=9 [ol_ids_scope] " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    private static final String sGET_SEGMENTS = "SELECT SegmentId FilterIntId, " +
                                                       "'' FilterStringId, " +
                                                       "SegmentName FilterValue " +
                                                "FROM tblOutletSegments " +
                                                "WHERE Status!=9 [ol_ids_scope] " +
                                                "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Statuses come from the global lookup rows for tblOutlets.status and are ordered by key
     * rather than by name. Key 255 is always excluded, and [useNotActive] can add one more
     * exclusion.
     */
    private static final String sGET_STATUS = "SELECT (LKey) FilterIntId, " +
                                                     "(LValue) FilterValue," +
                                                     "('') FilterStringId " +
                                              "FROM tblGlobalLookup " +
                                              "WHERE tablename LIKE 'tblOutlets' " +
                                                "AND fieldname LIKE 'status' " +
                                                "AND LKey <> 255 [useNotActive] [ol_ids_scope] " +
                                              "ORDER BY lKey";

    /**
     * Appended to os.Name, this gives for example "Name (LName FName SName)". When the LEFT JOINs
     * find no main staff link, st columns are null, the whole concatenation is null, and coalesce
     * falls back to the literal '[staffName]', which callers must replace after inserting this
     * fragment.
     */
    private static final String sSTAFF_NAME_FORMAT = " || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]') ";

    /**
     * FiltersDao runs the query, and asList builds one ListItemValueModel per row through the
     * constructor reference.
     */
    private static List<ListItemValueModel> getListItemValueModelList(String query) {
        return FiltersDao.get().getListItemValueModels(query).asList(ListItemValueModel::new);
    }

    /**
     * Same as the plain variant, but builds colored models so the FilterIsColored column is
     * carried along.
     */
    private static List<ListItemValueModelColored> getListItemValueModelColoredList(String query) {
        return FiltersDao.get().getListItemValueModelColoreds(query).asList(ListItemValueModelColored::new);
    }

    /**
     * [staffName] is replaced after [nameFormat] because the name fragment is what introduces that
     * placeholder; with appendStaffName false the last replace finds nothing. The vacancy label
     * has single quotes doubled because it lands inside an SQL string literal.
     */
    public static List<ListItemValueModelColored> getTerritories(boolean getOnlyMyOutlets, boolean appendStaffName){
        return getListItemValueModelColoredList(sGET_TERRITORIES
                        .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND os.OrgStructureID IN (SELECT oo.OrgStructureID FROM tblOutletOwners oo WHERE oo.Ol_Id IN (SELECT OL_Id from tmpOutletsIds))")
                        .replace("[nameFormat]", appendStaffName ? sSTAFF_NAME_FORMAT : "")
                        .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                                ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                                : "")
        );
    }

    /**
     * Builds the same territory query as getTerritories, always with the staff-name suffix, only
     * to count rows. The cursor is closed by try-with-resources.
     */
    public static boolean hasMultipleTerritory(boolean getOnlyMyOutlets){
        try (Cursor cursor = MainDbProvider.query(sGET_TERRITORIES
                .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND os.OrgStructureID IN (SELECT oo.OrgStructureID FROM tblOutletOwners oo WHERE oo.Ol_Id IN (SELECT OL_Id from tmpOutletsIds))")
                .replace("[nameFormat]", sSTAFF_NAME_FORMAT)
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                        : "")
        )) {
            // moveToFirst fails on an empty result and moveToNext succeeds only if a second row
            // exists, so zero or one territory gives false.
            return cursor.moveToFirst() && cursor.moveToNext();
        }
    }

    /**
     * In scope mode only formats linked to outlets in tmpOutletsIds through tblOutletFormats are
     * kept.
     */
    public static List<ListItemValueModel> getFormats(boolean getOnlyMyOutlets){
        return getListItemValueModelList(sGET_FORMATS
                .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND Format_id IN (SELECT f.Format_id FROM tblOutletFormats f WHERE f.Ol_id IN (SELECT OL_Id from tmpOutletsIds))")
        );
    }

    /**
     * Scope mode keeps external formats referenced by outlets whose ids are in tmpOutletsIds.
     */
    public static List<ListItemValueModel> getExternalFormats(boolean getOnlyMyOutlets){
        return getListItemValueModelList(sGET_EXTERNAL_FORMATS
                .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND ExternalFormat_ID IN (SELECT o.ExternalFormat_ID FROM tblOutlets o  INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)")
        );
    }

    /**
     * In MARS mode the network-to-type link is read from tblNetworkByNetworkTypes, otherwise from
     * tblNetworks. Both are aliased nt so the same NetworkType_ID and Network_id joins apply.
     */
    public static List<ListItemValueModel> getNetworkTypes(boolean getOnlyMyOutlets){
        return getListItemValueModelList(sGET_NETWORK_TYPES
                .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND NetworkType_ID IN (SELECT nt.NetworkType_ID FROM "
                        + (Preferences.getObj().B_MARS_MODE.get()
                        ? "tblNetworkByNetworkTypes"
                        : "tblNetworks")
                        + " nt INNER JOIN tblOutlets o ON o.Network_Id = nt.Network_id INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)")
        );
    }

    /**
     * Scope mode keeps networks that at least one outlet in tmpOutletsIds belongs to.
     */
    public static List<ListItemValueModel> getNetworks(boolean getOnlyMyOutlets){
        return getListItemValueModelList(sGET_NETWORKS
                .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND Network_Id IN (SELECT o.Network_Id FROM tblOutlets o INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)")
        );
    }

    /**
     * Scope mode keeps segments linked to those outlets through tblOutletSegmentLinks.
     */
    public static List<ListItemValueModel> getSegments(boolean getOnlyMyOutlets){
        return getListItemValueModelList(sGET_SEGMENTS
                .replace("[ol_ids_scope]", !getOnlyMyOutlets ? "" : "AND SegmentId IN (SELECT osl.SegmentId FROM tblOutletSegmentLinks osl WHERE osl.Ol_Id IN (SELECT OL_Id from tmpOutletsIds))")
        );
    }

    /**
     * MARS mode also excludes key 9. Scope mode limits keys to status values actually held by
     * outlets in tmpOutletsIds.
     */
    public static List<ListItemValueModel> getStatus(boolean getOnlyMyOutlets){
        return getListItemValueModelList(sGET_STATUS
                .replace("[useNotActive]", Preferences.getObj().B_MARS_MODE.get() ? "AND LKey <> 9 " : "")
                .replace("[ol_ids_scope]", getOnlyMyOutlets ? "AND LKey IN (SELECT o.Status FROM tblOutlets o INNER JOIN tmpOutletsIds i ON o.Ol_id = i.OL_Id)" : ""));
    }

    /**
     * A promo is listed while today's Julian day lies between DateFrom and DateTo. DateFrom is
     * moved earlier by the PrefValue stored under Pref_Id 517, or by 0 when that row is missing.
     * [noOutletLimit] becomes a constant that either accepts every promo or requires a mapping to
     * some outlet in tmpOutletsIds.
     */
    private static final String SQL_PROMO = "SELECT pa.PromoActivities_ID FilterIntId, " +
                                                    "pa.Name FilterValue, " +
                                                    "'' FilterStringId, " +
                                                    "1 sortOrder " +
                                            "FROM tblPromoActivities pa " +
                                            "WHERE julianday('now','localtime') " +
                                                "BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517), 0)) " +
                                                "AND pa.DateTo " +
                                                "AND ([noOutletLimit] OR " +
                                                     "EXISTS(SELECT 1 " +
                                                            "FROM tblPromoActivityOutletMap m, tmpOutletsIds o " +
                                                            "WHERE m.PromoActivities_ID=pa.PromoActivities_ID " +
                                                                "AND m.Ol_id=o.Ol_id" +
                                                     ")" +
                                                ") " +
                                            "ORDER BY pa.Name COLLATE LOCALIZED ";

    /**
     * "1" makes the OR true for every row, so all current promos appear. "0" leaves only the
     * EXISTS test against tmpOutletsIds.
     */
    public static List<ListItemValueModel> getPromoList(boolean getOnlyMyOutlets) {
        return getListItemValueModelList(SQL_PROMO
                .replace("[noOutletLimit]", (getOnlyMyOutlets ? "0" : "1"))
        );
    }

    /**
     * The inner join to tblOutletCardH yields one row per card, so DISTINCT collapses repeats of
     * the same org structure. [ol_ids_scope] sits in the FROM clause as an extra join, not in
     * WHERE. The staff-name suffix is always built in, so only [staffName] needs filling.
     */
    private static final String SQL_MERCH_WITH_VISITS = "SELECT DISTINCT os.OrgStructureID FilterStringId, " +
            "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', '[staffName]')  FilterValue, " +
            "0 FilterIntId, " +
            "os.Delegated FilterIsColored " +
            "FROM tblOrganizationalStructure os " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain " +
            "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
            "INNER JOIN tblOutletCardH och ON och.OrgStructureID = os.OrgStructureID [ol_ids_scope] " +
            "WHERE os.Status!=9 " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * In scope mode the extra join keeps only cards of outlets listed in tmpOutletsIds. The
     * vacancy label has single quotes doubled for the SQL literal, as in getTerritories.
     */
    public static List<ListItemValueModelColored> getMerchWithVisits(boolean getOnlyMyOutlets) {
        return getListItemValueModelColoredList(SQL_MERCH_WITH_VISITS
                .replace("[ol_ids_scope]", (!getOnlyMyOutlets ? "" : "INNER JOIN tmpOutletsIds i ON och.Ol_id = i.OL_Id "))
                .replace("[staffName]", (Preferences.getObj().B_MARS_MODE.get()
                        ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")"
                        : "")));
    }
}
