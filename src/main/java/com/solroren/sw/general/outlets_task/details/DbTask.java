package com.solroren.sw.general.outlets_task.details;

import com.solroren.dbProviders.MainDbProvider;

public class DbTask {
    private static final String CHECK_TASK_EDITING_IN_EVENT =
            "SELECT 1 FROM tblOutletTaskTemplates_E WHERE TaskTemplateId = '[taskTemplateId]' LIMIT 1";

    /**
     * True when at least one edited-template row exists for the id. A null id throws before any
     * query runs.
     */
    public static boolean checkTaskEditingInEvent(String taskTemplateId) {
        // Quotes are doubled so the id stays inside the SQL string literal
        return MainDbProvider.hasRows(CHECK_TASK_EDITING_IN_EVENT.replace("[taskTemplateId]", taskTemplateId.replace("'", "''")));
    }
}
