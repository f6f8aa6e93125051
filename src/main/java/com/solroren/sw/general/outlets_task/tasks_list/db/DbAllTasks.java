/*
 * Builds SQLite query text for outlet tasks by filling bracketed tokens in fixed templates with
 * String.replace, then hands the text to DAO or provider calls that run it. Two command classes
 * build the grouped list, one row per task template or one row per outlet, and keep the result in
 * the inherited mSqlCmd so that getGroupItems can run it later. The static child methods build and
 * run the expanded rows under one group at once, adding header rows with counts. Several queries
 * read preferences: the history-day count, the outlet name and address choice, and whether
 * last-sold colour bits are joined in. Further static methods return filter option lists, a task
 * count and the per-obligation summary of tasks not yet executed.
 */
package com.solroren.sw.general.outlets_task.tasks_list.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupDao;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.general.outlets_task.tasks_list.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;
import java.util.Locale;

/**
 * Static entry point for the task-list queries; it holds no instance state, and every method reads
 * preferences again on each call.
 */
public class DbAllTasks {
    /**
     * Counting template for getTasksCount. The inner SELECT makes one row per visible template
     * that is active today (no history days added), and the outer sum adds up the [returnField]
     * column over those rows. The two SQL-comment tokens stay valid SQL when left unreplaced, so
     * the same text works with or without the executed CTE.
     */
    private static final String SQL_GET_ALL_TASKS =
            "WITH " +
                    "/*[EXECUTED_SUB]*/" +
                    "newTasks AS ( " +
                    "SELECT tm.TaskTemplateId " +
                    "FROM (SELECT DISTINCT TaskTemplateId FROM vwOutletTaskMap) tm " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON tm.TaskTemplateId = vs.TaskTemplateId " +
                    "WHERE vs.ViewStatus ISNULL " +
                    ") " +
                    " " +
                    "SELECT sum([returnField]) " +
                    "FROM( " +
                    "SELECT [innerSelection] " +
                    "FROM vwOutletTaskTemplates tt " +
                    "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                    "/*[EXECUTED_JOIN]*/ " +
                    "LEFT JOIN newTasks ON newTasks.TaskTemplateId = tt.TaskTemplateId " +
                    "WHERE date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date( tt.EndDate, 'localtime') " +
                    "AND(" +
                    "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
                    "OR EXISTS( " +
                    "SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                    "WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
                    "AND tut.UserType_id IN ( " +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) " +
                    "OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)" +
                    ") " +
                    "AND tt.Status <> 99 " +
                    "GROUP BY tm.TaskTemplateId) ";

    /**
     * CTE counting, for each template active today, the distinct outlets whose completion row has
     * Executed = 2. It ends with "), " so that it can sit in front of newTasks inside the WITH
     * list of SQL_GET_ALL_TASKS.
     */
    private static final String EXECUTED_TASKS_SUBQUERY =
            "executed AS( " +
                    "SELECT count(DISTINCT tc.OL_ID) Executed, tc.TaskTemplateId " +
                    "FROM vwOutletTaskCompletion tc " +
                    "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+0 days') " +
                    "AND tc.Executed = 2 " +
                    "GROUP BY tc.TaskTemplateId " +
                    "), ";

    /**
     * Per-obligation summary for getNotExecTasks. The tasks CTE has one row per visible template
     * with at least one mapped outlet that has no completion row; the outlets CTE has one row per
     * outlet and obligation with such a gap. For example, template A with obligation 2 missing at
     * outlets 10 and 11, and template B with obligation 2 missing at outlet 11, give totalTasks 2
     * and totalOutlets 2. HAVING drops any obligation where either count is 0.
     */
    private static final String GET_NOT_EXEC_TASKS_IN_OUTLETS =
            "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
                    "myUserTypes AS (SELECT DISTINCT UserType_id " +
                    "FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +
                    "tasks(TaskTemplateId, ExecutionObligation) AS (" +
                    "SELECT tm.TaskTemplateId,tt.ExecutionObligation " +
                    "FROM vwOutletTaskMap tm INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                    "WHERE date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime') " +
                    "AND tt.Status <> 99 " +
                    "AND (NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) " +
                    "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                    "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                    ") " +
                    "AND tt.ExecutionObligation IN([TASK_OBLIGATION]) " +
                    "AND tc.TaskTemplateId ISNULL " +
                    "GROUP BY tt.TaskTemplateId, tt.ExecutionObligation ), " +
                    "outlets(Ol_Id, ExecutionObligation) AS (" +
                    "SELECT tm.Ol_Id,tt.ExecutionObligation FROM vwOutletTaskMap tm " +
                    "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                    "WHERE date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime') " +
                    "AND tt.Status <> 99 " +
                    "AND tt.ExecutionObligation IN([TASK_OBLIGATION]) " +
                    "AND tc.TaskTemplateId ISNULL " +
                    "GROUP BY tm.Ol_Id, tt.ExecutionObligation " +
                    ")" +
                    "SELECT TaskTemplateId," +
                    "ExecutionObligation," +
                    "(SELECT DISTINCT COUNT(TaskTemplateId)FROM tasks WHERE tasks.ExecutionObligation = tt.ExecutionObligation) totalTasks," +
                    "(SELECT DISTINCT COUNT(Ol_Id) FROM outlets WHERE outlets.ExecutionObligation = tt.ExecutionObligation) totalOutlets " +
                    "FROM vwOutletTaskTemplates tt " +
                    "GROUP BY tt.ExecutionObligation " +
                    "HAVING totalTasks > 0 " +
                    "AND totalOutlets > 0";

    /**
     * Extra network-filter row with FilterIntId -2 and sortOrder 2, so that it sorts after the
     * real networks (sortOrder 1). The label is read from resources when the class is initialised
     * and placed inside single quotes, so the application context must already exist by then.
     */
    private static final String sGET_OPTION_ALL_OUTLETS = "UNION ALL SELECT -2 FilterIntId,NULL AS FilterStringId,'"
            + SalesWorksApplication.getContext().getResources().getString(R.string.label_svm_filter_other_outlets) + "' FilterValue, 2 AS sortOrder ";
    /**
     * The [ol_ids_scope] token narrows the list to networks of the given outlets, and the
     * [all_outlets] token appends the extra option row through UNION ALL.
     */
    private static final String SQL_FETCH_NETWORKS =
        "SELECT n.Network_Id AS FilterIntId, '' AS FilterStringId, n.Network_Name AS FilterValue, 1 sortOrder " +
        "FROM tblNetworks n [ol_ids_scope] [all_outlets] " +
        "ORDER BY sortOrder ASC, Network_Name COLLATE LOCALIZED";

    /**
     * The plain filter lists below all return the same three columns, FilterIntId, FilterStringId
     * and FilterValue, which is why one DAO mapper can read each of them.
     */
    private static final String SQL_FETCH_PROXIMITY_FACTORS =
        "SELECT Proximity_id AS FilterIntId, '' AS FilterStringId, ProximityName AS FilterValue FROM tblProximityFactors ORDER BY ProximityName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_NETWORK_TIERS =
        "SELECT NetworkTier_ID AS FilterIntId, '' AS FilterStringId, NetworkTierName AS FilterValue FROM tblNetworkTiers ORDER BY NetworkTierName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_FORMATS =
        "SELECT Format_id AS FilterIntId, '' AS FilterStringId, FormatName AS FilterValue FROM tblFormats ORDER BY FormatName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_EXTERNAL_FORMATS =
        "SELECT ExternalFormat_ID AS FilterIntId, '' AS FilterStringId, ExternalFormatName AS FilterValue FROM tblNetworkExternalFormats ORDER BY ExternalFormatName COLLATE LOCALIZED ASC";

    private static final String SQL_FETCH_OUTLET_SEGMENTS =
        "SELECT SegmentId AS FilterIntId, '' AS FilterStringId, SegmentName AS FilterValue FROM tblOutletSegments ORDER BY SegmentName COLLATE LOCALIZED ASC";

    /**
     * Grouped list with one row per task template. The executed CTE counts distinct outlets with
     * Executed = 2, and the same [filter] text is applied to it as to the main query, so the
     * counts follow the filtered list. The row is visible when the template has no executing user
     * type, when one of the user types of the first module user executes it, or when preference
     * 399 is nonzero. With [task_history] = 7, a template whose EndDate was yesterday is still
     * listed but has IsOverdue 1.
     */
    private static final String SQL_GROUP_ALL_MY_TASK =
            "WITH executed AS (" +
                    "SELECT count(DISTINCT tc.OL_ID) Executed, tc.TaskTemplateId " +
                    "FROM vwOutletTaskCompletion tc " +
                    "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "AND tc.Executed = 2 " +
                    "[filter] " +
                    "GROUP BY tc.TaskTemplateId" +
                    "), " +
                    "newTasks AS (" +
                    "SELECT tm.TaskTemplateId " +
                    "FROM (SELECT DISTINCT TaskTemplateId FROM vwOutletTaskMap) tm " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON tm.TaskTemplateId = vs.TaskTemplateId " +
                    "WHERE vs.ViewStatus ISNULL " +
                    ")" +
                    "SELECT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "ifnull(tt.OrgStructureName, '-') OwnerOrAddress," +
                    "tm.Ol_Id OL_Id," +
                    "ifnull(exec.Executed, 0) Executed, " +
                    "max(count(DISTINCT tm.Ol_Id) - ifnull(exec.Executed, 0), 0) NotExecuted, " +
                    "count(DISTINCT tm.Ol_Id) childCount," +
                    "(SELECT 1 FROM tblContent c " +
                    "INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID " +
                    "WHERE ce.Status = 2 AND " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId)" +
                    " OR " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)" +
                    " ) HasContent," +
                    "tt.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) isOwner," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "s.LKey Source," +
                    "ttype.TaskType_Name TaskType, " +
                    "strftime('%d.%m.%Y', tt.StartDate) StartDate, " +
                    "strftime('%d.%m.%Y', tt.EndDate) EndDate, " +
                    "newTasks.TaskTemplateId = tt.TaskTemplateId isNew, " +
                    "Date(tt.EndDate)<Date(julianday('now','localtime')) IsOverdue, " +
                    "[lastSoldExpression] LastSold " +
                    "FROM vwOutletTaskTemplates tt " +
                    "INNER JOIN (SELECT DISTINCT TaskTemplateId, Ol_Id FROM vwOutletTaskMap) tm ON tt.TaskTemplateId = tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                    "INNER JOIN (SELECT * FROM tblGlobalLookup WHERE TableName LIKE '%tblOutletTaskTemplates' AND FieldName LIKE '%TaskSource') s ON s.LKey = tt.TaskSource " +
                    "LEFT JOIN tblTaskTypes ttype ON ttype.TaskType_ID = tt.TaskType_ID " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                    "LEFT JOIN executed exec ON tt.TaskTemplateId = exec.TaskTemplateId " +
                    "LEFT JOIN newTasks ON newTasks.TaskTemplateId = tt.TaskTemplateId " +
                    "[lastSoldQuery] " +
                    "WHERE date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') " +
                    "AND(" +
                    "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
                    "OR EXISTS( " +
                    "SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                    "WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
                    "AND tut.UserType_id IN ( " +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) " +
                    "OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)" +
                    ") " +
                    "AND tt.Status <> 99 " +
                    "[filter] " +
                    "[selection] " +
                    "GROUP BY tm.TaskTemplateId " +
                    "ORDER BY [order_by]";

    /**
     * Grouped list with one row per outlet, counting distinct templates instead of outlets. The
     * constant columns (HasContent, Source, isOwner and the others) keep the same column names as
     * the task grouping, because both results are read by the same TasksDictionaryGroupDao method.
     * Both [filter] and [selection] also go into the executed CTE, so the executed count and the
     * visible rows come from the same subset.
     */
    private static final String SQL_GROUP_ALL_MY_OUTLETS =
            "WITH executed AS (" +
                    "SELECT count(DISTINCT tc.TaskTemplateId) Executed, tc.OL_ID " +
                    "FROM vwOutletTaskCompletion tc " +
                    "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "AND tc.Executed = 2 " +
                    "[filter] " +
                    "[selection] " +
                    "GROUP BY tc.OL_ID" +
                    ")" +
                    "SELECT tt.TaskTemplateId TaskTemplateId," +
                    "[field_name] Name," +
                    "[field_address] OwnerOrAddress," +
                    "tm.Ol_Id Ol_Id," +
                    "ifnull(exec.Executed, 0) Executed, " +
                    "max(count(DISTINCT tt.TaskTemplateId) - ifnull(exec.Executed, 0), 0) NotExecuted, " +
                    "count(DISTINCT tt.TaskTemplateId) childCount," +
                    "0 HasContent, " +
                    "0 Source, " +
                    "0 ExecutionObligation, " +
                    "null TaskType, " +
                    "0 isOwner, " +
                    "strftime('%d.%m.%Y', tt.StartDate) StartDate, " +
                    "strftime('%d.%m.%Y', tt.EndDate) EndDate, " +
                    "Date(tt.EndDate)<Date(julianday('now','localtime')) IsOverdue, " +
                    "0 isNew, " +
                    "[lastSoldExpression] LastSold " +
                    "FROM vwOutletTaskMap tm INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
                    "LEFT JOIN tblOrganizationalStructure orgs ON orgs.OrgStructureID = tt.OrgStructureID " +
                    "LEFT JOIN tblOrganizationalStructureUserTypes orgsut ON orgsut.OrgStructureID = orgs.OrgStructureID " +
                    "LEFT JOIN executed exec ON tm.OL_ID = exec.OL_ID " +
                    "[lastSoldQuery] " +
                    "WHERE date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, 'localtime', '+[task_history] days') " +
                    "AND(" +
                    "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
                    "OR EXISTS( " +
                    "SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                    "WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
                    "AND tut.UserType_id IN ( " +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) " +
                    "OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)" +
                    ") " +
                    "AND tt.Status <> 99 " +
                    "[filter] " +
                    "[selection] " +
                    "GROUP BY tm.OL_Id " +
                    "ORDER BY [order_by] ";

    /**
     * Child rows of one outlet. outletTasks has one row per template at that outlet, and headers
     * tags each template with a status label and a SortOrder from 1 to 5. The final UNION ALL adds
     * one row per label, such as the label followed by " (3)". Header rows carry Priority 0 and
     * task rows Priority 1, so after ordering each header comes first in its own section. The
     * header SELECT must keep the same column count and order as the task SELECT.
     */
    private static final String SQL_CHILD_LIST_OUTLETS_MODE =
            "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
                    "mySubordinated AS (" +
                    "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                    "UNION ALL " +
                    "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID), " +
                    "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +
                    "outletTasks AS ( " +
                    "SELECT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "ifnull(tc.Executed, 0) Executed," +
                    "ifnull(tc.ExecutionStatus, 0) ExecutionStatus," +
                    "ifnull(tc.Confirmed, 0) Confirmed," +
                    "ifnull(tt.OrgStructureName, '-') OwnerOrAddress," +
                    "tc.ExecutionComment ExecutionComment," +
                    "tc.ConfirmationComment ConfirmationComment," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "tm.OL_Id Ol_Id," +
                    "tt.OrgStructureID OrgStructureID," +
                    "tt.CreationDate CreationDate," +
                    "tt.StartDate StartDate," +
                    "tt.TaskSource TaskSource," +
                    "tt.EndDate EndDate, " +
                    "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
                    "FROM vwOutletTaskTemplates tt INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.OL_Id = o.Ol_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tm.OL_Id " +
                    "WHERE tm.OL_Id = [outlet_id] " +
                    "AND tt.Status <> 99 " +
                    "AND date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "AND(" +
                    "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId = tt.TaskTemplateId AND Execution != 0) " +
                    "OR EXISTS( " +
                    "SELECT 1 FROM vwOutletTaskTemplateUserTypes tut " +
                    "WHERE tut.TaskTemplateId = tt.TaskTemplateId AND tut.Execution != 0 " +
                    "AND tut.UserType_id IN ( " +
                    "SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)))) " +
                    "OR ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 399), 0)" +
                    ") " +
                    "[selection] " +
                    "[filters] " +
                    "GROUP BY tt.TaskTemplateId, tm.OL_Id), " +
                    "headers AS (" +
                    "SELECT '[not_executed]'  Header, ot.TaskTemplateId TaskTemplateId, 1 SortOrder FROM outletTasks ot  WHERE ot.Executed != 2 AND ot.IncompleteByReason = 0 "+
                    " UNION ALL SELECT '[not_executed_by_reason]', ot.TaskTemplateId TaskTemplateId, 2 SortOrder FROM outletTasks ot WHERE ot.Executed != 2 AND ot.IncompleteByReason <> 0 " +
                    " UNION ALL SELECT '[executed]', ot.TaskTemplateId, 3 FROM outletTasks ot WHERE ot.Executed = 2 AND ot.Confirmed = 0 " +
                    "UNION ALL SELECT '[not_confirmed]', ot.TaskTemplateId, 4 FROM outletTasks ot WHERE ot.Confirmed = 2 " +
                    "UNION ALL SELECT '[confirmed]', ot.TaskTemplateId, 5 FROM outletTasks ot WHERE ot.Confirmed = 1" +
                    ") " +
                    "SELECT * FROM(SELECT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "tt.OwnerOrAddress OwnerOrAddress," +
                    "tt.OL_Id OL_Id," +
                    "tc.Executed Executed," +
                    "tc.ExecutionStatus ExecutionStatus," +
                    "tc.Confirmed Confirmed," +
                    "tc.ExecutionComment ExecutionComment," +
                    "tc.ConfirmationComment ConfirmationComment," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "tt.OrgStructureID=me.OrgStructureID isOwner," +
                    "EXISTS(SELECT 1 FROM tblContent c INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID " +
                    "WHERE ce.Status = 2 AND " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)" +
                    " ) HasContent," +
                    "s.LKey AS TaskSource, " +
                    "strftime('%d.%m.%Y', tt.StartDate) StartDate, " +
                    "strftime('%d.%m.%Y', tt.EndDate) EndDate, " +
                    "tt.CreationDate CreationDate," +
                    "CASE WHEN tt.ExecutionObligation = 2 THEN 1 " +
                    "WHEN tt.ExecutionObligation = 1 THEN 2 " +
                    "ELSE 0 END ObligationOrder," +
                    "1 Priority," +
                    "h.SortOrder SortOrder," +
                    "Date(tt.EndDate)<Date(julianday('now','localtime')) IsOverdue, " +
                    "ifnull(vs.ViewStatus ISNULL, 1) isNew, " +
                    "[lastSoldExpression] LastSold " +
                    "FROM outletTasks tt, me " +
                    "INNER JOIN (SELECT * FROM tblGlobalLookup WHERE TableName = 'tblOutletTaskTemplates' AND FieldName = 'TaskSource') s ON s.LKey = tt.TaskSource " +
                    "INNER JOIN headers h ON h.TaskTemplateId = tt.TaskTemplateId " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tt.Ol_Id " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId AND vs.Ol_id = tt.Ol_Id " +
                    "[lastSoldQuery] " +
                    "UNION ALL " +
                    "SELECT null, Header || ' (' || count(Header) || ')', null, 0, 0, 0, 0, 0, null, null, 0, 0, 0, null, null, 0, 0, 0, SortOrder, 0, 0, 0 FROM headers GROUP BY Header " +
                    ") tt ORDER BY SortOrder, Priority, [sort_order]";

    /**
     * Child rows of one task template, one row per outlet, following the same header and union
     * scheme as the outlets mode but keyed on OL_Id. The EndDate column was moved, so the header
     * SELECT lines its values up with the task column order: Priority is the 15th value and
     * SortOrder the 16th.
     */
    private static final String SQL_CHILD_LIST_TASKS_MODE =
            "WITH me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
                    "mySubordinated AS (" +
                    "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                    "UNION ALL " +
                    "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r WHERE o.ParentId=r.OrgStructureID), " +
                    "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                    "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +
                    "taskOutlets AS ( " +
                    "SELECT tt.TaskTemplateId TaskTemplateId," +
                    "[field_name] Name," +
                    "[field_address] OwnerOrAddress," +
                    "ifnull(tc.Executed, 0) Executed," +
                    "ifnull(tc.ExecutionStatus, 0) ExecutionStatus," +
                    "ifnull(tc.Confirmed, 0) Confirmed," +
                    "tc.ExecutionComment ExecutionComment," +
                    "tc.ConfirmationComment ConfirmationComment," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "tm.OL_Id OL_Id," +
                    "tt.CreationDate CreationDate," +
                    "tt.EndDate," +
                    "tt.OrgStructureID OrgStructureID, " +
                    "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
                    "FROM vwOutletTaskTemplates tt INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
                    "INNER JOIN tblOutlets o ON tm.OL_Id = o.Ol_Id " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tm.OL_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "WHERE tt.TaskTemplateId='[task_template_id]' " +
                    "AND date('now', 'localtime') " +
                    "BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') " +
                    "[filters] " +
                    "GROUP BY tt.TaskTemplateId, tm.OL_Id), " +
                    "headers AS (" +
                    "SELECT '[not_executed]'  Header, ot.Ol_Id Ol_Id, 1 SortOrder FROM taskOutlets ot  WHERE ot.Executed != 2 AND ot.IncompleteByReason = 0 "+
                    " UNION ALL SELECT '[not_executed_by_reason]', ot.Ol_Id, 2 SortOrder FROM taskOutlets ot WHERE ot.Executed != 2 AND ot.IncompleteByReason <> 0 " +
                    " UNION ALL SELECT '[executed]', ot.Ol_Id, 3 FROM taskOutlets ot WHERE ot.Executed = 2 AND ot.Confirmed = 0 " +
                    "UNION ALL SELECT '[not_confirmed]', ot.Ol_Id, 4 FROM taskOutlets ot WHERE ot.Confirmed = 2 " +
                    "UNION ALL SELECT '[confirmed]', ot.Ol_Id, 5 FROM taskOutlets ot WHERE ot.Confirmed = 1" +
                    ") " +
                    "SELECT * FROM (SELECT tt.TaskTemplateId TaskTemplateId," +
                    "tt.Name Name," +
                    "tt.OwnerOrAddress OwnerOrAddress," +
                    "tt.OL_Id OL_Id," +
                    "tc.Executed Executed," +
                    "tc.ExecutionStatus ExecutionStatus," +
                    "tc.Confirmed Confirmed," +
                    "tc.ExecutionComment ExecutionComment," +
                    "tc.ConfirmationComment ConfirmationComment," +
                    "tt.ExecutionObligation ExecutionObligation," +
                    "0 isOwner, " +
                    "EXISTS(SELECT 1 FROM tblContent c INNER JOIN tblContentByEntity ce ON c.ContentID = ce.ContentID " +
                    "WHERE ce.Status = 2 AND " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = tt.TaskTemplateId) OR " +
                    "(ce.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND ce.EntityId = tc.TaskId)" +
                    " ) HasContent," +
                    "0 TaskSource, " +
                    "null StartDate, " +
                    "/*null EndDate,*/ " +
                    "1 Priority," +
                    "h.SortOrder SortOrder," +
                    "tt.CreationDate CreationDate," +
                    "tt.EndDate EndDate, " +
                    "Date(tt.EndDate)<Date(julianday('now','localtime')) IsOverdue, " +
                    "ifnull(vs.ViewStatus ISNULL, 1) isNew, " +
                    "[lastSoldExpression] LastSold " +
                    "FROM taskOutlets tt, me " +
                    "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tt.Ol_Id " +
                    "INNER JOIN headers h ON h.OL_Id = tt.OL_Id " +
                    "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId AND vs.Ol_id = tt.Ol_Id " +
                    "[lastSoldQuery] " +
                    "UNION ALL " +
                    "SELECT null, Header || ' (' || count(Header) || ')', null, 0, 0, 0, 0, null, null, 0, 0, 0, 0, null, /*null,*/ 0, SortOrder, 0, 0, 0, 0, 0 FROM headers GROUP BY Header " +
                    ") tt ORDER BY SortOrder, Priority, [sort_order] ";

    /**
     * The command builds its SQL in its constructor; the caller runs it through getGroupItems.
     */
    public static DbTasksGroupListCmd createGroupTask(TasksFilter filter, String expressionBuilder) {
        return new DbTasksGroupListCmd(filter, expressionBuilder);
    }

    public static DbOutletsGroupListCmd createGroupOutlets(TasksFilter filter, String expressionBuilder) {
        return new DbOutletsGroupListCmd(filter, expressionBuilder);
    }

    /**
     * Builds the child query for outlet groupId and runs it straight away. groupId is written into
     * the SQL unquoted, so it must already be a valid SQL value. selection and orderField are raw
     * SQL fragments, and a null value for either, or for filter, puts nothing into the query.
     */
    public static List<TasksDictionaryChildModel> createChildOutletsModeCO(String groupId,
                                                                           String selection,
                                                                           String orderField,
                                                                           TasksFilter filter) {
        // colour bits of the last sold focus lists per outlet
        String lastSoldQuery = null;
        // Without the preference, LastSold is the constant 0 and no join is added, so the column
        // still exists for the mapper.
        String lastSoldExpression = "0";
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            // Each last-sold type takes a two-bit slot at position (ColorID-1)*2, holding 1 when
            // UseColorOfCountry is 0 and 2 otherwise. For example, ColorID 1 with flag 0 gives
            // 1<<0 = 1, and ColorID 3 with a null flag gives 2<<4 = 32, so ColorIDBits is 33.
            // Focus lists tied to user types count only when the module user has one of those
            // types. The alias is "tt" because the outer query names the outletTasks CTE tt, and
            // that CTE carries Ol_Id.
            lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                    .replace("[tblOutletsAlias]", "tt");
            lastSoldExpression = "ifnull(ls.ColorIDBits, 0)";
        }

        // The header tokens are filled with localized strings, which end up inside single quotes
        // in the SQL.
        final Context context = CoreApplication.getContext();
        // When orderField is empty, the order is ObligationOrder DESC, CreationDate ASC. Because
        // obligation 1 maps to 2 and obligation 2 maps to 1, obligation 1 rows come first, then
        // obligation 2, then the rest. A given orderField stays first and ObligationOrder breaks
        // ties. The filter text goes through FilterHelper.setupGps before it is inserted.
        String sqlCmd = SQL_CHILD_LIST_OUTLETS_MODE
                .replace("[outlet_id]", groupId)
                .replace("[selection]", selection != null ? selection : "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[not_executed]", context.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", context.getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", context.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", context.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", context.getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[filters]", filter != null ? FilterHelper.setupGps(filter.getComplexFilter()) : "")
                .replace("[sort_order]", (TextUtils.isEmpty(orderField) ? "ObligationOrder DESC, CreationDate ASC " : orderField + ", ObligationOrder DESC"))
                .replace("[selection]", TextUtils.isEmpty(selection) ? "" : selection)
                .replace("[lastSoldExpression]", lastSoldExpression)
                .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery );
        // The whole list is loaded and mapped by the child DAO from the final SQL text.
        return TasksDictionaryChildDao.get().getTasksDictionaryChilds(sqlCmd);
    }

    /**
     * Task-mode counterpart of createChildOutletsModeCO. groupId is put inside single quotes, so
     * the template id is compared as a string literal. There is no selection token in this
     * template.
     */
    public static List<TasksDictionaryChildModel> createChildTasksModeCO(String groupId,
                                                                         String orderField,
                                                                         TasksFilter filter) {
        // These two preferences choose which outlet columns fill Name and OwnerOrAddress: trading
        // name instead of name, and delivery address instead of address.
        final boolean useTaskNamePref = Preferences.getObj().B_OUTLET_NAME_SHOW.get();
        final boolean useTaskAddressPref = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get();

        String outletName = "o.OLName";
        String outletAddr = "o.OLAddress";

        // The last-sold join targets the outer alias tt, which here is the taskOutlets CTE and
        // carries OL_Id.
        final String tblOutletsAlias = "tt";

        if (useTaskNamePref) {
            outletName = "o.OLTradingName";
        }

        if (useTaskAddressPref) {
            outletAddr = "o.OLDeliveryAddress";
        }

        // colour bits of the last sold focus lists per outlet
        String lastSoldQuery = null;
        String lastSoldExpression = "0";
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                    .replace("[tblOutletsAlias]", tblOutletsAlias);
            lastSoldExpression = "ifnull(ls.ColorIDBits, 0)";
        }

        final Context context = CoreApplication.getContext();
        // The [field_name] and [field_address] tokens sit inside the taskOutlets CTE, where the
        // alias o is tblOutlets, so the o-prefixed column names resolve. When orderField is empty
        // the rows inside each section are ordered by CreationDate.
        String sqlCmd = SQL_CHILD_LIST_TASKS_MODE
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[task_template_id]", groupId)
                .replace("[not_executed]", context.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", context.getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", context.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", context.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", context.getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[field_name]", outletName)
                .replace("[field_address]", outletAddr)
                .replace("[filters]", filter != null ? FilterHelper.setupGps(filter.getComplexFilter()) : "")
                .replace("[sort_order]", TextUtils.isEmpty(orderField) ? "CreationDate" : orderField)
                .replace("[lastSoldExpression]", lastSoldExpression)
                .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery );
        // Runs the query at once; the returned rows mix the header rows (null TaskTemplateId) with
        // the outlet rows.
        return TasksDictionaryChildDao.get().getTasksDictionaryChilds(sqlCmd);
    }

    /**
     * Returns an open Cursor over the per-obligation summary, and the caller owns it and must
     * close it.
     */
    public static Cursor getNotExecTasks() {
        String sqlCmd = GET_NOT_EXEC_TASKS_IN_OUTLETS;
        // Formats to "2, 1", so only obligations 2 and 1 are summarised. Locale.ENGLISH keeps the
        // digits ASCII for SQL.
        sqlCmd = sqlCmd.replace("[TASK_OBLIGATION]",
                String.format(Locale.ENGLISH, "%d, %d", 2, 1));
        return MainDbProvider.query(sqlCmd);
    }

    /**
     * olIds is a comma-separated list of outlet ids placed as-is inside IN (...). Only networks
     * used by those outlets are returned, plus the extra option row with id -2.
     */
    public static List<ListItemValueModel> getNetworksFilter(final String olIds) {
        String sqlCmd = SQL_FETCH_NETWORKS;
        sqlCmd = sqlCmd.replace("[ol_ids_scope]",
                            "WHERE n.Network_Id IN (SELECT o.Network_Id FROM tblOutlets o WHERE o.OL_Id IN (" + olIds + ")) ")
                        .replace("[all_outlets]", sGET_OPTION_ALL_OUTLETS);
        return FiltersDao.get().getListItemValueModels(sqlCmd).asList(ListItemValueModel::new);
    }

    /**
     * Runs the fixed query and maps each row through the ListItemValueModel constructor.
     */
    public static List<ListItemValueModel> getFormats() {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_FORMATS).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getProximityFactors() {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_PROXIMITY_FACTORS).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getOutletSegments() {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_OUTLET_SEGMENTS).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getExternalFormats() {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_EXTERNAL_FORMATS).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getNetworkTiers() {
        return FiltersDao.get().getListItemValueModels(SQL_FETCH_NETWORK_TIERS).asList(ListItemValueModel::new);
    }

    /**
     * When isExecuted is true, the result is the sum of distinct executed outlets over all visible
     * templates. Otherwise it is the sum of mapped outlets, which is the number of template–outlet
     * pairs. For example, two templates mapped to 3 and 4 outlets give 7.
     */
    public static int getTasksCount(boolean isExecuted) {
        String sqlCmd;
        if (isExecuted) {
            sqlCmd = SQL_GET_ALL_TASKS;
            // The executed CTE goes in front of newTasks, and a LEFT JOIN adds it, so templates
            // with no executed outlet contribute 0 through ifnull.
            sqlCmd = sqlCmd.replace("/*[EXECUTED_SUB]*/", EXECUTED_TASKS_SUBQUERY)
                            .replace("/*[EXECUTED_JOIN]*/", "LEFT JOIN executed exec ON tt.TaskTemplateId = exec.TaskTemplateId ")
                            .replace("[returnField]", "Executed")
                            .replace("[innerSelection]", "ifnull(exec.Executed, 0) Executed ");
        } else {
            // The two comment tokens are left in place; they are SQL comments, so the query still
            // parses without the executed CTE.
            sqlCmd = SQL_GET_ALL_TASKS;
            sqlCmd = sqlCmd.replace("[returnField]", "childCount")
                            .replace("[innerSelection]", "count(DISTINCT tm.Ol_Id) childCount ");
        }

        // Stays 0 when the cursor has no first row.
        int count = 0;
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = MainDbProvider.query(sqlCmd)) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }

        return count;
    }

    /**
     * Rebuilds cmd's SQL in place; cmd must not be null. The next getGroupItems call uses the new
     * text.
     */
    public static void updateGroup(ListCmd cmd, TasksFilter filter, String expressionBuilder, String orderString) {
        cmd.update(filter, expressionBuilder, orderString);
    }

    /**
     * Builds the grouped-task SQL for this filter with no selection and returns what
     * MainDbProvider.validateSql reports for it, without running the list.
     */
    public static boolean validateGroupTaskQuery(TasksFilter filter) {
        DbTasksGroupListCmd cmd = new DbTasksGroupListCmd(filter, null);
        return MainDbProvider.validateSql(cmd.getSqlCommand());
    }

    /**
     * Same check as validateGroupTaskQuery for the per-outlet grouping.
     */
    public static boolean validateGroupOutletsQuery(TasksFilter filter) {
        DbOutletsGroupListCmd cmd = new DbOutletsGroupListCmd(filter, null);
        return MainDbProvider.validateSql(cmd.getSqlCommand());
    }

    /**
     * Shared contract for the two grouped-list commands. update rewrites the inherited mSqlCmd and
     * mSqlFilterExpression, and getGroupItems runs whatever mSqlCmd holds, so update must come
     * first whenever the filter or sort changes.
     */
    public static abstract class ListCmd extends FilterSqlCommand {
        public abstract void update(TasksFilter filter, String expressionBuilder, String sortOrder);

        public abstract List<TasksDictionaryGroupModel> getGroupItems();
    }

    /**
     * Command whose rows are task templates, each with its outlet, executed and not-executed
     * counts.
     */
    public static class DbTasksGroupListCmd extends ListCmd {
        /**
         * Builds the SQL at once with the default sort, so a new command is ready for
         * getGroupItems.
         */
        DbTasksGroupListCmd(TasksFilter filter, String selection) {
            update(filter, selection, null);
        }

        @Override
        public List<TasksDictionaryGroupModel> getGroupItems() {
            return TasksDictionaryGroupDao.get().getTasksDictionaryGroups(mSqlCmd);
        }

        /**
         * NotExecuted in the resulting rows is max(childCount - Executed, 0). With 5 mapped
         * outlets and 2 executed it is 3, and it never goes below 0.
         */
        @Override
        public void update(TasksFilter filter, String selection, String sortOrder) {
            // The raw filter text is also kept in mSqlFilterExpression; a null filter leaves it
            // empty.
            mSqlFilterExpression = filter != null ? new StringBuilder(filter.getComplexFilter()) : new StringBuilder();
            // An empty filter puts nothing into the query. Otherwise the text lands right after
            // "AND tt.Status <> 99", so it must begin with a connective such as AND.
            String filterCond = TextUtils.isEmpty(mSqlFilterExpression) ? "" : FilterHelper.setupGps(mSqlFilterExpression.toString());
            // A null sortOrder orders by the obligation ordering field and then by creation date,
            // oldest first.
            String sortStr = sortOrder == null ? ExecutionObligationModel.getOrderingField() + ", tt.CreationDate ASC" : sortOrder;

            // colour bits of the last sold focus lists per outlet
            String lastSoldQuery = null;
            String lastSoldExpression = "0";
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                // The alias is "o" because in this query tblOutlets is joined as o.
                lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                        .replace("[tblOutletsAlias]", "o");
                lastSoldExpression = "ifnull(ls.ColorIDBits, 0)";
            }

            mSqlCmd = SQL_GROUP_ALL_MY_TASK;
            // Both [filter] and [task_history] occur twice in the template; String.replace fills
            // every occurrence, so the CTE and the main query stay consistent.
            mSqlCmd = mSqlCmd.replace("[filter]", filterCond)
                    .replace("[selection]", selection == null ? "" : selection)
                    .replace("[order_by]", sortStr)
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[lastSoldExpression]", lastSoldExpression)
                    .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery );
        }
    }

    /**
     * Command whose rows are outlets, each with the number of task templates mapped to it and how
     * many of them are executed.
     */
    public static class DbOutletsGroupListCmd extends ListCmd {
        DbOutletsGroupListCmd(TasksFilter filter, String selection) {
            update(filter, selection, null);
        }

        @Override
        public List<TasksDictionaryGroupModel> getGroupItems() {
            return TasksDictionaryGroupDao.get().getTasksDictionaryGroups(mSqlCmd);
        }

        @Override
        public void update(TasksFilter filter, String selection, String orderString) {
            final boolean useTaskNamePref = Preferences.getObj().B_OUTLET_NAME_SHOW.get();
            final boolean useTaskAddressPref = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get();

            String outletName = "o.OLName";
            String outletAddr = "o.OLAddress";

            final String tblOutletsAlias = "o";

            if (useTaskNamePref) {
                outletName = "o.OLTradingName";
            }

            if (useTaskAddressPref) {
                outletAddr = "o.OLDeliveryAddress";
            }

            // The kept expression is reused through mSqlFilterExpression; an empty one inserts
            // nothing, and a non-empty one must begin with a connective.
            mSqlFilterExpression = filter != null ? new StringBuilder(filter.getComplexFilter()) : new StringBuilder();
            String filterCond = TextUtils.isEmpty(mSqlFilterExpression) ? "" : FilterHelper.setupGps(mSqlFilterExpression.toString());

            String subQueryString = SQL_GROUP_ALL_MY_OUTLETS;

            // colour bits of the last sold focus lists per outlet
            String lastSoldQuery = null;
            String lastSoldExpression = "0";
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id "
                        .replace("[tblOutletsAlias]", tblOutletsAlias);
                lastSoldExpression = "ifnull(ls.ColorIDBits, 0)";
            }

            // The order of these replace calls matters. The default order text contains
            // [field_name], and it is resolved only because the [field_name] replace runs after
            // [order_by]. A caller's orderString may use the same token. The default sorts by the
            // chosen outlet name column with localized collation.
            mSqlCmd = subQueryString.replace("[filter]", filterCond)
                    .replace("[selection]", selection == null ? "" : selection)
                    .replace("[order_by]", orderString == null ? " [field_name] COLLATE LOCALIZED ASC " : orderString)
                    .replace("[field_name]", outletName)
                    .replace("[field_address]", outletAddr)
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[lastSoldExpression]", lastSoldExpression)
                    .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery );
        }
    }
}
