/*
 * Builds SQLite text for an outlet tasks journal and runs it, grouped either by task template or
 * by outlet, each with a group list and a child list for one group. Every template holds bracketed
 * placeholders that chained String.replace calls fill from preferences (outlet name and address
 * columns, history days, territory use, last-sold colours), from the task and location filters,
 * and from the search text and sort order. Group lists are wrapped in ListCmd subclasses. Their
 * update(), also called from the constructors, stores the finished SQL in inherited fields, and
 * getGroupItems() hands that SQL to GroupListDao. Child lists are built and handed to ItemListDao
 * in a single call, while validateFilter and getOutletIds run helper queries through
 * MainDbProvider.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupListDao;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemListDao;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.List;

/**
 * Holds only static SQL templates and factory methods, plus the nested command classes; the outer
 * class keeps no instance state.
 */
public class DbTasksJournal {

    /**
     * LEFT JOIN fragment that replaces [routes_subquery] when the location filter has at least one
     * selected route. It matches on o.OL_Id, so it must come after a join that names tblOutlets as
     * o. It yields one row per route an outlet belongs to and exposes routes.Route_Id and
     * routes.OrgStructureID to the rest of the statement. The DISTINCT counts in the templates
     * keep such repeated rows from inflating the totals.
     */
    public static final String SQL_ROUTES_FILTER_SUBQUERY =
            "LEFT JOIN ( " +
                "SELECT " +
                    "ior.OL_Id OL_Id, " +
                    "ir.Route_Id Route_Id, " +
                    "ir.OrgStructureID OrgStructureID " +
                "FROM tblRoutesSvm ir " +
                "INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id " +
                "INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID " +
            ") routes ON routes.ol_Id = o.OL_Id ";

    /**
     * Collects each outlet id mapped to a template whose window, StartDate to EndDate plus
     * [task_history] days, contains today, as one comma-separated string from group_concat; with
     * no matching row the value is NULL. Example: with a history of 3 days, a template ending on
     * day 10 still counts on day 13 but not on day 14.
     */
    private static final String SQL_ALL_OUTLET_IDS = "SELECT group_concat(DISTINCT tm.Ol_Id) " +
            "FROM vwOutletTaskTemplates tt " +
            "INNER JOIN vwOutletTaskMap tm " +
            " ON tt.TaskTemplateId=tm.TaskTemplateId " +
            "WHERE date('now','localtime') BETWEEN date(tt.StartDate) AND date(tt.EndDate, '+[task_history] days') ";

    /**
     * Recursive CTE put in place of [with_orgstr_selection]. The first SELECT seeds the chosen
     * node, and the second keeps adding nodes whose ParentID is already in the set, so the result
     * is that node plus all its descendants. It ends with ', ' because it is spliced directly
     * before the me CTE, and [org_structure_id] must be replaced with an already quoted SQL
     * literal.
     */
    private static final String SQL_WITH_ORGSTRUCTURE_SELECTION = "orgStructWithOutlets(OrgStructureID, ParentID) AS( " +
            "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os " +
                "WHERE os.OrgStructureID = [org_structure_id] " +
            "UNION ALL " +
            "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os " +
                "INNER JOIN orgStructWithOutlets oso ON oso.OrgStructureID = os.ParentID " +
            "), ";

    /**
     * Outlet grouping: one row per outlet with active templates. me takes the first user row,
     * mySubordinated walks the org tree below it, myUserTypes lists that user's types, and
     * isActual computes CanBeExecuted and CanBeConfirmed per template. executed counts the
     * templates at each outlet with Executed = 2, under the same date, status, filter and search
     * conditions. Example: 5 templates at an outlet with 2 completed gives childCount 5, Executed
     * 2 and NotExecuted 3. Fixed values fill EndDate, HasContent, isOwner and ExecutionObligation,
     * so this result has the same column names as the task grouping.
     */
    private static final String SQL_GROUP_OUTLETS_MODE = "WITH [with_orgstr_selection] " +
            "me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (" +
                "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
                "UNION ALL " +
                "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r " +
                "WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
                "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +

            "isActual AS (" +
            "SELECT tt.TaskTemplateId, " +
                "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
                    "AND Execution!=0) " +
                "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                                "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                ") CanBeExecuted, " +
                "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
                    "AND Confirmation!=0) " +
                ") OR (" +
                    "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                    "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
                    "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
                ")) CanBeConfirmed " +
                "FROM vwOutletTaskTemplates tt " +
                "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId " +
            "), " +

            "executed AS (" +
            "SELECT " +
                "count(DISTINCT tc.TaskTemplateId) Executed, " +
                "tc.OL_ID " +
            "FROM vwOutletTaskCompletion tc " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
            "INNER JOIN isActual ia ON ia.TaskTemplateId = tc.TaskTemplateId " +
                "[routes_subquery] " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) " +
                "AND date(tt.EndDate, '+[task_history] days') " +
            "AND tc.Executed = 2 AND tt.Status <> 99 [filter] [selection] " +
            "GROUP BY tc.OL_ID" +
            "), " +

            "stateChanged AS (" +
            "SELECT tm.OL_ID, tm.TaskTemplateId FROM vwOutletTaskMap tm " +
            "LEFT JOIN tblOutletTaskViewStatus vs ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
            "LEFT JOIN vwOutletTaskCompletion tc ON vs.Ol_Id = tc.OL_Id AND tc.TaskTemplateId=vs.TaskTemplateId " +
            "WHERE vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0)" +
            ")" +

            "SELECT " +
                "tt.TaskTemplateId TaskTemplateId," +
                "[field_name] Name," +
                "[field_address] OLAddress," +
                "'' EndDate," +
                "tm.Ol_Id Ol_Id," +
                "ifnull(exec.Executed, 0) Executed, " +
                "(count(DISTINCT tt.TaskTemplateId) - ifnull(exec.Executed, 0))NotExecuted, " +
                "count(DISTINCT tt.TaskTemplateId) childCount," +
                "0 HasContent, " +
                "0 isOwner, " +
                "0 ExecutionObligation, " +
                "count(DISTINCT sc.TaskTemplateId) StatusChanged, " +
                "[lastSoldExpression] LastSold " +
            "FROM (SELECT DISTINCT TaskTemplateId, Ol_Id FROM vwOutletTaskMap) tm " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tm.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.OL_Id " +
                "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "INNER JOIN isActual ia ON ia.TaskTemplateId = tt.TaskTemplateId " +
            "[routes_subquery] " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN executed exec ON tm.OL_ID = exec.OL_ID " +
            "LEFT JOIN stateChanged sc ON sc.TaskTemplateId = tt.TaskTemplateId AND tm.OL_ID = sc.OL_ID " +
            "[lastSoldQuery] " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) " +
                "AND date(tt.EndDate, '+[task_history] days') " +
            "AND tt.TaskTemplateId = tm.TaskTemplateId AND tt.Status <> 99 " +
            "[filter] [selection] " +
            "GROUP BY tm.Ol_Id " +
            "ORDER BY [sort_order] ";

    /**
     * Task grouping: one row per active template. childCount counts the distinct outlets mapped to
     * the template, Executed counts the distinct outlets where it has Executed = 2, and
     * NotExecuted is the difference. StatusChanged counts outlets whose stored ViewStatus differs
     * from Executed and Confirmed joined as text: Executed 2 with Confirmed 0 makes '20', so a
     * stored '20' is unchanged and '00' is counted. HasContent searches both content table sets
     * for OutletTaskContent links whose entity and file Status is 2. isOwner compares the
     * template's OrgStructureID with me. This template's filter placeholder is [$$filter$$], not
     * [filter].
     */
    private static final String SQL_GROUP_TASKS_MODE = "WITH [with_orgstr_selection] " +
            "me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (" +
            "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
            "UNION ALL " +
            "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r " +
            "WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
            "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +

            "isActual AS (" +
            "SELECT tt.TaskTemplateId, " +
            "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
            "AND Execution!=0) " +
            "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
            "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
            ") CanBeExecuted, " +
            "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
            "AND Confirmation!=0) " +
            ") OR (" +
            "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
            "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
            "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
            ")) CanBeConfirmed " +
            "FROM vwOutletTaskTemplates tt " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId " +
            "), " +

            "executed AS (" +
            "SELECT " +
            "count(DISTINCT tc.OL_ID) Executed, " +
            "tc.TaskTemplateId " +
            "FROM vwOutletTaskCompletion tc " +
            "INNER JOIN vwOutletTaskTemplates tt ON tt.TaskTemplateId = tc.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tc.Ol_Id = o.Ol_Id " +
            "INNER JOIN isActual ia ON ia.TaskTemplateId = tc.TaskTemplateId " +
                "[routes_subquery] " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "WHERE date('now', 'localtime') BETWEEN date(tt.StartDate) " +
            "AND date(tt.EndDate, '+[task_history] days') " +
            "AND tc.Executed = 2 " +
            "[$$filter$$] " +
            "[selection] " +
            "GROUP BY tc.TaskTemplateId" +
            "), " +

            "stateChanged AS (" +
            "SELECT tm.OL_ID, tm.TaskTemplateId FROM vwOutletTaskMap tm " +
            "LEFT JOIN tblOutletTaskViewStatus vs ON vs.Ol_Id = tm.OL_Id AND tm.TaskTemplateId=vs.TaskTemplateId " +
            "LEFT JOIN vwOutletTaskCompletion tc ON vs.Ol_Id = tc.OL_Id AND tc.TaskTemplateId=vs.TaskTemplateId " +
            "WHERE vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0)" +
            ")" +

            "SELECT " +
            "DISTINCT tt.TaskTemplateId TaskTemplateId," +
            "tt.Name Name," +
            "tt.EndDate EndDate," +
            "null OLAddress, " +
            "0 OL_Id, " +
            "EXISTS(" +
                "SELECT 1 FROM tblContentByEntity ce, tblContent c, tblContentFiles cf WHERE " +
                "ce.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND ce.EntityId = " +
                "tt.TaskTemplateId " +
                "AND ce.Status = 2 AND c.ContentID = ce.ContentID  AND cf.ContentID = c.ContentID AND cf.Status = 2 " +
                "UNION SELECT 1 FROM tblContentByEntity_E cee, tblContent_E ce, tblContentFiles_E cfe WHERE " +
                "cee.EntityTypeId = " + ContentTypes.OutletTaskContent.getValue() + " AND " +
                "cee.EntityId = tt.TaskTemplateId " +
                    "AND cee.Status = 2 AND ce.ContentID = cee.ContentID  AND cfe.ContentID = ce.ContentID AND cfe.Status = 2 " +
                ") HasContent," +
                "tt.OrgStructureID=me.OrgStructureID isOwner," +
            "ifnull(exec.Executed, 0) Executed, " +
                "(count(DISTINCT tm.Ol_Id) - ifnull(exec.Executed, 0))NotExecuted, " +
                "count(DISTINCT tm.Ol_Id) childCount," +
            "tt.ExecutionObligation," +
                "count(DISTINCT sc.OL_ID) StatusChanged, " +
                "[lastSoldExpression] LastSold " +
            "FROM vwOutletTaskTemplates tt, (SELECT DISTINCT TaskTemplateId, OL_Id FROM vwOutletTaskMap) tm, me " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.Ol_Id " +
            "INNER JOIN isActual ia ON ia.TaskTemplateId = tt.TaskTemplateId " +
                "[routes_subquery] " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId AND tc.Ol_id = tm.Ol_Id " +
            "LEFT JOIN executed exec ON tt.TaskTemplateId = exec.TaskTemplateId " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "LEFT JOIN stateChanged sc ON sc.TaskTemplateId = tt.TaskTemplateId AND tm.OL_ID = sc.OL_ID " +
            "[lastSoldQuery] " +
            "WHERE date('now','localtime') BETWEEN date(tt.StartDate) " +
                "AND date(tt.EndDate, '+[task_history] days') " +
            "AND tt.TaskTemplateId=tm.TaskTemplateId " +
            "AND tt.Status != 99 " +
            "[$$filter$$] " +
            "[selection] " +
            "GROUP BY tt.TaskTemplateId " +
            "ORDER BY [sort_order]";

    /**
     * Child list for one template ([task_template_id]). taskOutlets builds one row per mapped
     * outlet from the tbl tables rather than the vw views. headers puts each outlet in a bucket
     * with a CASE. Executed other than 2 gives 1 with no IncompleteReason and 2 with one. Executed
     * 2 with Confirmed 0 gives 3, Confirmed 2 gives 4, and Confirmed 1 gives 5. A row that fits no
     * branch gets a NULL SortOrder, matches no header and is dropped by the INNER JOIN. The
     * closing UNION ALL adds one row per bucket: three outlets in bucket 1 give its label followed
     * by ' (3)'.
     */
    private static final String SQL_CHILD_LIST_TASKS_MODE = "WITH [with_orgstr_selection] " +
            "me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (" +
            "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
            "UNION ALL " +
            "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r " +
            "WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
            "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +

            "taskOutlets AS ( " +
            "SELECT " +
            "tt.TaskTemplateId TaskTemplateId," +
            "tt.CurrentDayTask CurrentDayTask," +
            "[field_name] Name," +
            "[field_address] OLAddress," +
            "tt.EndDate EndDate," +
            "ifnull(tc.Executed, 0) Executed," +
            "ifnull(tc.Executed, 0) ExecutionStatus," +
            "ifnull(tc.Confirmed, 0) Confirmed," +
            "tc.ExecutionComment ExecutionComment," +
            "tc.ConfirmationComment ConfirmationComment," +
            "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
            "AND Execution!=0) " +
            "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
            "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
            ") CanBeExecuted, " +
            "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
            "AND Confirmation!=0) " +
            ") OR (" +
            "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
            "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
            "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
            ")) CanBeConfirmed, " +
            "tt.Status Status," +
            "tc.ExecutedSynced ExecutedSynced," +
            "tt.ExecutionObligation ExecutionObligation," +
            "tt.CreationDate CreationDate," +
            "tt.StartDate StartDate, " +
            "(tt.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired," +
            "tm.Ol_Id Ol_Id," +
            "tt.OrgStructureID OrgStructureID," +
            "ifnull(vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0), 0) StatusChanged, " +
            "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
            "FROM tblOutletTaskTemplates tt " +
            "INNER JOIN tblOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.Ol_Id " +
                "[routes_subquery] " +
            "LEFT JOIN tblOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tm.Ol_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId AND vs.Ol_id = tm.Ol_Id " +
            "WHERE tt.TaskTemplateId=[task_template_id] AND date('now', 'localtime') BETWEEN date(tt.StartDate) " +
            "AND date(tt.EndDate, '+[task_history] days') [filters] [selection] " +
            "GROUP BY tt.TaskTemplateId, tm.OL_Id" +
            "), " +

            "headers AS ( " +
            "SELECT " +
            "he.Header, " +
            "ot.Ol_Id Ol_Id, " +
            " he.SortOrder, " +
            "ot.StatusChanged StatusChanged " +
            "FROM taskOutlets ot, " +
                "(SELECT null Header, null SortOrder union all values ('[not_executed]', 1)," +
                    "('[not_executed_by_reason]', 2),('[executed]', 3),('[not_confirmed]', 4),('[confirmed]', 5)" +
                ") he " +
            "WHERE he.SortOrder= CASE " +
            "WHEN ot.Executed != 2 AND ot.IncompleteByReason = 0 THEN 1 " +
            "WHEN ot.Executed != 2 AND ot.IncompleteByReason <> 0 THEN 2 " +
            "WHEN ot.Executed = 2 AND ot.Confirmed = 0 THEN 3 " +
            "WHEN ot.Confirmed = 2 THEN 4 " +
            "WHEN ot.Confirmed = 1 THEN 5 " +
            "END) " +

            "SELECT " +
            "tt.TaskTemplateId TaskTemplateId," +
            "tt.Name Name," +
            "tt.OLAddress OLAddress," +
            "tt.EndDate EndDate," +
            "tt.CurrentDayTask CurrentDayTask," +
            "tt.OL_Id OL_Id," +
            "tc.Executed Executed," +
            "tc.ExecutionStatus ExecutionStatus," +
            "tc.Confirmed Confirmed," +
            "tc.ExecutionComment ExecutionComment," +
            "tc.ConfirmationComment ConfirmationComment," +
            "tt.Status Status," +
            "tc.ExecutedSynced ExecutedSynced," +
            "tt.ExecutionObligation ExecutionObligation," +
            "tt.OrgStructureID=me.OrgStructureID isOwner, " +
            "EXISTS(SELECT 1 FROM tblContentByEntity ce, tblContent c INNER JOIN tblContentFiles cfe " +
                "ON cfe.ContentID = c.ContentID AND cfe.Status = 2 WHERE " +
                "ce.EntityTypeId=" + ContentTypes.OutletTaskCompletionContent.getValue() + " " +
                "AND ce.EntityId=tc.TaskId AND ce.Status=2 AND c.ContentID=ce.ContentID " +
                "UNION SELECT 1 FROM tblContentByEntity_E cee, tblContent_E ce INNER JOIN tblContentFiles_E cfe " +
                    "ON cfe.ContentID = ce.ContentID AND cfe.Status = 2 WHERE " +
                    "cee.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " AND " +
                    "cee.EntityId = tc.TaskId " +
                    "AND cee.Status = 2 AND ce.ContentID = cee.ContentID " +
                    ") HasExecutionContent," +
            "(NOT EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) " +
                "OR EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                    "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                    ") isExecutor," +
            "((NOT EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
                "AND Confirmation!=0) " +
                "AND tt.OrgStructureID=me.OrgStructureID OR (tt.OrgStructureID ISNULL AND tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))) " +
                "OR (EXISTS(SELECT 1 FROM tblOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
                "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated)))) isConfirmator, " +
            "DateExpired," +
            "date(tt.CreationDate) CreationDate," +
            "tt.StartDate StartDate," +
            "1 Priority," +
            "h.SortOrder SortOrder," +
            "tt.StatusChanged StatusChanged, " +
            "[lastSoldExpression] LastSold " +

            "FROM taskOutlets tt, me " +
            "LEFT JOIN tblOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId " +
            "AND tc.Ol_id=tt.Ol_Id " +
            "INNER JOIN headers h ON h.OL_Id = tt.OL_Id " +
            "[lastSoldQuery] " +

            "UNION ALL " +

            "SELECT " +
            "null, " +
            "Header || ' (' || count(Header) || ')', " +
            "null, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "null, " +
            "null, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "SortOrder, " +
            "sum(StatusChanged), " +
            "0 " +
            "FROM headers " +
            "GROUP BY Header " +

            "ORDER BY SortOrder, Priority, [sort_order] ";


    /**
     * Child list for one outlet ([outlet_id]). outletTasks holds one row per active template
     * there, and headers sorts each template into the same five buckets through five UNION ALL
     * branches. The header SELECT must supply exactly as many values, in the same order, as the
     * item SELECT. Its Priority 0 places a header ahead of its items, which have Priority 1,
     * within one SortOrder, and its ObligationOrder is 2. Unlike the task child list,
     * HasExecutionContent here does not require a content file row.
     */
    private static final String SQL_CHILD_LIST_OUTLETS_MODE = "WITH [with_orgstr_selection] " +
            "me AS (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "mySubordinated AS (" +
            "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, me WHERE o.ParentId=me.OrgStructureID " +
            "UNION ALL " +
            "SELECT o.OrgStructureID FROM tblOrganizationalStructure o, mySubordinated r " +
            "WHERE o.ParentId=r.OrgStructureID), " +
            "myUserTypes AS (SELECT DISTINCT UserType_id FROM tblOrganizationalStructureUserTypes " +
            "WHERE OrgStructureID IN(SELECT OrgStructureID FROM me)), " +

            "outletTasks AS ( " +
            "SELECT " +
            "tt.TaskTemplateId TaskTemplateId," +
            "tt.Name Name," +
            "o.OLDeliveryAddress OLAddress," +
            "tt.EndDate EndDate," +
            "tt.CurrentDayTask CurrentDayTask," +
            "ifnull(tc.Executed, 0) Executed," +
            "ifnull(tc.ExecutionStatus, 0) ExecutionStatus," +
            "ifnull(tc.Confirmed, 0) Confirmed," +
            "tc.ExecutionComment ExecutionComment," +
            "tc.ConfirmationComment ConfirmationComment," +
            "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
            "AND Execution!=0) " +
            "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
            "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
            ") CanBeExecuted, " +
            "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
            "AND Confirmation!=0) " +
            ") OR (" +
            "EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
            "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
            "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))" +
            ")) CanBeConfirmed, " +
            "tt.Status Status," +
            "tc.ExecutedSynced ExecutedSynced," +
            "tt.ExecutionObligation ExecutionObligation," +
            "tt.CreationDate CreationDate," +
            "tt.StartDate StartDate," +
            "(tt.EndDate < julianday('now', 'localtime', 'start of day')) DateExpired," +
            "tm.Ol_Id Ol_Id," +
            "tt.OrgStructureID OrgStructureID," +
            "ifnull(vs.ViewStatus NOTNULL AND vs.ViewStatus != ''||ifnull(tc.Executed,0)||ifnull(tc.Confirmed,0), 0) StatusChanged, " +
            "ifnull(tc.IncompleteReason, 0) IncompleteByReason " +
            "FROM vwOutletTaskTemplates tt " +
            "INNER JOIN vwOutletTaskMap tm ON tt.TaskTemplateId=tm.TaskTemplateId " +
            "INNER JOIN tblOutlets o ON tm.Ol_Id = o.Ol_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "[routes_subquery] " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tm.Ol_Id " +
            "LEFT JOIN tblOutletTaskViewStatus vs ON vs.TaskTemplateId = tt.TaskTemplateId AND vs.Ol_id = tm.Ol_Id " +
            "WHERE o.Ol_Id = [outlet_id] AND date('now', 'localtime') BETWEEN date(tt.StartDate) " +
            "AND date(tt.EndDate, '+[task_history] days') " +
            "[selection] [filters] " +
            "GROUP BY tt.TaskTemplateId, tm.OL_Id), " +

            "headers AS (" +
            "SELECT " +
            "'[not_executed]'  Header, " +
            "ot.TaskTemplateId TaskTemplateId, " +
            "1 SortOrder, " +
            "ot.StatusChanged StatusChanged " +
            "FROM outletTasks ot  " +
            "WHERE ot.Executed != 2 AND ot.IncompleteByReason = 0 " +
            " UNION ALL " +
            "SELECT " +
            "'[not_executed_by_reason]', " +
            "ot.TaskTemplateId TaskTemplateId, " +
            "2 SortOrder, " +
            "ot.StatusChanged StatusChanged " +
            "FROM outletTasks ot  " +
            "WHERE ot.Executed != 2 AND ot.IncompleteByReason <> 0 " +
            " UNION ALL " +
            "SELECT " +
            "'[executed]', " +
            "ot.TaskTemplateId, " +
            "3, " +
            "ot.StatusChanged " +
            "FROM outletTasks ot " +
            "WHERE ot.Executed = 2 AND ot.Confirmed = 0 " +
            "UNION ALL " +
            "SELECT " +
            "'[not_confirmed]', " +
            "ot.TaskTemplateId, " +
            "4, " +
            "ot.StatusChanged " +
            "FROM outletTasks ot " +
            "WHERE ot.Confirmed = 2 " +
            "UNION ALL " +
            "SELECT " +
            "'[confirmed]', " +
            "ot.TaskTemplateId, " +
            "5, " +
            "ot.StatusChanged " +
            "FROM outletTasks ot " +
            "WHERE ot.Confirmed = 1) " +

            "SELECT " +
            "tt.TaskTemplateId TaskTemplateId," +
            "tt.Name Name," +
            "tt.OLAddress OLAddress," +
            "tt.EndDate EndDate," +
            "tt.CurrentDayTask CurrentDayTask," +
            "tt.OL_Id OL_Id," +
            "tc.Executed Executed," +
            "tc.ExecutionStatus ExecutionStatus," +
            "tc.Confirmed Confirmed," +
            "tc.ExecutionComment ExecutionComment," +
            "tc.ConfirmationComment ConfirmationComment," +
            "tt.Status Status," +
            "tc.ExecutedSynced ExecutedSynced," +
            "tt.ExecutionObligation ExecutionObligation," +
            "tt.OrgStructureID=me.OrgStructureID isOwner," +
            "EXISTS(SELECT 1 FROM tblContentByEntity ce, tblContent c WHERE" +
                " ce.EntityTypeId=" + ContentTypes.OutletTaskCompletionContent.getValue() +
                " AND ce.EntityId=tc.TaskId AND ce.Status=2 AND c.ContentID=ce.ContentID " +
                "UNION SELECT 1 FROM tblContentByEntity_E cee, tblContent_E ce WHERE " +
                "cee.EntityTypeId = " + ContentTypes.OutletTaskCompletionContent.getValue() + " " +
                    "AND cee.EntityId = tc.TaskId AND cee.Status = 2 AND ce.ContentID = cee.ContentID " +
                    ") HasExecutionContent," +
            "(NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId AND Execution!=0) " +
                    "OR EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                        "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Execution!=0 AND tut.UserType_id=mut.UserType_id) " +
                    ") isExecutor," +
            "((NOT EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes WHERE TaskTemplateId=tt.TaskTemplateId " +
                "AND Confirmation!=0) " +
                "AND tt.OrgStructureID=me.OrgStructureID OR (tt.OrgStructureID ISNULL AND tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated))) " +
                    "OR (EXISTS(SELECT 1 FROM vwOutletTaskTemplateUserTypes tut, myUserTypes mut " +
                        "WHERE tut.TaskTemplateId=tt.TaskTemplateId AND tut.Confirmation!=0 AND tut.UserType_id=mut.UserType_id) " +
                    "AND (tt.OrgStructureID NOTNULL OR tc.ExecutorId IN(SELECT OrgStructureID FROM mySubordinated)))) isConfirmator, " +
            "tt.DateExpired DateExpired," +
            "date(tt.CreationDate) CreationDate," +
            "tt.StartDate StartDate," +
            "CASE " +
            "WHEN tt.ExecutionObligation = 2 THEN 1 " +
            "WHEN tt.ExecutionObligation = 1 THEN 2 " +
            "ELSE 0 " +
            "END ObligationOrder," +
            "1 Priority," +
            "h.SortOrder SortOrder," +
            "tt.StatusChanged StatusChanged, " +
            "[lastSoldExpression] LastSOld " +

            "FROM outletTasks tt, me " +
            "LEFT JOIN vwOutletTaskCompletion tc ON tc.TaskTemplateId=tt.TaskTemplateId AND tc.Ol_id=tt.Ol_Id " +
            "INNER JOIN headers h ON h.TaskTemplateId = tt.TaskTemplateId " +
            "[lastSoldQuery] " +

            "UNION ALL " +

            "SELECT " +
            "null, " +
            "Header || ' (' || count(Header) || ')', " +
            "null, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "null, " +
            "null, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "2, " +
            "0, " +
            "SortOrder, " +
            "sum(StatusChanged), " +
            "0 " +
            "FROM headers " +
            "GROUP BY Header " +

            "ORDER BY SortOrder, Priority, [sort_order]";

    /**
     * Creates the command for the tasks group list
     *
     * @param sortOrder sort order
     * @param selection selection string
     * @param filter tasks filter
     * @param locationFilter outlet filters
     * @return list command
     */
    public static TaskListCmd createGroupTasksModeCO(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter) {
        // The constructor builds the SQL at once; no query runs until getGroupItems is called on
        // the returned command.
        return new TaskListCmd(sortOrder, selection, filter, locationFilter);
    }

    /**
     * Builds the child list for one template and runs it at once through ItemListDao, so the
     * returned items include the bucket header rows from the UNION ALL. The id is quoted by
     * DatabaseUtils.sqlEscapeString, so callers pass the raw id.
     */
    public static List<ItemModel> createChildTasksModeCO(String taskTemplateId, String selection,
                                                        String sortOrder, TasksFilter filter, OutletFilters locationFilter) {
        StringBuilder filterBuilder;
        // Filter text is used only when both filters are present, with the task filter and the
        // location filter joined by one space; if either is null, [filters] stays empty.
        if (filter != null && locationFilter != null) {
            filterBuilder = new StringBuilder(filter.getComplexFilter());
            filterBuilder.append(" ")
                    .append(locationFilter.getComplexFilter().toString());
        } else {
            // No filtering unless both filters are set
            filterBuilder = new StringBuilder();
        }

        // TextUtils.isEmpty takes the builder as a CharSequence. An empty builder skips
        // FilterHelper.setupGps, so no filter text reaches the query.
        String gpsFilter = TextUtils.isEmpty(filterBuilder) ? "" : FilterHelper.setupGps(filterBuilder.toString());

        // B_OUTLET_NAME_SHOW picks o.OLTradingName, otherwise o.OLName, and the choice fills
        // [field_name] inside taskOutlets.
        String fieldName = Preferences.getObj().B_OUTLET_NAME_SHOW.get()
                ? "o.OLTradingName"
                : "o.OLName";
        // Likewise picks o.OLDeliveryAddress or o.OLAddress for [field_address].
        String fieldAddr = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                ? "o.OLDeliveryAddress"
                : "o.OLAddress";

        // Stays null unless B_SELECT_GOODS_IN_ORDER is on. Null later turns LastSold into a
        // constant 0 and leaves [lastSoldQuery] empty.
        String lastSoldQuery = null;
        if( Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ) {
            // ColorIDBits packs one two-bit slot per ColorID for each outlet: 1 when
            // UseColorOfCountry is 0, otherwise 2 (NULL counts as 1, so it gives 2), shifted left
            // by (ColorID - 1) * 2, with the distinct values summed. Example: ColorID 1 with
            // UseColorOfCountry 0 gives 1, and ColorID 3 with NULL gives 2 << 4 = 32, for a total
            // of 33. Focus lists with UseUserTypes set count only when one of the current user's
            // types is linked to them.
            lastSoldQuery = " LEFT JOIN (" +
                    "SELECT lso.Ol_Id, " +
                    "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                    "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                    "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                    "LEFT JOIN (" +
                    "SELECT DISTINCT ft.Focus_Id FROM " +
                    "tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                    "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id" +
                    ") fut ON fut.Focus_Id=fl.Focus_Id " +
                    "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                    "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                    "GROUP BY lso.Ol_Id" +
                    ") ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            // Here the join targets the taskOutlets alias tt, which carries Ol_Id, because
            // tblOutlets is not in scope in the final SELECT.
            lastSoldQuery = lastSoldQuery.replace("[tblOutletsAlias]", "tt");
        }

        // Supplies the localized strings that replace the five bucket-label placeholders in
        // headers.
        SalesWorksApplication context = SalesWorksApplication.getContext();
        // Each String.replace swaps every occurrence of its placeholder. The org-structure CTE is
        // added only when B_USE_TERRITORY is off and the location filter has a non-empty
        // orgStructureId. The routes join is added only when at least one route is selected. An
        // empty sortOrder sorts by CreationDate after SortOrder and Priority. A non-empty
        // selection becomes a search over tt.Name, o.OLName and o.OLTradingName via
        // Utils.genSearchStr.
        return ItemListDao.get().getItemsList(SQL_CHILD_LIST_TASKS_MODE
                .replace("[with_orgstr_selection]",
                        Preferences.getObj().B_USE_TERRITORY.get() || locationFilter == null ||
                                TextUtils.isEmpty(locationFilter.orgStructureId)
                                ? ""
                                : SQL_WITH_ORGSTRUCTURE_SELECTION
                                .replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(locationFilter.orgStructureId)))
                .replace("[routes_subquery]",
                        locationFilter == null
                                || locationFilter.route == null
                                || locationFilter.route.getSelectedSize() == 0
                                ? ""
                                : SQL_ROUTES_FILTER_SUBQUERY)
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[task_template_id]", DatabaseUtils.sqlEscapeString(taskTemplateId))
                .replace("[not_executed]", context.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", context.getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", context.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", context.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", context.getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[field_name]", fieldName)
                .replace("[field_address]", fieldAddr)
                .replace("[filters]", gpsFilter)
                .replace("[sort_order]", TextUtils.isEmpty(sortOrder) ? "CreationDate" : sortOrder)
                .replace("[selection]",
                        selection == null || selection.length() == 0
                                ? ""
                                : Utils.genSearchStr(new String[]{"tt.Name", "o.OLName", "o.OLTradingName"}, selection))
                .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
        );
    }

    /**
     * Creates the command for the outlets group list
     *
     * @param sortOrder sort order
     * @param selection selection string
     * @param filter tasks filter
     * @param locationFilter outlet filters
     * @return list command
     */
    public static OutletsListCmd createGroupOutletsModeCO(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter) {
        // As with the task grouping, construction only builds the SQL, and the query itself runs
        // on getGroupItems.
        return new OutletsListCmd(sortOrder, selection, filter, locationFilter);
    }

    /**
     * Builds and runs the child list for one outlet through ItemListDao. outletId is quoted with
     * sqlEscapeString, and search fills [selection] only when it is non-empty.
     */
    public static List<ItemModel> createChildOutletsModeCO(String outletId, String search,
                                                       String sortOrder, TasksFilter filter, OutletFilters locationFilter) {
        StringBuilder filterBuilder;
        // Either filter being null leaves [filters] empty; otherwise both are joined with a space
        // before the GPS conversion.
        if (filter != null && locationFilter != null) {
            filterBuilder = new StringBuilder(filter.getComplexFilter());
            filterBuilder.append(" ")
                    .append(locationFilter.getComplexFilter().toString());
        } else {
            filterBuilder = new StringBuilder();
        }

        // Skips FilterHelper.setupGps for an empty builder, so the WHERE clause gets no extra
        // text.
        String gpsFilter = TextUtils.isEmpty(filterBuilder) ? "" : FilterHelper.setupGps(filterBuilder.toString());

        String lastSoldQuery = null;
        // Same last-sold join as in the task child list, gated by the same preference.
        if( Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ) {
            lastSoldQuery = " LEFT JOIN (" +
                    "SELECT lso.Ol_Id, " +
                    "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                    "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                    "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                    "LEFT JOIN (" +
                    "SELECT DISTINCT ft.Focus_Id FROM " +
                    "tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                    "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id" +
                    ") fut ON fut.Focus_Id=fl.Focus_Id " +
                    "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                    "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                    "GROUP BY lso.Ol_Id" +
                    ") ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
            // The join attaches to the outletTasks alias tt, since the final SELECT has no
            // tblOutlets alias.
            lastSoldQuery = lastSoldQuery.replace("[tblOutletsAlias]", "tt");
        }

        // Provides the localized texts for the five bucket labels.
        SalesWorksApplication context = SalesWorksApplication.getContext();
        // With an empty sortOrder, rows sort by ObligationOrder DESC and then CreationDate; a
        // given sortOrder comes first, followed by ObligationOrder DESC, and both follow SortOrder
        // and Priority. ObligationOrder maps ExecutionObligation 1 to 2, 2 to 1 and anything else
        // to 0. Under DESC, a task with obligation 1 therefore sorts before one with obligation 2,
        // and both sort before the rest. Both the selection and the sort use TextUtils.isEmpty, so
        // an empty string counts as absent.
        return ItemListDao.get().getItemsList(SQL_CHILD_LIST_OUTLETS_MODE
                .replace("[with_orgstr_selection]",
                        Preferences.getObj().B_USE_TERRITORY.get() || locationFilter == null ||
                                TextUtils.isEmpty(locationFilter.orgStructureId)
                                ? ""
                                : SQL_WITH_ORGSTRUCTURE_SELECTION
                                .replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(locationFilter.orgStructureId)))
                .replace("[routes_subquery]",
                        locationFilter == null
                                || locationFilter.route == null
                                || locationFilter.route.getSelectedSize() == 0
                                ? ""
                                : SQL_ROUTES_FILTER_SUBQUERY)
                .replace("[outlet_id]", DatabaseUtils.sqlEscapeString(outletId))
                .replace("[search]", search != null ? search : "")
                .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                .replace("[not_executed]", context.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[not_executed_by_reason]", context.getString(R.string.svm_event_not_executed_by_reason))
                .replace("[executed]", context.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", context.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", context.getString(R.string.label_tasks_status_filter_confirmed))
                .replace("[filters]", gpsFilter)
                .replace("[sort_order]", TextUtils.isEmpty(sortOrder) ? "ObligationOrder DESC, CreationDate ASC " : sortOrder + ", ObligationOrder DESC")
                .replace("[selection]",
                        TextUtils.isEmpty(search)
                                ? ""
                                : Utils.genSearchStr(new String[]{"tt.Name", "o.OLName", "o.OLTradingName"}, search))
                .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "")
        );
    }

    /**
     * Rebuilds an existing command in place, so one ListCmd object can be reused across sort,
     * search and filter changes. The call reaches TaskListCmd or OutletsListCmd depending on the
     * object passed.
     */
    public static void update(ListCmd listCmdObject, String sortOrder, String selection, TasksFilter taskFilter, OutletFilters locationFilter) {
        listCmdObject.update(sortOrder, selection, taskFilter, locationFilter);
    }

    /**
     * Check if the given filters produce a valid query.
     *
     * @param taskFilter The tasks filter to be checked.
     * @param locationFilter The outlet filters to be checked.
     *
     * @return True if the filters have valid form.
     */
    public static boolean validateFilter(TasksFilter taskFilter, OutletFilters locationFilter) {
        // Generate complete sql string
        ListCmd sqlCmd = new TaskListCmd (null, null, taskFilter, locationFilter);
        // Try to evaluate the filter
        return MainDbProvider.validateSql(sqlCmd.getSqlCommand());
    }

    /**
     * Only [task_history] needs filling. The history day count comes from preferences, so the
     * result follows that setting each time it is called.
     */
    public static String getOutletIds() {
        // Generate complete sql string
        String sqlCmd = SQL_ALL_OUTLET_IDS.replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()));
        // queryForString returns the group_concat result, which is NULL when no outlet has an
        // active template.
        String str = MainDbProvider.queryForString(sqlCmd);
        // Callers always get a string: the comma-separated ids, or an empty string when the query
        // gave NULL.
        return str == null ? "" : str;
    }

    /**
     * Base for the two group-list commands. The mSqlCmd and mSqlFilterExpression fields come from
     * FilterSqlCommand; update() writes both and getGroupItems() reads mSqlCmd.
     */
    public abstract static class ListCmd extends FilterSqlCommand {

        /**
         * Implementations rebuild mSqlCmd entirely from the arguments and current preferences.
         * Constructors call this method, so it runs before any subclass field initializer.
         */
        public abstract void update(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter);

        /**
         * Hands the SQL from the last update() to GroupListDao and returns its group rows.
         */
        public abstract List<GroupModel> getGroupItems();
    }

    /**
     * Group list keyed by task template, built from SQL_GROUP_TASKS_MODE; its rows count outlets
     * per template.
     */
    public static class TaskListCmd extends ListCmd {

        /**
         * Calling update() here means a new command already carries complete SQL for getGroupItems
         * or getSqlCommand.
         */
        public TaskListCmd(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter) {
            update(sortOrder, selection, filter, locationFilter);
        }

        /**
         * Rebuilds the task-grouped SQL from the template on every call, so earlier substitutions
         * never leak into a new command text.
         */
        @Override
        public void update(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter) {
            // Same last-sold colour join as the child lists, present only when
            // B_SELECT_GOODS_IN_ORDER is on.
            String lastSoldQuery = null;
            if( Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ) {
                lastSoldQuery = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, " +
                        "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "LEFT JOIN (" +
                        "SELECT DISTINCT ft.Focus_Id FROM " +
                        "tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                        "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id" +
                        ") fut ON fut.Focus_Id=fl.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                        "GROUP BY lso.Ol_Id" +
                        ") ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                // In the group query the join targets the tblOutlets alias o, which is in scope in
                // the outer SELECT.
                lastSoldQuery = lastSoldQuery.replace("[tblOutletsAlias]", "o");
            }
            // From space to sql :)
            String gpsFilter = locationFilter != null ? FilterHelper.setupGps(locationFilter.getComplexFilter().toString()) : "";
            // Only a non-null task filter keeps the location text: with filter null the expression
            // is empty even if locationFilter is set, and with only locationFilter null the task
            // filter is followed by a single space. The result fills [$$filter$$] in both the
            // executed CTE and the main WHERE clause.
            mSqlFilterExpression = filter != null ? new StringBuilder(filter.getComplexFilter())
                    .append(" ")
                    .append(gpsFilter) : new StringBuilder();
            // A null sortOrder gives the obligation ordering field from ExecutionObligationModel,
            // then tt.CreationDate ASC. A given sortOrder is followed by that ordering field, and
            // only null selects the default. The org-structure CTE and the routes join follow the
            // same conditions as in the child lists.
            mSqlCmd = SQL_GROUP_TASKS_MODE
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[with_orgstr_selection]",
                            Preferences.getObj().B_USE_TERRITORY.get() || locationFilter == null ||
                                    TextUtils.isEmpty(locationFilter.orgStructureId)
                                    ? ""
                                    : SQL_WITH_ORGSTRUCTURE_SELECTION
                                    .replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(locationFilter.orgStructureId)))
                    .replace("[routes_subquery]",
                            locationFilter == null
                                    || locationFilter.route == null
                                    || locationFilter.route.getSelectedSize() == 0
                                    ? ""
                                    : SQL_ROUTES_FILTER_SUBQUERY)
                    .replace("[sort_order]",
                            sortOrder == null
                                    ? ExecutionObligationModel.getOrderingField() + ", tt.CreationDate ASC"
                                    : sortOrder + ", " + ExecutionObligationModel.getOrderingField())
                    .replace("[selection]",
                            selection == null || selection.length() == 0
                                    ? ""
                                    : Utils.genSearchStr(new String[]{"tt.Name", "o.OLName", "o.OLTradingName"}, selection))
                    .replace("[$$filter$$]", mSqlFilterExpression.toString())
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");
        }

        /**
         * Each call passes the current mSqlCmd, so results reflect the most recent update().
         */
        @Override
        public List<GroupModel> getGroupItems() {
            return GroupListDao.get().getGroupsList(mSqlCmd);
        }
    }

    /**
     * Group list keyed by outlet, built from SQL_GROUP_OUTLETS_MODE; its rows count templates per
     * outlet.
     */
    public static class OutletsListCmd extends ListCmd {

        /**
         * Builds the SQL immediately through update(), so the command is usable right after
         * construction.
         */
        public OutletsListCmd(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter) {
            update(sortOrder, selection, filter, locationFilter);
        }

        /**
         * Rebuilds the outlet-grouped SQL from scratch. Unlike the task grouping, the outlet name
         * and address columns also appear in the group rows.
         */
        @Override
        public void update(String sortOrder, String selection, TasksFilter filter, OutletFilters locationFilter) {
            // Outlet name and address columns depend on preferences
            String fieldName = Preferences.getObj().B_OUTLET_NAME_SHOW.get()
                    ? "o.OLTradingName"
                    : "o.OLName";
            String fieldAddr = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                    ? "o.OLDeliveryAddress"
                    : "o.OLAddress";
            // Same last-sold colour join, present only when B_SELECT_GOODS_IN_ORDER is on.
            String lastSoldQuery = null;
            if( Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ) {
                lastSoldQuery = " LEFT JOIN (" +
                        "SELECT lso.Ol_Id, " +
                        "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "LEFT JOIN (" +
                        "SELECT DISTINCT ft.Focus_Id FROM " +
                        "tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                        "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id" +
                        ") fut ON fut.Focus_Id=fl.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                        "GROUP BY lso.Ol_Id" +
                        ") ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                // Attaches to the tblOutlets alias o, which the outer SELECT joins directly.
                lastSoldQuery = lastSoldQuery.replace("[tblOutletsAlias]", "o");
            }
            // From space to sql :)
            String gpsFilter = locationFilter != null ? FilterHelper.setupGps(locationFilter.getComplexFilter().toString()) : "";
            // Same combination as TaskListCmd: a null task filter drops the location text too.
            // Here the result fills [filter] in the executed CTE and the main WHERE clause.
            mSqlFilterExpression = filter != null ? new StringBuilder(filter.getComplexFilter())
                    .append(" ")
                    .append(gpsFilter) : new StringBuilder();
            // [sort_order] must be replaced before [field_name], because the default sort text
            // itself contains [field_name]. With sortOrder null and B_OUTLET_NAME_SHOW on, the
            // clause becomes o.OLTradingName COLLATE LOCALIZED ASC. A given sortOrder is followed
            // by the obligation ordering field from ExecutionObligationModel, and only null
            // selects the default.
            mSqlCmd = SQL_GROUP_OUTLETS_MODE
                    .replace("[with_orgstr_selection]",
                            Preferences.getObj().B_USE_TERRITORY.get() || locationFilter == null ||
                                    TextUtils.isEmpty(locationFilter.orgStructureId)
                                    ? ""
                                    : SQL_WITH_ORGSTRUCTURE_SELECTION
                                    .replace("[org_structure_id]", DatabaseUtils.sqlEscapeString(locationFilter.orgStructureId)))
                    .replace("[routes_subquery]",
                            locationFilter == null
                                    || locationFilter.route == null
                                    || locationFilter.route.getSelectedSize() == 0
                                    ? ""
                                    : SQL_ROUTES_FILTER_SUBQUERY)
                    .replace("[filter]", mSqlFilterExpression.toString())
                    .replace("[selection]",
                            selection == null || selection.length() == 0
                                    ? ""
                                    : Utils.genSearchStr(new String[]{"tt.Name", "o.OLName", "o.OLTradingName"}, selection))
                    .replace("[sort_order]",
                            sortOrder != null ? sortOrder + ", "+ ExecutionObligationModel.getOrderingField() : " [field_name] COLLATE LOCALIZED ASC ")
                    .replace("[field_name]", fieldName)
                    .replace("[field_address]", fieldAddr)
                    .replace("[task_history]", String.valueOf(Preferences.getObj().I_TASKS_HISTORY_DAYS.get()))
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery : "");
        }

        /**
         * Passes the SQL built by the last update() to GroupListDao, one group per outlet row.
         */
        @Override
        public List<GroupModel> getGroupItems() {
            return GroupListDao.get().getGroupsList(mSqlCmd);
        }
    }
}
