/*
 * Factory and contract for reading task dictionary group rows; get() returns a new
 * TasksDictionaryGroupDao_Impl, which has no state.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import java.util.List;

public abstract class TasksDictionaryGroupDao
{
    public static TasksDictionaryGroupDao get()
    {
        return new TasksDictionaryGroupDao_Impl();
    }

    public abstract List<TasksDictionaryGroupModel> getTasksDictionaryGroups(String query);

}
