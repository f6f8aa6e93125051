/*
 * Builds the SQL for the relocation request list and for the values offered in each of its filter
 * dropdowns. Each filter getter runs a fixed query through FiltersDao and maps the rows to
 * ListItemValueModel. Except for the status lookup, the queries return only values that occur in
 * tblPOSRequestForMovement. Some getters first swap the "[name]" placeholder for a localized
 * label. getMovementList wraps a RelocationFilterState in DbMovementListCmd, which fills the
 * [sort], [search] and [filter] slots of the list query and keeps the result for getItems to run
 * through RelocationDao. getDefaultFilter builds the "only unconfirmed" condition from the user's
 * M2/M3 role, and the list filter embeds it as a correlated EXISTS.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.RelocationDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;

import java.util.List;

public class DbMovementList
{
    /**
     * These are sentinel values. FAKE_INT_ID in a status, POS type or sync point means no filter
     * on that field. FAKE_STRING_ID and FAKE_DOUBLE_ID are also the ids of the placeholder rows
     * that select requests whose org structure or date cannot be shown. A date filter is off at
     * Double.MIN_VALUE, so FAKE_DOUBLE_ID is -1, which is no day's Julian day.
     */
    public static final double FAKE_DOUBLE_ID = -1d;
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";

    /**
     * Lists org structures that some request points to, with the id in FilterStringId, sorted by
     * name under the LOCALIZED collation. A second row with FAKE_STRING_ID is added only when a
     * request has a NULL org structure or one absent from tblOrganizationalStructure. Its
     * sortOrder of 1 keeps it below every real row.
     */
    private static final String GET_ORG_STRUCTURE_FOR_FILTER = "SELECT -1 FilterIntId, os.OrgStructureID FilterStringId, Name FilterValue, 0 sortOrder FROM tblOrganizationalStructure os " +
            "INNER JOIN (SELECT DISTINCT OrgstructureId FROM tblPOSRequestForMovement) r " +
            "ON r.OrgStructureID = os.OrgStructureID " +
            "UNION ALL SELECT -1 FilterIntId, '" + FAKE_STRING_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRequestForMovement WHERE OrgstructureId NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR OrgstructureID IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Lists customers who own an outlet that is the source outlet of some request, with Cust_Id in
     * FilterIntId. getFilterStr matches this id against o.Cust_Id, the source outlet's customer.
     * DISTINCT collapses customers with several such outlets.
     */
    private static final String GET_SYNC_POINT_FOR_FILTER = "SELECT DISTINCT c.Cust_Id FilterIntId, '' FilterStringId, c.Cust_Name FilterValue, 0 sortOrder FROM tblCustomers c " +
            "INNER JOIN tblOutlets tbo ON c.Cust_Id = tbo.Cust_Id " +
            "INNER JOIN (SELECT DISTINCT p.Ol_IdFrom FROM tblPOSRequestForMovement p) r ON tbo.OL_Id = r.Ol_IdFrom ORDER BY FilterValue COLLATE LOCALIZED ASC ";

    /**
     * Lists the types of POS units that appear in requests. The inner query only gathers the used
     * type ids; the outer join supplies the names. There is no placeholder row, so requests are
     * never selected by a missing type.
     */
    private static final String GET_POS_TYPES_FOR_FILTER = "SELECT types.POSType_Id FilterIntId, '' FilterStringId, POSType_Name FilterValue FROM tblPOSTypes types " +
            "INNER JOIN (SELECT DISTINCT pt.POSType_Id FROM tblPOSRequestForMovement r " +
            "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id ) usedTypes ON usedTypes.POSType_Id = types.POSType_Id " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Returns the lookup labels of the request statuses that occur in requests, with LKey in
     * FilterIntId. getFilterStr compares it directly with r.RequestStatus.
     */
    private static final String GET_STATUS_FOR_FILTER = "SELECT LKey FilterIntId, '' FilterStringId, LValue FilterValue FROM tblGlobalLookup gl " +
            "INNER JOIN (SELECT DISTINCT RequestStatus FROM tblPOSRequestForMovement) r ON gl.LKey = r.RequestStatus WHERE TableName = 'pos.tblRequestForMovement' AND FieldName = 'RequestStatus' ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * FilterStringId holds the brand name itself, because getFilterStr matches brands by
     * pb.POSBrand_Name text rather than by id.
     */
    private static final String GET_POS_BRANDS_FOT_FILTER = "SELECT DISTINCT -1 FilterIntId, POSBrand_Name FilterStringId, POSBrand_Name FilterValue, 0 sortOrder FROM tblPOSBrands pb " +
            "INNER JOIN tblPOS p ON pb.POSBrand_Id = p.POSBrand_Id " +
            "INNER JOIN tblPOSRequestForMovement r ON r.POS_Id = p.POS_Id WHERE POSBrand_Name NOT NULL";

    /**
     * Each date is cut to local midnight as a Julian day, so all requests on one day share one
     * value, which ends in .5 because Julian days start at noon. FilterStringId carries that
     * number as text and FilterValue shows it as dd.mm.yyyy. The placeholder row gets
     * FilterStringId "-1.0", which is how Java prints FAKE_DOUBLE_ID. It appears only if some
     * request has no Date.
     */
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER = "SELECT -1 FilterIntId, CAST(Date AS TEXT) FilterStringId, strftime('%d.%m.%Y', Date) FilterValue, 0 sortOrder " +
            "FROM (SELECT DISTINCT julianday(Date, 'localtime', 'start of day') Date FROM tblPOSRequestForMovement p WHERE Date NOT NULL ORDER BY Date ASC) " +
            "UNION ALL SELECT -1 FilterIntId, '" + FAKE_DOUBLE_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRequestForMovement WHERE Date IS NULL) " +
            "ORDER BY sortOrder ASC ";

    /**
     * Same shape as the acceptance date query, applied to ExpectedDate.
     */
    private static final String GET_EXPECTED_DATES_FOR_FILTER = "SELECT -1 FilterIntId, CAST(ExpectedDate AS TEXT) FilterStringId, strftime('%d.%m.%Y', ExpectedDate) FilterValue, 0 sortOrder " +
            "FROM (SELECT DISTINCT julianday(ExpectedDate, 'localtime', 'start of day') ExpectedDate FROM tblPOSRequestForMovement p WHERE ExpectedDate NOT NULL ORDER BY ExpectedDate ASC) " +
            "UNION ALL SELECT -1 FilterIntId, '" + FAKE_DOUBLE_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRequestForMovement WHERE ExpectedDate IS NULL) " +
            "ORDER BY sortOrder ASC ";

    /**
     * Merges edited copies in tblPOSRequestForMovement_E with originals that have no edited copy,
     * so each RequestId is seen once and the edited version wins. It keeps rows with Status 2
     * whose SynchronizedStatus equals RequestStatus. In HAVING, if the source outlet's sales
     * character allows acceptance without a contract (or it has none, which ifnull treats as 1),
     * the FULL list applies when at least one contract ends today or later, and WITS_OUT_DOCS
     * applies otherwise. A sales character that disallows it uses SHORT. GROUP BY RequestId makes
     * count(c.Ol_Id) count contracts per request.
     */
    private static final String GET_DEFAULT_FILTER = "SELECT 1 FROM " +
            "(SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, " +
                    "Status, Ol_IdFrom, Ol_IdTo FROM tblPOSRequestForMovement_E " +
            "UNION ALL " +
            "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, " +
                    "Status, Ol_IdFrom, Ol_IdTo FROM tblPOSRequestForMovement l " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForMovement_E e WHERE e.RequestId = l.RequestId )) lr " +
            "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = lr.Ol_IdFrom " +
            "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
            "LEFT JOIN tblPOSOutletContracts c ON lr.Ol_IdFrom = c.Ol_Id AND c.EndDate >= julianday(CURRENT_DATE) " +
            "WHERE [FOR_FILTER] lr.Status = 2 AND lr.SynchronizedStatus = lr.RequestStatus GROUP BY lr.RequestId HAVING " +
            "(CASE WHEN ifnull(cs.AcceptWithoutContract, 1) THEN " +
                "CASE WHEN count(c.Ol_Id) THEN " +
                    "lr.RequestStatus IN ([FULL_STATUSES]) " +
                "ELSE " +
                    "lr.RequestStatus IN([WITS_OUT_DOCS_STATUSES]) " +
                "END " +
            "ELSE " +
                "lr.RequestStatus IN([SHORT_STATUSES]) " +
            "END) " +
            "AND (lr.Ol_IdTo NOT NULL OR (lr.Ol_IdTo IS NULL AND lr.SynchronizedStatus == 1)) ";

    /**
     * BAT-mode variant: a fixed RequestStatus of 1 with Status 2, using the same
     * edited-over-original merge. The LEFT JOIN ... IS NULL plays the part of NOT EXISTS. It
     * returns bare ids for use in an IN list.
     */
    private static final String GET_DEFAULT_FILTER_BAT = "SELECT RequestId FROM tblPOSRequestForMovement_E " +
                                                    "WHERE Status=2 AND RequestStatus=1 " +
                                                    "UNION ALL " +
                                                    "SELECT r.RequestId FROM tblPOSRequestForMovement r " +
                                                    "LEFT JOIN tblPOSRequestForMovement_E e ON e.RequestId=r.RequestId " +
                                                    "WHERE e.RequestId IS NULL AND r.Status=2 AND r.RequestStatus=1";

    /**
     * Uses the same edited-over-original merge as the default filter. INNER JOINs drop requests
     * lacking a POS, type, group or status label, while warehouse, outlets and brand may be
     * missing. The one-row subquery x counts preferences -15 and -16 set to '1', choosing trading
     * name over name and delivery address over plain address. HasFlags and DocsCount repeat the
     * default filter's terms, and GROUP BY stops the contract join from duplicating requests. The
     * caller's sort comes first, with status and org name as tie-breakers.
     */
    private static final String GET_RELOCATIONS_MOVEMENT_LIST = "SELECT r.RequestId, r.RequestStatus, r.SynchronizedStatus, r.WasChanged, r.SyncStatus, r.IsExported, gl.LValue StatusName, p.Serial_No, " +
            "pt.POSType_Name, julianday(r.Date, 'localtime', 'start of day') Date, julianday(r.ExpectedDate, 'localtime', 'start of day') ExpectedDate, r.OrgstructureName, w.Name POSW_Name, " +
            "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLNameFrom, " +
            "CASE WHEN x.useRealName THEN ot.OLTradingName ELSE ot.OLName END OLNameTo, " +
            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, p.Invent_No, o.OL_Id, ot.OL_Id, w.ExternalCode POSW_ExternalCode, ot.Ol_Code, o.Ol_Code, " +
            "ifnull(cs.AcceptWithoutContract, 1) AS HasFlags, count(c.Ol_Id) AS DocsCount FROM " +
            "( SELECT RequestId, RequestStatus, SynchronizedStatus, WasChanged, OrgstructureId, OrgstructureName, SyncStatus, Date, ExpectedDate, POSW_ID, Ol_IdFrom, Ol_IdTo, POS_Id, OrgstructureId, IsExported " +
            "FROM tblPOSRequestForMovement_E " +
            "UNION ALL " +
            "SELECT RequestId, RequestStatus, SynchronizedStatus, WasChanged, OrgstructureId, OrgstructureName, SyncStatus, Date, ExpectedDate, POSW_ID, Ol_IdFrom, Ol_IdTo, POS_Id, OrgstructureId, IsExported " +
            "FROM tblPOSRequestForMovement pr " +
            "WHERE NOT EXISTS " +
            "( " +
            "SELECT 1 " +
            "FROM tblPOSRequestForMovement_E e " +
            "WHERE e.RequestId = pr.RequestId " +
            ") " +
            ") r " +
            "LEFT JOIN tblPOSWarehouses w ON w.POSW_ID = r.POSW_ID " +
            "LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_IdFrom " +
            "LEFT JOIN tblOutlets ot ON ot.OL_Id = r.OL_IdTo " +
            "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
            "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
            "LEFT JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id " +
            "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_Id = r.Ol_IdFrom " +
            "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
            "LEFT JOIN tblPOSOutletContracts c ON c.Ol_Id = r.Ol_IdFrom AND c.EndDate >= julianday(CURRENT_DATE) " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey == r.RequestStatus " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
            "WHERE gl.TableName = 'pos.tblRequestForMovement' AND gl.FieldName = 'RequestStatus' [search] [filter] GROUP BY r.RequestId " +
            "ORDER BY [sort], r.RequestStatus ASC, r.OrgstructureName ASC";

    public static List<ListItemValueModel> getStatusFilter()
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_STATUS_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * The Context is needed only to resolve the label of the placeholder row before the query
     * runs.
     */
    public static List<ListItemValueModel> getOrgstructureFilter(Context aContext)
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_ORG_STRUCTURE_FOR_FILTER
                        .replace("[name]", aContext.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosTypeFilter()
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_POS_TYPES_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * The placeholder row's id "-1.0" comes back as FAKE_DOUBLE_ID once chosen, which getFilterStr
     * turns into "r.Date IS NULL".
     */
    public static List<ListItemValueModel> getAcceptanceDateFilter(Context aContext)
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_ACCEPTANCE_DATES_FOR_FILTER
                    .replace("[name]", aContext.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getExpectedDateFilter(Context aContext)
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_EXPECTED_DATES_FOR_FILTER
                    .replace("[name]", aContext.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosBrandFilter(Context aContext)
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_POS_BRANDS_FOT_FILTER
                        .replace("[name]", aContext.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getSyncPointFilter(Context aContext)
    {
        return FiltersDao.get()
                .getListItemValueModels(GET_SYNC_POINT_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * The SQL is built once here from the given state. Later getItems calls run the same command
     * until update is called with a new state.
     */
    public static DbMovementListCmd getMovementList(RelocationFilterState aFilterState)
    {
        return new DbMovementListCmd(aFilterState);
    }

    public static class DbMovementListCmd
    {
        /**
         * Holds the list query with every placeholder filled. The constructor sets it through
         * update, so getItems never sees it unset.
         */
        private String mSqlCmd;

        public DbMovementListCmd(RelocationFilterState aFilterState)
        {
            update(aFilterState);
        }

        public List<MovementModel> getItems()
        {
            return RelocationDao.get().getMovementModels(mSqlCmd);
        }

        public void update(RelocationFilterState aFilterState)
        {
            // Each slot is found with indexOf and replaced over its own length: 6 for "[sort]", 8
            // for "[search]" and "[filter]". Only the first occurrence is filled. If a slot were
            // missing, indexOf would give -1 and StringBuilder.replace would throw.
            StringBuilder sql = new StringBuilder(GET_RELOCATIONS_MOVEMENT_LIST);
            int index = sql.indexOf("[sort]");
            sql.replace(index, index + 6, aFilterState.getSortOrder());
            index = sql.indexOf("[search]");
            // The generated text sits right after the fixed lookup conditions in WHERE, so it must
            // be empty or a fragment that joins onto them.
            sql.replace(index, index + 8, Utils.genSearchStr(new String[]{"p.Serial_No", "p.Invent_No", "pg.POSGroup_Name",
                    "o.OL_Id", "ot.OL_Id", "w.ExternalCode", "o.Ol_Code", "ot.Ol_Code", "o.OLAddress", "o.OLName",
                    "o.OLTradingName"}, aFilterState.getSearchFilter()));
            index = sql.indexOf("[filter]");
            sql.replace(index, index + 8, getFilterStr(aFilterState));
            mSqlCmd = sql.toString();
        }

        private String getFilterStr(RelocationFilterState aFilterState)
        {
            // Every fragment begins with AND because it follows the fixed WHERE conditions. With
            // no filter set, the result is empty and the list is limited only by the lookup
            // conditions.
            String filter = "";

            if (aFilterState.isOnlyUnConfirmed())
            {
                // In BAT mode the role-based rules are skipped and only the fixed status-1 id list
                // applies.
                if (Preferences.getObj().B_BAT_MODE.get())
                    filter += " AND r.RequestId IN(" + GET_DEFAULT_FILTER_BAT + ") ";
                else
                {
                    // Passing true ties the subquery to the outer alias r through "r.RequestId =
                    // lr.RequestId", so EXISTS tests each listed request. An empty string means
                    // the user has neither role, and then no restriction is added.
                    String defaultFilter = getDefaultFilter(true);
                    if(!defaultFilter.isEmpty())
                        filter += "AND EXISTS (" + defaultFilter + ") ";
                }
            }
            if (aFilterState.getStatusId() != FAKE_INT_ID)
                filter += " AND r.RequestStatus = " + aFilterState.getStatusId() + " ";
            if (aFilterState.getOrgStructureId() != null && !aFilterState.getOrgStructureId().isEmpty())
            {
                // The placeholder id selects exactly the requests whose presence made the
                // placeholder row appear in GET_ORG_STRUCTURE_FOR_FILTER.
                if (aFilterState.getOrgStructureId().equals(FAKE_STRING_ID))
                    filter += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
                else
                    filter += " AND r.OrgStructureID = '" + aFilterState.getOrgStructureId().replace("'", "''") + "' ";
            }
            if (aFilterState.getPosTypeId() != FAKE_INT_ID)
                filter += " AND pt.POSType_Id = " + aFilterState.getPosTypeId() + " ";
            // The comparison uses the same julianday expression as the date filter query, so a
            // value picked from the dropdown, such as one ending in .5, matches exactly.
            if (aFilterState.getExpectedDate() != Double.MIN_VALUE)
            {
                if (aFilterState.getExpectedDate().equals(FAKE_DOUBLE_ID))
                    filter += " AND r.ExpectedDate IS NULL ";
                else
                    filter += " AND julianday(r.ExpectedDate, 'localtime', 'start of day') = " + aFilterState.getExpectedDate() + " ";
            }
            // Brands are compared by name text, with quotes doubled as for the org structure.
            if (aFilterState.getPosBrand() != null && !aFilterState.getPosBrand().isEmpty())
                filter += " AND pb.POSBrand_Name = '" + aFilterState.getPosBrand().replace("'", "''") + "' ";
            if (aFilterState.getAcceptanceDate() != Double.MIN_VALUE)
            {
                if (aFilterState.getAcceptanceDate().equals(FAKE_DOUBLE_ID))
                    filter += " AND r.Date IS NULL ";
                else
                    filter += " AND julianday(r.Date, 'localtime', 'start of day') = " + aFilterState.getAcceptanceDate() + " ";
            }
            // The null check comes first. The id is matched against the customer of the source
            // outlet, o, which is the outlet GET_SYNC_POINT_FOR_FILTER lists customers for.
            if (aFilterState.getSyncPointId() != null && aFilterState.getSyncPointId() != FAKE_INT_ID)
                filter += " AND o.Cust_Id = " + aFilterState.getSyncPointId() + " ";
            return filter;
        }
    }

    /**
     * With false, [FOR_FILTER] is removed and the query becomes standalone, true when any request
     * qualifies. With true, it needs an outer query that defines alias r.
     */
    public static String getDefaultFilter(boolean withRequestJoin)
    {
        String query = "";
        boolean isM2 = RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2);
        boolean isM3 = RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M3);

        // A user with both roles gets lists that contain every status of the M2 and M3 FULL lists.
        if (isM2 && isM3)
            query = GET_DEFAULT_FILTER
                    .replace("[FULL_STATUSES]", "1, 2, 4, 7, 8, 9, 10")
                    .replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 7, 8, 10")
                    .replace("[SHORT_STATUSES]", "1, 2, 7, 9");
        else if (isM2)
            query = GET_DEFAULT_FILTER
                    .replace("[FULL_STATUSES]", "1, 2, 4, 7, 8, 9")
                    .replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8")
                    .replace("[SHORT_STATUSES]", "1, 2, 7, 9");
        else if (isM3)
            query = GET_DEFAULT_FILTER
                    .replace("[FULL_STATUSES]", "8, 10")
                    .replace("[WITS_OUT_DOCS_STATUSES]", "8, 10")
                    .replace("[SHORT_STATUSES]", "-1"); //without short because m3 works only with flags

        // If the user is neither M2 nor M3, query stays empty and this replace returns an empty
        // string, which callers test with isEmpty.
        return query.replace("[FOR_FILTER]", withRequestJoin ? "r.RequestId = lr.RequestId AND" : "");
    }
}
