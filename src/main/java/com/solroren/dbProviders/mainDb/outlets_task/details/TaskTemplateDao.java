/*
 * Declares a one-row task template read from caller-built SQL; get() makes a new implementation.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public abstract class TaskTemplateDao {

    public static TaskTemplateDao get() {
        return new TaskTemplateDao_Impl();
    }

    public abstract TaskTemplateModel getTaskTemplateModel(String sql);
}
