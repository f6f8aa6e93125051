/*
 * Lets a list reload with new sort, search and filter values, or re-read its current query.
 */
package com.solroren.sw.general.outlets_task.journal;

interface ListUpdater {
    void update(String sort, String searchString, TasksFilter tasksFilter, boolean isForceSelect);

    void update(boolean isForceSelect);

    boolean verifyFilter(TasksFilter tasksFilter);
}
