/*
 * Entry point for task-list and task-template reads: get() returns a new OutletTasksListDao_Impl,
 * which has no state and runs the SQL string it is given.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import java.util.List;

public abstract class OutletTasksListDao
{
    public static OutletTasksListDao get()
    {
        return new OutletTasksListDao_Impl();
    }


    public abstract List<OutletTasksListModel> getOutletTasksList(String query);


    public abstract OutletTaskTemplateModel getOutletTaskTemplateModel(String query);
}
