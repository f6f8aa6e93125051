/*
 * Declares a one-row read of task completion data from caller-built SQL; get() returns a new
 * implementation.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public abstract class TaskCompletionDao {

    public static TaskCompletionDao get() {
        return new TaskCompletionDao_Impl();
    }

    public abstract TaskCompletionModel getTaskCompletionModel(String sql);
}
