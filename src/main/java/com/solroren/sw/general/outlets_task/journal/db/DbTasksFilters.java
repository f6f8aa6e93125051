/*
 * Builds SQL text for the task journal's filter lists, swaps bracketed placeholders for localized
 * labels from the app resources, and runs each query through FiltersDao, mapping every row to a
 * ListItemValueModel. Task types come from tblTaskTypes and creation dates from
 * vwOutletTaskTemplates, while the status lists are literal rows joined with UNION. Each public
 * method works on its own and shares only the loading helper.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import android.content.res.Resources;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbTasksFilters {

    /**
     * Priority 1 puts the "other" row (id -1) ahead of every real type, and real types then sort
     * by name; the empty FilterStringId keeps the column count equal across the UNION ALL.
     */
    private static final String GET_FILTER_TASK_TYPE =
              "SELECT TaskType_ID FilterIntId, TaskType_Name FilterValue,('') FilterStringId , 2 priority " +
              "FROM tblTaskTypes " +
              "UNION ALL " +
              "SELECT -1, '[otherType]','', 1 " +
              "ORDER BY priority, TaskType_Name COLLATE LOCALIZED";

    /**
     * The [otherType] placeholder is replaced by the localized "other" label before the query
     * runs.
     */
    public static List<ListItemValueModel> getFilterTaskTypes() {
        String get_filter = GET_FILTER_TASK_TYPE
                .replace("[otherType]", SalesWorksApplication.getContext().getResources().
                        getString(R.string.label_outlet_tasks_filter_spinner_other));
        return loadListItemValueModels(get_filter);
    }
    /**
     * [draft_tasks] sits after the last SELECT so an optional row can be appended there. Rows sort
     * by label text, so their order follows the translation.
     */
    private static final String GET_FILTER_TASK_STATUS =
              "SELECT 2 FilterIntId, '[not_executed]' FilterValue, '' FilterStringId " +
              "UNION SELECT 3, '[executed]', '' " +
              "UNION SELECT 4, '[not_confirmed]', '' " +
              "UNION SELECT 5, '[confirmed]', '' [draft_tasks] " +
              "ORDER BY FilterValue COLLATE LOCALIZED ASC";

    /**
     * With isDraftEnabled true, a fifth row with id 1 and the draft label is spliced in; otherwise
     * the placeholder becomes empty and only ids 2 to 5 remain.
     */
    public static List<ListItemValueModel> getFilterExecutionStatus(boolean isDraftEnabled) {
        Resources resources = SalesWorksApplication.getContext().getResources();
        // Placeholders in square brackets are replaced with localized labels
        String get_filter = GET_FILTER_TASK_STATUS.replace("[draft_tasks]", isDraftEnabled
                ? String.format("UNION SELECT %d, '%s',('') ", 1, resources.getString(R.string.label_tasks_status_filter_draft))
                : ""
        ).replace("[not_executed]", resources.getString(R.string.label_tasks_status_filter_not_executed))
         .replace("[executed]", resources.getString(R.string.label_tasks_status_filter_executed))
         .replace("[not_confirmed]", resources.getString(R.string.label_tasks_status_filter_not_confirmed))
         .replace("[confirmed]", resources.getString(R.string.label_tasks_status_filter_confirmed));
        return loadListItemValueModels(get_filter);
    }

    /**
     * Unlike the execution-status list, the draft row (id 1) is always included here.
     */
    private static final String GET_FILTER_TASKS_DICTIONARY_STATUS =
            "SELECT 6 FilterIntId, '[active]' FilterValue, '' FilterStringId " +
            "UNION SELECT 7, '[not_active]', '' " +
            "UNION SELECT 1, '[draft_tasks]', '' " +
            "ORDER BY FilterValue COLLATE LOCALIZED ASC";

    public static List<ListItemValueModel> getFilterTaskStatus() {
        String get_filter = GET_FILTER_TASKS_DICTIONARY_STATUS;
        Resources resources = SalesWorksApplication.getContext().getResources();
        get_filter = get_filter.replace("[active]", resources.getString(R.string.label_tasks_status_filter_active))
                .replace("[not_active]", resources.getString(R.string.label_tasks_status_filter_not_active))
                .replace("[draft_tasks]", resources.getString(R.string.label_tasks_status_filter_draft));

        return loadListItemValueModels(get_filter);
    }

    /**
     * Each date, formatted as day.month.year, serves as both the label and the string id, with int
     * id 0. DISTINCT collapses templates created on the same day, and only templates whose EndDate
     * falls after the start of today are listed.
     */
    private static final String GET_FILTER_TASKS_CREATION_DATE =
            "SELECT DISTINCT 0 FilterIntId, strftime('%d.%m.%Y', tt.CreationDate) FilterValue, strftime('%d.%m.%Y', tt.CreationDate) FilterStringId " +
            "FROM vwOutletTaskTemplates tt " +
            "WHERE tt.EndDate > julianday('now', 'localtime', 'start of day') " +
            "ORDER BY tt.CreationDate";

    public static List<ListItemValueModel> getFilterTaskCreationDate() {
        String get_filter = GET_FILTER_TASKS_CREATION_DATE;
        Resources resources = SalesWorksApplication.getContext().getResources();
        return loadListItemValueModels(get_filter);
    }

    /**
     * Runs the SQL through the FiltersDao instance and wraps each returned row in a
     * ListItemValueModel, keeping the query's order.
     */
    private static List<ListItemValueModel> loadListItemValueModels(String get_filter) {
        return FiltersDao.get()
                .getListItemValueModels(get_filter)
                .asList(item -> new ListItemValueModel(item));
    }
}
