/*
 * Builds SQLite query text for the list of POS install requests in the relocation screens and for
 * the value lists of that list's filters. Each filter query returns FilterIntId, FilterStringId
 * and FilterValue columns, which FiltersDao runs and maps into ListItemValueModel rows. The date
 * and org structure lists add an "others" row whose id is one of the FAKE ids.
 * DbInstallationListCmd fills the [sort], [search] and [filter] slots of the list template from a
 * RelocationFilterState and keeps the result, which getItems then runs through RelocationDao.
 * getDefaultFilter supplies the role-based rule behind the "only unconfirmed" option.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.RelocationDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;

import java.util.List;

public class DbInstallationList {

    /**
     * FAKE_INT_ID on a status, POS type or sync point id means that filter is off. FAKE_STRING_ID
     * and FAKE_DOUBLE_ID are the ids of the extra "others" rows in the filter lists. A date filter
     * is off at Double.MIN_VALUE, so FAKE_DOUBLE_ID is -1, which is no day's Julian day.
     */
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;
    public static final double FAKE_DOUBLE_ID = -1d;
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";

    /**
     * Lists only the statuses that some request in tblPOSRequestForInstall actually has. The
     * lookup key is the int id and the lookup text is the label, and the string id is empty
     * because status filtering is by number.
     */
    private static final String GET_STATUS_FOR_FILTER =
        "SELECT LKey FilterIntId, '' FilterStringId, LValue FilterValue" +
        " FROM tblGlobalLookup gl" +
            " INNER JOIN (" +
                "SELECT DISTINCT RequestStatus FROM tblPOSRequestForInstall p" +
            ") r ON gl.LKey = r.RequestStatus" +
        " WHERE TableName = 'pos.tblRequestForInstall'" +
            " AND FieldName = 'RequestStatus'" +
        " ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Returns one row per distinct local calendar day of Date, with the Julian day of that day's
     * start as the string id and the day printed dd.mm.yyyy as the label. A second row is added
     * only when some request has no Date; its id is the text of FAKE_DOUBLE_ID, its label replaces
     * [name], and sortOrder 1 puts it after the day rows.
     */
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER =
        "SELECT -1 FilterIntId, CAST(Date AS TEXT) FilterStringId, strftime('%d.%m.%Y', Date) FilterValue, 0 sortOrder" +
        " FROM (" +
            "SELECT DISTINCT julianday(Date, 'localtime', 'start of day') Date FROM tblPOSRequestForInstall p" +
            " WHERE Date NOT NULL" +
            " ORDER BY Date ASC" +
        ")" +
        " UNION ALL" +
        " SELECT -1 FilterIntId, '" + String.valueOf(FAKE_DOUBLE_ID) + "' FilterStringId, '[name]' FilterValue, 1 sortOrder" +
        " WHERE EXISTS " +
            "(SELECT 1 FROM tblPOSRequestForInstall WHERE Date IS NULL)" +
        " ORDER BY sortOrder ASC ";

    /**
     * Same shape as the acceptance date list, built from ExpectedDate; its others row stands for
     * requests with no ExpectedDate.
     */
    private static final String GET_EXPECTED_DATES_FOR_FILTER =
        "SELECT -1 FilterIntId, CAST(ExpectedDate AS TEXT) FilterStringId, strftime('%d.%m.%Y', ExpectedDate) FilterValue, 0 sortOrder" +
        " FROM (" +
            "SELECT DISTINCT julianday(ExpectedDate, 'localtime', 'start of day') ExpectedDate FROM tblPOSRequestForInstall p" +
            " WHERE ExpectedDate NOT NULL" +
            " ORDER BY ExpectedDate ASC" +
        ")" +
        " UNION ALL" +
        " SELECT -1 FilterIntId, '" + String.valueOf(FAKE_DOUBLE_ID) + "' FilterStringId, '[name]' FilterValue, 1 sortOrder" +
        " WHERE EXISTS " + "(SELECT 1 FROM tblPOSRequestForInstall WHERE ExpectedDate IS NULL)" +
        " ORDER BY sortOrder ASC ";

    /**
     * Brand names serve as both id and label, because the brand filter later matches
     * pb.POSBrand_Name rather than a brand key. Only brands of a POS named in some request are
     * listed, and there is no others row.
     */
    private static final String GET_POS_BRANDS_FOT_FILTER =
            "SELECT DISTINCT -1 FilterIntId, POSBrand_Name FilterStringId, POSBrand_Name FilterValue, 0 sortOrder " +
            "FROM tblPOSBrands pb " +
            "INNER JOIN tblPOS p ON pb.POSBrand_Id = p.POSBrand_Id " +
            "INNER JOIN tblPOSRequestForInstall r ON r.POS_Id = p.POS_Id " +
            "WHERE POSBrand_Name NOT NULL " +
            "ORDER BY POSBrand_Name ASC ";

    /**
     * Lists the customers that own an outlet named by some request; Cust_Id becomes the int id
     * that getFilterStr later compares with o.Cust_Id.
     */
    private static final String GET_SYNC_POINT_FOR_FILTER =
            "SELECT DISTINCT c.Cust_Id FilterIntId, '' FilterStringId, c.Cust_Name FilterValue, 0 sortOrder" +
            " FROM tblCustomers c" +
            " INNER JOIN tblOutlets tbo ON c.Cust_Id = tbo.Cust_Id" +
            " INNER JOIN " +
                "(SELECT DISTINCT p.Ol_Id" +
                " FROM tblPOSRequestForInstall p) r" +
                " ON tbo.OL_Id = r.Ol_Id" +

            " ORDER BY FilterValue COLLATE LOCALIZED ASC ";

    /**
     * Main list template. The inner r set takes each request from tblPOSRequestForInstall_E when
     * that table has a row with its RequestId, and from tblPOSRequestForInstall otherwise. It
     * keeps only Status 2 unless preference 668 is '1'. The x subquery yields one row of two sums,
     * so its join without a condition adds both flags to every row; each flag picks the real or
     * the default outlet name and address. Contracts still in force multiply the rows, so GROUP BY
     * r.RequestId folds them back and count gives DocsCount.
     */
    private static final String GET_RELOCATIONS_INSTALL_LIST =
        "SELECT r.RequestId" +
            ", r.RequestStatus" +
            ", r.SynchronizedStatus" +
            ", r.WasChanged" +
            ", r.SyncStatus" +
            ", r.isExported" +
            ", gl.LValue StatusName" +
            ", p.Serial_No" +
            ", pt.POSType_Name" +

            ", julianday(r.Date, 'localtime', 'start of day') Date" +
            ", julianday(r.ExpectedDate, 'localtime', 'start of day') ExpectedDate" +

            ", r.OrgstructureName" +
            ", w.Name POSW_Name" +
            ", CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName" +
            ", CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress" +
            ", p.Invent_No" +
            ", o.OL_Id" +
            ", w.ExternalCode POSW_ExternalCode" +
            ", o.Ol_Code" +
            ", r.POS_Id" +
            ", ifnull(cs.AcceptWithoutContract, 1) AS HasFlags" +
            ", count(c.Ol_Id) AS DocsCount" +

            " FROM (" +
                " SELECT RequestId, RequestStatus, SynchronizedStatus, WasChanged, OrgstructureId, OrgstructureName, SyncStatus, Date, ExpectedDate, POSW_ID, Ol_Id, POS_Id, OrgstructureId, isExported" +
                    " FROM tblPOSRequestForInstall_E" +
                    " WHERE Status = 2 OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')" +
                    " UNION ALL" +
                " SELECT RequestId, RequestStatus, SynchronizedStatus, WasChanged, OrgstructureId, OrgstructureName, SyncStatus, Date, ExpectedDate, POSW_ID, Ol_Id, POS_Id, OrgstructureId, isExported" +
                    " FROM tblPOSRequestForInstall pr" +
                    " WHERE (Status = 2 OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')) AND " +
                        "NOT EXISTS ( SELECT 1 FROM tblPOSRequestForInstall_E e WHERE e.RequestId = pr.RequestId )" +
            " )" +
                " r LEFT JOIN tblPOSWarehouses w ON w.POSW_ID = r.POSW_ID" +
                " LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_Id" +
                " LEFT JOIN tblPOS p ON p.POS_Id = r.POS_Id" +
                " LEFT JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id" +
                " LEFT JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id" +
                " INNER JOIN tblGlobalLookup gl ON gl.LKey == r.RequestStatus" +
                " LEFT JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id" +

                " LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_Id = r.OL_Id" +
                " LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId" +
                " LEFT JOIN tblPOSOutletContracts c ON c.OL_Id = r.OL_Id AND c.EndDate >= julianday(CURRENT_DATE)" +

                " LEFT JOIN (" +
                    "SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName" +
                        " FROM tblPreferences WHERE Pref_Id IN(-15,-16) " +
                ") x " +

            " WHERE gl.TableName = 'pos.tblRequestForInstall'" +
            " AND gl.FieldName = 'RequestStatus'" +
            " [search]" +
            " [filter]" +
            " GROUP BY r.RequestId" +
            " ORDER BY [sort], r.RequestStatus ASC, r.OrgstructureName ASC ";

    /**
     * Lists only the POS types of POS that some request refers to, with the type id as the int id.
     */
    private static final String GET_POS_TYPES_FOR_FILTER =
        "SELECT types.POSType_Id FilterIntId, '' FilterStringId, POSType_Name FilterValue" +
            " FROM tblPOSTypes types INNER JOIN" +
            " (SELECT DISTINCT pt.POSType_Id FROM tblPOSRequestForInstall r" +
                " INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id" +
                " INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id" +
            " ) usedTypes ON usedTypes.POSType_Id = types.POSType_Id" +
            " ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Org structures referenced by requests use their id as the string id. The others row, with
     * FAKE_STRING_ID, appears only when some request's OrgstructureId is null or absent from
     * tblOrganizationalStructure. This is the same condition getFilterStr applies for that id, and
     * sortOrder keeps the row last.
     */
    private static final String GET_ORG_STRUCTURE_FOR_FILTER =
        "SELECT -1 FilterIntId, os.OrgStructureID FilterStringId, Name FilterValue, 0 sortOrder" +
        " FROM tblOrganizationalStructure os INNER JOIN " +
            "(SELECT DISTINCT OrgstructureId FROM tblPOSRequestForInstall p ) r" +
        " ON r.OrgStructureID = os.OrgStructureID" +

        " UNION ALL" +
        " SELECT -1 FilterIntId, '" + FAKE_STRING_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder" +
        " WHERE " +
            "EXISTS " +
            "(SELECT 1 FROM tblPOSRequestForInstall WHERE OrgstructureId NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR OrgstructureID IS NULL)" +
        " ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Returns a new command whose SQL is already built from the given settings; call update on it
     * when the settings change.
     */
    public static DbInstallationListCmd getInstallationList(RelocationFilterState aFilterSettings) {
        return new DbInstallationListCmd(aFilterSettings);
    }

    /**
     * Each filter getter runs its query once per call and maps every result row to a
     * ListItemValueModel.
     */
    public static List<ListItemValueModel> getStatusFilter() {
        return FiltersDao.get().getListItemValueModels(GET_STATUS_FOR_FILTER)
            .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getOrgstructureFilter(Context aCtx) {
        // The [name] slot becomes the localized label of the others row before the query runs.
        return FiltersDao.get().getListItemValueModels(GET_ORG_STRUCTURE_FOR_FILTER
                .replace("[name]", aCtx.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
            .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosTypeFilter() {
        return FiltersDao.get().getListItemValueModels(GET_POS_TYPES_FOR_FILTER)
            .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getAcceptanceDateFilter(Context aCtx) {
        return FiltersDao.get().getListItemValueModels(GET_ACCEPTANCE_DATES_FOR_FILTER
                .replace("[name]", aCtx.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
            .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getExpectedDateFilter(Context aCtx) {
        return FiltersDao.get().getListItemValueModels(GET_EXPECTED_DATES_FOR_FILTER
                .replace("[name]", aCtx.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
            .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getPosBrandFilter(Context aCtx) {
        return FiltersDao.get().getListItemValueModels(GET_POS_BRANDS_FOT_FILTER
                .replace("[name]", aCtx.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
            .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getSyncPointFilter(Context aCtx) {
        return FiltersDao.get().getListItemValueModels(GET_SYNC_POINT_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * Returns a query that selects 1 for each request allowed by the user's roles. A request needs
     * Status 2, a synchronized status equal to its request status, a POS or a synchronized status
     * of 1, and a request status from the list chosen for it. With aForFilter true the query is
     * tied to the outer r.RequestId so it fits inside EXISTS in the list query; with false the tie
     * is dropped and it spans all requests. The result is an empty string when the user is neither
     * M2 nor M3.
     */
    public static String getDefaultFilter(boolean aForFilter) {
        // 1 marks the role as held and 2 as not held; only the value 1 is tested below.
        int M2A = RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2) ? 1 : 2;
        int M3A = RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M3) ? 1 : 2;

        // When AcceptWithoutContract is true, or missing and so taken as 1, the full list applies
        // if the outlet has at least one contract still in force, and the without-docs list
        // applies if it has none. When AcceptWithoutContract is false the short list applies.
        // Example for a user with both roles: a request with status 10 and one active contract is
        // in 1, 2, 4, 8, 9, 10, 11 and passes. With no contract the list is 1, 2, 4, 8, 9, 11 and
        // it fails.
        String result = (
                "SELECT 1 FROM (" +
                        "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID, POS_Id FROM tblPOSRequestForInstall_E" +
                        " UNION ALL" +
                        " SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID, POS_Id FROM tblPOSRequestForInstall l" +
                        " WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForInstall_E e WHERE e.RequestId = l.RequestId )" +
                        ") lr" +

                        " LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = lr.Ol_ID" +
                        " LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId" +
                        " LEFT JOIN tblPOSOutletContracts c ON lr.OL_id = c.Ol_Id AND c.EndDate >= julianday(CURRENT_DATE)" +

                        " WHERE [FOR_FILTER] lr.Status = 2" +
                        " AND lr.SynchronizedStatus = lr.RequestStatus" +

                        " GROUP BY lr.RequestId" +

                        " HAVING (CASE" +
                        " WHEN ifnull(cs.AcceptWithoutContract, 1) THEN" +
                        " CASE" +
                        " WHEN count(c.Ol_Id) THEN lr.RequestStatus IN ([FULL_STATUSES])" +
                        " ELSE lr.RequestStatus IN([WITS_OUT_DOCS_STATUSES]) END" +
                        " ELSE lr.RequestStatus IN([SHORT_STATUSES])" +
                        " END)" +
                        " AND (lr.POS_Id NOT NULL OR (lr.POS_Id IS NULL AND lr.SynchronizedStatus == 1)) "
        ).replace("[FOR_FILTER]", aForFilter ? "r.RequestId = lr.RequestId AND" : "");

        // Each branch fills all three slots so no bracket is left in the SQL. Holding both roles
        // gives the widest lists, and M2 alone drops 11. M3 alone allows only 9 and 11 where
        // contracts are checked, and just -1 otherwise.
        if (M2A == 1 && M3A == 1) {
            result = result.replace("[FULL_STATUSES]", "1, 2, 4, 8, 9, 10, 11");
            result = result.replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8, 9, 11");
            result = result.replace("[SHORT_STATUSES]", "1, 2, 8, 10");
        } else if (M2A == 1) {
            result = result.replace("[FULL_STATUSES]", "1, 2, 4, 8, 9, 10");
            result = result.replace("[WITS_OUT_DOCS_STATUSES]", "1, 2, 4, 8, 9");
            result = result.replace("[SHORT_STATUSES]", "1, 2, 8, 10");
        } else if (M3A == 1) {
            result = result.replace("[FULL_STATUSES]", "9, 11");
            result = result.replace("[WITS_OUT_DOCS_STATUSES]", "9, 11");
            result = result.replace("[SHORT_STATUSES]", "-1");
        } else {
            // With neither role no query is produced, and getFilterStr then adds no condition for
            // the unconfirmed option.
            result = "";
        }

        return result;
    }

    /**
     * Holds the list SQL built from one filter state; the text changes only through update.
     */
    public static class DbInstallationListCmd {

        private String mSqlCmd;

        public DbInstallationListCmd(RelocationFilterState aFilterSettings) {
            update(aFilterSettings);
        }

        /**
         * Runs the stored SQL on each call, so results reflect the current table contents and the
         * settings of the last update.
         */
        public List<InstallationModel> getItems() {
            return RelocationDao.get().getInstallationModels(mSqlCmd);
        }

        /**
         * Rebuilds the query from the untouched template on every call, so earlier settings never
         * carry over.
         */
        public void update(RelocationFilterState aFilterSettings) {
            StringBuilder sqlCmd = new StringBuilder();
            sqlCmd.append(GET_RELOCATIONS_INSTALL_LIST);

            // Each placeholder occurs once in the template, and the lengths 6 and 8 are those of
            // [sort] and of [search] or [filter]. The chosen sort order goes before the fixed
            // tie-break by status and org structure name.
            int idx = sqlCmd.indexOf("[sort]");
            sqlCmd.replace(idx, idx + 6, aFilterSettings.getSortOrder());

            idx = sqlCmd.indexOf("[search]");
            // Utils.genSearchStr gets the columns to search across and the search text, and what
            // it returns fills the [search] slot ahead of the filter conditions.
            sqlCmd.replace(idx, idx + 8, Utils.genSearchStr(new String[]{"p.Serial_No", "p.Invent_No", "pg.POSGroup_Name",
                    "o.OL_Id", "w.ExternalCode", "o.Ol_Code", "o.OLAddress", "o.OLName", "o.OLTradingName"},
                aFilterSettings.getSearchFilter()));

            idx = sqlCmd.indexOf("[filter]");
            sqlCmd.replace(idx, idx + 8, getFilterStr(aFilterSettings));

            mSqlCmd = sqlCmd.toString();
        }

        /**
         * Builds the filter slot as a chain of conditions, each starting with AND so it can follow
         * the fixed WHERE clause. With every filter off it returns an empty string and the list is
         * unfiltered.
         */
        private String getFilterStr(RelocationFilterState aFilterSettings) {
            String condition = "";

            if (aFilterSettings.isOnlyUnConfirmed()) {
                // Outside batch mode the role rule from getDefaultFilter is tied to each row
                // through EXISTS; an empty rule leaves the option without effect.
                if (!Preferences.getObj().B_BAT_MODE.get()) {
                    final String filter = getDefaultFilter(true);
                    if (!filter.isEmpty()) {
                        condition = "AND EXISTS (" + filter + ")";
                    }
                } else {
                    // In batch mode the rule is fixed. The request's effective row, from
                    // tblPOSRequestForInstall_E if it exists and from the base table otherwise,
                    // must have Status 2 and RequestStatus 1.
                    condition = " AND r.RequestId IN(" +
                        "SELECT RequestId FROM tblPOSRequestForInstall_E WHERE Status=2 AND RequestStatus=1 " +
                        "UNION ALL " +
                        "SELECT r.RequestId FROM tblPOSRequestForInstall r " +
                        "LEFT JOIN tblPOSRequestForInstall_E e ON e.RequestId=r.RequestId " +
                        "WHERE e.RequestId IS NULL AND r.Status=2 AND r.RequestStatus=1" +
                        ") ";
                }
            }

            // The status, POS type and sync point ids are numbers and are appended unquoted.
            if (aFilterSettings.getStatusId() != FAKE_INT_ID) {
                condition += " AND r.RequestStatus = " + aFilterSettings.getStatusId() + " ";
            }

            if (aFilterSettings.getOrgStructureId() != null && !aFilterSettings.getOrgStructureId().isEmpty()) {
                // The others row maps to requests whose org structure is null or unknown, the same
                // test that decides whether that row is offered.
                if (aFilterSettings.getOrgStructureId().equals(FAKE_STRING_ID)) {
                    condition += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
                } else {
                    // quotes are doubled to keep the value inside the SQL literal
                    condition += " AND r.OrgStructureID = '" + aFilterSettings.getOrgStructureId().replace("'", "''") + "' ";
                }
            }

            if (aFilterSettings.getPosTypeId() != FAKE_INT_ID) {
                condition += " AND pt.POSType_Id = " + aFilterSettings.getPosTypeId() + " ";
            }

            // Double.MIN_VALUE means the date filter is off, and FAKE_DOUBLE_ID picks the requests
            // with no date. Any other value is a local start-of-day Julian day, in the form the
            // date filter queries list.
            if (aFilterSettings.getExpectedDate() != Double.MIN_VALUE) {
                if (aFilterSettings.getExpectedDate().equals(FAKE_DOUBLE_ID)) {
                    condition += " AND r.ExpectedDate IS NULL ";
                } else {
                    // The left side is reduced to the local start of day, which the filter value
                    // already is, so the match is by calendar day and not by exact time.
                    condition += " AND julianday(r.ExpectedDate, 'localtime', 'start of day') = " + aFilterSettings.getExpectedDate() + " ";
                }
            }

            if (aFilterSettings.getAcceptanceDate() != Double.MIN_VALUE) {
                if (aFilterSettings.getAcceptanceDate().equals(FAKE_DOUBLE_ID)) {
                    condition += " AND r.Date IS NULL ";
                } else {
                    // Matched by calendar day like the expected date. For example, a value of
                    // 2460000.5 is appended as that text and equals the reduced value for any time
                    // on that local day.
                    condition += " AND julianday(r.Date, 'localtime', 'start of day') = " + aFilterSettings.getAcceptanceDate() + " ";
                }
            }

            if (aFilterSettings.getPosBrand() != null && !aFilterSettings.getPosBrand().isEmpty()) {
                // Brand is matched by name, with quotes doubled as for the org structure id.
                condition += " AND pb.POSBrand_Name = '" + aFilterSettings.getPosBrand().replace("'", "''") + "' ";
            }

            // The sync point id may be null as well as FAKE_INT_ID, and either means off. Once
            // this filter is on, requests with no outlet have no Cust_Id and drop out.
            if (aFilterSettings.getSyncPointId() != null && aFilterSettings.getSyncPointId() != FAKE_INT_ID) {
                condition += " AND o.Cust_Id = " + aFilterSettings.getSyncPointId() + " ";
            }

            return condition;
        }
    }
}
