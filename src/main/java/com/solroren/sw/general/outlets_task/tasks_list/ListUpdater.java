/*
 * Refresh contract: reload as-is, or with search text and a TasksFilter.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

interface ListUpdater
{
    void update();
    void update(String search, TasksFilter tasksFilter);
}
