/*
 * Factory and contract for reading task dictionary child rows; get() returns a new
 * TasksDictionaryChildDao_Impl, which has no state.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import java.util.List;

public abstract class TasksDictionaryChildDao
{
    public static TasksDictionaryChildDao get()
    {
        return new TasksDictionaryChildDao_Impl();
    }

    public abstract List<TasksDictionaryChildModel> getTasksDictionaryChilds(String query);

}
