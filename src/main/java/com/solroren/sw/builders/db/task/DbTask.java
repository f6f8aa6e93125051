/*
 * Builds and runs the SQL behind a task editor in which tasks are linked to projects (destination
 * type 0) and organizations (destination type 1) and are marked done per visit. Edits never touch
 * the base tables directly: task rows, destination links and completions are written to the
 * matching _E tables, where Status 2 means active and Status 9 means remove. save() then merges
 * the _E tables into tblTasks, tblTasksByDestination and tblTasksCompletion and clears them, while
 * cancel() only clears them. List cursors come from CursorOrder objects whose command text is
 * rebuilt by update() and re-run with DbBase.requery.
 */
package com.solroren.sw.builders.db.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;
import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbTask {

    /**
     * These values match the DestinationType numbers used in every query here: projects are always
     * selected as 0 and organizations as 1.
     */
    public static final int DESTINATION_PROJECT = 0;
    public static final int DESTINATION_ORGANIZATION = 1;

    /**
     * Names of the three edit tables, attached to the list commands and to the commands that write
     * or merge task edits.
     */
    private static final String[] NOTIFICATION_TAGS = {
            "tblTasks_E", "tblTasksCompletion_E", "tblTasksByDestination_E"
    };

    /**
     * Period choices for the spinner: every lookup row for build.tblTasks.Period plus one extra
     * row with ID -1 and an empty name, which sorts first because its priority is 0.
     */
    private static final String PERIOD_TYPE_SQL =
            "SELECT PeriodTypeID, Name FROM ( " +
                    "SELECT cast(LKey as tinyint) PeriodTypeID, LValue Name, 1 priority " +
                    "FROM tblGlobalLookup " +
                    "WHERE TableName = 'build.tblTasks' AND " +
                    "FieldName = 'Period' " +
                    "UNION ALL " +
                    "SELECT -1 PeriodTypeID, '' Name, 0 priority " +
                    ") ORDER BY priority, PeriodTypeID COLLATE LOCALIZED";

    /**
     * Task list whose main destination is one project ([ProjectID], priority 0) followed by the
     * given organizations (priority 1); each destination yields one header row with empty task
     * fields and then one row per active linked task, and since the header's TaskName is '' it
     * sorts ahead of that destination's tasks. A task shows only when today lies between StartDate
     * and EndDate (or now when EndDate is null) and it is either not completed in its current
     * period or was completed in the visit held in tblVisits_E.
     */
    private static final String ORGANIZATION_TASK_LIST_SQL = "SELECT DestinationID, DestinationType, DestinationName, TaskID, TaskName, Completion, Comment, StartDate, EndDate, Period, CanEdit, CanCompletion FROM (" +
            " SELECT p.ProjectID DestinationID, 0 DestinationType, p.Name DestinationName, '' TaskID, '' TaskName, '' Completion, '' Comment, '' StartDate, '' EndDate, '' Period, '' CanEdit, '' CanCompletion, 0 priority" +
            " FROM vwProjects p" +
            " WHERE p.ProjectID='[ProjectID]'" +
            " UNION ALL" +
            " SELECT p.ProjectID DestinationID,0 DestinationType,p.Name DestinationName,t.TaskID TaskID,t.Name TaskName,tc.CompletionDate NOT NULL Completion,t.Comment Comment,t.StartDate StartDate,t.EndDate EndDate,t.Period Period, " + SyncStatusFlag.qryIsNotSynced("t.SyncStatus") + " CanEdit, " + SyncStatusFlag.qryIsNotSynced("tc.SyncStatus") + " CanCompletion, 0 priority" +
            " FROM vwTasksByDestination tbd" +
            " INNER JOIN vwProjects p ON p.ProjectID=tbd.DestinationID" +
            " INNER JOIN vwTasks t ON t.TaskID=tbd.TaskID" +
            " LEFT JOIN (" +
            " SELECT tc.BVisitID, tc.DestinationType, tc.DestinationID, tc.TaskID, tc.CompletionDate, tc.SyncStatus FROM vwTasksCompletion tc" +
            " INNER JOIN" +
            " (SELECT TaskID, CASE Period WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') ELSE StartDate END PeriodStart FROM vwTasks ) p" +
            " ON tc.TaskID=p.TaskID AND tc.CompletionDate>=p.PeriodStart" +
            " WHERE tc.Status = 2" +
            " ) tc ON tc.TaskID=tbd.TaskID AND tc.DestinationType=0 AND tc.DestinationID=tbd.DestinationID" +

            " WHERE tbd.DestinationType=0 AND tbd.DestinationID='[ProjectID]' AND t.Status=2 AND tbd.Status=2 AND julianday('now', 'localtime', 'start of day') BETWEEN t.StartDate AND ifnull(t.EndDate, julianday('now', 'localtime'))AND (tc.CompletionDate IS NULL OR tc.BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1))" +

            " UNION ALL" +
            " SELECT o.OrganizationID DestinationID, 1 DestinationType, o.Name DestinationName, '' TaskID, '' TaskName, '' Completion, '' Comment, '' StartDate, '' EndDate, '' Period, '' CanEdit, '' CanCompletion, 1 priority" +
            " FROM vwOrganizations o" +
            " WHERE o.OrganizationID IN ([OrganizationIDs])" +
            " UNION ALL" +
            " SELECT o.OrganizationID DestinationID,1 DestinationType,o.Name DestinationName,t.TaskID TaskID,t.Name TaskName,tc.CompletionDate NOT NULL Completion,t.Comment Comment,t.StartDate StartDate,t.EndDate EndDate,t.Period Period, " + SyncStatusFlag.qryIsNotSynced("t.SyncStatus") + " CanEdit, " + SyncStatusFlag.qryIsNotSynced("tc.SyncStatus") + " CanCompletion, 1 priority" +
            " FROM vwTasksByDestination tbd" +
            " INNER JOIN vwOrganizations o ON o.OrganizationID=tbd.DestinationID" +
            " INNER JOIN vwTasks t ON t.TaskID=tbd.TaskID" +
            " LEFT JOIN (" +
            " SELECT tc.BVisitID, tc.DestinationType, tc.DestinationID, tc.TaskID, tc.CompletionDate, tc.SyncStatus FROM vwTasksCompletion tc" +
            " INNER JOIN (" +
            " SELECT TaskID, CASE Period WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') ELSE StartDate END PeriodStart FROM vwTasks ) p" +
            " ON tc.TaskID=p.TaskID AND tc.CompletionDate>=p.PeriodStart" +
            " WHERE tc.Status = 2" +
            " ) tc ON tc.TaskID=tbd.TaskID AND tc.DestinationType=1 AND tc.DestinationID=tbd.DestinationID" +

            " WHERE tbd.DestinationType=1 AND tbd.DestinationID IN ([OrganizationIDs]) AND t.Status=2 AND tbd.Status=2 AND julianday('now', 'localtime', 'start of day') BETWEEN t.StartDate AND ifnull(t.EndDate, julianday('now', 'localtime'))AND (tc.CompletionDate IS NULL OR tc.BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1))" +
            ")" +
            "ORDER BY priority, DestinationName, DestinationID, TaskName, TaskID";

    /**
     * Mirror of the organization-based list: the main destination is one organization
     * ([OrganizationID], priority 0) and the others are projects from [ProjectIDs] (priority 1).
     * The outer select reports CanCompletion as the constant 1 for every row, whatever the inner
     * arms compute.
     */
    private static final String PROJECT_TASK_LIST_SQL = "SELECT DestinationID, DestinationType, DestinationName, TaskID, TaskName, Completion, Comment, StartDate, EndDate, Period, CanEdit ,1 CanCompletion FROM (" +
            " SELECT o.OrganizationID DestinationID, 1 DestinationType, o.Name DestinationName, '' TaskID, '' TaskName, '' Completion, '' Comment, '' StartDate, '' EndDate, '' Period, '' CanEdit, '' CanCompletion, 0 priority" +
            " FROM vwOrganizations o" +
            " WHERE o.OrganizationID='[OrganizationID]'" +
            " UNION ALL" +
            " SELECT o.OrganizationID DestinationID,1 DestinationType,o.Name DestinationName,t.TaskID TaskID,t.Name TaskName,tc.CompletionDate NOT NULL Completion,t.Comment Comment,t.StartDate StartDate,t.EndDate EndDate,t.Period Period, " + SyncStatusFlag.qryIsNotSynced("t.SyncStatus") + " CanEdit, " + SyncStatusFlag.qryIsNotSynced("tc.SyncStatus") + " CanCompletion, 0 priority" +
            " FROM vwTasksByDestination tbd" +
            " INNER JOIN vwOrganizations o ON o.OrganizationID=tbd.DestinationID" +
            " INNER JOIN vwTasks t ON t.TaskID=tbd.TaskID" +
            " LEFT JOIN (" +
            " SELECT tc.BVisitID, tc.DestinationType, tc.DestinationID, tc.TaskID, tc.CompletionDate, tc.SyncStatus FROM vwTasksCompletion tc" +
            " INNER JOIN (" +
            " SELECT TaskID, CASE Period WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') ELSE StartDate END PeriodStart FROM vwTasks ) p" +
            " ON tc.TaskID=p.TaskID AND tc.CompletionDate>=p.PeriodStart" +
            " WHERE tc.Status = 2" +
            " ) tc ON tc.TaskID=tbd.TaskID AND tc.DestinationType=1 AND tc.DestinationID=tbd.DestinationID" +

            " WHERE tbd.DestinationType=1 AND tbd.DestinationID='[OrganizationID]' AND t.Status=2 AND tbd.Status=2 AND julianday('now', 'localtime', 'start of day') BETWEEN t.StartDate AND ifnull(t.EndDate, julianday('now', 'localtime'))AND (tc.CompletionDate IS NULL OR tc.BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1))" +

            "UNION ALL" +

            " SELECT p.ProjectID DestinationID,0 DestinationType, p.Name DestinationName, '' TaskID, '' TaskName, '' Completion, '' Comment, '' StartDate, '' EndDate, '' Period, '' CanEdit, '' CanCompletion, 1 priority" +
            " FROM vwProjects p" +
            " WHERE p.ProjectID IN ([ProjectIDs])" +
            " UNION ALL" +
            " SELECT p.ProjectID DestinationID,0 DestinationType,p.Name DestinationName,t.TaskID TaskID,t.Name TaskName,tc.CompletionDate NOT NULL Completion,t.Comment Comment,t.StartDate StartDate,t.EndDate EndDate,t.Period Period, " + SyncStatusFlag.qryIsNotSynced("t.SyncStatus") + " CanEdit, " + SyncStatusFlag.qryIsNotSynced("tc.SyncStatus") + " CanCompletion, 1 priority" +
            " FROM vwTasksByDestination tbd" +
            " INNER JOIN vwProjects p ON p.ProjectID=tbd.DestinationID" +
            " INNER JOIN vwTasks t ON t.TaskID=tbd.TaskID" +
            " LEFT JOIN (" +
            " SELECT tc.BVisitID, tc.DestinationType, tc.DestinationID, tc.TaskID, tc.CompletionDate, tc.SyncStatus FROM vwTasksCompletion tc" +
            " INNER JOIN (" +
            " SELECT TaskID, CASE Period WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') ELSE StartDate END PeriodStart FROM vwTasks ) p" +
            " ON tc.TaskID=p.TaskID AND tc.CompletionDate>=p.PeriodStart" +
            " WHERE tc.Status = 2" +
            " ) tc ON tc.TaskID=tbd.TaskID AND tc.DestinationType=0 AND tc.DestinationID=tbd.DestinationID" +

            " WHERE tbd.DestinationType=0 AND tbd.DestinationID IN ([ProjectIDs]) AND t.Status=2 AND tbd.Status=2 AND julianday('now', 'localtime', 'start of day') BETWEEN t.StartDate AND ifnull(t.EndDate, julianday('now', 'localtime'))AND (tc.CompletionDate IS NULL OR tc.BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1))" +
            ")" +
            "ORDER BY priority, DestinationName, DestinationID, TaskName, TaskID";

    /**
     * Writes a task into the edit table as active (Status 2) with SyncStatus 1 and DLM set to
     * local now; julianday(..., 'start of day') cuts both dates back to midnight, and a NULL end
     * date stays NULL.
     */
    private static final String SET_TASK_SQL = "REPLACE INTO tblTasks_E (TaskID, Name, Comment, StartDate, EndDate, Period, Status, DLM, SyncStatus)" +
            " SELECT '[TaskID]', '[Name]', '[Comment]', julianday([StartDate], 'start of day'), julianday([EndDate], 'start of day'), [Period], 2, julianday('now', 'localtime'), 1";

    /**
     * [Status] is 2 to link the task to the destination or 9 to mark that link for removal when
     * saving.
     */
    private static final String SET_TASK_DEPENDENCIES_SQL = "REPLACE INTO tblTasksByDestination_E(TaskID, DestinationType, DestinationID, Status, DLM, SyncStatus)" +
            " SELECT '[TaskID]', [DestinationType], '[DestinationID]', [Status], julianday('now', 'localtime'), 1";

    /**
     * Finds at most one active link of the task to any destination.
     */
    private static final String CHECK_TASK_DEPENDENCIES_SQL = "SELECT TaskID FROM vwTasksByDestination WHERE TaskID = '[TaskID]' AND Status=2 LIMIT 1";

    /**
     * LIMIT 1 covers the whole UNION ALL, so one row comes back: the stored task when the first
     * arm finds it, or else a blank row with NULL dates, Period -1 and CanEdit 1 for a new task.
     * Both arms echo the destination values given by the caller.
     */
    private static final String GET_TASK_SQL = "SELECT '[DestinationID]' DestinationID, '[DestinationType]' DestinationType, '' DestinationName, '[TaskID]' TaskID, Name TaskName, '' Completion, Comment, StartDate, EndDate, Period, " + SyncStatusFlag.qryIsNotSynced("SyncStatus") + " CanEdit, 1 CanCompletion" +
            " FROM vwTasks" +
            " WHERE TaskID = '[TaskID]'" +
            " UNION ALL" +
            " SELECT '[DestinationID]', '[DestinationType]', '', '[TaskID]', '', '', '', NULL, NULL, -1, 1 ,1 LIMIT 1; ";

    /**
     * Completion is stamped with the start of today and with the BVisitID of the first row in
     * tblVisits_E; [TaskState] is 2 to record it or 9 to have save remove it.
     */
    private static final String ADD_TASK_COMPLETION_SQL = "REPLACE INTO tblTasksCompletion_E(TaskID, DestinationType, DestinationID, BVisitID, Comment, CompletionDate, Status, DLM, SyncStatus)" +
            " SELECT '[TaskID]', [DestinationType], '[DestinationID]', (SELECT BVisitID FROM tblVisits_E LIMIT 1), '[Comment]', julianday('now', 'localtime', 'start of day'), [TaskState], julianday('now', 'localtime'), 1";

    /**
     * Order matters: for each table, rows flagged 9 are first deleted from the base table and then
     * every other edit row is copied over with REPLACE. The completion delete compares BVisitID
     * with IS, so a completion with no visit still matches an edit row that also has no visit.
     */
    private static final String[] SAVE_SQL = {
            "DELETE FROM tblTasks WHERE TaskID IN (SELECT TaskID FROM tblTasks_E WHERE Status=9) ",
            "REPLACE INTO tblTasks(TaskID, Name, Comment, StartDate, EndDate, Period, Status, DLM, SyncStatus) SELECT TaskID, Name, Comment, StartDate, EndDate, Period, Status, DLM, SyncStatus FROM tblTasks_E WHERE Status<>9",
            "DELETE FROM tblTasksByDestination WHERE EXISTS ( SELECT 1 FROM tblTasksByDestination_E e WHERE tblTasksByDestination.TaskID=e.TaskId AND tblTasksByDestination.DestinationType=e.DestinationType AND tblTasksByDestination.DestinationID=e.DestinationID AND e.Status=9)",
            "REPLACE INTO tblTasksByDestination(TaskID, DestinationType, DestinationID, Status, DLM, SyncStatus) SELECT TaskID, DestinationType, DestinationID, Status, DLM, SyncStatus FROM tblTasksByDestination_E WHERE Status<>9",
            "DELETE FROM tblTasksCompletion WHERE EXISTS ( SELECT 1 FROM tblTasksCompletion_E e WHERE tblTasksCompletion.TaskID=e.TaskID AND tblTasksCompletion.DestinationType=e.DestinationType AND tblTasksCompletion.DestinationID=e.DestinationID AND tblTasksCompletion.BVisitID IS e.BVisitID AND e.Status=9)",
            "REPLACE INTO tblTasksCompletion(TaskID, DestinationType, DestinationID, BVisitID, Comment, CompletionDate, Status, DLM, SyncStatus) SELECT TaskID, DestinationType, DestinationID, BVisitID, Comment, CompletionDate, Status, DLM, SyncStatus FROM tblTasksCompletion_E WHERE Status<>9"
    };

    /**
     * Empties the three edit tables, discarding any edits that save has not merged.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM tblTasks_E",
            "DELETE FROM tblTasksByDestination_E",
            "DELETE FROM tblTasksCompletion_E"
    };

    /**
     * Destinations for the link dialog when an organization is the main one: that organization
     * first (priority 0), then the listed projects, each name prefixed with its localized label.
     * Checked is 1 when an active link to [TASK_ID] exists.
     */
    private static final String DESTINATION_LIST_BY_ORGANIZATION_SQL = "SELECT DestinationID, DestinationType, DestinationName, Checked FROM (" +
            "SELECT o.OrganizationID DestinationID, 1 DestinationType, '[ORGANIZATION_LABEL]' || o.Name DestinationName, tbd.TaskID NOT NULL Checked, 0 priority " +
            "FROM vwOrganizations o " +
            "LEFT JOIN vwTasksByDestination tbd ON o.OrganizationID=tbd.DestinationID AND tbd.DestinationType=1 AND tbd.TaskID='[TASK_ID]' AND tbd.Status=2 " +
            "WHERE o.OrganizationID = '[MAIN_DESTINATION_ID]' " +
            "UNION ALL " +
            "SELECT p.ProjectID DestinationID, 0 DestinationType, '[PROJECT_LABEL]' || p.Name DestinationName, tbd.TaskID NOT NULL Checked, 1 priority " +
            "FROM vwProjects p " +
            "LEFT JOIN vwTasksByDestination tbd ON p.ProjectID=tbd.DestinationID AND tbd.DestinationType=0 AND tbd.TaskID='[TASK_ID]' AND tbd.Status=2 " +
            "WHERE p.ProjectID IN ([DESTINATION_IDS])) " +
            "ORDER BY priority, DestinationName";

    /**
     * Same as the organization version with the roles swapped: the main project comes first, then
     * the listed organizations.
     */
    private static final String DESTINATION_LIST_BY_PROJECT_SQL = "SELECT DestinationID, DestinationType, DestinationName, Checked FROM (" +
            "SELECT p.ProjectID DestinationID, 0 DestinationType, '[PROJECT_LABEL]' || p.Name DestinationName, tbd.TaskID NOT NULL Checked, 0 priority " +
            "FROM vwProjects p " +
            "LEFT JOIN vwTasksByDestination tbd ON p.ProjectID=tbd.DestinationID AND tbd.DestinationType=0 AND tbd.TaskID='[TASK_ID]' AND tbd.Status=2 " +
            "WHERE p.ProjectID = '[MAIN_DESTINATION_ID]' " +
            "UNION ALL " +
            "SELECT o.OrganizationID DestinationID, 1 DestinationType, '[ORGANIZATION_LABEL]' || o.Name DestinationName, tbd.TaskID NOT NULL Checked, 1 priority " +
            "FROM vwOrganizations o " +
            "LEFT JOIN vwTasksByDestination tbd ON o.OrganizationID=tbd.DestinationID AND tbd.DestinationType=1 AND tbd.TaskID='[TASK_ID]' AND tbd.Status=2 " +
            "WHERE o.OrganizationID IN ([DESTINATION_IDS])) " +
            "ORDER BY priority, DestinationName";

    /**
     * Copies the stored task into the edit table with Status 9, so that the next save deletes it
     * from tblTasks.
     */
    private static final String DELETE_TASK_SQL =
            "REPLACE INTO tblTasks_E(TaskID, Name, Comment, StartDate, EndDate, Period, Status, DLM, SyncStatus) " +
                    "SELECT TaskID, Name, Comment, StartDate, EndDate, Period, 9, DLM, SyncStatus " +
                    "FROM vwTasks " +
                    "WHERE TaskID='[TaskID]'";

    /**
     * Flags every link of the task with Status 9 in the same way, so save removes the task from
     * all its destinations.
     */
    private static final String DELETE_TASK_DESTINATIONS_SQL =
            "REPLACE INTO tblTasksByDestination_E(TaskID, DestinationType, DestinationID, Status, DLM, SyncStatus) " +
                    "SELECT TaskID, DestinationType, DestinationID, 9, DLM, SyncStatus " +
                    "FROM vwTasksByDestination " +
                    "WHERE TaskID='[TaskID]'";

    /**
     * The resulting cursor maps onto TaskPeriodModel rows.
     */
    public static CursorOrder createTaskPeriodTypeList() {
        return new CursorOrder(new SqlCommand(PERIOD_TYPE_SQL));
    }

    /**
     * Builds the organization-based list with the literal project ID FAKE, so the project arms
     * match only a project whose ID is that text.
     */
    public static CursorOrder createOtherTaskList() {
        return new CursorOrder(new DbOrganizationTaskListCmd("FAKE"));
    }

    /**
     * The given project is the main destination; the organizations start as the single value
     * 'FAKE' until updateOrganizationTaskList supplies them.
     */
    public static CursorOrder createOrganizationTaskList(String aProjectID) {
        return new CursorOrder(new DbOrganizationTaskListCmd(aProjectID));
    }

    /**
     * The given organization is the main destination; the projects are filled in later by
     * updateProjectTaskList.
     */
    public static CursorOrder createProjectTaskList(String aOrganizationID) {
        return new CursorOrder(new DbProjectTaskListCmd(aOrganizationID));
    }

    /**
     * Any aMainDestinationType other than DESTINATION_PROJECT selects the organization-based
     * query. The ID list is joined verbatim, so each entry must already be a quoted SQL literal.
     */
    public static CursorOrder createDestinationList(String aTaskID, ArrayList<String> aDestinationIDs, String aMainDestination, int aMainDestinationType) {
        String sDestinationSQL = aMainDestinationType == DESTINATION_PROJECT ? DESTINATION_LIST_BY_PROJECT_SQL : DESTINATION_LIST_BY_ORGANIZATION_SQL;

        sDestinationSQL = sDestinationSQL.replace("[TASK_ID]", quoteLiteral(aTaskID));
        // The labels end up inside '...' in the SQL, so their quotes are doubled; the label for
        // projects becomes, for example, the bld_project string followed by ": " and then the
        // project name.
        sDestinationSQL = sDestinationSQL.replace("[PROJECT_LABEL]", quoteLiteral(SalesWorksApplication.getContext().getString(R.string.bld_project) + ": "));
        sDestinationSQL = sDestinationSQL.replace("[ORGANIZATION_LABEL]", quoteLiteral(SalesWorksApplication.getContext().getString(R.string.bld_organization) + ": "));
        sDestinationSQL = sDestinationSQL.replace("[MAIN_DESTINATION_ID]", quoteLiteral(aMainDestination));
        // An empty list becomes the single literal 'FAKE', so the IN clause still has one value to
        // compare against.
        sDestinationSQL = sDestinationSQL.replace("[DESTINATION_IDS]", aDestinationIDs.size() == 0 ? "'FAKE'" : TextUtils.join(",", aDestinationIDs));

        return new CursorOrder(new SqlCommand(sDestinationSQL));
    }

    /**
     * Does nothing unless the order was made by createOrganizationTaskList or createOtherTaskList.
     * Otherwise it rebuilds the command text with the new organization IDs and re-runs the query
     * through DbBase.requery.
     */
    public static void updateOrganizationTaskList(CursorOrder aCursorOrder, ArrayList<String> aDestinationIDs) {
        if (aCursorOrder.getCmdProvider() instanceof DbOrganizationTaskListCmd) {
            ((DbOrganizationTaskListCmd) aCursorOrder.getCmdProvider())
                    .update(aDestinationIDs.size() == 0 ? "'FAKE'" : TextUtils.join(",", aDestinationIDs));
            DbBase.requery(aCursorOrder);
        }
    }

    /**
     * Counterpart for orders made by createProjectTaskList; the list must hold project IDs written
     * as SQL literals.
     */
    public static void updateProjectTaskList(CursorOrder aCursorOrder, ArrayList<String> aDestinationIDs) {
        if (aCursorOrder.getCmdProvider() instanceof DbProjectTaskListCmd) {
            ((DbProjectTaskListCmd) aCursorOrder.getCmdProvider())
                    .update(aDestinationIDs.size() == 0 ? "'FAKE'" : TextUtils.join(",", aDestinationIDs));
            DbBase.requery(aCursorOrder);
        }
    }

    /**
     * A null aTaskID is replaced by a new GUID from Commons.makeNewGuidForDB, so the blank row
     * returned for a new task already carries the ID that setTaskModel will store.
     */
    public static TaskModel getTaskModel(String aTaskID, int aDestinationType, String aDestinationID) {
        String sSQL = GET_TASK_SQL.replace("[TaskID]", quoteLiteral(aTaskID == null ? Commons.makeNewGuidForDB() : aTaskID))
                .replace("[DestinationID]", quoteLiteral(aDestinationID))
                .replace("[DestinationType]", String.valueOf(aDestinationType));

        CursorOrder co = new CursorOrder(new SqlCommand(sSQL));
        Cursor cursor = DbBase.open(co);
        DbCollection<TaskModel> rc = new DbCollection<>(TaskModel.class, cursor);
        // The query always yields a row (see GET_TASK_SQL), so item 0 is either the stored task or
        // the blank one.
        return rc.getItem(0);
    }

    /**
     * Dates go in as their Double text and are passed to julianday as Julian day numbers; a null
     * end date is written as the SQL keyword NULL.
     */
    public static void setTaskModel(TaskModel aTaskModel) {
        String s = SET_TASK_SQL.replace("[TaskID]", quoteLiteral(aTaskModel.mTaskID))
                .replace("[Name]", Utils.fixField(aTaskModel.mTaskName))
                .replace("[Comment]", Utils.fixField(aTaskModel.mComment))
                .replace("[StartDate]", String.valueOf(aTaskModel.mStartDate))
                .replace("[EndDate]", aTaskModel.mEndDate == null ? "NULL" : String.valueOf(aTaskModel.mEndDate))
                .replace("[Period]", String.format("'%s'", aTaskModel.mPeriod));
        DbBase.execute(new SqlCommand(s));
    }

    /**
     * Passing false does not delete anything at once; it writes a Status 9 link row that save
     * later turns into a delete.
     */
    public static void setTaskDependencies(String aTaskID, int aDestinationType, String aDestinationID, boolean aIsConnect) {
        String s = SET_TASK_DEPENDENCIES_SQL
                .replace("[TaskID]", quoteLiteral(aTaskID))
                .replace("[DestinationType]", String.valueOf(aDestinationType))
                .replace("[DestinationID]", quoteLiteral(aDestinationID))
                .replace("[Status]", aIsConnect ? "2" : "9");
        DbBase.execute(new SqlCommand(s));
    }

    /**
     * Reads the views, so links just flagged 9 in the edit table no longer count, provided the
     * view reflects the edits.
     */
    public static boolean checkTaskDependencies(String aTaskID) {

        String s = CHECK_TASK_DEPENDENCIES_SQL
                .replace("[TaskID]", quoteLiteral(aTaskID));

        Cursor c = DbBase.open(new CursorOrder(new SqlCommand(s)));

        return c != null && c.getCount() > 0;
    }

    /**
     * A shortcut completion records the task as done with the comment, its quotes doubled. Without
     * the shortcut, a task the user may change gets a Status 9 completion with an empty comment so
     * save removes the completion, and in every other case nothing is written.
     */
    public static void setCompletion(String aTaskID, int aDestinationType, String aDestinationID, String aComment, boolean aIsShortCutOn, boolean aIsCanCompletion) {
        String s;
        if (aIsShortCutOn) {
            s = ADD_TASK_COMPLETION_SQL.replace("[TaskID]", quoteLiteral(aTaskID))
                    .replace("[DestinationType]", String.valueOf(aDestinationType))
                    .replace("[DestinationID]", quoteLiteral(aDestinationID))
                    .replace("[Comment]", aComment.replace("'", "''"))
                    .replace("[TaskState]", "2");
        } else if (aIsCanCompletion) {
            s = ADD_TASK_COMPLETION_SQL.replace("[TaskID]", quoteLiteral(aTaskID))
                    .replace("[DestinationType]", String.valueOf(aDestinationType))
                    .replace("[DestinationID]", quoteLiteral(aDestinationID))
                    .replace("[Comment]", "")
                    .replace("[TaskState]", "9");
        } else {
            return;
        }
        DbBase.execute(new SqlCommand(s));
    }

    /**
     * Merges all edit tables in one block, then clears them; without the cancel() call the merged
     * rows would stay in the _E tables and hasUnsavedData would keep returning true.
     */
    public static void save() {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL, NOTIFICATION_TAGS));
        cancel();
    }

    /**
     * Maps source codes 1 to 4 to their header drawables; any other code gives 0.
     */
    public static int getTaskSourceIcon(int aTaskSource) {
        int id;
        switch (aTaskSource) {
            case 1:
                id = R.drawable._ic_main_database_header;
                break;
            case 2:
                id = R.drawable._ic_desktop_database_header;
                break;
            case 3:
                id = R.drawable._ic_head_module_header;
                break;
            case 4:
                id = R.drawable._ic_mobile_module_header;
                break;
            default:
                id = 0;
        }
        return id;
    }

    public static void cancel() {
        DbBase.executeBlock(new SqlCommand(CANCEL_SQL));
    }

    /**
     * Marks the task and every link it has in the views for removal; both statements only stage
     * rows in the edit tables, so nothing leaves the base tables until save() runs.
     */
    public static void deleteTask(String aTaskId) {
        DbBase.execute(new SqlCommand(DELETE_TASK_SQL.replace("[TaskID]", quoteLiteral(aTaskId)), NOTIFICATION_TAGS));
        DbBase.execute(new SqlCommand(DELETE_TASK_DESTINATIONS_SQL.replace("[TaskID]", quoteLiteral(aTaskId)), NOTIFICATION_TAGS));
    }

    /**
     * Doubles single quotes for use inside '...': it's becomes it''s. A null argument throws
     * NullPointerException, so callers must not pass null.
     */
    private static String quoteLiteral(String aValue) {
        return aValue.replace("'", "''");
    }

    /**
     * Returns true when any of the three edit tables holds a row.
     */
    public static boolean hasUnsavedData() {
        // Each table is queried only when the ones before it are empty.
        return DbBase.hasRows("SELECT 1 FROM tblTasks_E LIMIT 1")
                || DbBase.hasRows("SELECT 1 FROM tblTasksCompletion_E LIMIT 1")
                || DbBase.hasRows("SELECT 1 FROM tblTasksByDestination_E LIMIT 1");
    }

    /**
     * Holds the main project ID and regenerates mSqlCmd from the template on every update, so
     * repeated updates never stack on one another.
     */
    private static class DbOrganizationTaskListCmd extends SqlCommand {
        private final String mProjectID;

        public DbOrganizationTaskListCmd(String aProjectID) {
            mProjectID = aProjectID;
            mNotificationTags = NOTIFICATION_TAGS;
            // Starts with the single organization value 'FAKE' so the command has complete SQL
            // before the first update.
            update("'FAKE'");
        }

        public void update(String aOrganizationIDs) {
            // The organization list is inserted as given, while the project ID is quoted; the ID
            // lists are swapped in before the quoted ID is.
            mSqlCmd = ORGANIZATION_TASK_LIST_SQL.replace("[OrganizationIDs]", aOrganizationIDs);
            mSqlCmd = mSqlCmd.replace("[ProjectID]", quoteLiteral(mProjectID));
        }
    }

    /**
     * Same scheme as DbOrganizationTaskListCmd, with a fixed main organization and a list of
     * project IDs that can be replaced.
     */
    private static class DbProjectTaskListCmd extends SqlCommand {
        private final String mOrganizationID;

        public DbProjectTaskListCmd(String aOrganizationID) {
            mOrganizationID = aOrganizationID;
            mNotificationTags = NOTIFICATION_TAGS;
            update("'FAKE'");
        }

        public void update(String aProjectIDs) {
            mSqlCmd = PROJECT_TASK_LIST_SQL.replace("[ProjectIDs]", aProjectIDs);
            mSqlCmd = mSqlCmd.replace("[OrganizationID]", quoteLiteral(mOrganizationID));
        }
    }

    /**
     * Row shape shared by GET_TASK_SQL and both task-list queries; header rows leave the task
     * fields empty.
     */
    public static class TaskModel {
        /**
         * The row ID comes from the clock at construction, so objects created within the same
         * millisecond share it.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "TaskID")
        public String mTaskID;
        @Column(name = "DestinationID")
        public String mDestinationID;
        @Column(name = "DestinationType")
        public int mDestinationType;
        @Column(name = "DestinationName")
        public String mDestinationName;
        @Column(name = "TaskName")
        public String mTaskName;
        @Column(name = "Comment")
        public String mComment;
        @Column(name = "Completion")
        public Boolean mCompletion;
        @Column(name = "StartDate", nil = true)
        public Double mStartDate;
        @Column(name = "EndDate", nil = true)
        public Double mEndDate;
        @Column(name = "Period")
        public Integer mPeriod;
        @Column(name = "CanEdit")
        public boolean mCanEdit;
        @Column(name = "CanCompletion")
        public boolean mCanCompletion;

        /**
         * Compares destination, type, name, comment, both dates and period, but ignores TaskID,
         * completion and the edit flags. Dates match when both are null or Double.compare finds
         * them equal; the period must be non-null on the argument, so two null periods never
         * match.
         */
        public boolean equalsTask(TaskModel aTaskModel) {
            return TextUtils.equals(aTaskModel.mDestinationID, mDestinationID)
                    && aTaskModel.mDestinationType == mDestinationType
                    && TextUtils.equals(aTaskModel.mTaskName, mTaskName)
                    && TextUtils.equals(aTaskModel.mComment, mComment)
                    && (aTaskModel.mStartDate == null && mStartDate == null || aTaskModel.mStartDate != null && mStartDate != null && Double.compare(aTaskModel.mStartDate, mStartDate) == 0)
                    && (aTaskModel.mEndDate == null && mEndDate == null || aTaskModel.mEndDate != null && mEndDate != null && Double.compare(aTaskModel.mEndDate, mEndDate) == 0)
                    && (aTaskModel.mPeriod != null && aTaskModel.mPeriod.equals(mPeriod));
        }
    }

    /**
     * Spinner item for one PERIOD_TYPE_SQL row, shown by its name; the -1 row shows an empty
     * string.
     */
    public static class TaskPeriodModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "PeriodTypeID")
        public int mPeriodTypeID;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    /**
     * One row of the destination dialog; mChecked tells whether the task is already actively
     * linked to that destination.
     */
    public static class TaskDestinationModel {
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "DestinationID")
        public String mDestinationID;
        @Column(name = "DestinationName")
        public String mDestinationName;
        @Column(name = "Checked")
        public boolean mChecked;
        @Column(name = "DestinationType")
        public int mDestinationType;
    }
}
