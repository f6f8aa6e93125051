package com.solroren.sw.general.outlets_task.details;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.sw.corelib.module.DataBridge;

/**
 * Exposes a task completion model through DataBridge lookups. taskTemplateId and taskId as strings
 * and Ol_id as a long come from the model, and any other key falls back to the base class with its
 * default value.
 */
public class TaskCompletionModelDataBridge extends DataBridge {

    private TaskCompletionModel mModel;

    public TaskCompletionModelDataBridge(TaskCompletionModel aModel)
    {
        super("TaskCompletionModelDataBridge");
        mModel = aModel;
    }

    @Override
    public String getString(String key, String defValue)
    {
        // Keys match exactly and case-sensitively; a null key matches none of them.
        if ("taskTemplateId".equals(key))
          return mModel.taskTemplateId;

        if ("taskId".equals(key))
            return mModel.taskId;

        return super.getString(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue)
    {
        if ("Ol_id".equals(key))
            return mModel.Ol_id;

        return super.getLong(key, defValue);
    }
}
