/*
 * Builds the SQL behind the task template dictionary and its filter pickers. The dictionary query
 * sits in a private FilterSqlCommand whose update puts the sort order, selection and complex
 * filter into placeholder markers. updateTasksDictionary reaches that command through a
 * CursorOrder, and validateTasksDictionaryQuery builds a throwaway one just to check the SQL. The
 * picker queries are fixed SELECT and UNION statements whose bracketed label markers are replaced
 * with localized strings from the application resources. Each picker query yields FilterIntId,
 * FilterValue and FilterStringId columns.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import android.content.res.Resources;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.core.toolbar.filter.FilterHelper;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbTasksDictionary {
    /**
     * Keeps templates of the user's org structure or with none, skips status 99, and shows the
     * creation date as day.month. text; DbTasksDictionaryCmd.update replaces the bracketed
     * markers, so they must stay exactly as written.
     */
    private static final String GET_TASKS_DICTIONARY_SQL =
            "SELECT tt.TaskTemplateId TaskTemplateId, tt.Name Name, strftime('%d.%m.', tt.CreationDate) CreationDate," +
                    " ifnull(tt.Description,'') Description, tt.ExecutionObligation ExecutionObligation" +
                    " FROM vwOutletTaskTemplates tt" +
                    " WHERE (tt.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser) OR tt.OrgStructureID IS NULL)" +
                    " AND (tt.Status <> 99)" +
                    " [$$filter$$]" +
                    " [selection] ORDER BY [sort_order]";

    
    /**
     * Adds a row with id -1 for the localized other label; its priority 1 puts it before the
     * table's types, which are sorted by name.
     */
    private static final String GET_FILTER_TASK_TYPE = "SELECT TaskType_ID FilterIntId, TaskType_Name FilterValue,('')" +
                                                       " FilterStringId , 2 priority FROM tblTaskTypes" +
                                                       " UNION ALL SELECT -1, '[otherType]','', 1 ORDER BY priority, TaskType_Name COLLATE LOCALIZED";
    
    /**
     * Three fixed rows with ids 6, 7 and 1, ordered by their localized labels rather than by id.
     */
    private static final String GET_FILTER_TASKS_DICTIONARY_STATUS = "SELECT 6 FilterIntId, '[active]' FilterValue, '' FilterStringId" +               
                                                                     " UNION SELECT 7, '[not_active]', ''" +
                                                                     " UNION SELECT 1, '[draft_tasks]', ''" +
                                                                     " ORDER BY FilterValue COLLATE LOCALIZED ASC";

    /**
     * [draft_tasks] becomes an extra UNION row or nothing, and it is replaced before the labels.
     */
    private static final String GET_FILTER_TASK_STATUS = "SELECT 2 FilterIntId, '[not_executed]' FilterValue, ''" +
                                                         " FilterStringId" +
                                                         " UNION SELECT 3, '[executed]', ''" +
                                                         " UNION SELECT 4, '[not_confirmed]', ''" +
                                                         " UNION SELECT 5, '[confirmed]', ''" +
                                                         " [draft_tasks] ORDER BY FilterValue COLLATE LOCALIZED ASC";

    public static CursorOrder getTasksDictionary() {
        // The new command starts with the default sort, no selection and no filter.
        return new CursorOrder(new DbTasksDictionaryCmd());
    }

    public static void updateTasksDictionary(CursorOrder cursorOrder, String sortOrder,
                                             String selection, TasksFilter tasksFilter) {
        // Acts only when the order wraps this class's command; any other provider is ignored.
        if (cursorOrder.getCmdProvider() instanceof DbTasksDictionaryCmd) {
            ((DbTasksDictionaryCmd) cursorOrder.getCmdProvider()).update(sortOrder, selection, tasksFilter);
        }
    }

    public static CursorOrder getFilterTaskTypes() {
        Resources res = SalesWorksApplication.getContext().getResources();
        String sqlQuery = GET_FILTER_TASK_TYPE.replace("[otherType]", res.getString(R.string.label_outlet_tasks_filter_spinner_other));

        return new CursorOrder(new SqlCommand(sqlQuery));
    }

    public static CursorOrder getFilterTaskStatus(boolean hasDrafts) {
        Resources res = SalesWorksApplication.getContext().getResources();
        // With hasDrafts true the query returns five rows, the draft row having id 1; otherwise it
        // returns four.
        String sqlQuery = GET_FILTER_TASK_STATUS
                .replace("[draft_tasks]", (hasDrafts ? String.format("UNION SELECT %d, '%s',('') ", 1, res.getString(R.string.label_tasks_status_filter_draft)) : ""))
                .replace("[not_executed]", res.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[executed]", res.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", res.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", res.getString(R.string.label_tasks_status_filter_confirmed));

        return new CursorOrder(new SqlCommand(sqlQuery));
    }

    public static CursorOrder getFilterTaskDictionaryStatus() {
        Resources res = SalesWorksApplication.getContext().getResources();
        String sqlQuery = GET_FILTER_TASKS_DICTIONARY_STATUS
                .replace("[active]", res.getString(R.string.label_tasks_status_filter_active))
                .replace("[not_active]", res.getString(R.string.label_tasks_status_filter_not_active))
                .replace("[draft_tasks]", res.getString(R.string.label_tasks_status_filter_draft));

        return new CursorOrder(new SqlCommand(sqlQuery));
    }

    public static boolean validateTasksDictionaryQuery(TasksFilter filter) {
        // Builds the query with the default sort and no selection, so only the filter affects what
        // DbBase.validateSQL checks.
        DbTasksDictionaryCmd commandProvider = new DbTasksDictionaryCmd();
        commandProvider.update(null, null, filter);

        return DbBase.validateSQL(commandProvider.getSqlCommand());
    }

    private static class DbTasksDictionaryCmd extends FilterSqlCommand {
		public DbTasksDictionaryCmd() {
            // The constructor builds the default SQL at once, so getSqlCommand has a query before
            // the first update.
            update(null, null, null);
		}

        public void update(String sortOrder, String selection, TasksFilter filter) {
            // A null filter gives an empty expression, which still passes through
            // FilterHelper.setupGps before it fills the filter marker.
            mSqlFilterExpression = filter == null ? "" : filter.getComplexFilter();
            // A null sort falls back to the execution obligation field, then creation date
            // ascending; a null or empty selection drops its marker, and any other selection is
            // inserted as is, so it must start with its own connective, such as AND.
            mSqlCmd = GET_TASKS_DICTIONARY_SQL
                    .replace("[sort_order]", sortOrder == null ? ExecutionObligationModel.getOrderingField() + ", tt.CreationDate ASC" : sortOrder)
                    .replace("[selection]", (selection == null || selection.length() == 0 ? "" : selection))
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression));
        }
	}
}
