/*
 * Builds and runs the SQLite queries behind the supervisor's repair-request confirmation screen.
 * These cover the filtered, searched and sorted request list, counts of requests awaiting action,
 * status names, the option lists for each filter, and status changes saved as edited copies. Most
 * list and count queries merge tblPOSRepairs_E with tblPOSRepairs, using a request's edited copy
 * in place of its base row. initTempTable must fill tmpDisabledRequests before the list or filter
 * queries run, because each of them inner joins on that id set. StatusMatrix role checks (M2, OS,
 * or neither) and the BAT mode preference decide which status codes and which id set apply.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairDao;
import com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairRequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RepairsListFilterStateHolder;
import com.solroren.sw.supervisor.requests.repairs.confirmation.StatusMatrix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Only static SQL text and static methods. Bracketed placeholders such as [statuses],
 * [REPAIR_IDS], [name], [status] and [filter] are swapped by plain text replacement before a query
 * runs, so whatever replaces them becomes part of the SQL as written.
 */
public class DbRepairsList {
    // Id of the date filter's "others" row; -1 is no day's Julian day, and the filter is off at Double.MIN_VALUE.
    public static final double FAKE_DOUBLE_ID = -1d;
    /**
     * Value of an int filter in the state holder that means the filter is off. getFilterStr adds
     * no clause for status, POS type, breakage, service centre or sync point when it sees this
     * value.
     */
    public static final int FAKE_INT_ID = Integer.MIN_VALUE;
    // Id of the service centre and sync point filters' "others" rows; those filters are off at FAKE_INT_ID.
    public static final int OTHERS_INT_ID = Integer.MIN_VALUE + 1;
    /**
     * FilterStringId of the 'others' row in the warehouse and org-structure option lists.
     * getFilterStr turns it into a clause matching requests whose id is null or absent from the
     * reference table.
     */
    public static final String FAKE_STRING_ID = "FAKE_STRING_ID";

    /**
     * Subquery listing the warehouses of the current user's org units and all their descendants.
     * The recursive CTE starts from the units in tblMobileModuleUserByOrgStructure and keeps
     * adding each unit whose ParentId matches one already found. It is wrapped in parentheses so
     * it can follow IN directly, and callers pair it with 'OR POSW_ID IS NULL' so requests without
     * a warehouse also pass.
     */
    private static final String PART_FOR_WAREHOUSES_BY_ORGSTRUCURE = "( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN ( WITH RECURSIVE ra AS ( SELECT os.OrgStructureID, os.ParentId FROM tblOrganizationalStructure os WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) UNION ALL SELECT s.OrgStructureID, s.ParentId FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID ) SELECT ra.OrgStructureID FROM ra ) ) ";

    /**
     * BAT-mode count for BAT_AM/SV users: requests with Status 0, RepairStatus 2 and no warehouse.
     * It reads tblPOSRepairs only, so local edits in tblPOSRepairs_E do not affect it.
     */
    private static final String BAT_MODE_GET_COUNT_OF_REQUESTS_TO_APPLY = "SELECT count(*) FROM tblPOSRepairs WHERE Status=0 AND RepairStatus=2 AND POSW_ID IS NULL";
    /**
     * The inner UNION ALL yields each request once: its tblPOSRepairs_E row if one exists,
     * otherwise its tblPOSRepairs row (the NOT EXISTS). The warehouse-scope test applies to the
     * base rows. A row counts when RepairStatus is 2, its local Status still equals
     * SynchronizedStatus, SyncStatus is 0, and Status is in the [statuses] list chosen by role.
     */
    private static final String GET_COUNT_OF_UNCONFIRMED_INCLUDE_TEMP_REQUESTS = "SELECT count(*) FROM (SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs_E UNION ALL SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs pr WHERE NOT EXISTS( SELECT 1 FROM tblPOSRepairs_E e WHERE e.POSRepairs_Id = pr.POSRepairs_Id) AND (pr.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " OR pr.POSW_ID IS NULL) ) WHERE RepairStatus == 2 AND SynchronizedStatus == Status AND SyncStatus = 0 AND Status IN([statuses]) ";
    /**
     * Same count over tblPOSRepairs alone, so edits saved locally but not yet synced are ignored.
     */
    private static final String GET_COUNT_OF_UNCONFIRMED_EXCLUDE_TEMP_REQUESTS = "SELECT count(*) FROM (SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs pr WHERE (pr.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " OR pr.POSW_ID IS NULL) ) WHERE RepairStatus == 2 AND SynchronizedStatus == Status AND SyncStatus = 0 AND Status IN([statuses]) ";

    /**
     * Counts requests in status 0 with at least one linked breakage whose NeedM2Approve is above
     * 0. For example, a request linked to breakages with NeedM2Approve 0 and 1 gets max 1 and
     * counts once. Because Status must be 0, none of these rows fall into the main count's status
     * lists, so the two counts summed later never overlap.
     */
    private static final String GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_INCLUDE_TEMP = "SELECT count(*) FROM ( SELECT max(b.NeedM2Approve) needApprove FROM ( SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs_E UNION ALL SELECT p.POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs p WHERE NOT EXISTS( SELECT 1 FROM tblPOSRepairs_E e WHERE e.POSRepairs_Id = p.POSRepairs_Id ) AND (p.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " OR p.POSW_ID IS NULL) )r INNER JOIN tblPOSRepairsBreakagesLinks bl ON r.POSRepairs_Id = bl.POSRepairs_Id INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id WHERE r.RepairStatus == 2 AND r.SynchronizedStatus == r.Status AND r.SyncStatus = 0 AND r.Status = 0 GROUP BY r.POSRepairs_Id HAVING needApprove > 0 ) ";
    /**
     * Same count over tblPOSRepairs only, with the warehouse-scope test applied to every row.
     */
    private static final String GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_EXCLUDE_TEMP = "SELECT count(*) FROM ( SELECT max(b.NeedM2Approve) needApprove, r.RepairStatus, r.Status, r.SynchronizedStatus, r.SyncStatus FROM tblPOSRepairs r INNER JOIN tblPOSRepairsBreakagesLinks bl ON r.POSRepairs_Id = bl.POSRepairs_Id INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id WHERE r.RepairStatus == 2 AND r.SynchronizedStatus == r.Status AND r.SyncStatus = 0 AND r.Status = 0 AND (r.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " OR r.POSW_ID IS NULL) GROUP BY r.POSRepairs_Id HAVING needApprove > 0) ";
    /**
     * For each listed id in warehouse scope that has at least one linked breakage, returns the
     * largest NeedM2Approve. The inner joins mean ids without breakages return no row.
     */
    private static final String GET_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES = "SELECT r.POSRepairs_Id, max(b.NeedM2Approve) FROM tblPOSRepairs r INNER JOIN tblPOSRepairsBreakagesLinks bl ON r.POSRepairs_Id = bl.POSRepairs_Id INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id WHERE r.POSRepairs_Id IN ([REPAIR_IDS]) AND (r.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " OR r.POSW_ID IS NULL) GROUP BY r.POSRepairs_Id ";

    /**
     * Keyed by POSRepairs_Id, so inserting an id twice violates the key. For that reason
     * initTempTable combines the M2 and OS sets with UNION, which removes duplicates.
     */
    private static final String MAKE_TEMP_TABLE_WITH_DISABLED_REQUESTS = "CREATE TABLE IF NOT EXISTS tmpDisabledRequests (POSRepairs_Id INTEGER PRIMARY KEY NOT NULL)";
    /**
     * Empties the id set but keeps the table. Together with CREATE TABLE IF NOT EXISTS this gives
     * a fresh set on every initTempTable run.
     */
    private static final String REMOVE_TEMP_DISABLED_REQUESTS = "DELETE FROM tmpDisabledRequests";

    /**
     * Fragment beginning with OR, spliced after a status test. It also admits requests in Status 0
     * whose synced status is 0, that lie in warehouse scope, and that have a breakage with
     * NeedM2Approve above 0 (max per request via HAVING). It repeats the warehouse subquery
     * inline.
     */
    private static final String NEW_STATUS_QUERY = "OR ( Status = 0 AND r.POSRepairs_Id IN ( SELECT nfm2.POSRepairs_Id FROM tblPOSRepairs nfm2 INNER JOIN tblPOSRepairsBreakagesLinks bl ON nfm2.POSRepairs_Id = bl.POSRepairs_Id INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id WHERE nfm2.SynchronizedStatus = 0 AND (nfm2.POSW_ID IN ( SELECT pw.POSW_ID FROM tblPOSWarehousesByOrganizationalStructure pw WHERE pw.OrgStructureID IN ( WITH RECURSIVE ra AS ( SELECT os.OrgStructureID, os.ParentId FROM tblOrganizationalStructure os WHERE os.OrgStructureID IN (SELECT OrgStructureID FROM tblMobileModuleUserByOrgStructure) UNION ALL SELECT s.OrgStructureID, s.ParentId FROM tblOrganizationalStructure s,ra ON s.ParentId = ra.OrgStructureID ) SELECT ra.OrgStructureID FROM ra ) )  OR nfm2.POSW_ID IS NULL) GROUP BY nfm2.POSRepairs_Id HAVING max(b.NeedM2Approve) > 0)) ";

    /**
     * Ids an M2 user may act on: RepairStatus 2, and either synced status 14 or 20, a
     * POSRepairsDate within the last 30 days, or the Status 0 case from NEW_STATUS_QUERY. Reads
     * tblPOSRepairs only.
     */
    private static final String GET_ENABLED_REPAIRS_FOR_M2 = "SELECT r.POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, POSRepairsDate, SyncStatus FROM tblPOSRepairs ) r " +
            "WHERE r.RepairStatus == 2 AND ((r.SynchronizedStatus IN(14, 20) OR date(r.POSRepairsDate) > DATETIME('now','-30 days')) " +
            NEW_STATUS_QUERY +
            ")";
    /**
     * Ids an OS user may act on: RepairStatus 2, and either a synced status in the OS list or a
     * POSRepairsDate within the last 30 days.
     */
    private static final String GET_ENABLED_REPAIRS_FOR_OS = "SELECT POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, POSRepairsDate, SyncStatus FROM tblPOSRepairs ) WHERE RepairStatus == 2 AND (SynchronizedStatus IN(2, 10, 11, 15, 17, 19, 22, 24) OR date(POSRepairsDate) > DATETIME('now','-30 days')) ";
    /**
     * Ids for users with neither role: RepairStatus 2 requests from the last 30 days. When
     * preference 668 holds '1', the EXISTS is true for every row, so all RepairStatus 2 requests
     * are included.
     */
    private static final String GET_ENABLED_REPAIRS_FOR_FOR_VIEW = "SELECT POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, POSRepairsDate, SyncStatus FROM tblPOSRepairs ) WHERE RepairStatus=2 AND (date(POSRepairsDate) > DATETIME('now','-30 days') OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1'))";
    /**
     * Template for the 'only unconfirmed' list clause. It uses the same edited-or-base merge as
     * the count queries and keeps RepairStatus 2 rows with no pending status change (Status equals
     * SynchronizedStatus, SyncStatus 0). Status must be in [statuses] or match [new_status_query],
     * which getFilterStr fills with NEW_STATUS_QUERY or an empty string.
     */
    private static final String DEFAULT_FILTER = "SELECT POSRepairs_Id FROM ( SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs_E UNION ALL SELECT POSRepairs_Id, RepairStatus, Status, SynchronizedStatus, SyncStatus FROM tblPOSRepairs p WHERE NOT EXISTS( SELECT 1 FROM tblPOSRepairs_E e WHERE e.POSRepairs_Id = p.POSRepairs_Id ) ) WHERE RepairStatus == 2 AND SynchronizedStatus == Status AND SyncStatus = 0 AND (Status IN([statuses]) [new_status_query])";

    /**
     * Main list query. r is each request in its latest local form. Inner joins drop requests
     * missing a POS, POS type, status name, or membership in tmpDisabledRequests. Left joins keep
     * requests whose service centre, unit, warehouse or outlet is missing, leaving those names
     * null. The text from getFilterStr only ever starts with AND or is empty, so it can sit after
     * the fixed WHERE terms. The warehouse-scope test after it always applies.
     */
    private static final String GET_REPAIRS_LIST =
            "SELECT r.POSRepairs_Id, r.Status, r.SynchronizedStatus, "
            + "gl.LValue StatusName, r.WasChanged, p.Serial_No, pt.POSType_Name, "
            + "r.POSRepairsDate, os.name OrgStructureName, "
            + "sc.POSSC_Name ServiceCenterName, (SELECT group_concat(POSBreakage_Name, ', ') FROM tblPOSBreakage WHERE POSBreakage_Id IN( SELECT POSBreakage_Id FROM tblPOSRepairsBreakagesLinks WHERE r.POSRepairs_Id = POSRepairs_Id AND Status = 2 ) )Breakages, w.Name POSW_Name, w.ExternalCode, o.OLName OLLegalName, o.OLTradingName, "
            + "p.Invent_No, o.Ol_Id, o.Ol_Code, o.OLAddress "
            + "FROM (SELECT POSRepairs_Id, Status, SynchronizedStatus, WasChanged, POSRepairsDate, POSSC_ID, OrgStructureID, POSW_ID, OL_Id, POS_Id, Cust_Id FROM tblPOSRepairs_E UNION ALL SELECT POSRepairs_Id, Status, SynchronizedStatus, WasChanged, POSRepairsDate, POSSC_ID, OrgStructureID, pr.POSW_ID, OL_Id, POS_Id, Cust_Id FROM tblPOSRepairs pr WHERE NOT EXISTS( SELECT 1 FROM tblPOSRepairs_E e WHERE e.POSRepairs_Id = pr.POSRepairs_Id ) ) r "
            + "LEFT JOIN tblPOSServiceCentres sc ON sc.POSSC_ID = r.POSSC_ID "
            + "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = r.OrgStructureID "
            + "LEFT JOIN tblPOSWarehouses w ON w.POSW_ID = r.POSW_ID "
            + "LEFT JOIN tblOutlets o ON o.OL_Id = r.OL_Id "
            + "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id "
            + "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id "
            + "INNER JOIN tblGlobalLookup gl ON gl.LKey == r.Status "
            + "INNER JOIN tmpDisabledRequests t ON t.POSRepairs_Id = r.POSRepairs_Id "
            + "WHERE gl.TableName = 'pos.tblRepairs' AND gl.FieldName = 'Status' "
            + "[search] "
            + "[filter] AND (r.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " "
            + "OR r.POSW_ID IS NULL) "
            + "ORDER BY [sort] ";

    /**
     * [statuses] becomes a derived table of literal rows built by getStatusModel. The join to
     * tblGlobalLookup returns only keys that have a pos.tblRepairs Status name, so unknown keys
     * simply produce no row.
     */
    private static final String GET_NAMES_FOR_STATUSES = "SELECT LKey, LValue FROM " +
            "([statuses]) a " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey == a.Status " +
            "WHERE gl.TableName = 'pos.tblRepairs' AND gl.FieldName = 'Status' ";

    /**
     * Date options: one row per distinct local calendar day among requests in the id set.
     * FilterStringId holds that day's Julian day number as text and the label is dd.mm.yyyy.
     * getFilterStr later compares the chosen value with the same julianday(..., 'localtime',
     * 'start of day') form, so both sides match. The 'others' row carries FAKE_DOUBLE_ID, which
     * Java renders as '-1.0', and appears only when some request has no date.
     */
    private static final String GET_ACCEPTANCE_DATES_FOR_FILTER =
            "SELECT -1 FilterIntId, " +
                    "CAST(POSRepairsDate AS TEXT) FilterStringId, " +
                    "strftime('%d.%m.%Y', POSRepairsDate) FilterValue, " +
                    "0 sortOrder " +
                    "FROM (" +
                        "SELECT DISTINCT julianday(POSRepairsDate, 'localtime', 'start of day') POSRepairsDate " +
                        "FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                        "WHERE POSRepairsDate NOT NULL " +
                        "ORDER BY POSRepairsDate ASC" +
                    ") " +
                    "UNION ALL " +
                    "SELECT -1 FilterIntId, " +
                    "'" + FAKE_DOUBLE_ID + "' FilterStringId, " +
                    "'[name]' FilterValue, " +
                    "1 sortOrder WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE POSRepairsDate IS NULL) " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * POS types used by at least one request in the id set. A POS whose type row is missing adds
     * nothing, because of the inner joins. This list has no 'others' row.
     */
    private static final String GET_POS_TYPES_FOR_FILTER =
            "SELECT types.POSType_Id FilterIntId, " +
                    "'' FilterStringId, " +
                    "POSType_Name FilterValue " +
                    "FROM tblPOSTypes types " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT pt.POSType_Id " +
                        "FROM tblPOSRepairs r " +
                        "INNER JOIN tblPOS p ON p.POS_Id = r.POS_Id " +
                        "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
                        "INNER JOIN tmpDisabledRequests t ON r.POSRepairs_Id = t.POSRepairs_Id " +
                    ") usedTypes ON usedTypes.POSType_Id = types.POSType_Id " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Breakages linked to at least one request in the id set. DISTINCT collapses repeats that come
     * from several requests sharing a breakage.
     */
    private static final String GET_BREAKAGES_FOR_FILTER =
            "SELECT DISTINCT b.POSBreakage_Id FilterIntId, " +
                    "'' FilterStringId, " +
                    "b.POSBreakage_Name FilterValue " +
                    "FROM tblPOSRepairsBreakagesLinks bl " +
                    "INNER JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
                    "INNER JOIN tmpDisabledRequests t ON t.POSRepairs_Id = bl.POSRepairs_Id " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Warehouses used by requests in the id set. They are kept when preference 668 is '1' or when
     * the warehouse is in the user's scope; that WHERE belongs to the first SELECT only. The
     * second SELECT adds the FAKE_STRING_ID 'others' row when any request has a null warehouse or
     * one missing from tblPOSWarehouses. sortOrder 1 places that row after the named ones.
     */
    private static final String GET_WAREHOUSES_FOR_FILTER =
            "SELECT -1 FilterIntId, " +
                    "w.POSW_ID FilterStringId, " +
                    "Name FilterValue, " +
                    "0 sortOrder " +
                    "FROM tblPOSWarehouses w " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT POSW_ID " +
                        "FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                    ") r ON w.POSW_ID = r.POSW_ID " +
                    "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1') " +
                    "OR w.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " " +
                    "UNION ALL " +
                    "SELECT -1 FilterIntId, " +
                    "'" + FAKE_STRING_ID + "' FilterStringId, " +
                    "'[name]' FilterValue, " +
                    "1 sortOrder " +
                    "WHERE EXISTS " +
                        "(SELECT 1 FROM tblPOSRepairs " +
                        "WHERE POSW_ID NOT IN(SELECT POSW_ID FROM tblPOSWarehouses) OR POSW_ID IS NULL) " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Status names in use among requests in the id set that lie in warehouse scope. Status values
     * are read from tblPOSRepairs, and DISTINCT keeps each key once.
     */
    private static final String GET_STATUS_FOR_FILTER =
            "SELECT DISTINCT LKey FilterIntId, " +
                    "'' FilterStringId, " +
                    "LValue FilterValue " +
                    "FROM tblGlobalLookup gl " +
                    "INNER JOIN (" +
                        "SELECT Status, POSW_ID FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                    ") r ON gl.LKey = r.Status " +
                    "WHERE TableName = 'pos.tblRepairs' AND FieldName = 'Status' " +
                    "AND (r.POSW_ID IN " + PART_FOR_WAREHOUSES_BY_ORGSTRUCURE + " " +
                    "OR r.POSW_ID IS NULL) " +
                    "ORDER BY FilterValue COLLATE LOCALIZED ";

    /**
     * Org units used by requests in the id set. The 'others' row (FAKE_STRING_ID) is added when a
     * request has a null unit or one missing from tblOrganizationalStructure.
     */
    private static final String GET_ORG_STRUCTURE_FOR_FILTER =
            "SELECT -1 FilterIntId, " +
                    "os.OrgStructureID FilterStringId, " +
                    "Name FilterValue, " +
                    "0 sortOrder " +
                    "FROM tblOrganizationalStructure os " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT OrgStructureID " +
                        "FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                    ") r ON r.OrgStructureID = os.OrgStructureID " +
                    "UNION ALL " +
                    "SELECT -1 FilterIntId, " +
                    "'" + FAKE_STRING_ID + "' FilterStringId, " +
                    "'[name]' FilterValue, " +
                    "1 sortOrder " +
                    "WHERE EXISTS " +
                        "(SELECT 1 FROM tblPOSRepairs " +
                            "WHERE OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) " +
                            "OR OrgStructureID IS NULL) " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Outlet label is OLTradingName when preference -15 is '1', else OLName. The LEFT JOIN adds
     * one aggregate row to every outlet, with useRealName 1 or more when that preference matches,
     * 0 when it does not, and NULL with no rows; CASE treats 0 and NULL as false. The 'others'
     * row's FilterStringId is -2147483648, which getFilterStr compares with getOutletId.
     */
    private static final String GET_OUTLETS_FOR_FILTER =
            "SELECT -1 FilterIntId, " +
                    "o.OL_Id FilterStringId, " +
                    "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END FilterValue, " +
                    "0 sortOrder " +
                    "FROM tblOutlets o " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT OL_Id " +
                        "FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                    ") r ON o.OL_Id = r.OL_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    " UNION ALL " +
                    "SELECT -1 FilterIntId, " +
                    "-2147483648 FilterStringId, " +
                    "'[name]' FilterValue, " +
                    "1 sortOrder " +
                    "WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE OL_Id NOT IN(SELECT OL_Id FROM tblOutlets) OR OL_Id IS NULL) " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Unlike warehouses, service-centre ids travel in FilterIntId. The 'others' row carries
     * OTHERS_INT_ID, which getFilterStr maps to requests with a null or unlisted POSSC_ID.
     */
    private static final String GET_SERVICE_CENTER_FOR_FILTER =
            "SELECT sc.POSSC_ID FilterIntId, " +
                    "'' FilterStringId, " +
                    "sc.POSSC_Name FilterValue, " +
                    "0 sortOrder " +
                    "FROM tblPOSServiceCentres sc " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT POSSC_ID " +
                        "FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                    ") r ON sc.POSSC_ID = r.POSSC_ID " +
                    "UNION ALL " +
                    "SELECT " + OTHERS_INT_ID + " FilterIntId, " +
                    "'' FilterStringId, " +
                    "'[name]' FilterValue, " +
                    "1 sortOrder " +
                    "WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE POSSC_ID NOT IN(SELECT POSSC_ID FROM tblPOSRepairs) OR POSSC_ID IS NULL) " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * Sync points are customers used by requests in the id set, with ids in FilterIntId. The
     * 'others' row carries OTHERS_INT_ID, which getFilterStr maps to requests with a null or
     * unlisted Cust_Id.
     */
    private static final String GET_SYNC_POINT_FOR_FILTER =
            "SELECT c.Cust_Id FilterIntId, " +
                    "'' FilterStringId, " +
                    "c.Cust_Name FilterValue, " +
                    "0 sortOrder " +
                    "FROM tblCustomers c " +
                    "INNER JOIN (" +
                        "SELECT DISTINCT Cust_id " +
                        "FROM tblPOSRepairs p " +
                        "INNER JOIN tmpDisabledRequests t ON p.POSRepairs_Id = t.POSRepairs_Id " +
                    ") r ON c.Cust_Id = r.Cust_id " +
                    "UNION ALL " +
                    "SELECT " + OTHERS_INT_ID + " FilterIntId, " +
                    "'' FilterStringId, " +
                    "'[name]' FilterValue, " +
                    "1 sortOrder " +
                    "WHERE EXISTS (SELECT 1 FROM tblPOSRepairs WHERE Cust_Id NOT IN(SELECT Cust_Id FROM tblPOSRepairs) OR Cust_id IS NULL) " +
                    "ORDER BY sortOrder ASC, FilterValue COLLATE LOCALIZED ";

    /**
     * User type ids of the org units linked to the mobile user; getCurrentUserTypes maps them to
     * StatusMatrix roles.
     */
    private static final String GET_USER_TYPES =
            "SELECT os.UserType_id FROM tblMobileModuleUser mu "
                    + "INNER JOIN tblOrganizationalStructureUserTypes os ON os.OrgStructureID = mu.OrgStructureID ";

    /**
     * Writes each listed request into tblPOSRepairs_E with the given Status, Comment, Dlm and
     * SyncStatus, and WasChanged 1. The first SELECT rewrites an existing edited copy; the second
     * starts one from tblPOSRepairs for ids without one, using the LEFT JOIN with IS NULL. Both
     * sources are aliased r, so [Comment] and [Dlm] may be literals or column references such as
     * r.Comment and r.Dlm. With an empty id list, SQLite's IN () matches nothing and nothing is
     * written.
     */
    private static final String SET_TEMP_STATUS_CHANGES =
             "REPLACE INTO tblPOSRepairs_E " +
                     "( POSRepairs_Id, POSRepairsDate, OL_Id, POSW_Id, POS_Id, DateRepairEnd, Comment, DateConfirm, Status, "
                        + "Dlm, WasChanged, IsFalseAlarm, NeedM2Approve, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, "
                        + "RepairStatus, SPComment, Cust_id, OrgStructureID,  POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, SyncStatus, "
                        + "SyncSessNo, IsRepeated, IsGuarantee) " +
                     "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POSW_Id, POS_Id, DateRepairEnd, [Comment], DateConfirm, [status], "
                        + "[Dlm], 1 , IsFalseAlarm, NeedM2Approve, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, "
                        + "RepairStatus, SPComment, Cust_id, OrgStructureID,  POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, [sync], "
                        + "SyncSessNo, IsRepeated, IsGuarantee " +
                     "FROM tblPOSRepairs_E r WHERE POSRepairs_Id IN ([REPAIR_IDS])" +
                        "UNION ALL " +
                     "SELECT r.POSRepairs_Id, r.POSRepairsDate, r.OL_Id, r.POSW_Id, r.POS_Id, r.DateRepairEnd, [Comment], r.DateConfirm, [status], "
                        + "[Dlm], 1 , r.IsFalseAlarm, r.NeedM2Approve, r.ModelCorrection, r.SerialNumberCorrection, r.ReleaseDateCorrection, "
                        + "r.RepairStatus, r.SPComment, r.Cust_id, r.OrgStructureID,  r.POSSC_ID, r.FBG1, r.FD4, r.FB1, r.IsDiagnostic, r.SynchronizedStatus, [sync], "
                        + "r.SyncSessNo, r.IsRepeated, r.IsGuarantee " +
                     "FROM tblPOSRepairs r " +
                     "LEFT JOIN tblPOSRepairs_E e ON r.POSRepairs_Id = e.POSRepairs_Id " +
                     "WHERE e.POSRepairs_Id IS NULL AND r.POSRepairs_Id IN ([REPAIR_IDS])";

    /**
     * BAT-mode history for approved ids. history merges edited history rows with base history for
     * requests that have no edited history. Rows with StatusCurrent 0 are copied into
     * tblPOSRepairsHistory_E. For each of them a new row is added with StatusPrevious 0, the new
     * status, the comment, the current local Julian day, and the user's first unit and its name.
     * That new row reuses the Id of the request's status 40 or 41 history row if one exists, else
     * takes uuid().
     */
    private static final String SET_TEMP_STATUS_CHANGES_HISTORY_APPROVED=
                   "WITH history AS " +
                        "(SELECT Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name FROM tblPOSRepairsHistory_E WHERE POSRepairs_Id IN([REPAIR_IDS]) " +
                        "UNION ALL " +
                        "SELECT Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name FROM tblPOSRepairsHistory h WHERE POSRepairs_Id IN([REPAIR_IDS]) AND POSRepairs_Id NOT IN(SELECT DISTINCT POSRepairs_Id FROM tblPOSRepairsHistory_E WHERE POSRepairs_Id IN([REPAIR_IDS])) " +
                        ") " +
                    "REPLACE INTO tblPOSRepairsHistory_E(Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name) " +
                        "SELECT Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name FROM history WHERE StatusCurrent=0 " +
                        "UNION ALL " +
                        "SELECT ifnull(h.Id, i.Id), i.POSRepairs_Id, i.Comment, i.Date, 0, i.Status, i.OrgstructureId, null, i.Name FROM " +
                        "(SELECT uuid() Id,POSRepairs_Id,[comment] Comment,julianday('now','localtime') Date,[status] Status,(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID,(SELECT o.Name FROM tblMobileModuleUser u, tblOrganizationalStructure o WHERE u.OrgStructureID=o.OrgStructureID LIMIT 1) Name FROM history WHERE StatusCurrent=0) i " +
                        "LEFT JOIN history h ON h.POSRepairs_Id=i.POSRepairs_Id AND h.StatusCurrent IN(40,41)";
    /**
     * Run in order for denied ids: first drop their edited history, then copy their base history
     * back, so the edited history matches tblPOSRepairsHistory again.
     */
    private static final String[] SET_TEMP_STATUS_CHANGES_HISTORY_DECLINED =
            new String[]{
                   "DELETE FROM tblPOSRepairsHistory_E WHERE POSRepairs_Id IN([REPAIR_IDS])",
                  "REPLACE INTO tblPOSRepairsHistory_E(Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name) SELECT Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name FROM tblPOSRepairsHistory WHERE POSRepairs_Id IN([REPAIR_IDS])"};

    /**
     * Holds the finished list SQL for one filter state. A caller can keep one instance and call
     * update, then getItems, whenever the state changes.
     */
    public static class DbRepairsListCmd {
        /**
         * Built once per update and reused by each getItems call until the next update.
         */
        private String mSqlCmd;

        /**
         * Private, so instances come only from getRepairsList. The SQL is ready as soon as
         * construction ends.
         */
        private DbRepairsListCmd(RepairsListFilterStateHolder state) {
            update(state);
        }

        /**
         * Runs the stored SQL anew on each call. Results depend on the current contents of
         * tmpDisabledRequests, so they change if initTempTable ran in between.
         */
        public List<RepairRequestModel> getItems() {
            return RepairDao.get().getRepairRequestModels(mSqlCmd);
        }

        /**
         * Each placeholder appears exactly once in GET_REPAIRS_LIST, so each indexOf finds it.
         * Replacement is by position, in the order sort, search, then filter.
         */
        public void update(RepairsListFilterStateHolder state) {
            StringBuilder sql = new StringBuilder();
            sql.append(GET_REPAIRS_LIST);

            // state.getSortOrder() is spliced after ORDER BY as written, so it must be valid SQL
            // order terms for the aliases in this query.
            int index = sql.indexOf("[sort]");
            sql.replace(index, index + "[sort]".length(), state.getSortOrder());

            index = sql.indexOf("[search]");
            // Utils.genSearchStr builds the search text for these columns from the current search
            // string. It fills [search], which sits between the fixed WHERE terms and [filter].
            sql.replace(index, index + "[search]".length(), Utils.genSearchStr(new String[] {
                    "p.Invent_No",
                    "pt.POSType_Name",
                    "o.Ol_Code",
                    "o.OLAddress",
                    "o.OLName",
                    "o.OLTradingName",
                    "p.Serial_No",
                    "o.Ol_Id",
                    "w.ExternalCode"
            }, state.getSearchFilter()));

            // getFilterStr returns either an empty string or a run of ' AND ...' clauses.
            index = sql.indexOf("[filter]");
            sql.replace(index, index + "[filter]".length(), getFilterStr(state));

            // Stored only after all three placeholders are replaced; getItems reads this value.
            mSqlCmd = sql.toString();
        }

        /**
         * Appends one AND clause per active filter and returns an empty string when none is
         * active. In BAT mode the unconfirmed clause takes status 0 requests if the user has type
         * BAT_AM/SV. Otherwise the status list depends on role: M2 and OS together get both lists
         * plus NEW_STATUS_QUERY, M2 alone gets 14 and 20 plus that fragment, and OS alone gets its
         * list without it. A user with neither role gets no unconfirmed clause at all.
         */
        private String getFilterStr(RepairsListFilterStateHolder state) {
            String filterStr = "";

            /* Show only unconfirmed repairs */
            if ((state.isOnlyUnConfirmed())) {
                // Read on every call, so a preference change takes effect on the next update.
                if (Preferences.getObj().B_BAT_MODE.get()) {
                    filterStr += " AND r.POSRepairs_Id IN "
                            + "(SELECT POSRepairs_Id FROM tblPOSRepairs WHERE Status=0 "
                            + "AND EXISTS(SELECT 1 FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id AND ut.UserType_ShortName='BAT_AM/SV')) ";
                } else {
                    if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.M2)
                            && StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.OS)) {
                        // Combined status list for a user holding both roles. NEW_STATUS_QUERY is
                        // added so that new Status 0 requests needing M2 approval also pass.
                        filterStr += " AND r.POSRepairs_Id IN ( "
                                + DEFAULT_FILTER.replace("[statuses]", "14, 20, 2, 10, 11, 15, 17, 19, 22, 24").replace("[new_status_query]", NEW_STATUS_QUERY)
                                + ") ";
                    } else {
                        if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.M2)) {
                            // M2 only: statuses 14 and 20, plus the new Status 0 requests admitted
                            // by NEW_STATUS_QUERY.
                            filterStr += " AND r.POSRepairs_Id IN ( "
                                    + DEFAULT_FILTER.replace("[statuses]", "14, 20").replace("[new_status_query]", NEW_STATUS_QUERY)

                                    + ") ";
                        } else {
                            if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.OS)) {
                                // OS only: [new_status_query] is replaced by an empty string, so
                                // Status 0 requests are not added.
                                filterStr += " AND r.POSRepairs_Id IN ( "
                                        + DEFAULT_FILTER.replace("[statuses]", "2, 10, 11, 15, 17, 19, 22, 24").replace("[new_status_query]", "")
                                        + ") ";
                            }
                        }
                    }
                }
            }

            /* Status Filter */
            if (state.getStatusId() != FAKE_INT_ID)
                filterStr += " AND r.Status = " + state.getStatusId() + " ";

            /* OrgStructure Filter */
            if (state.getOrgStructureId() != null && !state.getOrgStructureId().isEmpty())
                if (state.getOrgStructureId().equals(FAKE_STRING_ID))
                    filterStr += " AND (r.OrgStructureID NOT IN(SELECT OrgStructureID FROM tblOrganizationalStructure) OR r.OrgStructureID IS NULL) ";
                else
                    filterStr += " AND r.OrgStructureID = '" + state.getOrgStructureId().replace("'", "''") + "' ";

            /* POS Type Filter */
            if (state.getPosTypeId() != FAKE_INT_ID)
                filterStr += " AND pt.POSType_Id = " + state.getPosTypeId() + " ";

            /* Acceptance Date Filter */
            if (state.getAcceptanceDate() != Double.MIN_VALUE)
                if (state.getAcceptanceDate() == FAKE_DOUBLE_ID)
                    filterStr += " AND r.POSRepairsDate IS NULL ";
                else
                    filterStr += " AND julianday(r.POSRepairsDate, 'localtime', 'start of day') = " + state.getAcceptanceDate() + " ";

            /* Breakage Filter */
            if (state.getBreakageId() != FAKE_INT_ID)
                filterStr += " AND r.POSRepairs_Id IN (SELECT POSRepairs_Id FROM tblPOSRepairsBreakagesLinks WHERE POSBreakage_Id = " + state.getBreakageId() + ") ";

            /* POSW Filter */
            if (state.getPosWarehouseId() != null && !state.getPosWarehouseId().isEmpty())
                if (state.getPosWarehouseId().equals(FAKE_STRING_ID))
                    filterStr += " AND (r.POSW_ID NOT IN (SELECT POSW_ID FROM tblPOSWarehouses) OR r.POSW_ID IS NULL) ";
                else
                    filterStr += " AND r.POSW_ID = '" + state.getPosWarehouseId().replace("'", "''") + "' ";

            /* Outlet Filter */
            if (state.getOutletId() != Long.MIN_VALUE)
                if (state.getOutletId().equals(-2147483648L))
                    filterStr += " AND (r.OL_Id NOT IN (SELECT OL_Id FROM tblOutlets) OR r.OL_Id IS NULL) ";
                else
                    filterStr += " AND r.OL_Id = " + state.getOutletId() + " ";

            /* Service Center Filter */
            if (state.getServiceCenterId() != FAKE_INT_ID)
                if (state.getServiceCenterId().equals(OTHERS_INT_ID))
                    filterStr += " AND (r.POSSC_ID NOT IN (SELECT POSSC_ID FROM tblPOSServiceCentres) OR r.POSSC_ID IS NULL) ";
                else
                    filterStr += " AND r.POSSC_ID = " + state.getServiceCenterId() + " ";

            /* Sync Point Filter */
            if (state.getSyncPointId() != FAKE_INT_ID)
                if (state.getSyncPointId().equals(OTHERS_INT_ID))
                    filterStr += " AND (r.Cust_Id NOT IN (SELECT Cust_Id FROM tblCustomers) OR r.Cust_Id IS NULL) ";
                else
                    filterStr += " AND r.Cust_Id = " + state.getSyncPointId() + " ";

            // Example: status 3 chosen and org unit FAKE_STRING_ID gives ' AND r.Status = 3 '
            // followed by the null-or-unknown OrgStructureID clause. The date filter is off at
            // Double.MIN_VALUE and the outlet filter at Long.MIN_VALUE. Outlet id -2147483648
            // selects the 'others' case. String ids have single quotes doubled before they are
            // quoted.
            return filterStr;
        }
    }

    /**
     * get repairs list request
     */
    public static DbRepairsListCmd getRepairsList(RepairsListFilterStateHolder state) {
        // initTempTable must have filled tmpDisabledRequests before getItems runs, since the list
        // inner joins on it.
        return new DbRepairsListCmd(state);
    }

    /**
     * get count of repairs which required the confirmation to Supervisor
     *
     * @param excludeTemp true to count without the temporary changes from tblPOSRepairs_E
     */
    public static int getCountOfUnconfirmedRepairs(boolean excludeTemp) {
        // Stays 0 only when every summed row is 0.
        int count = 0;

        // BAT mode applies here only when the user also passes DbPosEquipment.isBatAMSV; otherwise
        // the role-based counts are used even in BAT mode.
        if (Preferences.getObj().B_BAT_MODE.get() && DbPosEquipment.isBatAMSV()) {
            count = MainDbProvider.queryForInt(BAT_MODE_GET_COUNT_OF_REQUESTS_TO_APPLY);
        } else {
            String mainQuery;

            if (excludeTemp) {
                mainQuery = GET_COUNT_OF_UNCONFIRMED_EXCLUDE_TEMP_REQUESTS;
            } else {
                mainQuery = GET_COUNT_OF_UNCONFIRMED_INCLUDE_TEMP_REQUESTS;
            }

            // Read once and reused by the first two branches below.
            boolean isCurrentUserM2 = StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.M2);
            String additionalQuery = GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_INCLUDE_TEMP;
            if (excludeTemp) {
                additionalQuery = GET_COUNT_OF_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES_EXCLUDE_TEMP;
            }
            String sql;

            // M2 with OS counts both status lists plus the M2-approval count. OS alone has no
            // second query, because new Status 0 requests are counted only for M2.
            if (isCurrentUserM2 && StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.OS)) {
                sql = mainQuery.replace("[statuses]", "14, 20, 2, 10, 11, 15, 17, 19, 22, 24") + " UNION ALL " + additionalQuery;
            } else if (isCurrentUserM2) {
                sql = mainQuery.replace("[statuses]", "14, 20") + " UNION ALL " + additionalQuery;
            } else if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.OS)) {
                sql = mainQuery.replace("[statuses]", "2, 10, 11, 15, 17, 19, 22, 24");
            } else {
                // Yields one row with 0, so a user with neither role gets a count of 0.
                sql = "SELECT 0";
            }

            // With UNION ALL the cursor has two rows, the main count and the M2-approval count,
            // and both are summed; for example 3 + 2 gives 5. The two never overlap, since the
            // approval count needs Status 0.
            try (Cursor c = MainDbProvider.query(sql)) {
                while (c.moveToNext()) {
                    count = count + c.getInt(0);
                }
            }
        }

        return count;
    }

    /**
     * Returns status key to name for the given keys. For keys {1, 5} the derived table is 'SELECT
     * 1 Status UNION SELECT 5 Status', and UNION removes repeated keys. Keys without a name in
     * tblGlobalLookup are missing from the result.
     */
    public static SparseArray<String> getStatusModel(Integer[] statusesKeys) {
        StringBuilder allStatuses = new StringBuilder();
        // Each Integer is unboxed, so every key must be non-null.
        for (int key : statusesKeys) {
            if (allStatuses.length() > 0) {
                allStatuses.append("UNION ");
            }

            allStatuses.append("SELECT ");
            allStatuses.append(key);
            allStatuses.append(" Status ");
        }

        String sqlCmd = GET_NAMES_FOR_STATUSES.replace("[statuses]", allStatuses.toString());
        SparseArray<String> sparseArray = new SparseArray<>();
        try (Cursor cursor = MainDbProvider.query(sqlCmd)) {
            while (cursor.moveToNext()) {
                // A SparseArray lookup later returns null for any key that had no name row.
                sparseArray.append(cursor.getInt(0), cursor.getString(1));
            }
        }

        return sparseArray;
    }

    /**
     * Maps user type ids 1, 43 and 19 to M2 and 20 to OS, and skips any other id. For example,
     * rows 19 and 20 give [M2, OS]. A user with several matching rows gets repeated entries; an
     * empty array means neither role.
     */
    public static StatusMatrix.UserType[] getCurrentUserTypes() {
        ArrayList<StatusMatrix.UserType> userList = new ArrayList<>();
        String sql = GET_USER_TYPES;
        try (Cursor cursor = MainDbProvider.query(sql)) {
            while (cursor.moveToNext()) {
                switch (cursor.getInt(0)) {
                    case 1:
                    case 43:
                    case 19:
                        userList.add(StatusMatrix.UserType.M2);
                        break;
                    case 20:
                        userList.add(StatusMatrix.UserType.OS);
                        break;
                    default:
                        break;
                }
            }
        }

        return userList.toArray(new StatusMatrix.UserType[userList.size()]);
    }

    /**
     * Passes "r.Comment" as the comment SQL, so the copied row keeps its current comment. The
     * given comment is used only for the BAT-mode history row.
     */
    public static int saveStatusChanges(Long[] repairIds, int newStatus, String comment) {
        return saveStatusChanges(repairIds, newStatus, "r.Comment", comment);
    }

    /**
     * comment is spliced into SQL as written, either a column reference or a quoted literal
     * prepared by the caller. commentForHistory passes through Utils.fixField and trim('...'), or
     * becomes null when empty. Returns the number of ids whose change StatusMatrix allowed.
     */
    public static int saveStatusChanges(Long[] repairIds, int newStatus, String comment, String commentForHistory) {
        // For an empty array this gives an empty string; the IN () queries then match nothing and
        // the result is 0.
        String ids = StringUtils.join(repairIds, ",");

        // Only ids found in tblPOSRepairs get an entry, so unknown ids fall into neither group
        // below.
        HashMap<Long, Integer> reqStatuses = new HashMap<>();
        try (Cursor c = MainDbProvider.query("SELECT POSRepairs_Id, SynchronizedStatus FROM tblPOSRepairs WHERE POSRepairs_Id IN (" + ids + ")")) {
            while (c.moveToNext()) {
                reqStatuses.put(c.getLong(0), c.getInt(1));
            }
        }

        StringBuilder approvedRequestsString = new StringBuilder();
        StringBuilder deniedRequestsString = new StringBuilder();
        int result = 0;

        StatusMatrix matrixStatus = StatusMatrix.getInstance();
        // The decision uses SynchronizedStatus from the base row, not the status in any edited
        // copy.
        for (long id : reqStatuses.keySet()) {
            if (matrixStatus.canChangeStatus(reqStatuses.get(id), newStatus)) {
                if (approvedRequestsString.length() > 0) {
                    approvedRequestsString.append(", ");
                }
                approvedRequestsString.append(id);
                result++;
            } else {
                if (deniedRequestsString.length() > 0) {
                    deniedRequestsString.append(", ");
                }
                deniedRequestsString.append(id);
            }
        }
        // Final copies, so the transaction lambda can use them.
        String finalApprovedRequestsString = approvedRequestsString.toString();
        String finalDeniedRequestsString = deniedRequestsString.toString();

        // All writes below commit or roll back together.
        MainDbProvider.runInTransaction(() -> {
            // Approved ids get the new Status, SyncStatus 1 and the current time as Dlm. With
            // SyncStatus no longer 0, these ids drop out of the unconfirmed counts and the
            // unconfirmed list.
            MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES
                    .replace("[REPAIR_IDS]", finalApprovedRequestsString)
                    .replace("[status]", String.valueOf(newStatus))
                    .replace("[sync]", String.valueOf(1))
                    .replace("[Comment]", comment)
                    .replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance()))));

            // Denied ids have Status reset to SynchronizedStatus, SyncStatus 0 and their previous
            // Dlm. Any pending change in the edited copy is undone, yet a copy with WasChanged 1
            // and the given comment is still written.
            MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES
                    .replace("[REPAIR_IDS]", finalDeniedRequestsString)
                    .replace("[status]", "r.SynchronizedStatus")
                    .replace("[sync]", String.valueOf(0))
                    .replace("[Comment]", comment)
                    .replace("[Dlm]", "r.Dlm"));

            // History rows are written only in BAT mode: new rows for approved ids, and a reset
            // for denied ids.
            if (Preferences.getObj().B_BAT_MODE.get()) {
                MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES_HISTORY_APPROVED
                        .replace("[REPAIR_IDS]", finalApprovedRequestsString)
                        .replace("[comment]", !TextUtils.isEmpty(commentForHistory) ? "trim('" + Utils.fixField(commentForHistory) + "')" : "null")
                        .replace("[status]", String.valueOf(newStatus)));

                //Clean if need
                for (String q : SET_TEMP_STATUS_CHANGES_HISTORY_DECLINED)
                    MainDbProvider.execSQL(q.replace("[REPAIR_IDS]", finalDeniedRequestsString));
            }
        });

        return result;
    }

    /**
     * Writes the comment into the request's edited copy, which a status change saved now or
     * earlier has made.
     */
    public static void saveComment(long repairId, String comment) {
        // Uses bound arguments, so the comment needs no quoting. If the request has no
        // tblPOSRepairs_E row, no row matches and nothing is stored.
        MainDbProvider.execSQL("UPDATE tblPOSRepairs_E SET Comment = ? WHERE POSRepairs_Id = ?", comment, repairId);
    }

    /**
     * Sets true for each id that has a breakage with NeedM2Approve above 0. It never sets false,
     * and it changes and returns the same map. keySet().toString() gives text like "[4, 9]", and
     * substring strips the brackets to "4, 9". An empty map gives "", and the IN () then matches
     * nothing.
     */
    public static HashMap<Long, Boolean> markRepairsWithBreakagesNeedM2Approved(HashMap<Long, Boolean> _repairIds) {
        String ids = _repairIds.keySet().toString();
        try(Cursor c = MainDbProvider.query(GET_NEW_REQUESTS_WITH_M2_NEED_APPROVED_BREAKAGES
                .replace("[REPAIR_IDS]", ids.substring(1, ids.length()-1)))) {
            while (c.moveToNext()) {
                // Column 1 is max(NeedM2Approve) per request.
                if (c.getShort(1) > 0) {
                    _repairIds.put(c.getLong(0), true);
                }
            }
        }

        return _repairIds;
    }

    /**
     * Takes no Context because this query has no 'others' row and so no [name] label.
     */
    public static List<ListItemValueModel> getStatusFilter() {
        return FiltersDao.get().getListItemValueModels(GET_STATUS_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * [name] becomes the localized 'others' label for the FAKE_STRING_ID row.
     */
    public static List<ListItemValueModel> getOrgstructureFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_ORG_STRUCTURE_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * Only POS types in use within the current id set.
     */
    public static List<ListItemValueModel> getPosTypeFilter() {
        return FiltersDao.get().getListItemValueModels(GET_POS_TYPES_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * The 'others' row uses the same localized label; its id text is FAKE_DOUBLE_ID.
     */
    public static List<ListItemValueModel> getAcceptanceDateFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_ACCEPTANCE_DATES_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * Breakages linked to requests in the current id set; no 'others' row.
     */
    public static List<ListItemValueModel> getBreakagesFilter() {
        return FiltersDao.get().getListItemValueModels(GET_BREAKAGES_FOR_FILTER)
                .asList(ListItemValueModel::new);
    }

    /**
     * Scope and preference 668 decide which named warehouses appear; the label fills the 'others'
     * row.
     */
    public static List<ListItemValueModel> getWarehousesFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_WAREHOUSES_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * The label fills the row whose FilterStringId is -2147483648.
     */
    public static List<ListItemValueModel> getOutletsFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_OUTLETS_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * The label fills the OTHERS_INT_ID row.
     */
    public static List<ListItemValueModel> getServiceCenterFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_SERVICE_CENTER_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * The label fills the OTHERS_INT_ID row for requests with no known customer.
     */
    public static List<ListItemValueModel> getSyncPointFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_SYNC_POINT_FOR_FILTER.replace("[name]", context.getResources().getString(R.string.label_request_to_repair_others_filter_fake_row)))
                .asList(ListItemValueModel::new);
    }

    /**
     * Creates and initiates temporary table for disabled requests list
     */
    public static void initTempTable() {
        // Creating, clearing and refilling happen in one transaction, so no caller ever sees a
        // half-built id set.
        MainDbProvider.runInTransaction(() -> {
                String sql = MAKE_TEMP_TABLE_WITH_DISABLED_REQUESTS;
                MainDbProvider.execSQL(sql);
                // Runs after the CREATE so the DELETE always has a table to act on.
                removeTempTableData();

                if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.M2)
                        && StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.OS)) {
                    // UNION removes ids found by both role queries before the insert, which keeps
                    // the primary key from being violated.
                    sql = "INSERT INTO tmpDisabledRequests SELECT POSRepairs_Id FROM ("
                            + GET_ENABLED_REPAIRS_FOR_M2
                            +" UNION " +
                            GET_ENABLED_REPAIRS_FOR_OS
                            + ")";
                } else if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.M2)) {
                    sql = "INSERT INTO tmpDisabledRequests "
                            + GET_ENABLED_REPAIRS_FOR_M2;
                } else if (StatusMatrix.getInstance().checkIfUserIs(StatusMatrix.UserType.OS)) {
                    sql = "INSERT INTO tmpDisabledRequests "
                            + GET_ENABLED_REPAIRS_FOR_OS;
                } else {
                    // Users with neither role get the view-only set of recent requests, or all
                    // RepairStatus 2 requests when preference 668 is '1'.
                    sql = "INSERT INTO tmpDisabledRequests "
                            + GET_ENABLED_REPAIRS_FOR_FOR_VIEW;
                }

                // Runs whichever statement the branches chose; each branch sets it.
                MainDbProvider.execSQL(sql);
        });
    }

    public static void removeTempTableData() {
        // Leaves tmpDisabledRequests empty, so list and filter queries return no rows until
        // initTempTable runs again.
        MainDbProvider.execSQL(REMOVE_TEMP_DISABLED_REQUESTS);
    }
}
