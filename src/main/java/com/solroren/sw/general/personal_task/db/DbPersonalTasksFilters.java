/*
 * Holds the SQL queries and loaders that fill the personal-task filter lists. There is one list
 * each for task types, execution statuses, confirmation statuses and creation sources. Every query
 * returns the same three columns, FilterIntId, FilterValue and FilterStringId, with FilterStringId
 * a constant. That shared shape lets a single loader map any of them into ListItemValueModel
 * items.
 */
package com.solroren.sw.general.personal_task.db;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPersonalTasksFilters {
    /**
     * GET_FILTER_TASK_TYPE - список Типов задач  [TaskType_ID, TaskType_Name, ('') as FilterStringId]
     */
    public final static String GET_FILTER_TASK_TYPE = "SELECT TaskType_ID FilterIntId, TaskType_Name FilterValue," +
            "('') FilterStringId " +
            "FROM tblPersonalTaskTypes " +
            "ORDER BY TaskType_Name COLLATE LOCALIZED";

    /**
     * GET_FILTER_TASK_EXECUTION_STATUS - список Статусов выполнения  [LKey, LValue, ('') as FilterStringId]
     */
    public final static String GET_FILTER_TASK_EXECUTION_STATUS = "SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName = 'tblPersonalTaskCompletion' AND FieldName = 'ExecutionStatus' AND LKey > 0 " +
            "ORDER BY LKey ";

    /**
     * GET_FILTER_TASK_CONFIRMATION_STATUS - список Статусов подтверждения  [LKey, LValue, ('') as FilterStringId]
     */
    public final static String GET_FILTER_TASK_CONFIRMATION_STATUS = "SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName = 'tblPersonalTaskCompletion' AND FieldName = 'ConfirmationStatus' " +
            "ORDER BY LKey ";

    /**
     * GET_FILTER_TASK_CREATION_SOURCE  - список Источников создания  [LKey, LValue, ('') as FilterStringId]
     */
    public final static String GET_FILTER_TASK_CREATION_SOURCE = "SELECT LKey FilterIntId, LValue FilterValue, ('') FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName = 'tblPersonalTasks' AND FieldName = 'TaskSource' " +
            "ORDER BY LKey ";


    /**
     * Runs the query through FiltersDao and turns each returned entity into a ListItemValueModel,
     * keeping the query's ORDER BY order.
     */
    private static List<ListItemValueModel> loadListItemValueModels(String query) {
        return FiltersDao.get()
                .getListItemValueModels(query)
                .asList(entity -> new ListItemValueModel(entity));
    }

    public static List<ListItemValueModel> getFilterTaskTypes() {
        return loadListItemValueModels(GET_FILTER_TASK_TYPE);
    }

    public static List<ListItemValueModel> getFilterExecutionStatus() {
        return loadListItemValueModels(GET_FILTER_TASK_EXECUTION_STATUS);
    }

    public static List<ListItemValueModel> getFilterConfirmationStatus() {
        return loadListItemValueModels(GET_FILTER_TASK_CONFIRMATION_STATUS);
    }

    public static List<ListItemValueModel> getFilterCreationSource() {
        return loadListItemValueModels(GET_FILTER_TASK_CREATION_SOURCE);
    }
}
