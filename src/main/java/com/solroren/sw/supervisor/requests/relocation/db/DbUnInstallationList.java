/*
 * Builds the SQLite queries behind a filtered list of deinstallation requests and behind the
 * option lists of its filters. DbUnInstallListCmd fills the [sort], [search] and [filter]
 * placeholders of one list query from a RelocationFilterState, stores the finished SQL and runs it
 * through RelocationDao on each getItems call. The static filter getters run fixed queries through
 * FiltersDao and map each row to a ListItemValueModel. The FAKE_* sentinels link the two sides: an
 * option row carrying one of them is turned back by getFilterStr into a condition for requests
 * with a missing or unmatched value.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.RelocationDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbUnInstallationList {
    /**
     * Sentinel id meaning that no value is chosen; getFilterStr skips the status, POS type and
     * sync point conditions when their id equals it.
     */
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;
    /**
     * FilterStringId of the org structure "other" row; getFilterStr turns it into a match on
     * requests whose org structure is null or absent from tblOrganizationalStructure.
     */
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";
    /**
     * What the date filter queries put into FilterStringId for the row of requests without a
     * date. A date filter is off at Double.MIN_VALUE, so this is -1, which is no day's Julian day.
     */
    public static final double FAKE_DOUBLE_ID = -1d;

    /**
     * Request ids for the "only unconfirmed" switch: rows of tblPOSRequestForDeinstall_E win, and
     * a base row counts only when no _E row has its RequestId; a row passes when Status is 2,
     * RequestStatus is 1, 2 or 4 and SynchronizedStatus equals RequestStatus.
     */
    public static final String GET_DEFAULT_FILTER = "SELECT RequestId FROM (" +
            "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID FROM tblPOSRequestForDeinstall_E " +
            "UNION ALL " +
            "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID FROM tblPOSRequestForDeinstall l " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPOSRequestForDeinstall_E e WHERE e.RequestId = l.RequestId )" +
            ") lr WHERE lr.Status = 2 AND lr.SynchronizedStatus = lr.RequestStatus AND lr.RequestStatus IN (1, 2, 4) ";

    // B_BAT_MODE variant of GET_DEFAULT_FILTER
    public static final String GET_DEFAULT_FILTER_BAT = "SELECT RequestId FROM tblPOSRequestForDeinstall_E " +
            "WHERE Status=2 AND RequestStatus=1 " +
            "UNION ALL " +
            "SELECT r.RequestId FROM tblPOSRequestForDeinstall r " +
            "LEFT JOIN tblPOSRequestForDeinstall_E e ON e.RequestId=r.RequestId " +
            "WHERE e.RequestId IS NULL AND r.Status=2 AND r.RequestStatus=1";

    /**
     * One option per distinct local calendar day: FilterStringId is that day's Julian day as text,
     * such as 2460000.5, and FilterValue is the same day as dd.mm.yyyy. The "other" row is added
     * only when some request has no ExpectedDate; its id is '-1.0', because Java renders -1d that
     * way, and sortOrder 1 places it after the days.
     */
    private static final String GET_EXPECTED_DATES_FOR_FILTER = "SELECT -1 FilterIntId, CAST(ExpectedDate AS TEXT) FilterStringId, strftime('%d.%m.%Y', ExpectedDate) FilterValue, 0 sortOrder " +
            "FROM (SELECT DISTINCT julianday(ExpectedDate, 'localtime', 'start of day') ExpectedDate FROM tblPOSRequestForDeinstall p WHERE ExpectedDate NOT NULL ORDER BY ExpectedDate ASC) " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '" + FAKE_DOUBLE_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (" +
            "SELECT 1 FROM tblPOSRequestForDeinstall WHERE ExpectedDate IS NULL) " +
            "ORDER BY sortOrder ASC ";

    /**
     * Same shape as the expected-date options but over the Date column, which getFilterStr matches
     * as the acceptance date.
     */
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER = "SELECT -1 FilterIntId, CAST(Date AS TEXT) FilterStringId, strftime('%d.%m.%Y', Date) FilterValue, 0 sortOrder " +
            "FROM (SELECT DISTINCT julianday(Date, 'localtime', 'start of day') Date FROM tblPOSRequestForDeinstall p WHERE Date NOT NULL ORDER BY Date ASC) " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '" + FAKE_DOUBLE_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (" +
            "SELECT 1 FROM tblPOSRequestForDeinstall WHERE Date IS NULL) " +
            "ORDER BY sortOrder ASC ";

    /**
     * Brand names of POS units that some request points at; the name is both the id and the label,
     * so getFilterStr matches requests by brand name.
     */
    private static final String GET_POS_BRANDS_FOT_FILTER = "SELECT DISTINCT -1 FilterIntId, POSBrand_Name FilterStringId, POSBrand_Name FilterValue, 0 sortOrder " +
            "FROM tblPOSBrands pb INNER JOIN tblPOS p ON pb.POSBrand_Id = p.POSBrand_Id " +
            "INNER JOIN tblPOSRequestForDeinstall r ON r.POS_Id = p.POS_Id " +
            "WHERE POSBrand_Name NOT NULL ORDER BY POSBrand_Name ASC ";

    /**
     * Only status lookup entries that occur in at least one request; LKey becomes FilterIntId,
     * which getFilterStr compares with r.RequestStatus.
     */
    private static final String GET_STATUS_FOR_FILTER = "SELECT LKey FilterIntId, '' FilterStringId, LValue FilterValue " +
            "FROM tblGlobalLookup gl INNER JOIN (SELECT DISTINCT RequestStatus FROM tblPOSRequestForDeinstall p) r ON gl.LKey = r.RequestStatus " +
            "WHERE TableName = 'pos.tblRequestForDeinstall' AND FieldName = 'RequestStatus' ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Org structures used by requests, sorted by localized name, followed by the FAKE_STRING_ID
     * row when some request has a null or unknown org structure id.
     */
    private final static String GET_ORG_STRUCTURE_FOR_FILTER = "SELECT -1 FilterIntId, os.OrgStructureID FilterStringId, Name FilterValue, 0 sortOrder " +
            "FROM tblOrganizationalStructure os INNER JOIN (SELECT DISTINCT OrgstructureId FROM tblPOSRequestForDeinstall p) r ON r.OrgStructureID = os.OrgStructureID " +
            "UNION ALL " +
            "SELECT -1 FilterIntId, '" + FAKE_STRING_ID + "' FilterStringId, '[name]' FilterValue, 1 sortOrder WHERE EXISTS (" +
            "SELECT 1 FROM tblPOSRequestForDeinstall WHERE OrgstructureId NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR OrgstructureID IS NULL) " +
            "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * POS types reached from requests through tblPOS, so types with no request are not offered.
     */
    private static final String GET_POS_TYPES_FOR_FILTER = "SELECT types.POSType_Id FilterIntId, '' FilterStringId, POSType_Name FilterValue FROM tblPOSTypes types " +
            "INNER JOIN (SELECT DISTINCT pt.POSType_Id FROM tblPOSRequestForDeinstall r INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
            ") usedTypes ON usedTypes.POSType_Id = types.POSType_Id ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Customers that own an outlet named in a request; Cust_Id is matched against o.Cust_Id in
     * getFilterStr.
     */
    private static final String GET_SYNC_POINT_FOR_FILTER = "SELECT DISTINCT c.Cust_Id FilterIntId, '' FilterStringId, c.Cust_Name FilterValue, 0 sortOrder FROM tblCustomers c " +
            "INNER JOIN tblOutlets tbo ON c.Cust_Id = tbo.Cust_Id INNER JOIN (SELECT DISTINCT p.Ol_Id FROM tblPOSRequestForDeinstall p) r ON tbo.OL_Id = r.Ol_Id " +
            "ORDER BY FilterValue COLLATE LOCALIZED ASC ";

    /**
     * Holds one built list query; callers can keep the instance and call update when the filter
     * state changes instead of creating a new one.
     */
    public static class DbUnInstallListCmd {
        /**
         * Finished SQL with all placeholders replaced; set by the constructor and replaced by each
         * update.
         */
        private String mSqlCmd;

        public DbUnInstallListCmd(RelocationFilterState filterState) {
            update(filterState);
        }

        /**
         * Runs the stored SQL anew on each call, so the result reflects the database at call time,
         * not at build time.
         */
        public List<UnInstallationModel> getItems() {
            return RelocationDao.get().getUnInstallationModels(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd from the filter state; B_BAT_MODE is also read here, so a change of
         * that preference takes effect only on the next update.
         */
        public void update(RelocationFilterState filterState) {
            // Rows of tblPOSRequestForDeinstall_E replace base rows with the same RequestId. The
            // inner joins drop requests without a POS, type, group or status lookup. The x
            // subquery is an aggregate without GROUP BY, so it always yields exactly one row and
            // never multiplies the list; when no preference row exists its sums are NULL, the CASE
            // is false and the plain outlet name and address are used.
            StringBuilder sql = new StringBuilder("SELECT r.RequestId, r.RequestStatus, r.SynchronizedStatus, r.WasChanged, r.SyncStatus, r.IsExported, gl.LValue StatusName, p.Serial_No, " +
                    "pt.POSType_Name, julianday(r.Date, 'localtime', 'start of day') Date, julianday(r.ExpectedDate, 'localtime', 'start of day') ExpectedDate, " +
                    "r.OrgstructureName, w.Name POSW_Name, CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, p.Invent_No, o.OL_Id, w.ExternalCode POSW_ExternalCode, o.Ol_Code " +
                    "FROM ( SELECT RequestId, RequestStatus, SynchronizedStatus, WasChanged, OrgstructureId, OrgstructureName, SyncStatus, Date, ExpectedDate, POSW_ID, Ol_Id, POS_Id, OrgstructureId, IsExported " +
                    "FROM tblPOSRequestForDeinstall_E UNION ALL " +
                    "SELECT RequestId, RequestStatus, SynchronizedStatus, WasChanged, OrgstructureId, OrgstructureName, SyncStatus, Date, ExpectedDate, POSW_ID, Ol_Id, POS_Id, OrgstructureId, IsExported " +
                    "FROM tblPOSRequestForDeinstall pr " +
                    "WHERE NOT EXISTS ( SELECT 1 FROM tblPOSRequestForDeinstall_E e WHERE e.RequestId = pr.RequestId ) ) r " +
                    "LEFT JOIN tblPOSWarehouses w ON w.POSW_ID = r.POSW_ID LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_Id " +
                    "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
                    "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
                    "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
                    "INNER JOIN tblGlobalLookup gl ON gl.LKey == r.RequestStatus " +
                    "LEFT JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id " +
                    "LEFT JOIN (" +
                    "SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, " +
                    "sum(pref_id=-15 and prefValue='1') useRealName " +
                    "FROM tblPreferences WHERE Pref_Id IN(-15,-16) " +
                    ") x  " +
                    "WHERE gl.TableName = 'pos.tblRequestForDeinstall' AND gl.FieldName = 'RequestStatus' [search] [filter] ORDER BY [sort], r.RequestStatus ASC, r.OrgstructureName ASC");

            // set sort type
            int sortPos = sql.indexOf("[sort]");
            // Each placeholder's position is looked up right before its replacement, because an
            // earlier replacement changes the string length; 6, 8 and 8 are the lengths of
            // "[sort]", "[search]" and "[filter]". getSortOrder must give a non-empty ORDER BY
            // expression, as a comma follows it.
            sql.replace(sortPos, sortPos + 6, filterState.getSortOrder());

            // set search string
            int searchPos = sql.indexOf("[search]");
            // Search text is matched against serial and inventory numbers, POS group, outlet id,
            // code, names and address, and warehouse external code.
            sql.replace(searchPos, searchPos + 8, Utils.genSearchStr(new String[]{"p.Serial_No", "p.Invent_No", "pg.POSGroup_Name", "o.OL_Id","w.ExternalCode", "o.Ol_Code", "o.OLAddress", "o.OLName", "o.OLTradingName"}, filterState.getSearchFilter()));

            // add filter
            int filterPos = sql.indexOf("[filter]");
            // The filter text sits after the fixed WHERE conditions, so each fragment getFilterStr
            // emits begins with AND.
            sql.replace(filterPos, filterPos + 8, getFilterStr(filterState));

            mSqlCmd = sql.toString();
        }

        /**
         * Appends one AND condition per active filter, so all chosen filters must hold together;
         * with none active it returns an empty string.
         */
        private String getFilterStr(RelocationFilterState filterState) {
            String filterStr = "";

            if (filterState.isOnlyUnConfirmed()) {
                // In B_BAT_MODE the narrower subquery is used: Status 2 and RequestStatus 1 only,
                // with the same preference for _E rows.
                filterStr = filterStr + "AND r.RequestId IN ( "
                        + (Preferences.getObj().B_BAT_MODE.get()
                            ? GET_DEFAULT_FILTER_BAT
                            : GET_DEFAULT_FILTER) + " ) ";
            }

            // The status id is written into the SQL as a number, without quotes.
            if (filterState.getStatusId() != FAKE_INT_ID) {
                filterStr = filterStr + " AND r.RequestStatus = " + filterState.getStatusId() + " ";
            }

            if (filterState.getOrgStructureId() != null && !filterState.getOrgStructureId().isEmpty()) {
                if (filterState.getOrgStructureId().equals(FAKE_STRING_ID)) {
                    filterStr = filterStr + " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
                } else {
                    // Apostrophes are doubled so the id stays a single SQL string literal, for
                    // example ab'c becomes 'ab''c'.
                    filterStr = filterStr + " AND r.OrgStructureID = '" + filterState.getOrgStructureId().replace("'", "''") + "' ";
                }
            }

            if (filterState.getPosTypeId() != FAKE_INT_ID) {
                filterStr = filterStr + " AND pt.POSType_Id = " + filterState.getPosTypeId() + " ";
            }

            // equals is called on the value, so it is an object that is unboxed for this
            // comparison and must not be null.
            if (filterState.getExpectedDate() != Double.MIN_VALUE) {
                if (filterState.getExpectedDate().equals(FAKE_DOUBLE_ID)) {
                    filterStr = filterStr + " AND r.ExpectedDate IS NULL ";
                } else {
                    // Matches by local calendar day, so a request at any time on the chosen day is
                    // included. The filter value is already a local start of day.
                    filterStr = filterStr + " AND julianday(r.ExpectedDate, 'localtime', 'start of day') = " + filterState.getExpectedDate() + " ";
                }
            }

            // Same rule as the expected date, applied to r.Date.
            if (filterState.getAcceptanceDate() != Double.MIN_VALUE) {
                if (filterState.getAcceptanceDate().equals(FAKE_DOUBLE_ID)) {
                    filterStr = filterStr + " AND r.Date IS NULL ";
                } else {
                    filterStr = filterStr + " AND julianday(r.Date, 'localtime', 'start of day') = " + filterState.getAcceptanceDate() + " ";
                }
            }

            // Brand is matched by name, as the brand options carry no numeric id; quotes are
            // doubled as for the org structure.
            if (filterState.getPosBrand() != null && !filterState.getPosBrand().isEmpty()) {
                filterStr = filterStr + " AND pb.POSBrand_Name = '" + filterState.getPosBrand().replace("'", "''") + "' ";
            }

            // A null sync point id counts as no filter, and the null check comes first so the id
            // is not unboxed when null.
            if (filterState.getSyncPointId() != null && filterState.getSyncPointId() != FAKE_INT_ID) {
                filterStr = filterStr + " AND o.Cust_Id = " + filterState.getSyncPointId() + " ";
            }

            return filterStr;
        }
    }

    /**
     * Status options need no localized label, as this query has no "other" row.
     */
    public static List<ListItemValueModel> getStatusFilter() {
        return FiltersDao.get()
                .getListItemValueModels(GET_STATUS_FOR_FILTER)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * The [name] placeholder is replaced by the localized label of the "other" row before the
     * query runs.
     */
    public static List<ListItemValueModel> getOrgstructureFilter(Context context) {
        String sql = GET_ORG_STRUCTURE_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get()
                .getListItemValueModels(sql)
                .asList(entity -> new ListItemValueModel(entity));
    }

    public static List<ListItemValueModel> getPosTypeFilter() {
        return FiltersDao.get()
                .getListItemValueModels(GET_POS_TYPES_FOR_FILTER)
                .asList(entity -> new ListItemValueModel(entity));
    }

    public static List<ListItemValueModel> getAcceptanceDateFilter(Context context) {
        String sql = GET_ACCEPTANCE_DATES_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get()
                .getListItemValueModels(sql)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * Option ids are Julian day strings or '-1.0', which the filter state hands back for
     * getFilterStr to compare.
     */
    public static List<ListItemValueModel> getExpectedDateFilter(Context context) {
        String sql = GET_EXPECTED_DATES_FOR_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get()
                .getListItemValueModels(sql)
                .asList(entity -> new ListItemValueModel(entity));
    }

    public static List<ListItemValueModel> getPosBrandFilter(Context context) {
        String sql = GET_POS_BRANDS_FOT_FILTER
                .replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row));
        return FiltersDao.get()
                .getListItemValueModels(sql)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * The context is not read; the sync point query has no placeholder.
     */
    public static List<ListItemValueModel> getSyncPointFilter(Context context) {
        return FiltersDao.get()
                .getListItemValueModels(GET_SYNC_POINT_FOR_FILTER)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * The SQL is built when the command is created, so getItems can be called at once.
     */
    public static DbUnInstallListCmd getUnInstallationList(RelocationFilterState filterState) {
        return new DbUnInstallListCmd(filterState);
    }
}
